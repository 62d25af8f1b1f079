package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.ProjectAction;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.PositionProperty;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;

/**
 * Copies a pattern graph into the editor, at the point where the popup menu was opened, inside
 * the given nested graph if any. The pattern's concepts and relations are dropped into the editor,
 * which gives them new identifiers, and its edges are rebuilt between the copies.
 */
public class InsertPatternAction extends ProjectAction
{
    /** The edited graph. */
    protected CGObject graph;

    /** The nested graph receiving the copy, or null for the edited graph itself. */
    protected CGObject nested;

    protected CGObject pattern;

    protected TallatecEditor editor;

    /** Where the popup menu was opened, in the editor's coordinates. */
    protected Point pt;

    public InsertPatternAction(
        ProjectEnvironment pEnv,
        CGObject graph,
        CGObject nested,
        CGObject pattern,
        TallatecEditor editor,
        Point pt)
    {
        super(pEnv);
        this.graph = graph;
        this.nested = nested;
        this.pattern = pattern;
        this.editor = editor;
        this.pt = pt;
        putValue(Action.NAME, (String) pattern.getPropertyValue("LABEL"));
        putValue(Action.SHORT_DESCRIPTION, "Insert this pattern");
        putValue(Action.LONG_DESCRIPTION, "Insert a copy of the pattern graph in the edited graph.");
        putValue(Action.ACTION_COMMAND_KEY, "insert-pattern-command");
    }

    @Override
    public void updateState()
    {
        setEnabled(this.editor != null);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // the pattern may be open in an editor: its edits are saved first
        saveEditions();
        // same scaling as TallatecEditor.insertVertex(factory, point)
        copyGraph(
            this.editor,
            this.pattern,
            null,
            null,
            this.pt.getX() / this.editor.getScale(),
            this.pt.getY() / this.editor.getScale(),
            this.nested);
    }

    /**
     * Copies the concepts, relations and edges of a graph into an editor, moved by (dx, dy). The
     * vertex whose id is mergedId is not copied: its edges are connected to mergedInto, a vertex
     * already in the editor.
     */
    static void copyGraph(
        TallatecEditor editor,
        CGObject source,
        String mergedId,
        CGObject mergedInto,
        double dx,
        double dy,
        CGObject nested)
    {
        SGGraphProperty gprop = (SGGraphProperty) source.getProperty("GRAPH_PROPERTY");
        Hashtable copies = new Hashtable();
        Vector vertices = new Vector();
        Iterator[] iterators = {gprop.getConceptIterator(), gprop.getRelationIterator()};
        for (Iterator i : iterators)
        {
            while (i.hasNext())
            {
                CGObject cog = (CGObject) i.next();
                if (cog.getId().equals(mergedId))
                {
                    copies.put(cog.getId(), mergedInto);
                    continue;
                }
                // the editor's factory gives a new identifier and the display properties
                CGObject copy = editor.updateCGObject(editor.drop(cog));
                PositionProperty pos = (PositionProperty) cog.getProperty("position");
                copy.addProperty(new PositionProperty(
                    dx + ((pos == null) ? 0 : pos.getX()),
                    dy + ((pos == null) ? 0 : pos.getY())));
                copies.put(cog.getId(), copy);
                vertices.add(copy);
            }
        }

        Vector edges = new Vector();
        for (Iterator i = gprop.getEdgeIterator(); i.hasNext();)
        {
            CGObjectConnection cnx = (CGObjectConnection) i.next();
            CGObjectConnection copy = new CGObjectConnection(
                (CGObject) copies.get(cnx.getSource().getId()),
                (CGObject) copies.get(cnx.getTarget().getId()));
            copy.setProperties(cnx.cloneProperties());
            edges.add(copy);
        }

        editor.insertVertices(vertices, nested);
        editor.insertEdges(edges, nested);
    }
}
