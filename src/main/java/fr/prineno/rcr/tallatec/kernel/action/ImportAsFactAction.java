/*
 * Passes one graph edition to ImportAsFactDialog, centres the dialog and shows it. The edition is
 * fixed at construction, so each edition gets its own action. The action is enabled only while a
 * project is open. Nothing is refreshed or marked modified here after the dialog is shown; that is
 * left to the dialog.
 */
package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.dialog.ImportAsFactDialog;
import fr.prineno.rcr.tallatec.kernel.edition.GraphEdition;
import fr.prineno.rcr.tallatec.util.IconFactory;
import fr.prineno.rcr.tallatec.util.TallatecUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Imports the graph of an edition (a query or reduced graph) into the project's facts, through
 * ImportAsFactDialog which does the work.
 */
public class ImportAsFactAction extends ProjectAction
{
    /**
     * Shared by every instance and loaded once for the class.
     */
    protected static final ImageIcon importIcon =
        IconFactory.getImageIcon("import.gif");

    /**
     * The edition whose graph is imported; handed unchanged to the dialog.
     */
    protected GraphEdition edition;

    public ImportAsFactAction(ProjectEnvironment pEnv, GraphEdition edition)
    {
        super(pEnv);
        this.edition = edition;
        putValue(Action.NAME, "Import as fact...");
        putValue(Action.SMALL_ICON, ImportAsFactAction.importIcon);
        putValue(Action.SHORT_DESCRIPTION, "Import as fact");
        putValue(
            Action.LONG_DESCRIPTION,
            "Import the edited graph as a new fact graph or into an existing one.");
        putValue(Action.ACTION_COMMAND_KEY, "import-as-fact-command");
    }

    @Override
    public void updateState()
    {
        setEnabled(!pm.isClosed());
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        ImportAsFactDialog dlg = new ImportAsFactDialog(pm, this.edition);
        // Centred before setVisible so the dialog first appears at its final place.
        TallatecUtils.centerDialog(dlg);
        dlg.setVisible(true);
    }
}
