/*
 * Opens a project from a local file or a URL. One constructor names the action by a given file's
 * absolute path and skips the chooser; the other uses the generic "Open..." entry with Ctrl+O.
 * actionPerformed first offers to save a dirty open project and closes it. It then takes the
 * source from the OpenDialog or from the preselected file and loads it inside a WaitingDialog. The
 * value returned by doWork, or the exception it throws, comes back from show, and an exception is
 * reported in a message box.
 */
package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.editor.SaveProjectAction;
import fr.prineno.rcr.tallatec.kernel.dialog.OpenDialog;
import fr.prineno.rcr.tallatec.kernel.dialog.WaitingDialog;
import fr.prineno.rcr.tallatec.util.TallatecUtils;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.w3c.dom.Document;

public class OpenProjectAction extends TallatecAction
{
    protected static final ImageIcon openIcon =
        IconFactory.getImageIcon("open.gif");

    private static final String ACTION_COMMAND_KEY_OPEN_PROJECT =
        "open-project-command";
    private static final String NAME_OPEN_PROJECT = "Open...";
    private static final String SHORT_DESCRIPTION_OPEN_PROJECT =
        "Open existing project";
    private static final String LONG_DESCRIPTION_OPEN_PROJECT =
        "Open existing project stored in COGXML or OWL file format.";
    private static final int MNEMONIC_KEY_OPEN_PROJECT = KeyEvent.VK_O;

    private static final int keyAction = KeyEvent.VK_O;
    private static final int keyModifier = ActionEvent.CTRL_MASK;

    private ProjectEnvironment pEnv;

    /**
     * When set, the dialog is skipped and the file is treated as a local COGXML file.
     */
    private File preselected_file = null;

    public OpenProjectAction(ProjectEnvironment pEnv)
    {
        this(pEnv, null);
    }

    public OpenProjectAction(ProjectEnvironment pEnv, File preselected_file)
    {
        this.pEnv = pEnv;
        // Only the generic entry gets the Ctrl+O accelerator; a preselected-file action shows the
        // path as its name.
        if (preselected_file != null)
        {
            this.preselected_file = preselected_file;
            putValue(Action.NAME, preselected_file.getAbsolutePath());
        }
        else
        {
            putValue(Action.NAME, OpenProjectAction.NAME_OPEN_PROJECT);
            KeyStroke keyStroke =
                KeyStroke.getKeyStroke(
                    OpenProjectAction.keyAction,
                    OpenProjectAction.keyModifier);
            putValue(Action.ACCELERATOR_KEY, keyStroke);
        }
        putValue(Action.SMALL_ICON, OpenProjectAction.openIcon);

        putValue(
            Action.SHORT_DESCRIPTION,
            OpenProjectAction.SHORT_DESCRIPTION_OPEN_PROJECT);
        putValue(
            Action.LONG_DESCRIPTION,
            OpenProjectAction.LONG_DESCRIPTION_OPEN_PROJECT);
        putValue(
            Action.MNEMONIC_KEY,
            new Integer(OpenProjectAction.MNEMONIC_KEY_OPEN_PROJECT));
        putValue(
            Action.ACTION_COMMAND_KEY,
            OpenProjectAction.ACTION_COMMAND_KEY_OPEN_PROJECT);
    }

    @Override
    public void updateState()
    {
        // Opening is allowed in every state because an open project is closed first.
        setEnabled(true);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        OpenDialog dlg;

        // if the previous project is not closed, we ask for closing it
        if (!this.pEnv.isClosed())
        {
            if (this.pEnv.isDirty())
            {
                // showConfirmDialog returns 0 for yes, 1 for no, 2 for cancel and -1 when closed;
                // the last two abort the open and keep the current project.
                switch (JOptionPane.showConfirmDialog(
                    this.pEnv.getFrame(),
                    "Current project is not saved.\nSave it before loading a new one ?",
                    "Save current project",
                    JOptionPane.YES_NO_CANCEL_OPTION))
                {
                    case 0 : // save
                        // The save runs synchronously with a null event, so it completes before
                        // the project is closed.
                        SaveProjectAction saveAction = new SaveProjectAction(
                            this.pEnv,
                            false);
                        saveAction.actionPerformed(null);
                        break;
                    case 1 : // no save
                        break;
                    default : // cancel or closed
                        return;
                }
            }
            // The project is closed even when the user chose not to save.
            this.pEnv.closeProject(true);
        }

        // dlg stays null for a preselected file, so each expression below tests preselected_file
        // before touching dlg.
        dlg = null;
        if (this.preselected_file == null)
        {
            dlg = new OpenDialog("select file or url", "hello i'm a comment", pEnv.getFrame());
            TallatecUtils.centerDialog(dlg);
            dlg.setVisible(true);

            if (!dlg.isOK())
                return;
        }

        // A preselected file always counts as a local COGXML file with no URL.
        final boolean isFile = (this.preselected_file == null) ? dlg.isFile() : true;
        final boolean isCogxml = (this.preselected_file == null) ? dlg.isCOGXml() : true;
        final File selectedFile = (this.preselected_file == null) ? dlg.getSelectedFile() : this.preselected_file;
        final URL url = (this.preselected_file == null) ? dlg.getURL() : null;

        // The captured final locals carry the chosen source into doWork.
        WaitingDialog waitDlg = new WaitingDialog(
            this.pEnv,
            "Open xml document",
            true) {
            @Override
            protected Object doWork() throws Exception
            {
                Document doc = null;
                String title = "TallaTec 1.0 - ";
                // Any non-COGXML choice falls through to the exception, which show returns and the
                // message box then reports.
                if (isCogxml)
                {
                    File file;
                    if (isFile)
                    {
                        file = selectedFile;
                        doc = pEnv.load(file);
                        // Only a local file becomes the current file and is recorded as recent; a
                        // URL load only changes the title.
                        pEnv.setCurrentFile(file);
                        title += file.getName();
                        ProfileHandler.instance().declareRecentFile(file);
                    }
                    else
                    {
                        doc = pEnv.load(url);
                        title += url.toString();
                    }

                    // After loading, the views are refreshed, control(true) runs, and the title
                    // becomes e.g. "TallaTec 1.0 - demo.cogxml".
                    pEnv.updateProjectViews();
                    pEnv.control(true);
                    pEnv.updateTypeViews();
                    pEnv.getViewHandler().getFrame().setTitle(title);
                    return "done";
                }

                throw new Exception(
                    "Format of this file is not recognized.\nPlease select file in COGXML format");
            }
        };

        // show returns doWork's result or its exception; only the exception case is printed and
        // shown to the user.
        Object o = waitDlg.show("mon message");
        if (o instanceof Exception)
        {
            ((Exception) o).printStackTrace();
            JOptionPane.showMessageDialog(
                this.pEnv.getFrame(),
                o,
                "unable to load file",
                JOptionPane.ERROR_MESSAGE);
        }
    }
}
