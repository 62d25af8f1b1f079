package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.dialog.EditPropertiesDialog;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;

/**
 * Shows the properties of an object in EditPropertiesDialog: the given object (a type of a type
 * tree), or else the selected object of the focused editor, which is redrawn afterwards.
 */
public class EditPropertiesAction extends EditorAction
{
    /** The object of a type tree, or null for the editor's selected object. */
    protected CGObject cog;

    public EditPropertiesAction(ProjectEnvironment pm)
    {
        this(pm, null);
    }

    public EditPropertiesAction(ProjectEnvironment pm, CGObject cog)
    {
        super(pm, null, "Properties...", IconFactory.getImageIcon("properties.gif"),
              "Shows and edits the properties of the selected object");
        this.cog = cog;
    }

    /** Enabled with a given object, or when one object is selected in the editor. */
    @Override
    public void updateState()
    {
        setEnabled(this.cog != null || (editor() != null && editor().getSelectedObject() != null));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (this.cog != null)
        {
            new EditPropertiesDialog(this.pm, this.cog, null, "Properties of " + this.cog.getId(), true)
                .setVisible(true);
            return;
        }
        CGObject selected = editor().getSelectedObject();
        new EditPropertiesDialog(this.pm, selected, editor(), "Properties of " + selected.getId(), true)
            .setVisible(true);
        editor().refresh(selected);
    }
}
