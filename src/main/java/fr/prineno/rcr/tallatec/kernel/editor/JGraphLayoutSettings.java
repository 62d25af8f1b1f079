package fr.prineno.rcr.tallatec.kernel.editor;

/**
 * Interface to manage the layout settings of a JGraph compound.
 */
public interface JGraphLayoutSettings {
	/**
	 * Revert the settings
	 */
	public void revert();
	/** 
	 * Apply the new settings on the compound
	 */
	public void apply();
}
