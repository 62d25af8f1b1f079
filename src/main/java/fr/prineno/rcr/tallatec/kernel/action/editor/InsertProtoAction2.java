package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.ProjectAction;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.PositionProperty;

import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.Action;

/**
 * Copies a prototypic graph into the editor at a vertex. The prototypic's pointer (the concept or
 * relation standing for its type) becomes the vertex itself; the rest of the prototypic is copied
 * around it, keeping its layout relative to the pointer.
 */
public class InsertProtoAction2 extends ProjectAction
{
    /** The edited graph. */
    protected CGObject graph;

    /** The vertex receiving the prototypic. */
    protected CGObject vertex;

    protected CGObject proto;

    /** The nested graph holding the vertex, or null. */
    protected CGObject nested;

    protected TallatecEditor editor;

    public InsertProtoAction2(
        ProjectEnvironment pEnv,
        CGObject graph,
        CGObject vertex,
        CGObject proto,
        CGObject nested,
        TallatecEditor editor)
    {
        super(pEnv);
        this.graph = graph;
        this.vertex = vertex;
        this.proto = proto;
        this.nested = nested;
        this.editor = editor;
        putValue(Action.NAME, (String) proto.getPropertyValue("LABEL"));
        putValue(Action.SHORT_DESCRIPTION, "Insert this prototypic graph");
        putValue(
            Action.LONG_DESCRIPTION,
            "Insert a copy of the prototypic graph, joined to the selected vertex.");
        putValue(Action.ACTION_COMMAND_KEY, "insert-proto-command");
    }

    @Override
    public void updateState()
    {
        setEnabled(this.editor != null);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // the prototypic may be open in an editor: its edits are saved first
        saveEditions();
        String pointerId = (String) this.proto.getPropertyValue("pointer");
        Rectangle2D at = this.editor.getVertexPosition(this.vertex);
        // the pointer's position in the prototypic is moved onto the vertex
        SGGraphProperty gprop = (SGGraphProperty) this.proto.getProperty("GRAPH_PROPERTY");
        CGObject pointer = gprop.searchConceptById(pointerId);
        if (pointer == null)
            pointer = gprop.searchRelationById(pointerId);
        PositionProperty pos = (PositionProperty) pointer.getProperty("position");
        InsertPatternAction.copyGraph(
            this.editor,
            this.proto,
            pointerId,
            this.vertex,
            at.getX() - ((pos == null) ? 0 : pos.getX()),
            at.getY() - ((pos == null) ? 0 : pos.getY()),
            this.nested);
    }
}
