package fr.prineno.rcr.tallatec.model;

import fr.prineno.rcr.tallatec.model.graph.CorefProperty;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

/**
 * the class for pattern management
 *
 */
public class PatternManager
{

    // table of pattern IDs indexed by the ID of the type they refer to
    public static HashMap<String, Vector<String>> patterns = new HashMap<String, Vector<String>>();

    /**
     * Returns the ids of every pattern whose referenced type the given type is a kind of. Keys
     * missing from the nesting type hierarchy are printed and skipped. Order follows HashMap
     * iteration and is unspecified.
     */
    public static Vector<String> getPatterns(ICGProject pEnv, TypeProperty type)
    {
        HierarchyProperty h = pEnv.getNestingTypeHierarchy();
        Vector<String> results = new Vector<String>();
        CGObject ptype = null;

        for (String key : patterns.keySet())
        {
            ptype = h.searchById(key);
            if (ptype == null)
            {
                System.out.println("type of pattern unknown: " + key);
            }
            else
            {
                TypeProperty patternType = new TypeProperty(ptype);
                if (h.isKindOf(type, patternType))
                {
                    results.addAll(patterns.get(key));
                }
            }
        }
        return results;
    }

    /**
     * Duplicates are not checked, so adding the same pattern id twice lists it twice.
     */
    public static void addPattern(String refId, String patternId)
    {
        if (!patterns.containsKey(refId))
            patterns.put(refId, new Vector<String>());

        Vector<String> pat = patterns.get(refId);
        pat.add(patternId);
        patterns.put(refId, pat);
    }

    public static CGObject getPattern(ICGProject pEnv, String patternId)
    {
        HierarchyProperty hp = pEnv.getPatternGraphHierarchy();
        return hp.getVertice(patternId);
    }

    /**
     * Ids whose graph is no longer in the pattern hierarchy are skipped. The table is static, so
     * it is shared by every project in the VM.
     */
    public static Vector<CGObject> getPatternsList(ICGProject pEnv)
    {
        Vector<CGObject> list = new Vector<CGObject>();

        Collection<Vector<String>> p = patterns.values();
        for (Vector<String> v : p)
        {
            for (String id : v)
            {
                CGObject pattern = getPattern(pEnv, id);
                if (pattern != null)
                    list.add(pattern);
            }
        }
        return list;
    }

    public static CGObject createPattern(ICGProject pEnv, CGObject type,
            String set)
    {
        // Takes the smallest free "_patternN", starting at 1. With _pattern1 and _pattern2 taken,
        // this gives "_pattern3" labelled "new pattern (3)".
        int i = 1;
        String new_graph_id = "_pattern" + i;

        while (pEnv.getPatternGraphHierarchy().searchById(new_graph_id) != null)
        {
            i++;
            new_graph_id = "_pattern" + i;
        }
        String name = "new pattern (" + i + ")";

        if (set == null || set.length() < 1)
            set = "default_set";

        // create the new graph
        CGObject new_graph = new CGObject();
        new_graph.addProperty(new StringProperty("ID", new_graph_id,
                "Identifier"));
        new_graph.addProperty(new NatureProperty(7));
        new_graph.addProperty(new StringProperty("graph_type", "pattern",
                "nature of the graph"));
        new_graph.addProperty(new StringProperty("set", set, "graph family"));
        new_graph.addProperty(new StringProperty("DISPLAY_TEXT", new_graph_id,
                "displayed text"));
        new_graph.addProperty(new StringProperty("LABEL", name, "graph label"));
        // add the graph structure properties
        new_graph.addProperty(new SGGraphProperty(
                "GRAPH_PROPERTY"));
        new_graph.addProperty(new CorefProperty("COREF"));

        // the pattern refers to the ID of the given type
        String patternRefId = type.getId();
        // deletePattern reads this type id back to find the list the pattern is indexed in.
        new_graph.addProperty(new StringProperty("pattern", patternRefId,
                "Pattern reference"));

        SGGraphProperty gp = (SGGraphProperty) new_graph
                .getProperty("GRAPH_PROPERTY");

        // add the new graph to the pattern graph hierarchy at root
        HierarchyProperty hp = pEnv.getPatternGraphHierarchy();
        hp.addRoot(new_graph);

        // add the new pattern to the pattern list, indexed by the type it
        // refers to
        addPattern(patternRefId, new_graph_id);

        return new_graph;
    }

    /**
     * Removes the pattern with the given identifier from the list of patterns
     * of the type it refers to
     * 
     * @param id the identifier of the pattern
     */
    public static void deletePattern(ICGProject pEnv, String id)
    {
        // Only removes the id from the index; the graph stays in the pattern hierarchy. The
        // pattern must exist and its type must have a list, or this throws.
        CGObject pattern = getPattern(pEnv, id);
        String typeId = (String) pattern.getPropertyValue("pattern");
        Vector<String> patternsForType = patterns.get(typeId);
        patternsForType.remove(id);
    }

    /**
     * Empties the static index only; no graph is removed from any hierarchy.
     */
    public static void clear()
    {
        // remove existing patterns
        patterns.clear();
    }
}
