/*
 * Runs coherence checks over a project's vocabulary and graphs and reports every finding through
 * the ProjectEnvironment message list. control is the full entry point: it optionally checks the
 * vocabulary, saves pending edits, runs the graph set's properties, then walks each graph family
 * hierarchy root by root, handing each subtree to controlGraph and, for nature-8 top graphs, to
 * controlRule. controlVocabulary chains the concept, relation, nesting type and module checks and
 * stops at the first stage that fails; controlHierarchy and controlLocal run single parts of this
 * chain. Each boolean result means "no critical error", while warnings are added as messages
 * without making any method return false.
 */
package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.TransitiveReductionAction;
import fr.prineno.rcr.tallatec.kernel.dialog.MessageTablePanel;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.graph.CorefProperty;
import fr.prineno.rcr.tallatec.model.graph.ReferentProperty;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.AppliInformationProperty;
import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.rule.FrontierProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.BannedTypesProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.ModuleProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.SignatureProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeListProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;
import fr.prineno.rcr.tallatec.util.LabelUtils;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.tree.TreeNode;

/**
 * Controler performs the coherence controls of the vocabulary (concept type, relation type
 * and nesting type hierarchies, modules) and of the graphs, rules, constraints and
 * coreferences that use this vocabulary.
 */

public class Controler
{
    /**
     * Shared environment that supplies every hierarchy, the graph set, the current edited object
     * and the message list; every check reads and writes through it, and it is set only in the
     * constructor.
     */
    private ProjectEnvironment pEnv;
    
    public Controler(ProjectEnvironment pEnv){
        this.pEnv = pEnv;
    }
    
    /**
     * Controls the vocabulary (if asked) and then all the graphs of the document
     * 
     */
    public boolean control(boolean control_vocabulary) {
        // Read before any check runs; a null result is later treated as permitting negative
        // constraints, so a missing profile entry leaves that family enabled.
        AppliInformationProperty appliInfoProp = (AppliInformationProperty)ProfileHandler.instance().getProperty("general",
                "application_info");

        // Messages from earlier runs are dropped so the count tested at the end reflects only this
        // run; the "correct" wording depends on that count being zero.
        pEnv.clearMessages();
        // When the vocabulary check fails the graph checks, which look types up in those
        // hierarchies, are not run; focus goes back to the error view and showErrors is not called
        // here.
        if(control_vocabulary){
            if(!controlVocabulary()) {
                pEnv.getViewHandler().getErrorView().restoreFocus();
                return false;
            }
        }
        EditorPermissionsProperty permProp = (EditorPermissionsProperty)ProfileHandler.instance().getProperty("permission", "editors_permissions");
        // By Java precedence this reads (permProp set and neither fact nor rule edits allowed) or
        // no graph set. In either case only the vocabulary outcome is reported: zero messages
        // gives "correct", otherwise the vocabulary left only non-critical messages.
        if (permProp != null && ! permProp.allowChangeFacts() && ! permProp.allowChangeRules() || pEnv.getGraphSet() == null) {
            if (pEnv.getMessageCount() == 0) pEnv.addMessage(MessageTablePanel.INFO, "Vocabulary is correct", null);
            else pEnv.addMessage(MessageTablePanel.INFO, "Vocabulary contains no critical error", null);
            pEnv.showErrors();
            return true;
        }

        // Pending editor changes are saved first so the checks see the current model; a save
        // failure is added as an error and ends the run without calling showErrors.
        try{
            pEnv.saveEditions();
        } catch(Exception ex) {
            pEnv.addMessage(MessageTablePanel.ERROR, ex.getMessage(), null);
            return false;
        }

        // prop_avail starts true and is only ever switched to false; from here on it carries the
        // return value and also gates each later family of graphs.
        boolean prop_avail=true;
        Object[] properties = pEnv.getGraphSet().getProperties();
        for (int j=0; j<properties.length; j++) {
            CGObjectProperty property = (CGObjectProperty)properties[j];
            property.run();
            // Every property of the graph set is run, and each unavailable one gets its own
            // message tied to the graph set, so all such problems are listed before the run stops
            // at the test below.
            if (!property.available()) {
                if (prop_avail) prop_avail = false;
                Vector concerned_objs = new Vector();
                concerned_objs.addElement(pEnv.getGraphSet());
                pEnv.addMessage(null, concerned_objs, property, null);
            }
        }
        if (!prop_avail) {
            pEnv.showErrors();
            return false;
        }

        // The object open in the editor is checked first when it is found in the general graph
        // hierarchy and its nature is neither 5 nor 9; prop_avail is still true here, so assigning
        // the result loses nothing.
        CGObject cur_graph=pEnv.getCurrentEditedObject();
        if ((cur_graph != null)&&(cur_graph.getNature() != 5)&&(cur_graph.getNature() != 9)&&(pEnv.getGraphHierarchy().searchById(cur_graph.getId()) != null))
            prop_avail = controlGraph(cur_graph);

        if (prop_avail){
            HierarchyProperty hprop = pEnv.getGraphHierarchy();
            Vector roots=hprop.getRoots();
            for (int j=0; j < roots.size(); j++) {
                CGObject graph = (CGObject)roots.elementAt(j);
                // The current object is skipped when it was already checked above; one of nature 5
                // was excluded at that point, so it is checked here instead.
                if ((graph != cur_graph) || (cur_graph.getNature() == 5)){
                    if (!controlGraph(graph))
                        prop_avail = false;
                }
            }
        }
        // A failure in the general graph family ends the run here, so rules and the other families
        // below are only checked when all general graphs passed.
        if (!prop_avail) {
            pEnv.showErrors();
            return false;
        }
        // From here each family runs only if every earlier one passed; the first failing family
        // stops the rest, although its own remaining roots are still checked.
        if (prop_avail){
            HierarchyProperty hprop = pEnv.getRuleHierarchy();
            Vector roots=hprop.getRoots();
            for (int j=0; j < roots.size(); j++) {
                CGObject graph = (CGObject)roots.elementAt(j);
                // The current object is skipped here, and in the loops that follow, only if it was
                // checked above.
                if ((graph != cur_graph) || (pEnv.getGraphHierarchy().searchById(cur_graph.getId()) == null)){
                    if (!controlGraph(graph))
                        prop_avail = false;
                }
            }
        }
        if (prop_avail){
            HierarchyProperty hprop = pEnv.getProtoGraphHierarchy();
            Vector roots=hprop.getRoots();
            for (int j=0; j < roots.size(); j++) {
                CGObject graph = (CGObject)roots.elementAt(j);
                if ((graph != cur_graph) || (pEnv.getGraphHierarchy().searchById(cur_graph.getId()) == null)){
                    if (!controlGraph(graph))
                        prop_avail = false;
                }
            }
        }
        if (prop_avail){
            HierarchyProperty hprop = pEnv.getPatternGraphHierarchy();
            Vector roots=hprop.getRoots();
            for (int j=0; j < roots.size(); j++) {
                CGObject graph = (CGObject)roots.elementAt(j);
                if ((graph != cur_graph) || (pEnv.getGraphHierarchy().searchById(cur_graph.getId()) == null)){
                    if (!controlGraph(graph))
                        prop_avail = false;
                }
            }
        }
        if (prop_avail){
            HierarchyProperty hprop = pEnv.getIndividualGraphHierarchy();
            Vector roots=hprop.getRoots();
            for (int j=0; j < roots.size(); j++) {
                CGObject graph = (CGObject)roots.elementAt(j);
                if ((graph != cur_graph) || (pEnv.getGraphHierarchy().searchById(cur_graph.getId()) == null)){
                    if (!controlGraph(graph))
                        prop_avail = false;
                }
            }
        }
        // Negative constraints are checked when there is no application info or it allows them,
        // and only if the graph set holds a NEGATIVE_CONSTRAINTS_HIERARCHY property.
        if (prop_avail) {
            if(appliInfoProp == null || appliInfoProp.negativeConstraintAllowed()) {
                HierarchyProperty hprop = (HierarchyProperty)pEnv.getGraphSet().getProperty("NEGATIVE_CONSTRAINTS_HIERARCHY");
                if(hprop != null) {
                    Vector roots=hprop.getRoots();
                    for (int j=0; j < roots.size(); j++) {
                        CGObject graph = (CGObject)roots.elementAt(j);
                        if ((graph != cur_graph) || (pEnv.getGraphHierarchy().searchById(cur_graph.getId()) == null)){
                            if (!controlGraph(graph))
                            prop_avail = false;
                        }
                    }
                }
            }
        }
        // The summary combines the message count and prop_avail: zero messages gives "correct",
        // messages with prop_avail true mean only non-critical findings, and prop_avail false
        // means some check failed.
        if (pEnv.getMessageCount() == 0) pEnv.addMessage(MessageTablePanel.INFO, "Document is correct", null);
        else {
            if (prop_avail) pEnv.addMessage(MessageTablePanel.INFO, "Document contains no critical error", null);
            else pEnv.addMessage(MessageTablePanel.INFO, "Document is not correct !", null);
        }
        pEnv.showErrors();
         return prop_avail;
    }

