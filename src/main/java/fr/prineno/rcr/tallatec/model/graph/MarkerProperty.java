package fr.prineno.rcr.tallatec.model.graph;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * The individual markers of a vocabulary (key MARKERS) or of a graph set (key LOCALE_MARKERS),
 * found by id and by label. A marker is a CGObject of nature 17 with a LABEL and usually a type.
 */
public class MarkerProperty extends CGObjectProperty {

	protected String key;

	protected Map byId;

	protected Map byLabel;

	/**
	 * The maps are kept as given: a LinkedHashMap by id keeps the markers in file order.
	 */
	public MarkerProperty(String key, Map byId, Map byLabel) {
		this.key = key;
		this.byId = byId;
		this.byLabel = byLabel;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return getCount() + " marker(s)";
	}

	public String getEditString() {
		return "markers";
	}

	protected boolean verify() {
		return true;
	}

	/**
	 * Every marker once: those with an id in id order, then those known only by label.
	 */
	public Collection<CGObject> getAllMarkers() {
		LinkedHashSet<CGObject> markers = new LinkedHashSet<CGObject>(byId.values());
		markers.addAll(byLabel.values());
		return new ArrayList<CGObject>(markers);
	}

	public Iterator getIterator() {
		return getAllMarkers().iterator();
	}

	public int getCount() {
		return getAllMarkers().size();
	}

	public CGObject searchById(String id) {
		return (CGObject) byId.get(id);
	}

	public CGObject searchByLabel(String label) {
		return (CGObject) byLabel.get(label);
	}

	/**
	 * A marker already stored under the same id or label is replaced.
	 */
	public void addMarker(CGObject marker) {
		if (marker.getId() != null) {
			CGObject oldById = (CGObject) byId.put(marker.getId(), marker);
			if (oldById != null && oldById != marker && byLabel.get(oldById.getPropertyValue("LABEL")) == oldById) {
				byLabel.remove(oldById.getPropertyValue("LABEL"));
			}
		}
		CGObject oldByLabel = (CGObject) byLabel.put(marker.getPropertyValue("LABEL"), marker);
		if (oldByLabel != null && oldByLabel != marker && oldByLabel.getId() != null && byId.get(oldByLabel.getId()) == oldByLabel) {
			byId.remove(oldByLabel.getId());
		}
		dirty();
	}

	/**
	 * Gives the marker of that id a new label; false when no marker has that id.
	 */
	public boolean renameMarker(String id, String label) {
		CGObject marker = searchById(id);
		if (marker == null) {
			return false;
		}
		byLabel.remove(marker.getPropertyValue("LABEL"));
		marker.addProperty(new StringProperty("LABEL", label, "label"));
		byLabel.put(label, marker);
		dirty();
		return true;
	}

}
