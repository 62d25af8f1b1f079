/*
 * Keeps in-memory lists of the project's individual markers, split into ontology markers (from
 * pEnv.getMarkers()) and locale markers (from pEnv.getLocaleMarkers()), and indexes individual
 * graphs by marker ID. updateReferent turns a typed "type: referent" label into a referent on a
 * concept. It resolves the referent against ontology markers first, then locale markers, and
 * otherwise hands it to the ReferentResolver or creates a new marker. The create methods add each
 * new marker both to its MarkerProperty and to the matching list, so the two stay in step.
 * createIndividualGraph builds a graph around a pointer concept that refers to a marker, places it
 * at the root of the individual graph hierarchy and stores it in individualGraphs.
 */
package fr.prineno.rcr.tallatec.model;

import fr.prineno.rcr.tallatec.model.graph.CFactory;
import fr.prineno.rcr.tallatec.model.graph.CorefProperty;
import fr.prineno.rcr.tallatec.model.graph.MarkerProperty;
import fr.prineno.rcr.tallatec.model.graph.ReferentProperty;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.BooleanProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.PositionProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;

import java.awt.event.ActionEvent;
import java.rmi.dgc.VMID;
import java.util.HashMap;
import java.util.Vector;

/**
 * the class for individual management
 *
 */
public class IndividualManager
{

	/**
	 * Mirror of the markers held by ontoProperty, filled once in the constructor and then only
	 * through addOntologicIndividual; Vector.contains checks prevent equal duplicates.
	 */
	protected Vector ontoIndividuals = new Vector(); // contient les markers
	/**
	 * Mirror of localeProperty's markers, cleared and rebuilt on every setLocaleIndividuals call.
	 */
	protected Vector localeIndividuals = new Vector(); // contient les
														// markers
	protected HashMap<String, CGObject> individualGraphs = new HashMap<String, CGObject>(); // indexed
																									// by
																									// marker
																									// ID
	protected MarkerProperty ontoProperty = null;
	/**
	 * Null when the project has no locale marker set; both createLocaleMarker overloads
	 * dereference it directly, so they need a project that has one.
	 */
	protected MarkerProperty localeProperty = null;
	protected ICGProject pEnv;
	/**
	 * When set, updateReferent passes labels that match no marker to this resolver instead of
	 * creating a marker itself.
	 */
	protected ReferentResolver rr = null;

	public IndividualManager(ICGProject pEnv)
	{
		this.pEnv = pEnv;
		this.ontoProperty = pEnv.getMarkers();
		Object[] markers = ontoProperty.getAllMarkers().toArray();
		if (markers != null)
			for (int i = 0; i < markers.length; i++)
				ontoIndividuals.addElement(markers[i]);
		// Locale markers are loaded through the same method callers use later to resync, so the
		// constructor and later reloads behave alike.
		setLocaleIndividuals();
	}

	/**
	 * Call again after the project's locale markers change, since the list is not updated
	 * otherwise; the ontology list is not reloaded here.
	 */
	public void setLocaleIndividuals()
	{
		localeIndividuals.clear();
		localeProperty = pEnv.getLocaleMarkers();
		if (localeProperty != null)
		{
			Object[] markers = localeProperty.getAllMarkers().toArray();
			if (markers != null)
				for (int i = 0; i < markers.length; i++)
					localeIndividuals.addElement(markers[i]);
		}
	}

	/**
	 * True only when both mirror lists are empty; individual graphs in individualGraphs are not
	 * counted.
	 */
	public boolean isEmpty()
	{
		if ((ontoIndividuals.size() + localeIndividuals.size()) == 0)
			return true;
		else
			return false;
	}

	/**
	 * Only updates the mirror list, not ontoProperty; returns false and adds nothing when an equal
	 * marker is already present.
	 */
	protected synchronized boolean addOntologicIndividual(CGObject marker)
	{
		if (ontoIndividuals.contains(marker))
			return false;
		else
			ontoIndividuals.add(marker);
		return true;
	}

	protected synchronized boolean addLocaleIndividual(CGObject marker)
	{
		if (localeIndividuals.contains(marker))
			return false;
		else
			localeIndividuals.add(marker);
		return true;
	}

	private void clean(ActionEvent evt)
	{
	}

	/**
	 * An empty new_name returns false without calling either property; the locale set is tried
	 * only when the ontology rename reports failure.
	 */
	public boolean renameIndividual(String id, String new_name)
	{
		boolean done = false;
		if (new_name.length() > 0)
		{
			done = ontoProperty.renameMarker(id, new_name);
			if (!done && localeProperty != null)
				done = localeProperty.renameMarker(id, new_name);
		}
		return done;
	}

