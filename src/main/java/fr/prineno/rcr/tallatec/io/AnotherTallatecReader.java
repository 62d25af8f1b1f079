package fr.prineno.rcr.tallatec.io;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.IndividualManager;
import fr.prineno.rcr.tallatec.model.PatternManager;
import fr.prineno.rcr.tallatec.model.Prototypics;
import fr.prineno.rcr.tallatec.model.graph.CFactory;
import fr.prineno.rcr.tallatec.model.graph.CorefProperty;
import fr.prineno.rcr.tallatec.model.graph.MarkerProperty;
import fr.prineno.rcr.tallatec.model.graph.RFactory;
import fr.prineno.rcr.tallatec.model.graph.ReferentProperty;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.BooleanProperty;
import fr.prineno.rcr.tallatec.model.property.DimensionProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.PositionProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.model.property.TranslationProperty;
import fr.prineno.rcr.tallatec.model.rule.FrontierConnection;
import fr.prineno.rcr.tallatec.model.rule.FrontierProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.BannedTypesProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.ModuleProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.SignatureProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeListProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.Vocabulary;

import java.io.File;
import java.net.URL;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;

/**
 * Functions for building graph sets from a DOM object
 */
public class AnotherTallatecReader {

	/***********************
	 * Generic I/O methods
	 ***********************/

	/**
	 * Creates a Document from an input source
	 * 
	 * @param in
	 *            the source to read from
	 * 
	 * @return the input parsed into a Document
	 * 
	 * @exception Exception
	 *                if not able to read input or build the DOM model
	 */
	public static Document read(InputSource in) throws Exception {

		// create a DOM object
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Both read variants must configure the factory identically: non-validating and with
		// external general and parameter entities disabled.
		factory.setValidating(false);
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = factory.newDocumentBuilder().parse(in);
		return doc;
	}

	/**
	 * Creates a Document from an URL
	 * 
	 * @param url
	 *            the URL of the file to read
	 * 
	 * @return a Document object
	 * 
	 * @exception Exception
	 *                if not able to read input or build the DOM model
	 */
	public static Document read(URL url) throws Exception {

		// create a DOM object
		return read(new InputSource(url.openStream()));
	}

	/**
	 * Creates a Document from a file
	 * 
	 * @param file
	 *            the file to read from
	 * 
	 * @return a Document object
	 * 
	 * @exception Exception
	 *                if not able to read input or build the DOM model
	 */
	public static Document read(File file) throws Exception {

		// create a DOM object
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Keep this configuration in step with read(InputSource).
		factory.setValidating(false);
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = factory.newDocumentBuilder().parse(file);
		return doc;
	}

	/*****************************************************************
	 * Create an ordered list of objects containing in the graph set
	 *****************************************************************/

