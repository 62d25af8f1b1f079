/*
 * Stores banned conjunctive types: sets of type objects, each kept sorted in a TreeSet and indexed
 * in a map by a key built from the members' ID values. Edits rebuild a set and re-index it under
 * its new key. The hierarchy property supplies the kind-of tests used to drop members that are a
 * kind of another member, to check sets in verify, and to test whether given types fall under a
 * ban. So the hierarchy must be set before any method that consults it.
 */
package fr.prineno.rcr.tallatec.kernel.vocabulary;

import fr.prineno.rcr.tallatec.kernel.CGObject;
import fr.prineno.rcr.tallatec.kernel.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.kernel.property.HierarchyProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

public class BannedTypesProperty extends CGObjectProperty
{

    /**
     * Table des types conjonctifs bannis, index&eacute;e par leur cl&eacute;
     */
    private HashMap<String, TreeSet<CGObject>> bannedTypes;

    /**
     * Source of kind-of relations; it stays null after the no-argument constructor until
     * setHierarchy is called.
     */
    private HierarchyProperty hprop;

    public BannedTypesProperty()
    {
        bannedTypes = new HashMap<String, TreeSet<CGObject>>();
    }

    public BannedTypesProperty(HierarchyProperty prop)
    {
        this();
        hprop = prop;
    }

    public BannedTypesProperty(BannedTypesProperty bt)
    {
        // The map is first shared with bt, then clean replaces it with a freshly built one holding
        // copied sets, so later edits here do not reach bt's map or sets.
        bannedTypes = bt.bannedTypes;
        hprop = bt.hprop;
        clean();
    }


    public void addBannedType(Collection<CGObject> bannedType)
    {

        // Sorting first makes the key independent of the collection's order. If the key already
        // exists, the stored set is kept and the new one is discarded.
        TreeSet<CGObject> orderedBannedType = new TreeSet<CGObject>(bannedType);
        String key = makeKey(orderedBannedType);
        if (!bannedTypes.containsKey(key))
        {
            bannedTypes.put(key, orderedBannedType);
        }
    }

    public void removeBannedType(String bannedTypeId)
    {
        if (bannedTypes.containsKey(bannedTypeId))
        {
            bannedTypes.remove(bannedTypeId);
        }
    }

    public void removeBannedType(Collection<CGObject> bannedType)
    {
        TreeSet<CGObject> orderedBannedType = new TreeSet<CGObject>(bannedType);
        String key = makeKey(orderedBannedType);
        removeBannedType(key);
    }

    public void addTypeInBannedType(CGObject type, String bannedTypeId)
    {
        // Works on a copy. The id must name an existing entry, since a null set makes the TreeSet
        // constructor throw.
        TreeSet<CGObject> bannedType = new TreeSet<CGObject>(bannedTypes.get(bannedTypeId));
        for (CGObject t : new ArrayList<CGObject>(bannedType))
        {
            // If the new type is already a primitive kind of a member, the set is left unchanged.
            // Members that are a primitive kind of the new type are removed, so the new type
            // replaces them.
            if (hprop.isPrimitiveKindOf(type, t)) return;
            if (hprop.isPrimitiveKindOf(t, type))
            {
                bannedType.remove(t);
            }
        }
        bannedType.add(type);

        String key = makeKey(bannedType);

        // The old entry is removed before the new set is added under its recomputed key. If that
        // key already exists, addBannedType keeps the existing set, so the two entries end up as
        // one.
        removeBannedType(bannedTypeId);
        addBannedType(bannedType);

    }

    public void removeTypeInBannedType(CGObject type, String bannedTypeId)
    {
        if (bannedTypes.containsKey(bannedTypeId))
        {
            TreeSet<CGObject> bannedType = bannedTypes.get(bannedTypeId);
            if (bannedType.contains(type))
            {
                // The stored set is changed in place, re-added under its new key, and only then is
                // the old key dropped. For example, with IDs a and b and b removed, the entry
                // moves from key a>b> to a>.
                bannedType.remove(type);
                addBannedType(bannedType);
                removeBannedType(bannedTypeId);
            }
        }

    }

