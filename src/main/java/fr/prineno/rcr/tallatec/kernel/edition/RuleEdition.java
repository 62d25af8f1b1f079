/*
 * Edits a rule graph made of hypothesis and conclusion vertices inside a JGraph based editor.
 * initEditor builds the editor and calls display. display walks the rule hierarchy depth first to
 * insert concepts, relations, nested graphs and edges. It then redraws stored coref and frontier
 * links and, for nature 8 editions, places a split bar from the bounds of the conclusion and
 * hypothesis vertices. save runs only on a dirty edition; it calls updateGraph, which passes the
 * editor's tree nodes through buildGraph into each graph's GRAPH_PROPERTY and then refreshes the
 * COREF and FRONTIER properties. createCellAttributes reads the split fields to flag and colour
 * each cell as conclusion or hypothesis.
 */
package fr.prineno.rcr.tallatec.kernel.edition;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecEdgeGraphCell;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecGraphCell;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecJGraph;
import fr.prineno.rcr.tallatec.model.graph.CorefConnection;
import fr.prineno.rcr.tallatec.model.graph.CorefProperty;
import fr.prineno.rcr.tallatec.model.graph.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.model.graph.NGFactory;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.BooleanProperty;
import fr.prineno.rcr.tallatec.model.property.ColorProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.PositionProperty;
import fr.prineno.rcr.tallatec.model.rule.ConceptRelationRuleConnection;
import fr.prineno.rcr.tallatec.model.rule.ConceptRuleFactory;
import fr.prineno.rcr.tallatec.model.rule.FrontierConnection;
import fr.prineno.rcr.tallatec.model.rule.FrontierProperty;
import fr.prineno.rcr.tallatec.model.rule.RelationRuleFactory;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.ParentMap;

public class RuleEdition extends CGraphEdition {
    /************************************************************************** 
     * Variables                                                              *
     **************************************************************************/

    /* Tell whether the split bar between hypothesis and conclusion is on or not */
    protected boolean splitOn = false;

    /* Horizontal or vertical split start coordinate position */
    protected int splitCoord = -1;

    /* Horizontal or vertical split width */
    public static final int splitBarWidth = 2;

    /* Help to know the split bar orientation (horizontal=0, vertical=1) */
    protected int splitOrientation = 1;

    /*************************************************************************
     * Public methods
     *************************************************************************/

    /**
     * Creates a new rule edition.
     * 
     * @param pEnv
     *            environment
     */
    public RuleEdition(ProjectEnvironment pEnv, CGObject container, CGObject editedGraph) {
	super(pEnv, container, editedGraph);
    }

    /** Save graph in memory */
    public void save() throws Exception {
	// A clean edition returns at once and is left as it is.
	if (!isDirty()) {
	    return;
	}
	if (editedObject != null) {
	    HierarchyProperty hp = (HierarchyProperty) container.getProperty("RULE_HIERARCHY");
	    Boolean _reduced = (Boolean) editedObject.getPropertyValue("REDUCED");
	    // A missing REDUCED value counts as false.
	    boolean reduced = ((_reduced != null) && (_reduced.booleanValue()));
	    // Natures 7 and 9 leave here before dirty is cleared, so such an edition stays dirty.
	    if (editedObject.getNature() == 7 || editedObject.getNature() == 9) {
		return;
	    }
	    // Reduced graphs and root graphs are only rewritten in place; a non root, non reduced
	    // graph also hands updateGraph's vector (the edited object followed by nested graphs and
	    // their container connections) to updateBranch.
	    if (reduced) {
		updateGraph();
	    } else {
		if (!hp.isRoot(editedObject)) { // Update branch
		    hp.updateBranch(editedObject, updateGraph());
		} else {
		    updateGraph();
		}
	    }
	}
	// Also reached when editedObject is null, in which case only the flag is cleared.
	dirty = false;
    }

