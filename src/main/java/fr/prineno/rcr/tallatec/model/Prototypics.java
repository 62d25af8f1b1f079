/*
 * A static registry, shared by every project, that maps concept type IDs and relation type IDs to
 * lists of prototypic graph IDs; the graphs themselves live in each project's prototypic graph
 * hierarchy. createPrototypeForType builds a graph around a pointer concept or relation, puts it
 * at the root of that hierarchy and records its ID in the table that matches the pointer's nature.
 * Lookups by type scan every table key and gather the lists of all keys that the given type is a
 * kind of. clear empties only the tables, not the hierarchy.
 */
package fr.prineno.rcr.tallatec.model;

import fr.prineno.rcr.tallatec.model.graph.CFactory;
import fr.prineno.rcr.tallatec.model.graph.CorefProperty;
import fr.prineno.rcr.tallatec.model.graph.RFactory;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.BooleanProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.PositionProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * the class for prototypics management
 *
 */
public class Prototypics
{

    // two tables where the keys are IDs of concept types and relation types
    // and the hash value is a set of prototypics
    public static HashMap<String, Vector<String>> prototypicsByConcept = new HashMap<String, Vector<String>>();
    /**
     * Same layout as prototypicsByConcept, keyed by relation type IDs.
     */
    public static HashMap<String, Vector<String>> prototypicsByRelation = new HashMap<String, Vector<String>>();

    /**
     * Appends without a duplicate check, so registering the same ID twice lists it twice; the
     * final put stores the same Vector again.
     */
    public static void addPrototypicsConcept(String refId, String protoId)
    {
        if (!prototypicsByConcept.containsKey(refId))
            prototypicsByConcept.put(refId, new Vector<String>());

        Vector<String> pr = prototypicsByConcept.get(refId);
        pr.add(protoId);
        prototypicsByConcept.put(refId, pr);
    }

    /**
     * Relation counterpart of addPrototypicsConcept, with the same append-only behaviour.
     */
    public static void addPrototypicsRelation(String refId, String protoId)
    {
        if (!prototypicsByRelation.containsKey(refId))
            prototypicsByRelation.put(refId, new Vector<String>());

        Vector<String> pr = prototypicsByRelation.get(refId);
        pr.add(protoId);
        prototypicsByRelation.put(refId, pr);
    }

    public static CGObject getPrototypic(ICGProject pEnv, String protoId)
    {
        HierarchyProperty hp = pEnv.getProtoGraphHierarchy();
        // The ID is resolved against the current project's hierarchy, so an ID registered by
        // another project can give no graph here.
        return hp.getVertice(protoId);
    }

    public static Vector<String> getPrototypicsForRelation(ICGProject pEnv,
            TypeProperty type)
    {
        return getPrototypicsForHierarchy(pEnv.getRelationTypeHierarchy(),
                prototypicsByRelation, type);
    }

    public static Vector<String> getPrototypicsForConcept(ICGProject pEnv,
            TypeProperty type)
    {
        return getPrototypicsForHierarchy(pEnv.getConceptTypeHierarchy(),
                prototypicsByConcept, type);
    }

    /**
     * Each key is resolved in h, unknown keys are printed and skipped, and a key's whole list is
     * added when h.isKindOf(type, keyType) holds. Results follow HashMap iteration order, and an
     * ID listed under several matching keys appears more than once.
     */
    private static Vector<String> getPrototypicsForHierarchy(
            HierarchyProperty h, Map<String, Vector<String>> m,
            TypeProperty type)
    {
        Vector<String> results = new Vector<String>();
        CGObject ptype = null;

        for (String key : m.keySet())
        {
            ptype = h.searchById(key);
            if (ptype == null)
            {
                System.out.println("type of prototypic unknown: " + key);
            }
            else
            {
                TypeProperty protoType = new TypeProperty(ptype);
                if (h.isKindOf(type, protoType))
                    results.addAll(m.get(key));
            }
        }
        return results;
    }

    /**
     * Covers concept prototypics only; IDs with no graph in the hierarchy are skipped.
     */
    public static ArrayList<CGObject> getConceptProtoList(ICGProject pEnv) {
        ArrayList<CGObject> results = new ArrayList<CGObject>();
        for (Vector<String> list : prototypicsByConcept.values()) {
            for (String id : list) {
                CGObject proto = getPrototypic(pEnv, id);
                if (proto != null)
                    results.add(proto);
            }
        }
        return results;
    }

    /**
     * Returns the sorted, distinct "set" values; TreeSet rejects null, so every listed graph needs
     * a "set" value, which createPrototypeForType always sets.
     */
    public static Set<String> getConceptProtoSets(ICGProject pEnv) {
        ArrayList<CGObject> liste = getConceptProtoList(pEnv);
        TreeSet<String> sets = new TreeSet<>();
        for (CGObject proto : liste)
            sets.add((String) proto.getPropertyValue("set"));
        return sets;
    }

    /**
     * Vector.remove drops only the first occurrence of id in each list, and keys whose lists
     * become empty are kept. Changing the lists while iterating keySet is allowed because the maps
     * themselves are not modified structurally.
     */
    public static void deleteProto(ICGProject pEnv, String id)
    {
        for (String conceptId : prototypicsByConcept.keySet())
        {
            Vector<String> listOfConcepts = prototypicsByConcept.get(conceptId);
            if (listOfConcepts.remove(id))
                prototypicsByConcept.put(conceptId, listOfConcepts);
        }
        for (String conceptId : prototypicsByRelation.keySet())
        {
            Vector<String> listOfConcepts = prototypicsByRelation
                    .get(conceptId);
            if (listOfConcepts.remove(id))
                prototypicsByRelation.put(conceptId, listOfConcepts);
        }
        HierarchyProperty protos = pEnv.getProtoGraphHierarchy();
        // The branch is detached only when the graph exists in the hierarchy, so deleting an
        // unknown ID only cleans the tables.
        if (protos.searchById(id) != null)
            protos.detachBranch(getPrototypic(pEnv, id), "");
    }

