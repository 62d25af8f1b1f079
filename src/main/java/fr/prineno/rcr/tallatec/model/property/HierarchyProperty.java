package fr.prineno.rcr.tallatec.model.property;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.graph.GraphProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.BannedTypesProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A hierarchy of CG objects: the concept, relation and nesting type hierarchies of a vocabulary
 * (and of the undefined types of a graph set), the graph hierarchy of a graph set, where a graph
 * is above the graphs nested in it, and the rule hierarchy.
 * The vertices are kept by id, in insertion order; the edges are CGObjectConnections directed
 * from the more general vertex (source) to the more specific one (target). The roots are the
 * vertices that no edge enters. Everything is computed from the vertices and edges as they are,
 * so searches, roots, iterators, kind-of tests and getAdjacents (the direct successors of a
 * vertex) do not need run(); run() checks the structure (no edge to an unknown vertex, no cycle)
 * and rebuilds the tree of HNodes.
 */
public class HierarchyProperty extends GraphProperty {

    /**
     * Node of the tree view of the hierarchy: the children of a node are the direct successors of
     * its vertex, so a vertex with several parents appears under each of them. The root node of
     * getRoot() has no vertex (cog is null) and the roots of the hierarchy as children.
     */
    public static class HNode extends DefaultMutableTreeNode {
	public CGObject cog;

	public HNode(CGObject cog) {
	    super(cog);
	    this.cog = cog;
	}

	public String toString() {
	    if (cog == null) return "";
	    return cog.toString();
	}
    }

    protected String key;

    /**
     * id -> vertex, in insertion order
     */
    protected Map<String, CGObject> vertices;

    /**
     * CGObjectConnections from the general vertex to the specific one
     */
    protected Vector edges;

    /**
     * true if an object may have several types of this hierarchy (concept types)
     */
    protected boolean conjunctive;

    protected BannedTypesProperty bannedTypes;

    /**
     * Tree of HNodes, rebuilt by run() or on demand after a change.
     */
    protected HNode root;

    /**
     * id -> ids of the direct successors / predecessors, rebuilt on demand after a change.
     */
    protected transient Map<String, Vector<String>> children_idx;
    protected transient Map<String, Vector<String>> parents_idx;


    /**
     * @param key the key of the property (CONCEPT_TYPE_HIERARCHY, GRAPH_HIERARCHY...)
     * @param vertices id -> vertex; its order is kept
     * @param edges the connections, from the general vertex to the specific one
     * @param conjunctive true if several types of the hierarchy may be combined
     */
    public HierarchyProperty(String key, Map vertices, Vector edges, boolean conjunctive) {
	this.key = key;
	this.vertices = new LinkedHashMap<String, CGObject>(vertices);
	this.edges = new Vector(edges);
	this.conjunctive = conjunctive;
	this.bannedTypes = new BannedTypesProperty(this);
    }


    public String getKey() {
	return key;
    }

    public void setKey(String key) {
	this.key = key;
    }

    public Object getValue() {
	return vertices.size() + " vertices, " + edges.size() + " edges";
    }

    public String getEditString() {
	return "hierarchy";
    }

    public boolean isEditable() {
	return false;
    }

    public boolean isConjunctive() {
	return conjunctive;
    }

    public BannedTypesProperty getBannedTypes() {
	return bannedTypes;
    }

    public void setBannedTypes(BannedTypesProperty bannedTypes) {
	this.bannedTypes = bannedTypes;
    }


    //------------------------------------------------------------------
    // checking
    //------------------------------------------------------------------

    /**
     * Fails when an edge has an end that is not a vertex, or when the edges make a cycle (a
     * vertex would be a kind of itself, or a graph nested in itself). The tree is rebuilt in any
     * case.
     */
    protected boolean verify() {
	changed();
	boolean ok = true;
	for (Iterator it = edges.iterator(); it.hasNext();) {
	    CGObjectConnection cnx = (CGObjectConnection)it.next();
	    if (!vertices.containsKey(cnx.getSource().getId()) || !vertices.containsKey(cnx.getTarget().getId())) {
		Vector concerned = new Vector();
		concerned.addElement(cnx);
		setMessage(ERROR, "Edge between " + cnx.getSource() + " and " + cnx.getTarget() + " refers to an object missing from the hierarchy", concerned);
		ok = false;
	    }
	}
	Vector<CGObject> cycle = findCycle();
	if (cycle != null) {
	    setMessage(ERROR, "Cycle in the hierarchy: " + cycle.firstElement() + " is below itself", cycle);
	    ok = false;
	}
	return ok;
    }