	/**
	 * Builds a new SG graph from an element
	 * 
	 * @param element
	 *            the element containing the graph
	 * 
	 * @param vocabulary
	 *            the vocabulary CGObject
	 * 
	 * @param graphSet
	 *            the set of graph used to enrich the graph read
	 * 
	 * @param corefClass
	 *            a hashtable containing a table of coreference links for each
	 *            graph
	 * 
	 * @return the new SG graph
	 * 
	 * @exception Exception
	 *                if an error occurs during the creation process
	 */
	protected static CGObject readGraph(Element element, CGObject vocabulary, CGObject graphSet, Hashtable corefClass)
			throws Exception {

		// debug
		long timeInMillis = java.util.Calendar.getInstance().getTime().getTime();
		// end

		// concepts keyed by their IDs
		Hashtable concepts = new Hashtable();

		// relations keyed by their IDs
		Hashtable relations = new Hashtable();

		// nestings keyed by their IDs
		Hashtable nestings = new Hashtable();

		// edges
		Vector edges = new Vector();

		// Nature used to build the CGObject representng the new graph
		CGObject cog = new CGObject();

		// Identifier used to build the CGObject representng the new graph
		Attr attr_idg = element.getAttributeNode("id");
		if (attr_idg == null)
			throw new Exception("id attribute is required in graph definition");

		// The id attribute is required. It serves as the graph ID, the displayed text, and the
		// LABEL when no label attribute is given.
		cog.addProperty(new StringProperty("ID", attr_idg.getNodeValue(), null));

		// Nature of the new graph
		cog.addProperty(new NatureProperty(7));

		// Graph type (set|hypothesis|...
		Attr attr_nature = element.getAttributeNode("nature");
		if (attr_nature != null)
			cog.addProperty(new StringProperty("graph_type", attr_nature.getNodeValue(), "nature of the graph"));

		// family for rules
		Attr attr_set = element.getAttributeNode("set");
		if (attr_set != null)
			cog.addProperty(new StringProperty("set", attr_set.getNodeValue(), "graph family"));

		// Label displayed on new graph
		cog.addProperty(new StringProperty("DISPLAY_TEXT", attr_idg.getNodeValue(), "displayed text"));

		// graph label
		Attr attr_glabel = element.getAttributeNode("label");
		if (attr_glabel != null)
			cog.addProperty(new StringProperty("LABEL", attr_glabel.getNodeValue(), "graph label"));
		else
			cog.addProperty(new StringProperty("LABEL", attr_idg.getNodeValue(), "graph label"));
		
		// Begin to read and set according to each concept of the new graph
		int nb_concept = 0;
		// getElementsByTagName returns every descendant concept in document order, not only direct
		// children of this graph element.
		NodeList conceptList = element.getElementsByTagName("concept");
		int total_concept = conceptList.getLength();
		for (int j = 0; j < total_concept; j++) {
			nb_concept++;

			Element elem_concept = (Element) conceptList.item(j);

			// Identifier
			Attr attr_id = elem_concept.getAttributeNode("id");
			if (attr_id == null)
				throw new Exception("id attribute is required in concept definition");

			// Concept object
			CGObject concept = new CGObject();

			// Nature of the new concept
			concept.addProperty(new NatureProperty(1));

			// Concept type
			Attr attr_idType = elem_concept.getAttributeNode("idType");
			Attr attr_idLabel = elem_concept.getAttributeNode("labelType");

			CGObject ct = null;

			/*
			 * search for a concept type. Returns the first found.
			 */
			HierarchyProperty hp = (HierarchyProperty) vocabulary.getProperty("CONCEPT_TYPE_HIERARCHY");
			HierarchyProperty localhp = null;

			// graphSet is null when called from the pattern, individual and prototypic builders.
			// Only vocabulary types are then searched.
			if (graphSet != null)
				localhp = (HierarchyProperty) graphSet.getProperty("UNDEF_CT_HIERARCHY");

			// Type resolution priority is idType first; then child type elements, only when
			// labelType is absent; then labelType. Each name is looked up in the vocabulary before
			// the graph set's UNDEF_CT_HIERARCHY. An unresolved type is logged and falls back to
			// TypeProperty(2) instead of failing the read.
			if (attr_idType != null) {
				ct = hp.searchById(attr_idType.getNodeValue());

				if (ct != null)
					concept.addProperty(new TypeProperty(ct, "type"));
				else {
					if (localhp != null)
						ct = localhp.searchById(attr_idType.getNodeValue());
					if (ct != null)
						concept.addProperty(new TypeProperty(ct, "type"));
					else {
						System.out.println("unknown concept type id " + attr_idType.getNodeValue());
						concept.addProperty(new TypeProperty(2, "type"));
					}
				}
			} else if (attr_idLabel == null) {

				// get the types
				ArrayList<CGObject> typePropList = new ArrayList<CGObject>();

				// A concept may list several types. Every resolved one is kept in document order,
				// and unresolved ones are logged and skipped. Only when none resolve does the
				// concept fall back to TypeProperty(2).
				NodeList typeList = elem_concept.getElementsByTagName("type");
				for (int k = 0; k < typeList.getLength(); k++) {
					Element elem_type = (Element) typeList.item(k);
					Attr attr_type_id = elem_type.getAttributeNode("id");
					Attr attr_type_label = elem_type.getAttributeNode("label");
					if (attr_type_id != null) {
						ct = hp.searchById(attr_type_id.getNodeValue());

						if (ct != null)
							typePropList.add(ct);
						else {
							if (localhp != null)
								ct = localhp.searchById(attr_type_id.getNodeValue());

							if (ct != null)
								typePropList.add(ct);
							else
								System.out.println("unknown concept type id " + attr_type_id.getNodeValue());
						}
					} else if (attr_type_label != null) {
						ct = hp.searchByLabel(attr_type_label.getNodeValue());

						if (ct != null)
							typePropList.add(ct);
						else {
							if (localhp != null)
								ct = localhp.searchByLabel(attr_type_label.getNodeValue());
							if (ct != null)
								typePropList.add(ct);
							else
								System.out.println("unknown concept type label " + attr_type_label.getNodeValue());
						}
					}
				}
				if (typePropList.size() > 0)
					concept.addProperty(new TypeProperty(typePropList, "type"));
				else {
					System.out.println("untyped concept " + attr_id.getNodeValue());
					concept.addProperty(new TypeProperty(2, "type"));
				}
			} else {
				ct = hp.searchByLabel(attr_idLabel.getNodeValue());

				if (ct != null)
					concept.addProperty(new TypeProperty(ct, "type"));
				else {
					if (localhp != null)
						ct = localhp.searchByLabel(attr_idLabel.getNodeValue());
					if (ct != null)
						concept.addProperty(new TypeProperty(ct, "type"));
					else {
						System.out.println("unknown concept type label " + attr_idLabel.getNodeValue());
						concept.addProperty(new TypeProperty(2, "type"));
					}
				}
			}

			// Concept coreference class
			Attr attr_coref = elem_concept.getAttributeNode("coreferenceClass");

			// corefClass is shared by every graph read in one build call. It is keyed by graph id,
			// then by concept id, with the class name as value. A repeated concept id in the same
			// graph overwrites the earlier class.
			if (attr_coref != null) {
				Hashtable h = (Hashtable) corefClass.get(attr_idg.getNodeValue());
				if (h == null) {
					h = new Hashtable();
					corefClass.put(attr_idg.getNodeValue(), h);
				}
				h.put(attr_id.getNodeValue(), attr_coref.getNodeValue());
			}

			// Concept referent
			Attr attr_referent = elem_concept.getAttributeNode("referent");
			Attr attr_idMarker = elem_concept.getAttributeNode("idMarker");
			Attr attr_labelMarker = elem_concept.getAttributeNode("labelMarker");

			// Individual marker must be find only in ontology
			// but sometimes also in graph set (use locale markers).
			String ref, strRef = null;
			if (attr_referent == null)
				ref = "generic";
			else
				ref = attr_referent.getNodeValue();

			boolean m_found = false;

			MarkerProperty mp = (MarkerProperty) vocabulary.getProperty("MARKERS");

			// Marker lookup order is vocabulary by id, vocabulary by label, then the graph set's
			// LOCALE_MARKERS by id, then by label. The first hit wins. A label match prefixes the
			// displayed referent with "%": marker "Paris" shows "T : %Paris" by label and "T :
			// Paris" by id.
			if (attr_idMarker != null) {
				CGObject marker = mp.searchById(attr_idMarker.getNodeValue());
				if (marker != null) {
					ref = "individual";
					strRef = (String) marker.getPropertyValue("LABEL");

					concept.addProperty(new ReferentProperty(marker));

					m_found = true;
				}
			}
			if (!m_found) {
				if (attr_labelMarker != null) {
					CGObject marker = mp.searchByLabel(attr_labelMarker.getNodeValue());
					if (marker != null) {
						ref = "individual";
						strRef = "%" + marker.getPropertyValue("LABEL");

						concept.addProperty(new ReferentProperty(marker));

						m_found = true;
					}
				}
			}
			if (!m_found && (graphSet != null)) {
				MarkerProperty locale_mp = (MarkerProperty) graphSet.getProperty("LOCALE_MARKERS");
				if (locale_mp != null) {
					if (attr_idMarker != null) {
						CGObject marker = locale_mp.searchById(attr_idMarker.getNodeValue());
						if (marker != null) {
							ref = "individual";
							strRef = (String) marker.getPropertyValue("LABEL");

							concept.addProperty(new ReferentProperty(marker));

							m_found = true;
						}
					}
					if (!m_found) {
						if (attr_labelMarker != null) {
							CGObject marker = locale_mp.searchByLabel(attr_labelMarker.getNodeValue());
							if (marker != null) {
								ref = "individual";
								strRef = "%" + marker.getPropertyValue("LABEL");

								concept.addProperty(new ReferentProperty(marker));

								m_found = true;
							}
						}
					}
				}
			}
			// With no marker resolved, the referent is the raw referent attribute, or "generic"
			// when it is absent. This also applies when idMarker or labelMarker named a marker
			// that was not found.
			if (m_found == false)
				concept.addProperty(new ReferentProperty(ref));

			// debug
			String strType;
			if (concept.getProperty("type") == null)
				strType = "Untyped";
			else
				strType = ((TypeProperty) concept.getProperty("type")).toString();

			// A generic referent always displays as "*", e.g. "Person : *", whatever strRef held.
			if (ref.equals("generic"))
				strRef = "*";
			else if (strRef == null)
				strRef = ref;

			concept.addProperty(new StringProperty("DISPLAY_TEXT", strType + " : " + strRef, null));
			// end

			// Identifier
			concept.addProperty(new StringProperty("ID", attr_id.getNodeValue(), null));

			// position
			Attr attr_x = elem_concept.getAttributeNode("x");
			Attr attr_y = elem_concept.getAttributeNode("y");

			if (attr_x != null && attr_y != null)
				concept.addProperty(new PositionProperty(attr_x.getNodeValue(), attr_y.getNodeValue()));

			// Edges resolve their cid against this table. getId() must therefore return the same
			// value as the concept's id attribute, or the edge read throws. A duplicate concept id
			// silently replaces the earlier concept.
			concepts.put(concept.getId(), concept);

			CFactory.notifyId(concept.getId());

			// nestings
			NodeList nestingList = elem_concept.getElementsByTagName("nesting");
			for (int w = 0; w < nestingList.getLength(); w++) {
				Element elem_nest = (Element) nestingList.item(w);
				Attr attr_nestGraph = elem_nest.getAttributeNode("nestGraph");
				if (attr_nestGraph == null)
					throw new Exception("graph id attribute is required in nested graph definition");

				Attr attr_idNGType = elem_nest.getAttributeNode("idType");

				CGObject nestedGraph = new CGObject();
				nestedGraph.addProperty(new NatureProperty(5));
				nestedGraph.addProperty(new StringProperty("ID", attr_nestGraph.getNodeValue(), null));

				HierarchyProperty hp2 = (HierarchyProperty) vocabulary.getProperty("NESTING_TYPE_HIERARCHY");
				CGObject nt = null;
				if (attr_idNGType != null)
					nt = hp2.searchById(attr_idNGType.getNodeValue());

				// The local nesting hierarchy is assumed present whenever graphSet is non-null.
				// createNewGraphSet and buildGraphSet always add UNDEF_NT_HIERARCHY, even when it
				// is empty.
				if (graphSet != null && nt == null && attr_idNGType != null) {
					HierarchyProperty localhp2 = (HierarchyProperty) graphSet.getProperty("UNDEF_NT_HIERARCHY");
					nt = localhp2.searchById(attr_idNGType.getNodeValue());
				}

				if (nt != null) {
					nestedGraph.addProperty(new TypeProperty(nt, "type"));
					nestedGraph.addProperty(new StringProperty("DISPLAY_TEXT", (String) nt.getPropertyValue("LABEL"), null));
				} else {

					nestedGraph.addProperty(new TypeProperty(6, "type"));
					nestedGraph.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped nesting", null));
				}

				Vector ngs = (Vector) nestings.get(concept.getId());
				if (ngs == null) {
					ngs = new Vector();
					nestings.put(concept.getId(), ngs);
				}
				ngs.addElement(nestedGraph);
			}
		}

		// Begin to read and set according to each relation of the new graph
		int nb_relation = 0;

		NodeList relationList = element.getElementsByTagName("relation");
		int total_rel = relationList.getLength();

		for (int x = 0; x < total_rel; x++) {

			nb_relation++;

			Element elem_rel = (Element) relationList.item(x);

			// Identifier
			Attr attr_id = elem_rel.getAttributeNode("id");
			if (attr_id == null)
				throw new Exception("id attribute is required in relation definition");

			// Relation type
			// Relation type attribute
			Attr attr_idType = elem_rel.getAttributeNode("idType");

			// Relation type label attribute
			Attr attr_idLabel = elem_rel.getAttributeNode("labelType");

			// Relation object
			CGObject relation = new CGObject();
			relation.addProperty(new StringProperty("ID", attr_id.getNodeValue(), null));
			relation.addProperty(new NatureProperty(3));

			HierarchyProperty hp = (HierarchyProperty) vocabulary.getProperty("RELATION_TYPE_HIERARCHY");
			CGObject rt = null;

			if (attr_idType != null) {
				rt = hp.searchById(attr_idType.getNodeValue());

				// UNDEF_RT_HIERARCHY is dereferenced without a null test. Every graph set passed
				// in must carry it, as both graph-set builders ensure.
				if (graphSet != null && rt == null) {
					HierarchyProperty localhp = (HierarchyProperty) graphSet.getProperty("UNDEF_RT_HIERARCHY");

					rt = localhp.searchById(attr_idType.getNodeValue());
				}

				if (rt == null) {
					System.out.println("Untyped relation type id " + attr_idType.getNodeValue());
					relation.addProperty(new TypeProperty(4, "type"));
				} else
					relation.addProperty(new TypeProperty(rt, "type"));

			} else if (attr_idLabel != null) {
				rt = hp.searchByLabel(attr_idLabel.getNodeValue());

				if (graphSet != null && rt == null)
					rt = ((HierarchyProperty) graphSet.getProperty("UNDEF_RT_HIERARCHY")).searchByLabel(attr_idLabel.getNodeValue());
				if (rt == null) {
					System.out.println("unknown relation type label " + attr_idLabel.getNodeValue());
					relation.addProperty(new TypeProperty(4, "type"));
				} else
					relation.addProperty(new TypeProperty(rt, "type"));
			} else {
				System.out.println("untyped relation " + attr_id.getNodeValue());
				relation.addProperty(new TypeProperty(4, "type"));
			}

			if (rt != null)
				relation.addProperty(new StringProperty("DISPLAY_TEXT", (String) rt.getPropertyValue("LABEL"), null));
			else
				relation.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped relation", null));

			// position
			Attr attr_x = elem_rel.getAttributeNode("x");
			Attr attr_y = elem_rel.getAttributeNode("y");

			if (attr_x != null && attr_y != null)
				relation.addProperty(new PositionProperty(attr_x.getNodeValue(), attr_y.getNodeValue()));

			relations.put(relation.getId(), relation);

			RFactory.notifyId(relation.getId());
		}

		// Begin to read and set according to each edge of the new graph
		int nb_edges = 0;

		// Edges are read after all concepts and relations because they are resolved against the
		// two tables built above. A single unresolved id aborts the whole graph.
		NodeList edgeList = element.getElementsByTagName("edge");
		int total_edges = edgeList.getLength();

		for (int y = 0; y < total_edges; y++) {
			nb_edges++;

			Element element_edge = (Element) edgeList.item(y);

			// Recovers the concept part of the edge
			Attr attr_cid = element_edge.getAttributeNode("cid");

			// Recovers the relation part of the edge
			Attr attr_rid = element_edge.getAttributeNode("rid");

			// Concept, Relation and edge cannot be null
			Attr attr_label = element_edge.getAttributeNode("label");
			if (attr_cid == null || attr_rid == null || attr_label == null)
				throw new Exception("'cid','rid' and 'label' attributes are required in edge definition");

			else {

				CGObject c1 = (CGObject) concepts.get(attr_cid.getNodeValue());
				CGObject r1 = (CGObject) relations.get(attr_rid.getNodeValue());

				if (c1 == null || r1 == null) {
					if (c1 == null)
						System.out.println("c1=" + attr_cid.getNodeValue());
					if (r1 == null)
						System.out.println("r1=" + attr_rid.getNodeValue());
					throw new Exception("concept and/or relation identifier unresolved in edge definition");
				} else {
					// The connection representing the edge
					// is built;
					// create a conenction and initializes it

					CGObjectConnection cnx = new CGObjectConnection(r1, c1);

					// numorder
					cnx.addProperty(new StringProperty("NUMORDER", attr_label.getNodeValue(), "num order"));

					cnx.addProperty(new StringProperty("DISPLAY_TEXT", attr_label.getNodeValue(), "displayed text"));

					// Nature property
					cnx.addProperty(new NatureProperty(12));

					// The connection is added to the edges
					// vector
					edges.addElement(cnx);

				}
			}
		}

		// the graph structure property
		cog.addProperty(new SGGraphProperty("GRAPH_PROPERTY", concepts, relations, nestings, edges));

		// debug
		long t = java.util.Calendar.getInstance().getTime().getTime();
		long duree = (t - timeInMillis);
		// end

		return cog;
	}

	/******************************************
	 * Functions for reading a support-file
	 ******************************************/

