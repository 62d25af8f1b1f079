package fr.prineno.rcr.tallatec.kernel.dialog;

import fr.prineno.rcr.tallatec.util.SuffixFileFilter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * This class is in charge of choosing a file to save.
 */
public class SaveAsFileChooser extends JFileChooser {
    /**
     * SaveAsFileChooser default constructor.
     * 
     * @param currentDirectoryPath
     *            The initial directory
     */
    public SaveAsFileChooser(final String currentDirectoryPath) {
        super(currentDirectoryPath);
        final String[] cogxmlExtensions = { "cogxml" };
        final String[] bcgctExtensions = { "bcs", "bcg" };
        final String[] cgifExtensions = { "cgif" };

        this.addChoosableFileFilter(new SuffixFileFilter(cogxmlExtensions,
                "SolreRex file format (*.cogxml)"));
        // Applied after the filter is added so its entry in the file type list gets the font too.
        recursivelySetFonts(this, new Font("SansSerif", Font.PLAIN, 11));
    }

    /**
     * Asks for confirmation before replacing an existing file, the file name
     * being completed with ".cogxml" when needed.
     */
    @Override
    public void approveSelection() {
        File file = this.getSelectedFile();
        // Case-insensitive: "graph" becomes "graph.cogxml", while "G.COGXML" is kept. The
        // existence check runs on the completed name.
        if (!file.getName().toLowerCase().endsWith(".cogxml")) {
            file = new File(file.getPath() + ".cogxml");
        }

        if (file.exists()) {
            final String message = "File " + file.getPath()
                    + " already exists.\n\nReplace it?";
            final int result = JOptionPane.showConfirmDialog(
            		this, 
            		message, "Save As",
                    JOptionPane.OK_CANCEL_OPTION);

            // Only the Cancel answer returns; any other result, including closing the dialog, goes
            // on to approve.
            if (result == JOptionPane.CANCEL_OPTION) {
                return;
            }
        }
        super.approveSelection();
    }

    /**
     * Method that set a given font for a given component and all its children
     * components.
     * 
     * @param comp
     *            The components
     * @param font
     *            The font to be set
     */
    public void recursivelySetFonts(Component comp, final Font font) {
        // Depth-first over the whole component tree. Swing components are all Containers, so the
        // recursion reaches their children too.
        comp.setFont(font);
        if (comp instanceof Container) {
            final Container cont = (Container) comp;
            for (int j = 0, ub = cont.getComponentCount(); j < ub; j++) {
                recursivelySetFonts(cont.getComponent(j), font);
            }
        } else {
            return;
        }
    }

}