	/**
	 * Matches by identity, searching ontology markers before locale ones, and removes from one
	 * list only; the MarkerProperty objects are left unchanged.
	 */
	protected synchronized boolean removeElement(CGObject marker)
	{
		for (int i = 0; i < ontoIndividuals.size(); i++)
		{
			if (marker == ontoIndividuals.elementAt(i))
			{
				ontoIndividuals.remove(marker);
				return true;
			}
		}
		for (int i = 0; i < localeIndividuals.size(); i++)
		{
			if (marker == localeIndividuals.elementAt(i))
			{
				localeIndividuals.remove(marker);
				return true;
			}
		}
		return false;
	}

	/**
	 * update the referent according to marker selected or typed
	 */
	public void updateReferent(CGObject concept, String label)
	{
		ReferentProperty refProp;
		// Parsing examples: "Person: John" gives "John"; "Person" (no colon) and "Person:" give
		// null; "Person: *" gives "*". Null, empty and "*" all lead to a generic referent below.
		String referentString = label.trim();
		int separator = referentString.indexOf(":");
		if (separator >= 0 && !referentString.endsWith(":"))
			referentString = referentString.substring(separator + 1).trim();
		else
			referentString = null;
		if ((referentString == null) || referentString.equals("")
				|| (referentString.length() < 1) || referentString.equals("*"))
		{
			// Generic referent; referentString is normalised to "*" so the display text reads
			// "<type>: *".
			refProp = new ReferentProperty("generic");
			referentString = "*";
		}
		else
		{
			// Lookup order is ontology markers first, then locale markers.
			CGObject marker = ontoProperty.searchByLabel(referentString);
			if (marker == null)
			{
				if (localeProperty != null)
					marker = localeProperty.searchByLabel(referentString);
				if (marker == null)
				{
					// new marker to create
					// 1st : check if the ReferentResolver allows such marker
					// creation
					if (rr != null)
					{
						rr.updateReferent(concept, referentString);
						// Returning here skips setting the referent and DISPLAY_TEXT, so for these
						// labels the concept is changed only by the resolver.
						return;
					}
					else
					{
						// A new marker goes to the locale set whenever the project has one,
						// otherwise to the ontology.
						if (localeProperty != null)
							marker = createLocaleMarker(referentString);
						else
							marker = createOntologicMarker(referentString);
					}
				}
				// Reached whenever the ontology lookup failed, whether the marker came from the
				// locale set or was just created; it gets the concept's first type. Markers found
				// in the ontology are left as they are.
				TypeProperty primitiveType = new TypeProperty(
						concept.getType().getTypes().get(0));
				marker.addProperty(primitiveType);
			}
			refProp = new ReferentProperty(marker);
		}
		concept.addProperty(refProp);
		// Example: type property "Person" and referent "John" give "Person: John"; the type part
		// is the string form of the "type" property.
		String display = concept.getProperty("type") + ": " + referentString;
		concept.addProperty(new StringProperty("DISPLAY_TEXT", display, null));
	}

	/**
	 * Returns the existing ontology marker with this label if there is one, so repeated calls with
	 * the same label create only one marker.
	 */
	public CGObject createOntologicMarker(String label)
	{
		CGObject marker;
		marker = ontoProperty.searchByLabel(label); // case created in
													// another concept
													// box
		if (marker == null)
		{
			marker = new CGObject();
			// A fresh java.rmi.dgc.VMID string serves as a unique marker ID.
			String id = new java.rmi.dgc.VMID().toString();
			marker.addProperty(new StringProperty("ID", id, null));
			marker.addProperty(new StringProperty("LABEL", label, "label"));
			marker.addProperty(new NatureProperty(17));
			ontoProperty.addMarker(marker);
			addOntologicIndividual(marker);
		}
		return marker;
	}

	/**
	 * Uses the caller's id as is; when idPrivilegedType is non-null it is resolved in the concept
	 * type hierarchy and attached as the marker's type.
	 */
	public CGObject createLocaleMarker(String id, String label,
			String idPrivilegedType)
	{
		CGObject marker;
		marker = localeProperty.searchByLabel(label); // case created in
														// another
														// concept box
		if (marker == null)
		{
			marker = new CGObject();
			marker.addProperty(new StringProperty("ID", id, null));
			marker.addProperty(new StringProperty("LABEL", label, "label"));
			if (idPrivilegedType != null)
			{
				CGObject type = pEnv.getConceptTypeHierarchy().searchById(
						idPrivilegedType);
				marker.addProperty(new TypeProperty(type));
			}
			localeProperty.addMarker(marker);
			addLocaleIndividual(marker);

			// Attaches localeProperty to the project's graph set under its key the first time a
			// marker is created here, so a new locale set is stored with the graphs.
			if (pEnv.getGraphSet().getProperty(localeProperty.getKey()) == null)
				pEnv.getGraphSet().addProperty(localeProperty);
		}
		return marker;
	}

