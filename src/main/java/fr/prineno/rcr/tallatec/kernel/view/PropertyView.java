package fr.prineno.rcr.tallatec.kernel.view;

import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditorListener;

import javax.swing.event.CellEditorListener;

/**
 * Un objet impl&eacute;mentant cette interface sera repr&eacute;sent&eacute; dans la vue des propri&eacute;t&eacute;s
 * des objets
 * 
 * 
 */
public interface PropertyView extends TallatecView, CellEditorListener, TallatecEditorListener
{
	//!!TODO MODIFIER ????
}
