/*
 * Toggles whether the editor's JGraph draws the ports of its vertices, so the same action both
 * shows and hides them.
 */
package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;

import org.jgraph.JGraph;

/**
 * Shows or hides the ports of the editor's vertices, from which edges are drawn.
 */
public class PortVisibleAction extends EditorAction
{
    public PortVisibleAction(ProjectEnvironment pm, TallatecEditor editor)
    {
        super(pm, editor, "Show ports", IconFactory.getImageIcon("ports.gif"),
              "Shows or hides the ports from which edges are drawn");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        JGraph graph = (JGraph) editor().getComponent();
        // Flips the current state on each run; the action's name stays "Show ports" in both
        // states.
        graph.setPortsVisible(!graph.isPortsVisible());
    }
}