	/**
	 * Creates a default mainobject containing a default graph set
	 * 
	 * @return a base graph set object
	 */
	public static CGObject createNewGraphSet(boolean with_locale_individuals) {
		// readGraph can search this graph set: it has the three UNDEF_* hierarchies, and
		// LOCALE_MARKERS when requested.
		CGObject graphSet = new CGObject();

		graphSet.addProperty(new NatureProperty(10));

		if (with_locale_individuals)
			graphSet.addProperty(new MarkerProperty("LOCALE_MARKERS", new Hashtable(), new Hashtable()));

		graphSet.addProperty(new HierarchyProperty("UNDEF_CT_HIERARCHY", new Hashtable(), new Vector(), true));

		graphSet.addProperty(new HierarchyProperty("UNDEF_RT_HIERARCHY", new Hashtable(), new Vector(), true));

		graphSet.addProperty(new HierarchyProperty("UNDEF_NT_HIERARCHY", new Hashtable(), new Vector(), true));

		// create the main graph
		Hashtable h_graphs = new Hashtable();
		CGObject graph = new CGObject();
		// A VMID string gives the main graph an ID that is unique per call, so it cannot clash
		// with IDs read from a file.
		String idg = new VMID().toString();
		graph.addProperty(new StringProperty("ID", idg, null));
		graph.addProperty(new NatureProperty(7));

		// Label of the main graph
		graph.addProperty(new StringProperty("LABEL", "$MAINGRAPH$", "label"));

		// Label displayed on new graph
		graph.addProperty(new StringProperty("DISPLAY_TEXT", "main graph", "displayed text"));

		// empty graph structure
		graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY", new Hashtable(), new Hashtable(), new Hashtable(), new Vector()));
		graph.addProperty(new CorefProperty("COREF"));

		h_graphs.put(graph.getId(), graph);

		HierarchyProperty hprop = new HierarchyProperty("GRAPH_HIERARCHY", h_graphs, new Vector(), false);
		graphSet.addProperty(hprop);

		HierarchyProperty cprop = new HierarchyProperty("NEGATIVE_CONSTRAINTS_HIERARCHY", new Hashtable(), new Vector(), false);
		graphSet.addProperty(cprop);

		return graphSet;
	}

	/**
	 * Builds a new graph set; no coherence is checked at all
	 * 
	 * @param doc
	 *            the DOM model from which graphs must be created
	 * 
	 * @param voc
	 *            the CGObject representing the vocabulary of the supoort family
	 * 
	 * @param language
	 *            the current language
	 * 
	 * @param graph_nature
	 *            the nature of the graphs read; all graphs must be read if
	 *            <b>null</b>
	 * 
	 * @return the graph set contained in this file
	 * 
	 * @exception Exception
	 *                if not able to read the file
	 */

	public static CGObject buildGraphSet(Document doc, CGObject voc, String language, String graph_nature) throws Exception {
		return buildGraphSet(doc, voc, language, graph_nature, false);
	}

	/**
	 * Builds a new graph set; no coherence is checked at all
	 * 
	 * @param doc
	 *            the DOM model from which graphs must be created
	 * 
	 * @param voc
	 *            the CGObject representing the vocabulary of the supoort family
	 * 
	 * @param language
	 *            the current language
	 * 
	 * @param graph_nature
	 *            the nature of the graphs read; all graphs must be read if
	 *            <b>null</b>
	 * 
	 * @param withLocalConformity
	 *            if true, search also for local markers
	 * 
	 * @return the graph set contained in this file
	 * 
	 * @exception Exception
	 *                if not able to read the file
	 */

	public static CGObject buildGraphSet(Document doc, CGObject voc, String language, String graph_nature, boolean withLocalConformity)
			throws Exception {
		if (voc == null)
			throw new Exception("A vocabulary must be previously loaded");

		HierarchyProperty ctprop = (HierarchyProperty) voc.getProperty("CONCEPT_TYPE_HIERARCHY");

		// get the element description
		Element root = doc.getDocumentElement();

		// create an empty graph set
		CGObject graphSet = new CGObject();

		graphSet.addProperty(new NatureProperty(10));

		// 1. Build a hashtable containing all local marker
		//
		Element markersElement = null;

		// Without local conformity, markers come from root/support/conformity; with it, from
		// root/conformity. element() only accepts direct children in both cases.
		if (!withLocalConformity) {
			Element support = element(root, "support");
			if (support != null)
				markersElement = element(support, "conformity");
		} else
			markersElement = element(root, "conformity");

		// Markers keep document order by id. A marker without an id is reachable only by label,
		// and a repeated label keeps the last marker.
		LinkedHashMap markers_by_id = new LinkedHashMap();
		Hashtable markers_by_label = new Hashtable();

		int nb_markers = 0;

		if (markersElement != null) {

			NodeList markerList = markersElement.getElementsByTagName("marker");
			for (int z = 0; z < markerList.getLength(); z++) {
				nb_markers++;
				Element element = (Element) markerList.item(z);

				CGObject marker = new CGObject();

				Attr attr_id = element.getAttributeNode("id");
				// id
				if (attr_id != null) {
					marker.addProperty(new StringProperty("ID", attr_id.getNodeValue(), null));
				}

				// label
				Attr attr_label = element.getAttributeNode("label");
				if (attr_label == null)
					throw new Exception("label attribute is required in marker definition");

				marker.addProperty(new StringProperty("LABEL", attr_label.getNodeValue(), null));

				// markers
				marker.addProperty(new NatureProperty(17));

				// Concept type attribute
				Attr attr_idType = element.getAttributeNode("idType");
				Attr attr_idLabel = element.getAttributeNode("labelType");

				boolean done = false;
				if (attr_idType != null) {
					CGObject ct = ctprop.searchById(attr_idType.getNodeValue());
					if (ct != null) {
						marker.addProperty(new TypeProperty(ct, "type"));
						done = true;
					}
				}
				if (!done && (attr_idLabel != null)) {
					CGObject ct = ctprop.searchByLabel(attr_idLabel.getNodeValue());
					if (ct != null) {
						marker.addProperty(new TypeProperty(ct, "type"));
						done = true;
					}
				}
				// With no resolvable type, the marker takes the first root of the concept type
				// hierarchy. elementAt(0) throws ArrayIndexOutOfBoundsException when that
				// hierarchy has no roots.
				if (!done) {
					CGObject ct = ctprop.getRoots().elementAt(0);
					if (ct != null) {
						marker.addProperty(new TypeProperty(ct, "type"));
						done = true;
					}
				}

				if (attr_id != null)
					markers_by_id.put(element.getAttributeNode("id").getNodeValue(), marker);

				markers_by_label.put(element.getAttributeNode("label").getNodeValue(), marker);

			}
			// add the markerProperty to the graphSet
			graphSet.addProperty(new MarkerProperty("LOCALE_MARKERS", markers_by_id, markers_by_label));
		}

		// 2. Build an undefined vocabulary

		Element localeTypesElement = element(root, "localeTypes");
		// The locale types are built as a full vocabulary, with the main concept hierarchy
		// available for signature lookups. No default nesting type is added. Its three hierarchies
		// are then re-keyed to the UNDEF_* names that readGraph searches.
		if (localeTypesElement != null) {
			CGObject undefined_vocabulary = buildVocabulary(localeTypesElement, (HierarchyProperty) voc.getProperty("CONCEPT_TYPE_HIERARCHY"), false, language);

			HierarchyProperty prop;

			prop = (HierarchyProperty) undefined_vocabulary.getProperty("CONCEPT_TYPE_HIERARCHY");
			prop.setKey("UNDEF_CT_HIERARCHY");
			graphSet.addProperty(prop);

			prop = (HierarchyProperty) undefined_vocabulary.getProperty("RELATION_TYPE_HIERARCHY");
			prop.setKey("UNDEF_RT_HIERARCHY");
			graphSet.addProperty(prop);

			prop = (HierarchyProperty) undefined_vocabulary.getProperty("NESTING_TYPE_HIERARCHY");
			prop.setKey("UNDEF_NT_HIERARCHY");
			graphSet.addProperty(prop);

		} else {
			graphSet.addProperty(new HierarchyProperty("UNDEF_CT_HIERARCHY", new Hashtable(), new Vector(), true));
			graphSet.addProperty(new HierarchyProperty("UNDEF_RT_HIERARCHY", new Hashtable(), new Vector(), true));
			graphSet.addProperty(new HierarchyProperty("UNDEF_NT_HIERARCHY", new Hashtable(), new Vector(), true));
		}

		// 3. read & build the graph hierarchy

		int nb_graph = 0;
		LinkedHashMap h_graphs = new LinkedHashMap();
		new LinkedHashMap();

		// hashtable used for building coreference class
		// key: graph ID
		// value: hashtable: key= idg - value= idClass
		Hashtable corefClass = new Hashtable();

		// get all graph
		NodeList graphList = root.getElementsByTagName("graph");
		for (int x = 0; x < graphList.getLength(); x++) {
			nb_graph++;

			Element element = (Element) graphList.item(x);
			String type = element.getAttribute("nature");

			// A null graph_nature reads every graph. Graphs with a missing or blank nature are
			// always read, because getAttribute returns "" for a missing attribute. Otherwise
			// natures match case-insensitively.
			if (graph_nature == null || type == null || type.trim().length() == 0 || type.equalsIgnoreCase(graph_nature)) {

				// read the graph and create it
				CGObject graph = readGraph(element, voc, graphSet, corefClass);

				// add to the graph h_graphs table
				h_graphs.put(graph.getId(), graph);

				// pointer for individual
				if (type != null && type.equals("individual")) {
					String pointerId = element.getAttribute("pointer");

					SGGraphProperty gp = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");

					if (pointerId == null)
						throw new Exception("pointer for individual graph not found");

					CGObject pointer = gp.searchConceptById(pointerId);
					if (pointer == null)
						throw new Exception("pointer for individual graph not found");

					pointer.addProperty(new BooleanProperty("pointer", true, "Pointer"));

					// individual graph
					graph.addProperty(new StringProperty("pointer", pointerId, "Individual pointer"));
					String pointerMarker = element.getAttribute("pointerMarker");
					graph.addProperty(new StringProperty("pointerMarker", pointerMarker, "Individual pointer"));
				}
			}
		}

		// get all rules: read the hypothesis and the conclusion graphs of each rule
		NodeList ruleList = root.getElementsByTagName("rule");
		// Every rule's hypothesis and conclusion graphs are read into h_graphs whatever
		// graph_nature is, so buildRules can find them by id. A rule without hypt, conc, or a
		// graph directly under either aborts the build.
		for (int x = 0; x < ruleList.getLength(); x++) {

			Element element = (Element) ruleList.item(x);

			Element hypt = element(element, "hypt");

			Element conc = element(element, "conc");
			if (hypt == null)
				throw new Exception("hypothesis missing in rule definition");
			if (conc == null)
				throw new Exception("conclusion missing in rule definition");

			Element ghypt = element(hypt, "graph");
			Element gconc = element(conc, "graph");
			if (ghypt == null)
				throw new Exception("graph missing in hypothesis definition");
			if (gconc == null)
				throw new Exception("graph missing in conclusion definition");

			CGObject graph_hypt = readGraph(ghypt, voc, graphSet, corefClass);
			h_graphs.put(graph_hypt.getId(), graph_hypt);
			CGObject graph_conc = readGraph(gconc, voc, graphSet, corefClass);
			h_graphs.put(graph_conc.getId(), graph_conc);
		}

		// determine generalisation order from nested graphs
		Vector edges = new Vector();

		Iterator i = h_graphs.values().iterator();
		while (i.hasNext()) {
			CGObject graph = (CGObject) i.next();
			SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
			// iterator on concepts
			Iterator it = gprop.getConceptIterator();
			while (it.hasNext()) {
				CGObject concept = (CGObject) it.next();
				// iterator on nested graph for this concept
				Iterator ngIterator = gprop.getNestedGraphIterator(concept);
				while (ngIterator.hasNext()) {
					CGObject nestedGraph = (CGObject) ngIterator.next();
					CGObject graph2 = (CGObject) h_graphs.get(nestedGraph.getId());
					// The check above also guarantees that the put below only replaces the value
					// of a key already in h_graphs. In an insertion-ordered LinkedHashMap that is
					// not a structural change, so the values() iterator in use stays valid.
					// Putting a new key here would make the iterator throw
					// ConcurrentModificationException.
					if (graph2 == null)
						throw new Exception("Nested graph refers to an unregistered graph ID: " + nestedGraph.getId());
					// add the graph as a nested graph
					h_graphs.put(nestedGraph.getId(), nestedGraph);
					// build the connection
					// (which are the graph and the nestedgraph structure)

					nestedGraph.addProperty(graph2.getProperty("GRAPH_PROPERTY"));
					nestedGraph.addProperty(graph2.getProperty("LABEL"));

					// Edges run from the containing graph to the nested-graph object. Once the put
					// above has run, the hierarchy vertex under that ID is the nested-graph
					// object, which now carries the GRAPH_PROPERTY and LABEL of the graph it
					// names. If that entry is still ahead of the iterator, the loop will visit the
					// nested-graph object instead of the original graph.
					CGObjectConnection cnx = new CGObjectConnection(graph, nestedGraph);

					edges.addElement(cnx);
				}
			}
		}

		// create the hierarchy
		HierarchyProperty hprop = new HierarchyProperty("GRAPH_HIERARCHY", h_graphs, edges, false);

		graphSet.addProperty(hprop);

		hprop.run();

		// COREF tables are attached only when the hierarchy is available, and then only to its
		// roots. buildRules later requires a COREF property on both the hypothesis and conclusion
		// graphs.
		if (hprop.available()) {
			// graph roots of concept hierarchy
			Vector roots = hprop.getRoots();

			// compute the coreference table of each graph
			for (int j = 0; j < roots.size(); j++) {
				CGObject graph = (CGObject) roots.elementAt(j);

				// the identifier of this root
				String graph_root_id = graph.getId();

				// coreferenceTable for this graph
				Hashtable corefClassG = new Hashtable();

				// for each coreference class
				Enumeration e = corefClass.keys();
				while (e.hasMoreElements()) {
					String gid = (String) e.nextElement();

					// the table containing coreferenceClass for this graph
					Hashtable h = (Hashtable) corefClass.get(gid);
					if (h == null)
						continue;

					// Each root receives the concept-to-class entries of its own graph and of
					// every graph for which isPrimitiveKindOf(gid, root) holds. Entries are keyed
					// by concept id alone, so equal concept ids from two merged graphs collide and
					// one overwrites the other in Hashtable enumeration order.
					if (gid.equals(graph_root_id) || hprop.isPrimitiveKindOf(gid, graph_root_id))
						corefClassG.putAll(h);
				}

				// add this coreference table to the concept hierarchy
				CorefProperty corefProp = new CorefProperty("COREF", corefClassG);

				graph.addProperty(corefProp);
			}

			return graphSet;
		}

		return graphSet;
	}

