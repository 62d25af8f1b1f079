package fr.prineno.rcr.tallatec.kernel.view;

/**
 * Adds an int id on top of the string id from EditionTallatecView.
 */
public interface ModuleEditionView  extends EditionTallatecView
{
	/**
	 * renvoie le num&eacute;ro d'identification du module associ&eacute; &agrave; la vue
	 * 
	 * @return le num&eacute;ro d'identification du module
	 */
	public int getViewId();
}
