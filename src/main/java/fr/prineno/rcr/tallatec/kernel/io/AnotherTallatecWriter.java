/*
 * Serializes conceptual-graph knowledge bases into the cogxml XML format, using the W3C DOM and
 * the JAXP transformer. Each public write method builds a fresh Document with a cogxml root and
 * appends elements made by createSupportElement, createGraphElement and createRuleElement. It then
 * hands the tree to writeDocument, which serializes it with indentation and closes the output.
 * Graph and rule sets are walked root by root through a HierarchyProperty in depth-first order,
 * and each graph is given its root so coreference classes can be named from the root's COREF
 * property. A for_solrerex flag is passed down to drop positions, to drop translations and modules
 * from the support, and to swap some labels for ids. The class has no fields, and settings such as
 * saving positions are read from the ProfileHandler singleton each time an element is built.
 */
package fr.prineno.rcr.tallatec.kernel.io;

import fr.prineno.rcr.tallatec.kernel.CGObject;
import fr.prineno.rcr.tallatec.kernel.CGObjectConnection;
import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.graph.CorefProperty;
import fr.prineno.rcr.tallatec.kernel.graph.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.kernel.graph.MarkerProperty;
import fr.prineno.rcr.tallatec.kernel.graph.ReferentProperty;
import fr.prineno.rcr.tallatec.kernel.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.kernel.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.kernel.property.NatureProperty;
import fr.prineno.rcr.tallatec.kernel.property.PositionProperty;
import fr.prineno.rcr.tallatec.kernel.property.TranslationProperty;
import fr.prineno.rcr.tallatec.kernel.rule.FrontierProperty;
import fr.prineno.rcr.tallatec.kernel.vocabulary.BannedTypesProperty;
import fr.prineno.rcr.tallatec.kernel.vocabulary.HierarchyEditorProperty;
import fr.prineno.rcr.tallatec.kernel.vocabulary.ModuleProperty;
import fr.prineno.rcr.tallatec.kernel.vocabulary.SignatureProperty;
import fr.prineno.rcr.tallatec.kernel.vocabulary.TypeProperty;
import fr.prineno.rcr.tallatec.kernel.vocabulary.Vocabulary;
import fr.prineno.rcr.tallatec.util.LabelUtils;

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

public class AnotherTallatecWriter {
	