    /** Update Rule object */
    protected Vector updateGraph() throws Exception {
	// Receives connections that are not nature 12 and whose source is a concept built in
	// buildGraph; these feed the coref and frontier updates.
	Vector otherEdges = new Vector();
	Vector graph_dep = new Vector();
	// The edited graph is always first; buildGraph appends nested graphs and their connections
	// after it.
	graph_dep.addElement(editedObject);
	// With no editor, only the one element vector is returned and no property is touched.
	if (editor != null) {
	    MutableTreeNode[] roots = editor.getTreeNodes();
	    Hashtable edited_vertices = new Hashtable();
	    // buildGraph fills edited_vertices with the concepts, relations and nested graph vectors
	    // of every nesting level, keyed by id, and writes each level into its own GRAPH_PROPERTY.
	    buildGraph(roots, editedObject, graph_dep, new Vector(), otherEdges, edited_vertices, editor
		    .getRemovedHistory());

	    CorefProperty corefprop = (CorefProperty) editedObject.getProperty("COREF");
	    // COREF is expected to exist; it receives the merged vertices, the collected edges and the
	    // editor's removal history before run.
	    corefprop.update(edited_vertices, otherEdges, editor.getRemovedHistory());
	    corefprop.run();

	    FrontierProperty becomeprop = (FrontierProperty) editedObject.getProperty("FRONTIER");
	    // Only graphs that carry a FRONTIER property reach this block.
	    if (becomeprop != null) {
		// Before the frontier update, every vertex the editor reports as top gets a CONCLUSION
		// false property and every bottom vertex a true one.
		Vector hypothesis_vertices = editor.getAllTopVertices();
		Enumeration e = hypothesis_vertices.elements();
		while (e.hasMoreElements()) {
		    CGObject cog = (CGObject) e.nextElement();
		    cog.addProperty(new BooleanProperty("CONCLUSION", false, null));
		}
		Vector conclusion_vertices = editor.getAllBottomVertices();
		Enumeration e1 = conclusion_vertices.elements();
		while (e1.hasMoreElements()) {
		    CGObject cog = (CGObject) e1.nextElement();
		    cog.addProperty(new BooleanProperty("CONCLUSION", true, null));
		}
		becomeprop.update(edited_vertices, otherEdges);
		becomeprop.run();
		return graph_dep;
	    }
	}
	return graph_dep;
    }

