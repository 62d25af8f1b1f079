/*
 * Menu action that asks for a control of the whole project by calling pm.control(true). It is
 * enabled only while a project is open. The enabled flag changes only when the holder calls
 * updateState. The icon is loaded once for the class and shared by every instance.
 */
package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Checks the whole project, vocabulary included. The Controler writes its messages to the Errors
 * view.
 */
public class ControlGlobalAction extends ProjectAction
{
    /**
     * Loaded once when the class is first used, not for each action built.
     */
    protected static final ImageIcon controlIcon =
        IconFactory.getImageIcon("control.gif");

    public ControlGlobalAction(ProjectEnvironment pEnv)
    {
        super(pEnv);
        putValue(Action.NAME, "Control");
        putValue(Action.SMALL_ICON, ControlGlobalAction.controlIcon);
        putValue(Action.SHORT_DESCRIPTION, "Control project");
        putValue(
            Action.LONG_DESCRIPTION,
            "Control the vocabulary and every graph of the project; messages are shown in the Errors view.");
        // Swing reads MNEMONIC_KEY as an Integer, so the key code is boxed.
        putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
        putValue(Action.ACTION_COMMAND_KEY, "control-global-command");
    }

    @Override
    public void updateState()
    {
        // Read at each updateState call; closing a project does not disable the action by itself.
        setEnabled(!pm.isClosed());
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        pm.control(true);
    }
}
