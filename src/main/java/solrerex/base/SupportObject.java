package solrerex.base;

/**
 * An item of the support: a concept type, a relation type or an individual marker.
 *
 **/

public interface SupportObject {

	/**
	 * The identifier of the item.
	 **/
	String identifier();

	/**
	 * The label of the item.
	 **/
	String label();
}