    /**
     * The vertices of a cycle, or null when there is none.
     */
    protected Vector<CGObject> findCycle() {
	Map<String, Integer> color = new Hashtable<String, Integer>();
	for (String id : vertices.keySet()) {
	    Vector<String> path = new Vector<String>();
	    if (findCycle(id, color, path)) {
		Vector<CGObject> v = new Vector<CGObject>();
		for (String pid : path) {
		    v.addElement(vertices.get(pid));
		}
		return v;
	    }
	}
	return null;
    }

    // color: absent = not visited, 1 = on the current path, 2 = done. On success path holds the
    // cycle.
    private boolean findCycle(String id, Map<String, Integer> color, Vector<String> path) {
	Integer col = color.get(id);
	if (col != null) {
	    if (col.intValue() == 2) return false;
	    // back on the current path: keep only the cycle
	    while (!path.firstElement().equals(id)) {
		path.removeElementAt(0);
	    }
	    return true;
	}
	color.put(id, Integer.valueOf(1));
	path.addElement(id);
	for (String child : children(id)) {
	    if (vertices.containsKey(child) && findCycle(child, color, path)) return true;
	}
	path.removeElementAt(path.size() - 1);
	color.put(id, Integer.valueOf(2));
	return false;
    }

    /**
     * Nothing to index: getAdjacents reads the edges through the children index.
     */
    protected void initGraph() {
    }

    /**
     * The direct successors of cog (its subtypes, or the graphs nested in it), from the current
     * edges, so run() is not needed first.
     */
    public Vector<CGObject> getAdjacents(CGObject cog) {
	Vector<CGObject> v = new Vector<CGObject>();
	for (String id : children(cog.getId())) {
	    if (vertices.containsKey(id)) v.addElement(vertices.get(id));
	}
	return v;
    }

    public int getVertexCount() {
	return vertices.size();
    }


    //------------------------------------------------------------------
    // structure
    //------------------------------------------------------------------

    /**
     * To be called after every change of the vertices or edges.
     */
    protected void changed() {
	children_idx = null;
	parents_idx = null;
	root = null;
	dirty();
    }

    private void buildIndex() {
	children_idx = new Hashtable<String, Vector<String>>();
	parents_idx = new Hashtable<String, Vector<String>>();
	for (Iterator it = edges.iterator(); it.hasNext();) {
	    CGObjectConnection cnx = (CGObjectConnection)it.next();
	    String src = cnx.getSource().getId();
	    String tgt = cnx.getTarget().getId();
	    add(children_idx, src, tgt);
	    add(parents_idx, tgt, src);
	}
    }

    private static void add(Map<String, Vector<String>> idx, String from, String to) {
	Vector<String> v = idx.get(from);
	if (v == null) {
	    v = new Vector<String>();
	    idx.put(from, v);
	}
	if (!v.contains(to)) v.addElement(to);
    }

    private Vector<String> children(String id) {
	if (children_idx == null) buildIndex();
	Vector<String> v = children_idx.get(id);
	return v == null ? new Vector<String>() : v;
    }

    private Vector<String> parents(String id) {
	if (parents_idx == null) buildIndex();
	Vector<String> v = parents_idx.get(id);
	return v == null ? new Vector<String>() : v;
    }

    /**
     * The tree of HNodes; its root has no vertex and has the roots of the hierarchy as children.
     */
    public TreeNode getRoot() {
	if (root == null) {
	    root = new HNode(null);
	    for (CGObject r : getRoots()) {
		root.add(buildNode(r, new HashSet<String>()));
	    }
	}
	return root;
    }

    private HNode buildNode(CGObject cog, Set<String> path) {
	HNode node = new HNode(cog);
	path.add(cog.getId());
	for (String child : children(cog.getId())) {
	    CGObject ccog = vertices.get(child);
	    // a cycle is not unfolded
	    if (ccog != null && !path.contains(child)) {
		node.add(buildNode(ccog, path));
	    }
	}
	path.remove(cog.getId());
	return node;
    }

