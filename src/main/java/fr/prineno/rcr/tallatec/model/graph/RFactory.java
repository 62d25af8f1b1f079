package fr.prineno.rcr.tallatec.model.graph;

import fr.prineno.rcr.tallatec.util.IconFactory;
import fr.prineno.rcr.tallatec.util.LabelAnalyser;

import java.awt.Image;
import javax.swing.ImageIcon;
import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.model.property.VertexAppearanceProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.DefaultCGObjectFactory;
import fr.prineno.rcr.tallatec.model.ICGProject;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;

import java.util.Vector;

/**
 * RFactory is a concrete factory class for relations.
 */
public class RFactory extends DefaultCGObjectFactory
{

	private static final ImageIcon insertRelationIcon = IconFactory.getImageIcon("relation.png");

	private ICGProject pEnv;
	/**
	 * Static, so the counter is shared by every RFactory in the JVM; resetId affects all of them.
	 */
	private static int num = 0;
	
	/**
	 * Creates a RFactory which use the specified conceptual graph
	 * project for its operation.
	 */
	public RFactory(ICGProject pm)
	{
		super();
		pEnv = pm;
	}
	
	/**
	 * Increments the relation counter and returns its new value.
	 * 
	 * @return the next relation identifier number.
	 */
	public int getId()
	{
		// Each call uses up a number, even when the returned id is never assigned.
		num++;
		return num;
	}
	
	/**
	 * Reset identifier of the factory.
	 */
	public static void resetId()
	{
		num = 0;
	}
	
	/**
	 * Notifies the identifier of a relation.
	 * 
	 * @param id the identifier of the relation.
	 */
	public static void notifyId(String id)
	{
		// Raises the counter to at least the numeric suffix of a known id, so later ids do not
		// collide. For example, "_r12" sets num to 12 when it is lower, and the next id is "_r13".
		// The counter never goes down.
		if(id != null && id.startsWith("_r") && id.length() > 2)
		{
			try
			{
				// A non-numeric suffix such as "_rx" throws NumberFormatException here; the
				// exception is swallowed and the id is ignored.
				int new_num = Integer.parseInt(id.substring(2));
				if(new_num > num)
					num = new_num;
			}
			catch(Exception e)
			{
			}
		}
	}

	/** 
	 * Creates an empty relation.
	 * 
	 * @return an empty relation.
	 */
	public CGObject createCGObject()
	{
		CGObject cog = new CGObject();
		// Adding a nature at our conceptual graph object
		cog.addProperty(new NatureProperty(3));
		cog.addProperty(new StringProperty("DISPLAY_TEXT", "relation", null));
		addDisplayProperties(cog);
		// Adding a identifier at our conceptual graph object
		num++;
		// For example, num 7 gives the identifier "_r7".
		cog.addProperty(new StringProperty("ID", "_r" + num, "Identifier"));
		// the hierarchy containing all the roots of the relation type.
		HierarchyProperty hprop = (HierarchyProperty)pEnv.getVocabulary().getProperty("RELATION_TYPE_HIERARCHY");
		// The vector containing all the roots of the relation type.
		Vector roots = hprop.getRoots();
		// Unlike nested graphs, any number of roots above zero is accepted, and the first root
		// becomes the default type.
		if(roots.size() >= 1)
		{
			// The definitive main root of the relation type.
			CGObject rt = (CGObject)roots.elementAt(0);
			cog.addProperty(new TypeProperty(rt, "relation type"));
			cog.addProperty(new StringProperty("DISPLAY_TEXT", rt.getPropertyValue("LABEL") + "", "displayed text"));
		}
		else
		{
			cog.addProperty(new TypeProperty(4, "type"));
			cog.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped_relation", "displayed text"));
		}
		return cog;
	}
	
	public CGObject updateCGObject(CGObject cog)
	{
		//updates the factory counter
		String id = (String)cog.getPropertyValue("ID");
		// Same rule as notifyId: keeps the counter ahead of the ids of objects passed in.
		if(id != null && id.startsWith("_r") && id.length() > 2)
		{
			try
			{
				int new_num = Integer.parseInt(id.substring(2));
				if(new_num > num)
					num = new_num;
			}
			catch(Exception e)
			{
			}
		}
		
		addDisplayProperties(cog);
		return cog;
	}

