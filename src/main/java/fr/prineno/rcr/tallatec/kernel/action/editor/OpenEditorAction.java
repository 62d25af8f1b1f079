package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.ProjectAction;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.graph.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.Action;

/**
 * Opens a graph of the project tree in an editor, or brings its editor to the front. A graph with
 * more vertices than the fact graph editor's limit is opened reduced to its first concept and
 * that concept's neighbours. Also run by a double-click on a graph in the project tree.
 */
public class OpenEditorAction extends ProjectAction
{
    protected CGObject graph;

    public OpenEditorAction(ProjectEnvironment pEnv, CGObject graph)
    {
        super(pEnv);
        this.graph = graph;
        putValue(Action.NAME, "Edit graph");
        putValue(Action.SMALL_ICON, IconFactory.getImageIcon("edit.gif"));
        putValue(Action.SHORT_DESCRIPTION, "Edit the graph");
        putValue(
            Action.LONG_DESCRIPTION,
            "Open the graph in an editor, reduced when it is larger than the preferred limit.");
        putValue(Action.ACTION_COMMAND_KEY, "open-editor-command");
    }

    @Override
    public void updateState()
    {
        setEnabled(!pm.isClosed());
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        ProjectEnvironment pEnv = pm;
        CGObject graph = this.graph;

        // check whether there is already a graph editor
        if (pEnv.selectGraphEditor(graph))
            return;

        // determine whether to open the reduced version of the graph or not
        SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
        FactGraphEditorProperty gep = (FactGraphEditorProperty) ProfileHandler.instance().getProperty("general", "fact_graph_editor");

        // only a subgraph is opened
        if (gprop.getVertexCount() > gep.getPreferredWholeGraphEditionLimit())
        {
            // open only the first subgraph
            Hashtable selection = new Hashtable();

            Iterator it = gprop.getConceptIterator();
            CGObject concept = null;
            if (it.hasNext())
            {
                concept = (CGObject) it.next();
                selection.put(concept.getId(), concept);
            }

            TallatecEditor editor1 = pEnv.editReducedGraph(graph, true, selection);

            if (concept != null)
            {
                editor1.scrollObjectToVisible(concept);
            }
        } else
        {
            // open the whole graph
            TallatecEditor editor1 = pEnv.editGraph(graph, true);

            if (editor1 != null)
            {
                pEnv.selectGraphEditor(graph);
            }
        }
    }
}