    /**
     * The first node of the tree (depth first) whose vertex has that id, or null.
     */
    public HNode searchNodeById(String id) {
	for (Enumeration e = ((HNode)getRoot()).preorderEnumeration(); e.hasMoreElements();) {
	    HNode node = (HNode)e.nextElement();
	    if (node.cog != null && id.equals(node.cog.getId())) return node;
	}
	return null;
    }

    /**
     * The vertices that no edge enters, in vertex order. The vector is a new one.
     */
    public Vector<CGObject> getRoots() {
	Vector<CGObject> roots = new Vector<CGObject>();
	for (CGObject cog : vertices.values()) {
	    if (parents(cog.getId()).isEmpty()) roots.addElement(cog);
	}
	return roots;
    }

    public boolean isRoot(CGObject cog) {
	return vertices.containsKey(cog.getId()) && parents(cog.getId()).isEmpty();
    }

    public Iterator getIterator() {
	return new ArrayList(vertices.values()).iterator();
    }

    public Iterator getEdgeIterator() {
	return new ArrayList(edges).iterator();
    }

    /**
     * All the vertices, depth first: what is below a root comes before the root; a vertex below
     * several others comes once, at its first visit.
     */
    public Iterator getDepthFirstIterator() {
	Vector<CGObject> v = new Vector<CGObject>();
	Set<String> visited = new HashSet<String>();
	for (CGObject r : getRoots()) {
	    depthFirst(r.getId(), v, visited);
	}
	return v.iterator();
    }

    /**
     * Depth first the vertices below start, then start.
     */
    public Iterator getDepthFirstIterator(CGObject start) {
	return getDepthFirstIterator(start.getId());
    }

    /**
     * Depth first the vertices below the vertex of that id, then that vertex; empty for an unknown id.
     */
    public Iterator getDepthFirstIterator(String id) {
	Vector<CGObject> v = new Vector<CGObject>();
	depthFirst(id, v, new HashSet<String>());
	return v.iterator();
    }

    private void depthFirst(String id, Vector<CGObject> v, Set<String> visited) {
	CGObject cog = vertices.get(id);
	if (cog == null || !visited.add(id)) return;
	for (String child : children(id)) {
	    depthFirst(child, v, visited);
	}
	// Below first: the editions group a nested graph's vertices before its container is shown.
	v.addElement(cog);
    }

    /**
     * The edges that transitivity makes useless: an edge from a to b is one when b is also below
     * another direct successor of a.
     */
    public Vector getTransitiveEdges() {
	Vector result = new Vector();
	for (Iterator it = edges.iterator(); it.hasNext();) {
	    CGObjectConnection cnx = (CGObjectConnection)it.next();
	    String src = cnx.getSource().getId();
	    String tgt = cnx.getTarget().getId();
	    for (String child : children(src)) {
		if (!child.equals(tgt) && isPrimitiveKindOf(tgt, child)) {
		    result.addElement(cnx);
		    break;
		}
	    }
	}
	return result;
    }


    //------------------------------------------------------------------
    // search
    //------------------------------------------------------------------

    public CGObject searchById(String id) {
	return vertices.get(id);
    }

    public CGObject getVertice(String id) {
	return vertices.get(id);
    }

    /**
     * The first vertex whose LABEL is label, or null.
     */
    public CGObject searchByLabel(String label) {
	for (CGObject cog : vertices.values()) {
	    if (label.equals(cog.getPropertyValue("LABEL"))) return cog;
	}
	return null;
    }

    public Map<String, CGObject> getVertices() {
	return vertices;
    }


    //------------------------------------------------------------------
    // kind of
    //------------------------------------------------------------------

    /**
     * true if sub is sup or is below sup.
     */
    public boolean isPrimitiveKindOf(CGObject sub, CGObject sup) {
	return sub == sup || isPrimitiveKindOf(sub.getId(), sup.getId());
    }

    /**
     * true if the vertex of id sub is the one of id sup or is below it.
     */
    public boolean isPrimitiveKindOf(String sub, String sup) {
	if (sub == null || sup == null) return false;
	if (sub.equals(sup)) return true;
	Set<String> visited = new HashSet<String>();
	Vector<String> todo = new Vector<String>();
	todo.addElement(sub);
	while (!todo.isEmpty()) {
	    String id = todo.remove(todo.size() - 1);
	    for (String parent : parents(id)) {
		if (parent.equals(sup)) return true;
		if (visited.add(parent)) todo.addElement(parent);
	    }
	}
	return false;
    }

