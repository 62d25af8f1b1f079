package fr.prineno.rcr.tallatec.kernel.edition;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecEdgeGraphCell;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecGraphCell;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecJGraph;
import fr.prineno.rcr.tallatec.model.graph.CFactory;
import fr.prineno.rcr.tallatec.model.graph.ConceptRelationConnection;
import fr.prineno.rcr.tallatec.model.graph.CorefConnection;
import fr.prineno.rcr.tallatec.model.graph.CorefProperty;
import fr.prineno.rcr.tallatec.model.graph.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.model.graph.NGFactory;
import fr.prineno.rcr.tallatec.model.graph.RFactory;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.PositionProperty;

import java.awt.Color;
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

import org.jgraph.graph.GraphConstants;

/**
 * Edits a fact graph of a graph set: the graph, its nested graphs (found through the set's
 * GRAPH_HIERARCHY) and its coreference links are shown in one editor, and saving writes the cells
 * back into the GRAPH_PROPERTY of each graph and into the COREF property.
 */
public class CGraphEdition extends GraphEdition {
    /**************************************************************************
     * Variables                                                              *
     **************************************************************************/

    /* The graphical viewer of the editor */
    protected TallatecJGraph jgraph = null;

    /*************************************************************************
     * Public methods
     *************************************************************************/

    /**
     * Creates a new conceptual graph edition.
     * 
     * @param pEnv
     *            environment
     * @param container
     *            the graph set holding the edited graph
     * @param editedGraph
     *            the edited graph
     */
    public CGraphEdition(ProjectEnvironment pEnv, CGObject container, CGObject editedGraph) {
	super(pEnv, container, editedGraph);
    }

    /** Save graph in memory */
    public void save() throws Exception {
	if (!isDirty()) {
	    return;
	}
	if (editedObject != null) {
	    HierarchyProperty hp = (HierarchyProperty) container.getProperty("GRAPH_HIERARCHY");
	    Boolean _reduced = (Boolean) editedObject.getPropertyValue("REDUCED");
	    boolean reduced = ((_reduced != null) && (_reduced.booleanValue()));
	    if (reduced) {
		updateGraph();
	    } else {
		if (!hp.isRoot(editedObject)) { // Update branch
		    // A graph that is not a root of the hierarchy (a nested graph, or a new graph such
		    // as a query) hands itself and its nested graphs to its hierarchy branch.
		    hp.updateBranch(editedObject, updateGraph());
		} else {
		    updateGraph();
		}
	    }
	}
	dirty = false;
    }

