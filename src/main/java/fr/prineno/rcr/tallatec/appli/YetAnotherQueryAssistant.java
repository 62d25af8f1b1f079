/*
 * A two-page query wizard: on the first page the user draws a query graph, and on the second page
 * the user picks facts and, optionally, rules, then searches for projections of the query through
 * a solrerex environment. start builds a card layout whose Back, Next and Cancel buttons switch
 * pages or return to the summary; both pages are built lazily and cached until clear drops them.
 * search first re-syncs solrerex with the project, then checks and commits the query graph set.
 * After that it either applies rules or sums graphs through applyRulesAndQuery, or projects the
 * query into each selected fact, and posts every projection found to the result view. The
 * listeners that getPanelSelect registers on the project model are removed again by clear.
 */
package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.solrerex.SolrerexEnvironment;
import fr.prineno.rcr.tallatec.kernel.Assistant;
import fr.prineno.rcr.tallatec.kernel.AssistantContainer;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.DefaultProjection;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.model.Projection;
import fr.prineno.rcr.tallatec.kernel.action.ImportAsFactAction;
import fr.prineno.rcr.tallatec.kernel.dialog.GraphSelectorPanel;
import fr.prineno.rcr.tallatec.kernel.dialog.MessageTablePanel;
import fr.prineno.rcr.tallatec.kernel.dialog.WaitingDialog;
import fr.prineno.rcr.tallatec.kernel.edition.CGraphEdition;
import fr.prineno.rcr.tallatec.kernel.edition.Edition;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.graph.CorefProperty;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.io.AnotherTallatecReader;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.util.IconFactory;
import fr.prineno.rcr.tallatec.util.SmallButton;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

public class YetAnotherQueryAssistant  extends Assistant {

	/**
	 * Private graph set that holds the query graph and, on the rules or sum path, the result
	 * graphs that search adds as roots; it is separate from the project's own graph set.
	 */
	protected CGObject toolGraphSet = AnotherTallatecReader.createNewGraphSet(true); 
	protected CGraphEdition edition=null;
	private JPanel panel_select=null;
	private JPanel panel_query=null;
	private CardLayout cl = new CardLayout();

	/**
	 * current_panel is compared with == in start's listeners, which holds only because it is ever
	 * assigned one of these two constants.
	 */
	private static final String FIRST_PANEL = "query";
	private static final String SECOND_PANEL = "apply";
	private String current_panel = FIRST_PANEL;

	private GraphSelectorPanel graphSelector = null;
	private GraphSelectorPanel ruleSelector = null;
	private TreeModelListener graphListener = null;
	private TreeModelListener ruleListener = null;
	
	/**
	 * Both flags are written by the checkboxes on the selection page and read by search to choose
	 * its path; clear does not reset them, so the choices carry over when the assistant is
	 * reopened.
	 */
	private boolean applyRules = true;
	
	private boolean bigGraph = false;

	private SolrerexEnvironment solrerexEnv = new SolrerexEnvironment();

	public YetAnotherQueryAssistant(ProjectEnvironment pEnv, AssistantContainer container) {
		super(pEnv, container);
		name = "Query facts...";
		icon = IconFactory.getImageIcon("task.gif");
	}


	/**
	 * Unregisters the project-model listeners and drops the cached panels and edition, so the next
	 * start rebuilds both pages and creates a new query edition.
	 */
	@Override
	public void clear() {
		if (graphListener != null)
			pEnv.getProjectModel().removeTreeModelListener(graphListener);
		if (ruleListener != null)
			pEnv.getProjectModel().removeTreeModelListener(ruleListener);
		graphListener = null;
		ruleListener = null;
		panel_query = null;
		panel_select = null;
		edition=null;
	}

	@Override
	public Edition getCurrentEdition() {
		return edition;
	}

