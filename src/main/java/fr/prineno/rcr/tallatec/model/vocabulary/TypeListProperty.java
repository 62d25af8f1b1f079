/*
 * Keeps an ordered set of type ids as the keys of a LinkedHashMap whose values are unused empty
 * strings, so ids come back in first-insertion order and duplicates are ignored.
 */
package fr.prineno.rcr.tallatec.model.vocabulary;

import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;

import java.util.LinkedHashMap;
import java.util.Map;

public class TypeListProperty extends CGObjectProperty{

    //types stored
    protected LinkedHashMap types = new LinkedHashMap();
    protected String key;

    public TypeListProperty(String key, Map map){
	super();
	types.putAll(map);
	this.key = key;
    }

    @Override
    protected boolean verify(){
	return true;
    }

    @Override
    public Object getValue(){
	// Returns a new array of the ids, so later changes to the list do not show up in it.
	return types.keySet().toArray();
    }

    @Override
    public String getKey(){
	return key;
    }

    @Override
    public String getEditString(){
	return null;
    }

    public void addType(String idType){
	if (!types.containsKey(idType))
	    types.put(idType, "");
    }

    public void removeType(String idType){
	types.remove(idType);
    }

    public int getSize(){
	return types.size();
    }

    public void clear(){
	types.clear();
    }

    public boolean contains(String key){
	return types.containsKey(key);
    }
}