    /**
     * Controls the coherence of concept type hierarchy and its references
     * @return true if there is no critical error
     */
    protected boolean controlConceptTypeHierarchy() {
        // Without a vocabulary the check counts as failed and no message is added.
        if (pEnv.getVocabulary() == null) return false;

        HierarchyProperty h_prop = pEnv.getConceptTypeHierarchy();
        if(h_prop == null){
            pEnv.addMessage(pEnv.getVocabulary(), null, MessageTablePanel.ERROR, "main property CONCEPT_TYPE_HIERARCHY missing in concept type hierarchy", null);
            return false;
        }

        boolean prop_not_avail = false;

        // main global concept_type hierarchy property
        Iterator k = h_prop.getIterator();
        // Each node's own properties are run before the hierarchy as a whole, and each one is
        // passed to addMessage whether or not it is available; failures are only recorded in
        // prop_not_avail, so all nodes are reported before false is returned.
        while(k.hasNext()){
            CGObject cgo = (CGObject)k.next();
            Object[] properties = cgo.getProperties();
            for (int j=0; j < properties.length; j++) {
                CGObjectProperty property = (CGObjectProperty)properties[j];
                property.run();
                if (!property.available()){
                    prop_not_avail = true;
                }
                Vector concerned_objs = new Vector();
                concerned_objs.addElement(cgo);
                pEnv.addMessage(2, concerned_objs, property, null);
            }
        } if(prop_not_avail) return false;
        // The hierarchy-level property runs only once all node properties are available; if it is
        // unavailable that is critical and the structural warnings below are not produced.
        h_prop.run();
        if (!h_prop.available()){
            pEnv.addMessage(2, null, h_prop, null);
            return false;
        }
        Vector roots = h_prop.getRoots();
        // Several maximal elements is only a warning, with the roots themselves listed as the
        // concerned objects.
        if (roots.size() > 1) pEnv.addMessage(2, roots, MessageTablePanel.WARNING, "Hierarchy graph contains more than one maximal element ("+roots.size()+")", null);
        // Each edge from getTransitiveEdges gets a redundant-arc warning listing its source,
        // target and the connection, with two actions: remove just that arc, or run the whole
        // transitive reduction.
        Vector edges = h_prop.getTransitiveEdges();
        // One reduction action, bound to code 2 like the messages of this method, is shared by
        // every redundant-arc message of this hierarchy.
        TransitiveReductionAction transitive_reduction = new TransitiveReductionAction(pEnv, 2);
        for (Enumeration e = edges.elements() ; e.hasMoreElements() ;) {
            final CGObjectConnection cnx=(CGObjectConnection)e.nextElement();
            Vector concerned = new Vector();
            concerned.addElement(cnx.getSource());
            concerned.addElement(cnx.getTarget());
            concerned.addElement(cnx);
            Vector actions = new Vector();
            // The action captures cnx, hence final, opens the editor for the same code 2 and
            // removes only that connection.
            actions.add(new AbstractAction("Remove it"){
                public void actionPerformed(ActionEvent e) {
                    TallatecEditor ed = pEnv.editHierarchy(2);
                    ed.remove(cnx);
                }
            });
            actions.add(transitive_reduction);
            pEnv.addMessage(2, concerned, MessageTablePanel.WARNING, "Redundant arc detected. Due to transitivity, it is unnecessary to keep it.", actions);

        }

        // Redundant bans are warnings only: each set of types in the map's values becomes one
        // message, shown as a TypeProperty, whose action just opens the hierarchy editor.
        BannedTypesProperty bannedTypesProp = h_prop.getBannedTypes();
        if(bannedTypesProp != null){
            Map<String, TreeSet<CGObject>> redundant_ban = bannedTypesProp.getRedundantBannedTypes();
            for (TreeSet<CGObject> set : redundant_ban.values()) {
                Vector concerned = new Vector();
                concerned.addAll(set);
                Vector actions = new Vector();
                actions.add(new AbstractAction("Remove it"){
                    public void actionPerformed(ActionEvent e) {
                        pEnv.editHierarchy(2);
                    }
                });
                pEnv.addMessage(2, concerned, MessageTablePanel.WARNING, "Redundant banishment detected. Already implied by banned type :" + new TypeProperty(set), actions);
            }
            return true;
        }
        // Reaching here means no critical error; the warnings added above do not change the
        // result.
        return true;
    }

    /**
     * Control the coherence of source graph
     * @param graph
     * @return true if there is no critical error
     */

    public boolean controlGraph(CGObject graph) {
        // hprop stays null only on the default branch, which returns before it is used.
        HierarchyProperty hprop=null;

        switch (graph.getNature()) {
            // Natures 5 and 7 share one branch where the graph_type property picks the family
            // hierarchy, e.g. "pattern" selects the pattern hierarchy, and a missing or
            // unrecognized value falls back to the general graph hierarchy.
            case 5:
            case 7:
                String type = (String)graph.getPropertyValue("graph_type");
                if ((type != null)&&(type.equals("individual"))) hprop = pEnv.getIndividualGraphHierarchy();
                else if ((type != null)&&(type.equals("pattern"))) hprop = pEnv.getPatternGraphHierarchy();
                else if ((type != null)&&(type.equals("prototypic"))) hprop = pEnv.getProtoGraphHierarchy();
                else if ((type != null)&&(type.equals("negative_constraint"))) hprop = (HierarchyProperty)pEnv.getGraphSet().getProperty("NEGATIVE_CONSTRAINTS_HIERARCHY");
                else hprop = pEnv.getGraphHierarchy();
                break;
            case 8:
                // Nature 8 uses the graph set's RULE_HIERARCHY property.
                hprop = (HierarchyProperty)pEnv.getGraphSet().getProperty("RULE_HIERARCHY");
                break;
            default :
                // Any other nature has no hierarchy to walk, so it is reported with its nature and
                // id and counted as a failure.
                pEnv.addMessage(graph, null, MessageTablePanel.ERROR, "unable to control this kind of object: "
                    +"nature="+graph.getNature()+" id="+graph.getId(),
                null);
                return false;
        }
        // The chosen hierarchy drives the depth-first walk in the two-argument overload.
        return controlGraph(graph, hprop);
    }

    /**
     * Control the coherence of outcome graph
     * @param graph
     * @return true if there is no critical error
     */
    public boolean controlGraph(CGObject graph, HierarchyProperty hprop) {
        boolean prop_avail=true;
        // Walks the subtree of graph in hprop depth-first; every visited graph is checked with
        // graph as the top-level object, so messages for nested graphs are filed under it.
        Iterator graph_it = hprop.getDepthFirstIterator(graph);
        for (CGObject graph2; graph_it.hasNext();) {
            graph2 = (CGObject)graph_it.next();
            // controlRule runs only for nature-8 top graphs and only after the structural check of
            // that subgraph passed, which ensures GRAPH_PROPERTY is present and available before
            // controlRule iterates its edges.
            if (!controlGraph(graph2, graph))
                prop_avail = false;
            else
                if(graph.getNature() == 8){
                    if(!controlRule(graph2)) prop_avail = false;
                }
        }
        // Coreference classes are examined once for the top graph after its whole subtree; their
        // messages go into the list while the value returned here comes from the subgraph and rule
        // checks.
        controlCoref(graph, hprop);
        return prop_avail;
    }

