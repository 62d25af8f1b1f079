package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.ProjectAction;
import fr.prineno.rcr.tallatec.kernel.dialog.SaveAsFileChooser;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Saves the current project in COGXML. "Save as", or a project that has no file yet, first asks
 * for the file in a SaveAsFileChooser. Also run with a null event by the save prompts of
 * OpenProjectAction and DefaultProjectEnvironment.closeProject.
 */
public class SaveProjectAction extends ProjectAction
{
    protected static final ImageIcon saveIcon =
        IconFactory.getImageIcon("save.gif");
    protected static final ImageIcon saveAsIcon =
        IconFactory.getImageIcon("saveas.gif");

    /** Folder of the last chosen file, shared by every save action. */
    private static String directoryPath = null;

    /** true: always ask for the file. */
    private boolean saveAs;

    public SaveProjectAction(ProjectEnvironment pEnv, boolean saveAs)
    {
        super(pEnv);
        this.saveAs = saveAs;
        if (saveAs)
        {
            putValue(Action.NAME, "Save as...");
            putValue(Action.SMALL_ICON, SaveProjectAction.saveAsIcon);
            putValue(Action.SHORT_DESCRIPTION, "Save project as");
            putValue(Action.LONG_DESCRIPTION, "Save the current project in a new COGXML file.");
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_A));
            putValue(Action.ACTION_COMMAND_KEY, "save-as-project-command");
        }
        else
        {
            putValue(Action.NAME, "Save");
            putValue(Action.SMALL_ICON, SaveProjectAction.saveIcon);
            putValue(
                Action.ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
            putValue(Action.SHORT_DESCRIPTION, "Save project");
            putValue(Action.LONG_DESCRIPTION, "Save the current project in its COGXML file.");
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
            putValue(Action.ACTION_COMMAND_KEY, "save-project-command");
        }
    }

    @Override
    public void updateState()
    {
        setEnabled(!pm.isClosed());
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        File file = pm.getCurrentFile();
        if (this.saveAs || file == null)
        {
            SaveAsFileChooser chooser = new SaveAsFileChooser(SaveProjectAction.directoryPath);
            if (file != null)
                chooser.setSelectedFile(file);
            if (chooser.showSaveDialog(pm.getFrame()) != JFileChooser.APPROVE_OPTION)
                return;
            file = chooser.getSelectedFile();
            if (file == null)
                return;
            // the chooser checks the completed name but does not change the selection
            if (!file.getName().toLowerCase().endsWith(".cogxml"))
                file = new File(file.getPath() + ".cogxml");
            SaveProjectAction.directoryPath = file.getParent();
        }

        try
        {
            // saves the editors, writes the file, sets the title and the recent files
            pm.save(file);
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            JOptionPane.showMessageDialog(
                pm.getFrame(),
                exc,
                "unable to save file " + file.getName(),
                JOptionPane.ERROR_MESSAGE);
        }
    }
}
