package fr.prineno.rcr.tallatec.model.vocabulary;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * This property manages the collection of banned concept types
 */
public class BannedTypesProperty extends CGObjectProperty {

	/**
	 * The banned types are stored in a collection of set of concept types, with
	 * a mapping to their string representation
	 */
	private HashMap<String, TreeSet<CGObject>> bannedTypes;

	/**
	 * The hierarchy is used to verify if all banned types are correctly defined
	 */
	private HierarchyProperty hprop;

	/**
	 * The shared default constructor
	 */
	public BannedTypesProperty() {
		// Maps makeKey(set) to the sorted set, so two collections holding the same types share one
		// entry.
		bannedTypes = new HashMap<String, TreeSet<CGObject>>();
	}

	/**
	 * Constructs the description of the property with an hierarchy
	 */
	public BannedTypesProperty(HierarchyProperty prop) {
		this();
		hprop = prop;
	}

	/**
	 * Constructs the banned types property in help to clone the property
	 * @param bt
	 */
	public BannedTypesProperty(BannedTypesProperty bt) {
		
		// clean() below builds a new map of copied sets, so afterwards this object no longer
		// shares bt's map or sets. It needs a hierarchy whenever a set holds two types with
		// different IDs.
		bannedTypes = bt.bannedTypes;
		hprop = bt.hprop;
		clean();
		
	}
	
	/**
	 * Add a set of concept types to the collection of banned types
	 * 
	 * @param bannedType
	 *            the set of conjunctive types that are banned
	 */
	public void addBannedType(Collection<CGObject> bannedType) {
		// Sorts the set of types (necessary to get only one key for each banned
		// types)
		// (TreeSet is a Sorted set)
		TreeSet<CGObject> orderedBannedType = new TreeSet(bannedType);

		// We make a hash key for the set of types to avoid duplication of
		// banned types
		String key = makeKey(orderedBannedType);

		// And if the key doesn't exist, add the set of types to the collection
		if (!bannedTypes.containsKey(key)) {
			// An entry already stored under the same key is kept, and the new collection is
			// dropped.
			bannedTypes.put(key, orderedBannedType);
		}
	}

	/**
	 * Remove the set of concept types identified by <i>bt_id</i>
	 * 
	 * @param bt_id
	 *            the string identifier of a banned type (based on the concept
	 *            type identifiers contained in this banned type)
	 */
	public void removeBannedType(String bt_id) {
		if (bannedTypes.containsKey(bt_id)) {
			bannedTypes.remove(bt_id);
		}
	}

	/**
	 * Removes the set of concept types <i>bt</i>
	 * 
	 * @param bt
	 *            the conjunctive type to remove.
	 */
	public void removeBannedType(Collection<CGObject> bt) {
		// We make the key and then call the real method
		
		TreeSet<CGObject> orderedBannedType = new TreeSet(bt);
		String key = makeKey(orderedBannedType);
		removeBannedType(key);
	}

	/**
	 * add the concept type <i>type</i> to the banned type with ID
	 * <i>bannedTypeId</i>
	 * 
	 * @param type
	 *            the concept type to add to the banned type
	 * 
	 * @param bannedTypeId
	 *            the ID of a banned type
	 */
	public void addTypeInBannedType(CGObject type, String bannedTypeId) {
		// We have to get rid of the actual banned type,
		// because it could become redundant once the new
		// concept type has been added

		// First we clone the banned type indicated by 'bannedTypeId'
		// because we have to add the concept type in this banned type
		TreeSet<CGObject> bannedType = new TreeSet(bannedTypes.get(bannedTypeId));

		// This loop ensures that the actual banned type will contain only
		// concept type aren't redundant with 'type'
		// (it runs over a copy because types may be removed from the set)
		for (CGObject t : new TreeSet<CGObject>(bannedType)) {
			// We can't add the concept type if it is implied by a type actualy
			// contained in this banned type
			if (hprop.isPrimitiveKindOf(type, t)) {
				// No need to add this type
				return;
			}
			// If a type of this banned type is a kind of the new type,
			// we remove it
			else if (hprop.isPrimitiveKindOf(t, type)) {
				// t is a kind of the new type, so the new type replaces it. The removal is from
				// the working copy while the loop walks a separate copy.
				bannedType.remove(t);
			}
		}

		// Ok, all the conditions are verified
		// So we can add the concept type to our banned type
		bannedType.add(type);

		// We can compute the new key for the banned type
		makeKey(bannedType);

		// And instead of just add again our modified clone, we call back our
		// method.
		// Because our modified clone might already exists in our collection
		// of banned types, in that case our clone won't be added

		// So here we just delete the old banned type
		removeBannedType(bannedTypeId);
		// and add the new banned type
		addBannedType(bannedType);

	}

