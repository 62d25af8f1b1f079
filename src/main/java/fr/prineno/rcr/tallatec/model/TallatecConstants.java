/*
 * Integer codes shared across the model: edge-end drawing styles, split orientations, and object
 * natures such as concept, relation, graph, rule or edge kinds.
 */
package fr.prineno.rcr.tallatec.model;

public class TallatecConstants {

	/* DAG EDGE style (for display purpose) */
	public final static int EDGE_END_STYLE_NONE = 1;
	public final static int EDGE_END_STYLE_LINE = 2;
	public final static int EDGE_END_STYLE_SIMPLE1 = 3;
	public final static int EDGE_END_STYLE_SIMPLE2 = 4;
	public final static int EDGE_END_STYLE_DIAMOND = 5;
	public final static int EDGE_END_STYLE_CIRCLE = 6;
	public final static int EDGE_END_STYLE_DOUBLELINE = 7;

	/* application */
	public static final String TALLATEC_VERSION = "TallaTec 1.0.1";

	/**
	 * SPLIT_VERTIC is 1, the same value as EDGE_END_STYLE_NONE and CONCEPT, so a code means
	 * something only within its own group.
	 */
	public final static int SPLIT_HORIZ = 0;
	public final static int SPLIT_VERTIC = 1;
	
	/* Objects */
	public final static int UNKNOWN = -1;
	/**
	 * Natures run from 1 to 20 with no gaps; CGObject.getNature returns UNKNOWN (-1) when no
	 * nature property is set, so no new nature should use -1.
	 */
	public final static int CONCEPT = 1;
	public final static int CONCEPT_TYPE = 2;
	public final static int RELATION = 3;
	public final static int RELATION_TYPE = 4;
	public final static int NESTEDGRAPH = 5;
	public final static int NESTEDGRAPH_TYPE = 6;
	public final static int GRAPH = 7;
	public final static int RULE = 8;
	public final static int VOCABULARY = 9;
	public final static int GRAPH_SET = 10;
	public final static int EDGE_KINDOF = 11;
	public final static int EDGE_CONCEPT_RELATION = 12;
	public final static int EDGE_COREF = 13;
	public final static int EDGE_FRONTIER = 14;
	public final static int EDGE_DISJUNCTION = 15;
	public final static int EDGE_BINARY_RELATION = 16;
	public final static int MARKER = 17;
	public final static int MODULE = 18;
	public final static int BAN = 19;
	public final static int EDGE_BAN = 20;
}
