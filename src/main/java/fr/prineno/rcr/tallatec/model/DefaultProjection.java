/*
 * Holds a projection from a source graph onto a target graph, built from an index that maps source
 * element IDs to target objects plus a Vector of target vertices, all supplied by the constructor.
 */
package fr.prineno.rcr.tallatec.model;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DefaultProjection implements Projection {
	
	protected Hashtable sourceIndex;
	protected Vector targets;
	protected CGObject sourceGraph;
	protected CGObject targetGraph;
	
	public DefaultProjection(CGObject sourceGraph, CGObject targetGraph, Hashtable sourceIndex, Vector targets) {
		this.sourceIndex = sourceIndex;
		this.targets = targets;
		this.sourceGraph = sourceGraph;
		this.targetGraph = targetGraph;
	}

	public Enumeration sourceIdElements() {
		return sourceIndex.keys();
	}

	public Enumeration targetElements() {
		return targets.elements();
	}
	
	/**
	 * Returns null when the ID has no entry; a null ID throws, because Hashtable rejects null
	 * keys.
	 */
	public CGObject getTarget(String id_source) {
		return (CGObject)(sourceIndex.get(id_source));
	}
  
	/**
	 * Returns the stored Vector itself, so any change made through it also shows in
	 * targetElements.
	 */
	public Vector getTargetVertices() {
		return targets;
	}
	
	public CGObject getSourceGraph() {
		return sourceGraph;
	}
	
	public CGObject getTargetGraph() {
		return targetGraph;
	}
}
