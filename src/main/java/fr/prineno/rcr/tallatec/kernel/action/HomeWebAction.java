package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Help entry for the program's home page. No address of a home page is known, so the action
 * tells the user so instead of opening a browser.
 */
public class HomeWebAction extends TallatecAction
{
    private ProjectEnvironment pEnv;

    public HomeWebAction(ProjectEnvironment pEnv)
    {
        this.pEnv = pEnv;
        putValue(Action.NAME, "Home page...");
        putValue(Action.SHORT_DESCRIPTION, "TallaTec home page");
        putValue(Action.LONG_DESCRIPTION, "Home page of TallaTec (no address is known).");
        putValue(Action.ACTION_COMMAND_KEY, "home-web-command");
    }

    @Override
    public void updateState()
    {
        setEnabled(true);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        JOptionPane.showMessageDialog(
            this.pEnv.getFrame(),
            "No home page address is known for TallaTec.",
            "Home page",
            JOptionPane.INFORMATION_MESSAGE);
    }
}