	/**
	 * Build a vocabulary from an element
	 * 
	 * @param root
	 *            the element containing the vocabulary description
	 * 
	 * @param mainCTProperty
	 *            the main vocabulary used if required to find types
	 * 
	 * @param createDefaultNestingHierarchy
	 *            build a default nesting type when no nesting type is defined
	 * 
	 * @param language
	 *            the current language
	 * 
	 * @return a vocabulary object
	 */
	public static Vocabulary buildVocabulary(Element root, HierarchyProperty mainCTProperty, boolean createDefaultNestingHierarchy, String language) throws Exception {

		// get the name
		String support_name = root.getAttribute("name");
		// getAttribute yields "" when name is absent, so blank and missing names both become
		// "vocabulary".
		if (support_name == null || support_name.trim().length() == 0)
			support_name = "vocabulary";

		// search the concept type hierarchy
		Element conceptTypeHierarchy = element(root, "conceptTypes");
		if (conceptTypeHierarchy == null)
			throw new Exception("The vocabulary doesn't contain 'conceptTypes' section");

		// search the relation type hierarchy
		Element relationTypeHierarchy = element(root, "relationTypes");
		if (relationTypeHierarchy == null)
			throw new Exception("The vocabulary doesn't contain 'relationTypes' section");

		// search the nesting type
		Element nestedGraphTypeHierarchy = element(root, "nestingTypes"); // may be null

		// search the markers
		Element markersElement = element(root, "conformity"); // maybe null

		// search the modules
		Element modulesElement = element(root, "modules"); // maybe null

		//
		// is there more than one language involved ?...
		// -------------------------------------------------------------------------------
		NodeList nl = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//translation/@lang", root, XPathConstants.NODESET);
		Node node;
		int nl_index = 0;

		boolean isMultiLingual = false;

		Hashtable<String, String> langs = new Hashtable<String, String>();

		// A single translation/@lang anywhere is enough to make the vocabulary multilingual. langs
		// is used as a set: each distinct language becomes a key with an empty value, so "fr",
		// "en", "fr" yields two keys.
		do {
			node = nl.item(nl_index++);
			if (node != null) {
				isMultiLingual = true;
				langs.put(node.getNodeValue(), "");
			}
		} while (node != null);

		// 1. read & build the concept type hierarchy
		LinkedHashMap ctypes_by_id = new LinkedHashMap();
		Hashtable ctypes_by_label = new Hashtable();

		int nb_ct = 0;
		NodeList ctypeList = conceptTypeHierarchy.getElementsByTagName("ctype");
		int ctypeListLength = ctypeList.getLength();

		for (int k = 0; k < ctypeListLength; k++) {
			nb_ct++;
			Element element = (Element) ctypeList.item(k);

			// create a concept type object
			CGObject cog = new CGObject();
			cog.addProperty(new NatureProperty(2));
			// Every ctype must have label and id attributes. getAttributeNode returns null for a
			// missing one, and the call throws NullPointerException.
			cog.addProperty(new StringProperty("LABEL", element.getAttributeNode("label").getNodeValue(), null));
			cog.addProperty(new StringProperty("DISPLAY_TEXT", element.getAttributeNode("label").getNodeValue(), null));
			cog.addProperty(new StringProperty("ID", element.getAttributeNode("id").getNodeValue(), null));

			// add the concept type by ID
			ctypes_by_id.put(element.getAttributeNode("id").getNodeValue(), cog);

			// add the concept type by label
			String s = element.getAttributeNode("label").getNodeValue();
			// A duplicate label is only logged here. The put overwrites it, and the size check
			// below then rejects the vocabulary.
			if (ctypes_by_label.get(s) != null)
				System.out.println("duplicated label= " + s);

			ctypes_by_label.put(s, cog);

			// position
			Attr attr_x = element.getAttributeNode("x");
			Attr attr_y = element.getAttributeNode("y");
			if (attr_x != null && attr_y != null)
				cog.addProperty(new PositionProperty(attr_x.getNodeValue(), attr_y.getNodeValue()));

			// additionnal translation rules
			TranslationProperty transProp = new TranslationProperty("TRANSLATION");
			cog.addProperty(transProp);

			NodeList transList = element.getElementsByTagName("translation");
			for (int t = 0; t < transList.getLength(); t++) {
				Element elm_trans = (Element) transList.item(t);

				transProp.addTranslation(elm_trans.getAttribute("lang"), elm_trans.getAttribute("label"), elm_trans.getAttribute("descr"));
			}
		}

		// check
		if (nb_ct != ctypes_by_id.size())
			throw new Exception("Vocabulary contains duplicated concept type id");
		if (nb_ct != ctypes_by_label.size())
			throw new Exception("Vocabulary contains duplicated concept type label");

		// read concept type orders
		Vector ctypes_order = new Vector();

		NodeList orderList = conceptTypeHierarchy.getElementsByTagName("order");
		int orderListLength = orderList.getLength();

		for (int o = 0; o < orderListLength; o++) {
			nb_ct++;

			Element element = (Element) orderList.item(o);

			// id1 and id2 cannot be null
			Attr attr_id1 = element.getAttributeNode("id1");
			Attr attr_label1 = element.getAttributeNode("label1");

			if (attr_id1 == null && attr_label1 == null)
				throw new Exception("'id1' and/or 'label1' attribute missing in concept type order definition");

			Attr attr_id2 = element.getAttributeNode("id2");
			Attr attr_label2 = element.getAttributeNode("label2");
			if (attr_id2 == null && attr_label2 == null)
				throw new Exception("'id2' and/or 'label2' attribute missing in concept type order definition");

			CGObject cog1 = null;

			// id1 takes precedence over label1 when both are present; the same holds for id2 and
			// label2.
			if (attr_id1 != null) {
				cog1 = (CGObject) ctypes_by_id.get(attr_id1.getNodeValue());
				if (cog1 == null)
					throw new Exception("Concept type order contains undefined concept type id " + attr_id1.getNodeValue());
			} else {
				cog1 = (CGObject) ctypes_by_label.get(attr_label1.getNodeValue());
				if (cog1 == null)
					throw new Exception("Concept type order contains undefined concept type label " + attr_label1.getNodeValue());
			}
			CGObject cog2 = null;

			if (attr_id2 != null) {
				cog2 = (CGObject) ctypes_by_id.get(attr_id2.getNodeValue());
				if (cog2 == null)
					throw new Exception("Concept type order contains undefined concept type id " + attr_id2.getNodeValue());
			} else {
				cog2 = (CGObject) ctypes_by_label.get(attr_label2.getNodeValue());
				if (cog2 == null)
					throw new Exception("Concept type order contains undefined concept type label " + attr_label2.getNodeValue());
			}
			// cog2, the type named by id2/label2, is passed first. The relation and nesting order
			// loops use the same orientation.
			CGObjectConnection cnx = new CGObjectConnection(cog2, cog1);
			cnx.addProperty(new NatureProperty(11));
			// add the connection to the vector of orders
			ctypes_order.addElement(cnx);
		}

		// 2. build the relation type hierarchy

		// read&build
		LinkedHashMap rtypes_by_id = new LinkedHashMap();
		Hashtable rtypes_by_label = new Hashtable();

		int nb_rt = 0;

		NodeList rtypeList = relationTypeHierarchy.getElementsByTagName("rtype");
		int rtypeListLength = rtypeList.getLength();

		for (int i = 0; i < rtypeListLength; i++) {
			nb_rt++;

			Element element = (Element) rtypeList.item(i);

			// create the relation
			CGObject cog = new CGObject();

			cog.addProperty(new NatureProperty(4));

			cog.addProperty(new StringProperty("LABEL", element.getAttributeNode("label").getNodeValue(), null));

			cog.addProperty(new StringProperty("DISPLAY_TEXT", element.getAttributeNode("label").getNodeValue(), null));

			cog.addProperty(new StringProperty("ID", element.getAttributeNode("id").getNodeValue(), null));

			Attr attr_signature = element.getAttributeNode("idSignature");
			if (attr_signature == null)
				throw new Exception("Signature is required in relation type definition");

			// idSignature is whitespace-separated concept type ids, e.g. "c1 c2" gives a
			// two-element signature. An empty value yields no tokens and is rejected below.
			String idSignature = element.getAttributeNode("idSignature").getNodeValue();
			Vector signature = new Vector();

			// read the signature
			if (idSignature != null) {
				StringTokenizer st = new StringTokenizer(idSignature);
				while (st.hasMoreTokens()) {
					String id = st.nextToken();

					// Local concept types are searched first, then the main hierarchy. An unknown
					// id is replaced by the first concept type read. next() throws
					// NoSuchElementException if this vocabulary defines no concept types.
					CGObject ctype = (CGObject) ctypes_by_id.get(id);

					if (ctype == null && mainCTProperty != null)
						ctype = mainCTProperty.searchById(id);

					if (ctype == null) {
						System.out.println("unreferenced concept type id " + id + " replaced in signature of " + cog.displayText());
						ctype = (CGObject) (ctypes_by_id.values()).iterator().next();
					}

					if (ctype == null)
						throw new Exception("Signature contains unreferenced concept type id " + id);

					signature.addElement(ctype);
				}
			} else {
				String labelSignature = element.getAttributeNode("labelSignature").getNodeValue();

				StringTokenizer st = new StringTokenizer(labelSignature);
				while (st.hasMoreTokens()) {
					String label = st.nextToken();

					CGObject ctype = (CGObject) ctypes_by_label.get(label);

					if (ctype == null)
						throw new Exception("Signature contains unreferenced concept type label " + label);

					signature.addElement(ctype);
				}
			}

			if (signature.size() == 0)
				throw new Exception("No signature defined for relation type");

			cog.addProperty(new SignatureProperty(signature));

			// position
			Attr attr_x = element.getAttributeNode("x");
			Attr attr_y = element.getAttributeNode("y");
			if (attr_x != null && attr_y != null)
				cog.addProperty(new PositionProperty(attr_x.getNodeValue(), attr_y.getNodeValue()));

			// additionnal translation rules
			TranslationProperty transProp = new TranslationProperty("TRANSLATION");
			cog.addProperty(transProp);

			NodeList transList = element.getElementsByTagName("translation");
			for (int t = 0; t < transList.getLength(); t++) {
				Element elm_trans = (Element) transList.item(t);

				transProp.addTranslation(elm_trans.getAttribute("lang"), elm_trans.getAttribute("label"), elm_trans.getAttribute("descr"));
			}

			// add the relation type by ID
			rtypes_by_id.put(element.getAttributeNode("id").getNodeValue(), cog);

			// add the relation type by label
			rtypes_by_label.put(element.getAttributeNode("label").getNodeValue(), cog);
		}

		// check
		if (nb_rt != rtypes_by_id.size())
			throw new Exception("Vocabulary contain duplicated relation type id");

		// read relation type orders

		Vector rtypes_order = new Vector();

		NodeList rorderList = relationTypeHierarchy.getElementsByTagName("order");

		for (int ro = 0; ro < rorderList.getLength(); ro++) {
			nb_rt++;

			Element element = (Element) rorderList.item(ro);

			// id1 and id2 cannot be null
			Attr attr_id1 = element.getAttributeNode("id1");
			Attr attr_label1 = element.getAttributeNode("label1");

			if (attr_id1 == null && attr_label1 == null)
				throw new Exception("'id1' and/or 'label1' attribute missing in relation type order definition");

			Attr attr_id2 = element.getAttributeNode("id2");
			Attr attr_label2 = element.getAttributeNode("label2");

			if (attr_id2 == null && attr_label2 == null)
				throw new Exception("'id2' and/or 'label2' attribute missing in relation type order definition");

			CGObject cog1 = null;

			if (attr_id1 != null) {
				cog1 = (CGObject) rtypes_by_id.get(attr_id1.getNodeValue());
				if (cog1 == null)
					throw new Exception("Relation type order contain undefined relation type id " + attr_id1.getNodeValue());
			} else {
				cog1 = (CGObject) rtypes_by_label.get(attr_label1.getNodeValue());
				if (cog1 == null)
					throw new Exception("Relation type order contain undefined relation type label " + attr_label1.getNodeValue());
			}
			CGObject cog2 = null;

			if (attr_id2 != null) {
				cog2 = (CGObject) rtypes_by_id.get(attr_id2.getNodeValue());
				if (cog2 == null)
					throw new Exception("Relation type order contain undefined relation type id " + attr_id2.getNodeValue());
			} else {
				cog2 = (CGObject) rtypes_by_label.get(attr_label2.getNodeValue());
				if (cog2 == null)
					throw new Exception("Relation type order contain undefined relation type label " + attr_label2.getNodeValue());
			}

			CGObjectConnection cnx = new CGObjectConnection(cog2, cog1);

			cnx.addProperty(new NatureProperty(11));

			// add the connection to the vector of orders
			rtypes_order.addElement(cnx);
		}

		// 3. build the nesting type hierarchy
		// -----------------------------------
		LinkedHashMap ntypes_by_id = new LinkedHashMap();
		Hashtable ntypes_by_label = new Hashtable();
		int nb_nt = 0;

		if (nestedGraphTypeHierarchy != null) {
			NodeList ntList = nestedGraphTypeHierarchy.getElementsByTagName("ntype");
			for (int x = 0; x < ntList.getLength(); x++) {

				nb_nt++;
				Element element = (Element) ntList.item(x);

				// create a nesting type object
				CGObject cog = new CGObject();
				cog.addProperty(new NatureProperty(6));

				cog.addProperty(new StringProperty("LABEL", element.getAttributeNode("label").getNodeValue(), null));
				cog.addProperty(new StringProperty("DISPLAY_TEXT", element.getAttributeNode("label").getNodeValue(), null));
				cog.addProperty(new StringProperty("ID", element.getAttributeNode("id").getNodeValue(), null));

				// position
				Attr attr_x = element.getAttributeNode("x");
				Attr attr_y = element.getAttributeNode("y");
				if (attr_x != null && attr_y != null)
					cog.addProperty(new PositionProperty(attr_x.getNodeValue(), attr_y.getNodeValue()));

				// The module attribute becomes the DimensionProperty. A nesting type without it
				// gets DimensionProperty(null).
				Attr attr_dimension = element.getAttributeNode("module");

				if (attr_dimension != null) {
					cog.addProperty(new DimensionProperty(attr_dimension.getNodeValue()));
				} else
					cog.addProperty(new DimensionProperty(null));

				// additionnal translation rules
				TranslationProperty transProp = new TranslationProperty("TRANSLATION");
				cog.addProperty(transProp);

				NodeList transList = element.getElementsByTagName("translation");
				for (int i = 0; i < transList.getLength(); i++) {
					Element elm_trans = (Element) transList.item(i);

					transProp.addTranslation(elm_trans.getAttribute("lang"), elm_trans.getAttribute("label"), elm_trans.getAttribute("descr"));
				}

				// add the nesting type by ID
				ntypes_by_id.put(element.getAttributeNode("id").getNodeValue(), cog);

				// add the nesting type by label
				ntypes_by_label.put(element.getAttributeNode("label").getNodeValue(), cog);
			}
		}

		// default nesting, when no Nesting types are defined
		//---------------------------------------------------------------------------------------------------------------
		if (nb_nt == 0 && createDefaultNestingHierarchy) {
			CGObject cog = new CGObject();
			cog.addProperty(new NatureProperty(6));
			cog.addProperty(new StringProperty("LABEL", "Nesting", "Label"));
			cog.addProperty(new StringProperty("DISPLAY_TEXT", "Nesting", null));
			cog.addProperty(new StringProperty("ID", "_nt0", null));

			ntypes_by_id.put("_nt0", cog);
			ntypes_by_label.put("Nesting", cog);
		}

		Vector ntypes_order = new Vector();

		if (nestedGraphTypeHierarchy != null) {
			NodeList ntoList = nestedGraphTypeHierarchy.getElementsByTagName("order");
			for (int k = 0; k < ntoList.getLength(); k++) {
				nb_nt++;

				Element element = (Element) ntoList.item(k);

				// id and label cannot be null
				Attr attr_id1 = element.getAttributeNode("id1");
				Attr attr_label1 = element.getAttributeNode("label1");
				if (attr_id1 == null && attr_label1 == null)
					throw new Exception("'id1' and/or 'label1' attribute missing in nesting type order definition");
				Attr attr_id2 = element.getAttributeNode("id2");
				Attr attr_label2 = element.getAttributeNode("label2");
				if (attr_id2 == null && attr_label2 == null)
					throw new Exception("'id2' and/or 'label2' attribute missing in nesting type order definition");

				CGObject cog1 = null;
				if (attr_id1 != null) {
					cog1 = (CGObject) ntypes_by_id.get(attr_id1.getNodeValue());
					if (cog1 == null)
						throw new Exception("Nesting type order contain undefined nesting type id " + attr_id1.getNodeValue());
				} else {
					cog1 = (CGObject) ntypes_by_label.get(attr_label1.getNodeValue());
					if (cog1 == null)
						throw new Exception("Nesting type order contain undefined nesting type label " + attr_label1.getNodeValue());
				}

				CGObject cog2 = null;
				if (attr_id2 != null) {
					cog2 = (CGObject) ntypes_by_id.get(attr_id2.getNodeValue());
					if (cog2 == null)
						throw new Exception("Nesting type order contain undefined nesting type id " + attr_id2.getNodeValue());
				} else {
					cog2 = (CGObject) ntypes_by_label.get(attr_label2.getNodeValue());
					if (cog2 == null)
						throw new Exception("Nesting type order contain undefined nesting type label " + attr_label2.getNodeValue());
				}

				CGObjectConnection cnx = new CGObjectConnection(cog2, cog1);
				cnx.addProperty(new NatureProperty(11));

				// add the connection to the vector of orders
				ntypes_order.addElement(cnx);
			}
		}

		// 4. build the markers
		// ---------------------------------------------------------------------

		LinkedHashMap markers_by_id = new LinkedHashMap();
		Hashtable markers_by_label = new Hashtable();

		int nb_markers = 0;

		if (markersElement != null) {

			NodeList markerList = markersElement.getElementsByTagName("marker");
			for (int j = 0; j < markerList.getLength(); j++) {
				nb_markers++;
				Element element = (Element) markerList.item(j);

				CGObject marker = new CGObject();

				// id
				Attr attr_id = element.getAttributeNode("id");
				if (attr_id != null) {
					marker.addProperty(new StringProperty("ID", attr_id.getNodeValue(), null));
				}

				// label
				Attr attr_label = element.getAttributeNode("label");
				if (attr_label == null)
					throw new Exception("label attribute is required in marker definition");

				marker.addProperty(new StringProperty("LABEL", attr_label.getNodeValue(), null));

				// marker
				marker.addProperty(new NatureProperty(17));

				// Concept type attribute
				Attr attr_idType = element.getAttributeNode("idType");

				// Concept type label attribute
				Attr attr_idLabel = element.getAttributeNode("labelType");

				// Vocabulary markers resolve types only within this vocabulary. Unlike graph-set
				// markers they have no fallback, so an unresolved marker carries no type property.
				boolean done = false;
				if (attr_idType != null) {
					CGObject ct = (CGObject) ctypes_by_id.get(attr_idType.getNodeValue());
					if (ct != null) {
						marker.addProperty(new TypeProperty(ct, "type"));
						done = true;
					}
				}

				if (!done && attr_idLabel != null) {
					CGObject ct = (CGObject) ctypes_by_label.get(attr_idLabel.getNodeValue());
					if (ct != null) {
						marker.addProperty(new TypeProperty(ct, "type"));
						done = true;
					}
				}

				if (attr_id != null)
					markers_by_id.put(element.getAttributeNode("id").getNodeValue(), marker);

				markers_by_label.put(element.getAttributeNode("label").getNodeValue(), marker);

			}
		}

		// 5. build the modules
		// ---------------------------------------------------------------------

		LinkedHashMap modules_by_id = new LinkedHashMap();
		Hashtable modules_by_label = new Hashtable();
		int nb_modules = 0;

		if (modulesElement != null) {

			NodeList moduleList = (modulesElement.getElementsByTagName("module"));

			for (int m = 0; m < moduleList.getLength(); m++) {
				nb_modules++;
				Element element = (Element) moduleList.item(m);

				CGObject module = new CGObject();

				// id
				Attr attr_id = element.getAttributeNode("id");

				if (attr_id == null)
					throw new Exception("id attribute is required in module definition");

				module.addProperty(new StringProperty("ID", attr_id.getNodeValue(), null));

				// label
				Attr attr_label = element.getAttributeNode("label");
				if (attr_label == null)
					throw new Exception("label attribute is required in module definition");

				module.addProperty(new StringProperty("LABEL", attr_label.getNodeValue(), null));

				// module
				module.addProperty(new NatureProperty(18));

				if (attr_id != null)
					modules_by_id.put(element.getAttributeNode("id").getNodeValue(), module);

				modules_by_label.put(element.getAttributeNode("label").getNodeValue(), module);

				Hashtable concepts = new Hashtable();
				Hashtable relations = new Hashtable();
				Hashtable nestings = new Hashtable();

				// Each module must have direct conceptTypes, relationTypes and nestingTypes
				// children, or the following call throws NullPointerException. Only ids defined in
				// this vocabulary are kept.
				Element concept_list_elem = element(element, "conceptTypes");

				NodeList icleList = concept_list_elem.getElementsByTagName("ctype");

				for (int icle = 0; icle < icleList.getLength(); icle++) {
					Element elem_type = (Element) icleList.item(icle);

					String idType = elem_type.getAttribute("id");

					if (ctypes_by_id.containsKey(idType)) {
						concepts.put(idType, "");
					}
				}

				Element relation_list_elem = element(element, "relationTypes");
				NodeList rtList = relation_list_elem.getElementsByTagName("rtype");

				for (int w = 0; w < rtList.getLength(); w++) {
					Element elem_type = (Element) rtList.item(w);
					String idType = elem_type.getAttribute("id");

					if (rtypes_by_id.containsKey(idType)) {
						relations.put(idType, "");
					}
				}

				Element nesting_list_elem = element(element, "nestingTypes");
				NodeList ntList = nesting_list_elem.getElementsByTagName("ntype");
				for (int w = 0; w < ntList.getLength(); w++) {
					Element elem_type = (Element) ntList.item(w);
					String idType = elem_type.getAttribute("id");
					if (ntypes_by_id.containsKey(idType)) {
						nestings.put(idType, "");
					}
				}

				module.addProperty(new TypeListProperty("CONCEPT_TYPE", concepts));
				module.addProperty(new TypeListProperty("RELATION_TYPE", relations));
				module.addProperty(new TypeListProperty("NESTING_TYPE", nestings));
			}

		}

		// 6. Create a vocabulary object & set properties
		// -----------------------------------------------------------------------------------------------------
		Vocabulary vocabulary = new Vocabulary();

		// is the ontology multi-lingual? (1: multi-lingual, 0: mono-lingual)
		vocabulary.setMode(isMultiLingual ? 1 : 0);

		vocabulary.addProperty(new TypeListProperty("USED_LANGUAGES", langs));

		vocabulary.addProperty(new StringProperty("name", support_name, "vocabulary name"));

		vocabulary.addProperty(new NatureProperty(9));

		HierarchyProperty hct = new HierarchyProperty("CONCEPT_TYPE_HIERARCHY", ctypes_by_id, ctypes_order, true);
		vocabulary.addProperty(hct);

		HierarchyProperty hrt = new HierarchyProperty("RELATION_TYPE_HIERARCHY", rtypes_by_id, rtypes_order, false);
		vocabulary.addProperty(hrt);

		HierarchyProperty hnt = new HierarchyProperty("NESTING_TYPE_HIERARCHY", ntypes_by_id, ntypes_order, false);
		vocabulary.addProperty(hnt);

		// translate all labels...
		if (isMultiLingual) {
			hct.translateLabels(language);
			hrt.translateLabels(language);
			hnt.translateLabels(language);
		}

		vocabulary.addProperty(new MarkerProperty("MARKERS", markers_by_id, markers_by_label));

		vocabulary.addProperty(new ModuleProperty("MODULES", modules_by_id, modules_by_label));

		// add the bannedTypes Property
		Element bannedTypesXML = element(root, "bannedTypes"); // maybe null

		// Each bannedType element becomes one list of concept types. Unresolved ids are dropped,
		// and a list left empty is still added.
		if (bannedTypesXML != null) {
			HierarchyProperty hprop = (HierarchyProperty) vocabulary.getProperty("CONCEPT_TYPE_HIERARCHY");
			BannedTypesProperty bannedTypes = new BannedTypesProperty(hprop);
			ArrayList<CGObject> listOfTypes = null;
			NodeList banList = bannedTypesXML.getElementsByTagName("bannedType");
			for (int k = 0; k < banList.getLength(); k++) {
				Element bt = (Element) banList.item(k);
				listOfTypes = new ArrayList<CGObject>();
				NodeList tList = bt.getElementsByTagName("type");
				for (int j = 0; j < tList.getLength(); j++) {
					Element primitiveType = (Element) tList.item(j);
					String typeId = primitiveType.getAttribute("id");
					CGObject type = hprop.searchById(typeId);
					if (type != null)
						listOfTypes.add(type);
				}
				bannedTypes.addBannedType(listOfTypes);
			}
			hprop.setBannedTypes(bannedTypes);
			return vocabulary;
		}

		return vocabulary;
	}

