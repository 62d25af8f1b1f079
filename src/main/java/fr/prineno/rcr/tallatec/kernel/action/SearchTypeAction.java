/*
 * Lets the user pick a type by name in ChooseTypeDialog, built on the hierarchy for the kind code
 * given at construction. If the dialog returns a type, the type view of that kind gets focus and
 * shows the type by its id. The same code selects the hierarchy, the type view, the menu label and
 * the command key, so each kind has its own instance. Enabled only when a vocabulary is loaded.
 */
package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.dialog.ChooseTypeDialog;
import fr.prineno.rcr.tallatec.kernel.view.TypeView;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.util.TallatecUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Edit > Search type: the user picks a concept, relation or nesting type by name in a
 * ChooseTypeDialog, and the type is then selected and shown in its type view.
 */
public class SearchTypeAction extends ProjectAction
{
    /** 2 concept, 4 relation or 6 nesting types. */
    protected int type;

    public SearchTypeAction(ProjectEnvironment pEnv, int type)
    {
        super(pEnv);
        this.type = type;
        // A code other than 2, 4 or 6 matches no case and leaves the NAME value unset.
        switch (type)
        {
            case 2 :
                putValue(Action.NAME, "Search concept type...");
                break;
            case 4 :
                putValue(Action.NAME, "Search relation type...");
                break;
            case 6 :
                putValue(Action.NAME, "Search nesting type...");
                break;
        }
        putValue(Action.SHORT_DESCRIPTION, "Search a type by its name");
        putValue(
            Action.LONG_DESCRIPTION,
            "Search a type by its name and show it in the types view.");
        // The kind code is appended, so kind 4 gives "search-type-command-4" and the three
        // instances keep distinct command keys.
        putValue(Action.ACTION_COMMAND_KEY, "search-type-command-" + type);
    }

    @Override
    public void updateState()
    {
        setEnabled(pm.getVocabulary() != null);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        ChooseTypeDialog dlg = new ChooseTypeDialog(pm, pm.getHierarchy(this.type));
        dlg.setCurrentMode(0);
        TallatecUtils.centerDialog(dlg);
        dlg.setVisible(true);

        CGObject found = dlg.getType_2();
        // When the dialog returns no type, the action does nothing more.
        if (found != null)
        {
            TypeView view = pm.getViewHandler().getTypeView(this.type);
            // The view is focused before the type is shown; showType takes the type's id, not the
            // object.
            view.restoreFocus();
            view.showType(found.getId());
        }
    }
}
