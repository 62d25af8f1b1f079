/*
 * Stand-in for the native solrerex library (details in NativeBridge).
 * Contract readings: graphDisjointSum(a, b) adds b to a (first argument receives); conjunctiveType()
 * is never null; rulesClosure stop 0 = until saturation, N > 0 = at most N applications; in the
 * type orders <order id1 id2>, id1 is the subtype of id2.
 * One environment: the support, the graphs and the rules, read from COGXML.
 */
package solrerex.stub;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import solrerex.base.ExceptionIO;
import solrerex.base.IOHandler;

final class StubEnvironment {

	/** A rule: hypothesis, conclusion and couples {hypothesis concept id, conclusion concept id}. */
	static final class StubRule implements solrerex.base.Rule {
		final String name;
		final StubGraph hypothesis;
		final StubGraph conclusion;
		final List<String[]> couples = new ArrayList<String[]>();

		StubRule(String name, StubGraph hypothesis, StubGraph conclusion) {
			this.name = name;
			this.hypothesis = hypothesis;
			this.conclusion = conclusion;
		}

		public solrerex.base.EnvironmentObject.Type objectType() {
			return solrerex.base.EnvironmentObject.Type.RULE;
		}
	}

	StubSupport support = new StubSupport();
	/** Graphs and rules by identifier; loading an object under a used identifier replaces the old one. */
	final Map<String, Object> objects = new LinkedHashMap<String, Object>();
	private final Set<IOHandler.ConfigPropertyBool> config = EnumSet.noneOf(IOHandler.ConfigPropertyBool.class);
	private int newGraphs = 0;

	void setIOConfig(IOHandler.ConfigPropertyBool property, boolean value) {
		if (value) {
			config.add(property);
		} else {
			config.remove(property);
		}
	}

	StubGraph newGraph() {
		StubGraph g = new StubGraph("_graph" + (++newGraphs));
		objects.put(g.name, g);
		return g;
	}

	List<StubGraph> graphs() {
		List<StubGraph> result = new ArrayList<StubGraph>();
		for (Object o : objects.values()) {
			if (o instanceof StubGraph) {
				result.add((StubGraph) o);
			}
		}
		return result;
	}

	List<StubRule> rules() {
		List<StubRule> result = new ArrayList<StubRule>();
		for (Object o : objects.values()) {
			if (o instanceof StubRule) {
				result.add((StubRule) o);
			}
		}
		return result;
	}

