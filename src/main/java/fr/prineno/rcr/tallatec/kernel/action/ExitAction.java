package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

/**
 * Quits the program. The current project is closed first, with the save prompt of a modified
 * project; cancelling that prompt keeps the program running. Also run, with a null event, when
 * the main window is closed.
 */
public class ExitAction extends ProjectAction
{
    private static final String ACTION_COMMAND_KEY_EXIT = "exit-command";
    private static final String NAME_EXIT = "Exit";
    private static final String SHORT_DESCRIPTION_EXIT = "Exit TallaTec";
    private static final String LONG_DESCRIPTION_EXIT =
        "Close the current project and quit the program.";
    private static final int MNEMONIC_KEY_EXIT = KeyEvent.VK_X;

    public ExitAction(ProjectEnvironment pEnv)
    {
        super(pEnv);
        putValue(Action.NAME, ExitAction.NAME_EXIT);
        putValue(Action.SHORT_DESCRIPTION, ExitAction.SHORT_DESCRIPTION_EXIT);
        putValue(Action.LONG_DESCRIPTION, ExitAction.LONG_DESCRIPTION_EXIT);
        putValue(Action.MNEMONIC_KEY, new Integer(ExitAction.MNEMONIC_KEY_EXIT));
        putValue(Action.ACTION_COMMAND_KEY, ExitAction.ACTION_COMMAND_KEY_EXIT);
    }

    @Override
    public void updateState()
    {
        setEnabled(true);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // closeProject returns false when the user cancels
        if (pm.closeProject())
        {
            ProfileHandler.instance().save();
            System.exit(0);
        }
    }
}
