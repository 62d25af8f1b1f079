/*
 * Wires a "Select all" entry, with its icon and tooltip, to the editor's selectAll; updateState is
 * not overridden, so EditorAction's own enabling rule applies.
 */
package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;

/**
 * Selects every vertex and edge of the focused editor.
 */
public class SelectAllAction extends EditorAction
{
    public SelectAllAction(ProjectEnvironment pm)
    {
        super(pm, null, "Select all", IconFactory.getImageIcon("select_all.gif"),
              "Selects all the vertices and edges of the current graph");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Acts on whatever editor() returns at the moment the action fires.
        editor().selectAll();
    }
}
