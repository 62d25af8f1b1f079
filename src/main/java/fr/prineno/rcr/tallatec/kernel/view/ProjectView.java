package fr.prineno.rcr.tallatec.kernel.view;

/**
 * D&eacute;crit une vue associ&eacute;e &agrave; un projet
 * 
 * 
 */
public interface ProjectView extends TallatecView
{
	/**
	 * renvoie le num&eacute;ro d'identification du projet associ&eacute; &agrave; la vue
	 * 
	 * @return le num&eacute;ro d'identification du projet
	 */
	public int getViewId();
}