    /**
     * Build conceptual graph building structure.
     * 
     * @throws Exception
     *             Id error exception
     */
    protected void buildGraph(MutableTreeNode[] roots, CGObject container, Vector graphs, Vector edges,
	    Vector other_edges, Hashtable edited_vertices, Hashtable removeHistory) throws Exception {
	// Each recursive call has its own tables keyed by vertex id, so the vertices of a nested graph
	// go into that graph's GRAPH_PROPERTY and not the container's.
	Hashtable new_concepts = new Hashtable();
	Hashtable new_relations = new Hashtable();
	Hashtable new_nestedGraphs = new Hashtable();
	Vector new_edges = new Vector();
	Vector concept_with_ng = new Vector();
	/* fisrt step is to build nodes and edges for the vertices */
	for (int i = 0; i < roots.length; i++) {
	    MutableTreeNode dmt = roots[i];
	    if (dmt instanceof fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecEdgeGraphCell) {
		edges.addElement(((TallatecEdgeGraphCell) dmt).getCGObject());
	    } else if (dmt instanceof TallatecGraphCell) {
		// More than one child marks a cell with nested graphs. In step two, children that are not
		// TallatecGraphCell are skipped.
		if (dmt.getChildCount() > 1) { // with a nested graph
		    concept_with_ng.addElement(dmt);
		}
		CGObject vertice = ((TallatecGraphCell) dmt).getCGObject();
		// Cells of any other nature go into neither table, though they can still be queued for
		// step two.
		if (vertice.getNature() == 1) { // is a concept
		    Map cellAttr = ((TallatecGraphCell) dmt).getAttributes();
		    // Cell attributes must hold bounds; bounds at (120, 40) give a PositionProperty of
		    // (120, 40), which display reads back later.
		    Rectangle2D rect = (Rectangle2D) cellAttr.get("bounds");
		    vertice.addProperty(new PositionProperty(rect.getX(), rect.getY())); // add position
		    new_concepts.put(vertice.getId(), vertice);
		} else if (vertice.getNature() == 3) {// is a relation
		    Map cellAttr = ((TallatecGraphCell) dmt).getAttributes();
		    Rectangle2D rect = (Rectangle2D) cellAttr.get("bounds");
		    vertice.addProperty(new PositionProperty(rect.getX(), rect.getY())); // add position
		    new_relations.put(vertice.getId(), vertice);
		}
	    }
	}
	// Step two recurses into each child that is a graph cell; that child's own children become the
	// roots of the next call, with the nested graph as container.
	Enumeration e = concept_with_ng.elements();
	/* step two */
	while (e.hasMoreElements()) {
	    TallatecGraphCell dmt = (TallatecGraphCell) e.nextElement();
	    CGObject c_with_ng = dmt.getCGObject();
	    Vector ngs = new Vector();
	    Enumeration e2 = dmt.children();
	    while (e2.hasMoreElements()) {
		DefaultMutableTreeNode dmt2 = (DefaultMutableTreeNode) e2.nextElement();
		if (!(dmt2 instanceof TallatecGraphCell)) {
		    continue;
		}
		CGObject ng = ((TallatecGraphCell) dmt2).getCGObject();
		// Each nested graph, and a connection from the current container to it, are appended to
		// graphs, which builds the branch vector that save passes on.
		graphs.addElement(ng);
		graphs.addElement(new CGObjectConnection(container, ng));
		// Children are copied into an array of exact size because buildGraph takes an array.
		MutableTreeNode[] n_roots = new MutableTreeNode[dmt2.getChildCount()];
		int count = 0;
		Enumeration e3 = dmt2.children();
		while (e3.hasMoreElements()) {
		    n_roots[count] = (MutableTreeNode) e3.nextElement();
		    count++;
		}
		buildGraph(n_roots, ng, graphs, edges, other_edges, edited_vertices, removeHistory);
		ngs.addElement(ng);
	    }
	    // Keyed by the owning concept's id; ngs stays empty if none of its children is a graph
	    // cell.
	    new_nestedGraphs.put(c_with_ng.getId(), ngs);
	}
	/* final step */
	for (int i = 0; i < edges.size(); i++) {
	    CGObjectConnection cnx = (CGObjectConnection) edges.elementAt(i);
	    Object id_source = cnx.getSource().getId();
	    Object id_target = cnx.getTarget().getId();
	    // A nature 12 edge is kept only when both ends are concepts or relations of this level; an
	    // edge from a concept here to a relation inside a nested graph is dropped at both levels.
	    if (cnx.getNature() == 12) {
		if ((new_concepts.get(id_source) != null || new_relations.get(id_source) != null)
			&& (new_concepts.get(id_target) != null || new_relations.get(id_target) != null)) {
		    new_edges.addElement(cnx);
		}
	    } else {
		// Other natures are collected when the source is a concept of this level.
		if (new_concepts.get(id_source) != null) {
		    other_edges.addElement(cnx);
		}
	    }
	}
	// Every container reached must carry GRAPH_PROPERTY.
	SGGraphProperty sgGraphProperty = (SGGraphProperty) container.getProperty("GRAPH_PROPERTY");
	sgGraphProperty.update(new_concepts, new_relations, new_nestedGraphs, new_edges, removeHistory);
	// The nested graph table is merged last, so a concept that owns nested graphs ends up mapped
	// to its vector of nested graphs rather than to itself.
	edited_vertices.putAll(new_concepts);
	edited_vertices.putAll(new_relations);
	edited_vertices.putAll(new_nestedGraphs);
    }

    protected TallatecEditor initEditor() {
	// The editor is titled with LABEL and gets three factories and three connection handlers
	// before the JGraph is built and display fills it.
	editor = new TallatecEditor((String) editedObject.getPropertyValue("LABEL"));
	editor.addFactory(new ConceptRuleFactory(pEnv));
	editor.addFactory(new RelationRuleFactory(pEnv));
	editor.addFactory(new NGFactory(pEnv));
	editor.addConnectionHandler(new ConceptRelationRuleConnection());
	editor.addConnectionHandler(new CorefConnection());
	editor.addConnectionHandler(new FrontierConnection());
	jgraph = new TallatecJGraph(pEnv, editor, true);
	display();
	// The general fact_graph_editor profile entry decides whether a spring layout runs.
	FactGraphEditorProperty gep = (FactGraphEditorProperty) ProfileHandler.instance().getProperty("general",
		"fact_graph_editor");
	boolean arrange = gep.arrange();
	if (arrange) {
	    Vector v = editor.getAllVertices();
	    // Layout is skipped for an empty graph, or when the first vertex already has a stored
	    // position; only the first vertex is checked.
	    if (v.size() == 0 || ((CGObject) v.elementAt(0)).getProperty("position") != null) {
		arrange = false;
	    }
	}
	if (arrange) {
	    try {
		editor.arrange("spring_layout");
	    } catch (Exception e) {
		// A layout failure is printed, and the editor is still returned without a layout.
		e.printStackTrace();
	    }
	}

	return editor;
    }

