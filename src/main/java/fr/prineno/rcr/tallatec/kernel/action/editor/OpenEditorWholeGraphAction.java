/*
 * Opens the given graph whole in an editor and brings that editor to the front, unlike
 * OpenEditorAction, which first looks for an open editor and reduces graphs above the fact graph
 * editor's limit. The action is enabled while a project is open, whatever the graph.
 */
package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.ProjectAction;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Opens a graph of the project tree whole in an editor, whatever its size.
 */
public class OpenEditorWholeGraphAction extends ProjectAction
{
    protected CGObject graph;

    public OpenEditorWholeGraphAction(ProjectEnvironment pEnv, CGObject graph)
    {
        super(pEnv);
        this.graph = graph;
        putValue(Action.NAME, "Edit whole graph");
        putValue(Action.SMALL_ICON, IconFactory.getImageIcon("edit.gif"));
        putValue(Action.SHORT_DESCRIPTION, "Edit the whole graph");
        putValue(Action.LONG_DESCRIPTION, "Open the whole graph in an editor, whatever its size.");
        putValue(Action.ACTION_COMMAND_KEY, "open-editor-whole-graph-command");
    }

    @Override
    public void updateState()
    {
        setEnabled(!pm.isClosed());
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // When editGraph returns null, no editor is brought to the front; the graph is never
        // checked against a size limit here.
        TallatecEditor editor = pm.editGraph(this.graph, true);
        if (editor != null)
            pm.selectGraphEditor(this.graph);
    }
}
