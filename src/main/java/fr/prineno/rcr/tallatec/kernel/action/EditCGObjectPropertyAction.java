/*
 * Shows an EditPropertiesDialog on one project object fixed at construction. After the dialog is
 * shown, it marks the graph set modified and refreshes the project views. The dialog does the
 * property editing; the action only builds and shows it, then refreshes. Enabled only while a
 * project is open, so a separate action is built for each selected object.
 */
package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.dialog.EditPropertiesDialog;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Edits the properties of an object of the project tree (a graph, a rule, a set...) in an
 * EditPropertiesDialog. No editor is involved, so the dialog has no Apply button.
 */
public class EditCGObjectPropertyAction extends ProjectAction
{
    protected static final ImageIcon propertiesIcon =
        IconFactory.getImageIcon("edit.gif");

    /**
     * The object whose properties are edited; set once in the constructor and never replaced.
     */
    protected CGObject cog;

    public EditCGObjectPropertyAction(ProjectEnvironment pEnv, CGObject cog)
    {
        super(pEnv);
        this.cog = cog;
        putValue(Action.NAME, "Properties...");
        putValue(Action.SMALL_ICON, EditCGObjectPropertyAction.propertiesIcon);
        putValue(Action.SHORT_DESCRIPTION, "Edit properties");
        putValue(Action.LONG_DESCRIPTION, "Edit the properties of the selected object.");
        putValue(Action.ACTION_COMMAND_KEY, "edit-cgobject-properties-command");
    }

    @Override
    public void updateState()
    {
        setEnabled(!pm.isClosed());
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The title is built from the LABEL property; a missing label gives "Properties of null"
        // through string concatenation.
        EditPropertiesDialog dlg = new EditPropertiesDialog(
            pm,
            this.cog,
            null,
            "Properties of " + this.cog.getPropertyValue("LABEL"),
            true);
        dlg.setVisible(true);
        // Runs whatever the user did in the dialog, since no result is read back; the project is
        // marked modified even when nothing changed.
        pm.dirtyGraphSet();
        // Refreshes the project views so a changed label or property shows in the project tree.
        pm.updateProjectViews();
    }
}
