package fr.prineno.rcr.tallatec.kernel.view;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;

import java.awt.Component;

/**
 * Decrit une vue de tallatec
 * 
 * 
 */
public interface TallatecView
{
    /**
     * Actualise la vue. Cette fonction est appel&eacute;e lorsque le mod&egrave;le change
     * (changement de projet actif). L'environnement de projet devient le nouvel
     * &eacute;tat de la vue.
     * 
     * @param the_new_pe
     *          le nouvel environnement de projet
     */
    void updateView(ProjectEnvironment the_new_pe);

    /**
     * Retourne un objet affichable permettant de symboliser la vue dans l'IHM.
     * 
     * @return le composant graphique de la vue
     */
    public Component getComponent();
    
    /**
     * permet de fermer la vue sans confirmer la sauvegarde am&eacute;liore de l'&eacute;tat
     */
    public void closeWithAbort() throws Exception;

    /**
     * Declared without a throws clause, unlike closeWithAbort, so callers need no try block to
     * restore the focus.
     */
    public void restoreFocus();
}
