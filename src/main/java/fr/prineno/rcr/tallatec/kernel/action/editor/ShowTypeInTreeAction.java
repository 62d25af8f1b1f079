package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.ProjectAction;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.view.TypeView;
import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.Action;

/**
 * Selects in its type tree the type of a concept, relation or nested graph (natures 1, 3, 5), or
 * the type vertex itself of a hierarchy editor (natures 2, 4, 6).
 */
public class ShowTypeInTreeAction extends ProjectAction
{
    protected TallatecEditor editor;

    protected CGObject cog;

    public ShowTypeInTreeAction(ProjectEnvironment pEnv, TallatecEditor editor, CGObject cog)
    {
        super(pEnv);
        this.editor = editor;
        this.cog = cog;
        putValue(Action.NAME, "Show in tree");
        putValue(Action.SHORT_DESCRIPTION, "Show the type in the tree of types");
        putValue(Action.LONG_DESCRIPTION, "Select the type in the tree of its hierarchy.");
        putValue(Action.ACTION_COMMAND_KEY, "show-type-in-tree-command");
    }

    @Override
    public void updateState()
    {
        setEnabled(pm.getVocabulary() != null);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        int nature = this.cog.getNature();
        // a graph vertex of nature 1, 3 or 5 is typed in hierarchy 2, 4 or 6
        TypeView view = pm.getViewHandler().getTypeView((nature % 2 == 1) ? nature + 1 : nature);
        view.restoreFocus();
        if (nature % 2 == 1)
            view.showTypes(new ArrayList<String>(Arrays.asList(this.cog.getTypesID())));
        else
            view.showType(this.cog.getId());
    }
}
