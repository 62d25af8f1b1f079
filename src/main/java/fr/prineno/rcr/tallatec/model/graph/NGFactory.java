package fr.prineno.rcr.tallatec.model.graph;

import fr.prineno.rcr.tallatec.util.IconFactory;
import java.awt.Image;
import javax.swing.ImageIcon;
import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.model.property.VertexAppearanceProperty;
import fr.prineno.rcr.tallatec.model.property.BooleanProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.DefaultCGObjectFactory;
import fr.prineno.rcr.tallatec.model.ICGProject;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;

import java.rmi.dgc.VMID;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class for producing nested graphs.
 */
public class NGFactory extends DefaultCGObjectFactory
{

	private static final ImageIcon insertNestingIcon = IconFactory.getImageIcon("nesting.png");
	/**
	 * Project used to look up nesting types by label and to read the nesting type hierarchy from
	 * its vocabulary.
	 */
	private ICGProject pEnv;
	
	/**
	 * Creates a nested graph factory which use the specified conceptual graph
	 * project for its operation.
	 * 
	 * @param pm a conceptual graph project.
	 */
	public NGFactory(ICGProject pm)
	{
		pEnv = pm;
	}
	
	/**
	 * Returns true if and only if a specified conceptual graph object may be
	 * selected for dropping. Returns true if nature of the conceptual graph 
	 * object is nested graph.
	 * 
	 * @param cog a conceptual graph object.
	 * @return true if the conceptual graph object is a nested graph.
	 */
	public boolean canDrop(CGObject cog)
	{
		// Nature 5 is the nature createCGObject gives the nested graphs it builds, so only objects
		// of that nature can be dropped.
		if(cog.getNature() == 5)
			return true;
		return false;
	}
	
	/**
	 * Returns true if method drop can be used.
	 * 
	 * @return true if method drop can be used.
	 */
	public boolean acceptDropAction()
	{
		return true;
	}
	
	/**
	 * Returns true if group method can be used.
	 * 
	 * @return true if group method can be used.
	 */
	public boolean acceptGroupingAction()
	{
		return true;
	}

	/**
	 * Returns a new nested graph with the same properties as the conceptual
	 * graph object in parameter, but a new identifier.
	 * 
	 * @param cog a conceptual graph object.
	 * @return a new nested graph, or null if the object is not a nested graph.
	 */
	public CGObject drop(CGObject cog)
	{
		if(cog.getNature() == 5)
		{
			CGObject new_ng = new CGObject();
			new_ng.setProperties(cog.cloneProperties());
			/*Adding of an identifier at the nested graph. This identifier have
			 * every time a different value.
			 */
			new_ng.addProperty(new StringProperty("ID", (new VMID()).toString(), null));
			return new_ng;
		}
		// Any other nature yields null, so callers should check canDrop first.
		return null;
	}

	/**
	 * Returns true: a nested graph may always be edited in place.
	 * 
	 * @param cog a conceptual graph object.
	 * @param newValue a string.
	 * @return true.
	 */
	public boolean acceptEditInPlace(CGObject cog, String newValue)
	{
		return true;
	}

	/**
	 * Sets the nesting type whose label matches the specified string, if any,
	 * and returns the displayed text of the conceptual graph object.
	 * 
	 * @param cog a conceptual graph object.
	 * @param newValue a string
	 * @return the displayed text of the conceptual graph object.
	 */
	public String editInPlace(CGObject cog, String newValue)
	{
		// A blank or whitespace-only value leaves the object untouched. The value is trimmed
		// before the lookup, so surrounding spaces do not prevent a match.
		if(cog.getNature() == 5 && newValue.trim().length() > 0)
		{
			// The defined hierarchy is searched first, so a label present in both hierarchies
			// resolves to the defined nesting type.
			CGObject found_nt = pEnv.getNestingTypeHierarchy().searchByLabel(newValue.trim());
			if(found_nt == null)
				found_nt = pEnv.getUndefNestingTypeHierarchy().searchByLabel(newValue.trim());
			if(found_nt != null)
			{
				// The displayed text is the found type's stored label, not the typed value. For
				// example, "  T " is shown as the label found for "T".
				String s = (String)found_nt.getPropertyValue("LABEL");
				cog.addProperty(new TypeProperty(found_nt, "type"));
				cog.addProperty(new StringProperty("DISPLAY_TEXT", s, "displayed_text"));
			}
		}
		// When no type matches, the current displayed text is returned unchanged.
		return(cog.displayText());
	}