    /**
     * Control the coherence of coref in source graph
     * @param graph
     * @return true if there is no critical error
     */
    protected boolean controlCoref(CGObject graph, HierarchyProperty hprop) {
        // A graph without a COREF property passes this check.
        CorefProperty corefProp = (CorefProperty) graph.getProperty("COREF");
        boolean ctrl_ok = true;
        if(corefProp != null) {
            // The property is run so its availability and circuits reflect the current graph; an
            // unavailable property is reported, but its circuits are still examined.
            corefProp.run();
            if (!corefProp.available()) {
                pEnv.addMessage(graph, null, corefProp, null);
                ctrl_ok = false;
            }
            // Each circuit is one coreference class given as a vector of concepts. For each member
            // the concept is looked up by id across every graph of hprop in depth-first order,
            // stopping at the first graph that holds it, so members sitting in other graphs of the
            // hierarchy are resolved too.
            for (Enumeration e = corefProp.getCircuits().elements(); e.hasMoreElements() ;) {
                Vector<CGObject> v = (Vector)e.nextElement();
                TypeProperty typeProp = null;
                Vector concerned=new Vector();
                for(int i=0; i<v.size(); i++){
                    String concept_id = v.elementAt(i).getId();
                    Iterator<CGObject> graph_it = hprop.getDepthFirstIterator();
                    CGObject cgo=null;
                    while(graph_it.hasNext() && cgo==null){
                        SGGraphProperty gprop = (SGGraphProperty)graph_it.next().getProperty("GRAPH_PROPERTY");
                        cgo =  gprop.searchConceptById(concept_id);
                    }
                    if(cgo != null) {
                        // typeProp is seeded with the first found concept's types and each later
                        // member adds its type, so the class is judged on the types of all its
                        // members together, e.g. members typed A and B give one TypeProperty
                        // holding A and B.
                        if(typeProp == null) typeProp = new TypeProperty(cgo.getType().getTypes());
                        else typeProp.addType(cgo.getType());
                        concerned.add(cgo);
                    }
                }
                System.out.println("typeprop="+typeProp);
                // The class is in error when that combined type list is entirely banned according
                // to the concept type hierarchy's banned types.
                if(pEnv.getConceptTypeHierarchy().getBannedTypes().isAllBanned(typeProp)){
                    pEnv.addMessage(graph, concerned, MessageTablePanel.ERROR, "this coreferent class has a banned type", null);
                    ctrl_ok = false;
                }
            }
            return ctrl_ok;
        }else return ctrl_ok;
    }

