package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Removes every redundant kind-of edge of a type hierarchy, those implied by transitivity. Offered
 * with the Controler's "Redundant arc" messages; the edges are removed through the hierarchy
 * editor, as the message's "Remove it" action does for one edge.
 */
public class TransitiveReductionAction extends ProjectAction
{
    /** 2 concept, 4 relation or 6 nesting type hierarchy. */
    protected int type;

    public TransitiveReductionAction(ProjectEnvironment pEnv, int type)
    {
        super(pEnv);
        this.type = type;
        putValue(Action.NAME, "Transitive reduction");
        putValue(Action.SHORT_DESCRIPTION, "Remove all redundant arcs");
        putValue(
            Action.LONG_DESCRIPTION,
            "Remove every arc of the hierarchy that is implied by transitivity.");
        putValue(Action.ACTION_COMMAND_KEY, "transitive-reduction-command");
    }

    @Override
    public void updateState()
    {
        setEnabled(pm.getVocabulary() != null);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        TallatecEditor ed = pm.editHierarchy(this.type);
        ed.remove(pm.getHierarchy(this.type).getTransitiveEdges());
    }
}
