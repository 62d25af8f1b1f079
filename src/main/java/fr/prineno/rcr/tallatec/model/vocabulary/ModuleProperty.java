package fr.prineno.rcr.tallatec.model.vocabulary;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

/**
 * This is not a usual property, it manages only modules
 */
public class ModuleProperty extends CGObjectProperty {

	protected String key;
	protected int num_max_id = 0;
	protected Map modulesById;
	protected Map modulesByLabel;
	
	/**
	 * Construct a new module property using maps
	 * @param key the key associated to the property
	 * @param modulesById a map that will contain all modules by identifier
	 * @param modulesByLabel a map that will contain all modules by label
	 */
	public ModuleProperty(String key, Map modulesById, Map modulesByLabel) {
		// The maps are kept, not copied, so modules added or removed here show up in the caller's
		// maps and the other way round.
		this.modulesById = modulesById;
		this.modulesByLabel = modulesByLabel;
		this.key = key;
		
		//here we find the highest number used in the module identifiers
		Iterator i =  modulesById.keySet().iterator();
		
		while (i.hasNext()) {
			// Keys must be Strings. Example: keys _mod3 and _mod5 leave num_max_id at 5, so the
			// next module is _mod6. Keys without a parsable number after the prefix are skipped.
			String idmodule = (String) i.next();
			if (idmodule.startsWith("_mod") && idmodule.length() > 4) {
				try {
					int new_num = Integer.parseInt(idmodule.substring(4));
					if (new_num > num_max_id) num_max_id = new_num;	
				} catch (Exception e) {}
			}
		}
		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public  Object getValue() {
		// Both counts are shown, and they differ when the two maps hold different numbers of
		// modules.
		return modulesByLabel.size() + " modules (" + modulesById.size()+ " by id)";
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getKey() {
		return key;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean verify() {
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEditable() {
	 	return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public JComponent createRendererComponent() {
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getEditString() {
		return "modules";
	}
	
	/**
	 * Gets an iterator on all the modules
	 * @return the iterator on the module {@link CGObject}s
	 */
	public Iterator getIterator() {
		return modulesById.values().iterator();
	}
	
	public CGObject searchByLabel(String id) {
		return (CGObject) modulesByLabel.get(id);
	}
	
	public CGObject searchById(String id) {
		return (CGObject) modulesById.get(id);
	}
	

	/**
	 * Create a new module.
	 * If a module already exists with this label then it will be returned,
	 * else a new module is created and added.
	 * @param label the label of the module
	 * @return the corresponding module
	 */
	public CGObject createModule(String label) {
		// Labels are unique here. An existing label returns that module and uses up no ID.
		CGObject module =  searchByLabel(label);
		if (module == null) {
			module = new CGObject();
			// Pre-increment, so the new ID is one above the highest number seen.
			String id = "_mod"+ ++num_max_id;
			module.addProperty(new StringProperty("ID", id, null));
			module.addProperty(new StringProperty("LABEL", label, "label"));
			module.addProperty(new NatureProperty(18));
			module.addProperty(new TypeListProperty("CONCEPT_TYPE", new Hashtable<>()));
			module.addProperty(new TypeListProperty("RELATION_TYPE", new Hashtable<>()));
			module.addProperty(new TypeListProperty("NESTING_TYPE", new Hashtable<>()));

			modulesById.put(id, module);
			modulesByLabel.put(label, module);
		}
		return module;
	}

	/**
	 * Removes a module
	 * @param module the module to remove
	 */
	public void removeModule(CGObject module) {
		if (module != null) {
			modulesById.remove( module.getId() );
			// The label entry is found through the module's current LABEL property.
			modulesByLabel.remove( module.getPropertyValue("LABEL") );
		}
	} 
}
