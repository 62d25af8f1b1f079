package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.dialog.TranslationDialog;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.property.TranslationProperty;
import fr.prineno.rcr.tallatec.util.TallatecUtils;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.Action;

/**
 * Edits the labels and descriptions of a type in every language, in a TranslationDialog. On OK
 * the type's TRANSLATION property is replaced and the labels are shown again in the current
 * language.
 */
public class TranslateAction extends ProjectAction
{
    /** The type being translated. */
    protected CGObject cog;

    public TranslateAction(ProjectEnvironment pEnv, CGObject cog)
    {
        super(pEnv);
        this.cog = cog;
        putValue(Action.NAME, "Translate...");
        putValue(Action.SHORT_DESCRIPTION, "Translate the type");
        putValue(
            Action.LONG_DESCRIPTION,
            "Edit the label and description of the type in each language.");
        putValue(Action.ACTION_COMMAND_KEY, "translate-command");
    }

    @Override
    public void updateState()
    {
        setEnabled(pm.getVocabulary() != null);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // the type's label stands for the current language until a translation is given for it,
        // as in a monolingual vocabulary
        TranslationProperty translations = new TranslationProperty("TRANSLATION");
        translations.addTranslation(pm.getLanguage(), (String) this.cog.getPropertyValue("LABEL"), "");
        copy((TranslationProperty) this.cog.getProperty("TRANSLATION"), translations);
        TranslationDialog dlg = new TranslationDialog(
            pm,
            translations,
            pm.getCurrentEditor(),
            "Translations of " + this.cog.getPropertyValue("LABEL"),
            true);
        TallatecUtils.centerDialog(dlg);
        dlg.setVisible(true);

        if (dlg.isOk())
        {
            // the dialog's translations are kept under its own key
            TranslationProperty result = new TranslationProperty("TRANSLATION");
            copy(dlg.getTranslationProperty(), result);
            this.cog.addProperty(result);
            pm.dirtyGraphSet();
            pm.updateLanguageDisplay(pm.getLanguage());
        }
    }

    /** Adds every translation of source, if any, to target. */
    private static void copy(TranslationProperty source, TranslationProperty target)
    {
        if (source == null)
            return;
        for (Iterator<String> i = source.getLanguageIterator(); i.hasNext();)
        {
            String lang = i.next();
            target.addTranslation(lang, source.getLabel(lang), source.getDescription(lang));
        }
    }
}
