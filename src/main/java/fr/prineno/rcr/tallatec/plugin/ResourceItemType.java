/*
 * Describes a resource type declared through the plugin's "annotatables" extension point. Each
 * resourceType element gives an instance with an id, a name, a concept type, a target class name
 * and a map from thematic to pattern built from its child elements. getTypes scans the registry
 * once and caches the result, with UNKNOWN_RESOURCE first. Each type's position in that list is
 * its order for compareTo. The factory is created on first use by newResource, loadResource or
 * completePattern and then reused, and newResource first checks the object's class against the
 * target class name.
 */
package fr.prineno.rcr.tallatec.plugin;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/** Provides creation of resource items.
*/
public class ResourceItemType implements Comparable {
	/**
	 * Only elements with this name become types; parseType skips any other element.
	 */
	private static final String TAG_ANNOTATABLE = "resourceType";

	private static final String ATT_ID = "id";
	private static final String ATT_NAME = "name";
	private static final String ATT_TARGETCLASS = "targetClass";
	private static final String ATT_FACTORYCLASS = "factoryClass";
	private static final String ATT_CONCEPT_TYPE = "conceptType";

	private static final String ATT_NESTING_TYPE = "nestingType";
	private static final String ATT_PATTERN = "patternName";

	/**
	 * Filled by the first getTypes call and returned unchanged after that.
	 */
	protected static ResourceItemType[] cachedTypes;

	private final IConfigurationElement configElement;
	private final String id;
	private final String name;
	private final String concept_type;
	/**
	 * Position in the getTypes list, used by compareTo; UNKNOWN_RESOURCE has -1.
	 */
	private final int numorder;
	private final String targetClassName;
	/**
	 * Null until getFactory succeeds. After a failure it stays null, so the next call tries again.
	 */
	private ResourceItemFactory factory;
	/**
	 * Maps a nestingType to a patternName, with "" when the child has no pattern.
	 */
	private Hashtable<String,String> thematics = new Hashtable<String, String>();
		
	public ResourceItemType(IConfigurationElement configElement, int numorder) {
		this.configElement = configElement;
		this.numorder = numorder;
		// A missing id makes getAttribute throw IllegalArgumentException, which parseType catches
		// and reports. A missing name falls back to the id.
		this.id= getAttribute(ATT_ID, null);
		this.name = getAttribute(ATT_NAME, id);
		this.concept_type = getAttribute(ATT_CONCEPT_TYPE, null);
		targetClassName = getAttribute(ATT_TARGETCLASS, null);
		// only checks that the factory class attribute is present
		getAttribute(ATT_FACTORYCLASS, null);
		// Each child becomes one thematic, and a repeated nestingType keeps the last pattern. A
		// child without nestingType makes Hashtable.put throw NullPointerException, which rejects
		// the whole type.
		IConfigurationElement[] th= configElement.getChildren();
		for(IConfigurationElement thematic:th)
		{
			String nestingName = thematic.getAttribute(ATT_NESTING_TYPE);
			String pattern = thematic.getAttribute(ATT_PATTERN);
			thematics.put(nestingName, (pattern==null)?"":pattern);
		}
	}
	
	public Enumeration<String> getThematicNames()
	{
		return thematics.keys();
	}
	
	/**
	 * A blank or whitespace-only pattern is reported as null.
	 */
	public String getPatternName(String thematicName)
	{
		String s= thematics.get(thematicName);
		return (s.trim().length()==0)?null:s;
	}
	
	/**
	 * Returns the attribute if present, else the default; with neither it throws. Without a config
	 * element, as for UNKNOWN_RESOURCE, it returns null.
	 */
	private String getAttribute(String name, String default_value) {
		if (configElement == null) {
			return null;
		}
		String value = configElement.getAttribute(name);
		if (value != null) {
			return value;
		}
		if (default_value != null) {
			return default_value;
		}
		throw new IllegalArgumentException("Missing " + name + " attribute");
	}

