/*
 * Defines the menu action that closes the open project. Its texts and mnemonic are kept in
 * constants, and the closing itself is left to the project environment.
 */
package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

/**
 * Closes the current project. A modified project is offered for saving first, and the user may
 * cancel the close.
 */
public class CloseProjectAction extends ProjectAction
{
    private static final String ACTION_COMMAND_KEY_CLOSE = "close-project-command";
    private static final String NAME_CLOSE = "Close";
    private static final String SHORT_DESCRIPTION_CLOSE = "Close project";
    private static final String LONG_DESCRIPTION_CLOSE =
        "Close the current project and all its editors.";
    /**
     * Makes the C key the menu mnemonic for this entry.
     */
    private static final int MNEMONIC_KEY_CLOSE = KeyEvent.VK_C;

    public CloseProjectAction(ProjectEnvironment pEnv)
    {
        super(pEnv);
        putValue(Action.NAME, CloseProjectAction.NAME_CLOSE);
        putValue(Action.SHORT_DESCRIPTION, CloseProjectAction.SHORT_DESCRIPTION_CLOSE);
        putValue(Action.LONG_DESCRIPTION, CloseProjectAction.LONG_DESCRIPTION_CLOSE);
        putValue(Action.MNEMONIC_KEY, new Integer(CloseProjectAction.MNEMONIC_KEY_CLOSE));
        putValue(Action.ACTION_COMMAND_KEY, CloseProjectAction.ACTION_COMMAND_KEY_CLOSE);
    }

    @Override
    public void updateState()
    {
        // Enabled only while a project is open, so this action never tries to close a project that
        // is already closed.
        setEnabled(!pm.isClosed());
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // closeProject asks for saving a modified project
        pm.closeProject();
    }
}
