package fr.prineno.rcr.tallatec.kernel.view;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;

import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * decrit une vue de visualisation et/ou edition d'un objet conceptuel graphique
 * 
 * 
 */
public interface GraphEditionView extends EditionTallatecView, MouseMotionListener, FocusListener
{
    /**
     * Redeclared from MouseMotionListener and called for moves with no button held.
     */
    public void mouseMoved (MouseEvent e);

    /**
     * Called for moves while a button is held.
     */
    public void mouseDragged (MouseEvent me);

    /**
     * r&eacute;cup&egrave;re l'&eacute;diteur
     * 
     * @return l'&eacute;diteur
     */
    public TallatecEditor getEditor();
    
    /**
     *  renvoie le CGObject en cours d'&eacute;dition
     *  @return le CGObject en cours d'&eacute;dition
     */
    public CGObject getCurrentEditedObject();
    
	public void setDirty(boolean b);
	
	/**
	 * Same signature as in ModuleEditionView and ProjectView, so one class may implement several
	 * of them.
	 */
	public int getViewId();

}