	/**
	 * Orders by registry position: ordinals 3 and 1 give 2, so the first type sorts after the
	 * second.
	 */
	public int compareTo(Object o) {
		return this.numorder - ((ResourceItemType)o).numorder;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	public String getConceptType(){
		return concept_type;
	}

	/**
	 * Returns null when the object does not match the target class or no factory can be created.
	 */
	public IResourceItem newResource(Object o) {
		if (!isTarget(o)) {
			return null;
		}
		ResourceItemFactory ifact = getFactory();
		if (ifact == null) {
			return null;
		}
		return ifact.newResource(this, o);
	}

	public IResourceItem loadResource(String info) {
		ResourceItemFactory rifact = getFactory();
		if (rifact == null) {
			return null;
		}
		return rifact.loadResource(this, info);
	}

	/**
	 * Placeholder type that never creates or loads a resource.
	 */
	public static final ResourceItemType UNKNOWN_RESOURCE = new ResourceItemType() {
		public IResourceItem newResource(Object o) {
			return null;
		}
		public IResourceItem loadResource(String info) {
			return null;
		}
	};
	

	private ResourceItemType() {
		this.id= "unknown";
		this.name = "unknown";
		this.concept_type= "unknown";
		this.numorder= -1;
		this.configElement= null;
		targetClassName= "";		
	}
	
	/**Parses available annotatable types from plugin registry*/
	public static ResourceItemType[] getTypes(){
		if(cachedTypes!=null) return cachedTypes;
		IExtensionPoint iep = Platform.getExtensionRegistry().getExtensionPoint("fr.prineno.rcr.tallatec", "annotatables");
		IExtension[] extensions= iep.getExtensions();
		List found= new ArrayList();
		// UNKNOWN_RESOURCE takes index 0, so the first accepted type gets ordinal 1 from
		// found.size(). A rejected element adds nothing, so it uses up no ordinal.
		found.add(UNKNOWN_RESOURCE);
		for(int i= 0; i<extensions.length; i++){			
			IConfigurationElement[] configElements= extensions[i].getConfigurationElements();
			for(int j= 0; j<configElements.length; j++){
				ResourceItemType proxy= parseType(configElements[j], found.size());
				if(proxy!=null)
					found.add(proxy);
			}
		}
		cachedTypes= (ResourceItemType[])found.toArray(new ResourceItemType[found.size()]);
		return cachedTypes;		
	}

	private static ResourceItemType parseType(IConfigurationElement configElement, int ordinal) {
		// Other elements are printed and skipped.
		if(!configElement.getName().equals(TAG_ANNOTATABLE)){
            System.out.println(configElement.getName());
            return null;
        }
		try {
			return new ResourceItemType(configElement, ordinal);
		} catch (Exception e) {
			String name= configElement.getAttribute(ATT_NAME);
			if(name==null)
				name= "[missing name attribute]";
			System.out.println(new StringBuilder("Failed to load itemType named ").append(name).append(" in ").append(configElement.getDeclaringExtension().getContributor().getName()));
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Walks the class and its superclasses, comparing names against the class itself and against
	 * the interfaces declared directly at each level. ArrayList matches "java.util.List" because
	 * it declares List itself.
	 */
	private boolean isTarget(Object o) {
		if (o == null) {
			return false;
		}
		Class theClass = o.getClass();
		while (theClass != null) {
			if (theClass.getName().equals(this.targetClassName)) {
				return true;
			}
			Class[] interfaces = theClass.getInterfaces();
			for (Class theInterface : interfaces) {
				if (theInterface.getName().equals(this.targetClassName)) {
					return true;
				}
			}
			theClass = theClass.getSuperclass();
		}
		return false;
	}
	
	/**
	 * Returns null when no factory can be created.
	 */
	public String[] completePattern(IResourceItem item, String patternName)
	{
		ResourceItemFactory cfact = getFactory();
		if (cfact == null) {
			return null;
		}
		return cfact.completePattern(item, patternName);
	}

	private ResourceItemFactory getFactory() {
		if (factory != null) {
			return factory;
		}
		try {
			// Instantiates the class named by the factoryClass attribute through the extension
			// registry.
			factory = (ResourceItemFactory) configElement.createExecutableExtension(ATT_FACTORYCLASS);
		} catch (Exception ex) {
			System.out.println(new StringBuilder("Failed to instantiate factory: ").append(configElement.getAttribute(ATT_FACTORYCLASS)).append(" in type: ").append(id).append(" in plugin: ").append(configElement.getDeclaringExtension().getNamespace()));
			ex.printStackTrace();
		}
		return factory;
	}	

}
