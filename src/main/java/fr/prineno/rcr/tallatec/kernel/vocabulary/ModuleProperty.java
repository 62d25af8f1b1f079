/*
 * Indexes the vocabulary's modules in two maps, one keyed by id and one by label, and creates new
 * modules whose ids are "_mod" followed by a number. The constructor scans the existing ids for
 * the highest number so that createModule continues after it. Both maps come from the caller and
 * are modified in place. The property is read-only, and its value is a text summary of the map
 * sizes.
 */
package fr.prineno.rcr.tallatec.kernel.vocabulary;

import fr.prineno.rcr.tallatec.kernel.CGObject;
import fr.prineno.rcr.tallatec.kernel.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.kernel.property.NatureProperty;
import fr.prineno.rcr.tallatec.kernel.property.StringProperty;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

public class ModuleProperty extends CGObjectProperty {
	
	protected String key;
	
	/**
	 * Highest number seen in a "_mod" id; createModule increments it before using it.
	 */
	protected int num_max_id = 0 ;
		
	protected Map modulesById = null ;
	
	protected Map modulesByLabel = null ;

	public ModuleProperty( String key, Map modulesById, Map modulesByLabel) {
		this.modulesById = modulesById ;
		this.modulesByLabel = modulesByLabel  ;
		this.key = key ;
		// For example, ids "_mod3" and "_mod12" leave num_max_id at 12; ids without the prefix, or
		// with a non-numeric suffix, are skipped.
		Iterator i = modulesById.keySet().iterator() ;
		while (i.hasNext()) {
			String idmodule = (String) i.next();
			if (idmodule.startsWith("_mod")) {
				// The length check skips a bare "_mod", which has no number after it.
				if (idmodule.length() > 4) {
					try {
						int new_num = Integer.parseInt(idmodule.substring(4));
						if (new_num > num_max_id) {
							num_max_id = new_num ;
						}
					}
					catch (Exception e){}
				}
			}				
		}
	}

	@Override
	public Object getValue() {
		// Gives text such as "3 modules (3 by id)".
		return modulesByLabel.size() + " modules (" + modulesById.size() +" by id)" ;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	protected boolean verify() {
		return true;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public JComponent createRendererComponent() {
		return null;
	}

	@Override
	public String getEditString() {
		return "modules" ;
	}	
	
	/**
	 * Iterates the modules held in the id map.
	 */
	public Iterator getIterator() {
		return this.modulesById.values().iterator() ;
	}
	
	public CGObject searchByLabel(String id) {
		return (CGObject)modulesByLabel.get(id);
	}
	
	public CGObject searchById(String id) {
		return (CGObject)modulesById.get(id);
	
	}
	
	/**
	 * Returns the module already registered under this label unchanged; otherwise, with num_max_id
	 * at 12, the new id is "_mod13", and the module gets nature 18 and three empty type lists
	 * before it is put in both maps.
	 */
	public CGObject createModule(String label) {
		CGObject module = searchByLabel(label);
		if (module == null) {
			module = new CGObject();
			String id = "_mod"+(++num_max_id) ;
			module.addProperty(new StringProperty("ID", id, null));
			module.addProperty(new StringProperty("LABEL", label, "label")) ;
			module.addProperty(new NatureProperty(18)) ;
			module.addProperty(new TypeListProperty("CONCEPT_TYPE", new Hashtable())) ;
			module.addProperty(new TypeListProperty("RELATION_TYPE", new Hashtable())) ;
			module.addProperty(new TypeListProperty("NESTING_TYPE", new Hashtable())) ;
			modulesById.put(id, module) ;
			modulesByLabel.put(label,module);
		}
		return module ;
	}
	
	/**
	 * A null module is ignored; otherwise it is removed from the label map under its current LABEL
	 * value.
	 */
	public void removeModule(CGObject module) {
		if (module != null) {
			this.modulesById.remove(module.getId());
			this.modulesByLabel.remove(module.getPropertyValue("LABEL"));
		}
	}

}