	/*****************************************
	 * Functions for reading RULES-file
	 *****************************************/

	/**
	 * Builds all rules
	 * 
	 * @param doc
	 *            the DOM object from which rules must be built
	 * 
	 * @param voc
	 *            the object representing the vocabulary
	 * 
	 * @param graphSet
	 *            the object representing the graphs
	 * 
	 * @exception Exception
	 *                if a problem occurs during the read process
	 */
	public static void buildRules(Document doc, CGObject voc, CGObject graphSet) throws Exception {
		// get the graphs

		if (voc == null)
			throw new Exception("A vocabulary must previously be loaded");
		if (graphSet == null)
			throw new Exception("Graphs must previously be loaded");

		HierarchyProperty hprop = (HierarchyProperty) graphSet.getProperty("GRAPH_HIERARCHY");

		// get the element description
		Element root = doc.getDocumentElement();

		// get all rules
		int nb_rules = 0;

		// vector of hierarchy properties
		Vector vprops = new Vector();

		NodeList ruleList = root.getElementsByTagName("rule");
		for (int g = 0; g < ruleList.getLength(); g++) {

			nb_rules++;

			Element element = (Element) ruleList.item(g);

			// create a rule
			CGObject rule = new CGObject();

			// The identifier of a rule must be specified
			Attr attr_idg = element.getAttributeNode("id");
			if (attr_idg == null)
				throw new Exception("id attribute is required in rule definition");
			rule.addProperty(new StringProperty("ID", attr_idg.getNodeValue(), null));

			rule.addProperty(new NatureProperty(8));

			// the hypotheses and the conclusion are read
			Element hypt = element(element, "hypt");
			Element conc = element(element, "conc");
			if (hypt == null)
				throw new Exception("hypothesis missing in rule definition");
			if (conc == null)
				throw new Exception("conclusion missing in rule definition");

			Element ghypt = element(hypt, "graph");
			Element gconc = element(conc, "graph");

			if (ghypt == null)
				throw new Exception("graph missing in hypothesis definition");
			if (gconc == null)
				throw new Exception("graph missing in conclusion definition");

			// The identifier attributes of the hypotheses and
			// conclusion graphs are read
			Attr attr_idhypt = ghypt.getAttributeNode("id");
			Attr attr_idconc = gconc.getAttributeNode("id");

			// LABEL
			Attr attr_labelhypt = ghypt.getAttributeNode("label");
			if (attr_labelhypt != null)
				rule.addProperty(new StringProperty("LABEL", attr_labelhypt.getNodeValue(), "Label"));

			else
				rule.addProperty(new StringProperty("LABEL", attr_idg.getNodeValue(), "Label"));

			// set
			/*
			 * @todo: the attribute set for graph is assumed to be equal to the one of the
			 * hypothesis
			 */
			String set = ghypt.getAttribute("set");
			// getAttribute returns an empty string for a missing attribute, so the length test is
			// what applies the default. The rule's family is always taken from the hypothesis
			// graph.
			if (set == null || set.length() < 1)
				set = "default_set";
			rule.addProperty(new StringProperty("set", set, "graph family"));

			// The hypotheses and the conclusion are searched in the
			// existing graph set
			CGObject graph_hypt = hprop.searchById(attr_idhypt.getNodeValue());
			CGObject graph_conc = hprop.searchById(attr_idconc.getNodeValue());

			// Connection on concepts are read
			NodeList nodeList = element.getElementsByTagName("conPts");
			// Only the first conPts element under the rule is used. A rule without one leaves
			// conPts null and the next call throws.
			Element conPts = (Element) nodeList.item(0);

			// The couples of the connection are read
			Hashtable idHypByIdConc = new Hashtable();

			NodeList coupleList = conPts.getElementsByTagName("couple");
			for (int i = 0; i < coupleList.getLength(); i++) {
				Element coupleElement = (Element) coupleList.item(i);

				Attr attr_idC1 = coupleElement.getAttributeNode("idC1");
				Attr attr_idC2 = coupleElement.getAttributeNode("idC2");
				// The map goes from conclusion concept id (idC2) to hypothesis concept id (idC1).
				// A repeated idC2 keeps only the last couple. Both attributes are required, and a
				// missing one throws NullPointerException.
				idHypByIdConc.put(attr_idC2.getNodeValue(), attr_idC1.getNodeValue());

			}

			// the new rule, made up of the hypotheses
			// and the conclusion, is built
			// Build the new cgObjectConnection
			FrontierConnection pcon = new FrontierConnection();

			SGGraphProperty hypothesis_prop = (SGGraphProperty) graph_hypt.getProperty("GRAPH_PROPERTY");
			SGGraphProperty conclusion_prop = (SGGraphProperty) graph_conc.getProperty("GRAPH_PROPERTY");

			SGGraphProperty bicolor_prop = hypothesis_prop.fusion(conclusion_prop);

			// fusion of coreference table
			CorefProperty coref_hprop = (CorefProperty) graph_hypt.getProperty("COREF");
			CorefProperty coref_cprop = (CorefProperty) graph_conc.getProperty("COREF");
			// Both graphs must carry a COREF property. buildGraphSet attaches one only to roots of
			// an available graph hierarchy.
			CorefProperty bicolor_coref_prop = coref_hprop.fusion(coref_cprop);

			// build a frontier property
			// one connection for every couple of the known graphs
			FrontierProperty bicolor_frontier_prop = new FrontierProperty("FRONTIER");

			Vector edges = new Vector();

			// creation of the new Frontier Property
			// graph = conclusion graph
			Iterator it = conclusion_prop.getConceptIterator();
			while (it.hasNext()) {
				CGObject concept = (CGObject) it.next();
				String id_concept = concept.getId();
				String id_conceptHyp = (String) idHypByIdConc.get(id_concept);

				new BooleanProperty("CONCLUSION", true, null);

				if (id_conceptHyp != null) {
					CGObject conceptFromHyp = hypothesis_prop.searchConceptById(id_conceptHyp);
					if (conceptFromHyp != null) {
						// A frontier edge goes from the hypothesis concept to the conclusion
						// concept. Couples whose hypothesis id is not found in the hypothesis
						// graph are skipped without a message.
						CGObjectConnection cnx = pcon.createCGObjectConnection(conceptFromHyp, concept);

						edges.add(cnx);
					}
				}
			}

			bicolor_frontier_prop.update(new Hashtable(), edges);

			bicolor_frontier_prop.run();

			// properties are given to the rule
			bicolor_prop.run();

			rule.addProperty(bicolor_prop);
			rule.addProperty(bicolor_coref_prop);
			rule.addProperty(bicolor_frontier_prop);

			// the right hand side is retracted from the
			// hierarchy

			// detach the old graph and create the new one
			// the new graph is an bicolor one
			HierarchyProperty hprop_rule = hprop.detachBranch(graph_hypt, "TMP");

			HierarchyProperty hprop_conc = hprop.detachBranch(graph_conc, "TMP");

			// the colour of the conclusion graph must be computed
			Iterator hypt_iterator = hprop_conc.getDepthFirstIterator();
			while (hypt_iterator.hasNext()) {
				CGObject agraph = (CGObject) hypt_iterator.next();
				SGGraphProperty gprop = (SGGraphProperty) agraph.getProperty("GRAPH_PROPERTY");
				Iterator c_iterator = gprop.getConceptIterator();
				// conclusion concepts
				while (c_iterator.hasNext()) {
					CGObject c = (CGObject) c_iterator.next();
					c.addProperty(new BooleanProperty("CONCLUSION", true, null));
					// the same true valeur for all nested graphs
					Iterator n_iterator = gprop.getNestedGraphIterator(c);
					while (n_iterator.hasNext()) {
						CGObject n = (CGObject) n_iterator.next();
						n.addProperty(new BooleanProperty("CONCLUSION", true, null));
					}
				}
				Iterator r_iterator = gprop.getRelationIterator();
				while (r_iterator.hasNext()) {
					CGObject r = (CGObject) r_iterator.next();
					r.addProperty(new BooleanProperty("CONCLUSION", true, null));
				}
			}

			// the new rule is added to the hierarchy
			hprop_rule.changeVertex(rule, graph_hypt);

			// The graph hierarchy is recomputed after each rule because two branches were just
			// removed from it. The next rule therefore searches a hierarchy without the graphs
			// already consumed.
			hprop.run();

			// iterate over the graph roots
			{
				Enumeration e = hprop.getRoots().elements();

				while (e.hasMoreElements()) {
					CGObject object = (CGObject) e.nextElement();
				}
			}

			vprops.addElement(hprop_rule);
		}

		// a rule set is built from all rules
		HierarchyProperty rule_hprop = new HierarchyProperty("RULE_HIERARCHY", new Hashtable(), new Vector(), false);

		// Each pass replaces rule_hprop with the fusion result, so every detached rule branch is
		// accumulated into one hierarchy.
		for (int i = 0; i < vprops.size(); i++) {
			rule_hprop = rule_hprop.fusion((HierarchyProperty) vprops.elementAt(i));
		}

		rule_hprop.run();

		// add the property to the graph set
		graphSet.addProperty(rule_hprop);

	}

