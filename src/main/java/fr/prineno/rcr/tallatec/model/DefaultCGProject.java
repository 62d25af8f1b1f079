package fr.prineno.rcr.tallatec.model;

import fr.prineno.rcr.tallatec.model.graph.MarkerProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.ModuleProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.Vocabulary;

import java.awt.Frame;

/**
 * Default (service) methods for the CG project interface.
 */
public class DefaultCGProject implements ICGProject {

	/**
	 * Language code, "en" until changed.
	 */
	protected String current_language = "en";
	/**
	 * Every vocabulary-based getter returns null while this is null.
	 */
	protected Vocabulary voc = null;
    /**
     * The four graph sets start null, and each getter checks its own set before reading a property
     * from it.
     */
    protected CGObject graphSet;             // Vue de l'ensemble des graphes
    protected CGObject individualGraphSet;   // Vue de l'ensemble des individuels
    protected CGObject protoGraphSet;        // Vue de l'ensemble des prototypes
    protected CGObject patternGraphSet;      // Vue de l'ensemble des patterns
    protected IndividualManager individuals;
	
    /** @see ICGProject#getVocabulary() */
	public Vocabulary getVocabulary() {
		return voc; 
	}
	    
	/** @see ICGProject#getConceptTypeHierarchy() */
	public HierarchyProperty getConceptTypeHierarchy() {
		// Hierarchies are vocabulary properties under fixed keys, and the key strings must match
		// exactly because lookup is case sensitive.
		if(getVocabulary() == null)
			return null;
		return (HierarchyProperty)getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
	}
	
	/** @see ICGProject#getRelationTypeHierarchy() */
	public HierarchyProperty getRelationTypeHierarchy() {
		if(getVocabulary() == null)
			return null;
		return (HierarchyProperty)getVocabulary().getProperty("RELATION_TYPE_HIERARCHY");
	}

	public HierarchyProperty getGraphHierarchy() {
		if(getGraphSet() == null)
			return null;
		// Graph, rule and undefined-type hierarchies live on the main graph set, not on the
		// vocabulary.
		return (HierarchyProperty)getGraphSet().getProperty("GRAPH_HIERARCHY");
	}

	public CGObject getGraphSet() {
		return graphSet;
	}

	public CGObject getGraphSet(CGObject graph) {
		// Chooses the set from the graph's "graph_type" property, ignoring case. A missing or
		// unknown type falls back to the main set, and the chosen set may itself be null.
		String graphType = (String)graph.getPropertyValue("graph_type");
		if (graphType == null)
			return graphSet; 
		if (graphType.equalsIgnoreCase("pattern")) {
			return patternGraphSet; 
		} else if (graphType.equalsIgnoreCase("prototypic")) {
			return protoGraphSet;
		} else if (graphType.equalsIgnoreCase("individual")) {
			return individualGraphSet;
		} else {
			return graphSet;
		}
	}
	
	/** @see ICGProject#getHierarchy(int) */
	public HierarchyProperty getHierarchy(int nature) {
		// Always null here, so a subclass must override this to map a nature code to a hierarchy.
		return null;
	}
		
	/** @see ICGProject#getIndividualGraphHierarchy() */
	public HierarchyProperty getIndividualGraphHierarchy() {
		if(individualGraphSet == null)
			return null;
		// Each special graph set carries its own hierarchy under the same "GRAPH_HIERARCHY" key.
		return (HierarchyProperty)individualGraphSet.getProperty("GRAPH_HIERARCHY");
	}
	
	/** @see ICGProject#getIndividualGraphSet() */
	public CGObject getIndividualGraphSet() {
		return individualGraphSet; 
	}
	
	/**
	 * Get the locale markers of the graph set.
	 * @return the locale markers of the graph set
	 */
	public MarkerProperty getLocaleMarkers() {
		if(getGraphSet() == null)
			return null;
		return ((MarkerProperty) graphSet.getProperty("LOCALE_MARKERS"));	
	}
	
	public MarkerProperty getMarkers() {
		if(voc == null)
			return null;
		// Markers and modules come from the vocabulary, while locale markers come from the graph
		// set.
		return (MarkerProperty)voc.getProperty("MARKERS");
	}

	public ModuleProperty getModules() {
		if(voc == null)
			return null;
		return (ModuleProperty)voc.getProperty("MODULES");
	}
	
	/** @see ICGProject#getNestingTypeHierarchy() */
	public HierarchyProperty getNestingTypeHierarchy() {
		if(getVocabulary() == null)
			return null;
		return (HierarchyProperty)getVocabulary().getProperty("NESTING_TYPE_HIERARCHY");
	}
	
	/** @see ICGProject#getPatternGraphHierarchy() */
	public HierarchyProperty getPatternGraphHierarchy() {
		if(patternGraphSet == null)
			return null;
		return (HierarchyProperty)patternGraphSet.getProperty("GRAPH_HIERARCHY");
	}

	/** @see ICGProject#getPatternSet() */
	public CGObject getPatternSet() {
		return patternGraphSet;
	}

	/** @see ICGProject#getProtoGraphHierarchy() */
	public HierarchyProperty getProtoGraphHierarchy() {
		if(protoGraphSet == null)
			return null;
		return (HierarchyProperty)protoGraphSet.getProperty("GRAPH_HIERARCHY");
	}
	
	/** @see ICGProject#getProtoSet() */
	public CGObject getProtoSet() {
		return protoGraphSet; 
	}
	
	/**
	 * Get the rule hierarchy.
	 * @return the rule hierarchy
	 */
	public HierarchyProperty getRuleHierarchy() {
		if(getGraphSet() == null)
			return null;
		return (HierarchyProperty)getGraphSet().getProperty("RULE_HIERARCHY");
	}
	
	/**
	 * Get the hierarchy of the undefined concepts in this part of the model. 
	 * @return the hierarchy of the undefined concepts
	 */
	public HierarchyProperty getUndefConceptTypeHierarchy() {
		if(getGraphSet() == null)
			return null;
		return (HierarchyProperty)getGraphSet().getProperty("UNDEF_CT_HIERARCHY");	
	}

	/**
	 * Get the hierarchy of the undefined nesting types in this part of the model. 
	 * @return the hierarchy of the undefined nesting types
	 */
	public HierarchyProperty getUndefNestingTypeHierarchy() {
		if(getGraphSet() == null)
			return null;
		return (HierarchyProperty)getGraphSet().getProperty("UNDEF_NT_HIERARCHY");	
	}

	/**
	 * Get the hierarchy of the undefined relation types in this part of the model. 
	 * @return the hierarchy of the undefined relation types
	 */
	public HierarchyProperty getUndefRelationTypeHierarchy() {
		if(getGraphSet() == null)
			return null;
		return (HierarchyProperty)getGraphSet().getProperty("UNDEF_RT_HIERARCHY");	
	}
	
	public String getLanguage() {
		return current_language;
	}
		
	public IndividualManager getIndividuals() {
		return individuals;
	}	
	
	public Frame getFrame() {
		// The default project has no window, so callers must handle null.
		return null;
	}
	
}