    /** Display the graph editor */
    protected void display() {
	// Does nothing until initEditor has set the editor.
	if (editor == null)
	    return;

	// -1 means unset: these hold the smallest y and x among conclusion vertices and the largest y
	// and x among hypothesis vertices, and they later decide where the split bar goes.
	int topConclusionLimit = -1;
	int leftConclusionLimit = -1;
	int bottomHypothesisLimit = -1;
	int rightHypothesisLimit = -1;
	Vector conclusion_vertices = new Vector();
	HierarchyProperty ghprop = (HierarchyProperty) container.getProperty("RULE_HIERARCHY");
	Boolean _reduced = (Boolean) editedObject.getPropertyValue("REDUCED");
	boolean reduced = ((_reduced != null) && (_reduced.booleanValue()));
	Boolean qg = (Boolean) editedObject.getPropertyValue("REQUEST_GRAPH");
	// Partial mode is set only for non request, non reduced graphs, and is on exactly when the
	// edited graph is not a root.
	if ((qg == null || ((!qg.booleanValue()))) && !reduced) {
	    editor.setPartial(!ghprop.isRoot(editedObject));
	}
	CorefProperty corefProp = null;
	FrontierProperty frontierProp = null;
	CGObject root_graph = null;
	String graph_id = editedObject.getId();
	String whole_graph_id = graph_id;
	if (reduced) {
	    // The id of a reduced graph holds a (r) marker, and the prefix before it names the whole
	    // graph, so an id G12(r) gives G12; without the marker indexOf returns -1 and substring
	    // throws.
	    whole_graph_id = graph_id.substring(0, graph_id.indexOf("(r)"));
	    root_graph = ghprop.searchById(whole_graph_id);
	}
	// A root supplies its own coref data (and frontier data when its nature is 8); a non root, non
	// reduced graph copies them from the first root it is a primitive kind of; a reduced graph
	// takes only coref from its whole graph.
	if (ghprop.isRoot(editedObject)) {
	    corefProp = (CorefProperty) editedObject.getProperty("COREF");
	    if (editedObject.getNature() == 8) {
		frontierProp = (FrontierProperty) editedObject.getProperty("FRONTIER");
	    }
	} else if (!reduced) {
	    Vector roots = ghprop.getRoots();
	    Enumeration e = roots.elements();
	    while (e.hasMoreElements()) {
		root_graph = (CGObject) e.nextElement();
		if (ghprop.isPrimitiveKindOf(editedObject, root_graph)) {
		    corefProp = (CorefProperty) root_graph.getProperty("COREF");
		    editedObject.addProperty(corefProp);
		    if (editedObject.getNature() == 8) {
			frontierProp = (FrontierProperty) root_graph.getProperty("FRONTIER");
			editedObject.addProperty(frontierProp);
		    }
		    break;
		}
	    }
	} else {
	    corefProp = (CorefProperty) root_graph.getProperty("COREF");
	}

	Iterator depthIt;
	if (reduced) {
	    whole_graph_id = graph_id.substring(0, graph_id.indexOf("(r)"));
	    // The walk starts at the whole graph for a reduced edition and at the edited graph
	    // otherwise; if it yields nothing, only the edited object is shown.
	    depthIt = ghprop.getDepthFirstIterator(whole_graph_id);
	} else {
	    depthIt = ghprop.getDepthFirstIterator(graph_id);
	}
	if (depthIt == null || !depthIt.hasNext()) {
	    Vector v = new Vector();
	    v.addElement(editedObject);
	    depthIt = v.iterator();
	}
	// Maps a graph id to the concepts and relations inserted for it, so a later concept can group
	// its nested graph's contents; if that graph was not visited earlier, the message is printed
	// and the group is skipped.
	Hashtable vertices2group = new Hashtable();
	Hashtable edited_coref_concepts = new Hashtable();
	Hashtable edited_frontier_concepts = new Hashtable();
	Vector edges = new Vector();
	ConnectionSet cs = new ConnectionSet();
	AttributeMap nested = new AttributeMap();
	ParentMap pm = new ParentMap();
	while (depthIt.hasNext()) {
	    CGObject n_graph = (CGObject) depthIt.next();
	    // The whole graph is replaced by the reduced edited object, so the reduced content appears
	    // in its place.
	    if (reduced && whole_graph_id.equals(n_graph.getId())) {
		n_graph = editedObject;
	    }
	    Vector vertices = new Vector();
	    SGGraphProperty n_graph_prop = (SGGraphProperty) n_graph.getProperty("GRAPH_PROPERTY");
	    Iterator i = n_graph_prop.getConceptIterator();
	    while (i.hasNext()) {
		CGObject cgo = (CGObject) i.next();
		// A missing position counts as (0, 0) in the limits.
		PositionProperty pos = (PositionProperty) cgo.getProperty("position");
		if (pos == null) {
		    pos = new PositionProperty(0, 0);
		}
		Boolean isConc = (Boolean) cgo.getPropertyValue("CONCLUSION");
		if (isConc != null && isConc.booleanValue()) {
		    // Conclusion vertices lower the top and left limits; conclusions at (300, 40) and
		    // (250, 90) give top 40 and left 250.
		    if (topConclusionLimit < 0 || topConclusionLimit > pos.getY()) {
			topConclusionLimit = pos.getY();
		    }
		    if (leftConclusionLimit < 0 || leftConclusionLimit > pos.getX()) {
			leftConclusionLimit = pos.getX();
		    }
		    conclusion_vertices.addElement(cgo);
		} else {
		    // Hypothesis vertices, including those with no CONCLUSION value, raise the bottom and
		    // right limits.
		    if (bottomHypothesisLimit < 0 || bottomHypothesisLimit < pos.getY()) {
			bottomHypothesisLimit = pos.getY();
		    }
		    if (rightHypothesisLimit < 0 || rightHypothesisLimit < pos.getX()) {
			rightHypothesisLimit = pos.getX();
		    }
		}
		// Concepts known to coref or frontier are indexed by id so their stored edges can be
		// redrawn between the inserted objects.
		if (corefProp != null && corefProp.getCorefId(cgo.getId()) != null) {
		    edited_coref_concepts.put(cgo.getId(), cgo);
		}
		if (frontierProp != null && frontierProp.searchConceptById(cgo.getId()) != null) {
		    edited_frontier_concepts.put(cgo.getId(), cgo);
		}
		vertices.addElement(cgo);
		Iterator ing = n_graph_prop.getNestedGraphIterator(cgo);
		Vector ngs = new Vector();
		while (ing.hasNext()) {
		    CGObject ng = (CGObject) ing.next();
		    // Each nested graph is inserted before its owning concept and then grouped with the
		    // vertices recorded for it.
		    editor.updateCGObject(ng);
		    editor.insertVertex(ng);
		    ngs.addElement(ng);
		    Vector v = (Vector) vertices2group.get(ng.getId());
		    if (v == null) {
			System.out.println("vertices not found in " + ng.getId());
			continue;
		    }
		    editor.group(ng, v);
		}
		editor.updateCGObject(cgo);
		editor.insertVertex(cgo);
		if (ngs.size() != 0) {
		    editor.group(cgo, ngs);
		}
	    }
	    // Relations follow the same limit rules as concepts but are not checked against coref or
	    // frontier and have no nested graphs.
	    i = n_graph_prop.getRelationIterator();
	    while (i.hasNext()) {
		CGObject cgo = (CGObject) i.next();
		PositionProperty pos = (PositionProperty) cgo.getProperty("position");
		if (pos == null) {
		    pos = new PositionProperty(0, 0);
		}
		Boolean isConc = (Boolean) cgo.getPropertyValue("CONCLUSION");
		if (isConc != null && isConc.booleanValue()) {
		    if (topConclusionLimit < 0 || topConclusionLimit > pos.getY()) {
			topConclusionLimit = pos.getY();
		    }
		    if (leftConclusionLimit < 0 || leftConclusionLimit > pos.getX()) {
			leftConclusionLimit = pos.getX();
		    }
		    conclusion_vertices.addElement(cgo);
		} else {
		    if (bottomHypothesisLimit < 0 || bottomHypothesisLimit < pos.getY()) {
			bottomHypothesisLimit = pos.getY();
		    }
		    if (rightHypothesisLimit < 0 || rightHypothesisLimit < pos.getX()) {
			rightHypothesisLimit = pos.getX();
		    }
		}
		editor.updateCGObject(cgo);
		vertices.addElement(cgo);
		editor.insertVertex(cgo);
	    }
	    vertices2group.put(n_graph.getId(), vertices);
	    i = n_graph_prop.getEdgeIterator();
	    while (i.hasNext()) {
		CGObjectConnection cgo = (CGObjectConnection) i.next();
		// Only nature 12 edges are refreshed in the editor, but all edges are queued and inserted
		// after the coref and frontier edges.
		if (cgo.getNature() == 12) {
		    editor.updateCGObjectConnection(cgo);
		}
		edges.addElement(cgo);
	    }
	}
	if (corefProp != null) {
	    Vector reserved_edges = new Vector();
	    Vector coref_edges = new Vector();
	    Hashtable idx = new Hashtable();
	    // Each stored coref edge is redrawn once as a nature 13 connection; idx is checked in both
	    // directions, so B-A is skipped after A-B.
	    for (Iterator it = corefProp.getEdgeIterator(); it.hasNext();) {
		CGObjectConnection cnx = (CGObjectConnection) it.next();
		String sourceId = cnx.getSource().getId();
		String targetId = cnx.getTarget().getId();
		if (idx.get(sourceId + "-" + targetId) != null || idx.get(targetId + "-" + sourceId) != null) {
		    continue;
		}
		CGObject concept1 = (CGObject) edited_coref_concepts.get(sourceId);
		CGObject concept2 = (CGObject) edited_coref_concepts.get(targetId);
		// In partial mode, shown concepts are removed from the property, and edges with an end
		// outside this view are kept as reserved edges.
		if (editor.isPartial()) {
		    if (concept1 != null) {
			corefProp.removeConcept(sourceId);
		    }
		    if (concept2 != null) {
			corefProp.removeConcept(targetId);
		    }
		}
		if (concept1 != null && concept2 != null) {
		    idx.put(sourceId + "-" + targetId, "");
		    CGObjectConnection cnx2 = new CGObjectConnection(concept1, concept2);
		    cnx2.addProperty(new NatureProperty(13));
		    editor.updateCGObjectConnection(cnx2);
		    coref_edges.addElement(cnx2);
		} else {
		    reserved_edges.addElement(cnx);
		}
	    }
	    if (editor.isPartial()) {
		corefProp.setReservedEdge(reserved_edges);
	    }
	    editor.insertEdges(coref_edges, null);
	}
	// Frontier edges go through the same steps and are drawn as nature 14.
	if (frontierProp != null) {
	    Vector frontier_edges = new Vector();
	    Vector reserved_edges = new Vector();
	    Hashtable idx = new Hashtable();
	    for (Iterator it = frontierProp.getEdgeIterator(); it.hasNext();) {
		CGObjectConnection cnx = (CGObjectConnection) it.next();
		String sourceId = cnx.getSource().getId();
		String targetId = cnx.getTarget().getId();
		if (idx.get(sourceId + "-" + targetId) != null || idx.get(targetId + "-" + sourceId) != null) {
		    continue;
		}
		CGObject concept1 = (CGObject) edited_frontier_concepts.get(sourceId);
		CGObject concept2 = (CGObject) edited_frontier_concepts.get(targetId);
		if (editor.isPartial()) {
		    if (concept1 != null) {
			frontierProp.removeConcept(sourceId);
		    }
		    if (concept2 != null) {
			frontierProp.removeConcept(targetId);
		    }
		}
		if (concept1 != null && concept2 != null) {
		    idx.put(sourceId + "-" + targetId, "");
		    CGObjectConnection cnx2 = new CGObjectConnection(concept1, concept2);
		    cnx2.addProperty(new NatureProperty(14));
		    editor.updateCGObjectConnection(cnx2);
		    frontier_edges.addElement(cnx2);
		} else {
		    reserved_edges.addElement(cnx);
		}
	    }
	    if (editor.isPartial()) {
		frontierProp.setReservedEdge(reserved_edges);
	    }
	    editor.insertEdges(frontier_edges, null);
	}
	// Ordinary edges are inserted last.
	editor.insertEdges(edges, null);
	// Only nature 8 editions compute a split bar.
	if (editedObject.getNature() == 8) {
	    boolean move_conclusion = false;
	    int coord = -1;
	    int orientation = -1;
	    // When a conclusion limit is unset but some hypothesis exists, the bar goes 50 below or 80
	    // to the right of it; right 400 and bottom 120 give a horizontal bar at 170.
	    if ((topConclusionLimit < 0 || leftConclusionLimit < 0)
		    && (rightHypothesisLimit >= 0 || bottomHypothesisLimit >= 0)) { // there is not a top/left
		// conclusion
		if (rightHypothesisLimit > bottomHypothesisLimit) { // split horizontally
		    coord = bottomHypothesisLimit + 50;
		    orientation = 0;
		} else { // split vertically
		    coord = rightHypothesisLimit + 80;
		    orientation = 1;
		}
	    } else {
		// With conclusions but no hypothesis, the bar sits 20 before the conclusions and never
		// below 5; top 15 and left 10 give a horizontal bar at 5.
		if ((topConclusionLimit > 0 || leftConclusionLimit > 0)
			&& (rightHypothesisLimit < 0 || bottomHypothesisLimit < 0)) { // there is not a right/bottom
		    // hypothesis
		    if (topConclusionLimit > leftConclusionLimit) {// split horizontally
			coord = topConclusionLimit - 20;
			if (coord < 5) {
			    coord = 5;
			}
			orientation = 0;
		    } else {// split vertically
			coord = leftConclusionLimit - 20;
			if (coord < 5) {
			    coord = 5;
			}
			orientation = 1;
		    }
		} else {
		    // With both present, an overlap picks the axis with the smaller overlap and marks the
		    // conclusions to move; separated regions get the bar across the axis with the larger
		    // gap.
		    if ((topConclusionLimit >= 0 && leftConclusionLimit >= 0)
			    || (rightHypothesisLimit >= 0 && bottomHypothesisLimit >= 0)) { // we have both
			orientation = -1;
			if (rightHypothesisLimit >= leftConclusionLimit
				&& bottomHypothesisLimit >= topConclusionLimit) { // hypothesis and conclusion overlap
			    if (Math.abs(rightHypothesisLimit - leftConclusionLimit) <= Math
				    .abs(bottomHypothesisLimit - topConclusionLimit)) {
				orientation = 1;
				coord = rightHypothesisLimit;
			    } else {
				orientation = 0;
				coord = bottomHypothesisLimit;
			    }
			    move_conclusion = true;
			} else if (rightHypothesisLimit < leftConclusionLimit
				&& bottomHypothesisLimit < topConclusionLimit) {
			    if ((leftConclusionLimit - rightHypothesisLimit) < (topConclusionLimit - bottomHypothesisLimit)) {
				orientation = 0;
				coord = bottomHypothesisLimit;
			    } else {
				orientation = 1;
				coord = rightHypothesisLimit;
			    }
			} else if (rightHypothesisLimit < leftConclusionLimit) {
			    orientation = 1;
			    coord = rightHypothesisLimit;
			} else if (bottomHypothesisLimit < topConclusionLimit) {
			    orientation = 0;
			    coord = bottomHypothesisLimit;
			}
			// The bar then moves half way into the gap but no lower than 20 before the
			// conclusions; right 200 and left 300 give 250, raised to 280.
			if (orientation == 1) {
			    coord = coord + Math.abs(rightHypothesisLimit - leftConclusionLimit) / 2;
			    if (coord < leftConclusionLimit - 20) {
				coord = leftConclusionLimit - 20;
			    }
			} else {
			    coord = coord + (Math.abs(bottomHypothesisLimit - topConclusionLimit) / 2);
			    if (coord < topConclusionLimit - 20) {
				coord = topConclusionLimit - 20;
			    }
			}
		    } else {
			// No usable limits, for example no vertices at all: no bar position and vertical
			// orientation.
			coord = -1;
			orientation = 1;
		    }
		}
	    }
	    editor.setSplitOn(orientation, coord);
	    // Overlapping conclusions shift to start 10 past the bar; a vertical bar at 200 with left
	    // 150 moves them by 60.
	    if (move_conclusion) {
		if (orientation == 1) {
		    editor.move(conclusion_vertices, coord - leftConclusionLimit + 10, 0);
		} else {
		    editor.move(conclusion_vertices, 0, coord - topConclusionLimit + 10);
		}
	    }
	}
    }