    /**
     * Control the coherence of sub graph
     * - with banned type
     * - with hierarchy type
     * - with property
     * @param graph
     * @param to_level_graph
     * @return true if there is no critical error
     */
    protected boolean controlGraph(CGObject graph, CGObject to_level_graph) {
        // Checks one graph of a subtree; to_level_graph is the top-level graph under which every
        // message is filed, and may be the graph itself.
        boolean prop_avail=true;

        SGGraphProperty gprop = (SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");
        HierarchyProperty hprop = pEnv.getConceptTypeHierarchy();
        HierarchyProperty rprop = pEnv.getRelationTypeHierarchy();
        BannedTypesProperty bannedTypes = hprop.getBannedTypes();
        pEnv.getMarkers();
        // Without GRAPH_PROPERTY there are no concepts or relations to inspect, so the check stops
        // with one error naming the graph id.
        if (gprop == null) {
            pEnv.addMessage(to_level_graph, null, MessageTablePanel.ERROR, "main property GRAPH_PROPERTY missing in graph " + graph.getId(), null);
            return false;
        }
        // The graph property must be available before any element is inspected; otherwise its own
        // message is added and the remaining checks are skipped.
        gprop.run();
        prop_avail = gprop.available();
        if (!prop_avail){
            pEnv.addMessage( to_level_graph, null, gprop, null);
            return false;
        }
        String graphType = (String)to_level_graph.getPropertyValue("graph_type");

        // The simple-graph rule is applied once per walk, when the graph being checked has the
        // top-level graph's id, and only to nature-8 objects or graphs typed negative_constraint,
        // prototypic or pattern.
        if ((to_level_graph == null || to_level_graph.getId().equals(graph.getId()))
                && (graph.getNature() == 8
                    || graphType != null
                       &&(  graphType.equals("negative_constraint")
                          ||graphType.equals("prototypic")
                          ||graphType.equals("pattern")) ) ){
            if(!controlSimpleGraph(to_level_graph))
                prop_avail = false;
        }
        // graphType comes from the top-level graph, so a negative-constraint graph and every graph
        // nested in it must use generic referents only.
        if (( graphType != null)&&(graphType.equals("negative_constraint"))){
            if(!controlWithoutMarkers(graph, to_level_graph)) prop_avail = false;
        }

        // The correspondence checks read this graph's own FRONTIER property and run for each
        // nature-8 graph in the walk.
        if(graph.getNature() == 8){
            if(!controleCorresForRules(graph)) prop_avail = false;
        }

        boolean pb = false;
        // The frontier property is run when either this graph or its top-level graph has nature 8,
        // so graphs nested inside such an object are covered too.
        if ((graph.getNature() == 8) || (to_level_graph.getNature() == 8)) {
            FrontierProperty frontierProp = (FrontierProperty)graph.getProperty("FRONTIER");
            if (frontierProp != null) {
                frontierProp.run();
                if (frontierProp != null && !frontierProp.available()) {
                    pEnv.addMessage(to_level_graph, null, frontierProp, null);
                    pb = true;
                    prop_avail = false;
                }
            }
        }

        // controls the properties of concepts, relations and edges
        for (int i=0; i<3; i++) {
            // i picks the element kind in a fixed order, concepts then relations then edges; each
            // element's properties are run and every unavailable one is reported with that element
            // as the concerned object.
            Iterator k = null;
            if (i == 0) k = gprop.getConceptIterator();
            else if (i == 1) k = gprop.getRelationIterator();
            else if (i == 2) k = gprop.getEdgeIterator();
            while (k.hasNext()) {
                CGObject c=(CGObject)k.next();
                Object[] properties = c.getProperties();
                for (int j=0; j<properties.length; j++) {
                    CGObjectProperty property = (CGObjectProperty)properties[j];
                    property.run();
                    if (!property.available()) {
                        if (prop_avail) prop_avail = false;
                        Vector concerned_objs = new Vector();
                        concerned_objs.addElement(c);
                        pEnv.addMessage(to_level_graph, concerned_objs, property, null);
                    }
                }
            }
        }

        // controls that concept types are defined in the vocabulary and not banned
        Iterator iter = gprop.getConceptIterator();
        // A concept whose type list is null is skipped. Each of its types must be found by id in
        // the concept type hierarchy, and each missing one produces its own error.
        while (iter.hasNext()) {
            CGObject concept = (CGObject)iter.next();
            TypeProperty typeProp = concept.getType();
            ArrayList<CGObject> types = typeProp.getTypes();
            if (types != null) {
                for (CGObject type : types) {
                    if (hprop.searchById(type.getId()) == null) {
                        Vector v = new Vector();
                        v.addElement(concept);
                        pEnv.addMessage(to_level_graph, v, MessageTablePanel.ERROR, "concept type "+type.displayText()+" is not defined in vocabulary", null);
                        if (prop_avail) prop_avail = false;
                    }
                }
                // The ban test is made only when the concept type hierarchy is conjunctive, and it
                // passes the concept's whole TypeProperty rather than its types one by one.
                if (hprop.isConjunctive() && bannedTypes.isAllBanned(typeProp)) {
                    Vector v = new Vector();
                    v.addElement(concept);
                    pEnv.addMessage(to_level_graph, v, MessageTablePanel.ERROR, typeProp + " is a banned type", null);
                    if (prop_avail) prop_avail = false;
                }
            }
        }

        // controls the relations coherence according to its arity and signature
        Iterator it_rel = gprop.getRelationIterator();
        // Only the first type of the relation is looked up; an undefined relation type is an error
        // and skips the arity and signature checks for that relation.
        while(it_rel.hasNext()){
            CGObject r=(CGObject)it_rel.next();
            Vector adjacents = gprop.getAdjacents(r);
            TypeProperty tprop = r.getType();
            CGObject rt = rprop.searchById(tprop.getTypes().get(0).getId());
            if (rt == null) {
                Vector v = new Vector();
                v.addElement(r);
                pEnv.addMessage(to_level_graph, v, MessageTablePanel.ERROR, "relation type "+r.displayText()+" is not defined in vocabulary", null);
                if (prop_avail) prop_avail = false;
            } else if(!rprop.isConjunctive()){
                SignatureProperty signature_prop = (SignatureProperty)rt.getProperty("signature");
                Vector signature = (Vector)signature_prop.getValue();
                // The edge count sums getEdges over every adjacent concept, so a concept linked
                // twice counts twice.
                int nb_edge=0;
                for (int i=0; i<adjacents.size(); i++)
                    nb_edge = nb_edge + gprop.getEdges(r,(CGObject)adjacents.elementAt(i)).size();
                // diff compares the signature size with the edge count, e.g. a signature of size 2
                // with three edges gives diff -1 and "suppress 1 edge(s)", while a single edge
                // gives diff 1 and asks to complete the neighbourhood.
                int diff=signature.size()-nb_edge;
                if (diff != 0) {
                    String s="The arity of the relation type "+rt+" is "+signature.size()+" : ";
                    if (diff<0) s+="suppress "+(-diff)+" edge(s)";
                    else s+="complete relation neighbourhood";
                    Vector v = new Vector();
                    v.addElement(r);
                    pEnv.addMessage(to_level_graph, v, MessageTablePanel.ERROR, s, null);
                    if (prop_avail) prop_avail = false;
                } else {
                    // numorders records the NUMORDER labels already seen for this relation across
                    // all its adjacent concepts, so a label may appear only once per relation; the
                    // stored value is never read, only its presence.
                    Hashtable numorders = new Hashtable();
                    for (Enumeration e=adjacents.elements();e.hasMoreElements();) {
                        CGObject concept=(CGObject)e.nextElement();
                        TypeProperty conceptTypeProp = (TypeProperty)concept.getProperty("type");
                        ArrayList<CGObject> types = conceptTypeProp.getTypes();
                        boolean untyped_adjacent = false;
                        // An adjacent concept with any type missing from the concept type
                        // hierarchy is skipped here, since that was already reported above and
                        // there is no type to compare with the signature.
                        for (CGObject type : types) {
                            if (hprop.searchById(type.getId()) == null) {
                                untyped_adjacent = true;
                                break;
                            }
                        }
                        if (!untyped_adjacent) {
                            Vector vedges = gprop.getEdges(r, concept);
                            for (Enumeration e2=vedges.elements();e2.hasMoreElements();) {
                                CGObjectConnection cnx = (CGObjectConnection)e2.nextElement();
                                // NUMORDER is held as a string; a repeated label is reported and
                                // the edge is still parsed and checked below.
                                String snumorder = (String) cnx.getPropertyValue("NUMORDER");
                                if (numorders.get(snumorder) != null) {
                                    Vector v = new Vector();
                                    v.addElement(r);
                                    v.addElement(concept);
                                    v.addElement(cnx);
                                    pEnv.addMessage(to_level_graph, v, MessageTablePanel.ERROR, "contains duplicated edge labels", null);
                                } else numorders.put(snumorder, "");
                                int num_order=-1;
                                // A label that does not parse as an integer, including a null one,
                                // is an error and the edge is skipped with continue.
                                try {
                                    num_order=Integer.parseInt(snumorder);
                                } catch (Exception ex) {
                                    Vector v = new Vector();
                                    v.addElement(r);
                                    v.addElement(concept);
                                    v.addElement(cnx);
                                    String s = "precise edge order: edge label is not correct beetween "+concept+" and "+r;
                                    pEnv.addMessage(to_level_graph, v, MessageTablePanel.ERROR, s, null);
                                    if (prop_avail) prop_avail = false;
                                    continue;
                                }
                                // Valid labels run from 1 to the signature's arity; e.g. with
                                // arity 2, "0" or "3" is out of limits.
                                if ((num_order < 1) || (num_order > signature_prop.getArity())){
                                    Vector v = new Vector();
                                    v.addElement(r);
                                    v.addElement(concept);
                                    v.addElement(cnx);
                                    String s = "precise edge order: edge label is out of limits beetween "+concept+" and "+r;
                                    pEnv.addMessage(to_level_graph, v, MessageTablePanel.ERROR, s, null);
                                    if (prop_avail) prop_avail = false;
                                } else {
                                    // Labels are 1-based while the signature vector is 0-based, so
                                    // label "2" selects signature.elementAt(1), and the concept's
                                    // full type must be a kind of that parameter's type.
                                    CGObject parameter = (CGObject)signature.elementAt(num_order-1);
                                    TypeProperty parameterType = new TypeProperty(parameter);
                                    if (!hprop.isKindOf(conceptTypeProp, parameterType)) {
                                        Vector v = new Vector();
                                        v.addElement(r);
                                        v.addElement(concept);
                                        v.addElement(cnx);
                                        String s="signature of relation type "+rt+" is not respected: "+conceptTypeProp+" is not a kind of "+signature.elementAt(num_order-1);
                                        pEnv.addMessage(to_level_graph, v, MessageTablePanel.ERROR, s, null);
                                        if (prop_avail) prop_avail = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return prop_avail;
    }
    /**
     * Controls that a concept isn't linked by more than one corespondance link
     * and that no corespondance link makes a banned type
     * @param rule
     * @return true if no such error is found
     */
    private boolean controleCorresForRules(CGObject rule) {
        boolean correct = true;
        FrontierProperty frontierprop = (FrontierProperty)rule.getProperty("FRONTIER");
        HierarchyProperty hprop = pEnv.getConceptTypeHierarchy();
        BannedTypesProperty bannedTypes = hprop.getBannedTypes();
        Iterator<CGObject> cIt = frontierprop.getConceptIterator();
        while (cIt.hasNext()) {
            CGObject corresConcept = cIt.next();
            if (corresConcept != null) {
                // A frontier concept with more than one adjacent breaks the one-link rule; the
                // message lists all its adjacents followed by the concept.
                Vector adjacents = frontierprop.getAdjacents(corresConcept);
                if (adjacents.size() > 1) {
                    Vector error = new Vector(adjacents);
                        error.add(corresConcept);
                        pEnv.addMessage(rule,error,MessageTablePanel.ERROR,"Concept must be linked by at most one correspondance link",null);
                        correct = false;
                }
            }
        }
        // For each frontier edge the types of source and target are pooled into one list; if that
        // pooled list is entirely banned, the pair is reported.
        Iterator<CGObjectConnection> rIt = frontierprop.getEdgeIterator();
        Vector error = new Vector();
        while (rIt.hasNext()) {
            CGObjectConnection edge = rIt.next();
            Vector corresType = new Vector();
            corresType.addAll(edge.getSource().getType().getTypes());
            corresType.addAll(edge.getTarget().getType().getTypes());
            if(bannedTypes.isAllBanned(corresType)) {
                error = new Vector();
                error.add(edge.getSource());
                error.add(edge.getTarget());
                pEnv.addMessage(rule, error, MessageTablePanel.ERROR, "Correspondance link make a banned type", null);
                correct = false;
            }
        }
        return correct;
    }

    /**
     * Control the coherence of hierarchies
     * @param num_hierarchy
     * @return true if there is no critical error
     */
    public boolean controlHierarchy(int num_hierarchy) {
        // Checks one hierarchy chosen by num_hierarchy: 0, 1 and 2 select the concept, relation
        // and nesting type checks, and any other value leaves ret true and only shows the cleared
        // list.
        boolean ret=true;
        if (pEnv.getVocabulary() == null) return false;
        // Clearing first means the shown list holds only this hierarchy's findings.
        pEnv.clearMessages();

        switch (num_hierarchy) {
            case 0 :
                ret = controlConceptTypeHierarchy();
                if (ret) {
                    // The displayed tree is refreshed only after a passing check; 2, 4 and 6 are
                    // the same codes each check uses for its own messages.
                    pEnv.updateHierarchyTree(2);
                    pEnv.addMessage(MessageTablePanel.INFO, "Concept type hierarchy is correct", null);
                }
                break;
            case 1 :
                // The relation check needs to know whether the concept type hierarchy passed, so
                // that check runs first, but its messages are cleared so only relation findings
                // are shown. ct_ok decides whether signatures are verified and whether the
                // relation tree is refreshed.
                boolean ct_ok = controlConceptTypeHierarchy();
                pEnv.clearMessages();
                ret = controlRelationTypeHierarchy(ct_ok);
                if (ret) {
                    if (ct_ok) pEnv.updateHierarchyTree(4);
                    pEnv.addMessage(MessageTablePanel.INFO, "Relation type hierarchy is correct", null);
                }
                break;
            case 2 :
                ret = controlNestingTypeHierarchy();
                if (ret) {
                    pEnv.updateHierarchyTree(6);
                    pEnv.addMessage(MessageTablePanel.INFO, "Nesting type hierarchy is correct", null);
                }
                break;
        }
        pEnv.showErrors();
        return ret;
    }

    /**
     * Controls the currently edited graph, after the vocabulary if asked
     * @return true if there is no critical error
     */
    public boolean controlLocal(boolean controlVoc) {
        // With controlVoc false the vocabulary is not checked and only the edited object is
        // controlled.
        if (controlVoc&&!controlVocabulary()) {
            pEnv.showErrors();
            return false;
        }
        pEnv.clearMessages();
        try {
            pEnv.saveEditions();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Messages are cleared again after saving so the list holds only this graph's findings;
        // unlike control, a save failure is printed and the check goes on.
        pEnv.clearMessages();
        // controlGraph picks the hierarchy from the object's nature; a nature it cannot place
        // yields an error message and false.
        if (!controlGraph(pEnv.getCurrentEditedObject())) {
            pEnv.showErrors();
            return false;
        }
        // No summary is added when the graph passes with warnings; only an empty list gets
        // "Document is correct".
        if (pEnv.getMessageCount() == 0) pEnv.addMessage(MessageTablePanel.INFO, "Document is correct", null);
        pEnv.showErrors();
        return true;
    }

    /**
     * Control that there isn't a relation whith concept in relation type hierarchy without referent in module : concept type
     * @return boolean true if all concepts type exist in module : concept type
     */
    protected boolean controlModules() {
        if (pEnv.getVocabulary() == null) return false;
        HierarchyProperty ctprop = (HierarchyProperty)pEnv.getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
        HierarchyProperty rtprop = (HierarchyProperty)pEnv.getVocabulary().getProperty("RELATION_TYPE_HIERARCHY");
        HierarchyProperty ntprop = (HierarchyProperty)pEnv.getVocabulary().getProperty("NESTING_TYPE_HIERARCHY");
        ModuleProperty moduleProp = (ModuleProperty)pEnv.getVocabulary().getProperty("MODULES");
        // With no MODULES property there is nothing to compare and the check passes.
        if(moduleProp == null) return true;
        boolean avail = true;
        Iterator i = moduleProp.getIterator();
        while(i.hasNext()){
            CGObject module = (CGObject)i.next();
            TypeListProperty conceptsProp = (TypeListProperty)module.getProperty("CONCEPT_TYPE");
            Object[] relations  = (Object[]) module.getPropertyValue("RELATION_TYPE");
            // Every relation type listed in a module must have all its signature's concept types
            // listed in the same module; e.g. a module listing relation r with signature (A, B)
            // but only concept type A gets one error, for B.
            for(int ii=0; ii<relations.length; ii++){
                CGObject rel = rtprop.searchById((String)relations[ii]);
                SignatureProperty sp = (SignatureProperty)rel.getProperty("signature");
                for(int iii=0; iii<sp.getArity(); iii++){
                    // getTypeIdAt is 1-based, hence iii+1, as in verifySignatureCompatibility.
                    String idType = (String)sp.getTypeIdAt(iii+1);
                    if(!conceptsProp.contains(idType)){
                        Vector concerned_objs = new Vector();
                        CGObject ct = ctprop.searchById(idType);
                        concerned_objs.addElement(rel);
                        // The concept type is resolved only for its label; the message uses code 4
                        // with the relation as concerned object, and checking continues so every
                        // missing type is reported.
                        pEnv.addMessage(4, concerned_objs, MessageTablePanel.ERROR, "Concept type "+ct.getPropertyValue("LABEL")+" is referenced in relation "+rel.getPropertyValue("LABEL")+" but doesn't belong to module "+module.getPropertyValue("LABEL"), null);
                        avail = false;
                    }
                }
            }
        }
        return avail;
    }

    /**
     * Control the coherence of nesting type hierarchy
     * - concept type hierarchy reference
     * - relation type hierarchy reference
     * - nesting type hierarchy coherence
     * @return true if there is no critical error
     */
    protected boolean controlNestingTypeHierarchy() {
        if (pEnv.getVocabulary() == null) return false;
        // Follows the same steps as the concept type check with code 6: node properties, then the
        // hierarchy property, then module dependencies and warnings.
        HierarchyProperty h_prop = pEnv.getNestingTypeHierarchy();
        if(h_prop == null){
            pEnv.addMessage(pEnv.getVocabulary(), null, MessageTablePanel.ERROR, "nesting type hierarchy missing in property set", null);
            return false;
        }
        boolean prop_not_avail = false;
        // main global nesting_type hierarchy property
        Iterator k = h_prop.getIterator();
        while(k.hasNext()){
            CGObject cgo = (CGObject)k.next();
            Object[] properties = cgo.getProperties();
            for (int j=0; j < properties.length; j++) {
                CGObjectProperty property = (CGObjectProperty)properties[j];
                property.run();
                if (!property.available()){
                    prop_not_avail = true;
                }
                Vector concerned_objs = new Vector();
                concerned_objs.addElement(cgo);
                pEnv.addMessage(6, concerned_objs, property, null);
            }
        } if(prop_not_avail) return false;
        h_prop.run();
        if (!h_prop.available()){
            pEnv.addMessage(6, null, h_prop, null);
            return false;
        }
        TreeNode r = h_prop.getRoot();
        // Module dependencies are checked from each top-level child of the root;
        // controlNestingTypeModuleDependency recurses into deeper levels itself and adds its
        // findings to the message list.
        for (Enumeration e = r.children() ; e.hasMoreElements() ;) {
            HierarchyProperty.HNode node = (HierarchyProperty.HNode)e.nextElement();
            controlNestingTypeModuleDependency(node);
        }

        Vector roots = h_prop.getRoots();
        if (roots.size() > 1) pEnv.addMessage(6, roots, MessageTablePanel.WARNING, "Nesting type hierarchy contains more than one maximal element ("+roots.size()+")", null);
        Vector edges = h_prop.getTransitiveEdges();
        TransitiveReductionAction transitive_reduction = new TransitiveReductionAction(pEnv, 6);
        for (Enumeration e = edges.elements() ; e.hasMoreElements() ;) {
            final CGObjectConnection cnx=(CGObjectConnection)e.nextElement();
            Vector concerned = new Vector();
            concerned.addElement(cnx.getSource());
            concerned.addElement(cnx.getTarget());
            concerned.addElement(cnx);
            Vector actions = new Vector();
            actions.add(new AbstractAction("Remove it"){
                public void actionPerformed(ActionEvent e) {
                    TallatecEditor ed = pEnv.editHierarchy(6);
                    ed.remove(cnx);
                }
            });
            actions.add(transitive_reduction);
            pEnv.addMessage(6, concerned, MessageTablePanel.WARNING, "Redundant arc detected. Due to transitivity, it is unnecessary to keep it.", actions);

        }
        // Only missing or failing properties make this check fail; extra roots and redundant arcs
        // are warnings.
        return true;
    }
    /**
     * Controls recursively that the module (dimension) of each nesting type is compatible with the module of its parent.
     * @return false if a module is missing or can't be found
     *
     */
    private boolean controlNestingTypeModuleDependency(HierarchyProperty.HNode parent) {
        ModuleProperty moduleProp = (ModuleProperty)pEnv.getVocabulary().getProperty("MODULES");
        // Without modules there is nothing to compare and the subtree passes.
        if(moduleProp == null) return true;
        boolean correct = true;
        // DIMENSION holds a module id; an empty or missing id leaves parent_module null, so the
        // children are not compared against it but are still visited recursively.
        String parent_id_module= (String)parent.cog.getPropertyValue("DIMENSION");
        CGObject parent_module = null;
        if(parent_id_module != null && parent_id_module.length() > 0)
            parent_module = moduleProp.searchById(parent_id_module);
        HierarchyProperty ctprop = pEnv.getConceptTypeHierarchy();
        HierarchyProperty rtprop = pEnv.getRelationTypeHierarchy();
        HierarchyProperty ntprop = pEnv.getNestingTypeHierarchy();
        for (Enumeration e = parent.children() ; e.hasMoreElements() ;) {
            HierarchyProperty.HNode node = (HierarchyProperty.HNode)e.nextElement();
            if(parent_module != null){ // dimension of child node is ok if equals to the parent dimension or child subsume parent
                // A child under a parent with a module must name a module itself, and that module
                // must exist; either failure sets correct to false and skips the content
                // comparison.
                String child_id_module= (String)node.cog.getPropertyValue("DIMENSION");
                if(child_id_module==null || child_id_module.length() ==0) {
                    pEnv.addMessage(MessageTablePanel.ERROR, "A module must be attached to nesting type "+node.cog.getPropertyValue("LABEL")+" : the more general acceptable module is "+parent_module.getPropertyValue("LABEL"), null);
                    correct = false;
                } else {
                    CGObject module = moduleProp.searchById(child_id_module);
                    if(module == null){
                        pEnv.addMessage(MessageTablePanel.ERROR, "A module is referenced by nesting type "+node.cog.getPropertyValue("LABEL")+" (module id="+child_id_module+") but the  module can't be found", null);
                        correct = false;
                    } else {
                //module of concept type child are sons of the parent
                        TypeListProperty conceptsPropParent = (TypeListProperty)parent_module.getProperty("CONCEPT_TYPE");
                        // The parent module's concept type ids are resolved once into parent_ct;
                        // each concept type of the child module is then tested with isKindOf
                        // against that whole list.
                        Object[] ids_parent = (Object[]) conceptsPropParent.getValue();
                        Vector<CGObject> parent_ct=new Vector<CGObject>();
                        for (int i=0; i <ids_parent.length; i++){
                            parent_ct.addElement(ctprop.searchById((String)ids_parent[i]));
                        }
                        TypeListProperty conceptsPropChild = (TypeListProperty)module.getProperty("CONCEPT_TYPE");
                        Object[] ids = (Object[]) conceptsPropChild.getValue();
                        for(int i=0; i<ids.length; i++){
                            CGObject cog = ctprop.searchById((String)ids[i]);
                            Vector<CGObject> v = new Vector<CGObject>();
                            v.addElement(cog);
                            if(!ctprop.isKindOf(v, parent_ct)){
                                // A mismatch is reported only when the child's module is a
                                // different object from the parent's module; a child sharing the
                                // parent's module is never flagged here.
                                if(module != parent_module){
                                    pEnv.addMessage(MessageTablePanel.ERROR, "concept type "+cog.getPropertyValue("LABEL")+" in module "+module.getPropertyValue("LABEL")+" (ref. by nesting type "+node.cog.getPropertyValue("LABEL")+") must be subsumed by module "+ parent_module.getPropertyValue("LABEL"), null);
                                }
                            }
                        }
                // relation types of the child module against those of the parent module
                        TypeListProperty relationsPropParent = (TypeListProperty)parent_module.getProperty("RELATION_TYPE");
                        // The same pattern repeats for relation types, reusing ids_parent and ids,
                        // and then for nesting types below.
                        ids_parent = (Object[]) relationsPropParent.getValue();
                        Vector<CGObject> parent_rt=new Vector<CGObject>();
                        for (int i=0; i <ids_parent.length; i++){
                            parent_rt.addElement(rtprop.searchById((String)ids_parent[i]));
                        }
                        TypeListProperty relationsPropChild = (TypeListProperty)module.getProperty("RELATION_TYPE");
                        ids = (Object[]) relationsPropChild.getValue();
                        for(int i=0; i<ids.length; i++){
                            CGObject cog = rtprop.searchById((String)ids[i]);
                            Vector<CGObject> v = new Vector<CGObject>();
                            v.addElement(cog);
                            if(!rtprop.isKindOf(v, parent_rt)){
                                if(module != parent_module){
                                    pEnv.addMessage(MessageTablePanel.ERROR, "relation type "+cog.getPropertyValue("LABEL")+" in module "+module.getPropertyValue("LABEL")+" (ref. by nesting type "+node.cog.getPropertyValue("LABEL")+") must be subsumed by module "+ parent_module.getPropertyValue("LABEL"), null);
                                }
                            }
                        }
                // nesting types of the child module against those of the parent module
                        TypeListProperty nestingsPropParent = (TypeListProperty)parent_module.getProperty("NESTING_TYPE");
                        ids_parent = (Object[]) nestingsPropParent.getValue();

                        Vector<CGObject> parent_nt=new Vector<CGObject>();
                        for (int i=0; i <ids_parent.length; i++){
                            parent_nt.addElement(ntprop.searchById((String)ids_parent[i]));
                        }
                        TypeListProperty nestingsPropChild = (TypeListProperty)module.getProperty("NESTING_TYPE");
                        ids = (Object[]) nestingsPropChild.getValue();
                        for(int i=0; i<ids.length; i++){
                            CGObject cog = ntprop.searchById((String)ids[i]);
                            Vector<CGObject> v = new Vector<CGObject>();
                            v.addElement(cog);
                            if(!ntprop.isKindOf(v, parent_nt)){
                                if(module != parent_module){
                                    pEnv.addMessage(MessageTablePanel.ERROR, "nesting type "+cog.getPropertyValue("LABEL")+" in module "+module.getPropertyValue("LABEL")+" (ref. by nesting type "+node.cog.getPropertyValue("LABEL")+") must be subsumed by module "+ parent_module.getPropertyValue("LABEL"), null);
                                }
                            }
                        }
                    }
                }
            }
            // Each child then acts as the parent for its own children, so the whole subtree is
            // compared one level at a time.
            correct =correct && controlNestingTypeModuleDependency(node);
            }
        return correct;
    }
    /**
     * Control the coherence of relation hierarchy in the ontologie
     * @return true if there is no critical error
     */
    protected boolean controlRelationTypeHierarchy(boolean concept_type_hierarchy_ok) {
        if (pEnv.getVocabulary() == null) return false;
        // Follows the same steps as the concept type check with code 4, adding per-arity root
        // grouping and signature compatibility checks.
        HierarchyProperty h_prop = pEnv.getRelationTypeHierarchy();
        if(h_prop == null){
            pEnv.addMessage(pEnv.getVocabulary(), null, MessageTablePanel.ERROR, "relation type hierarchy missing in property set", null);
            return false;
        }
        boolean prop_not_avail = false;

        Iterator k = h_prop.getIterator();
        while(k.hasNext()){
            CGObject cgo = (CGObject)k.next();
            Object[] properties = cgo.getProperties();
            for (int j=0; j < properties.length; j++) {
                CGObjectProperty property = (CGObjectProperty)properties[j];
                property.run();
                if (!property.available()){
                         prop_not_avail = true;
                }
                Vector concerned_objs = new Vector();
                concerned_objs.addElement(cgo);
                pEnv.addMessage(4, concerned_objs, property, null);
            }
        } if(prop_not_avail) return false;
        h_prop.run();
        if (!h_prop.available()){
            pEnv.addMessage(4, null, h_prop, null);
            return false;
        }
        Vector roots = h_prop.getRoots();
        // Roots are grouped by arity, keyed by the arity as a string; e.g. roots r1 and r2 of
        // arity 2 and r3 of arity 3 give key "2" with two entries, which draws one warning, and
        // key "3" with one, which draws none.
        Hashtable h = new Hashtable();
        for (int i=0; i < roots.size(); i++) {
            CGObject relationType = (CGObject)roots.elementAt(i);
            SignatureProperty sp = (SignatureProperty)relationType.getProperty("signature");
            Vector v = (Vector)h.get(""+sp.getArity());
            if (v == null) {
                v = new Vector();
                h.put(""+sp.getArity(), v);
            }
            v.addElement(relationType);
        }

        for (Enumeration e = h.elements() ; e.hasMoreElements() ;) {
            Vector v = (Vector)e.nextElement();
            if (v.size() > 1) {
                // The arity text for the message comes from the group's first relation, since all
                // relations in a group share that arity.
                String s = LabelUtils.getStringArity((CGObject)v.elementAt(0));
                pEnv.addMessage(4, v, MessageTablePanel.WARNING, s+" relation type hierarchy contains more than one maximal element ("+v.size()+")", null);
            }
        }
        // Signature compatibility looks concept types up in the concept type hierarchy, so it is
        // skipped with a warning when that hierarchy did not pass; otherwise it starts from each
        // child of the tree root and recurses.
        if(concept_type_hierarchy_ok){
            TreeNode node = h_prop.getRoot();
            for (Enumeration e = node.children() ; e.hasMoreElements() ;) {
                HierarchyProperty.HNode node2 = (HierarchyProperty.HNode)e.nextElement();
                if(verifySignatureCompatibility(node2, h_prop) == false) {
                    prop_not_avail = true;
                }
            }
        } else {
            pEnv.addMessage(4, null, MessageTablePanel.WARNING, "Signatures can not be verified until concept type hierarchy is not correct", null);
        }
        Vector edges = h_prop.getTransitiveEdges();
        TransitiveReductionAction transitive_reduction = new TransitiveReductionAction(pEnv, 4);
        for (Enumeration e = edges.elements() ; e.hasMoreElements() ;) {
            final CGObjectConnection cnx=(CGObjectConnection)e.nextElement();
            Vector concerned = new Vector();
            concerned.addElement(cnx.getSource());
            concerned.addElement(cnx.getTarget());
            concerned.addElement(cnx);
            Vector actions = new Vector();
            actions.add(new AbstractAction("Remove it"){
                public void actionPerformed(ActionEvent e) {
                    TallatecEditor ed = pEnv.editHierarchy(4);
                    ed.remove(cnx);
                }
            });
            actions.add(transitive_reduction);
            pEnv.addMessage(4, concerned, MessageTablePanel.WARNING, "Redundant arc detected. Due to transitivity, it is unnecessary to keep it.", actions);

        }
        // At this point only signature errors turn the result false; the root and redundant-arc
        // findings are warnings.
        return prop_not_avail == false;
    }

    /**
     * Control the coherence of rule
     * - edges, coreference links and frontier links between hypothesis and conclusion
     * @return true if there is no critical error
     */
    protected boolean controlRule(CGObject rule){
        boolean prop_avail = true;
        // Reached from controlGraph only after the subgraph's structural check passed, so
        // GRAPH_PROPERTY is present and available here.
        SGGraphProperty gprop = (SGGraphProperty)rule.getProperty("GRAPH_PROPERTY");

        // On ne peut pas relier des concepts via des relations ou arêtes avec des hypothèses et leurs conclusions
        Iterator k = gprop.getEdgeIterator();
        while (k.hasNext()) {
            CGObjectConnection cnx = (CGObjectConnection)k.next();
            // Only connections of nature 12 are tested. The CONCLUSION flag of each end is read, a
            // missing flag counting as false, and the two must agree; e.g. one end flagged true
            // and the other unset is an error.
            if(cnx.getNature() == 12){
                Boolean sourceConc = (Boolean)cnx.getSource().getPropertyValue("CONCLUSION");
                Boolean targetConc = (Boolean)cnx.getTarget().getPropertyValue("CONCLUSION");
                boolean b1 = sourceConc != null && sourceConc;
                boolean b2 = targetConc != null && targetConc;
                if(b1 != b2) {
                    Vector concerned_objs = new Vector();
                    concerned_objs.addElement(cnx);
                    concerned_objs.addElement(cnx.getSource());
                    concerned_objs.addElement(cnx.getTarget());
                    pEnv.addMessage(rule, concerned_objs, MessageTablePanel.ERROR, "Connections between concept and relation are forbidden throw hypothesis and conclusion", null);
                    prop_avail=false;
                }
            }
        }

        // On ne peut pas utiliser de liens de coréférence entre des hypothèses et une conclusion
        CorefProperty corefprop = (CorefProperty) rule.getProperty("COREF");
        if(corefprop != null) {
            k = corefprop.getEdgeIterator();
            while(k.hasNext()) {
                CGObjectConnection cnx = (CGObjectConnection)k.next();
                // Coreference connections of nature 13 must join two objects of nature 1; the
                // message names the source if its nature differs, otherwise the target. Both tests
                // run for each link, so one link can yield two errors.
                if(cnx.getNature() == 13) {
                    if((cnx.getSource().getNature() != 1) || (cnx.getTarget().getNature() != 1)) {
                        Vector concerned_cog = new Vector();
                        if(cnx.getSource().getNature() != 1) {
                            concerned_cog.addElement(cnx.getSource());
                        } else {
                            concerned_cog.addElement(cnx.getTarget());
                        }
                        pEnv.addMessage(rule, concerned_cog, MessageTablePanel.ERROR, "Coreference link is only allowed between concepts", null);
                        prop_avail=false;
                    }
                    Boolean sourceConc = (Boolean)cnx.getSource().getPropertyValue("CONCLUSION");
                    Boolean targetConc = (Boolean)cnx.getTarget().getPropertyValue("CONCLUSION");
                    boolean b1 = sourceConc != null && sourceConc;
                    boolean b2 = targetConc != null && targetConc;
                    if(b1 != b2) {
                        Vector concerned_cog = new Vector();
                        concerned_cog.addElement(cnx);
                        concerned_cog.addElement(cnx.getSource());
                        concerned_cog.addElement(cnx.getTarget());
                        pEnv.addMessage(rule, concerned_cog, MessageTablePanel.ERROR, "Coreference is not possible between hypothesis and conclusion: use frontier link instead", null);
                        prop_avail=false;
                    }
                }
            }
        }

        // Un lien de frontière ne relie que des concepts, entre une hypothèse et une conclusion
        FrontierProperty frontierprop = (FrontierProperty) rule.getProperty("FRONTIER");
        if(frontierprop != null) {
            k = frontierprop.getEdgeIterator();
            while(k.hasNext()) {
                CGObjectConnection cnx = (CGObjectConnection)k.next();
                // Frontier connections of nature 14 follow the same end-nature rule, but their
                // CONCLUSION flags must differ: both true or both false (missing counts as false)
                // is an error.
                if(cnx.getNature() == 14) {
                    if((cnx.getSource().getNature() != 1) || (cnx.getTarget().getNature() != 1)) {
                        Vector concerned_cog = new Vector();
                        if(cnx.getSource().getNature() != 1) {
                            concerned_cog.addElement(cnx.getSource());
                        } else {
                            concerned_cog.addElement(cnx.getTarget());
                        }
                        pEnv.addMessage(rule, concerned_cog, MessageTablePanel.ERROR, "Frontier link is only allowed between concepts", null);
                        prop_avail=false;
                    }
                    Boolean sourceConc = (Boolean)cnx.getSource().getPropertyValue("CONCLUSION");
                    boolean sourceIsConc = sourceConc != null && sourceConc;
                    Boolean targetConc = (Boolean)cnx.getTarget().getPropertyValue("CONCLUSION");
                    boolean targetIsConc = targetConc != null && targetConc;
                    if((targetIsConc && sourceIsConc) || (!targetIsConc && !sourceIsConc)) {
                        Vector concerned_cog = new Vector();
                        concerned_cog.addElement(cnx);
                        concerned_cog.addElement(cnx.getSource());
                        concerned_cog.addElement(cnx.getTarget());
                        pEnv.addMessage(rule, concerned_cog, MessageTablePanel.ERROR, "Frontier link is only allowed between hypothesis and conclusion", null);
                        prop_avail=false;
                    }
                }
            }
        }

        return prop_avail;
    }

    /**
     * Controls the coherence of vocabulary
     * - concept type hierarchy
     * - relation type hierarchy
     * - nesting type hierarchy
     * - modules
     *
     * @return true if there is no critical error
     */
    public boolean controlVocabulary() {
        // No vocabulary means failure without a message. Pending edits are saved before any check,
        // and a save error is printed and ends the check.
        if (pEnv.getVocabulary() == null) return false;
        pEnv.clearMessages();
        try {
            pEnv.saveEditions();
        } catch(Exception ex) {
            ex.printStackTrace();
            return false;
        }

        long timeInMillis = Calendar.getInstance().getTime().getTime();
        long duree = Calendar.getInstance().getTime().getTime() - timeInMillis;
        // duree ends up holding the milliseconds spent in controlConceptTypeHierarchy; it is not
        // added to the message list.
        timeInMillis = Calendar.getInstance().getTime().getTime();
        boolean ctok = controlConceptTypeHierarchy();
        duree = Calendar.getInstance().getTime().getTime() - timeInMillis;
        // Stages run in a fixed order and the first failure ends the chain, so relation signatures
        // are only verified once the concept type hierarchy has passed, hence true is passed
        // below. Each passing stage refreshes its displayed tree.
        if (!ctok) return false;
        pEnv.updateHierarchyTree(2);
        boolean rtok = controlRelationTypeHierarchy(true);
        if (!rtok) return false;
        pEnv.updateHierarchyTree(4);

        AppliInformationProperty appliInfoProp = (AppliInformationProperty)ProfileHandler.instance().getProperty("general",
                "application_info");

        // The nesting and module checks are optional: each runs when there is no application info
        // or it allows that feature.
        if(appliInfoProp == null || appliInfoProp.nestingAllowed()){
            if (!controlNestingTypeHierarchy()) return false;
            pEnv.updateHierarchyTree(6);
        }
        if(appliInfoProp == null || appliInfoProp.moduleAllowed()){
            if (!controlModules()) return false;
        }
        // Graph views are refreshed only after every enabled stage passed.
        pEnv.refreshGraphs();
        return true;
    }

    /**
     * Controls absence of marker (individuals)
     * @return true if there isn't a marker
     */
    protected boolean controlWithoutMarkers(CGObject graph, CGObject to_level_graph) {
        // Each concept's referent must be generic; each non-generic one gets its own error filed
        // under the top-level graph.
        boolean correct = true;
        SGGraphProperty prop = (SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");
        Iterator<CGObject> cIt = prop.getConceptIterator();
        Vector errorElement = new Vector();
        while (cIt.hasNext()) {
            CGObject concept = cIt.next();
            ReferentProperty refProp = (ReferentProperty)concept.getProperty("referent");
            if (!refProp.isGeneric()) {
                errorElement = new Vector();
                errorElement.add(concept);
                pEnv.addMessage(to_level_graph, errorElement,MessageTablePanel.ERROR, "Individual markers don't allowed in this graph",null);
                correct = false;
            }
        }
        return correct;
    }

    /**
     * Control if the graph is simple
     *
     * Graph that can't have nested graphs and coref
     *
     * @param graph
     * @return true is graph is simple
     */
    protected boolean controlSimpleGraph(CGObject graph) {
        // Messages are filed under graph itself, which controlGraph passes as the top-level graph.
        SGGraphProperty gprop = (SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");
        Vector obj = new Vector();
        boolean correct = true;

        Iterator it = gprop.getConceptIterator();
        while (it.hasNext()) {
            CGObject concept = (CGObject)it.next();
            // A concept with any nested graph breaks the rule; obj is cleared and refilled for
            // each such concept.
            if (gprop.getNestedGraphVector(concept).size() > 0) {
                obj.clear();
                obj.add(concept);
                pEnv.addMessage(graph, obj, MessageTablePanel.ERROR,"Simple graph must not contain nested graphs", null);
                correct = false;
            }
        }
        CorefProperty corefProp = (CorefProperty)graph.getProperty("COREF");
        if (corefProp != null) {
            // Any coreference circuit at all is an error, one message per class listing its
            // members.
            Vector<Vector<CGObject>> corefClasses = corefProp.getCircuits();
            for(Vector<CGObject> corefClass : corefClasses){
                pEnv.addMessage(graph, corefClass, MessageTablePanel.ERROR, "Simple graph must not contain correference classes", null);
                correct = false;
            }
        }

        return correct;
    }

    /**
     * Control that the concepts types of children relation are compatibles with the parents concept types.
     *
     * @param node
     * @param h_prop
     * @return true if the signatures of the sub hierarchy are compatible
     */
    private boolean verifySignatureCompatibility(HierarchyProperty.HNode node, HierarchyProperty h_prop) {
        // Compares node's signature with the signature of each direct child, then recurses, so
        // every parent-child pair in the subtree is checked once.
        boolean avail = true;
        HierarchyProperty hpropct = pEnv.getConceptTypeHierarchy();
        CGObject relationType = node.cog;
        SignatureProperty sp = (SignatureProperty)relationType.getProperty("signature");
        for(Enumeration e1 = node.children() ; e1.hasMoreElements() ;) {
            HierarchyProperty.HNode node2 = (HierarchyProperty.HNode)e1.nextElement();
            SignatureProperty sp2 = (SignatureProperty)node2.cog.getProperty("signature");
            // Equal arities are compared position by position, 1-based as getTypeIdAt expects;
            // e.g. parent (A, B) and child (C, D) require C to be a kind of A and D a kind of B,
            // and each failing position is its own error.
            if(sp.getArity() == sp2.getArity()) {
                for (int num_order=1; num_order<=sp.getArity(); num_order++) {
                    String parentId = (String)sp.getTypeIdAt(num_order);
                    String childId = (String)sp2.getTypeIdAt(num_order);
                    CGObject ctChild = hpropct.searchById(childId);
                    CGObject ctParent = hpropct.searchById(parentId);
                    TypeProperty childType = new TypeProperty(ctChild);
                    TypeProperty parentType = new TypeProperty(ctParent);
                    if(!hpropct.isKindOf(childType, parentType)){
                        Vector v = new Vector();
                        v.addElement(relationType);
                        v.addElement(node2.cog);
                        pEnv.addMessage(4, v, MessageTablePanel.ERROR, "Signatures are not compatible: "+ctChild+" is not a kind of "+ctParent+" (num order="+num_order+")", null);
                        avail = false;
                    }
                }
            } else {
                // A child with a different arity is an error without position checks, but its own
                // subtree is still visited below.
                Vector v = new Vector();
                v.addElement(relationType);
                v.addElement(node2.cog);
                pEnv.addMessage(4, v, MessageTablePanel.ERROR, "Relations types on same branch must have same arity", null);
                avail = false;
            }
            if(verifySignatureCompatibility(node2, h_prop) == false) {
                avail = false;
            }
        }
        return avail;
    }
}