    public void addTypeInBannedType(CGObject type, Collection<CGObject> bannedType)
    {
        addTypeInBannedType(type, makeKey(bannedType));
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.prineno.rcr.tallatec.kernel.property.CGObjectProperty#getEditString()
     */
    public String getEditString()
    {
        return "banned conjunctive types";
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.prineno.rcr.tallatec.kernel.property.CGObjectProperty#getKey()
     */
    public String getKey()
    {
        return "banned";
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.prineno.rcr.tallatec.kernel.property.CGObjectProperty#getValue()
     */
    public Object getValue()
    {
        // Returns the live map, so callers see the stored sets directly and can change them.
        return bannedTypes;
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.prineno.rcr.tallatec.kernel.property.CGObjectProperty#verify()
     */
    protected boolean verify()
    {
        boolean touvabien = true;
        // Every ordered pair of distinct members is tested. Each offending pair sets a message
        // with code 1 naming both objects and makes the result false, and scanning continues
        // through all sets.
        for (TreeSet<CGObject> bannedType : bannedTypes.values())
        {
            for (CGObject type1 : bannedType)
            {
                String label_type1 = (String) type1.getPropertyValue("LABEL");
                for (CGObject type2 : bannedType)
                {
                    String label_type2 = (String) type2.getPropertyValue("LABEL");
                    if ((type1 != type2) && hprop.isPrimitiveKindOf(type1, type2))
                    {
                        Vector<CGObject> concerned_cog = new Vector<CGObject>();

                        concerned_cog.addElement(type1);
                        concerned_cog.addElement(type2);
                        setMessage(1,
                                "Banned types definition problem: " + label_type1 + " is a kind of " + label_type2
                                        + " so they can't belong to the same banned type", concerned_cog);
                        touvabien = false;
                    }
                }
            }
        }
        return touvabien;
    }

    public boolean isBanned(Collection<CGObject> type)
    {
        TreeSet<CGObject> sortedTypes = new TreeSet<CGObject>(type);

        for (TreeSet<CGObject> bannedType : bannedTypes.values())
        {
            // The given types are banned as soon as the hierarchy reports them as a kind of any
            // stored set; with no stored sets the answer is false.
            if (hprop.isKindOf(sortedTypes, bannedType)) return true;
        }
        return false;
    }

    public boolean isBanned(TypeProperty type)
    {
        return isBanned(type.getTypes());
    }

    public boolean isAllBanned(Collection<CGObject> type)
    {
        for (TreeSet<CGObject> bannedType : bannedTypes.values())
        {
            // Reset for each banned set. Returns true once two given types are each a primitive
            // kind of members of the same set and neither is a primitive kind of the other, e.g. a
            // under x and b under y with a and b unrelated. When one is a kind of the other, the
            // tracked type is kept or swapped and scanning goes on.
            CGObject foundBanned = null;
            for (CGObject t : type)
            {

                for (CGObject cog : bannedType)
                {
                    if (hprop.isPrimitiveKindOf(t, cog))
                    {
                        if (foundBanned == null)
                        {
                            foundBanned = t;
                            // This continue moves to the next member of the banned set, not to the
                            // next given type.
                            continue;
                        }
                        if (hprop.isPrimitiveKindOf(foundBanned, t)) foundBanned = t;
                        else
                        {
                            if (!hprop.isPrimitiveKindOf(t, foundBanned)) return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean isAllBanned(TypeProperty type)
    {
        return isAllBanned(type.getTypes());
    }

    public String makeKey(Collection<CGObject> types)
    {
        // Example: two members with IDs t1 and t2, sorted in that order, give t1>t2>; every ID is
        // followed by the separator, the last one included.
        TreeSet<CGObject> sortedTypes = new TreeSet<CGObject>(types);

        StringBuffer key = new StringBuffer();

        for (CGObject object : sortedTypes)
        {
            key.append((String) object.getPropertyValue("ID"));
            key.append(">");
        }
        return key.toString();
    }

    public void clean()
    {
        HashMap<String, TreeSet<CGObject>> newBannedTypes = new HashMap<String, TreeSet<CGObject>>();

        for (String key : bannedTypes.keySet())
        {
            // Each set is copied, and members that are a primitive kind of another member are
            // removed, comparing IDs to skip a member against itself. The result is then re-keyed,
            // so sets whose keys differed before may collapse into one entry, with only one of
            // them kept.
            TreeSet<CGObject> bannedtype = new TreeSet<CGObject>(bannedTypes.get(key));
            for (CGObject type1 : new ArrayList<CGObject>(bannedtype))
            {
                for (CGObject type2 : new ArrayList<CGObject>(bannedtype))
                {
                    if (!type1.getId().equals(type2.getId()) && hprop.isPrimitiveKindOf(type1, type2))
                    {
                        bannedtype.remove(type1);
                    }
                }
            }
            newBannedTypes.put(makeKey(bannedtype), bannedtype);
        }
        bannedTypes = newBannedTypes;
    }

    /**
     * @param hprop
     */
    public void setHierarchy(HierarchyProperty hprop)
    {
        // A new hierarchy may make members redundant, hence the immediate clean.
        this.hprop = hprop;
        clean();
    }
    
    public int bannedTypeSize() {
        return this.bannedTypes.size();
    }
    
    public Iterator getBannedTypesIterator() {
        // The iterator walks a snapshot list, so entries can be added or removed while iterating;
        // the sets themselves are still the stored ones.
        return new ArrayList<TreeSet<CGObject>>(bannedTypes.values()).iterator();
    }

    public void clear() {
        bannedTypes.clear();
    }

    /**
     * Renvoie une hashtable dont les cles sont celles des ensembles 
     * bannis redondants et les valeurs, ces memes ensembles (TreeSet).
     * @return
     */
    public HashMap<String,TreeSet<CGObject>> getRedundantBannedTypes() {
        boolean isRedundant;
        HashMap<String,TreeSet<CGObject>> redundants = new HashMap<String,TreeSet<CGObject>>();
        
        // set2 is reported when, for every member of set1 taken alone, set2 is a conjunctive kind
        // of it. Pairs are tried in both orders and skipped only when they are the same set
        // object, so two sets that cover each other are both reported. An empty set1 causes every
        // other set to be reported.
        for (TreeSet<CGObject> set1:this.bannedTypes.values()) {
            for (TreeSet<CGObject> set2:this.bannedTypes.values()) {
                if(set1 == set2) continue;
                isRedundant = true;
                for (CGObject type:set1) {
                    Vector<CGObject> v = new Vector<CGObject>();
                    v.addElement(type);
                    if(!hprop.isConjunctiveKindOf(set2,v)) {
                        isRedundant = false;
                        break;
                    }
                }
                if (isRedundant) {
                    redundants.put(makeKey(set2),set2);
                }
            }
        }
        return redundants;
    }
}
