/*
 * Opens the preferences dialog over the frame. The dialog is built on first use with
 * ProfileHandler's profiles and then reused, and the profiles are saved after each use.
 */
package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.appli.pref.PreferencesDialog;
import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.util.TallatecUtils;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Shows the preference dialog.
 */
public class PreferencesAction extends TallatecAction
{
    protected static final ImageIcon prefIcon =
        IconFactory.getImageIcon("preferences.gif");
    private static final String ACTION_COMMAND_KEY_PREFERENCES =
        "preferences-command";
    private static final String NAME_PREFERENCES = "Preferences...";
    private static final String SHORT_DESCRIPTION_PREFERENCES =
        "Preferences dialog";
    private static final String LONG_DESCRIPTION_PREFERENCES =
        "Shows the preferences dialog to modify default behaviour";
    private static final int MNEMONIC_KEY_PREFERENCES = KeyEvent.VK_P;

    /**
     * Owner used when the dialog is first built; setFrame can replace it.
     */
    private JFrame frame;

    /**
     * Built on the first actionPerformed and then reused, so a later setFrame does not change the
     * owner of an existing dialog.
     */
    private PreferencesDialog dlg = null;

    public PreferencesAction(JFrame frame)
    {
        this.frame = frame;
        putValue(Action.NAME, PreferencesAction.NAME_PREFERENCES);
        putValue(Action.SMALL_ICON, PreferencesAction.prefIcon);

        putValue(
            Action.SHORT_DESCRIPTION,
            PreferencesAction.SHORT_DESCRIPTION_PREFERENCES);
        putValue(
            Action.LONG_DESCRIPTION,
            PreferencesAction.LONG_DESCRIPTION_PREFERENCES);
        putValue(
            Action.MNEMONIC_KEY,
            new Integer(PreferencesAction.MNEMONIC_KEY_PREFERENCES));
        putValue(
            Action.ACTION_COMMAND_KEY,
            PreferencesAction.ACTION_COMMAND_KEY_PREFERENCES);
    }

    @Override
    public void updateState()
    {
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (this.dlg == null)
        {
            // The last argument is true only when no applicative profiles exist at the moment of
            // first use, and it is not re-evaluated afterwards.
            this.dlg =
                new PreferencesDialog(
                    this.frame,
                    ProfileHandler.instance().getProfiles(),
                    ProfileHandler.instance().getApplicativeProfiles().size() == 0);
        }
        TallatecUtils.centerDialog(this.dlg);
        this.dlg.setVisible(true);

        // Profiles are saved every time the action runs, whether or not anything was changed in
        // the dialog.
        ProfileHandler.instance().save();
    }

    /**
     * Affects only a dialog that has not yet been built.
     */
    public void setFrame(JFrame frame)
    {
        this.frame = frame;
    }
}