	/////////
	// DOM //
	/////////
	
	
	public static Document createDomDocument()  {
		// Returns an empty DOM document from the default JAXP factory, or null when the factory
		// cannot supply a builder; each caller in this class uses the result straight away.
		Document doc = null;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			doc = builder.newDocument();
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			doc = null;
		}
		return doc;
	}	
	
	public static Element addElement(Element parent, String tagName) {
		// The child is created by the parent's owner document, so it belongs to the same document
		// and can be appended without importing; it is returned so calls can be chained, as
		// writeNew does.
		Element elem = parent.getOwnerDocument().createElement(tagName);
		parent.appendChild(elem);
		return elem;
	}
	
	public static void writeDocument(Document doc, OutputStream out) throws Exception {
		// Both short forms fix the encoding to UTF-8, and the writer or stream passed in is closed
		// once the document is written, so a caller cannot reuse it for a second document.
		writeDocument(doc,out,"UTF-8",true);
	}
	
	public static void writeDocument(Document doc, Writer writer) throws Exception {
		writeDocument(doc,writer,"UTF-8",true);
	}
	
	public static void writeDocument(Document doc, Writer writer, String encoding, boolean pretty) throws Exception {
		// Here the encoding only sets the output property and the XML declaration; the characters
		// go to the caller's writer, whose own charset decides the actual bytes. The INDENT
		// property is set to yes on every call.
		DOMSource domSource = new DOMSource(doc);
		StreamResult result = new StreamResult(writer);
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer;
		transformer = tf.newTransformer();
		Properties p = transformer.getOutputProperties();
		p.setProperty(OutputKeys.ENCODING, encoding);
		p.setProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperties(p);
		transformer.transform(domSource, result);
		// Closing here means the writer passed in is owned by this method from the call on.
		writer.close();
	}
	
	public static void writeDocument(Document doc, OutputStream out, String encoding, boolean pretty) throws Exception {
		DOMSource domSource = new DOMSource(doc);

		// The stream is wrapped in a writer of the same encoding given to the transformer, so the
		// declared encoding and the written bytes agree; closing bout at the end also closes out.
		BufferedWriter bout = new BufferedWriter (new OutputStreamWriter(out, encoding));

		StreamResult result = new StreamResult(bout);
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer;
		transformer = tf.newTransformer();
		Properties p = transformer.getOutputProperties();
		p.setProperty(OutputKeys.ENCODING, encoding);
		p.setProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperties(p);
		transformer.transform(domSource, result);
		bout.close();
	}
	
	
	//////////////////////////
	// Writing knowledge base into XML file
	//////////////////////////
	public static void write(File file, CGObject vocabulary, CGObject graphSet, CGObject proto, CGObject pattern, CGObject indivGraphSet, String privileged_language)
	throws Exception {

		// Writes a whole knowledge base to one file in a fixed order: the vocabulary support, then
		// the graph set's locale sections, fact graphs and rules, then prototype, pattern and
		// individual graphs, each set skipped when null. The vocabulary is read without a null
		// test.
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		Element voc = createSupportElement(newdoc, vocabulary,privileged_language);
		root.appendChild(voc);

		if (graphSet != null) {

			Element conformity = createLocaleMarkersElement(newdoc, graphSet);
			if (conformity != null)
				root.appendChild(conformity);

			root.appendChild(createLocaleTypesElement(newdoc, graphSet, privileged_language));

			// GRAPH_HIERARCHY and RULE_HIERARCHY are both read without a null test, so a graph set
			// passed here has to carry both.
			HierarchyProperty hprop = (HierarchyProperty) graphSet.getProperty("GRAPH_HIERARCHY");

			for (Enumeration e = hprop.getRoots().elements(); e.hasMoreElements();) {
				CGObject rootGraph = (CGObject) e.nextElement();
				// Each root is expanded depth first, and every graph in its subtree is written
				// with that root, so coreference classes across the subtree are named after the
				// same root.
				for (Iterator i = hprop.getDepthFirstIterator(rootGraph); i.hasNext();) {
					CGObject graph = (CGObject) i.next();

					// prototype and pattern graphs are written with their own sets
					if (graph.getProperty("pointer") == null && graph.getProperty("pattern") == null) {
						Element graph_elem = createGraphElement(newdoc, graph, rootGraph);
						root.appendChild(graph_elem);
					}
				}
			}

			// Rules management
			HierarchyProperty rulehprop = (HierarchyProperty) graphSet.getProperty("RULE_HIERARCHY");

			// In the rule hierarchy a root is the rule itself and becomes a rule element, while
			// the graphs below it become plain graph elements keyed to the rule for coreference;
			// for example a rule r1 with one graph g5 below it yields rule r1 followed by graph
			// g5.
			for (Enumeration e1 = rulehprop.getRoots().elements(); e1.hasMoreElements();) {
				CGObject rootGraph = (CGObject) e1.nextElement();
				for (Iterator i = rulehprop.getDepthFirstIterator(rootGraph); i.hasNext();) {
					CGObject graph = (CGObject) i.next();
					if (graph == rootGraph) {
						Element rule_elem = createRuleElement(newdoc, graph);
						root.appendChild(rule_elem);
					} else {
						Element graph_elem = createGraphElement(newdoc,
								graph, rootGraph);
						root.appendChild(graph_elem);
					}
				}
			}
		}

		if (proto != null) {			
			HierarchyProperty protoprop = (HierarchyProperty)proto.getProperty("GRAPH_HIERARCHY");

			// All graphs of the prototype set are written here, whatever their pointer property,
			// each with its own root for coreference naming.
			for (Enumeration e = protoprop.getRoots().elements(); e.hasMoreElements();) {
				CGObject rootGraph = (CGObject) e.nextElement();
				for (Iterator i = protoprop.getDepthFirstIterator(rootGraph); i.hasNext();) {
					CGObject graph = (CGObject)i.next();		
					Element graph_elem = createGraphElement(newdoc, graph, rootGraph);
					root.appendChild(graph_elem);				
				}
			}
		}
		
		if (pattern != null) {			
			HierarchyProperty patternprop = (HierarchyProperty)pattern.getProperty("GRAPH_HIERARCHY");

			for (Enumeration e = patternprop.getRoots().elements(); e.hasMoreElements();) {
				CGObject rootGraph = (CGObject) e.nextElement();
				for (Iterator i = patternprop.getDepthFirstIterator(rootGraph); i.hasNext();) {
					CGObject graph = (CGObject)i.next();
					Element graph_elem = createGraphElement(newdoc, graph, rootGraph);
					root.appendChild(graph_elem);				
				}
			}
		}
		
		if (indivGraphSet != null) {			
			// Individual graphs are written like the prototype set; createGraphElement adds
			// pointer and pointerMarker to those whose nature is individual.
			HierarchyProperty indivGprop = (HierarchyProperty)indivGraphSet.getProperty("GRAPH_HIERARCHY");

			for (Enumeration e = indivGprop.getRoots().elements(); e.hasMoreElements();) {
				CGObject rootGraph = (CGObject) e.nextElement();
				for (Iterator i = indivGprop.getDepthFirstIterator(rootGraph); i.hasNext();) {
					CGObject graph = (CGObject)i.next();
					Element graph_elem = createGraphElement(newdoc, graph, rootGraph);
					root.appendChild(graph_elem);				
				}
			}
		}

		// The FileOutputStream is closed by writeDocument through the writer that wraps it.
		writeDocument(newdoc, new FileOutputStream(file.getPath()));
	}

	public void writeOntology(File file, CGObject vocabulary, CGObject proto, CGObject pattern, String privileged_language) throws Exception {

		// Writes the support with the prototype and pattern graphs only, with no fact graphs,
		// rules or locale sections; it is an instance method though it reads no instance state.
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		Element voc = createSupportElement(newdoc, vocabulary, privileged_language);
		root.appendChild(voc);
				
		if (proto != null) {			
			HierarchyProperty protoprop = (HierarchyProperty)proto.getProperty("GRAPH_HIERARCHY");

			for (Enumeration e = protoprop.getRoots().elements(); e.hasMoreElements();) {
				CGObject rootGraph = (CGObject) e.nextElement();
				for (Iterator i = protoprop.getDepthFirstIterator(rootGraph); i.hasNext();) {
					CGObject graph = (CGObject)i.next();		
					Element graph_elem = createGraphElement(newdoc, graph, rootGraph);
					root.appendChild(graph_elem);				
				}
			}
		}
		
		if (pattern != null) {			
			HierarchyProperty patternprop = (HierarchyProperty)pattern.getProperty("GRAPH_HIERARCHY");

			for (Enumeration e = patternprop.getRoots().elements(); e.hasMoreElements();) {
				CGObject rootGraph = (CGObject) e.nextElement();
				for (Iterator i = patternprop.getDepthFirstIterator(rootGraph); i.hasNext();) {
					CGObject graph = (CGObject)i.next();
					Element graph_elem = createGraphElement(newdoc, graph, rootGraph);
					root.appendChild(graph_elem);				
				}
			}
		}

		writeDocument(newdoc, new FileOutputStream(file.getPath()));
	}

	//////////////////////////
	// Writing vocabulary
	//////////////////////////
	public static void writeVocabulary(Writer out,CGObject vocabulary,boolean for_solrerex,String privileged_language) throws Exception {
		// The support is built with the caller's solrerex flag, so in that mode concept and
		// relation labels become ids and translations and modules are left out.
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		Element voc = createSupportElement(newdoc, "support", vocabulary, for_solrerex,privileged_language);
		root.appendChild(voc);

		writeDocument(newdoc,out);
	}


	public static void createGraphSetElements(Document doc,Element root,CGObject graphset) {

		// Appends the set's graphs and rules straight under the given root in the same order as
		// writeGraphSet, but with no locale sections, no skipping of prototype or pattern graphs,
		// and always in non-solrerex mode; both hierarchies are read without a null test.
		HierarchyProperty hprop = (HierarchyProperty)graphset.getProperty("GRAPH_HIERARCHY");

		for (Enumeration e = hprop.getRoots().elements(); e.hasMoreElements();) {
			CGObject rootGraph = (CGObject) e.nextElement();
			for (Iterator i = hprop.getDepthFirstIterator(rootGraph); i.hasNext();) {
				CGObject graph = (CGObject)i.next();		
				Element graph_elem = createGraphElement(doc, graph, rootGraph);
				root.appendChild(graph_elem);				
			}
		}
		HierarchyProperty rulehprop = (HierarchyProperty)graphset.getProperty("RULE_HIERARCHY");
		
		for (Enumeration e1 = rulehprop.getRoots().elements(); e1.hasMoreElements();) {
			CGObject rootGraph = (CGObject) e1.nextElement();
			for (Iterator i = rulehprop.getDepthFirstIterator(rootGraph); i.hasNext();) {
				CGObject graph = (CGObject)i.next();
				if (graph == rootGraph)
				{	Element rule_elem = createRuleElement(root.getOwnerDocument(),graph);
					root.appendChild(rule_elem);									
				}
				else
				{
					Element graph_elem =
						createGraphElement(doc, graph, rootGraph);
					root.appendChild(graph_elem);
				}
			}
		}
	}

	public static void writeGraphSet(File file, CGObject graphSet, String privileged_language) throws Exception {
		// The file is written as UTF-8 in non-solrerex mode, and writeDocument closes the writer
		// and with it the file stream.
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		writeGraphSet(out, graphSet, false, privileged_language);
	}


	protected static Element createLocaleMarkersElement(Document doc, CGObject graphSet) {
		// Returns null when the graph set has no LOCALE_MARKERS property or it is empty, and each
		// caller appends the result only when it is non-null.
		MarkerProperty local_mp = (MarkerProperty) graphSet.getProperty("LOCALE_MARKERS");
		if (local_mp != null && local_mp.getCount()>0) {
			Element conformity = doc.createElement("conformity");

			for (Iterator iii = local_mp.getIterator(); iii.hasNext();) {

				CGObject marker = (CGObject)iii.next();
				Element markerElem = addElement(conformity,"marker");
				markerElem.setAttribute("id",marker.getId());
				markerElem.setAttribute("label",(String)marker.getPropertyValue("LABEL"));

				// A marker with exactly one type gets an idType attribute; with zero or several it
				// gets one type child per type instead. Example: types {t1} give idType="t1",
				// types {t1, t2} give two type children. A marker without a type property gets
				// neither.
				TypeProperty tprop = (TypeProperty) marker.getProperty("type");
				if (tprop != null) {
					ArrayList<CGObject> types = new ArrayList<CGObject>(tprop.getTypes());
					if (types.size()==1)
						markerElem.setAttribute("idType",types.get(0).getId());
					else
						for (CGObject type : tprop.getTypes())
							addElement(markerElem, "type").setAttribute("id", type.getId());	
				}
			}
			return conformity;
		}
		return null;
	}

	protected static Element createLocaleTypesElement(Document doc, CGObject graphSet, String privileged_language) {
		// Builds a throwaway Vocabulary from the graph set's UNDEF_* hierarchies so that
		// createSupportElement, which looks up vocabulary keys only, can render them; each
		// hierarchy is given the key it would have in a vocabulary, for example UNDEF_CT_HIERARCHY
		// is filed as CONCEPT_TYPE_HIERARCHY.
		Vocabulary local_voc = new Vocabulary();
		HierarchyProperty hp = (HierarchyProperty) graphSet.getProperty("UNDEF_CT_HIERARCHY");
		// setKey is called on the object returned by getProperty, and all three UNDEF hierarchies
		// are used without a null test.
		hp.setKey("CONCEPT_TYPE_HIERARCHY");
		local_voc.addProperty(hp);

		hp = (HierarchyProperty) graphSet.getProperty("UNDEF_RT_HIERARCHY");
		hp.setKey("RELATION_TYPE_HIERARCHY");
		local_voc.addProperty(hp);

		hp = (HierarchyProperty) graphSet.getProperty("UNDEF_NT_HIERARCHY");
		hp.setKey("NESTING_TYPE_HIERARCHY");
		local_voc.addProperty(hp);

		// Empty marker and module tables are added because createSupportElement iterates MARKERS
		// and MODULES without null tests; they yield an empty conformity element and an empty
		// modules element.
		local_voc.addProperty(new NatureProperty(9));
		local_voc.addProperty(new MarkerProperty("MARKERS", new Hashtable<>(), new Hashtable<>()));
		local_voc.addProperty(new ModuleProperty("MODULES", new Hashtable<>(), new Hashtable<>()));

		// for_solrerex is false, so labels, translations and an empty modules element are written
		// here.
		Element localeTypes = createSupportElement(doc,"localeTypes", local_voc, false,privileged_language);
		return localeTypes;
	}

	public static void writeGraphSet(Writer out, CGObject graphSet, boolean for_solrerex, String privileged_language) throws Exception {
		// Unlike write, every graph in GRAPH_HIERARCHY is written here, prototype and pattern
		// graphs included, and the solrerex flag reaches each graph element.
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		// Solrerex output omits locale markers and locale types.
		if (!for_solrerex) {
			Element conformity = createLocaleMarkersElement(newdoc, graphSet);
			if (conformity != null)
				root.appendChild(conformity);

			root.appendChild(createLocaleTypesElement(newdoc, graphSet, privileged_language));
		}

		HierarchyProperty hprop = (HierarchyProperty)graphSet.getProperty("GRAPH_HIERARCHY");

		for (Enumeration e = hprop.getRoots().elements(); e.hasMoreElements();) {

			CGObject rootGraph = (CGObject) e.nextElement();
			for (Iterator i = hprop.getDepthFirstIterator(rootGraph); i.hasNext();) {
				CGObject graph = (CGObject)i.next();		
				Element graph_elem = createGraphElement(newdoc, graph, rootGraph, for_solrerex);
				root.appendChild(graph_elem);				
			}
		}

		HierarchyProperty rulehprop = (HierarchyProperty)graphSet.getProperty("RULE_HIERARCHY");

		// A graph set without RULE_HIERARCHY writes no rules.
		if (rulehprop != null){
			for (Enumeration e1 = rulehprop.getRoots().elements(); e1.hasMoreElements();) {
				CGObject rootGraph = (CGObject) e1.nextElement();
				for (Iterator i = rulehprop.getDepthFirstIterator(rootGraph); i.hasNext();) {
					CGObject graph = (CGObject)i.next();
					if (graph == rootGraph)
					{	Element rule_elem = createRuleElement(newdoc,graph);
						root.appendChild(rule_elem);									
					}
					else
					{
						Element graph_elem =
							createGraphElement(newdoc, graph, rootGraph, for_solrerex);
						root.appendChild(graph_elem);
					}
				}
			}
		}
		writeDocument(newdoc,out);
	}

	public void writeRootGraph(Writer out, CGObject graph, CGObject graphSet, boolean for_solrerex) throws Exception {
		// Writes only the subtree under the root that is the same object as graph; roots are
		// compared by identity, so if graph is not a root the output holds an empty cogxml
		// element.
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		HierarchyProperty hprop = (HierarchyProperty) graphSet.getProperty("GRAPH_HIERARCHY");

		for (Enumeration e = hprop.getRoots().elements(); e.hasMoreElements();) {
			CGObject rootGraph = (CGObject) e.nextElement();
			if (rootGraph == graph) {
				for (Iterator i = hprop.getDepthFirstIterator(rootGraph); i
				.hasNext();) {
					CGObject g = (CGObject) i.next();
					Element graph_elem = createGraphElement(newdoc, g,
							rootGraph, for_solrerex);
					root.appendChild(graph_elem);
				}
			}
		}

		writeDocument(newdoc, out);

	}


	public static void writeGraphForSolrerex(Writer out, CGObject graph) throws Exception {
		// The graph is passed as its own root, so its coreference classes come from its own COREF
		// property and start with its own id; no support or locale sections are written.
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		Element graph_elem = createGraphElement(newdoc, graph, graph, true);
		root.appendChild(graph_elem);

		writeDocument(newdoc, out);
	}

	public static void writeGraph(Writer out, CGObject graph,CGObject graphSet, String privileged_language) throws Exception {
		// Writes one graph with its graph set's locale markers and locale types, always in
		// non-solrerex mode; the graph again acts as its own root for coreference naming.
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		Element conformity = createLocaleMarkersElement(newdoc, graphSet);
		if (conformity != null)
			root.appendChild(conformity);

		root.appendChild(createLocaleTypesElement(newdoc,graphSet,privileged_language));

		Element graph_elem = createGraphElement(newdoc, graph, graph, false);
		root.appendChild(graph_elem);

		writeDocument(newdoc,out);
	}

	public static void writeRule(Writer out, CGObject rule) throws Exception {
		// Writes one rule with its hypothesis, conclusion and coupling points, with no support or
		// locale sections.
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		Element graph_elem = createRuleElement(newdoc, rule);
		root.appendChild(graph_elem);

		writeDocument(newdoc,out);
	}


	//////////////////////////
	// Creating a new support
	//////////////////////////
	// Create a new knowledge base with a minimal support and an empty graph
	public static byte[] writeNew(String language, boolean withRelation) throws Exception {
		// Builds a fixed starting document instead of serializing objects: concept type _ct0,
		// optionally relation type _rt0, nesting type _nt0, an empty conformity section and one
		// empty fact graph _g1 in default_set. Each type has one translation in the given language
		// repeating its label, with an empty description.
		Document newdoc = createDomDocument();
		Element root = newdoc.createElement("cogxml");
		newdoc.appendChild(root);

		Element voc = addElement(root,"support");
		voc.setAttribute("name","vocabulary");
		Element elem = addElement(addElement(voc,"conceptTypes"), "ctype");
		elem.setAttribute("id","_ct0");
		elem.setAttribute("label","Top");
		Element transElem = addElement(elem, "translation");
		transElem.setAttribute("lang",language);
		transElem.setAttribute("label","Top");
		transElem.setAttribute("descr","");
		Element rtElem = addElement(voc,"relationTypes");

		if (withRelation)
		{	elem = addElement(rtElem,"rtype");
			elem.setAttribute("id","_rt0");
			elem.setAttribute("label","Link");
			// The signature lists one concept type id per relation argument, separated by spaces,
			// the same form createSupportElement writes through getSignatureIdString(" ").
			elem.setAttribute("idSignature", "_ct0 _ct0");
			transElem = addElement(elem, "translation");
			transElem.setAttribute("lang",language);
			transElem.setAttribute("label","Link");
			transElem.setAttribute("descr","");
		}

		elem = addElement(addElement(voc,"nestingTypes"),"ntype");
		elem.setAttribute("id","_nt0");
		elem.setAttribute("label","Nesting");
		transElem = addElement(elem, "translation");
		transElem.setAttribute("lang", language);
		transElem.setAttribute("label","Nesting");
		transElem.setAttribute("descr","");

		Element conformity = addElement(voc,"conformity");

		Element graph_elem =
			addElement(root,"graph");
		graph_elem.setAttribute("id","_g1");
		graph_elem.setAttribute("nature","fact");
		graph_elem.setAttribute("set","default_set");

		// Closing a ByteArrayOutputStream has no effect, so its bytes can still be read after
		// writeDocument closes it.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeDocument(newdoc, out);
		return out.toByteArray();
	}


	protected static Element createSupportElement(Document doc, CGObject vocabulary, String privileged_language) {
		// The short form always builds a support element in non-solrerex mode.
		return createSupportElement(doc, "support", vocabulary, false,privileged_language);
	}

	/**
	 * In solrerex mode, concept and relation labels are replaced by ids. Positions, translations
	 * and modules are left out. Banned types are written in both modes.
	 */
	protected static Element createSupportElement(Document doc, String tagName, CGObject vocabulary, boolean for_solrerex,String privilegedLanguage) {

		// Sections are appended in a fixed order: conceptTypes, relationTypes, nestingTypes,
		// conformity, then bannedTypes only when some exist and modules only outside solrerex
		// mode. Each type section lists its types before its order pairs.
		Element support_elem = doc.createElement(tagName);

		//	general section
		HierarchyEditorProperty hep = (HierarchyEditorProperty)ProfileHandler.instance().getProperty("general", "vocabulary_editors");
		// All five properties are read without null tests, so the vocabulary has to carry every
		// one of them.
		HierarchyProperty ctprop =
			(HierarchyProperty) vocabulary.getProperty("CONCEPT_TYPE_HIERARCHY");
		HierarchyProperty rtprop =
			(HierarchyProperty) vocabulary.getProperty("RELATION_TYPE_HIERARCHY");
		HierarchyProperty ntprop =
			(HierarchyProperty) vocabulary.getProperty("NESTING_TYPE_HIERARCHY");
		MarkerProperty markerprop =
			(MarkerProperty) vocabulary.getProperty("MARKERS");
		ModuleProperty moduleprop =
			(ModuleProperty) vocabulary.getProperty("MODULES");	        	        	

		support_elem.setAttribute("name",(String) vocabulary.getPropertyValue("name"));

		Element conceptTypes = addElement(support_elem,"conceptTypes");
		for (Iterator i = ctprop.getIterator(); i.hasNext();) {
			CGObject ct = (CGObject) i.next();
			Element ct_elem = addElement(conceptTypes, "ctype");
			ct_elem.setAttribute("id", ct.getId());
			// Solrerex mode writes the id in place of the label.
			if (for_solrerex)
				ct_elem.setAttribute("label", ct.getId());
			else
				if (((Vocabulary) vocabulary).isMultiLingual()) {
					String s = LabelUtils.getLabel(ct, privilegedLanguage);
					if (s.length() == 0)
						ct_elem.setAttribute("label", (String) ct.getPropertyValue("LABEL"));		        			
					else
						ct_elem.setAttribute("label", s  );
				}
				else
					ct_elem.setAttribute("label",
							(String) ct
							.getPropertyValue("LABEL"));

			if (hep.savePosition(0) && !for_solrerex) {
				PositionProperty coord = (PositionProperty) ct
				.getProperty("position");
				if (coord != null) {
					ct_elem.setAttribute("x", "" + coord.getX());
					ct_elem.setAttribute("y", "" + coord.getY());
				}
			}
			// Each translation language becomes one translation child holding that language's
			// label and description.
			if (!for_solrerex) {
				TranslationProperty translationProp = ((TranslationProperty)ct.getProperty("TRANSLATION"));
				if (translationProp!=null) {    					
					Iterator<String> it_lang = translationProp.getLanguageIterator();
					while (it_lang.hasNext()){
						String lang = it_lang.next();
						Element translationElem = addElement(ct_elem, "translation");
						translationElem.setAttribute("lang",lang);
						translationElem.setAttribute("label", translationProp.getLabel(lang));
						translationElem.setAttribute("descr", translationProp.getDescription(lang));  	     					
					}
				}
			}			   	        		
		}
		// Each hierarchy edge becomes an order element with the connection's target as id1 and its
		// source as id2; relation and nesting types use the same order below.
		for (Iterator i = ctprop.getEdgeIterator(); i.hasNext();) {
			CGObjectConnection cnx = (CGObjectConnection) i.next();
			Element elem = addElement(conceptTypes,"order");
			elem.setAttribute("id1",
					cnx.getTarget().getId());
			elem.setAttribute("id2",
					cnx.getSource().getId());
		}

		Element relationTypes = addElement(support_elem,"relationTypes");
		for (Iterator i = rtprop.getIterator(); i.hasNext();) {
			CGObject rt = (CGObject) i.next();
			SignatureProperty sprop = (SignatureProperty) rt
			.getProperty("signature");
			Element rt_elem = addElement(relationTypes, "rtype");
			rt_elem.setAttribute("id", rt.getId());
			// Relation labels come from LABEL only, with no privileged-language lookup as for
			// concept types.
			if (for_solrerex)
				rt_elem.setAttribute("label", rt.getId());
			else
				rt_elem.setAttribute("label",
						(String) rt.getPropertyValue("LABEL"));
			// Each relation type needs a signature property, read without a null test; its ids are
			// joined with single spaces.
			rt_elem.setAttribute("idSignature", sprop.getSignatureIdString(" "));
			if (hep.savePosition(1) && !for_solrerex) {
				PositionProperty coord = (PositionProperty) rt
				.getProperty("position");
				if (coord != null) {
					rt_elem.setAttribute("x", "" + coord.getX());
					rt_elem.setAttribute("y", "" + coord.getY());
				}
			}
			if (!for_solrerex) {
				TranslationProperty translationProp = ((TranslationProperty)rt.getProperty("TRANSLATION"));
				if (translationProp!=null) {     					
					Iterator<String> it_lang = translationProp.getLanguageIterator();
					while (it_lang.hasNext()){
						String lang = it_lang.next();
						Element translationElem = addElement(rt_elem, "translation");
						translationElem.setAttribute("lang",lang);
						translationElem.setAttribute("label", translationProp.getLabel(lang));
						translationElem.setAttribute("descr", translationProp.getDescription(lang));  	     					
					}
				}
			}			    	        		    	            	        
		}
		for (Iterator i = rtprop.getEdgeIterator(); i.hasNext();) {
			CGObjectConnection cnx = (CGObjectConnection) i.next();
			Element elem = addElement(relationTypes,"order");
			elem.setAttribute("id1",cnx.getTarget().getId());
			elem.setAttribute("id2",cnx.getSource().getId());
		}

		Element nestingTypes = addElement(support_elem,"nestingTypes");
		for (Iterator i = ntprop.getIterator(); i.hasNext();) {
			CGObject nt = (CGObject) i.next();
			// Nesting types keep their LABEL even in solrerex mode; only concept and relation
			// labels are swapped for ids.
			Element nt_elem = addElement(nestingTypes, "ntype");
			nt_elem.setAttribute("id", nt.getId());
			nt_elem.setAttribute("label",
					(String) nt.getPropertyValue("LABEL"));
			if (hep.savePosition(2) && !for_solrerex) {
				PositionProperty coord = (PositionProperty) nt
				.getProperty("position");
				if (coord != null) {
					nt_elem.setAttribute("x", "" + coord.getX());
					nt_elem.setAttribute("y", "" + coord.getY());
				}
			}
			if (!for_solrerex) {	
				// The DIMENSION value is written as the module attribute only when it is non-null
				// and non-empty.
				String dim = (String)nt.getPropertyValue("DIMENSION");
				if (dim != null && dim.length()>0)
					nt_elem.setAttribute("module",(String)nt.getPropertyValue("DIMENSION"));    					
			}

			if (!for_solrerex) {
				TranslationProperty translationProp = ((TranslationProperty)nt.getProperty("TRANSLATION"));
				if (translationProp!=null) {
					Iterator<String> it_lang = translationProp.getLanguageIterator();
					while (it_lang.hasNext()){
						String lang = it_lang.next();
						Element translationElem = addElement(nt_elem, "translation");
						translationElem.setAttribute("lang",lang);
						translationElem.setAttribute("label", translationProp.getLabel(lang));
						translationElem.setAttribute("descr", translationProp.getDescription(lang));  	     					
					}
				}
			}    		    	            	        
		}
		for (Iterator i = ntprop.getEdgeIterator(); i.hasNext();) {
			CGObjectConnection cnx = (CGObjectConnection) i.next();
			Element elem = addElement(nestingTypes, "order");
			elem.setAttribute("id1", cnx.getTarget().getId());
			elem.setAttribute("id2", cnx.getSource().getId());
		}

		// The conformity element is always created, and it stays empty when the vocabulary has no
		// markers.
		Element conformity = addElement(support_elem,"conformity");

		//  Marker section
		for (Iterator iii = markerprop.getIterator(); iii.hasNext();) {
			CGObject marker = (CGObject) iii.next();
			Element markerElem = addElement(conformity,"marker");
			markerElem.setAttribute("id",marker.getId());
			markerElem.setAttribute("label",(String)marker.getPropertyValue("LABEL"));
			TypeProperty tprop = (TypeProperty) marker.getProperty("type");

			// An untyped marker is reported on standard output and written with only its id and
			// label; typed markers follow the same one-type rule as locale markers.
			if (tprop == null)
				System.out.println("marker id="+marker.getId()+" untyped");
			else
			{
				ArrayList<CGObject> types = new ArrayList<CGObject>(tprop.getTypes());
				if (types.size()==1)
				markerElem.setAttribute("idType",types.get(0).getId());
				else
					for (CGObject type : tprop.getTypes())
						addElement(markerElem, "type").setAttribute("id", type.getId());		
			}
		
		}		
	
		// Add banned types 
		BannedTypesProperty bannedTypes = ctprop.getBannedTypes();
		// Banned types come from the concept type hierarchy; each iterator entry is a TreeSet of
		// concept types that becomes one bannedType element with a type child per member, and no
		// bannedTypes element appears when there are none.
		if (bannedTypes != null && bannedTypes.bannedTypeSize() > 0){
			Element bannedTypesElt = addElement(support_elem,"bannedTypes");
			for (Iterator btIt = bannedTypes.getBannedTypesIterator(); btIt.hasNext();){
				TreeSet<CGObject> bannedType = (TreeSet<CGObject>) btIt.next();
				Element bannedTypeElt = addElement(bannedTypesElt, "bannedType");
				for (CGObject object : bannedType) {
					addElement(bannedTypeElt, "type").setAttribute("id", object.getId());
				}
			}
		}

		//  Modules section
		if (!for_solrerex) {
			// Each module always gets conceptTypes, relationTypes and nestingTypes children, even
			// empty ones; an id stored on the module is written only if searchById finds it in the
			// matching hierarchy.
			Element modules = addElement(support_elem,"modules");
			for (Iterator iii = moduleprop.getIterator(); iii.hasNext();) {
				CGObject module = (CGObject) iii.next();
				Element moduleElem = addElement(modules,"module");
				moduleElem.setAttribute("id",module.getId());
				moduleElem.setAttribute("label",(String)module.getPropertyValue("LABEL"));

				Element ct_elem = addElement(moduleElem,"conceptTypes");
				// CONCEPT_TYPE is read as an array of id strings; a null array writes no children,
				// and RELATION_TYPE and NESTING_TYPE are handled the same way.
				Object[] conceptsId = (Object[])module.getPropertyValue("CONCEPT_TYPE");
				if (conceptsId!=null) {
					for (int i=0; i<conceptsId.length; i++) {
						CGObject type = (CGObject)ctprop.searchById((String)conceptsId[i]);
						if (type != null) {
							Element concept_type_elem = addElement(ct_elem,"ctype");
							concept_type_elem.setAttribute("id",(String)conceptsId[i]);
						}
					}
				}

				Element rt_elem = addElement(moduleElem,"relationTypes");
				Object[] relationsId = (Object[])module.getPropertyValue("RELATION_TYPE");
				if (relationsId!=null) {
					for (int i=0; i<relationsId.length; i++) {
						CGObject type = (CGObject)rtprop.searchById((String)relationsId[i]);
						if (type != null) {
							Element relation_type_elem = addElement(rt_elem,"rtype");
							relation_type_elem.setAttribute("id",(String)relationsId[i]);
						}
					}
				}

				Element nt_elem = addElement(moduleElem,"nestingTypes");
				Object[] nestingsId = (Object[])module.getPropertyValue("NESTING_TYPE");
				if (nestingsId!=null) {
					for (int i=0; i<nestingsId.length; i++) {
						CGObject type = (CGObject)ntprop.searchById((String)nestingsId[i]);
						if (type != null) {
							Element nesting_type_elem = addElement(nt_elem,"ntype");
							nesting_type_elem.setAttribute("id",(String)nestingsId[i]);
						}
					}
				}
			}
		}
		return support_elem;
	}

	// Create a Rule element
	@SuppressWarnings("unchecked")
	protected static Element
	createRuleElement(Document doc, CGObject rule) {
		// A rule is held as one graph whose concepts and relations carry a CONCLUSION flag; this
		// splits it into a hypothesis graph and a conclusion graph, plus conPts couples for the
		// frontier. The rule's nature, set and label go on the hypothesis graph only.
		String ruleId = rule.getId();
		Element rule_elem = doc.createElement("rule");
		rule_elem.setAttribute("id",ruleId);

		Element hypt_elem = addElement(addElement(rule_elem, "hypt"), "graph");
		Element conc_elem = addElement(addElement(rule_elem, "conc"), "graph");
		Element couple_elem = addElement(rule_elem, "conPts");

		// Sub-graph ids are derived from the rule id, so rule r2 gives r2_hypt and r2_conc.
		hypt_elem.setAttribute("id", ruleId+"_hypt");
		conc_elem.setAttribute("id", ruleId+"_conc");

		//			getting the coref and frontier properties
		CorefProperty corefprop = (CorefProperty)rule.getProperty("COREF");
		FrontierProperty frontierprop = (FrontierProperty)rule.getProperty("FRONTIER");

		// attributes of the hypothesis graph
		String nat = (String)rule.getPropertyValue("graph_type");
		if (nat != null)
			hypt_elem.setAttribute("nature",nat);
		String set = (String)rule.getPropertyValue("set");
		if (set != null)
			hypt_elem.setAttribute("set",set);
		String label = (String)rule.getPropertyValue("LABEL");
		if (label != null)
			hypt_elem.setAttribute("label",label);


		SGGraphProperty gprop = (SGGraphProperty)rule.getProperty("GRAPH_PROPERTY");	    	 
		FactGraphEditorProperty gep = (FactGraphEditorProperty)ProfileHandler.instance().getProperty("general", "fact_graph_editor"); 


		//*******************************************
		// managing the concepts

		for (Iterator i = gprop.getConceptIterator(); i.hasNext();)
		{	CGObject c = (CGObject)i.next();
		Element concept_elem;	
		Boolean isConc = (Boolean)c.getPropertyValue("CONCLUSION");
		String idC1 = c.getId();

		// A null or false CONCLUSION puts the concept in the hypothesis. Only hypothesis concepts
		// are checked for frontier neighbours, and each non-null neighbour adds one couple from
		// this concept to it.
		if (isConc == null || !isConc)
		{
			concept_elem = addElement(hypt_elem, "concept");
			concept_elem.setAttribute("id", idC1);

			//              ******* Coupling points
			CGObject c2;

			Vector adjs = frontierprop.getAdjacents(c);
			for (int i2 = 0; i2 < adjs.size(); i2++) {
				c2 = (CGObject) adjs.elementAt(i2);
				if (c2 != null)
				{
					Element el = addElement(couple_elem, "couple");
					el.setAttribute("idC1", idC1);
					el.setAttribute("idC2", ((CGObject) c2).getId());

				}
			}
		}
		else concept_elem = addElement(conc_elem, "concept");
		// The id is set after the branch so that conclusion concepts get it too.
		concept_elem.setAttribute("id", idC1);

		// ******* type
		TypeProperty tprop = (TypeProperty) c.getProperty("type");
		ArrayList<CGObject> types = new ArrayList<CGObject>(tprop.getTypes());
		// Zero or several types give one type child each; exactly one gives an idType attribute.
		if (types.size()!=1)
			for (CGObject type : tprop.getTypes())
				addElement(concept_elem, "type").setAttribute("id", type.getId());
		else
			concept_elem.setAttribute("idType",types.get(0).getId());

		// ******* referent
		ReferentProperty refprop = (ReferentProperty)c.getProperty("referent");
		// Only an individual referent is written, with its marker id; any other referent value
		// adds no attribute.
		if (refprop.getValue().equals("individual"))
		{	concept_elem.setAttribute("referent","individual");
		concept_elem.setAttribute("idMarker",
				refprop.getMarkerId());
		}		    	

		// ******* coref
		String s = corefprop.getCorefId(c.getId());
		if (s != null)
			concept_elem.setAttribute("coreferenceClass",rule.getId()
					+ s);

		// ******* position
		PositionProperty coord = (PositionProperty) c
		.getProperty("position");
		// Rule positions are written whenever present, without the profile and solrerex checks
		// used by createGraphElement.
		if (coord != null) {
			concept_elem.setAttribute("x", "" + coord.getX());
			concept_elem.setAttribute("y", "" + coord.getY());
		}

		// ******* nestings
		Iterator ing;
		Element nesting_elem;

		ing = gprop.getNestedGraphIterator(c);
		Vector<String> vt = new Vector<String>();

		// Each graph nested in the concept becomes a nesting element with the nested graph's id
		// and its type, using the same one-type rule as concepts.
		for (; ing.hasNext();) {
			CGObject ng = (CGObject) ing.next();
			nesting_elem = addElement(concept_elem, "nesting");
			nesting_elem.setAttribute("nestGraph", ng.getId());

			tprop = (TypeProperty) ng.getProperty("type");
			types = new ArrayList<CGObject>(tprop.getTypes());
			if (types.size()==1)
				nesting_elem.setAttribute("idType",types.get(0).getId());
			else
				for (CGObject type : tprop.getTypes())
					addElement(nesting_elem, "type").setAttribute("id", type.getId());
		}
		} // end of treatment of an element of ConceptIterator


		//*******************************************
		// managing the relations

		Iterator it = gprop.getRelationIterator();
		Element relation_elem;

		for (; it.hasNext();) {
			CGObject r = (CGObject) it.next();
			{
				Boolean isConc = (Boolean)r.getPropertyValue("CONCLUSION");
				// Relations are split like concepts: a true CONCLUSION sends them to the
				// conclusion graph, a null or false one to the hypothesis.
				if (isConc != null && isConc)
				{
					relation_elem = addElement(conc_elem, "relation");
					relation_elem.setAttribute("id", r.getId());
				}
				else
				{
					relation_elem = addElement(hypt_elem, "relation");
					relation_elem.setAttribute("id", r.getId());		    		

				};


				//****** type
				TypeProperty tprop = (TypeProperty) r
				.getProperty("type");
				ArrayList<CGObject> types = new ArrayList<CGObject>(tprop.getTypes());
				if (types.size()!=1)
					for (CGObject type : tprop.getTypes())
						addElement(relation_elem, "type").setAttribute("id", type.getId());
				else
					relation_elem.setAttribute("idType",types.get(0).getId());

				//****** position
				PositionProperty coord = (PositionProperty) r.getProperty("position");
				if (coord != null) {
					relation_elem.setAttribute("x", "" + coord.getX());
					relation_elem.setAttribute("y", "" + coord.getY());
				}		    		

			}}

		Element elem;

		CGObject p1, p2;

		CGObjectConnection cnx;
		for (Iterator i = gprop.getEdgeIterator(); i.hasNext();)
		{
			cnx = (CGObjectConnection) i.next();

			// When the source's nature is 1 the source is written as cid and the target as rid;
			// otherwise the source is rid and the target is cid.
			if (cnx.getSource().getNature() == 1) {
				p2 = (CGObject) cnx.getSource();
				p1 = (CGObject) cnx.getTarget();

			} else {
				p1 = (CGObject) cnx.getSource();
				p2 = (CGObject) cnx.getTarget();
			}
			// p1 and p2 must both be in hypt or both in conc


			Boolean isConc1 = (Boolean)p1.getPropertyValue("CONCLUSION");
			Boolean isConc2 = (Boolean)p2.getPropertyValue("CONCLUSION");

			boolean b1 = (isConc1 !=null && isConc1);
			boolean b2 = (isConc2 !=null && isConc2);

			// An edge whose two ends lie on different sides of the rule is written in neither
			// graph, since each edge element sits inside the graph holding both ends.
			if (b1 != b2)
				continue; // next iteration

			Element el;
			if (b1)
				el = conc_elem;
			else el = hypt_elem;

			elem = addElement(el, "edge");
			// The edge label is the connection's NUMORDER value.
			elem.setAttribute("label", (String) cnx
					.getPropertyValue("NUMORDER"));
			elem.setAttribute("rid", p1.getId());
			elem.setAttribute("cid", p2.getId());
		}		    	


		return rule_elem;
	}

	// Create a Graph element
	public static Element createGraphElement(Document doc, CGObject graph, CGObject rootGraph) {
		// Non-solrerex form, used by write, writeOntology and createGraphSetElements.
		return createGraphElement(doc, graph, rootGraph, false);
	}

	protected static Element createGraphElement(Document doc, CGObject graph, CGObject rootGraph, boolean for_solrerex) {

		// Builds one graph element: its attributes first, then concepts, relations and edges in
		// that order.
		Element graph_elem = doc.createElement("graph");
		graph_elem.setAttribute("id", graph.getId());

		// Nature, set and label are copied only when present, and the nature also selects which
		// link attributes are added below.
		String nat = (String) graph.getPropertyValue("graph_type");
		if (nat != null)
			graph_elem.setAttribute("nature", nat);

		String set = (String) graph.getPropertyValue("set");
		if (set != null)
			graph_elem.setAttribute("set", set);

		String label = (String) graph.getPropertyValue("LABEL");
		if (label != null)
			graph_elem.setAttribute("label", label);

		// A prototypic graph with a pointer gets pointer and pointerType, a pattern graph gets its
		// pattern value, and an individual graph with a pointer gets pointer and pointerMarker;
		// any other or null nature adds none of these.
		if (nat != null && nat.equals("prototypic")) {
			String proto = (String)graph.getPropertyValue("pointer");
			if (proto != null) {
				graph_elem.setAttribute("pointer", proto);
				graph_elem.setAttribute("pointerType", (String)graph.getPropertyValue("pointerType"));	
			}
		}

		if (nat != null && nat.equals("pattern")) {
			String pattern = (String)graph.getPropertyValue("pattern");
			if (pattern != null)
				graph_elem.setAttribute("pattern", pattern);
		}
	
		if (nat != null && nat.equals("individual")) {
			String proto = (String)graph.getPropertyValue("pointer");
			if (proto != null) {
				graph_elem.setAttribute("pointer", proto);
				graph_elem.setAttribute("pointerMarker", (String)graph.getPropertyValue("pointerMarker"));	
			}
		}

		// GRAPH_PROPERTY is used without a null test, as are each concept's type and referent
		// properties and each relation's type property.
		SGGraphProperty gprop = (SGGraphProperty) graph
		.getProperty("GRAPH_PROPERTY");
		FactGraphEditorProperty gep = (FactGraphEditorProperty)ProfileHandler.instance().getProperty("general", "fact_graph_editor"); 

		Element concept_elem;

		Iterator ing;

		Element nesting_elem;


		TypeProperty tprop;

		for (Iterator it = gprop.getConceptIterator(); it.hasNext();) {
			CGObject c = (CGObject) it.next();
			concept_elem = addElement(graph_elem, "concept");

			concept_elem.setAttribute("id", c.getId());
			tprop = (TypeProperty) c.getProperty("type");
			ArrayList<CGObject> types = new ArrayList<CGObject>(tprop.getTypes());
			if (types.size()!=1)
				for (CGObject type : tprop.getTypes())
					addElement(concept_elem, "type").setAttribute("id", type.getId());
			else
				concept_elem.setAttribute("idType",types.get(0).getId());

			ReferentProperty refprop = (ReferentProperty)c.getProperty("referent");
			if (refprop.getValue().equals("individual"))
			{	concept_elem.setAttribute("referent","individual");
			concept_elem.setAttribute("idMarker",
					refprop.getMarkerId());
			}		 

			String s;		    	
			// A null rootGraph or a root without COREF leaves the concept without a coreference
			// class; otherwise the class is the root id followed by the coref id, so root g1 with
			// coref id c3 gives g1c3.
			CorefProperty corefprop = rootGraph != null ? (CorefProperty)rootGraph.getProperty("COREF") : null;
			if (corefprop != null && (s = corefprop.getCorefId(c.getId())) != null && rootGraph != null)
				concept_elem.setAttribute("coreferenceClass",rootGraph.getId()
						+ s);

			// Positions are saved only when the fact graph editor profile asks for it and the
			// output is not for solrerex.
			if (gep.savePosition() && !for_solrerex) {
				PositionProperty coord = (PositionProperty) c
				.getProperty("position");
				if (coord != null) {
					concept_elem.setAttribute("x", "" + coord.getX());
					concept_elem.setAttribute("y", "" + coord.getY());
				}		    		
			}

			// Only the nested graph's id and type are written here, not its content.
			ing = gprop.getNestedGraphIterator(c);
			Vector<String> vt = new Vector<String>();
			for (; ing.hasNext();) {
				CGObject ng = (CGObject) ing.next();
				nesting_elem = addElement(concept_elem, "nesting");
				nesting_elem.setAttribute("nestGraph", ng.getId());


				tprop = (TypeProperty) ng.getProperty("type");
				types = new ArrayList<CGObject>(tprop.getTypes());
				if (types.size()==1)
					nesting_elem.setAttribute("idType",types.get(0).getId());
				else
					for (CGObject type : tprop.getTypes())
						addElement(nesting_elem, "type").setAttribute("id", type.getId());

			}
		}




		Element relation_elem;

		for (Iterator it = gprop.getRelationIterator(); it.hasNext();) {
			CGObject r = (CGObject) it.next();
			relation_elem = addElement(graph_elem, "relation");
			relation_elem.setAttribute("id", r.getId());

			tprop = (TypeProperty) r.getProperty("type");

			ArrayList<CGObject> types = new ArrayList<CGObject>(tprop.getTypes());
			if (types.size()!=1)
				for (CGObject type : tprop.getTypes())
					addElement(relation_elem, "type").setAttribute("id", type.getId());
			else
				relation_elem.setAttribute("idType",types.get(0).getId());

			// Relation positions use the same profile check and solrerex exclusion as concept
			// positions.
			if (gep.savePosition() && !for_solrerex) {
				PositionProperty coord = (PositionProperty) r
				.getProperty("position");
				if (coord != null) {
					relation_elem.setAttribute("x", "" + coord.getX());
					relation_elem.setAttribute("y", "" + coord.getY());
				}		    		
			}		    		

		}

		Element elem;

		CGObject p1, p2;

		CGObjectConnection cnx;

		for (Iterator it = gprop.getEdgeIterator(); it.hasNext();) {
			cnx = (CGObjectConnection) it.next();

			// Edge ends are ordered as in createRuleElement, but here every edge is written, since
			// a plain graph has a single body.
			if (cnx.getSource().getNature() == 1) {
				p2 = (CGObject) cnx.getSource();
				p1 = (CGObject) cnx.getTarget();

			} else {
				p1 = (CGObject) cnx.getSource();
				p2 = (CGObject) cnx.getTarget();
			}

			elem = addElement(graph_elem, "edge");
			elem.setAttribute("label", (String) cnx
					.getPropertyValue("NUMORDER"));

			elem.setAttribute("rid", p1.getId());
			elem.setAttribute("cid", p2.getId());

		}
		return graph_elem;
	}

}
