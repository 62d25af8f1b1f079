package fr.prineno.rcr.tallatec.solver;

import solrerex.base.Graph;
import solrerex.base.GraphEdge;
import solrerex.base.GraphObject;
import solrerex.base.IOHandler;
import solrerex.base.Rule;
import solrerex.base.SupportObject;
import solrerex.jni.Environment;

import fr.prineno.rcr.tallatec.io.AnotherTallatecWriter;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.DefaultProjection;
import fr.prineno.rcr.tallatec.model.ICGProject;
import fr.prineno.rcr.tallatec.model.Projection;
import fr.prineno.rcr.tallatec.model.graph.CFactory;
import fr.prineno.rcr.tallatec.model.graph.ConceptRelationConnection;
import fr.prineno.rcr.tallatec.model.graph.CorefProperty;
import fr.prineno.rcr.tallatec.model.graph.RFactory;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Handles connection to the native Solrerex API (if available)
 */
public class SolverSolrerex {
    /**
     * Starts false and becomes true only when connect() completes; most public methods do nothing
     * while it is false.
     */
    private boolean connected =  false;

    // environment used when connected to Solrerex
    private Object environment;

    // id used to distinguish summation graphs
    private int counter = 0;
    /**
     * tries to connect to the native Solrerex api
     * it fails if it cann't load the native Solrerex library
     * @return true if connected to Solrerex false otherwise
     * @throws Exception
     */
    public boolean connect() throws Exception {
        // Throwable is caught because a missing native library shows up as an Error, not an
        // Exception. It is rethrown wrapped in a checked Exception, with connected left false.
        try {
            environment = new Environment();
            
            ((solrerex.base.Environment) environment).setIOConfig(IOHandler.ConfigPropertyBool.AUTOCREATEINDIVIDUALS, true);
            ((solrerex.base.Environment) environment).setIOConfig(IOHandler.ConfigPropertyBool.KEEPGRAPHOBJECTIDENTIFIERS, true);
            connected = true;
        } catch (Throwable t) {
            connected = false;
            System.out.println("native solrerex library can't be used");
            throw new Exception(t);
        }
        return connected;
    }

    /**
     * checks if tallatec is connected to native solrerex api
     * @return true if connected false otherwise
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * disconnect from solrerex api
     */
    public void disconnect() {
        // After this the connected-guarded methods become no-ops. The reset methods dereference
        // environment without the guard, so they must only be called while connected.
        environment = null;
        connected = false;
    }