	/**
	 * Removes a concept type from a set a concept types defined by its String
	 * identifier
	 * 
	 * @param type
	 *            The concept type to be removed
	 * @param bannedTypeId
	 *            The ID of the set of concept types
	 */
	public void removeTypeInBannedType(CGObject type, String bannedTypeId) {
		// We start by checking if the banned type really exists.
		if (bannedTypes.containsKey(bannedTypeId)) {
			// We get the banned type that contains the concept
			// type 'type' (to be removed)
			TreeSet<CGObject> bannedType = bannedTypes.get(bannedTypeId);

			// and if it contains, really the concept type
			if (bannedType.contains(type)) {
				// Then, we just remove the concept type from the banned type
				bannedType.remove(type);
				// Store the banned type under its new key
				addBannedType(bannedType);
				// and drop the entry stored under the old key
				removeBannedType(bannedTypeId);
			}

		}

	}

	/**
	 * Adds the concept type <i>type</i> to the banned type <i>bannedType</i>
	 * 
	 * @param type
	 *            the concept type to add to the banned type
	 * @param bannedType
	 *            the banned type
	 */
	public void addTypeInBannedType(CGObject type, Collection<CGObject> bannedType) {
		// The key is recomputed from the collection, so it must match a stored set exactly. On an
		// unknown key, bannedTypes.get gives null and the TreeSet copy in the other overload
		// throws NullPointerException.
		addTypeInBannedType(type, makeKey(bannedType));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getEditString() {
		return "banned conjunctive types";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getKey() {
		return "banned";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getValue() {
		// Returns the live map, not a copy.
		return bannedTypes;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean verify() {
		// Every ordered pair in every set is checked, so a pair is reported from whichever side is
		// the kind of the other. There is one message per offending pair, and the result is false
		// if any was found.
		boolean touvabien = true;
		for (TreeSet<CGObject> bannedType : bannedTypes.values()) {
			for (CGObject type1 : bannedType) {
				String label_type1 = (String) type1.getPropertyValue("LABEL");

				for (CGObject type2 : bannedType) {
					String label_type2 = (String) type2.getPropertyValue("LABEL");
					if (type1 != type2) {
						if (hprop.isPrimitiveKindOf(type1, type2)) {

							Vector<CGObject> concerned_cog = new Vector<CGObject>();
							concerned_cog.addElement(type1);
							concerned_cog.addElement(type2);

							setMessage(
									1,
									"Banned types definition problem: "
											+ label_type1
											+ " is a kind of "
											+ label_type2
											+ " so they can't belong to the same banned type",
									concerned_cog);
							touvabien = false;
						}
					}
				}
			}
		}
		return touvabien;
	}

	/**
	 * Test if a collection of concept types can't be together
	 * 
	 * @param type
	 *            the collection of concept type to test
	 * @return true if the collection of concept types can't be together, false
	 *         if it is possible to have all the concept types in a same
	 *         conjunction
	 */
	public boolean isBanned(Collection<CGObject> type) {
		// True when the given types, taken together, are a kind of at least one stored set
		// according to the hierarchy. With no stored sets the answer is always false.
		TreeSet<CGObject> sortedTypes = new TreeSet(type);
		for (TreeSet<CGObject> bannedType : bannedTypes.values()) {
			if (hprop.isKindOf(sortedTypes, bannedType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Test if a set of types contained in {@link TypeProperty} can't be
	 * together
	 * 
	 * @param type
	 *            the collection of concept type to test
	 * @return true if the collection of concept types can't be together, false
	 *         if it is possible to have all the concept types in a same
	 *         conjunction
	 */
	public boolean isBanned(TypeProperty type) {
		return isBanned(type.getTypes());
	}

	/**
	 * Test if a collection of concept types contains only and only banned
	 * concept types.
	 * 
	 * @param type
	 *            the collection of concept type to test
	 * @return true if all the types are banned, false if a non banned type can
	 *         be found
	 */
	public boolean isAllBanned(Collection<CGObject> type) {
		// For each stored set, this tracks the most general input type found so far that is a kind
		// of one of its members. If two input types both match members of the same set and neither
		// is a kind of the other, the result is true. Example: with set {A, B} and inputs a (kind
		// of A) and b (kind of B), unrelated to each other, it returns true.
		for (TreeSet<CGObject> bannedType : bannedTypes.values()) {
			CGObject foundBanned = null;
			for (CGObject t : type) {
				for (CGObject cog : bannedType) {
					if (hprop.isPrimitiveKindOf(t, cog)) {
						// we've found the first banned type
						// or the new banned type is less
						// restrictive than the olds banned
						// types
						if (foundBanned == null) {
							foundBanned = t;
						} else {
							// When the two types are related, keep the more general one and go on
							// scanning.
							if (hprop.isPrimitiveKindOf(foundBanned, t)) {
								foundBanned = t;
							} else if (!hprop.isPrimitiveKindOf(t, foundBanned)) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Test if a set of types contained in {@link TypeProperty} contain only and
	 * only banned concept types.
	 * 
	 * @param type
	 *            the collection of concept type to test
	 * @return true if the collection of concept types can't be together, false
	 *         if it is possible to have all the concept types in a same
	 *         conjunction
	 */
	public boolean isAllBanned(TypeProperty type) {
		return isAllBanned(type.getTypes());
	}

	/**
	 * Make a key from a set of types
	 * 
	 * @param types
	 *            a set of types
	 * @return a string representation of the set of types
	 */
	public String makeKey(Collection<CGObject> types) {
		// The key is the IDs in the set's sort order, each followed by '>'. For example, types
		// with IDs _ct1 and _ct2 sorted in that order give _ct1>_ct2>. Keys are taken when a set
		// is stored, so changing a type's ID does not update stored keys until clean() recomputes
		// them.
		TreeSet<CGObject> sortedTypes = new TreeSet(types);
		StringBuffer key = new StringBuffer();
		for (CGObject object : sortedTypes) {
			key.append((String) object.getPropertyValue("ID"));
			key.append(">");
		}
		return key.toString();
	}

	/**
	 * Removes the "useless" types from the properties It also removes the same
	 * types if necessary
	 */
	public void clean() {
		HashMap<String, TreeSet<CGObject>> newBannedTypes = new HashMap<String, TreeSet<CGObject>>();

		for (String key : bannedTypes.keySet()) {
			TreeSet<CGObject> bannedtype = new TreeSet(bannedTypes.get(key));
			// Copies are iterated because types are removed from the set
			for (CGObject type1 : new TreeSet<CGObject>(bannedtype)) {
				for (CGObject type2 : new TreeSet<CGObject>(bannedtype)) {
					// Types are compared by ID, not by reference. A type that is a kind of another
					// type in the same set is removed, so the more general one is kept.
					if (!type1.getId().equals(type2.getId())) {
						if (hprop.isPrimitiveKindOf(type1, type2)) {
							bannedtype.remove(type1);
						}
					}
				}
			}
			// Sets that become equal after removal end up under one key, and the later one in the
			// map's iteration replaces the earlier.
			newBannedTypes.put(makeKey(bannedtype), bannedtype);
		}

		bannedTypes = newBannedTypes;
	}

	/**
	 * Set the correspondant hierarchy
	 * 
	 * @param hprop
	 *            the hierarchy property
	 */
	public void setHierarchy(HierarchyProperty hprop) {
		this.hprop = hprop;
		// If we change the hierarchy, the banned types are cleaned again
		clean();
	}

	/**
	 * Return the number of banned types stored
	 * 
	 * @return the number of banned types
	 */
	public int bannedTypeSize() {
		return bannedTypes.size();
	}

	/**
	 * Get an iterator on collections of concept types
	 * 
	 * @return an iterator on the collections of concept types
	 */
	public Iterator getBannedTypesIterator() {
		// The list is a copy, so the map can change during iteration, but the sets in it are the
		// stored ones.
		return (new ArrayList(bannedTypes.values())).iterator();
	}

	/**
	 * Remove all the banned types
	 */
	public void clear() {
		bannedTypes.clear();
	}

	/**
	 * Gets the redundant banned types: a banned type is redundant if each type
	 * of another banned type is implied by its conjunction.
	 * 					 
	 * @return redundant banned types
	 */
	public HashMap<String, TreeSet<CGObject>> getRedundantBannedTypes() {
		HashMap<String, TreeSet<CGObject>> redundants = new HashMap<String, TreeSet<CGObject>>();

		// set2 is reported when its conjunction implies every type of some other stored set1. Sets
		// are told apart by reference, so a set is never compared with itself.
		for (TreeSet<CGObject> set1 : bannedTypes.values()) {
			for (TreeSet<CGObject> set2 : bannedTypes.values()) {
				if (set1 != set2) {

					boolean isRedundant = true;
					for (CGObject type : set1) {
						Vector<CGObject> v = new Vector<CGObject>();
						v.addElement(type);

						if (!hprop.isConjunctiveKindOf(set2, v)) {
							isRedundant = false;
							break;
						}
					}

					if (isRedundant) {
						redundants.put(makeKey(set2), set2);
					}
				}
			}
		}

		return redundants;
	}

}