	@Override
	public void start() {

		JPanel main_panel = new JPanel(new BorderLayout());
		
		// Reset so that reopening the assistant always begins on the query page, matching the card
		// shown below.
		current_panel = FIRST_PANEL;
		
		JPanel cardPanel = new JPanel(cl);
		cardPanel.add(getPanelSelect(), SECOND_PANEL);
		cardPanel.add(getPanelQuery(), FIRST_PANEL);
		
		cl.show(cardPanel,FIRST_PANEL);

		JPanel button_panel = new JPanel();

		final JButton buttonBack = new JButton("< Back");
		final JButton buttonNext = new JButton("Next >");

		buttonBack.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// On the query page Back leaves the wizard; on the selection page it goes back to
				// the query page and re-enables Next, which was disabled on the way forward.
				if (current_panel == FIRST_PANEL) {
					returnToSummary();
					return;
				}

				if (current_panel == SECOND_PANEL) {
					cl.show(cardPanel, FIRST_PANEL);
					current_panel = FIRST_PANEL;
					buttonNext.setEnabled(true);
					return;
				}
			}});
		button_panel.add(buttonBack);

		buttonNext.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if ( current_panel == FIRST_PANEL) { 
					cl.show(cardPanel, SECOND_PANEL);
					current_panel = SECOND_PANEL;
					buttonNext.setEnabled(false);
					return;
				}
				if ( current_panel == SECOND_PANEL) {
					returnToSummary();
					return;
				}
			}});
		button_panel.add(buttonNext);



		JButton buttonCancel = new JButton("Cancel");
		buttonCancel.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				returnToSummary();
				return;

			}});
		button_panel.add(buttonCancel);


		main_panel.add(cardPanel,BorderLayout.CENTER);
		main_panel.add(button_panel,BorderLayout.SOUTH);


		showComponent(main_panel);

	}
	
	/**
	 * Builds an empty fact graph with a fresh VMID-based identifier. An empty or null label falls
	 * back to the graph's id; for example createGraph("#QUERY#") gets LABEL and DISPLAY_TEXT
	 * "#QUERY#", the label that search later looks up.
	 */
	protected CGObject createGraph(String label) {
		
		CGObject new_graph = new CGObject();
		String new_graph_id = new VMID().toString();
		new_graph.addProperty(new StringProperty("ID",new_graph_id,"Identifier"));
		new_graph.addProperty(new NatureProperty(7));
		new_graph.addProperty(new StringProperty("graph_type","fact","nature of the graph"));
		new_graph.addProperty(new StringProperty("set","default_set","graph family"));
		new_graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
		new_graph.addProperty(new CorefProperty("COREF"));
		if (label == null || label.length() < 1)
			label = new_graph.getId() ;
		new_graph.addProperty( new StringProperty("DISPLAY_TEXT",label,"displayed text"));	
		new_graph.addProperty( new StringProperty("LABEL",label,"graph label"));	
		return new_graph;

	}


	/**
	 * Built once and cached; the edition created here is the one returned by getCurrentEdition and
	 * saved by search before querying.
	 */
	protected JPanel getPanelQuery() {
		if (panel_query != null)
			return panel_query;

		JPanel panel = new JPanel(new BorderLayout(2,2));
		// The query graph lives in toolGraphSet rather than in the project, so editing it does not
		// touch project facts.
		edition = new CGraphEdition(pEnv, toolGraphSet, createGraph("#QUERY#")) ;
		TallatecEditor ed = edition.createEditor();
		panel.add(new JLabel("Edit query graph below and press 'Next' button"),BorderLayout.NORTH);

		JPanel ed_panel = new JPanel();
		ed_panel.setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane( ed.getComponent() );
		ed_panel.add(scrollPane,BorderLayout.CENTER);

		JToolBar toolBar = pEnv.createCGToolBar(ed, false);
		toolBar.add( new SmallButton( new ImportAsFactAction(pEnv, edition)));
		toolBar.addSeparator();
		ed_panel.add(toolBar,BorderLayout.NORTH);
		panel.add(ed_panel,BorderLayout.CENTER);

		panel_query = panel;
		return panel_query;

	}

	protected JPanel getPanelSelect() {

		if (panel_select != null) return panel_select;

		JPanel panel = new JPanel(new BorderLayout(2,2) );

		JPanel selectorPanel = new JPanel(new GridLayout(0,2) );
		graphSelector = new GraphSelectorPanel(pEnv.getProjectModel().getFactRoot(),"Select facts","Selected facts");

		// Any change to the project tree rebuilds the fact selector from the current fact root;
		// the listener is kept in a field so clear can unregister it.
		pEnv.getProjectModel().addTreeModelListener(graphListener = new TreeModelListener() {
			private void refreshGraphs() {
				graphSelector.updateTree(pEnv.getProjectModel().getFactRoot());
			}
			public void treeNodesChanged(TreeModelEvent e) {
				refreshGraphs();
			}

			public void treeNodesInserted(TreeModelEvent e) {
				refreshGraphs();
			}

			public void treeNodesRemoved(TreeModelEvent e) {
				refreshGraphs();
			}

			public void treeStructureChanged(TreeModelEvent e) {
				refreshGraphs();
			}

		});
		selectorPanel.add(graphSelector);

		ruleSelector = new GraphSelectorPanel(pEnv.getProjectModel().getRuleRoot(),"Select rules","Selected rules");

		final JCheckBox checkRules = new JCheckBox("Apply rules");

		// Same refresh scheme as for facts, rebuilding the rule selector from the rule root.
		pEnv.getProjectModel().addTreeModelListener(ruleListener = new TreeModelListener() {
			private void refreshRules() {
				ruleSelector.updateTree(pEnv.getProjectModel().getRuleRoot());
			}
			public void treeNodesChanged(TreeModelEvent e) {
				refreshRules();
			}

			public void treeNodesInserted(TreeModelEvent e) {
				refreshRules();
			}

			public void treeNodesRemoved(TreeModelEvent e) {
				refreshRules();
			}

			public void treeStructureChanged(TreeModelEvent e) {
				refreshRules();
			}

		});
		selectorPanel.add(ruleSelector);

		
		
		panel.add(selectorPanel,BorderLayout.CENTER);

		JPanel actionPanel = new JPanel( );
		
		checkRules.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ruleSelector.setEnabled(checkRules.isSelected());
				applyRules = checkRules.isSelected();
			}
		});
		// Restores the checkbox from the flag kept across openings.
		checkRules.setSelected(applyRules);
		
		final JCheckBox checkSumGraph = new JCheckBox("Sum in unique normalized graph"); 
		checkSumGraph.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bigGraph = checkSumGraph.isSelected();
			}
		});
		checkSumGraph.setSelected(bigGraph);
		
		JPanel checkPanel = new JPanel(new java.awt.GridLayout(2,1));
		checkPanel.add(checkRules);
		checkPanel.add(checkSumGraph);
		
		JButton jbuttonRules = new JButton("Search");
		jbuttonRules.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				search();
			}
		});

		actionPanel.add(checkPanel);
		
		actionPanel.add(jbuttonRules);

		panel.add(actionPanel,BorderLayout.SOUTH);

		panel_select = panel;
		return panel_select;
	}

	/**
	 * Runs the query: re-sync solrerex, check that facts are selected and the query is valid,
	 * commit the tool graph set, then take one of two projection paths and report the count.
	 */
	protected void search() {

		// doWork returns the exception instead of throwing it, so the value returned by show tells
		// failure (an Exception) apart from success (the empty string).
		WaitingDialog waitDlg = new WaitingDialog(pEnv,"Commit rules to solrerex",true) {

			protected Object doWork() throws Exception {
				try {
					refresh();
				} catch( Exception e) {
					return e;
				}
				return "";
			}
		};

		Object o = waitDlg.show("solrerex");

		if( o instanceof Exception) {
			((Exception)o).printStackTrace();
			JOptionPane.showMessageDialog(pEnv.getFrame(), o, "unable to commit graphs", JOptionPane.ERROR_MESSAGE);
			return;
		}



		ArrayList<CGObject> graphs = graphSelector.getGraphList();
		// The fact check comes only after the re-sync, so an empty selection still costs one
		// refresh.
		if (graphs.size() == 0) {
			JOptionPane.showMessageDialog(pEnv.getFrame(), "select facts for querying", "no graph", JOptionPane.ERROR_MESSAGE);
			return;
		}

		ArrayList<CGObject> rules = ruleSelector.getGraphList();

		try {
			pEnv.getViewHandler().getResultView().clearMessages();
			// Saving writes the edited query back into toolGraphSet, so the label lookup below
			// finds its current content.
			edition.save();

			HierarchyProperty hprop = (HierarchyProperty) toolGraphSet.getProperty("GRAPH_HIERARCHY");
			CGObject query_graph = hprop.searchByLabel("#QUERY#");

			// A missing query or one with no vertices is rejected before anything is sent to
			// solrerex.
			if (query_graph == null || ((SGGraphProperty)query_graph.getProperty("GRAPH_PROPERTY")).getVertexCount() == 0) {
				JOptionPane.showMessageDialog(pEnv.getFrame(), "the query graph is empty.\nQuery must be specified before searching projection.", "query", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			int nb_proj = 0;
			
			// On validation errors the user is sent to the error page and nothing is committed.
			if (! pEnv.control(query_graph,hprop)) {
				JOptionPane.showMessageDialog(pEnv.getFrame(), "the query graph contains errors.\nCorrect before querying", "query", JOptionPane.ERROR_MESSAGE);
				// select error page
				pEnv.showErrors();
				return;
			}
			
			// The tool graph set is committed on both paths, so solrerex holds the current query
			// graph.
			solrerexEnv.commitGraphSet(toolGraphSet);
			// The rules/sum path is taken when summing is on or when rules are enabled and at
			// least one is selected. For example, bigGraph true with applyRules false sends an
			// empty rule list, while bigGraph false with applyRules true and no rules selected
			// falls through to plain projection.
			if (bigGraph || (applyRules && rules.size() > 0)) {
				ArrayList<CGObject>rulesToApply = applyRules ? rules : new ArrayList<CGObject>();

				Vector<Projection> results = solrerexEnv.applyRulesAndQuery(pEnv, query_graph,graphs, rulesToApply, bigGraph); 
				HierarchyProperty ghprop = (HierarchyProperty) toolGraphSet.getProperty("GRAPH_HIERARCHY");
				nb_proj = results.size();
				for (int j = 0; j < results.size(); j++) {
					DefaultProjection proj =  (DefaultProjection)results.elementAt(j) ;
					CGObject rgraph = proj.getTargetGraph();
					// Each projection's target graph is added as a root of the tool hierarchy so
					// its message can refer to it through toolGraphSet; the hierarchy is run once,
					// after the loop.
					ghprop.addRoot(rgraph);
					Hashtable targets = new Hashtable();
					for (CGObject vertex : (Vector<CGObject>)  proj.getTargetVertices())
						targets.put(vertex.getId(), vertex);


					Vector actions = new Vector<>();
					int nb_completes = proj.getTargetVertices().size();
					// Messages are numbered per result list; the second of three projections reads
					// "projection 2/3 into sum graph." when summing, otherwise "modified graph".
					pEnv.getViewHandler().getResultView().addMessage(proj.getTargetGraph(), proj.getTargetVertices(), MessageTablePanel.INFO,
							"projection "+(j+1)+"/"+results.size()+" into "+(bigGraph ? "sum" : "modified")+" graph.",
							actions,toolGraphSet);
				}
				ghprop.run();

			} 
			else {
				// Plain path: one solrerex call per selected fact, with nb_proj summed over all of
				// them; facts yielding 1 and 3 projections give 4 in total, and the second fact's
				// messages are numbered 1/3 to 3/3.
				for (CGObject graph : graphs) {
					
				Vector <Projection> projs = solrerexEnv.getProjections(query_graph, graph);

				nb_proj += projs.size();
				for (int j = 0; j < projs.size(); j++) {
					DefaultProjection proj =  (DefaultProjection)projs.elementAt(j) ;
					Vector actions = new Vector<>();
					int nb_completes = proj.getTargetVertices().size();
					pEnv.getViewHandler().getResultView().addMessage(graph, proj.getTargetVertices(), MessageTablePanel.INFO,
							"projection "+(j+1)+"/"+projs.size()+" into "+graph.getPropertyValue("LABEL")+".",
							actions);
				}
				}

				}
			
			// Zero projections on either path is reported as an error dialog; otherwise focus goes
			// to the result view holding the new messages.
			if (nb_proj == 0) {
				JOptionPane.showMessageDialog(pEnv.getFrame(), "no projection found", "query", JOptionPane.ERROR_MESSAGE);
			}
			else
				pEnv.getViewHandler().getResultView().restoreFocus();

		} catch(Exception ex) {
			JOptionPane.showMessageDialog(pEnv.getFrame(), ex, "unable to apply rules", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}



	}

	/**
	 * Removes every root of the tool hierarchy except the graph labelled "#QUERY#", keeping the
	 * query while dropping result graphs.
	 */
	protected void clearGraphSet() {
		HierarchyProperty hgp = (HierarchyProperty) toolGraphSet.getProperty("GRAPH_HIERARCHY");
		Vector<CGObject>roots =   hgp.getRoots();
		for (CGObject root : roots)
			if ( ! root.getPropertyValue("LABEL").equals("#QUERY#"))
				hgp.removeVertice(root);

	}

	/**
	 * Saves open editions first so the graph set committed below includes unsaved edits,
	 * reconnects to solrerex, then commits the vocabulary followed by the project graph set;
	 * exceptions reach the waiting dialog's doWork.
	 */
	protected void refresh() throws Exception {

		pEnv.saveEditions();
		solrerexEnv.disconnect();
		solrerexEnv.connect();
		solrerexEnv.commitVocabulary( pEnv.getVocabulary());
		solrerexEnv.commitGraphSet(pEnv.getGraphSet());
	}
}