	private static Element parse(InputStream in, IOHandler.Format hint) throws ExceptionIO {
		if (hint != IOHandler.Format.COGXML && hint != IOHandler.Format.AUTO) {
			throw new ExceptionIO("only COGXML is read, not " + hint);
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			return doc.getDocumentElement();
		} catch (Exception e) {
			throw new ExceptionIO("unreadable COGXML: " + e.getMessage());
		}
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<Element>();
		if (parent != null) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && (tag == null || tag.equals(n.getNodeName()))) {
					result.add((Element) n);
				}
			}
		}
		return result;
	}

	private static Element child(Element parent, String tag) {
		List<Element> list = children(parent, tag);
		return list.isEmpty() ? null : list.get(0);
	}

	private static String attribute(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/** Reads the (only) support element: concept types, relation types, their orders, markers. */
	void loadSupport(InputStream in, IOHandler.Format hint) throws ExceptionIO {
		Element root = parse(in, hint);
		Element s = "support".equals(root.getNodeName()) ? root : child(root, "support");
		if (s == null) {
			throw new ExceptionIO("no support element");
		}
		StubSupport read = new StubSupport();
		readTypes(child(s, "conceptTypes"), "ctype", read.conceptTypes);
		readTypes(child(s, "relationTypes"), "rtype", read.relationTypes);
		for (Element m : children(child(s, "conformity"), "marker")) {
			String id = attribute(m, "id");
			read.markers.put(id, new StubSupport.Item(id, attribute(m, "label") == null ? id : m.getAttribute("label")));
		}
		support = read;
	}

	private static void readTypes(Element parent, String tag, Map<String, StubSupport.Item> types) throws ExceptionIO {
		Map<String, StubSupport.Item> byLabel = new LinkedHashMap<String, StubSupport.Item>();
		for (Element t : children(parent, tag)) {
			StubSupport.Item item = new StubSupport.Item(attribute(t, "id"), attribute(t, "label"));
			types.put(item.identifier(), item);
			byLabel.put(item.label(), item);
		}
		for (Element o : children(parent, "order")) {
			StubSupport.Item sub = orderEnd(o, "1", types, byLabel);
			StubSupport.Item sup = orderEnd(o, "2", types, byLabel);
			sub.parents.add(sup);
		}
	}

	private static StubSupport.Item orderEnd(Element order, String which, Map<String, StubSupport.Item> types,
			Map<String, StubSupport.Item> byLabel) throws ExceptionIO {
		StubSupport.Item item = order.hasAttribute("id" + which) ? types.get(order.getAttribute("id" + which))
				: byLabel.get(order.getAttribute("label" + which));
		if (item == null) {
			throw new ExceptionIO("order names an unknown type");
		}
		return item;
	}

	/** Reads the graph and rule elements of a COGXML document, returns the loaded objects. */
	List<Object> loadObjects(InputStream in, IOHandler.Format hint) throws ExceptionIO {
		Element root = parse(in, hint);
		List<Object> loaded = new ArrayList<Object>();
		for (Element e : children(root, null)) {
			if ("graph".equals(e.getNodeName())) {
				StubGraph g = readGraph(e);
				objects.remove(g.name);
				objects.put(g.name, g);
				loaded.add(g);
			} else if ("rule".equals(e.getNodeName())) {
				StubRule r = new StubRule(attribute(e, "id"), readGraph(child(child(e, "hypt"), "graph")),
						readGraph(child(child(e, "conc"), "graph")));
				for (Element c : children(child(e, "conPts"), "couple")) {
					r.couples.add(new String[] { attribute(c, "idC1"), attribute(c, "idC2") });
				}
				objects.remove(r.name);
				objects.put(r.name, r);
				loaded.add(r);
			}
		}
		return loaded;
	}

	private StubGraph readGraph(Element e) throws ExceptionIO {
		if (e == null) {
			throw new ExceptionIO("rule without hypothesis or conclusion graph");
		}
		boolean keep = config.contains(IOHandler.ConfigPropertyBool.KEEPGRAPHOBJECTIDENTIFIERS);
		StubGraph g = new StubGraph(attribute(e, "id"));
		Map<String, StubGraph.Node> byXmlId = new LinkedHashMap<String, StubGraph.Node>();
		for (Element c : children(e, "concept")) {
			StubGraph.Node n = g.add(keep ? attribute(c, "id") : null, true);
			readTypes(c, support.conceptTypes, n);
			if ("individual".equals(attribute(c, "referent"))) {
				n.individual = marker(attribute(c, "idMarker"));
			}
			n.coreferenceClass = attribute(c, "coreferenceClass");
			byXmlId.put(attribute(c, "id"), n);
		}
		for (Element r : children(e, "relation")) {
			StubGraph.Node n = g.add(keep ? attribute(r, "id") : null, false);
			readTypes(r, support.relationTypes, n);
			byXmlId.put(attribute(r, "id"), n);
		}
		for (Element edge : children(e, "edge")) {
			StubGraph.Node r = byXmlId.get(attribute(edge, "rid"));
			StubGraph.Node c = byXmlId.get(attribute(edge, "cid"));
			if (r == null || c == null || r.concept || !c.concept) {
				throw new ExceptionIO("edge " + attribute(edge, "rid") + "-" + attribute(edge, "cid")
						+ " does not link a relation of graph " + g.name + " to one of its concepts");
			}
			try {
				r.setArgument(Integer.parseInt(edge.getAttribute("label").trim()), c);
			} catch (RuntimeException ex) {
				throw new ExceptionIO("edge label must be an argument position: " + edge.getAttribute("label"));
			}
		}
		return g;
	}

	/** Types given by idType or by type children (id or label). */
	private void readTypes(Element e, Map<String, StubSupport.Item> types, StubGraph.Node n) throws ExceptionIO {
		List<String> ids = new ArrayList<String>();
		if (e.hasAttribute("idType")) {
			ids.add(e.getAttribute("idType"));
		}
		for (Element t : children(e, "type")) {
			String id = attribute(t, "id");
			if (id == null) {
				for (StubSupport.Item item : types.values()) {
					if (item.label().equals(t.getAttribute("label"))) {
						id = item.identifier();
					}
				}
			}
			ids.add(id);
		}
		for (String id : ids) {
			StubSupport.Item item = types.get(id);
			if (item == null) {
				if (!config.contains(IOHandler.ConfigPropertyBool.AUTOCREATETYPES) || id == null) {
					throw new ExceptionIO("unknown type " + id);
				}
				item = new StubSupport.Item(id, id);
				types.put(id, item);
			}
			n.types.add(item);
		}
	}

	private StubSupport.Item marker(String id) throws ExceptionIO {
		StubSupport.Item item = support.markers.get(id);
		if (item == null) {
			if (!config.contains(IOHandler.ConfigPropertyBool.AUTOCREATEINDIVIDUALS)) {
				throw new ExceptionIO("unknown individual " + id);
			}
			item = new StubSupport.Item(id, id);
			support.markers.put(id, item);
		}
		return item;
	}
}