	/****************************************************
	 ** FUNCTIONS FOR READING AND BUILDING THE PATTERN ** GRAPHSET
	 ****************************************************/

	/**
	 * Creates a graph set from a document containing pattern Like the previous
	 * method, the type existence testing is not done...
	 * 
	 * @param root
	 *            the element containing the description of the pattern
	 * 
	 * @param voc
	 *            the object representing the vocabulary in which types must be
	 *            retreived
	 * 
	 * @return the a graphset object
	 * 
	 * @exception Exception
	 *                if a problem occurs during the read process
	 */
	public static CGObject createPatternGraphSet(Element root, CGObject voc) throws Exception {
		if (voc == null)
			throw new Exception("A vocabulary must be previously loaded");

		int nb_graph = 0;
		LinkedHashMap h_graphs = new LinkedHashMap();
		// hashtable used for building coreference class
		// key: graph ID
		// value: hashtable: key= idg - value= idClass
		Hashtable corefClass = new Hashtable();

		// get all graph
		NodeList gList = root.getElementsByTagName("graph");
		for (int i = 0; i < gList.getLength(); i++) {
			nb_graph++;

			Element element = (Element) gList.item(i);
			String type = element.getAttribute("nature");

			// Only graphs whose nature is exactly "pattern" are read, with no graph set, so only
			// vocabulary types and markers resolve. Each is registered in PatternManager under its
			// pattern attribute.
			if (type != null && type.equals("pattern")) {

				// read the graph and create it
				CGObject graph = readGraph(element, voc, null, corefClass);

				// pattern reference
				graph.addProperty(new StringProperty("pattern", element.getAttribute("pattern"), "Pattern reference"));

				// add the reference in the pattern manager
				PatternManager.addPattern(element.getAttribute("pattern"), graph.getId());

				// add to the graph h_graphs table
				h_graphs.put(graph.getId(), graph);

			}
		}
		// add nested graph to creted graphs

		// determine generalisation order from nested graphs
		Vector edges = new Vector();

		Iterator i = h_graphs.values().iterator();
		while (i.hasNext()) {
			CGObject graph = (CGObject) i.next();
			SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
			// iterator on concepts
			Iterator it = gprop.getConceptIterator();
			while (it.hasNext()) {
				CGObject concept = (CGObject) it.next();
				// iterator on nested graph for this concept
				Iterator ngIterator = gprop.getNestedGraphIterator(concept);
				while (ngIterator.hasNext()) {
					CGObject nestedGraph = (CGObject) ngIterator.next();
					// Lookup uses the "ID" property value, where buildGraphSet uses getId(). The
					// same rule applies: the key must already exist, so the put below only
					// replaces a value and never invalidates the values() iterator.
					CGObject graph2 = (CGObject) h_graphs.get(nestedGraph.getPropertyValue("ID"));
					if (graph2 == null)
						throw new Exception("Nested graph refers to an unregistered graph ID: " + nestedGraph.getPropertyValue("ID"));

					// add the graph as a nested graph
					h_graphs.put(nestedGraph.getPropertyValue("ID"), nestedGraph);

					// build the connection
					// (which are the graph and the nestedgraph structure)
					nestedGraph.addProperty(graph2.getProperty("GRAPH_PROPERTY"));
					nestedGraph.addProperty(graph2.getProperty("LABEL"));

					CGObjectConnection cnx = new CGObjectConnection(graph, nestedGraph);

					edges.addElement(cnx);
				}
			}
		}

		CGObject graphSet = new CGObject();
		graphSet.addProperty(new NatureProperty(10));

		// create the hierarchy
		HierarchyProperty hprop = new HierarchyProperty("GRAPH_HIERARCHY", h_graphs, edges, false);
		graphSet.addProperty(hprop);

		hprop.run();

		if (hprop.available()) {
			// graph roots of concept hierarchy
			Vector roots = hprop.getRoots();

			// compute the coreference table of each graph
			for (int j = 0; j < roots.size(); j++) {
				CGObject graph = (CGObject) roots.elementAt(j);

				// the identifier of this root
				String graph_root_id = (String) graph.getPropertyValue("ID");

				// coreferenceTable for this graph
				Hashtable corefClassG = new Hashtable();

				// for each coreference class
				Enumeration e = corefClass.keys();
				while (e.hasMoreElements()) {
					String gid = (String) e.nextElement();

					// the table containing coreferenceClass for this graph
					Hashtable h = (Hashtable) corefClass.get(gid);
					if (h == null)
						continue;

					if (gid.equals(graph_root_id) || hprop.isPrimitiveKindOf(gid, graph_root_id))
						corefClassG.putAll(h);
				}

				// add this coreference table to the concept hierarchy
				CorefProperty corefProp = new CorefProperty("COREF", corefClassG);

				graph.addProperty(corefProp);
			}

			return graphSet;
		}

		return graphSet;
	}