    /**
     * Conjunctive subsumption: the conjunction of the types of sub is a kind of the conjunction
     * of the types of sup, i.e. every type of sup is above some type of sub.
     */
    public boolean isKindOf(TypeProperty sub, TypeProperty sup) {
	return isKindOf((Collection<CGObject>)sub.getTypes(), (Collection<CGObject>)sup.getTypes());
    }

    public boolean isKindOf(TreeSet<CGObject> sub, TreeSet<CGObject> sup) {
	return isKindOf((Collection<CGObject>)sub, (Collection<CGObject>)sup);
    }

    public boolean isKindOf(Vector<CGObject> sub, Vector<CGObject> sup) {
	return isKindOf((Collection<CGObject>)sub, (Collection<CGObject>)sup);
    }

    /**
     * Same as the other isKindOf, with the types given by id.
     */
    public boolean isKindOf(String[] sub, String[] sup) {
	for (int i = 0; i < sup.length; i++) {
	    boolean found = false;
	    for (int j = 0; j < sub.length && !found; j++) {
		found = isPrimitiveKindOf(sub[j], sup[i]);
	    }
	    if (!found) return false;
	}
	return true;
    }

    /**
     * true if the conjunction of the types of sub implies every type of sup.
     */
    public boolean isConjunctiveKindOf(TreeSet<CGObject> sub, Vector<CGObject> sup) {
	return isKindOf((Collection<CGObject>)sub, (Collection<CGObject>)sup);
    }

    protected boolean isKindOf(Collection<CGObject> sub, Collection<CGObject> sup) {
	for (CGObject t : sup) {
	    boolean found = false;
	    for (Iterator<CGObject> it = sub.iterator(); it.hasNext() && !found;) {
		found = isPrimitiveKindOf(it.next(), t);
	    }
	    if (!found) return false;
	}
	return true;
    }


    //------------------------------------------------------------------
    // changes
    //------------------------------------------------------------------

    public void addVertex(CGObject cog) {
	vertices.put(cog.getId(), cog);
	changed();
    }

    /**
     * Adds cog without any edge, so that it is a root.
     */
    public void addRoot(CGObject cog) {
	addVertex(cog);
    }

    /**
     * Adds all the vertices and edges of h (typically a branch given by detachBranch).
     */
    public void addRoot(HierarchyProperty h) {
	vertices.putAll(h.vertices);
	edges.addAll(h.edges);
	changed();
    }

    /**
     * Adds an edge making child a direct successor of parent.
     */
    public void addEdge(CGObject parent, CGObject child) {
	CGObjectConnection cnx = new CGObjectConnection(parent, child);
	cnx.addProperty(new NatureProperty(11));
	edges.addElement(cnx);
	changed();
    }

    /**
     * Removes cog and its edges.
     */
    public void removeVertice(CGObject cog) {
	String id = cog.getId();
	vertices.remove(id);
	for (Iterator it = edges.iterator(); it.hasNext();) {
	    CGObjectConnection cnx = (CGObjectConnection)it.next();
	    if (cnx.getSource().getId().equals(id) || cnx.getTarget().getId().equals(id)) {
		it.remove();
	    }
	}
	changed();
    }

    /**
     * Removes cog and its edges; what was directly below cog becomes directly below what was
     * directly above it, so the order between the remaining vertices is kept.
     */
    public void deleteVertex(CGObject cog) {
	String id = cog.getId();
	Vector<String> above = new Vector<String>(parents(id));
	Vector<String> below = new Vector<String>(children(id));
	removeVertice(cog);
	for (String p : above) {
	    for (String s : below) {
		CGObject pcog = vertices.get(p);
		CGObject scog = vertices.get(s);
		if (pcog != null && scog != null && !isPrimitiveKindOf(s, p)) {
		    addEdge(pcog, scog);
		}
	    }
	}
    }

    /**
     * Gives cog a new label (LABEL and DISPLAY_TEXT).
     */
    public void renameVertex(CGObject cog, String label) {
	cog.addProperty(new StringProperty("LABEL", label, null));
	cog.addProperty(new StringProperty("DISPLAY_TEXT", label, null));
    }

