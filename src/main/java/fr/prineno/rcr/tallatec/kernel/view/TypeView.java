package fr.prineno.rcr.tallatec.kernel.view;

import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditorListener;

import java.util.ArrayList;

public interface TypeView extends TallatecView, TallatecEditorListener {
    /**
     * Affiche la chaine de caracteres dans la vue. Cette chaine correspond a la valeur de la propriete permettant de
     * donner le type dans une syntaxe textuelle.
     */
    public void showType(String type);

    /**
     * Several-type form of showType, with one type string per element.
     */
    public void showTypes(ArrayList<String> types);
}