	/**
	 * Adds the display properties of the current profile.
	 * 
	 * @param cog a new conceptual graph object.
	 */
	public void addDisplayProperties(CGObject cog)
	{
		VertexAppearanceProperty vprop = (VertexAppearanceProperty) ProfileHandler
			.instance().getProperty("display", "display_relation");
		vprop.addPropertiesToVertex(cog);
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
	 * Returns if cog may be used for dropping. Returns true if nature of the 
	 * conceptual graph object is relation or relation type.
	 * 
	 * @param cog a conceptual graph object.
	 * @return true if the conceptual graph object is a relation or a relation type.
	 */
	public boolean canDrop(CGObject cog)
	{
		if(cog.getNature() != 4 && cog.getNature() != 3)
			return false;
		return true;
	}
	
	/** 
	 * Returns a relation containing a relation type - if nature of parameter is a 
	 * relation type - or a clone of the relation - if nature of parameter is a 
	 * relation.
	 * 
	 * @param cog a relation type or a relation.
	 * @return a relation.
	 */
	public CGObject drop(CGObject cog)
	{
		if(cog.getNature() == 3)
		{
			CGObject new_rel = new CGObject();
			new_rel.setProperties(cog.cloneProperties());
			// the types are those of the vocabulary, not copies
			for (CGObject type : cog.getType().getTypes()) new_rel.getType().changeType(type, type);
			// The cloned properties include the source ID, so a fresh id is assigned to keep
			// identifiers distinct.
			num++;
			new_rel.addProperty(new StringProperty("ID", "_r" + num, "Identifier"));
			return new_rel;
		} 
		else if(cog.getNature() == 4)
		{
			// createCGObject uses up one counter value and sets the default type; the dropped
			// relation type then replaces it.
			CGObject clone = createCGObject();
			clone.addProperty(new TypeProperty(cog, "relation type"));
			clone.addProperty(new StringProperty("DISPLAY_TEXT", cog.getPropertyValue("LABEL") + "", "displayed text"));
			return clone;
		}
		return null;
	}

	/**
	 * Returns true if and only if a relation may be edited in place with a
	 * non-blank value.
	 * 
	 * @param cog an existing relation.
	 * @param newValue a string containing the new relation
	 */
	public boolean acceptEditInPlace(CGObject cog, String newValue)
	{
		if(cog.getNature() == 3 && newValue.trim().length() > 0)
			return true;
		return false;
	}

	/** 
	 * Sets the new edited relation.
	 * 
	 * @param cog an existing relation.
	 * @param newValue a string containing the new relation.
	 */
	public String editInPlace(CGObject cog, String newValue)
	{
		if(cog.getNature() == 3 && newValue.trim().length() > 0)
		{
			// Hierarchy containing the defined roots of the relation type. 
			HierarchyProperty hprop = pEnv.getRelationTypeHierarchy();
			// Hierarchy containing the undefined roots of the relation type 
			// inferred by the LabelAnalyser.
			HierarchyProperty localhprop = pEnv.getUndefRelationTypeHierarchy();
			// String that will be computed.
			String s = newValue;
			// rt will specify the definitive type(Relation Type). It is used here
			// to verify if another relation type has the same label than newValue.
			CGObject rt = hprop.searchByLabel(s);
			// Defined relation types take precedence over undefined ones with the same label.
			if(rt == null)
				rt = localhprop.searchByLabel(s);
			if(rt == null)
			{
				// The LabelAnalyser analyse the label from "hprop" and "localhprop".
				TypeProperty newType = LabelAnalyser.getType(pEnv, s, hprop, localhprop, true);
				// An unanalysable label, or one matching more than one type, leaves the relation
				// unchanged and returns its current text.
				if(newType == null || newType.getNumbersOfType() > 1)
					return cog.displayText();
				cog.addProperty(newType);
				// Display the text of the conceptual graph object.
				cog.addProperty(new StringProperty("DISPLAY_TEXT", s, "displayed_text"));
			}
			else
			{
				// Returns the stored label of the matching type rather than the typed value.
				s = (String)rt.getPropertyValue("LABEL");
				// Type the conceptual graph object with "rt" and display the 
				// appropriate text.
				cog.addProperty(new TypeProperty(rt, "type"));
				cog.addProperty(new StringProperty("DISPLAY_TEXT", s, "displayed_text"));
			}
			return s;
		}
		else
			return newValue;
	}

	/** Returns equivalent of insert string.
	 * 
	 * @return equivalent of insert string.
	 */
	public String getInsertString()
	{
		return "Insert relation";
	}

	/** 
	 * Returns true if method insert can be used — that is if there is at least
	 * one Relation Type — and false in the contrary case.
	 * 
	 * @return true if method insert can be used.
	 */
	public boolean acceptInsertAction()
	{
		// The domain of relation type.
		HierarchyProperty hp = pEnv.getRelationTypeHierarchy();
		// A missing or empty relation type hierarchy disables insertion.
		if(hp != null && hp.getVertexCount() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true if and only if a relation may be updated.
	 * 
	 * @return true if and only if a relation may be updated.
	 */
	public boolean canUpdate(CGObject cgo)
	{
		if(cgo.getNature() == 3)
			return true;
		return false;
	}
	
	/**
	 * Returns false: a relation is never inserted together with a neighbor.
	 * 
	 * @return false.
	 */
	public boolean acceptInsertionWith(CGObject neighbor)
	{
		return false;
	}

	public Image getInsertIcon() {
		return insertRelationIcon.getImage();
	}
}