    /**
     * This method creates cell's style aka <code>Map</code> structure The visual nature of the cell (bounds, colors,
     * etc) are defined by attributes.
     */
    protected Map createCellAttributes(double x, double y, CGObject cog_object) {
	// Defaults are a red background and a white border and foreground.
	Map map = new Hashtable();
	Boolean gradient = (Boolean) cog_object.getPropertyValue("gradient");
	Color backgroundColor = (Color) cog_object.getPropertyValue("background_color");
	if (backgroundColor == null) {
	    backgroundColor = Color.red;
	}
	// With gradient on, the stored background colour becomes the gradient colour over a white
	// background.
	if (gradient != null && gradient.booleanValue()) {
	    GraphConstants.setGradientColor(map, backgroundColor); // for gradient, backgroudn color is actually gradient
	    // color
	    GraphConstants.setBackground(map, Color.white);
	} else {
	    GraphConstants.setBackground(map, backgroundColor);
	}

	// With the split on and non negative coordinates, the cell's side is written back as
	// CONCLUSION and foreground colour, while border colour tests the other coordinate against the
	// same value; with orientation 0 and a bar at 200, a cell at y 250 is a conclusion.
	if (splitOn && (splitCoord >= 0) && (x >= 0) && (y >= 0)) {
	    if (splitOrientation == 0) {
		cog_object.addProperty(new BooleanProperty("CONCLUSION", y > splitCoord, null)); // conclusion is
		// automatically
		// updated
		cog_object.addProperty(new ColorProperty("foreground_color", y > splitCoord ? Color.magenta : Color.black,
			"foreground"));
		cog_object.addProperty(new ColorProperty("border_color", x > splitCoord ? Color.magenta : Color.black,
			"border color"));
	    } else {
		cog_object.addProperty(new BooleanProperty("CONCLUSION", x > splitCoord, null)); // conclusion is
		// automatically
		// updated
		cog_object.addProperty(new ColorProperty("foreground_color", x > splitCoord ? Color.magenta : Color.black,
			"foreground"));
		cog_object.addProperty(new ColorProperty("border_color", y > splitCoord ? Color.magenta : Color.black,
			"border color"));
	    }
	}
	// Read after the split block, so any colour just set there is used.
	Color borderColor = (Color) cog_object.getPropertyValue("border_color");
	if (borderColor == null) {
	    borderColor = Color.white;
	}
	GraphConstants.setBorderColor(map, borderColor);

	Color foregroundColor = (Color) cog_object.getPropertyValue("foreground_color");
	if (foregroundColor == null) {
	    foregroundColor = Color.white;
	}
	GraphConstants.setForeground(map, foregroundColor);
	GraphConstants.setOpaque(map, true);

	// Container cells get an inset of 25 and a titled line border that shows displayText.
	Boolean container = (Boolean) cog_object.getPropertyValue("container");
	if (container != null && container.booleanValue()) {
	    GraphConstants.setGroupOpaque(map, true);
	    GraphConstants.setInset(map, 25); // to limit the initial graph view
	    GraphConstants.setBorder(map, BorderFactory.createTitledBorder(BorderFactory.createLineBorder(borderColor,
		    1), cog_object.displayText(), TitledBorder.LEADING, TitledBorder.ABOVE_TOP));
	}
	// Pointer cells get a light grey background and a 3 pixel border, replacing any container
	// border set above.
	Boolean pointer = (Boolean) cog_object.getPropertyValue("pointer");
	if (pointer != null && pointer.booleanValue()) {
	    GraphConstants.setBackground(map, Color.LIGHT_GRAY);
	    GraphConstants.setBorder(map, BorderFactory.createLineBorder(borderColor, 3));
	}

	// Negative coordinates leave the bounds unset; otherwise the bounds have zero size and resize
	// is on, so the view sizes the cell.
	if (x >= 0 && y >= 0) {
	    new Point2D.Double(x, y);
	    GraphConstants.setBounds(map, new Rectangle2D.Double(x, y, 0.0, 0.0));
	}
	GraphConstants.setResize(map, true);
	return map;
    }
}