    /**
     * Reads back the "pointerType" property written by createPrototypeForType; the prototypic must
     * exist, because its property is read without a null check.
     */
    public static boolean isConceptProto(ICGProject pEnv, String protoId)
    {
        HierarchyProperty hprop = pEnv.getConceptTypeHierarchy();
        CGObject proto = Prototypics.getPrototypic(pEnv, protoId);
        if ((hprop.searchById((String) proto.getPropertyValue("pointerType")) != null))
            return true;
        return false;
    }

    /**
     * This method returns the type hierarchy of the pointer of the given
     * prototypic
     * @param protoId the identifier of the prototypic
     * @return the concept type hierarchy or the relation type hierarchy
     */
    public static HierarchyProperty getHierarchyForPointer(ICGProject pEnv,
            String protoId)
    {
        HierarchyProperty ctprop = pEnv.getConceptTypeHierarchy();
        HierarchyProperty rtprop = pEnv.getRelationTypeHierarchy();

        // the pointer type is looked up in the concept type hierarchy,
        // otherwise it is a relation type
        if (Prototypics.isConceptProto(pEnv, protoId))
            return ctprop;
        // Any pointer type not found among concept types is treated as a relation type.
        return rtprop;
    }

    public static CGObject createPrototypeForType(ICGProject pEnv, CGObject pointerType,
            String set)
    {
        // Finds the first free "_protoN" ID starting at 1; with _proto1 and _proto2 taken, this
        // gives _proto3 and the label "new proto (3)". Gaps left by deletions are reused.
        int i = 1;
        String new_graph_id = "_proto" + i;

        while (pEnv.getProtoGraphHierarchy().searchById(new_graph_id) != null)
        {
            i++;
            new_graph_id = "_proto" + i;
        }
        String name = "new proto (" + i + ")";

        if (set == null || set.length() < 1)
            set = "default_set";

        // create the new graph
        CGObject new_graph = new CGObject();
        new_graph.addProperty(new StringProperty("ID", new_graph_id,
                "Identifier"));
        new_graph.addProperty(new NatureProperty(7));
        new_graph.addProperty(new StringProperty("graph_type", "prototypic",
                "nature of the graph"));
        new_graph.addProperty(new StringProperty("set", set, "graph family"));
        new_graph.addProperty(new StringProperty("DISPLAY_TEXT", new_graph_id,
                "displayed text"));
        new_graph.addProperty(new StringProperty("LABEL", name, "graph label"));
        // add the graph structure properties
        new_graph.addProperty(new SGGraphProperty(
                "GRAPH_PROPERTY"));
        new_graph.addProperty(new CorefProperty("COREF"));

        DefaultCGObjectFactory fact = null;              // Factory for an instance
        HierarchyProperty hier = null;                   // Hierarchy corresponding to fact       
        CGObject pointer = null;
        // Nature 2 selects the concept factory and concept type hierarchy, and nature 4 selects
        // the relation ones; the second switch below uses the same split.
        switch (pointerType.getNature())
        {
        case 2:
            fact = new CFactory(pEnv);
            hier = pEnv.getConceptTypeHierarchy();
            break;
        case 4:
            fact = new RFactory(pEnv);
            hier = pEnv.getRelationTypeHierarchy();
            break;
        default:
        }
        pointer = fact.createCGObject();
        String pointerId = (String) pointer.getPropertyValue("ID");
        pointer.addProperty(new PositionProperty(50, 50));
        pointer.addProperty(new BooleanProperty("pointer", true, "Pointer"));
        // The type is looked up again in the chosen hierarchy by the pointer type's ID, so the
        // pointer refers to the hierarchy's own object.
        pointer.addProperty(new TypeProperty(hier.searchById((String) pointerType
                .getPropertyValue("ID")), "type"));
        pointer.addProperty(new StringProperty("DISPLAY_TEXT", pointerType
                .getPropertyValue("LABEL") + " : *", "displayed text"));

        // Stores the pointer's first type ID, which isConceptProto and getHierarchyForPointer read
        // back.
        new_graph.addProperty(new StringProperty("pointerType", pointer
                .getType().getTypes().get(0).getId(),
                "Prototypic pointer type"));
        new_graph.addProperty(new StringProperty("pointer", pointerId,
                "Prototypic pointer"));

        SGGraphProperty gp = (SGGraphProperty) new_graph
        .getProperty("GRAPH_PROPERTY");

        // add the new graph to the prototypic graph hierarchy at root
        HierarchyProperty hp = pEnv.getProtoGraphHierarchy();
        // The graph goes into the hierarchy before its pointer is added and before its ID is
        // registered in a table.
        hp.addRoot(new_graph);

        // put the pointer in the new graph and add the new prototypic to the
        // prototypic list, indexed by type it represents
        String pointerTypeId = pointerType.getId();
        // The pointer is added as a concept or a relation according to its nature, and the ID goes
        // into the matching table.
        switch(pointerType.getNature()){
        case 2 :
            gp.addConcept(pointer);
            Prototypics.addPrototypicsConcept(pointerTypeId, new_graph_id);  
            break;
        case 4 :
            gp.addRelation(pointer);
            Prototypics.addPrototypicsRelation(pointerTypeId, new_graph_id);  
        default : 
        }

        return new_graph;
    }

    public static void clear()
    {
        // remove existing prototypics        
        prototypicsByConcept.clear();
        // Graphs already in the prototypic graph hierarchy are left in place.
        prototypicsByRelation.clear();
    }
}