    /**
     * Update the edited graph from the editor cells.
     * 
     * @return the edited graph followed by its nested graphs and the nesting connections
     */
    protected Vector updateGraph() throws Exception {
	Vector otherEdges = new Vector();
	Vector graph_dep = new Vector();
	graph_dep.addElement(editedObject);
	if (editor != null) {
	    MutableTreeNode[] roots = editor.getTreeNodes();
	    Hashtable edited_vertices = new Hashtable();
	    buildGraph(roots, editedObject, graph_dep, new Vector(), otherEdges, edited_vertices, editor
		    .getRemovedHistory());

	    // The coreference links are rebuilt from the edited concepts and the other edges.
	    CorefProperty corefprop = (CorefProperty) editedObject.getProperty("COREF");
	    corefprop.update(edited_vertices, otherEdges, editor.getRemovedHistory());
	    corefprop.run();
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
	Hashtable new_concepts = new Hashtable();
	Hashtable new_relations = new Hashtable();
	Hashtable new_nestedGraphs = new Hashtable();
	Vector new_edges = new Vector();
	Vector concept_with_ng = new Vector();
	/* fisrt step is to build nodes and edges for the vertices */
	for (int i = 0; i < roots.length; i++) {
	    MutableTreeNode dmt = roots[i];
	    if (dmt instanceof TallatecEdgeGraphCell) {
		edges.addElement(((TallatecEdgeGraphCell) dmt).getCGObject());
	    } else if (dmt instanceof TallatecGraphCell) {
		if (dmt.getChildCount() > 1) { // with a nested graph
		    concept_with_ng.addElement(dmt);
		}
		CGObject vertice = ((TallatecGraphCell) dmt).getCGObject();
		if (vertice.getNature() == 1) { // is a concept
		    Map cellAttr = ((TallatecGraphCell) dmt).getAttributes();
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
	Enumeration e = concept_with_ng.elements();
	/* step two: the nested graphs of the concepts, level by level */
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
		graphs.addElement(ng);
		graphs.addElement(new CGObjectConnection(container, ng));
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
	    new_nestedGraphs.put(c_with_ng.getId(), ngs);
	}
	/* final step */
	for (int i = 0; i < edges.size(); i++) {
	    CGObjectConnection cnx = (CGObjectConnection) edges.elementAt(i);
	    Object id_source = cnx.getSource().getId();
	    Object id_target = cnx.getTarget().getId();
	    if (cnx.getNature() == 12) {
		if ((new_concepts.get(id_source) != null || new_relations.get(id_source) != null)
			&& (new_concepts.get(id_target) != null || new_relations.get(id_target) != null)) {
		    new_edges.addElement(cnx);
		}
	    } else {
		if (new_concepts.get(id_source) != null) {
		    other_edges.addElement(cnx);
		}
	    }
	}
	SGGraphProperty sgGraphProperty = (SGGraphProperty) container.getProperty("GRAPH_PROPERTY");
	sgGraphProperty.update(new_concepts, new_relations, new_nestedGraphs, new_edges, removeHistory);
	edited_vertices.putAll(new_concepts);
	edited_vertices.putAll(new_relations);
	edited_vertices.putAll(new_nestedGraphs);
    }

    protected TallatecEditor initEditor() {
	editor = new TallatecEditor((String) editedObject.getPropertyValue("LABEL"));
	// The order matters: "Nest a graph" inserts with the third factory.
	editor.addFactory(new CFactory(pEnv));
	editor.addFactory(new RFactory(pEnv));
	editor.addFactory(new NGFactory(pEnv));
	editor.addConnectionHandler(new ConceptRelationConnection());
	editor.addConnectionHandler(new CorefConnection());
	jgraph = new TallatecJGraph(pEnv, editor, true);
	display();
	FactGraphEditorProperty gep = (FactGraphEditorProperty) ProfileHandler.instance().getProperty("general",
		"fact_graph_editor");
	boolean arrange = gep.arrange();
	if (arrange) {
	    Vector v = editor.getAllVertices();
	    // Only the first vertex is checked: a stored position keeps the stored layout.
	    if (v.size() == 0 || ((CGObject) v.elementAt(0)).getProperty("position") != null) {
		arrange = false;
	    }
	}
	if (arrange) {
	    try {
		editor.arrange("spring_layout");
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

	return editor;
    }

    /** Display the graph editor */
    protected void display() {
	if (editor == null)
	    return;

	HierarchyProperty ghprop = (HierarchyProperty) container.getProperty("GRAPH_HIERARCHY");
	Boolean _reduced = (Boolean) editedObject.getPropertyValue("REDUCED");
	boolean reduced = ((_reduced != null) && (_reduced.booleanValue()));
	Boolean qg = (Boolean) editedObject.getPropertyValue("REQUEST_GRAPH");
	if ((qg == null || ((!qg.booleanValue()))) && !reduced) {
	    editor.setPartial(!ghprop.isRoot(editedObject));
	}
	CorefProperty corefProp = null;
	CGObject root_graph = null;
	String graph_id = editedObject.getId();
	String whole_graph_id = graph_id;
	if (reduced) {
	    // A reduced graph "G1(r)" is shown in the place of its whole graph "G1".
	    whole_graph_id = graph_id.substring(0, graph_id.indexOf("(r)"));
	    root_graph = ghprop.searchById(whole_graph_id);
	}
	// A root uses its own COREF; a nested graph shares the COREF of the first root it is a
	// primitive kind of; a reduced graph reads the COREF of its whole graph.
	if (ghprop.isRoot(editedObject)) {
	    corefProp = (CorefProperty) editedObject.getProperty("COREF");
	} else if (!reduced) {
	    Vector roots = ghprop.getRoots();
	    Enumeration e = roots.elements();
	    while (e.hasMoreElements()) {
		root_graph = (CGObject) e.nextElement();
		if (ghprop.isPrimitiveKindOf(editedObject, root_graph)) {
		    corefProp = (CorefProperty) root_graph.getProperty("COREF");
		    editedObject.addProperty(corefProp);
		    break;
		}
	    }
	} else {
	    corefProp = (CorefProperty) root_graph.getProperty("COREF");
	}

	Iterator depthIt = ghprop.getDepthFirstIterator(whole_graph_id);
	// If there is no hierarchy walk, only the edited graph is shown.
	if (depthIt == null || !depthIt.hasNext()) {
	    Vector v = new Vector();
	    v.addElement(editedObject);
	    depthIt = v.iterator();
	}
	Hashtable vertices2group = new Hashtable();
	Hashtable edited_coref_concepts = new Hashtable();
	Vector edges = new Vector();
	while (depthIt.hasNext()) {
	    CGObject n_graph = (CGObject) depthIt.next();
	    if (reduced && whole_graph_id.equals(n_graph.getId())) {
		n_graph = editedObject;
	    }
	    Vector vertices = new Vector();
	    SGGraphProperty n_graph_prop = (SGGraphProperty) n_graph.getProperty("GRAPH_PROPERTY");
	    Iterator i = n_graph_prop.getConceptIterator();
	    while (i.hasNext()) {
		CGObject cgo = (CGObject) i.next();
		if (corefProp != null && corefProp.getCorefId(cgo.getId()) != null) {
		    edited_coref_concepts.put(cgo.getId(), cgo);
		}
		vertices.addElement(cgo);
		// A nested graph is grouped only when its vertices were stored on an earlier turn of
		// the outer loop.
		Iterator ing = n_graph_prop.getNestedGraphIterator(cgo);
		Vector ngs = new Vector();
		while (ing.hasNext()) {
		    CGObject ng = (CGObject) ing.next();
		    editor.updateCGObject(ng);
		    // The nested graph has a cell of its own, which groups its vertices and is grouped in
		    // the concept.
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
	    i = n_graph_prop.getRelationIterator();
	    while (i.hasNext()) {
		CGObject cgo = (CGObject) i.next();
		editor.updateCGObject(cgo);
		vertices.addElement(cgo);
		editor.insertVertex(cgo);
	    }
	    vertices2group.put(n_graph.getId(), vertices);
	    i = n_graph_prop.getEdgeIterator();
	    while (i.hasNext()) {
		CGObjectConnection cgo = (CGObjectConnection) i.next();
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
	    for (Iterator it = corefProp.getEdgeIterator(); it.hasNext();) {
		CGObjectConnection cnx = (CGObjectConnection) it.next();
		String sourceId = cnx.getSource().getId();
		String targetId = cnx.getTarget().getId();
		if (idx.get(sourceId + "-" + targetId) != null || idx.get(targetId + "-" + sourceId) != null) {
		    continue;
		}
		CGObject concept1 = (CGObject) edited_coref_concepts.get(sourceId);
		CGObject concept2 = (CGObject) edited_coref_concepts.get(targetId);
		// In partial mode, the displayed concepts are taken out of the shared property; the
		// edges with an end outside the display are kept as reserved edges.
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
	editor.insertEdges(edges, null);
    }

    /**
     * This method creates cell's style aka <code>Map</code> structure The visual nature of the cell (bounds, colors,
     * etc) are defined by attributes.
     */
    protected Map createCellAttributes(double x, double y, CGObject cog_object) {
	Map map = new Hashtable();
	Boolean gradient = (Boolean) cog_object.getPropertyValue("gradient");
	Color backgroundColor = (Color) cog_object.getPropertyValue("background_color");
	if (backgroundColor == null) {
	    backgroundColor = Color.red;
	}
	if (gradient != null && gradient.booleanValue()) {
	    GraphConstants.setGradientColor(map, backgroundColor);
	    GraphConstants.setBackground(map, Color.white);
	} else {
	    GraphConstants.setBackground(map, backgroundColor);
	}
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

	Boolean container = (Boolean) cog_object.getPropertyValue("container");
	if (container != null && container.booleanValue()) {
	    GraphConstants.setGroupOpaque(map, true);
	    GraphConstants.setInset(map, 25); // to limit the initial graph view
	    GraphConstants.setBorder(map, BorderFactory.createTitledBorder(BorderFactory.createLineBorder(borderColor,
		    1), cog_object.displayText(), TitledBorder.LEADING, TitledBorder.ABOVE_TOP));
	}
	Boolean pointer = (Boolean) cog_object.getPropertyValue("pointer");
	if (pointer != null && pointer.booleanValue()) {
	    GraphConstants.setBackground(map, Color.LIGHT_GRAY);
	    GraphConstants.setBorder(map, BorderFactory.createLineBorder(borderColor, 3));
	}
	if (x >= 0 && y >= 0) {
	    GraphConstants.setBounds(map, new Rectangle2D.Double(x, y, 0.0, 0.0));
	}
	GraphConstants.setResize(map, true);
	return map;
    }
}
