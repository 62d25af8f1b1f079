/*
 * Menu action that brings to the front the type tree view for the number it was built with,
 * fetched through pm.getViewHandler().getTypeView on each firing. It is enabled only while the
 * project has a vocabulary.
 */
package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.ProjectAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Brings the tree view of the concept, relation or nesting types to the front.
 */
public class ShowTypesInTreeAction extends ProjectAction
{
    /** 2 concept, 4 relation or 6 nesting types. */
    protected int type;

    public ShowTypesInTreeAction(ProjectEnvironment pEnv, int type)
    {
        super(pEnv);
        this.type = type;
        // Only 2, 4 and 6 get a name; any other value leaves NAME unset.
        switch (type)
        {
            case 2 :
                putValue(Action.NAME, "Show concept types");
                break;
            case 4 :
                putValue(Action.NAME, "Show relation types");
                break;
            case 6 :
                putValue(Action.NAME, "Show nesting types");
                break;
        }
        putValue(Action.SHORT_DESCRIPTION, "Show the types in their tree");
        putValue(Action.LONG_DESCRIPTION, "Bring the view of the type tree to the front.");
        // Appending the type gives each of the three actions its own command key, for example
        // show-types-in-tree-command-4.
        putValue(Action.ACTION_COMMAND_KEY, "show-types-in-tree-command-" + type);
    }

    @Override
    public void updateState()
    {
        setEnabled(pm.getVocabulary() != null);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        pm.getViewHandler().getTypeView(this.type).restoreFocus();
    }
}
