package fr.prineno.rcr.tallatec.model;

import fr.prineno.rcr.tallatec.model.graph.MarkerProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.ModuleProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.Vocabulary;

import java.awt.Frame;

/**
 * Definition of functions important to any CG project.
 */
public interface ICGProject {

	/** Returns the vocabulary of this project. Each project must have a single vocabulary. */
	public Vocabulary getVocabulary();
	
	/** Returns the concept type hierarchy of the vocabulary. Note there may be only one such hierarchy */
	public HierarchyProperty getConceptTypeHierarchy();
	
	/**
	 * Get the graph hierarchy.
	 * @return the graph hierarchy
	 */
	public HierarchyProperty getGraphHierarchy();
	
	/** Returns the relation type hierarchy of the vocabulary. Note there may be only one such hierarchy */
	public HierarchyProperty getRelationTypeHierarchy();
	
	/**
	 * Main set of graphs. The per-kind sets are reached through getGraphSet(CGObject),
	 * getPatternSet, getProtoSet and getIndividualGraphSet.
	 */
	public CGObject getGraphSet();
	
	/**
	 * Returns the set the given graph belongs to, chosen by the graph's kind. In DefaultCGProject
	 * an unknown kind gives the main set.
	 */
	public CGObject getGraphSet(CGObject graph);
		
	/**
	 * Get the hierarchy either from the vocabulary or GraphSet depending from the object nature.
	 * @param type TallatecConstant of the type of the concept.
	 * @return the hierarchy, or null if not found.
	 */
	public HierarchyProperty getHierarchy(int type);
	
	/**
	 * Get the hierarchy individual graphs.
	 * @return the hierarchy individual graphs
	 */
	public HierarchyProperty getIndividualGraphHierarchy();
		
	/**
	 * Get the CG individual graph set.
	 * @return the CG individual graph set.
	 */
	public CGObject getIndividualGraphSet();
	
	/**
	 * Get the locale markers of the graph set.
	 * @return the locale markers of the graph set
	 */
	public MarkerProperty getLocaleMarkers();
	
	/**
	 * Project-wide markers, as opposed to the locale markers of the graph set.
	 */
	public MarkerProperty getMarkers();
	
	/**
	 * In DefaultCGProject this comes from the vocabulary and is null without one.
	 */
	public ModuleProperty getModules();
	
	/** Returns the nesting type hierarchy of the vocabulary. Note there may be only one such hierarchy */
	public HierarchyProperty getNestingTypeHierarchy();	
	
	/**
	 * Get the hierarchy pattern graphs.
	 * @return the hierarchy pattern graphs
	 */
	public HierarchyProperty getPatternGraphHierarchy();
	
	/**
	 * Get the CG pattern graph set.
	 * @return the CG pattern graph set.
	 */
	public CGObject getPatternSet();
	
	/**
	 * Get the hierarchy prototypic graphs
	 * @return the hierarchy prototypic graphs
	 */
	public HierarchyProperty getProtoGraphHierarchy();

	/**
	 * Get the CG prototypic graph set.
	 * @return the CG prototypic graph set.
	 */
	public CGObject getProtoSet();
	
	/**
	 * Get the rule hierarchy.
	 * @return the rule hierarchy
	 */
	public HierarchyProperty getRuleHierarchy();
	
	/**
	 * Get the hierarchy of the undefined concepts in this part of the model. 
	 * @return the hierarchy of the undefined concepts
	 */
	public HierarchyProperty getUndefConceptTypeHierarchy();
	
	/**
	 * Get the hierarchy of the undefined nesting types in this part of the model. 
	 * @return the hierarchy of the undefined nesting types
	 */
	public HierarchyProperty getUndefNestingTypeHierarchy();
	
	/**
	 * Get the hierarchy of the undefined relation types in this part of the model. 
	 * @return the hierarchy of the undefined relation types
	 */
	public HierarchyProperty getUndefRelationTypeHierarchy();
	
	/**
	 * Current language code. DefaultCGProject starts with "en".
	 */
	public String getLanguage();
		
	/** Returns the set of all individual objects contained in the model. */
	public IndividualManager getIndividuals();
	
	/** Returns the frame for this project. */
	public Frame getFrame();

}
