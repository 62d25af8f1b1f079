/*
 * Stand-in for the native solrerex library (details in NativeBridge).
 * Contract readings: graphDisjointSum(a, b) adds b to a (first argument receives); conjunctiveType()
 * is never null; rulesClosure stop 0 = until saturation, N > 0 = at most N applications; in the
 * type orders <order id1 id2>, id1 is the subtype of id2.
 * The support: concept types, relation types and individual markers, with the type orders read
 * from COGXML <order id1 id2>, where id1 is the subtype and id2 the supertype.
 */
package solrerex.stub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class StubSupport implements solrerex.base.Support {

	/** A concept type, relation type or marker; its identifier is the COGXML id. */
	static final class Item implements solrerex.base.SupportObject {
		private final String identifier;
		private final String label;
		/** Direct supertypes. */
		final List<Item> parents = new ArrayList<Item>();

		Item(String identifier, String label) {
			this.identifier = identifier;
			this.label = label;
		}

		public String identifier() {
			return identifier;
		}

		public String label() {
			return label;
		}

		public String toString() {
			return label;
		}
	}

	final Map<String, Item> conceptTypes = new LinkedHashMap<String, Item>();
	final Map<String, Item> relationTypes = new LinkedHashMap<String, Item>();
	final Map<String, Item> markers = new LinkedHashMap<String, Item>();
	private final Map<Item, Set<Item>> ancestors = new HashMap<Item, Set<Item>>();

	/** a is b or below b in its type order (reflexive and transitive closure of the order). */
	boolean isKindOf(Item a, Item b) {
		return ancestors(a).contains(b);
	}

	private Set<Item> ancestors(Item a) {
		Set<Item> result = ancestors.get(a);
		if (result == null) {
			result = new HashSet<Item>();
			List<Item> todo = new ArrayList<Item>();
			todo.add(a);
			while (!todo.isEmpty()) {
				Item t = todo.remove(todo.size() - 1);
				if (result.add(t)) {
					todo.addAll(t.parents);
				}
			}
			ancestors.put(a, result);
		}
		return result;
	}

	/** Conjunctive types: a is below b when every type of b has a subtype in a. */
	boolean isKindOf(Collection<Item> a, Collection<Item> b) {
		for (Item tb : b) {
			boolean found = false;
			for (Item ta : a) {
				if (isKindOf(ta, tb)) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	/** Keeps only the most specific types of a conjunctive type. */
	void reduce(Collection<Item> types) {
		List<Item> all = new ArrayList<Item>(types);
		for (Item t : all) {
			for (Item other : all) {
				if (other != t && types.contains(other) && isKindOf(other, t)) {
					types.remove(t);
					break;
				}
			}
		}
	}
}
