package fr.prineno.rcr.tallatec.kernel.view;

import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditorListener;

/**
 * decrit une vue de visualisation et/ou edition d'un objet conceptuel graphique
 * 
 * 
 */
public interface DebugView extends TallatecView, TallatecEditorListener
{

 
}
