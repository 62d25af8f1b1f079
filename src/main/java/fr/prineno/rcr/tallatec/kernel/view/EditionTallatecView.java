package fr.prineno.rcr.tallatec.kernel.view;

/**
 * Views are told apart by a string id here. Some subinterfaces also add an int getViewId.
 */
public interface EditionTallatecView extends TallatecView
{
	/**
	 * renvoie le num&eacute;ro d'identification de la vue
	 * 
	 * @return le num&eacute;ro d'identification de la vue
	 */
	public String getId();
}
