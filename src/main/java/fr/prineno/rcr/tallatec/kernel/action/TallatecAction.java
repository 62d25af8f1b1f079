package fr.prineno.rcr.tallatec.kernel.action;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Base of every action of the program: its state follows the project and editor, and it has a
 * long description shown in the status bar.
 */
public abstract class TallatecAction extends AbstractAction
{
    /** Enables or disables the action from the current project and editor. */
    public abstract void updateState();

    public String getLongDescription()
    {
        return (String) getValue(Action.LONG_DESCRIPTION);
    }
}
