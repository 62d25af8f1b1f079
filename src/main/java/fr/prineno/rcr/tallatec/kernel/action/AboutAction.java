/*
 * Defines an action that is always enabled and, when fired, shows an information dialog over the
 * project's frame with the logo, the program name and a one-line description.
 */
package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Shows a plain dialog with the program's logo and name.
 */
public class AboutAction extends TallatecAction
{
    /**
     * Both icons are loaded once, when the class is initialised, and every instance shares them.
     */
    protected static final ImageIcon aboutIcon =
        IconFactory.getImageIcon("about.gif");
    protected static final ImageIcon logoIcon =
        IconFactory.getImageIcon("logo_tallatec.png");

    private ProjectEnvironment pEnv;

    public AboutAction(ProjectEnvironment pEnv)
    {
        this.pEnv = pEnv;
        putValue(Action.NAME, "About...");
        putValue(Action.SMALL_ICON, AboutAction.aboutIcon);
        putValue(Action.SHORT_DESCRIPTION, "About TallaTec");
        putValue(Action.LONG_DESCRIPTION, "Shows the name of the program.");
        // Action values are Objects, so the key code is boxed into an Integer.
        putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
        putValue(Action.ACTION_COMMAND_KEY, "about-command");
    }

    @Override
    public void updateState()
    {
        // Nothing about the project changes this action's state, so it stays enabled even when no
        // project is open.
        setEnabled(true);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        JOptionPane.showMessageDialog(
            this.pEnv.getFrame(),
            "TallaTec 1.0\nConceptual graph editor",
            "About TallaTec",
            JOptionPane.INFORMATION_MESSAGE,
            AboutAction.logoIcon);
    }
}