    /**
     * Relabels the graph of that id: every vertex or edge end with that id still labelled
     * oldLabel (a nested graph shares the label of the graph it names) gets newLabel.
     */
    public void updateLabelForGraph(String id, String oldLabel, String newLabel) {
	Vector<CGObject> objects = new Vector<CGObject>(vertices.values());
	for (Iterator it = edges.iterator(); it.hasNext();) {
	    CGObjectConnection cnx = (CGObjectConnection)it.next();
	    objects.addElement(cnx.getSource());
	    objects.addElement(cnx.getTarget());
	}
	for (CGObject cog : objects) {
	    if (id.equals(cog.getId()) && oldLabel.equals(cog.getPropertyValue("LABEL"))) {
		cog.addProperty(new StringProperty("LABEL", newLabel, "graph label"));
	    }
	}
    }

    /**
     * Replaces the vertex oldV by newV, in the vertex order and in the edges.
     */
    public void changeVertex(CGObject newV, CGObject oldV) {
	String oldId = oldV.getId();
	LinkedHashMap<String, CGObject> m = new LinkedHashMap<String, CGObject>();
	for (Map.Entry<String, CGObject> e : vertices.entrySet()) {
	    if (e.getKey().equals(oldId)) m.put(newV.getId(), newV);
	    else m.put(e.getKey(), e.getValue());
	}
	vertices = m;
	for (Iterator it = edges.iterator(); it.hasNext();) {
	    CGObjectConnection cnx = (CGObjectConnection)it.next();
	    if (cnx.getSource().getId().equals(oldId)) cnx.setSource(newV);
	    if (cnx.getTarget().getId().equals(oldId)) cnx.setTarget(newV);
	}
	changed();
    }

    /**
     * Removes cog and everything below it, with their edges, and returns them as a new
     * hierarchy (cog is its root) of the given key.
     */
    public HierarchyProperty detachBranch(CGObject cog, String key) {
	LinkedHashMap<String, CGObject> branch = new LinkedHashMap<String, CGObject>();
	for (Iterator it = getDepthFirstIterator(cog); it.hasNext();) {
	    CGObject v = (CGObject)it.next();
	    branch.put(v.getId(), v);
	}
	Vector branch_edges = new Vector();
	for (Iterator it = edges.iterator(); it.hasNext();) {
	    CGObjectConnection cnx = (CGObjectConnection)it.next();
	    boolean src = branch.containsKey(cnx.getSource().getId());
	    boolean tgt = branch.containsKey(cnx.getTarget().getId());
	    if (src || tgt) {
		it.remove();
		if (src && tgt) branch_edges.addElement(cnx);
	    }
	}
	vertices.keySet().removeAll(branch.keySet());
	changed();
	return new HierarchyProperty(key, branch, branch_edges, conjunctive);
    }

    /**
     * A new hierarchy with the key of this one, holding the vertices and edges of both.
     */
    public HierarchyProperty fusion(HierarchyProperty h) {
	LinkedHashMap<String, CGObject> m = new LinkedHashMap<String, CGObject>(vertices);
	m.putAll(h.vertices);
	Vector v = new Vector(edges);
	v.addAll(h.edges);
	return new HierarchyProperty(key, m, v, conjunctive);
    }

    /**
     * A new hierarchy restricted to the vertices of selection (id -> vertex), keeping their order:
     * a is above b in it when a was above b here through vertices that are not selected.
     */
    public HierarchyProperty createSubHierarchy(Hashtable selection, String key) {
	LinkedHashMap<String, CGObject> m = new LinkedHashMap<String, CGObject>();
	for (CGObject cog : vertices.values()) {
	    if (selection.containsKey(cog.getId())) m.put(cog.getId(), cog);
	}
	Vector sub_edges = new Vector();
	for (CGObject cog : m.values()) {
	    // direct edges are kept, the paths through unselected vertices become new edges
	    for (Iterator it = edges.iterator(); it.hasNext();) {
		CGObjectConnection cnx = (CGObjectConnection)it.next();
		if (cnx.getSource().getId().equals(cog.getId()) && m.containsKey(cnx.getTarget().getId())) {
		    sub_edges.addElement(cnx);
		}
	    }
	    Set<String> reached = new HashSet<String>();
	    Vector<String> todo = new Vector<String>();
	    for (String child : children(cog.getId())) {
		if (!m.containsKey(child)) todo.addElement(child);
	    }
	    while (!todo.isEmpty()) {
		String id = todo.remove(todo.size() - 1);
		if (!reached.add(id)) continue;
		for (String child : children(id)) {
		    if (m.containsKey(child)) {
			if (!hasEdge(sub_edges, cog.getId(), child)) {
			    CGObjectConnection cnx = new CGObjectConnection(cog, m.get(child));
			    cnx.addProperty(new NatureProperty(11));
			    sub_edges.addElement(cnx);
			}
		    } else {
			todo.addElement(child);
		    }
		}
	    }
	}
	return new HierarchyProperty(key, m, sub_edges, conjunctive);
    }

