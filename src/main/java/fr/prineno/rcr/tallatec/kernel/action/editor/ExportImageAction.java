package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.ProjectAction;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.util.IconFactory;
import fr.prineno.rcr.tallatec.util.SuffixFileFilter;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Writes the image of the focused editor to a PNG file chosen by the user.
 */
public class ExportImageAction extends ProjectAction
{
    protected static final ImageIcon exportIcon =
        IconFactory.getImageIcon("export_image.gif");

    /** Folder of the last exported image. */
    private static String directoryPath = null;

    public ExportImageAction(ProjectEnvironment pEnv)
    {
        super(pEnv);
        putValue(Action.NAME, "Export image...");
        putValue(Action.SMALL_ICON, ExportImageAction.exportIcon);
        putValue(Action.SHORT_DESCRIPTION, "Export image");
        putValue(
            Action.LONG_DESCRIPTION,
            "Save the picture of the current editor in a PNG file.");
        putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
        putValue(Action.ACTION_COMMAND_KEY, "export-image-command");
    }

    /**
     * Called only when a project is opened or closed, not when the focused editor changes, so
     * the action stays enabled while a project is open and needs an editor only when run.
     */
    @Override
    public void updateState()
    {
        setEnabled(!pm.isClosed());
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        TallatecEditor editor = pm.getCurrentEditor();
        if (editor == null)
            return;

        JFileChooser chooser = new JFileChooser(ExportImageAction.directoryPath);
        chooser.setFileFilter(new SuffixFileFilter(new String[] {"png"}, "PNG image (*.png)"));
        if (chooser.showSaveDialog(pm.getFrame()) != JFileChooser.APPROVE_OPTION)
            return;
        File file = chooser.getSelectedFile();
        if (!file.getName().toLowerCase().endsWith(".png"))
            file = new File(file.getPath() + ".png");
        ExportImageAction.directoryPath = file.getParent();

        try
        {
            write(editor, file);
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            JOptionPane.showMessageDialog(
                pm.getFrame(),
                exc,
                "unable to export image",
                JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Writes the editor's image as a PNG file. */
    public static void write(TallatecEditor editor, File file) throws Exception
    {
        ImageIO.write(editor.getImage(), "png", file);
    }
}
