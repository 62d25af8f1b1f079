package fr.prineno.rcr.tallatec.pub;

/**
 * A conceptual graph object (graph, concept, relation, type...) as the outside framework sees it
 * through the plug-in API: its nature, as numbered by TallatecConstants, and its identifier.
 */
public interface ICGObject {

	/**
	 * @return the nature of this object according to TallatecConstants
	 */
	public int getNature();

	/**
	 * @return the identifier of this object
	 */
	public String getId();

}