	/**
	 * Returns a new nested graph.
	 * 
	 * @return a new nested graph.
	 */
	public CGObject createCGObject()
	{
		CGObject cog = new CGObject();
		// Each VMID string is distinct, so every new nested graph gets its own identifier.
		String nested_id = (new VMID()).toString();
		// Adding of an identifier at the nested graph.
		cog.addProperty(new StringProperty("ID", nested_id, null));
		// Adding of a nature at our conceptual graph object.
		cog.addProperty(new NatureProperty(5));
		// Adding of a graph at our nested graph.
		cog.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
		// Adding of a referent at our nested graph.
		cog.addProperty(new StringProperty("referent", "*", "Nested graph"));
		// Adding of a text to display.
		cog.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped nesting", "displayed text"));
		// This hook runs before typing, so an overriding subclass still sees the "Untyped nesting"
		// text.
		addDisplayProperties(cog);
		// the hierarchy containing all the roots of the nesting type.
		HierarchyProperty hprop = (HierarchyProperty)pEnv.getVocabulary().getProperty("NESTING_TYPE_HIERARCHY");
		// The vector containing all the roots of the nesting type.
		Vector roots = hprop.getRoots();
		// The nesting type is set only when there is exactly one root. With zero roots or several
		// roots, the graph stays untyped.
		if(roots.size() == 1)
		{
			// The single root of the nesting type.
			CGObject nt = (CGObject)roots.elementAt(0);
			cog.addProperty(new TypeProperty(nt, "nesting type"));
			cog.addProperty(new StringProperty("DISPLAY_TEXT", nt.getPropertyValue("LABEL") + "", "displayed text"));
		}
		else
		{
			cog.addProperty(new TypeProperty(6, "type"));
			cog.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped nesting", "displayed text"));
		}
		return cog;
	}
	
	/**
	 * Only reapplies the display properties; nested graph identifiers are not counted, so there is
	 * no counter to update.
	 */
	public CGObject updateCGObject(CGObject cog)
	{
		addDisplayProperties(cog);
		return cog;
	}

	/**
	 * Adds the display properties of the current profile and the container flag.
	 * 
	 * @param cog a new conceptual graph object.
	 */
	protected void addDisplayProperties(CGObject cog)
	{
		VertexAppearanceProperty vprop = (VertexAppearanceProperty) ProfileHandler
			.instance().getProperty("display", "display_nesting");
		vprop.addPropertiesToVertex(cog);
		// The container flag marks this vertex as able to hold others; canContain decides which
		// ones.
		cog.addProperty(new BooleanProperty("container", true, null));
	}

	/**
	 * Returns true if the specified vector of conceptual graph objects may be
	 * grouped as a nested graph; all but nested graphs are objects that may be
	 * grouped as nested graphs.
	 * 
	 * @param grouped_objects a vector of conceptual graph objects.
	 * @return true if the vector contains at least one object and no nested graph.
	 */
	public boolean canGroup(@SuppressWarnings("rawtypes") Vector grouped_objects)
	{
		// An empty vector gives false, because nb_other stays 0. A single nested graph in the
		// selection blocks grouping.
		int nb_nested_graph = 0, nb_other = 0;
		@SuppressWarnings("rawtypes")
		Enumeration e = grouped_objects.elements();
		Integer nature;
		while(e.hasMoreElements())
		{
			// Every object must carry an Integer "nature" property; a missing one throws
			// NullPointerException on unboxing.
			nature = (Integer)((CGObject)e.nextElement()).getPropertyValue("nature");
			switch(nature.intValue())
			{
				case 5:
					nb_nested_graph++;
					break;
				default:
					nb_other++;
			}
		}
		if(nb_other > 0 && nb_nested_graph == 0)
			return true;
		return false;
	}
	
	/**
	 * Returns a new nested graph for the grouped objects.
	 * 
	 * @param grouped_objects a vector of conceptual graph objects.
	 * @return a new nested graph.
	 */
	public CGObject group(@SuppressWarnings("rawtypes") Vector grouped_objects)
	{
		// The grouped objects are not used; the result is the same as a fresh createCGObject.
		return createCGObject();
	}

	/**
	 * Returns true if a nested graph may be updated.
	 * 
	 * @param cgo a conceptual graph object.
	 */
	public boolean canUpdate(CGObject cgo)
	{
		if(cgo.getNature() == 5)
			return true;
		return false;
	}

	/**
	 * Returns equivalent of insert string.
	 * 
	 * @return equivalent of insert string.
	 */
	public String getInsertString()
	{
		return "Insert nested graph";
	}

	/**
	 * Returns false if method insert can not be used.
	 * 
	 * @return false if method insert can not be used.
	 */
	public boolean acceptInsertAction()
	{
		// Nested graphs are never inserted directly; they come only from grouping or dropping.
		return false;
	}
	
	/**
	 * Returns true if the specified parent is a nested graph and the specified
	 * child is not a nested graph.
	 * 
	 * @param parent a conceptual graph object.
	 * @param child a conceptual graph object.
	 * @return true if the parent may contain the child.
	 */
	public boolean canContain(CGObject parent, CGObject child)
	{
		// This forbids placing a nested graph directly inside another nested graph.
		if(parent.getNature() == 5 && child.getNature() != 5)
			return true;
		return false;
	}

	public Image getInsertIcon() {
		return insertNestingIcon.getImage();
	}
}