	/**********************************************************
	 ** FUNCTIONS FOR READING AND BUILDING THE IndividualSET ** (individual graphs used for rules)
	 *********************************************************/

	/**
	 * Creates a graph set from a document containing individual Like the previous
	 * method, the type existence testing is done...
	 * 
	 * @param individuals
	 *            the IndividualManager
	 * 
	 * @param root
	 *            the element containing the description of the pattern
	 * 
	 * @param voc
	 *            the object representing the vocabulary in which types must be
	 *            retreived
	 * 
	 * @return the a graphset object
	 * 
	 * @exception Exception
	 *                if a problem occurs during the read process
	 */
	public static CGObject createIndividualGraphSet(IndividualManager individuals, Element root, CGObject voc) throws Exception {

		if (voc == null)
			throw new Exception("A vocabulary must be previously loaded");

		int nb_graph = 0;
		LinkedHashMap h_graphs = new LinkedHashMap();
		// hashtable used for building coreference class
		// key: graph ID
		// value: hashtable: key= idg - value= idClass
		Hashtable corefClass = new Hashtable();

		// get all graph
		NodeList gList = root.getElementsByTagName("graph");
		for (int i = 0; i < gList.getLength(); i++) {
			nb_graph++;

			Element element = (Element) gList.item(i);
			String type = element.getAttribute("nature");

			// Only graphs whose nature is exactly "individual" are read. Each is registered in the
			// IndividualManager under its pointerMarker attribute, which is "" when absent.
			if (type != null && type.equals("individual")) {

				// read the graph and create it
				CGObject graph = readGraph(element, voc, null, corefClass);

				String graphId = (String) graph.getPropertyValue("ID");
				String pointerId = element.getAttribute("pointer");

				SGGraphProperty gp = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");

				if (pointerId == null)
					throw new Exception("pointer for individual graph not found");

				CGObject pointer = gp.searchConceptById(pointerId);
				if (pointer == null)
					throw new Exception("pointer for individual graph not found");

				pointer.addProperty(new BooleanProperty("pointer", true, "Pointer"));

				// individual graph
				graph.addProperty(new StringProperty("pointer", pointerId, "Individual pointer"));

				String pointerMarker = element.getAttribute("pointerMarker");
				graph.addProperty(new StringProperty("pointerMarker", pointerMarker, "Individual pointer"));

				// add the reference in the Individual manager
				individuals.addIndividualGraph(pointerMarker, graph);

				// add Pointer node to the graph
				// @todo: is it still required ?
				gp.addConcept(pointer);

				// add to the graph h_graphs table
				h_graphs.put(graph.getPropertyValue("ID"), graph);

			}
		}
		// add nested graph to creted graphs

		// determine generalisation order from nested graphs
		Vector edges = new Vector();

		Iterator i = h_graphs.values().iterator();
		while (i.hasNext()) {
			CGObject graph = (CGObject) i.next();
			SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
			// iterator on concepts
			Iterator it = gprop.getConceptIterator();
			while (it.hasNext()) {
				CGObject concept = (CGObject) it.next();
				// iterator on nested graph for this concept
				Iterator ngIterator = gprop.getNestedGraphIterator(concept);
				while (ngIterator.hasNext()) {
					CGObject nestedGraph = (CGObject) ngIterator.next();
					// As in createPatternGraphSet, the existence check keeps the following put a
					// value replacement of an existing key, which the running iterator tolerates.
					CGObject graph2 = (CGObject) h_graphs.get(nestedGraph.getPropertyValue("ID"));
					if (graph2 == null)
						throw new Exception("Nested graph refers to an unregistered graph ID: " + nestedGraph.getPropertyValue("ID"));

					// add the graph as a nested graph
					h_graphs.put(nestedGraph.getPropertyValue("ID"), nestedGraph);

					// build the connection
					// (which are the graph and the nestedgraph structure)
					nestedGraph.addProperty(graph2.getProperty("GRAPH_PROPERTY"));
					nestedGraph.addProperty(graph2.getProperty("LABEL"));

					CGObjectConnection cnx = new CGObjectConnection(graph, nestedGraph);

					edges.addElement(cnx);
				}
			}
		}

		CGObject graphSet = new CGObject();
		graphSet.addProperty(new NatureProperty(10));

		// create the hierarchy
		HierarchyProperty hprop = new HierarchyProperty("GRAPH_HIERARCHY", h_graphs, edges, false);
		graphSet.addProperty(hprop);

		hprop.run();

		if (hprop.available()) {
			// graph roots of concept hierarchy
			Vector roots = hprop.getRoots();

			// compute the coreference table of each graph
			for (int j = 0; j < roots.size(); j++) {
				CGObject graph = (CGObject) roots.elementAt(j);

				// the identifier of this root
				String graph_root_id = (String) graph.getPropertyValue("ID");

				// coreferenceTable for this graph
				Hashtable corefClassG = new Hashtable();

				// for each coreference class
				Enumeration e = corefClass.keys();
				while (e.hasMoreElements()) {
					String gid = (String) e.nextElement();

					// the table containing coreferenceClass for this graph
					Hashtable h = (Hashtable) corefClass.get(gid);
					if (h == null)
						continue;

					if (gid.equals(graph_root_id) || hprop.isPrimitiveKindOf(gid, graph_root_id))
						corefClassG.putAll(h);
				}

				// add this coreference table to the concept hierarchy
				CorefProperty corefProp = new CorefProperty("COREF", corefClassG);

				graph.addProperty(corefProp);
			}

			return graphSet;
		}

		return graphSet;
	}

