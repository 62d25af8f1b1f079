package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.dialog.RelationSignatureDialog;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Edits the signature of the relation type selected in the relation type hierarchy editor, in a
 * RelationSignatureDialog opened at the point of the popup menu. The dialog writes the new
 * signature and label back itself.
 */
public class ChangeSignatureAction extends ProjectAction
{
    /** Where the popup menu was opened, in the editor's coordinates. */
    protected Point pt;

    public ChangeSignatureAction(ProjectEnvironment pEnv, Point pt)
    {
        super(pEnv);
        this.pt = pt;
        putValue(Action.NAME, "Change signature...");
        putValue(Action.SHORT_DESCRIPTION, "Change the signature of the relation type");
        putValue(
            Action.LONG_DESCRIPTION,
            "Edit the number and the types of the arguments of the relation type.");
        putValue(Action.ACTION_COMMAND_KEY, "change-signature-command");
    }

    @Override
    public void updateState()
    {
        setEnabled(pm.getCurrentEditor() != null);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        TallatecEditor editor = pm.getCurrentEditor();
        CGObject rel = editor.getSelectedObject();
        RelationSignatureDialog dialog = new RelationSignatureDialog(pm, rel);
        Point location = new Point(this.pt);
        SwingUtilities.convertPointToScreen(location, editor.getComponent());
        dialog.setLocation(location);
        dialog.setVisible(true);
        editor.refresh(rel);
    }
}
