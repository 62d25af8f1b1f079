package fr.prineno.rcr.tallatec.io;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.graph.CorefProperty;
import fr.prineno.rcr.tallatec.model.graph.MarkerProperty;
import fr.prineno.rcr.tallatec.model.graph.ReferentProperty;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.PositionProperty;
import fr.prineno.rcr.tallatec.model.property.TranslationProperty;
import fr.prineno.rcr.tallatec.model.rule.FrontierProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.BannedTypesProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.ModuleProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.SignatureProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.Vocabulary;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Classe passe-muraille qui indique comment &eacute;crire les obejts tallatec.
 * 
 *
 */
public class AnotherTallatecWriter {

	/**
	 * Create empty DOM document.
	 * 
	 * @return the created DOM document
	 */
	public static Document createDomDocument() {
		// Make an  instance of the DocumentBuilderFactory
		// use the factory to take an instance of the document builder
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			// create an instance of DOM

			Document doc = builder.newDocument();
			return doc;
		} catch (ParserConfigurationException e) {
			// Returns null when no builder can be configured; callers here use the result at once.
			return null;
		}
	}

	/**
	 * Add an XMl element into a DOM document.
	 * 
	 * @param parent
	 *            the parent the element
	 * @param tagName
	 *            the name of the element
	 * @return the added element
	 */
	public static Element addElement(Element parent, String tagName) {
		// The element is created by the parent's own document so that it can be appended there. It
		// goes after any existing children, so output order follows call order.
		Element elem = parent.getOwnerDocument().createElement(tagName);
		parent.appendChild(elem);
		return elem;
	}

	/**
	 * Write the contents of a DOM document into an output stream.
	 * 
	 * @param doc
	 *            the DOM document to write
	 * @param out
	 *            the output stream
	 * @throws Exception
	 *             error
	 */
	public static void writeDocument(Document doc, OutputStream out) throws Exception {
		writeDocument(doc, out, "UTF-8", true);
	}

	/**
	 * Write the contents of a DOM document into a writer.
	 * 
	 * @param doc
	 *            the DOM document to write
	 * @param writer
	 *            the writer object
	 * @throws Exception
	 *             error
	 */
	public static void writeDocument(Document doc, Writer writer) throws Exception {
		writeDocument(doc, writer, "UTF-8", true);
	}

	/**
	 * Write the contents of a DOM document into a writer.
	 * 
	 * @param doc
	 *            the DOM document to write
	 * @param writer
	 *            the writer object
	 * @param encoding
	 *            the used encoding
	 * @param pretty
	 *            do we use pretty-printing?
	 * @throws Exception
	 *             error
	 */
	public static void writeDocument(Document doc, Writer writer, String encoding, boolean pretty) throws Exception {
		DOMSource domSource = new DOMSource(doc);
		StreamResult result = new StreamResult(writer);
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		Properties p = transformer.getOutputProperties();
		p.setProperty(OutputKeys.ENCODING, encoding);
		p.setProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperties(p);
		transformer.transform(domSource, result);
		// The caller's writer is closed here and cannot be used after this call. With a Writer,
		// the ENCODING property only sets the XML declaration; the writer itself encodes the
		// characters.
		writer.close();
	}

	/**
	 * Write the contents of a DOM document into an output stream.
	 * 
	 * @param doc
	 *            the DOM document to write
	 * @param out
	 *            the output stream
	 * @param encoding
	 *            the used encoding
	 * @param pretty
	 *            do we use pretty-printing?
	 * @throws Exception
	 *             error
	 */
	public static void writeDocument(Document doc, OutputStream out, String encoding, boolean pretty) throws Exception {
		DOMSource domSource = new DOMSource(doc);
		// The stream is wrapped with the same encoding that goes into the XML declaration, so the
		// declared and actual charsets agree. Closing bout at the end also closes out.
		BufferedWriter bout = new BufferedWriter(new OutputStreamWriter(out, encoding));
		StreamResult result = new StreamResult(bout);
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		Properties p = transformer.getOutputProperties();
		p.setProperty(OutputKeys.ENCODING, encoding);
		p.setProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperties(p);
		transformer.transform(domSource, result);
		bout.close();
	}

	/**
	 * Write the contents of support.
	 * 
	 * @param file
	 *            file name
	 * @param vocabulary
	 *            the vocabulary to write
	 * @param graphSet
	 *            the objects to write
	 * @param proto
	 *            the prototypes to write
	 * @param pattern
	 *            the patterns to write
	 * @param privileged_language
	 *            the default message language
	 * @throws Exception
	 *             error
	 */
	public static void write(File file, CGObject vocabulary, CGObject graphSet, CGObject proto, CGObject pattern,
	        CGObject indivGraphSet, String privileged_language) throws Exception {
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		// Root children come in call order: support, optional local conformity, localeTypes,
		// graphs, rules, prototypes, patterns, then individual graphs.
		newdoc.appendChild(root);
		Element voc = createSupportElement(newdoc, vocabulary, privileged_language);
		root.appendChild(voc);
		if (graphSet != null) {
			Element conformity = createLocaleMarkersElement(newdoc, graphSet);
			if (conformity != null) {
				root.appendChild(conformity);
			}
			root.appendChild(createLocaleTypesElement(newdoc, graphSet, privileged_language));
			// GRAPH_HIERARCHY is required whenever graphSet is non-null.
			HierarchyProperty hprop = (HierarchyProperty) graphSet.getProperty("GRAPH_HIERARCHY");
			Enumeration roots = hprop.getRoots().elements();
			while (roots.hasMoreElements()) {
				CGObject rootGraph = (CGObject) (roots.nextElement());
				// The depth-first walk starts at rootGraph and includes it, after its descendants.
				// Every graph gets rootGraph for its coreference lookup.
				Iterator graphIt = hprop.getDepthFirstIterator(rootGraph);
				while (graphIt.hasNext()) {
					CGObject graph = (CGObject) (graphIt.next());
					// Only this graph is skipped, not its subtree; the depth-first walk continues
					// with the next graph.
					if ((graph.getProperty("pointer") != null) || (graph.getProperty("pattern") != null)) {
						continue;
					}
					Element graph_elem = createGraphElement(newdoc, graph, rootGraph);
					root.appendChild(graph_elem);
				}
			}

			// RULE_HIERARCHY must be present here; writeGraphSet checks it for null, this path
			// does not.
			HierarchyProperty rulehprop = (HierarchyProperty) graphSet.getProperty("RULE_HIERARCHY");
			Enumeration ruleRoots = rulehprop.getRoots().elements();
			while (ruleRoots.hasMoreElements()) {
				CGObject rootGraph = (CGObject) (ruleRoots.nextElement());
				Iterator graphIt = rulehprop.getDepthFirstIterator(rootGraph);
				while (graphIt.hasNext()) {
					CGObject graph = (CGObject) (graphIt.next());
					// The root of each rule hierarchy is written as a rule element with hypothesis
					// and conclusion. Graphs beneath it are written as plain graphs that use the
					// rule's coreference classes.
					if (graph == rootGraph) {
						Element rule_elem = createRuleElement(newdoc, graph);
						root.appendChild(rule_elem);
					} else {
						Element graph_elem = createGraphElement(newdoc, graph, rootGraph);
						root.appendChild(graph_elem);
					}
				}
			}
		}
		if (proto != null) {
			// Prototype, pattern and individual sets are written whole, with no pointer or pattern
			// filter, and each graph is keyed to its own root.
			HierarchyProperty protoprop = (HierarchyProperty) proto.getProperty("GRAPH_HIERARCHY");
			Enumeration roots = protoprop.getRoots().elements();
			while (roots.hasMoreElements()) {
				CGObject rootGraph = (CGObject) (roots.nextElement());

				Iterator graphIt = protoprop.getDepthFirstIterator(rootGraph);
				while (graphIt.hasNext()) {
					CGObject graph = (CGObject) (graphIt.next());
					Element graph_elem = createGraphElement(newdoc, graph, rootGraph);
					root.appendChild(graph_elem);
				}
			}
		}
		if (pattern != null) {
			HierarchyProperty patternprop = (HierarchyProperty) pattern.getProperty("GRAPH_HIERARCHY");
			Enumeration roots = patternprop.getRoots().elements();
			while (roots.hasMoreElements()) {
				CGObject rootGraph = (CGObject) (roots.nextElement());
				Iterator graphIt = patternprop.getDepthFirstIterator(rootGraph);
				while (graphIt.hasNext()) {
					CGObject graph = (CGObject) (graphIt.next());
					Element graph_elem = createGraphElement(newdoc, graph, rootGraph);
					root.appendChild(graph_elem);
				}
			}
		}
		if (indivGraphSet != null) {
			HierarchyProperty indivGprop = (HierarchyProperty) indivGraphSet.getProperty("GRAPH_HIERARCHY");
			Enumeration roots = indivGprop.getRoots().elements();
			while (roots.hasMoreElements()) {
				CGObject rootGraph = (CGObject) (roots.nextElement());
				Iterator graphIt = indivGprop.getDepthFirstIterator(rootGraph);
				while (graphIt.hasNext()) {
					CGObject graph = (CGObject) (graphIt.next());
					Element graph_elem = createGraphElement(newdoc, graph, rootGraph);
					root.appendChild(graph_elem);
				}
			}
		}
		writeDocument(newdoc, new FileOutputStream(file.getPath()));
	}

	/**
	 * Write the contents of the ontology.
	 * 
	 * @param file
	 *            file name
	 * @param vocabulary
	 *            the vocabulary to write
	 * @param proto
	 *            the prototypes to write
	 * @param privileged_language
	 *            the default message language
	 * @throws Exception
	 *             error
	 */
	public void writeOntology(File file, CGObject vocabulary, CGObject proto, CGObject pattern,
	        String privileged_language) throws Exception {
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);
		Element voc = createSupportElement(newdoc, vocabulary, privileged_language);
		root.appendChild(voc);
		// Same layout as write, without the graph set: support, then prototypes, then patterns.
		if (proto != null) {
			HierarchyProperty protoprop = (HierarchyProperty) proto.getProperty("GRAPH_HIERARCHY");
			Enumeration roots = protoprop.getRoots().elements();
			while (roots.hasMoreElements()) {
				CGObject rootGraph = (CGObject) (roots.nextElement());

				Iterator graphIt = protoprop.getDepthFirstIterator(rootGraph);
				while (graphIt.hasNext()) {
					CGObject graph = (CGObject) (graphIt.next());
					Element graph_elem = createGraphElement(newdoc, graph, rootGraph);
					root.appendChild(graph_elem);
				}
			}
		}
		if (pattern != null) {
			HierarchyProperty patternprop = (HierarchyProperty) pattern.getProperty("GRAPH_HIERARCHY");
			Enumeration roots = patternprop.getRoots().elements();
			while (roots.hasMoreElements()) {
				CGObject rootGraph = (CGObject) (roots.nextElement());
				Iterator graphIt = patternprop.getDepthFirstIterator(rootGraph);
				while (graphIt.hasNext()) {
					CGObject graph = (CGObject) (graphIt.next());
					Element graph_elem = createGraphElement(newdoc, graph, rootGraph);
					root.appendChild(graph_elem);
				}
			}
		}
		writeDocument(newdoc, new FileOutputStream(file.getPath()));
	}

	/**
	 * Write the contents of the vocabulary.
	 * 
	 * @param out
	 *            writer
	 * @param vocabulary
	 *            the vocabulary to write
	 * @param for_solrerex
	 *            the support is to be exported for an older version of Solrerex
	 * @param privileged_language
	 *            the default message language
	 * @param savePosition
	 *            save concept types position
	 * @throws Exception
	 *             error
	 */
	public static void writeVocabulary(Writer out, CGObject vocabulary, boolean for_solrerex,
	        String privileged_language) throws Exception {
		writeVocabulary(out, vocabulary, for_solrerex, privileged_language, true);
	}

	public static void writeVocabulary(Writer out, CGObject vocabulary, boolean for_solrerex,
	        String privileged_language, boolean savePosition) throws Exception {
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);
		Element voc = createSupportElement(newdoc, "support", vocabulary, for_solrerex, privileged_language,
		        savePosition);
		root.appendChild(voc);
		writeDocument(newdoc, out);
	}

	/**
	 * Create the DOM elements for the CG set:
	 * 
	 * @param doc
	 *            DOM document
	 * @param root
	 *            parent DOM element
	 * @param graphset
	 *            the CG set to write
	 */
	public static void createGraphSetElements(Document doc, Element root, CGObject graphset) {
		// Unlike write, graphs with pointer or pattern properties are not skipped here, and
		// RULE_HIERARCHY must exist. Ids are printed to standard output as graphs are written.
		HierarchyProperty hprop = (HierarchyProperty) graphset.getProperty("GRAPH_HIERARCHY");
		Enumeration roots = hprop.getRoots().elements();
		while (roots.hasMoreElements()) {
			CGObject rootGraph = (CGObject) (roots.nextElement());
			System.out.println("rootGraph id=" + rootGraph.getId());

			Iterator graphIt = hprop.getDepthFirstIterator(rootGraph);
			while (graphIt.hasNext()) {
				CGObject graph = (CGObject) (graphIt.next());
				System.out.println("graph id=" + graph.getId());
				Element graph_elem = createGraphElement(doc, graph, rootGraph);
				root.appendChild(graph_elem);
			}
		}

		HierarchyProperty rulehprop = (HierarchyProperty) graphset.getProperty("RULE_HIERARCHY");
		Enumeration ruleRoots = rulehprop.getRoots().elements();
		while (ruleRoots.hasMoreElements()) {
			CGObject rootGraph = (CGObject) (ruleRoots.nextElement());
			Iterator graphIt = rulehprop.getDepthFirstIterator(rootGraph);
			while (graphIt.hasNext()) {
				CGObject graph = (CGObject) (graphIt.next());
				if (graph == rootGraph) {
					Element rule_elem = createRuleElement(root.getOwnerDocument(), graph);
					root.appendChild(rule_elem);
				} else {
					Element graph_elem = createGraphElement(doc, graph, rootGraph);
					root.appendChild(graph_elem);
				}
			}
		}
	}

	/**
	 * Write the contents of a CG set.
	 * 
	 * @param file
	 *            file name
	 * @param graphSet
	 *            the CG set to write
	 * @param privileged_language
	 *            the default message language
	 * @param savePosition
	 *            save concept types position
	 * @throws Exception
	 *             error
	 */
	public static void writeGraphSet(File file, CGObject graphSet, String privileged_language) throws Exception {
		writeGraphSet(file, graphSet, privileged_language, true);
	}

	public static void writeGraphSet(File file, CGObject graphSet, String privileged_language, boolean savePosition)
	        throws Exception {
		// writeDocument closes this writer once the document is written.
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			writeGraphSet(out, graphSet, false, privileged_language, savePosition);
		} finally {
			out.close();
		}
	}

	/**
	 * Create the conformity element for the markers local to the set of graphs.
	 * 
	 * @param doc
	 *            DOM document
	 * @param graphSet
	 *            a set of graphs
	 * @return a DOM element that represents the local markers of the set of
	 *         graphs, or null if there are none
	 */
	protected static Element createLocaleMarkersElement(Document doc, CGObject graphSet) {
		Element conformity;
		MarkerProperty local_mp = (MarkerProperty) graphSet.getProperty("LOCALE_MARKERS");
		// Returns null when LOCALE_MARKERS is absent or empty, so callers then add no conformity
		// element at all.
		if ((local_mp != null) && (local_mp.getCount() > 0)) {
			conformity = doc.createElement("conformity");

			Iterator markerIt = local_mp.getIterator();
			while (markerIt.hasNext()) {
				CGObject marker = (CGObject) (markerIt.next());
				Element markerElem = addElement(conformity, "marker");
				markerElem.setAttribute("id", marker.getId());
				markerElem.setAttribute("label", (String) marker.getPropertyValue("LABEL"));
				TypeProperty tprop = (TypeProperty) marker.getProperty("type");
				if (tprop != null) {
					ArrayList<CGObject> types = new ArrayList<CGObject>(tprop.getTypes());
					// Same single-type versus nested-type rule as the support conformity.
					if (types.size() == 1) {
						markerElem.setAttribute("idType", (types.get(0)).getId());
					} else {
						Iterator it2 = tprop.getTypes().iterator();
						while (it2.hasNext()) {
							CGObject type = (CGObject) (it2.next());
							Element typeElem = addElement(markerElem, "type");
							typeElem.setAttribute("id", type.getId());
						}
					}
				}
			}
		} else {
			return null;
		}
		return conformity;
	}

	/**
	 * Create the element for the types local to the set of graphs.
	 * 
	 * @param doc
	 *            DOM document
	 * @param graphSet
	 *            a set of graphs
	 * @param privileged_language
	 *            the default message language
	 * @return a "localeTypes" DOM element
	 */
	protected static Element createLocaleTypesElement(Document doc, CGObject graphSet, String privileged_language) {
		HierarchyProperty hp;
		Vocabulary local_voc = new Vocabulary();
		hp = (HierarchyProperty) graphSet.getProperty("UNDEF_CT_HIERARCHY");
		// The undefined-type hierarchies are re-keyed to the names createSupportElement looks up,
		// so local types are written by the same code as the main vocabulary.
		hp.setKey("CONCEPT_TYPE_HIERARCHY");
		local_voc.addProperty(hp);
		hp = (HierarchyProperty) graphSet.getProperty("UNDEF_RT_HIERARCHY");
		hp.setKey("RELATION_TYPE_HIERARCHY");
		local_voc.addProperty(hp);
		hp = (HierarchyProperty) graphSet.getProperty("UNDEF_NT_HIERARCHY");
		hp.setKey("NESTING_TYPE_HIERARCHY");
		local_voc.addProperty(hp);
		local_voc.addProperty(new NatureProperty(9));
		// MARKERS and MODULES must exist, even if empty, because createSupportElement iterates
		// both without a null check. Local markers are written separately by
		// createLocaleMarkersElement, so this conformity stays empty.
		local_voc.addProperty(new MarkerProperty("MARKERS", new Hashtable<>(), new Hashtable<>()));
		local_voc.addProperty(new ModuleProperty("MODULES", new Hashtable<>(), new Hashtable<>()));

		Element localeTypes;
		// With for_solrerex false and savePosition false, translations and modules are written but
		// coordinates are not.
		localeTypes = createSupportElement(doc, "localeTypes", local_voc, false, privileged_language, false);
		return localeTypes;
	}

	/**
	 * Write the contents of a CG set.
	 * 
	 * @param out
	 *            writer for saving graph sets.
	 * @param graphSet
	 *            the CG to write
	 * @param for_solrerex
	 *            the CG must be exported for an older version of Solrerex
	 * @param privileged_language
	 *            the default message language
	 * @param savePosition
	 *            save concept types position
	 * @throws Exception
	 *             error
	 */
	public static void writeGraphSet(Writer out, CGObject graphSet, boolean for_solrerex, String privileged_language,
	        boolean savePosition) throws Exception {
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);
		// Solrerex output leaves out the local conformity and localeTypes blocks.
		if (!for_solrerex) {
			Element conformity = createLocaleMarkersElement(newdoc, graphSet);
			if (conformity != null) {
				root.appendChild(conformity);
			}
			root.appendChild(createLocaleTypesElement(newdoc, graphSet, privileged_language));
		}

		HierarchyProperty hprop = (HierarchyProperty) graphSet.getProperty("GRAPH_HIERARCHY");
		Enumeration roots = hprop.getRoots().elements();
		while (roots.hasMoreElements()) {
			CGObject rootGraph = (CGObject) (roots.nextElement());

			Iterator graphIt = hprop.getDepthFirstIterator(rootGraph);
			while (graphIt.hasNext()) {
				CGObject graph = (CGObject) (graphIt.next());
				Element graph_elem = createGraphElement(newdoc, graph, rootGraph, for_solrerex, savePosition);
				root.appendChild(graph_elem);
			}
		}

		HierarchyProperty rulehprop = (HierarchyProperty) graphSet.getProperty("RULE_HIERARCHY");
		// RULE_HIERARCHY is optional on this path.
		if (rulehprop != null) {
			Enumeration ruleRoots = rulehprop.getRoots().elements();
			while (ruleRoots.hasMoreElements()) {
				CGObject rootGraph = (CGObject) (ruleRoots.nextElement());
				Iterator graphIt = rulehprop.getDepthFirstIterator(rootGraph);
				while (graphIt.hasNext()) {
					CGObject graph = (CGObject) (graphIt.next());
					if (graph == rootGraph) {
						Element rule_elem = createRuleElement(newdoc, graph);
						root.appendChild(rule_elem);
					} else {
						Element graph_elem = createGraphElement(newdoc, graph, rootGraph, for_solrerex, savePosition);
						root.appendChild(graph_elem);
					}
				}
			}
		}

		writeDocument(newdoc, out);
	}

	/**
	 * Write only one cg.
	 * 
	 * @param out
	 *            a writer in which the cg  would be written.
	 * @param graph
	 *            the root cg
	 * @param graphSet
	 *            the cgset
	 * @param for_solrerex
	 *            the cg must be exported for an older version of Solrerex
	 * @param savePosition
	 *            write position
	 * @throws Exception
	 *             error
	 */
	public void writeRootGraph(Writer out, CGObject graph, CGObject graphSet, boolean for_solrerex, boolean savePosition)
	        throws Exception {

		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		HierarchyProperty hprop = (HierarchyProperty) graphSet.getProperty("GRAPH_HIERARCHY");
		Enumeration e = hprop.getRoots().elements();
		while (e.hasMoreElements()) {
			CGObject rootGraph = (CGObject) (e.nextElement());
			// The match is by identity. Only the hierarchy below graph is written, and only when
			// graph is itself a root; otherwise the output holds just an empty cogxml element.
			if (rootGraph == graph) {
				Iterator graphIt = hprop.getDepthFirstIterator(rootGraph);
				while (graphIt.hasNext()) {
					CGObject g = (CGObject) (graphIt.next());
					Element graph_elem = createGraphElement(newdoc, g, rootGraph, for_solrerex, savePosition);
					root.appendChild(graph_elem);
				}
			}
		}
		writeDocument(newdoc, out);
	}

	/**
	 * Write the graph for solrerex.
	 * 
	 * @param out
	 *            a writer in which the cg  would be written.
	 * @param graph
	 *            the CG tio write
	 * @throws Exception
	 *             error
	 */
	public static void writeGraphForSolrerex(Writer out, CGObject graph) throws Exception {
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		// The graph is its own root, so coreference classes come from its own COREF property.
		Element graph_elem = createGraphElement(newdoc, graph, graph, true, false);
		root.appendChild(graph_elem);

		writeDocument(newdoc, out);
	}

	/**
	 * Write the contents of a CG.
	 * 
	 * @param out
	 *            a writer in which the cg  would be written.
	 * @param graph
	 *            the CG to write
	 * @param graphSet
	 *            the graph set to write
	 * @param privileged_language
	 *            the default message language
	 * @throws Exception
	 *             error
	 */
	public static void writeGraph(Writer out, CGObject graph, CGObject graphSet, String privileged_language)
	        throws Exception {
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);
		Element conformity = createLocaleMarkersElement(newdoc, graphSet);
		if (conformity != null) {
			root.appendChild(conformity);
		}
		root.appendChild(createLocaleTypesElement(newdoc, graphSet, privileged_language));
		// Positions are kept, and the local markers and types of graphSet are written along with
		// the single graph.
		Element graph_elem = createGraphElement(newdoc, graph, graph, false, true);
		root.appendChild(graph_elem);

		writeDocument(newdoc, out);
	}

	/**
	 * Write the contents of a Rule.
	 * 
	 * @param out
	 *            a writer in which the rule  would be written.
	 * @param rule
	 *            the rule to write
	 * @throws Exception
	 *             error
	 */
	public static void writeRule(Writer out, CGObject rule) throws Exception {
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		Element graph_elem = createRuleElement(newdoc, rule);
		root.appendChild(graph_elem);

		writeDocument(newdoc, out);
	}

	/**
	 * Write  a vocabulary and a set of CGs.
	 * 
	 * @param language
	 *            the default localized language
	 * @param withRelation
	 *            whether a default relation type is created
	 * @return byte tableau.
	 * @throws Exception
	 *             error
	 */
	public static byte[] writeNew(String language, boolean withRelation) throws Exception {
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		Element voc = addElement(root, "support");
		voc.setAttribute("name", "vocabulary");
		// create top
		Element ctElem = addElement(voc, "conceptTypes");
		Element elem = addElement(ctElem, "ctype");
		elem.setAttribute("id", "_ct0");
		elem.setAttribute("label", "Top");
		Element transElem = addElement(elem, "translation");
		transElem.setAttribute("lang", language);
		transElem.setAttribute("label", "Top");
		transElem.setAttribute("descr", "");

		Element rtElem = addElement(voc, "relationTypes");
		if (withRelation) {
			elem = addElement(rtElem, "rtype");
			elem.setAttribute("id", "_rt0");
			elem.setAttribute("label", "Link");
			// Link's two-argument signature uses Top for both ends.
			elem.setAttribute("idSignature", "_ct0 _ct0");
			transElem = addElement(elem, "translation");
			transElem.setAttribute("lang", language);
			transElem.setAttribute("label", "Link");
			transElem.setAttribute("descr", "");
		}

		elem = addElement(voc, "nestingTypes");
		elem = addElement(elem, "ntype");
		elem.setAttribute("id", "_nt0");
		elem.setAttribute("label", "Nesting");
		transElem = addElement(elem, "translation");
		transElem.setAttribute("lang", language);
		transElem.setAttribute("label", "Nesting");
		transElem.setAttribute("descr", "");

		// The conformity element is left empty in the skeleton.
		elem = addElement(voc, "conformity");

		Element graph_elem = addElement(root, "graph");
		graph_elem.setAttribute("id", "_g1");
		graph_elem.setAttribute("nature", "fact");
		graph_elem.setAttribute("set", "default_set");

		// writeDocument(OutputStream) writes UTF-8 and closes the stream. A closed
		// ByteArrayOutputStream still returns its bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeDocument(newdoc, out);
		return out.toByteArray(); 
	}

	/**
	 * Generate the DOM element for a support.
	 * 
	 * @param doc
	 *            the DOM document to use to generate the element
	 * @param support
	 *            the support to write
	 * @param privileged_language
	 *            default message language
	 * @return the generated DOM element
	 */
	protected static Element createSupportElement(Document doc, CGObject support, String privileged_language) {
		// Full support: not for Solrerex, with positions saved.
		return createSupportElement(doc, "support", support, false, privileged_language, true);
	}

	/**
	 * Generate the DOM element for a support.
	 * 
	 * @param doc
	 *            the DOM document to use to generate the element
	 * @param tagName
	 *            the name to use for the support tag
	 * @param support
	 *            the support to write
	 * @param for_solrerex
	 *            the support is to be exported for an older version of Solrerex
	 * @param privilegedLanguage default language
	 * @param savePosition  save position
	 * @return the generated DOM element
	 */
	protected static Element createSupportElement(Document doc, String tagName, CGObject support, boolean for_solrerex,
	        String privilegedLanguage, boolean savePosition) {
		Element support_elem, ct_elem, elem, nt_elem, conformity, rt_elem, conceptTypes;

		support_elem = doc.createElement(tagName);
		HierarchyProperty ctprop = (HierarchyProperty) support.getProperty("CONCEPT_TYPE_HIERARCHY");
		HierarchyProperty rtprop = (HierarchyProperty) support.getProperty("RELATION_TYPE_HIERARCHY");
		HierarchyProperty ntprop = (HierarchyProperty) support.getProperty("NESTING_TYPE_HIERARCHY");
		MarkerProperty markerprop = (MarkerProperty) support.getProperty("MARKERS");
		ModuleProperty moduleprop = (ModuleProperty) support.getProperty("MODULES");

		// name
		support_elem.setAttribute("name", (String) support.getPropertyValue("name"));
		// concept types
		conceptTypes = addElement(support_elem, "conceptTypes");
		Iterator ctIt = ctprop.getIterator();
		while (ctIt.hasNext()) {
			CGObject ct = (CGObject) (ctIt.next());

			ct_elem = addElement(conceptTypes, "ctype");
			ct_elem.setAttribute("id", ct.getId());
			if (for_solrerex) {
				// For Solrerex the id doubles as the label; positions, translations and modules
				// are also left out below.
				ct_elem.setAttribute("label", ct.getId());
			} else if (((Vocabulary) support).isMultiLingual()) {
				// TESTER SI MULTILINGUE + exporter les id
				TranslationProperty t = (TranslationProperty) ct.getProperty("TRANSLATION");
				// In a multilingual vocabulary the label comes from the privileged language, and
				// an empty translation falls back to LABEL. Every concept type then needs a
				// TRANSLATION property.
				String s = t.getLabel(privilegedLanguage);
				if (s.length() == 0) {
					ct_elem.setAttribute("label", (String) ct.getPropertyValue("LABEL"));
				} else {
					ct_elem.setAttribute("label", s);
				}
			} else {
				ct_elem.setAttribute("label", (String) ct.getPropertyValue("LABEL"));
			}

			if (savePosition && !for_solrerex) {
				PositionProperty coord = (PositionProperty) ct.getProperty("position");
				if (coord != null) {
					ct_elem.setAttribute("x", (new StringBuilder()).append(coord.getX()).toString());
					ct_elem.setAttribute("y", (new StringBuilder()).append(coord.getY()).toString());
				}
			}
			if (!for_solrerex) {
				TranslationProperty translationProp = (TranslationProperty) ct.getProperty("TRANSLATION");
				if (translationProp != null) {
					Iterator it_lang = translationProp.getLanguageIterator();
					while (it_lang.hasNext()) {
						String lang = (String) it_lang.next();
						elem = addElement(ct_elem, "translation");
						elem.setAttribute("lang", lang);
						elem.setAttribute("label", translationProp.getLabel(lang));
						elem.setAttribute("descr", translationProp.getDescription(lang));
					}
				}
			}
		}
		// Order edges of a kind are written after all types of that kind. id1 is the edge target
		// and id2 its source: an edge from A to B gives id1=B, id2=A.
		Iterator ctEdgeIt = ctprop.getEdgeIterator();
		while (ctEdgeIt.hasNext()) {
			CGObjectConnection cnx = (CGObjectConnection) (ctEdgeIt.next());

			elem = addElement(conceptTypes, "order");
			elem.setAttribute("id1", (cnx.getTarget()).getId());
			elem.setAttribute("id2", (cnx.getSource()).getId());
		}

		// relation types
		Element relationTypes = addElement(support_elem, "relationTypes");
		Iterator rtIt = rtprop.getIterator();
		while (rtIt.hasNext()) {

			CGObject rt = (CGObject) (rtIt.next());
			SignatureProperty sprop = (SignatureProperty) rt.getProperty("signature");

			rt_elem = addElement(relationTypes, "rtype");
			rt_elem.setAttribute("id", rt.getId());
			if (for_solrerex) {
				rt_elem.setAttribute("label", rt.getId());
			} else {
				rt_elem.setAttribute("label", (String) rt.getPropertyValue("LABEL"));
			}
			rt_elem.setAttribute("idSignature", sprop.getSignatureIdString(" "));
			if (savePosition && !for_solrerex) {
				PositionProperty coord = (PositionProperty) rt.getProperty("position");
				if (coord != null) {
					rt_elem.setAttribute("x", (new StringBuilder()).append(coord.getX()).toString());
					rt_elem.setAttribute("y", (new StringBuilder()).append(coord.getY()).toString());
				}
			}
			if (!for_solrerex) {
				TranslationProperty translationProp = (TranslationProperty) rt.getProperty("TRANSLATION");
				if (translationProp != null) {
					Iterator it_lang = translationProp.getLanguageIterator();
					while (it_lang.hasNext()) {
						String lang = (String) it_lang.next();
						elem = addElement(rt_elem, "translation");
						elem.setAttribute("lang", lang);
						elem.setAttribute("label", translationProp.getLabel(lang));
						elem.setAttribute("descr", translationProp.getDescription(lang));
					}
				}
			}
		}
		Iterator rtEdgeIt = rtprop.getEdgeIterator();
		while (rtEdgeIt.hasNext()) {

			CGObjectConnection cnx = (CGObjectConnection) (rtEdgeIt.next());
			elem = addElement(relationTypes, "order");
			elem.setAttribute("id1", (cnx.getTarget()).getId());
			elem.setAttribute("id2", (cnx.getSource()).getId());
		}

		// nesting types
		Element nestingTypes = addElement(support_elem, "nestingTypes");
		Iterator ntIt = ntprop.getIterator();
		while (ntIt.hasNext()) {

			CGObject nt = (CGObject) (ntIt.next());
			nt_elem = addElement(nestingTypes, "ntype");
			nt_elem.setAttribute("id", nt.getId());
			nt_elem.setAttribute("label", (String) nt.getPropertyValue("LABEL"));
			if (savePosition && !for_solrerex) {
				PositionProperty coord = (PositionProperty) nt.getProperty("position");
				if (coord != null) {
					nt_elem.setAttribute("x", (new StringBuilder()).append(coord.getX()).toString());
					nt_elem.setAttribute("y", (new StringBuilder()).append(coord.getY()).toString());
				}
			}
			if (!for_solrerex) {
				String dim = (String) nt.getPropertyValue("DIMENSION");
				// The module attribute is written only for a non-empty DIMENSION, and never for
				// Solrerex output.
				if ((dim != null) && (dim.length() > 0)) {
					nt_elem.setAttribute("module", (String) nt.getPropertyValue("DIMENSION"));
				}
			}
			if (!for_solrerex) {
				TranslationProperty translationProp = (TranslationProperty) nt.getProperty("TRANSLATION");
				if (translationProp != null) {
					Iterator it_lang = translationProp.getLanguageIterator();
					while (it_lang.hasNext()) {
						String lang = (String) it_lang.next();
						elem = addElement(nt_elem, "translation");
						elem.setAttribute("lang", lang);
						elem.setAttribute("label", translationProp.getLabel(lang));
						elem.setAttribute("descr", translationProp.getDescription(lang));
					}
				}
			}
		}
		Iterator ntEdgeIt = ntprop.getEdgeIterator();
		while (ntEdgeIt.hasNext()) {

			CGObjectConnection cnx = (CGObjectConnection) (ntEdgeIt.next());
			elem = addElement(nestingTypes, "order");

			elem.setAttribute("id1", (cnx.getTarget()).getId());
			elem.setAttribute("id2", (cnx.getSource()).getId());
		}

		// conformity
		conformity = addElement(support_elem, "conformity");
		Iterator markerIt = markerprop.getIterator();
		while (markerIt.hasNext()) {

			CGObject marker = (CGObject) (markerIt.next());
			Element markerElem = addElement(conformity, "marker");
			markerElem.setAttribute("id", marker.getId());
			markerElem.setAttribute("label", (String) marker.getPropertyValue("LABEL"));
			TypeProperty tprop = (TypeProperty) marker.getProperty("type");
			// An untyped marker is still written with its id and label, but no type, after a
			// console message.
			if (tprop == null) {
				System.out.println("marker id=" + marker.getId() + " untyped");
			} else {
				ArrayList<CGObject> types = new ArrayList<CGObject>(tprop.getTypes());
				// Exactly one type goes into an idType attribute. Zero or several types become
				// nested type elements, so an empty type set writes none.
				if (types.size() == 1) {
					markerElem.setAttribute("idType", (types.get(0)).getId());
				} else {
					Iterator it2 = tprop.getTypes().iterator();
					while (it2.hasNext()) {
						CGObject type = (CGObject) (it2.next());
						Element typeElem = addElement(markerElem, "type");
						typeElem.setAttribute("id", type.getId());
					}
				}
			}
		}
		// banned types
		BannedTypesProperty bannedTypes = ctprop.getBannedTypes();
		// Banned types are written only when there are some, and they are written for Solrerex
		// output too. Each banned set becomes one bannedType holding its member types.
		if ((bannedTypes != null) && (bannedTypes.bannedTypeSize() > 0)) {
			Element bannedTypesElt = addElement(support_elem, "bannedTypes");
			Iterator btIt = bannedTypes.getBannedTypesIterator();
			while (btIt.hasNext()) {
				TreeSet<CGObject> bannedType = (TreeSet<CGObject>) btIt.next();
				Element bannedTypeElt = addElement(bannedTypesElt, "bannedType");
				Iterator btsIt = bannedType.iterator();
				while (btsIt.hasNext()) {
					CGObject object = (CGObject) btsIt.next();
					Element typeElem = addElement(bannedTypeElt, "type");
					typeElem.setAttribute("id", object.getId());

				}
			}
		}

		// modules
		if (!for_solrerex) {
			Element modules = addElement(support_elem, "modules");
			Iterator moduleIt = moduleprop.getIterator();
			while (moduleIt.hasNext()) {

				CGObject module = (CGObject) (moduleIt.next());
				Element moduleElem = addElement(modules, "module");
				moduleElem.setAttribute("id", module.getId());
				moduleElem.setAttribute("label", (String) module.getPropertyValue("LABEL"));
				ct_elem = addElement(moduleElem, "conceptTypes");

				// Module members are listed by id. An id that does not resolve in the matching
				// hierarchy is dropped, so a module naming an absent type is written without it.
				Object[] conceptsId = (Object[]) module.getPropertyValue("CONCEPT_TYPE");
				if (conceptsId != null) {
					for (int j = 0; j < conceptsId.length; j++) {
						CGObject type = ctprop.searchById((String) conceptsId[j]);
						if (type != null) {
							elem = addElement(ct_elem, "ctype");
							elem.setAttribute("id", (String) conceptsId[j]);
						}
					}
				}
				rt_elem = addElement(moduleElem, "relationTypes");
				Object[] relationsId = (Object[]) module.getPropertyValue("RELATION_TYPE");
				if (relationsId != null) {
					for (int j = 0; j < relationsId.length; j++) {
						CGObject type = rtprop.searchById((String) relationsId[j]);
						if (type != null) {
							elem = addElement(rt_elem, "rtype");
							elem.setAttribute("id", (String) relationsId[j]);
						}
					}
				}
				nt_elem = addElement(moduleElem, "nestingTypes");
				Object[] nestingsId = (Object[]) module.getPropertyValue("NESTING_TYPE");
				if (nestingsId != null) {
					for (int j = 0; j < nestingsId.length; j++) {
						CGObject type = ntprop.searchById((String) nestingsId[j]);
						if (type != null) {
							elem = addElement(nt_elem, "ntype");
							elem.setAttribute("id", (String) nestingsId[j]);
						}
					}
				}
			}
		}
		return support_elem;
	}

	/**
	 * Create rule DOM element.
	 * 
	 * @param doc
	 *            DOM document which would store the created element
	 * @param rule
	 *            rule to write
	 * @return created DOM element
	 */
	protected static Element createRuleElement(Document doc, CGObject rule) {
		Element rule_elem, elem, elem2;
		String ruleId = rule.getId();
		rule_elem = doc.createElement("rule");
		rule_elem.setAttribute("id", ruleId);
		// The rule becomes two graphs with derived ids, e.g. rule "r1" gives "r1_hypt" and
		// "r1_conc". Nature, set and label are set only on the hypothesis graph.
		Element hypt_elem = addElement(addElement(rule_elem, "hypt"), "graph");
		Element conc_elem = addElement(addElement(rule_elem, "conc"), "graph");
		Element couple_elem = addElement(rule_elem, "conPts");
		hypt_elem.setAttribute("id", ruleId + "_hypt");
		conc_elem.setAttribute("id", ruleId + "_conc");
		// A rule must carry both COREF and FRONTIER; both are used below without null checks.
		CorefProperty corefprop = (CorefProperty) rule.getProperty("COREF");
		FrontierProperty frontierprop = (FrontierProperty) rule.getProperty("FRONTIER");

		String nat = (String) rule.getPropertyValue("graph_type");
		if (nat != null) {
			hypt_elem.setAttribute("nature", nat);
		}
		String set = (String) rule.getPropertyValue("set");
		if (set != null) {
			hypt_elem.setAttribute("set", set);
		}
		String label = (String) rule.getPropertyValue("LABEL");
		if (label != null) {
			hypt_elem.setAttribute("label", label);
		}
		SGGraphProperty gprop = (SGGraphProperty) rule.getProperty("GRAPH_PROPERTY");
		Iterator it = gprop.getConceptIterator();
		while (it.hasNext()) {
			CGObject c = (CGObject) (it.next());
			Boolean isConc = (Boolean) c.getPropertyValue("CONCLUSION");
			String s;

			String idC1 = c.getId();
			// A missing CONCLUSION value counts as hypothesis. Frontier couples are emitted only
			// from hypothesis concepts: idC1 is the hypothesis concept and idC2 each non-null
			// adjacent from FRONTIER, so a concept with two adjacents yields two couple elements.
			if ((isConc == null) || !isConc.booleanValue()) {
				elem = addElement(hypt_elem, "concept");
				elem.setAttribute("id", idC1);
				Vector adjs = frontierprop.getAdjacents(c);
				for (int i = 0; i < adjs.size(); i++) {
					CGObject c2 = (CGObject) (adjs.elementAt(i));
					if (c2 != null) {
						elem2 = addElement(couple_elem, "couple");
						elem2.setAttribute("idC1", idC1);
						elem2.setAttribute("idC2", c2.getId());
					}
				}
			} else {
				elem = addElement(conc_elem, "concept");
				elem.setAttribute("id", idC1);
			}
			TypeProperty tprop = (TypeProperty) c.getProperty("type");
			ArrayList<CGObject> types = new ArrayList<CGObject>(tprop.getTypes());
			if (types.size() == 1) {
				elem.setAttribute("idType", (types.get(0)).getId());
			} else {
				Iterator it2 = tprop.getTypes().iterator();
				while (it2.hasNext()) {
					CGObject type = (CGObject) (it2.next());
					Element elem3 = addElement(elem, "type");
					elem3.setAttribute("id", type.getId());
				}
			}
			// Every concept must carry a referent property. Only individual referents are
			// recorded; any other value writes no referent attribute.
			ReferentProperty refprop = (ReferentProperty) c.getProperty("referent");
			if ((refprop).getValue().equals("individual")) {
				elem.setAttribute("referent", "individual");
				elem.setAttribute("idMarker", refprop.getMarkerId());
			}
			// The rule id prefix keeps coreference classes distinct across rules in one file, e.g.
			// rule "r1" with class "5" gives "r15".
			s = corefprop.getCorefId(c.getId());
			if (s != null) {
				elem.setAttribute("coreferenceClass", ruleId + s);
			}
			// In a rule, coordinates are written whenever present; there is no savePosition or
			// Solrerex switch on this path.
			PositionProperty coord = (PositionProperty) c.getProperty("position");
			if (coord != null) {
				elem.setAttribute("x", (new StringBuilder()).append(coord.getX()).toString());
				elem.setAttribute("y", (new StringBuilder()).append(coord.getY()).toString());
			}

			Iterator ing = gprop.getNestedGraphIterator(c);
			Vector<CGObject> gns = new Vector<CGObject>();
			while (ing.hasNext()) {
				CGObject ng = (CGObject) (ing.next());

				Element nesting_elem = addElement(elem, "nesting");
				nesting_elem.setAttribute("nestGraph", ng.getId());
				TypeProperty tprop2 = (TypeProperty) ng.getProperty("type");
				types = new ArrayList<CGObject>(tprop2.getTypes());
				if (types.size() == 1) {
					nesting_elem.setAttribute("idType", (types.get(0)).getId());
				} else {
					Iterator it2 = tprop2.getTypes().iterator();
					while (it2.hasNext()) {
						CGObject type = (CGObject) (it2.next());
						Element elem3 = addElement(nesting_elem, "type");
						elem3.setAttribute("id", type.getId());
					}
				}
			}
		}
		Iterator relationIt = gprop.getRelationIterator();
		while (relationIt.hasNext()) {
			CGObject r = (CGObject) (relationIt.next());
			Boolean isConc = (Boolean) r.getPropertyValue("CONCLUSION");

			if ((isConc != null) && isConc.booleanValue()) {
				elem = addElement(conc_elem, "relation");
				elem.setAttribute("id", r.getId());
			} else {
				elem = addElement(hypt_elem, "relation");
				elem.setAttribute("id", r.getId());
			}
			TypeProperty tprop = (TypeProperty) r.getProperty("type");
			ArrayList<CGObject> types = new ArrayList<CGObject>(tprop.getTypes());
			if (types.size() == 1) {
				elem.setAttribute("idType", (types.get(0)).getId());
			} else {
				Iterator it2 = tprop.getTypes().iterator();
				while (it2.hasNext()) {
					CGObject type = (CGObject) (it2.next());
					Element elem3 = addElement(elem, "type");
					elem3.setAttribute("id", type.getId());
				}
			}
			PositionProperty coord = (PositionProperty) r.getProperty("position");
			if (coord != null) {
				elem.setAttribute("x", (new StringBuilder()).append(coord.getX()).toString());
				elem.setAttribute("y", (new StringBuilder()).append(coord.getY()).toString());
			}
		}
		Iterator edgeIt = gprop.getEdgeIterator();
		while (edgeIt.hasNext()) {
			CGObject p1, p2;
			CGObjectConnection cnx = (CGObjectConnection) (edgeIt.next());

			// nature 1: the source is the concept end of the edge
			if ((cnx.getSource()).getNature() == 1) {
				p2 = cnx.getSource();
				p1 = cnx.getTarget();
			} else {
				p1 = cnx.getSource();
				p2 = cnx.getTarget();
			}
			Boolean isConc1 = (Boolean) p1.getPropertyValue("CONCLUSION");
			Boolean isConc2 = (Boolean) p2.getPropertyValue("CONCLUSION");
			boolean b1 = (isConc1 != null) && isConc1.booleanValue();
			boolean b2 = (isConc2 != null) && isConc2.booleanValue();

			// An edge whose relation and concept lie on different sides of the rule belongs to
			// neither graph and is dropped. Only edges with both ends in the hypothesis, or both
			// in the conclusion, are written, into that side's graph.
			if (b1 != b2)
				continue;
			elem2 = (b1 ? conc_elem : hypt_elem);
			elem = addElement(elem2, "edge");
			elem.setAttribute("label", (String) cnx.getPropertyValue("NUMORDER"));
			elem.setAttribute("rid", p1.getId());
			elem.setAttribute("cid", p2.getId());
		}
		return rule_elem;
	}

	/**
	 * @param doc DOM document
	 * @param graph cgObject
	 * @param rootGraph cgObject
	 * @return a domElement
	 */
	public static Element createGraphElement(Document doc, CGObject graph, CGObject rootGraph) {
		// Defaults: not for Solrerex, with positions saved.
		return createGraphElement(doc, graph, rootGraph, false, true);
	}

	/**
	 * Create an DOM Element for the specified graph.
	 * 
	 * @param doc
	 *            the DOM document to use to generate the element
	 * @param graph
	 *            the graph to write
	 * @param for_solrerex
	 *            the graph must be exported for an older version of Solrerex
	 * @param savePosition
	 *            is the position must be stored
	 * @return DOM element that represents the graph
	 */
	protected static Element createGraphElement(Document doc, CGObject graph, CGObject rootGraph, boolean for_solrerex,
	        boolean savePosition) {
		Element graph_elem, elem, nesting_elem;

		graph_elem = doc.createElement("graph");
		graph_elem.setAttribute("id", graph.getId());
		String nat = (String) graph.getPropertyValue("graph_type");
		if (nat != null) {
			graph_elem.setAttribute("nature", nat);
		}
		String set = (String) graph.getPropertyValue("set");
		if (set != null) {
			graph_elem.setAttribute("set", set);
		}
		String label = (String) graph.getPropertyValue("LABEL");
		if (label != null) {
			graph_elem.setAttribute("label", label);
		}
		// Pointer attributes go only on prototypic and individual graphs, and pattern only on
		// pattern graphs. pointerType goes with prototypic graphs and pointerMarker with
		// individual ones.
		if (nat != null && nat.equals("prototypic")) {
			String proto = (String) graph.getPropertyValue("pointer");
			if (proto != null) {
				graph_elem.setAttribute("pointer", proto);
				graph_elem.setAttribute("pointerType", (String) graph.getPropertyValue("pointerType"));
			}
		}
		if (nat != null && nat.equals("pattern")) {
			String pattern = (String) graph.getPropertyValue("pattern");
			if (pattern != null) {
				graph_elem.setAttribute("pattern", pattern);
			}
		}
		if (nat != null && nat.equals("individual")) {
			String proto = (String) graph.getPropertyValue("pointer");
			if (proto != null) {
				graph_elem.setAttribute("pointer", proto);
				graph_elem.setAttribute("pointerMarker", (String) graph.getPropertyValue("pointerMarker"));
			}
		}
		SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
		Iterator it = gprop.getConceptIterator();
		while (it.hasNext()) {
			CGObject c = (CGObject) (it.next());
			elem = addElement(graph_elem, "concept");
			elem.setAttribute("id", c.getId());
			TypeProperty tprop = (TypeProperty) c.getProperty("type");
			ArrayList<CGObject> types = new ArrayList<CGObject>(tprop.getTypes());
			if (types.size() == 1) {
				elem.setAttribute("idType", (types.get(0)).getId());
			} else {
				Iterator it2 = tprop.getTypes().iterator();
				while (it2.hasNext()) {
					CGObject type = (CGObject) (it2.next());
					Element elem2 = addElement(elem, "type");
					elem2.setAttribute("id", type.getId());
				}
			}
			ReferentProperty refprop = (ReferentProperty) c.getProperty("referent");
			if ((refprop).getValue().equals("individual")) {
				elem.setAttribute("referent", "individual");
				elem.setAttribute("idMarker", refprop.getMarkerId());
			}

			// Coreference classes are read from the root graph, not from the graph being written,
			// so every graph under one root shares the root's classes. The root id prefix keeps
			// them apart across roots, e.g. root "g2" with class "1" gives "g21". If the root has
			// no COREF property, no coreferenceClass attribute is written.
			CorefProperty corefprop = (CorefProperty) rootGraph.getProperty("COREF");
			if (corefprop != null) {
				String s = corefprop.getCorefId(c.getId());
				if (s != null && rootGraph != null) {
					elem.setAttribute("coreferenceClass", rootGraph.getId() + s);
				}
			}

			if (savePosition && !for_solrerex) {
				PositionProperty coord = (PositionProperty) c.getProperty("position");
				if (coord != null) {
					elem.setAttribute("x", (new StringBuilder()).append(coord.getX()).toString());
					elem.setAttribute("y", (new StringBuilder()).append(coord.getY()).toString());
				}
			}

			Iterator ing = gprop.getNestedGraphIterator(c);
			Vector<CGObject> gns = new Vector<CGObject>();
			while (ing.hasNext()) {
				CGObject ng = (CGObject) (ing.next());

				nesting_elem = addElement(elem, "nesting");
				nesting_elem.setAttribute("nestGraph", ng.getId());
				TypeProperty tprop2 = (TypeProperty) ng.getProperty("type");
				types = new ArrayList<CGObject>(tprop2.getTypes());
				if (types.size() == 1) {
					nesting_elem.setAttribute("idType", (types.get(0)).getId());
				} else {
					Iterator it2 = tprop2.getTypes().iterator();
					while (it2.hasNext()) {
						CGObject type = (CGObject) (it2.next());
						Element elem2 = addElement(nesting_elem, "type");
						elem2.setAttribute("id", type.getId());
					}
				}
			}
		}
		Iterator relationIt = gprop.getRelationIterator();
		while (relationIt.hasNext()) {
			CGObject r = (CGObject) (relationIt.next());
			elem = addElement(graph_elem, "relation");
			elem.setAttribute("id", r.getId());
			TypeProperty tprop = (TypeProperty) r.getProperty("type");
			ArrayList<CGObject> types = new ArrayList<CGObject>(tprop.getTypes());
			if (types.size() == 1) {
				elem.setAttribute("idType", (types.get(0)).getId());
			} else {
				Iterator it2 = tprop.getTypes().iterator();
				while (it2.hasNext()) {
					CGObject type = (CGObject) (it2.next());
					Element elem2 = addElement(elem, "type");
					elem2.setAttribute("id", type.getId());
				}
			}
			if (savePosition && !for_solrerex) {

				PositionProperty coord = (PositionProperty) r.getProperty("position");
				if (coord != null) {
					elem.setAttribute("x", (new StringBuilder()).append(coord.getX()).toString());
					elem.setAttribute("y", (new StringBuilder()).append(coord.getY()).toString());
				}
			}
		}
		Iterator edgeIt = gprop.getEdgeIterator();
		while (edgeIt.hasNext()) {
			CGObject p1, p2;
			CGObjectConnection cnx = (CGObjectConnection) (edgeIt.next());

			// nature 1: the source is the concept end of the edge
			if ((cnx.getSource()).getNature() == 1) {
				p2 = cnx.getSource();
				p1 = cnx.getTarget();
			} else {
				p1 = cnx.getSource();
				p2 = cnx.getTarget();
			}
			// rid is always the relation end and cid the concept end, whichever way the connection
			// was stored. The label carries NUMORDER.
			elem = addElement(graph_elem, "edge");
			elem.setAttribute("label", (String) cnx.getPropertyValue("NUMORDER"));
			elem.setAttribute("rid", p1.getId());
			elem.setAttribute("cid", p2.getId());
		}
		return graph_elem;
	}
}