	/**********************************************************
	 ** FUNCTIONS FOR READING AND BUILDING THE PROTOTYPIC SET **
	 *********************************************************/

	/**
	 * Creates a graph set from a document containing prototypics Like the previous
	 * method, the type existence testing is done...
	 * 
	 * @param root
	 *            the element containing the description of the prototypics
	 * 
	 * @param voc
	 *            the object representing the vocabulary in which types must be
	 *            retreived
	 * 
	 * @return the a graphset object
	 * 
	 * @exception Exception
	 *                if a problem occurs during the read process
	 */
	public static CGObject createProtoSet(Element root, CGObject voc) throws Exception {

		if (voc == null)
			throw new Exception("A vocabulary must be previously loaded");

		int nb_graph = 0;
		LinkedHashMap h_graphs = new LinkedHashMap();
		// hashtable used for building coreference class
		// key: graph ID
		// value: hashtable: key= idg - value= idClass
		Hashtable corefClass = new Hashtable();

		// get all graph
		NodeList gList = root.getElementsByTagName("graph");
		for (int i = 0; i < gList.getLength(); i++) {
			nb_graph++;

			Element element = (Element) gList.item(i);
			String type = element.getAttribute("nature");

			if (type != null && type.equals("prototypic")) {

				// read the graph and create it
				CGObject graph = readGraph(element, voc, null, corefClass);

				String graphId = (String) graph.getPropertyValue("ID");
				String pointerId = element.getAttribute("pointer");

				SGGraphProperty gp = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");

				// getAttribute returns "" for a missing attribute, so the length test is what
				// rejects a graph without pointer.
				if (pointerId == null || pointerId.length() < 1)
					throw new Exception("pointer for prototypic graph not found");

				// The pointer may name a concept or a relation. Concepts are searched first, so
				// when both share the id the concept wins. The pointer is registered as a concept
				// or relation prototypic accordingly.
				CGObject pointer = gp.searchConceptById(pointerId);
				boolean conceptPointer = true;
				if (pointer == null) {
					pointer = gp.searchRelationById(pointerId);
					conceptPointer = false;
				}
				if (pointer == null)
					throw new Exception("pointer for prototypic graph not found");

				pointer.addProperty(new BooleanProperty("pointer", true, "Pointer"));

				// prototypic graph
				graph.addProperty(new StringProperty("pointer", pointerId, "Prototypic pointer"));

				String pointerType = element.getAttribute("pointerType");

				graph.addProperty(new StringProperty("pointerType", pointerType, "Prototypic pointer"));

				// register the prototypic graph
				if (conceptPointer) {
					Prototypics.addPrototypicsConcept(pointerType, graphId);
					// add Pointer node to the graph
					// @todo: is it still required ?
					gp.addConcept(pointer);
				} else {
					Prototypics.addPrototypicsRelation(pointerType, graphId);
					// add Pointer node to the graph
					// @todo: is it still required ?
					gp.addRelation(pointer);
				}

				// add to the graph h_graphs table
				h_graphs.put(graph.getPropertyValue("ID"), graph);

			}
		}
		// add nested graph to creted graphs

		// determine generalisation order from nested graphs
		Vector edges = new Vector();

		Iterator i = h_graphs.values().iterator();
		while (i.hasNext()) {
			CGObject graph = (CGObject) i.next();
			SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
			// iterator on concepts
			Iterator it = gprop.getConceptIterator();
			while (it.hasNext()) {
				CGObject concept = (CGObject) it.next();
				// iterator on nested graph for this concept
				Iterator ngIterator = gprop.getNestedGraphIterator(concept);
				while (ngIterator.hasNext()) {
					CGObject nestedGraph = (CGObject) ngIterator.next();
					// As in the other builders, the key must already exist so that the put below
					// does not structurally modify the map being iterated.
					CGObject graph2 = (CGObject) h_graphs.get(nestedGraph.getPropertyValue("ID"));
					if (graph2 == null)
						throw new Exception("Nested graph refers to an unregistered graph ID: " + nestedGraph.getPropertyValue("ID"));

					// add the graph as a nested graph
					h_graphs.put(nestedGraph.getPropertyValue("ID"), nestedGraph);

					// build the connection
					// (which are the graph and the nestedgraph structure)
					nestedGraph.addProperty(graph2.getProperty("GRAPH_PROPERTY"));
					nestedGraph.addProperty(graph2.getProperty("LABEL"));

					CGObjectConnection cnx = new CGObjectConnection(graph, nestedGraph);

					edges.addElement(cnx);
				}
			}
		}

		CGObject graphSet = new CGObject();
		graphSet.addProperty(new NatureProperty(10));

		// create the hierarchy
		HierarchyProperty hprop = new HierarchyProperty("GRAPH_HIERARCHY", h_graphs, edges, false);
		graphSet.addProperty(hprop);

		hprop.run();

		if (hprop.available()) {
			// graph roots of concept hierarchy
			Vector roots = hprop.getRoots();

			// compute the coreference table of each graph
			for (int j = 0; j < roots.size(); j++) {
				CGObject graph = (CGObject) roots.elementAt(j);

				// the identifier of this root
				String graph_root_id = (String) graph.getPropertyValue("ID");

				// coreferenceTable for this graph
				Hashtable corefClassG = new Hashtable();

				// for each coreference class
				Enumeration e = corefClass.keys();
				while (e.hasMoreElements()) {
					String gid = (String) e.nextElement();

					// the table containing coreferenceClass for this graph
					Hashtable h = (Hashtable) corefClass.get(gid);
					if (h == null)
						continue;

					if (gid.equals(graph_root_id) || hprop.isPrimitiveKindOf(gid, graph_root_id))
						corefClassG.putAll(h);
				}

				// add this coreference table to the concept hierarchy
				CorefProperty corefProp = new CorefProperty("COREF", corefClassG);

				graph.addProperty(corefProp);
			}

			return graphSet;
		}

		return graphSet;
	}

	/********************************
	 ** INTERNAL UTILITY FUNCTIONS **
	 ********************************/

	/**
	 * Returns the first direct child element with a given tag from an element
	 * 
	 * @param elem
	 *            the element from which the search must be done
	 * 
	 * @param tag_name
	 *            the name of the tag
	 */
	private static Element element(Element elem, String tag_name) {
		NodeList list = elem.getElementsByTagName(tag_name);

		for (int i = 0; i < list.getLength(); i++) {
			// getElementsByTagName searches all descendants. The parent test restricts the result
			// to a direct child, so a matching tag nested deeper is ignored.
			if (((Element) list.item(i)).getParentNode() == elem)
				return (Element) list.item(i);
		}

		return null;

	}

	/**
	 * Returns the first <cogxml> element of this document
	 * 
	 * @return Element
	 */
	public static Element getRootElement(Document doc) {

		doc.getDocumentElement();

		// Returns the first cogxml element in document order, which may be the document element
		// itself. Returns null when none exists.
		NodeList list = doc.getElementsByTagName("cogxml");

		if (list.getLength() == 0)
			return null;

		return (Element) list.item(0);

	}
}
