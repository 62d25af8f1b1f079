/*
 * Holds a vocabulary whose concept, relation and nesting type hierarchies are stored as its own
 * properties under fixed keys, together with a language mode flag. Each search method fetches the
 * matching hierarchy property and delegates the label or id lookup to it, returning null when the
 * vocabulary has no such property; RTFactory checks isMultiLingual before adding translations.
 */
package fr.prineno.rcr.tallatec.model.vocabulary;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;

/**
 * Vocabulary giving access to the concept, relation and nesting type
 * hierarchies.
 */
public class Vocabulary extends CGObject{

    // //////////////////////////////////////////////
    //
    // Attributes
    //
    // //////////////////////////////////////////////
    public static final int MONOLINGUAL_MODE = 0;

    public static final int MULTILINGUAL_MODE = 1;

    /**
     * New vocabularies start in multilingual mode until setMode is called.
     */
    protected int mode = 1; //by default mulitlingual mode;

    // //////////////////////////////////////////////
    //
    // Methods
    //
    // //////////////////////////////////////////////
    public void setMode(int mode){
	this.mode = mode;
    }

    public int getMode(){
	return mode;
    }

    /**
     * Only the value 1 counts as multilingual; setMode accepts any int, and every other value
     * behaves as monolingual here.
     */
    public boolean isMultiLingual(){
	if(this.mode == Vocabulary.MULTILINGUAL_MODE)
	    return true;
	else
	    return false;
    }
    
    public CGObject searchRelationTypeByLabel(String label){
    	HierarchyProperty hprop = 
            (HierarchyProperty)getProperty("RELATION_TYPE_HIERARCHY");
    	if (hprop!=null)
    		return hprop.searchByLabel(label);
    	else
    		return null;
    }
    
    public CGObject searchConceptTypeByLabel(String label){
    	HierarchyProperty hprop = 
            (HierarchyProperty)getProperty("CONCEPT_TYPE_HIERARCHY");
    	if (hprop!=null)
    		return hprop.searchByLabel(label);
    	else
    		return null;
    }
    
    public CGObject searchNestingTypeByLabel(String label){
    	HierarchyProperty hprop = 
            (HierarchyProperty)getProperty("NESTING_TYPE_HIERARCHY");
    	if (hprop!=null)
    		return hprop.searchByLabel(label);
    	else
    		return null;
    }
    
    public CGObject searchRelationTypeById(String id){
        return searchById("RELATION_TYPE_HIERARCHY",id);
    }
    
    public CGObject searchConceptTypeById(String id){
        return searchById("CONCEPT_TYPE_HIERARCHY",id);
    }
    
    public CGObject searchNestingTypeById(String id){
        return searchById("NESTING_TYPE_HIERARCHY",id);
    }
    
    /**
     * Shared by the three id searches; hierarchy_name is the property key, such as
     * "CONCEPT_TYPE_HIERARCHY".
     */
    protected CGObject searchById(String hierarchy_name, String id){
        HierarchyProperty hprop = 
            (HierarchyProperty)getProperty(hierarchy_name);
        if (hprop!=null)
            return hprop.searchById(id);
        else
            return null;
    }
}
