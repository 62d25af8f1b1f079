package fr.prineno.rcr.tallatec.model;

/**
 * When set on IndividualManager, this is called for labels that match no known marker, in place of
 * creating one. The implementation must set the concept's referent itself.
 */
public interface ReferentResolver
{

	/**
	 * update the referent according to marker selected or typed
	 */
	public abstract void updateReferent(CGObject concept, String label);

}