    /**
     * loads a vocabulary into solrerex
     * @param vocabulary vocabulary to be loaded
     * @throws Exception
     */
    public void commitVocabulary(CGObject vocabulary) throws Exception {
        if (connected) {
            StringWriter stringWriter = new StringWriter();
            AnotherTallatecWriter.writeVocabulary(stringWriter, vocabulary, true, "en", false);
            ((solrerex.base.Environment) environment).loadSupport(new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8")), IOHandler.Format.COGXML);
        }
    }
    
    /**
     * loads a graph set into solrerex
     * @param graphSet
     * @throws Exception
     */
    public void commitGraphSet(CGObject graphSet) throws Exception {
        if (connected) {
            StringWriter stringWriter = new StringWriter();
            AnotherTallatecWriter.writeGraphSet(stringWriter, graphSet, true, "en", false); 
            try {
                ((solrerex.base.Environment) environment).loadObjects(new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8")), IOHandler.Format.COGXML);
            } catch (Exception e) {
                System.out.println("can't load graph set ");
                throw e;
            }
        }
    }

    /**
     * commits a graph and compute the number of projections
     * @param graph
     * @return the number of projections found in solrerex between the graph and other commited graphs
     * @throws Exception
     */
    public int nbProjection(CGObject graph) throws Exception {
        // Stays 0 when not connected or when the graph still cannot be found after committing it.
        int nb_proj = 0;
        if (connected) {
            Graph q = ((solrerex.base.Environment) environment).findGraph(graph.getId());
            if (q == null) {
                commitGraph(graph);
            }
            q = ((solrerex.base.Environment) environment).findGraph(graph.getId());
            if (q != null) {
                for (Graph g : ((solrerex.base.Environment) environment).graphs()) {
                    // Graphs are compared by name, so any committed graph sharing q's name is
                    // skipped as well as q itself.
                    if (!q.name().equals(g.name())) {
                        int n = ((solrerex.base.Environment) environment).projectionNum(q, g);
                        nb_proj = nb_proj + n;
                    }
                }
                return nb_proj;
            }
        }
        return nb_proj;
    }

    /**
     * loads a graph into solrerex, a previous graph with the same id is replaced
     * @param graph
     * @throws Exception
     */
    public void commitGraph(CGObject graph) throws Exception {
        if (connected) {
            Graph g = ((solrerex.base.Environment) environment).findGraph(graph.getId());
            // Deleting first makes a reload replace the old graph instead of sitting beside it
            // under the same id.
            if (g != null) {
                ((solrerex.base.Environment) environment).deleteGraph(g);
            }
            StringWriter stringWriter = new StringWriter();
            AnotherTallatecWriter.writeGraphForSolrerex(stringWriter, graph);
            ((solrerex.base.Environment) environment).loadObjects(new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8")), IOHandler.Format.COGXML);
        }
    }

    /**
     * loads a rule into solrerex, a previous rule with the same id is replaced
     * @param rule
     * @throws Exception
     */
    public void commitRule(CGObject rule) throws Exception {
        if (connected) {
            Rule r = ((solrerex.base.Environment) environment).findRule(rule.getId());
            if (r != null) {
                ((solrerex.base.Environment) environment).deleteRule(r);
            }

            StringWriter stringWriter = new StringWriter();
            AnotherTallatecWriter.writeRule(stringWriter, rule);
            ((solrerex.base.Environment) environment).loadObjects(new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8")), IOHandler.Format.COGXML);
        }
    }

    public void removeGraph(CGObject graph) {
        if (connected) {
            Graph g = ((solrerex.base.Environment) environment).findGraph(graph.getId());
            if (g != null) {
                ((solrerex.base.Environment) environment).deleteGraph(g);
            }
        }
    }

    /**
     * removes all commited graphs from solrerex
     */
    public void resetCommitedGraphs() {
        // No connected check here, so calling this after disconnect() dereferences a null
        // environment.
        for (Graph g : ((solrerex.base.Environment) environment).graphs()) {
            ((solrerex.base.Environment) environment).deleteGraph(g);
        }
    }

    /**
     * removes all commited rules from solrerex
     */
    public void resetCommitedRules() {
        for (Rule r : ((solrerex.base.Environment) environment).rules()) {
            ((solrerex.base.Environment) environment).deleteRule(r);
        }
    }

    /**
     * gets projections between two graphs 
     * @param g1
     * @param g2
     * @return a vector of default projection
     * 
     * @throws Exception
     */
    public Vector<Projection> getProjections(CGObject g1, CGObject g2) throws Exception {
        // Returns null, not an empty vector, when not connected.
        if (connected) {
            Vector<Projection> result = new Vector<Projection>();
            
            // Either graph is committed on demand, so callers can pass graphs solrerex has not
            // seen yet.
            Graph solrerex_g1 = ((solrerex.base.Environment) environment).findGraph(g1.getId());
            if (solrerex_g1 == null) {
                commitGraph(g1);
                solrerex_g1 = ((solrerex.base.Environment) environment).findGraph(g1.getId());
            }
            

            Graph solrerex_g2 = ((solrerex.base.Environment) environment).findGraph(g2.getId());
            if (solrerex_g2 == null) {
                commitGraph(g2);
                solrerex_g2 = ((solrerex.base.Environment) environment).findGraph(g2.getId());
            }

            Collection<solrerex.base.Projection> projs = ((solrerex.base.Environment) environment).projectionFind(solrerex_g1, solrerex_g2);
            SGGraphProperty gp1 = (SGGraphProperty) g1.getProperty("GRAPH_PROPERTY");
            SGGraphProperty gp2 = (SGGraphProperty) g2.getProperty("GRAPH_PROPERTY");

            // Each solrerex projection becomes one DefaultProjection. Concept images are added to
            // targets before relation images, and sourceIndex maps a source identifier to the
            // tallatec object of its image.
            for (solrerex.base.Projection proj : projs) {
                Vector targets = new Vector();
                Hashtable sourceIndex  = new Hashtable();

                Iterator<CGObject> ic1 = gp1.getConceptIterator();
                while (ic1.hasNext()) {
                    CGObject concept = ic1.next();
                    GraphObject o1 = solrerex_g1.findByIdentifier(concept.getId());
                    if (o1 == null) {
                        // A tallatec object with no solrerex counterpart means the graph changed
                        // after it was committed. It is left out of this projection and the loop
                        // goes on.
                        System.out.println("can't find "+concept.getId() + " graph MUST be reloaded in solrerex");
                        continue;
                    }
                    GraphObject o2 = proj.imageOf(o1);
                    if (o2 != null) {
                        CGObject targetConcept = gp2.searchConceptById(o2.identifier());
                        sourceIndex.put(o1.identifier(), targetConcept);
                        targets.addElement(targetConcept);
                    }
                }

                Iterator<CGObject> ir1 = gp1.getRelationIterator();
                while (ir1.hasNext()) {
                    CGObject relation = ir1.next();
                    GraphObject o1 = solrerex_g1.findByIdentifier(relation.getId());
                    if (o1 == null) {
                        System.out.println("can't find " + relation.getId() + " graph MUST be reloaded in solrerex");
                        continue;
                    }
                    GraphObject o2 = proj.imageOf(o1);
                    if (o2 != null) {
                        CGObject targetRelation = gp2.searchRelationById(o2.identifier());
                        sourceIndex.put(o1.identifier(), targetRelation);
                        targets.addElement(targetRelation);
                    }
                }
                result.add(new DefaultProjection(g1, g2, sourceIndex, targets));
            }
            return result;
        }
        return null;
    }

    protected CGObject createGraphFromSolrerex(ICGProject pEnv, Object solrerex_graph, String graphName){
	    // Anything that is not a solrerex Graph yields null instead of a graph.
	    if (!(solrerex_graph instanceof Graph)) {
        	return null;
        }
	    
	    Graph g = (Graph) solrerex_graph;
	    
	    CGObject tallatec_graph = createGraph(graphName);
    	CFactory conceptFactory = new CFactory(pEnv);
    	RFactory relationFactory = new RFactory(pEnv);
    	ConceptRelationConnection crConnectionFactory = new ConceptRelationConnection();
    	
        SGGraphProperty gp = (SGGraphProperty) tallatec_graph.getProperty("GRAPH_PROPERTY");

        // Maps each solrerex concept node to the tallatec concept made for it, so edges can be
        // attached to it in the second pass.
        Hashtable<GraphObject, CGObject> map_concepts = new Hashtable<GraphObject, CGObject>();
    	
    	// These three vectors are parallel: index i in each refers to the same relation node.
    	// Edges are only built after every concept exists.
    	Vector<GraphObject> solrerex_rels = new Vector <GraphObject>();
    	Vector<CGObject> 	tallatec_rels = new Vector <CGObject>(); 
    	Vector<Collection<GraphEdge>> neighbours = new Vector<Collection<GraphEdge>>();
    	
        for(GraphObject node : g.nodes()) {
        	if(node.objectType() == GraphObject.Type.CONCEPT) {
        		CGObject concept = conceptFactory.createCGObject();
                if (gp.searchConceptById(node.identifier()) != null) {
                	concept.addProperty(new StringProperty("ID", (new VMID()).toString(), "identifier"));
                } else {
                	concept.addProperty(new StringProperty("ID", node.identifier(), "identifier"));
                }
                final Collection <SupportObject> types = node.conjunctiveType();
                ArrayList <CGObject> typeList = new ArrayList<CGObject>();
                for (SupportObject so : types) {
                    typeList.add(pEnv.getConceptTypeHierarchy().searchById(so.identifier()));
                }
                TypeProperty tprop = new TypeProperty(typeList);
                concept.addProperty(tprop);
                
                // display text
                if (node.referentType() ==  GraphObject.ReferentType.INDIVIDUAL) {
                    SupportObject indiv = node.individual();
                    pEnv.getIndividuals().updateReferent(concept, tprop+" : "+indiv.label());
                } else {
                    concept.addProperty(new StringProperty("DISPLAY_TEXT", tprop+" : *", ""));

                 }
                gp.addConcept(concept);
                map_concepts.put(node, concept);
        	} else if(node.objectType() == GraphObject.Type.RELATION) {
        		CGObject relation = relationFactory.createCGObject();
                if (gp.searchRelationById(node.identifier()) != null) {
                	relation.addProperty(new StringProperty("ID", (new VMID()).toString(), "identifier"));
                } else {
                	relation.addProperty(new StringProperty("ID", node.identifier(), "identifier"));
                }

                // TYPE --
                SupportObject atype = node.type();
                CGObject rtype = pEnv.getRelationTypeHierarchy().searchById(atype.identifier());
                TypeProperty tprop = new TypeProperty(rtype);
                relation.addProperty(tprop);
                // DISPLAY_TEXT --
                relation.addProperty(new StringProperty("DISPLAY_TEXT", tprop.toString(), "" ));
                
                gp.addRelation(relation);
                
                solrerex_rels.add(node);
                tallatec_rels.add(relation);
                neighbours.add(node.neighbourhood());
        	}
        }

        
        for(int i = 0;i < solrerex_rels.size();i++) {
        	GraphObject r = solrerex_rels.elementAt(i);
        	CGObject    relation = tallatec_rels.elementAt(i);
        	Collection<GraphEdge> edges = neighbours.elementAt(i);
        	
        	Vector tallatec_edges = new Vector();
        	
        	for(GraphEdge edge : edges){
        		GraphObject c = edge.end();
        		// Only edges that end on a concept are turned into connections; any other end is
        		// skipped.
        		if(c.objectType() != GraphObject.Type.CONCEPT)
        			continue;
        		
                
                CGObject concept= null;
                
                // The concept is found by a linear equals() scan rather than a hash lookup. If
                // nothing matches, concept stays null.
                for(GraphObject go : map_concepts.keySet()) {
                	if(go.equals(c))
                		concept = map_concepts.get(go);
                }
              
                CGObjectConnection cnx = crConnectionFactory.createCGObjectConnection(relation, concept);
        		
                // The solrerex edge label becomes the argument position (NUMORDER) and the text
                // shown on the edge.
                cnx.addProperty(new StringProperty("NUMORDER", ""+edge.label(), "num order"));
                cnx.addProperty(new StringProperty("DISPLAY_TEXT", ""+edge.label(), "edge label"));
        		tallatec_edges.add(cnx);
        	}
    		gp.addEdges(tallatec_edges);
        }
        
        // Called once, after all concepts, relations and edges have been added.
        gp.initGraph();

        
    	
    	return tallatec_graph;
    }

    protected CGObject createGraph (String label) {
        CGObject new_graph = new CGObject();

        // A fresh VMID gives every created graph an id unlikely to clash with graphs already
        // committed.
        String new_graph_id = (new VMID()).toString();
        new_graph.addProperty(new StringProperty("ID", new_graph_id, "Identifier"));
        new_graph.addProperty(new NatureProperty(7));
        new_graph.addProperty(new StringProperty("graph_type", "fact", "nature of the graph"));
        new_graph.addProperty(new StringProperty("set", "default_set", "graph family"));
        
        new_graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
		new_graph.addProperty(new CorefProperty("COREF"));
   		
   		// A null or empty label falls back to the generated id, so the graph always has display
   		// text.
   		if (label == null || label.length() < 1) {
            label = new_graph.getId();
        }
        new_graph.addProperty(new StringProperty("DISPLAY_TEXT", label, "displayed text"));
        new_graph.addProperty(new StringProperty("LABEL", label, "graph label"));

        return new_graph;
	}

    /**
     * applies a list of rules on a list of graphs and then compute the projections between the query graph and the modified graphs
     * @param query
     * @param graphs
     * @param rules
     * @param bigGraph if true all graphs are fused in one graph else the rules will be aplied of each graph
     * @return a list of default projection between the query and each of modified graphs
     * @throws Exception
     */
    public Vector<Projection> applyRulesAndQuery(ICGProject pEnv, CGObject query, ArrayList<CGObject> graphs, ArrayList<CGObject> rules, boolean bigGraph) throws Exception {
        if (connected) {
            Graph sum_graph = null;
            if (bigGraph) {
                // In merged mode a new solrerex graph receives the disjoint sum of every input
                // graph, committing any that are missing, and is then normalized before rules run.
                sum_graph = ((solrerex.base.Environment) environment).newGraph();
                for (CGObject graph : graphs) {
                    Graph g = ((solrerex.base.Environment) environment).findGraph(graph.getId());
                    if (g == null) {
                        commitGraph(graph);
                        g = ((solrerex.base.Environment) environment).findGraph(graph.getId());
                    }
                    ((solrerex.base.Environment) environment).graphDisjointSum(sum_graph, g);
                }

                ((solrerex.base.Environment) environment).graphNormalize(sum_graph);
            }
            
            ArrayList<Rule> ruleList = new ArrayList<Rule>();
            
            for (CGObject rule : rules) {
                Rule r = ((solrerex.base.Environment) environment).findRule(rule.getId());
                if (r == null) {
                    commitRule(rule);
                    r = ((solrerex.base.Environment) environment).findRule(rule.getId());
                }
                ruleList.add(r);
            }
            
            // The query is always committed again, so solrerex uses its current contents even if
            // an older version was loaded.
            commitGraph(query);
            ((solrerex.base.Environment) environment).findGraph(query.getId());

            
            final int STEP_RULE_APPLY = 100; 

            /*
             * one big graph merged from the input
             */
            if (bigGraph) {
                int new_applications;
                int rule_applications = 0;
                // Rules are applied in steps of up to 100 applications. A step that reaches the
                // limit may have stopped early, so another step follows. For example, 250 pending
                // applications run as steps of 100, 100 and 50, and the loop stops after the 50.
                // If a step returns exactly 100, one more step runs and returns 0.
                do {
                    new_applications = ((solrerex.base.Environment) environment).rulesClosure(sum_graph, ruleList, STEP_RULE_APPLY);
                    rule_applications = rule_applications + new_applications;
                }
                while (new_applications >= STEP_RULE_APPLY);

                // The converted sum graph carries a new VMID id, so getProjections commits it to
                // solrerex as a separate graph before projecting.
                CGObject sum_graph_tallatec = createGraphFromSolrerex(pEnv, sum_graph, "sum graph ("+ (++counter) +")");

                Vector<Projection> projections = getProjections(query, sum_graph_tallatec);
                ((solrerex.base.Environment) environment).deleteGraph(sum_graph);
                removeGraph(sum_graph_tallatec);
                return projections;
            } else {
            	// Projections from every input graph are collected into one vector, in the order
            	// of the graphs list.
            	Vector<Projection> results = new Vector<Projection>();
            	
                int rule_applications = 0;

                for (CGObject graph : graphs) {
                    Graph g = ((solrerex.base.Environment) environment).findGraph(graph.getId());
                    if (g == null) {
                        commitGraph(graph);
                        g = ((solrerex.base.Environment) environment).findGraph(graph.getId());
                    }

                    // Closure runs on a copy of the committed solrerex graph for this input, with 0
                    // as the step argument instead of the 100 used in merged mode.
                    Graph g_copy = ((solrerex.base.Environment) environment).newGraph();
                    ((solrerex.base.Environment) environment).graphDisjointSum(g_copy, g);
                    rule_applications = rule_applications + ((solrerex.base.Environment) environment).rulesClosure(g_copy, ruleList, 0);

                    CGObject g_tallatec = createGraphFromSolrerex(pEnv, g_copy, "modified graph "+graph.displayText());
                    
                    results.addAll(getProjections(query, g_tallatec));
                    ((solrerex.base.Environment) environment).deleteGraph(g_copy);
                    removeGraph(g_tallatec);
                }
                return results;
            }
        }
        return null;
    }
}
