package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;

/**
 * From the editor of a reduced graph, opens the editor of the whole graph and brings it to the
 * front.
 */
public class EditWholeGraphAction extends EditorAction
{
    /** The whole graph of which the editor shows a reduced part. */
    protected CGObject graph;

    public EditWholeGraphAction(ProjectEnvironment pm, TallatecEditor editor, CGObject graph)
    {
        super(pm, editor, "Edit whole graph", IconFactory.getImageIcon("whole_graph.gif"),
              "Opens the whole graph in an editor");
        this.graph = graph;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        this.pm.editGraph(this.graph, true);
        this.pm.selectGraphEditor(this.graph);
    }
}