    private static boolean hasEdge(Vector v, String src, String tgt) {
	for (Iterator it = v.iterator(); it.hasNext();) {
	    CGObjectConnection cnx = (CGObjectConnection)it.next();
	    if (cnx.getSource().getId().equals(src) && cnx.getTarget().getId().equals(tgt)) return true;
	}
	return false;
    }

    /**
     * Rebuilds the hierarchy from the content of an editor: the vertices, the edges between them,
     * the ban vertices (nature 19) and the ban edges (nature 20) linking a ban vertex to each
     * type of one banned conjunction.
     */
    public void update(Vector objects) {
	vertices.clear();
	edges.clear();
	LinkedHashMap<CGObject, TreeSet<CGObject>> bans = new LinkedHashMap<CGObject, TreeSet<CGObject>>();
	Vector ban_edges = new Vector();
	for (Iterator it = objects.iterator(); it.hasNext();) {
	    CGObject cog = (CGObject)it.next();
	    if (cog instanceof CGObjectConnection) {
		if (cog.getNature() == 20) ban_edges.addElement(cog);
		else edges.addElement(cog);
	    } else if (cog.getNature() == 19) {
		bans.put(cog, new TreeSet<CGObject>());
	    } else {
		vertices.put(cog.getId(), cog);
	    }
	}
	for (Iterator it = ban_edges.iterator(); it.hasNext();) {
	    CGObjectConnection cnx = (CGObjectConnection)it.next();
	    // a ban edge may be drawn from either end
	    if (bans.containsKey(cnx.getSource())) bans.get(cnx.getSource()).add(cnx.getTarget());
	    else if (bans.containsKey(cnx.getTarget())) bans.get(cnx.getTarget()).add(cnx.getSource());
	}
	bannedTypes.clear();
	for (TreeSet<CGObject> types : bans.values()) {
	    if (!types.isEmpty()) bannedTypes.addBannedType(types);
	}
	changed();
    }

    /**
     * Replaces what is below top by the vertices and edges of objects (as in update(Vector)).
     */
    public void updateBranch(CGObject top, Vector objects) {
	for (Iterator it = getDepthFirstIterator(top); it.hasNext();) {
	    CGObject cog = (CGObject)it.next();
	    if (cog != top) removeVertice(cog);
	}
	for (Iterator it = edges.iterator(); it.hasNext();) {
	    CGObjectConnection cnx = (CGObjectConnection)it.next();
	    if (cnx.getSource().getId().equals(top.getId())) it.remove();
	}
	for (Iterator it = objects.iterator(); it.hasNext();) {
	    CGObject cog = (CGObject)it.next();
	    if (cog instanceof CGObjectConnection) edges.addElement(cog);
	    else vertices.put(cog.getId(), cog);
	}
	changed();
    }


    //------------------------------------------------------------------
    // languages
    //------------------------------------------------------------------

    /**
     * Sets LABEL and DISPLAY_TEXT of every vertex to its translation in lang; a vertex without
     * one keeps its label.
     */
    public void translateLabels(String lang) {
	for (CGObject cog : vertices.values()) {
	    TranslationProperty t = (TranslationProperty)cog.getProperty("TRANSLATION");
	    if (t != null && t.getLabel(lang).length() > 0) {
		renameVertex(cog, t.getLabel(lang));
	    }
	}
    }

    /**
     * As translateLabels, but an undefined type without a translation in lang keeps its label,
     * which becomes its translation in lang.
     */
    public void translateLabelsForUndefined(String lang) {
	for (CGObject cog : vertices.values()) {
	    TranslationProperty t = (TranslationProperty)cog.getProperty("TRANSLATION");
	    if (t == null) {
		t = new TranslationProperty("TRANSLATION");
		cog.addProperty(t);
	    }
	    if (t.getLabel(lang).length() > 0) {
		renameVertex(cog, t.getLabel(lang));
	    } else {
		t.addTranslation(lang, (String)cog.getPropertyValue("LABEL"), "");
	    }
	}
    }

}
