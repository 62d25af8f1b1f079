package fr.prineno.rcr.tallatec.kernel.rule;

import fr.prineno.rcr.tallatec.kernel.property.CGOptionProperty;

import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Permet la saisie d'un graphe de r&egrave;gle en mode graphique. Ce graphe est
 * renvoy&eacute; &agrave; l'utilisateur sous forme d'une table de hashage.
 * 
 * 
 */
public class RuleGraphEditorProperty extends CGOptionProperty
{
    /**
     * Declared here but never assigned in this class; the key given to the constructor goes only
     * to the superclass.
     */
    protected String key;

    /**
     * Constructeur.
     * 
     * @param key
     *          Cl&eacute; de la propri&eacute;t&eacute; (g&eacute;n&eacute;ralement la r&egrave;gle
     *          &agrave; renvoy&eacute;e lors de la saisie)
     * @param value
     *          Valeur de la propri&eacute;t&eacute; (g&eacute;n&eacute;ralement la r&egrave;gle lors de sa
     *          cr&eacute;ation)
     * @param string
     *          nom d'&egrave;te de la propri&eacute;t&eacute;
     */
    public RuleGraphEditorProperty(String key, Hashtable value, String string)
    {
        // The rule graph arrives as a Hashtable and is passed to the superclass unchanged,
        // together with the key and the header name.
        super(key, value, string);
    }

    /**
     * V&eacute;rifie si les conditions d'acceptabilit&eacute; de l'attribut initial sont
     * valides.
     * 
     * @return vrai si l'attribut initial est valide, faux sinon
     */
    protected boolean verify()
    {
        // TODO a faire
        return true;
    }
    
    /**
     * Cr&eacute;e un composant graphique pour permettre &agrave; l'utilisateur de saisir le graphe de r&egrave;gle.
     * 
     * @return un composant graphique pour saisir le graphe de r&egrave;gle
     */
    public JComponent createEditorComponent()
    {
        // Builds a new panel on each call. Nothing in it reads or writes the property value.
        JPanel panel = new JPanel();
        panel.add(new JLabel("coming soon"));
        
        return panel;
    }


  
}
