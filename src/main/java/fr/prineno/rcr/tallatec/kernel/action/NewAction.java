package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.editor.SaveProjectAction;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.StringReader;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.xml.sax.InputSource;

/**
 * Starts a new, empty project. A modified current project is first offered for saving, as
 * OpenProjectAction does; the new project is then loaded from an empty COGXML support.
 */
public class NewAction extends TallatecAction
{
    protected static final ImageIcon newIcon =
        IconFactory.getImageIcon("new.gif");

    private static final String ACTION_COMMAND_KEY_NEW = "new-command";
    private static final String NAME_NEW = "New";
    private static final String SHORT_DESCRIPTION_NEW = "New project";
    private static final String LONG_DESCRIPTION_NEW =
        "Start a new project with an empty vocabulary and no graph.";
    private static final int MNEMONIC_KEY_NEW = KeyEvent.VK_N;

    /** The document of a new project: a support whose type hierarchies are empty. */
    protected static final String EMPTY_PROJECT =
        "<cogxml><support name=\"new project\"><conceptTypes/><relationTypes/></support></cogxml>";

    private ProjectEnvironment pEnv;

    public NewAction(ProjectEnvironment pEnv)
    {
        this.pEnv = pEnv;
        putValue(Action.NAME, NewAction.NAME_NEW);
        putValue(Action.SMALL_ICON, NewAction.newIcon);
        putValue(
            Action.ACCELERATOR_KEY,
            KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
        putValue(Action.SHORT_DESCRIPTION, NewAction.SHORT_DESCRIPTION_NEW);
        putValue(Action.LONG_DESCRIPTION, NewAction.LONG_DESCRIPTION_NEW);
        putValue(Action.MNEMONIC_KEY, new Integer(NewAction.MNEMONIC_KEY_NEW));
        putValue(Action.ACTION_COMMAND_KEY, NewAction.ACTION_COMMAND_KEY_NEW);
    }

    @Override
    public void updateState()
    {
        setEnabled(true);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // the previous project is closed first, with the same save prompt as OpenProjectAction
        if (!this.pEnv.isClosed())
        {
            if (this.pEnv.isDirty())
            {
                switch (JOptionPane.showConfirmDialog(
                    this.pEnv.getFrame(),
                    "Current project is not saved.\nSave it before creating a new one ?",
                    "Save current project",
                    JOptionPane.YES_NO_CANCEL_OPTION))
                {
                    case 0 : // save
                        new SaveProjectAction(this.pEnv, false).actionPerformed(null);
                        break;
                    case 1 : // no save
                        break;
                    default : // cancel or closed
                        return;
                }
            }
            this.pEnv.closeProject(true);
        }

        try
        {
            this.pEnv.load(new InputSource(new StringReader(NewAction.EMPTY_PROJECT)));
            // same refreshes as after opening a file; a new project has no file yet
            this.pEnv.updateProjectViews();
            this.pEnv.updateTypeViews();
            this.pEnv.getViewHandler().getFrame().setTitle("TallaTec 1.0 - new project");
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            JOptionPane.showMessageDialog(
                this.pEnv.getFrame(),
                exc,
                "unable to create a new project",
                JOptionPane.ERROR_MESSAGE);
        }
    }
}