	/**
	 * Unlike the three-argument overload, this one gives the marker a generated ID and no type,
	 * and does not attach localeProperty to the graph set.
	 */
	public CGObject createLocaleMarker(String label)
	{
		CGObject marker;
		marker = localeProperty.searchByLabel(label); // case created in
														// another
														// concept box
		if (marker == null)
		{
			marker = new CGObject();
			String id = new java.rmi.dgc.VMID().toString();
			marker.addProperty(new StringProperty("ID", id, null));
			marker.addProperty(new StringProperty("LABEL", label, "label"));
			localeProperty.addMarker(marker);
			addLocaleIndividual(marker);
		}
		return marker;
	}

	/**
	 * create an individual graph for comments and links
	 */
	public CGObject createIndividualGraph(CGObject marker, String set)
	{
		CGObject pointer, new_graph;
		DefaultCGObjectFactory fact = null;
		// Without a "type" property the method returns null and registers nothing; markers created
		// by updateReferent after an ontology miss receive one.
		TypeProperty privilegedMarkerType = (TypeProperty) marker
				.getProperty("type");
		if (privilegedMarkerType == null)
			return null;

		// give identifier to new graph
		String new_graph_id = (new java.rmi.dgc.VMID()).toString();
		// A null or empty set name falls back to "default_set".
		if (set == null || set.length() < 1)
			set = "default_set";
		String name = (String) marker.getPropertyValue("LABEL");

		// create the new graph
		new_graph = new CGObject();
		new_graph.addProperty(new StringProperty("ID", new_graph_id,
				"Identifier"));
		new_graph.addProperty(new NatureProperty(7));
		new_graph.addProperty(new StringProperty("graph_type", "individual",
				"nature of the graph"));
		new_graph.addProperty(new StringProperty("set", set, "graph family"));
		new_graph.addProperty(new StringProperty("DISPLAY_TEXT", name,
				"displayed text"));
		new_graph.addProperty(new StringProperty("LABEL", name, "graph label"));
		// add the graph structure properties
		new_graph
				.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
		new_graph.addProperty(new CorefProperty("COREF"));

		// then add the pointer and the marker
		fact = new CFactory(pEnv);
		// The pointer concept comes from CFactory, and its ID is read back so the graph can record
		// it below.
		pointer = fact.createCGObject();
		String pointerId = (String) pointer.getPropertyValue("ID");
		// The pointer is placed at 50,50 and flagged with a true "pointer" property.
		pointer.addProperty(new PositionProperty(50, 50));
		pointer.addProperty(new BooleanProperty("pointer", true, "Pointer"));
		CGObject conceptType = privilegedMarkerType.getTypes().get(
				0);
		pointer.addProperty(new TypeProperty(conceptType));
		pointer.addProperty(new ReferentProperty(marker));
		// Display text is "<type label> : <marker label>", for example "Person : John".
		pointer.addProperty(new StringProperty("DISPLAY_TEXT", conceptType
				.getPropertyValue("LABEL")
				+ " : " + marker.getPropertyValue("LABEL"), "displayed text"));

		// The graph stores both the marker ID and the pointer concept ID, so either can be found
		// from the graph.
		new_graph
				.addProperty(new StringProperty("pointerMarker",
						marker.getId(), "Individual pointer"));
		new_graph.addProperty(new StringProperty("pointer", pointerId,
				"Concept pointer"));

		// put the pointer concept in the new graph
		SGGraphProperty gp = (SGGraphProperty) new_graph
				.getProperty("GRAPH_PROPERTY");
		gp.addConcept(pointer);

		// add the new graph to individual graph set at root
		HierarchyProperty hp = (HierarchyProperty) pEnv.getIndividualGraphSet()
				.getProperty("GRAPH_HIERARCHY");
		hp.addRoot(new_graph);

		// HashMap.put replaces any graph already indexed for this marker ID, though the earlier
		// graph stays in the hierarchy.
		addIndividualGraph(marker.getId(), new_graph);

		return new_graph;
	}

	public void addIndividualGraph(String marker_id, CGObject graph)
	{
		individualGraphs.put(marker_id, graph);
	}

	public CGObject getGraph(CGObject marker)
	{
		// Returns null when no graph is indexed for the marker's ID.
		return individualGraphs.get(marker.getId());
	}

	public CGObject getGraph(String marker_id)
	{
		return individualGraphs.get(marker_id);
	}

	public void setReferentResolver(ReferentResolver rr)
	{
		// Passing null restores local marker creation in updateReferent.
		this.rr = rr;
	}
}
