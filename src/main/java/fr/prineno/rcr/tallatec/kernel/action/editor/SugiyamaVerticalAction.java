/*
 * Menu action that passes the key sugiyama_vertical to editor().arrange when it fires; it has no
 * layout logic of its own and keeps EditorAction's enabling rule.
 */
package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;

/**
 * Lays out the focused editor in vertical layers (SugiyamaVerticalArrangement).
 */
public class SugiyamaVerticalAction extends EditorAction
{
    public SugiyamaVerticalAction(ProjectEnvironment pm)
    {
        super(pm, null, "Vertical layout", IconFactory.getImageIcon("sugiyama_v.gif"),
              "Lays out the current graph in layers from top to bottom");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Runs only on firing; there is no separate start method like
        // SpringLayoutAction.startLayout.
        editor().arrange("sugiyama_vertical");
    }
}
