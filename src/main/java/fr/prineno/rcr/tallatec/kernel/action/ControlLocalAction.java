package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Checks the graph of the focused editor, from the graph editor's toolbar. The Controler writes
 * its messages to the Errors view.
 */
public class ControlLocalAction extends ProjectAction
{
    protected static final ImageIcon controlIcon =
        IconFactory.getImageIcon("control.gif");

    /** The editor whose toolbar holds this action. */
    protected TallatecEditor editor;

    public ControlLocalAction(ProjectEnvironment pEnv, TallatecEditor editor)
    {
        super(pEnv);
        this.editor = editor;
        putValue(Action.NAME, "Control");
        putValue(Action.SMALL_ICON, ControlLocalAction.controlIcon);
        putValue(Action.SHORT_DESCRIPTION, "Control graph");
        putValue(
            Action.LONG_DESCRIPTION,
            "Control the edited graph; messages are shown in the Errors view.");
        putValue(Action.ACTION_COMMAND_KEY, "control-local-command");
    }

    @Override
    public void updateState()
    {
        setEnabled(!pm.isClosed());
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // the Controler checks the graph of the focused editor, which is this one when its
        // toolbar button is pressed
        pm.controlLocal(false);
    }
}
