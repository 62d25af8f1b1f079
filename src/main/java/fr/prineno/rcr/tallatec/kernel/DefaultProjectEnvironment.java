/*
 * Holds the state of one open conceptual-graph project and is the hub the rest of the application
 * calls into. The state is a vocabulary, four graph sets (fact, prototypic, pattern and
 * individual), the individuals, the current language, the dirty and closed flags and the current
 * file. Work is handed off: editing to the EditionHandler, display to the ViewHandler, checking to
 * the Controler, and menus and toolbars to the ActionFactory. Loading parses a DOM document,
 * builds the vocabulary first and then the graph sets against it, checking each set's graph
 * hierarchy. Saving flushes the editors and prunes unused undefined types before writing; closing
 * may prompt to save and then resets shared registries. Across the class, the codes 2, 4 and 6
 * select the concept, relation and nesting type hierarchies, editors and views.
 */
package fr.prineno.rcr.tallatec.kernel;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.PatternManager;
import fr.prineno.rcr.tallatec.model.Prototypics;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;

import fr.prineno.rcr.tallatec.appli.Controler;
import fr.prineno.rcr.tallatec.appli.ProjectModel;
import fr.prineno.rcr.tallatec.appli.YetAnotherQueryAssistant;
import fr.prineno.rcr.tallatec.kernel.action.editor.CopyAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.CutAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.PasteAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.SaveProjectAction;
import fr.prineno.rcr.tallatec.kernel.dialog.LanguageSelectorPanel;
import fr.prineno.rcr.tallatec.kernel.dialog.ModuleSelectorPanel;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.graph.CFactory;
import fr.prineno.rcr.tallatec.model.graph.CorefProperty;
import fr.prineno.rcr.tallatec.model.graph.MarkerProperty;
import fr.prineno.rcr.tallatec.model.graph.ReferentProperty;
import fr.prineno.rcr.tallatec.model.graph.RFactory;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.io.AnotherTallatecReader;
import fr.prineno.rcr.tallatec.io.AnotherTallatecWriter;
import fr.prineno.rcr.tallatec.model.property.AppliInformationProperty;
import fr.prineno.rcr.tallatec.model.property.BooleanProperty;
import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.LanguageProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.model.property.TranslationProperty;
import fr.prineno.rcr.tallatec.kernel.view.TallatecView;
import fr.prineno.rcr.tallatec.kernel.view.EditionTallatecView;
import fr.prineno.rcr.tallatec.kernel.view.GraphEditionView;
import fr.prineno.rcr.tallatec.kernel.view.ModuleEditionView;
import fr.prineno.rcr.tallatec.kernel.view.TaskView;
import fr.prineno.rcr.tallatec.model.vocabulary.ModuleProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeListProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.Vocabulary;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public abstract class DefaultProjectEnvironment implements ProjectEnvironment {

	// load state
	enum load_state {
		NEW, EMPTY, VOC_LOADED, GRAPHSET_LOADED
	};

	/**
	 * Starts as EMPTY; initVocabulary sets it to VOC_LOADED once a support element has been
	 * parsed.
	 */
	protected load_state state = load_state.EMPTY;
	/**
	 * Set only by dirtyGraphSet; cleared by a successful save and when the project is closed.
	 */
	protected boolean dirty = false; // has the current graphset been modified
	/**
	 * Starts true. The private load(Document) sets it to false after every set is built, and
	 * closeProject sets it back to true; closeProject does nothing while it is true.
	 */
	protected boolean closed = true;
	/**
	 * Filled lazily by getLanguage from the user profile, or directly by setLanguage; null means
	 * the profile has not been read yet.
	 */
	protected String current_language = null;
	/**
	 * Filled lazily and cached by getPrivilegedLanguage.
	 */
	protected String privileged_language = null;

	// individuals, vocabulary and graph sets
	protected Individuals individuals;
	/**
	 * Null until a document's support element is parsed, and null again after closeProject.
	 */
	protected Vocabulary voc = null;
	/**
	 * The fact graph set also carries the project-wide properties read elsewhere in this class:
	 * GRAPH_HIERARCHY, RULE_HIERARCHY, the UNDEF_CT/RT/NT hierarchies and LOCALE_MARKERS.
	 */
	protected CGObject graphSet;

	/**
	 * Replaced only when a loaded document yields an individual set; neither load nor closeProject
	 * assigns null here.
	 */
	protected CGObject individualGraphSet;
	/**
	 * Replaced only when a loaded document yields a prototypic set.
	 */
	protected CGObject protoGraphSet;
	/**
	 * Replaced only when a loaded document yields a pattern set.
	 */
	protected CGObject patternGraphSet;
	protected ActionFactory actionManager;
	protected EditionHandler editionManager;
	protected LanguageSelectorPanel languageSelectorPanel;
	protected ModuleSelectorPanel moduleSelectorPanel;
	protected Controler controler;
	protected ViewHandler viewHandler;
	protected CGObject qgraph = new CGObject();
	
	/**
	 * Set by save and setCurrentFile, and reset to null by closeProject.
	 */
	protected File currentFile = null; 
	
	/**
	 * Rebuilt from this environment by reloadProjectModel; getProjectModel returns it as is unless
	 * a reload is asked for.
	 */
	private ProjectModel projectModel = new ProjectModel();
	
	// clip-board 
	protected CopyAction copyAction;
	/**
	 * The three clipboard actions are created once, in the constructor, and the getters always
	 * hand out these same instances.
	 */
	protected CutAction cutAction;
	protected PasteAction pasteAction;
	
	
	/**
	 * The Controler receives this environment so its checks can read the vocabulary and graph sets
	 * and report through addMessage. The selector panels are created later, on first request.
	 */
	public DefaultProjectEnvironment(ActionFactory actionManager, ViewHandler viewManager) {
		this.controler = new Controler(this);
		this.actionManager = actionManager;
		this.viewHandler = viewManager;
		
		this.copyAction= new CopyAction(this);
		this.cutAction= new CutAction(this);
		this.pasteAction=new PasteAction(this);
	}

	public Component getMainComponent() {
		return viewHandler.getMainComponent();
	}
	
	public Frame getFrame() {
		return viewHandler.getFrame();
	}
	
	public Vocabulary getVocabulary() {
		return voc;
	}

	public CGObject getGraphSet() {
		return graphSet;
	}

	/**
	 * Chooses the set by the graph's graph_type, ignoring case: for example "Prototypic" gives
	 * protoGraphSet. A null or unrecognised value, such as "fact", gives the fact set.
	 * editGraph(CGObject, boolean) instead compares case-sensitively.
	 */
	public CGObject getGraphSet(CGObject graph) {
		String graphType = (String) graph.getPropertyValue("graph_type");

		if (graphType == null)
			return graphSet;

		if (graphType.equalsIgnoreCase("pattern")) {
			return patternGraphSet;
		} else if (graphType.equalsIgnoreCase("prototypic")) {
			return protoGraphSet;
		} else if (graphType.equalsIgnoreCase("individual")) {
			return individualGraphSet;
		} else {
			return graphSet;
		}
	}

	public CGObject getPatternSet() {
		return patternGraphSet;
	}

	
	public CGObject getProtoSet() {
		return protoGraphSet;
	}


	/**
	 * Creates the panel on the first call only and hides it at first; later calls return the same
	 * instance, which getModuleSelectorPanel-style callers then share.
	 */
	protected JPanel createLanguageSelectorPanel() {
		if (this.languageSelectorPanel == null) {
			this.languageSelectorPanel = new LanguageSelectorPanel(this);
			this.languageSelectorPanel.setVisible(false);
		}

		return this.languageSelectorPanel;
	}

	/**
	 * Same lazy, create-once pattern as the language panel. Until this has run,
	 * getModuleSelectorState returns -1 and isInCurrentModule returns false.
	 */
	protected JPanel createModuleSelectorPanel() {
		if (this.moduleSelectorPanel == null) {
			this.moduleSelectorPanel = new ModuleSelectorPanel(this);
			this.moduleSelectorPanel.setVisible(false);
		}

		return this.moduleSelectorPanel;
	}
	
	//------------------------------------------------------------------
	// Management of load and currently loaded project
	//------------------------------------------------------------------
	
	public Document load(InputSource in) throws Exception {
		// Each public load overload only parses its source into a DOM Document and passes it to
		// the private load(Document). Reading errors propagate to the caller as exceptions.
		Document doc = AnotherTallatecReader.read(in);
		return load(doc);
	}
	
	public Document load(URL url) throws Exception {
		Document doc = AnotherTallatecReader.read(url);
		return load(doc);
	}
	
	public Document load(File file) throws Exception {
		Document doc = AnotherTallatecReader.read(file);
		return load(doc);		
	}
	
	/**
	 * The order matters here. The vocabulary is built first, because every graph set is built
	 * against voc. If any step throws, the closed flag keeps its old value, while voc and the sets
	 * assigned before the failure have already been replaced.
	 */
	private Document load(Document doc) throws Exception {
		initVocabulary(doc);
		// dropped so that the new individuals read no locale markers of the previous project
		graphSet = null;
		// A fresh Individuals is made before initGraphSets, which passes it to
		// createIndividualGraphSet.
		individuals = new Individuals(this);
		initGraphSets(doc);
		// The project counts as open only after every set has been built and checked without an
		// exception.
		closed = false;
		// The closed flag has just changed, so action enablement is recomputed.
		updateActions();
		return doc;
	}
	
	//------------------------------------------------------------------
	// Init the current project vocabulary
	//------------------------------------------------------------------
	protected void initVocabulary(Document doc) throws Exception {
		// Only the first support element is used. If there is none, an exception is thrown and
		// neither voc nor state is touched.
		NodeList supportList = doc.getElementsByTagName("support");
		if(supportList.getLength() == 0)
			throw new Exception("vocabulary is not define in document");

		// Get vocabulary
		Element support_elem = (Element)(supportList).item(0);
		if (support_elem != null) {
			// The vocabulary is built with the language returned by getLanguage, so its labels
			// follow the current profile language.
			voc= AnotherTallatecReader.buildVocabulary(support_elem, null, true, getLanguage());
	    	state = load_state.VOC_LOADED;
		}
	}
	
	//------------------------------------------------------------------
	// Init the current project graphSets
	//------------------------------------------------------------------
	protected void initGraphSets(Document doc) throws Exception {
		// Check that a vocabulary is present
		NodeList supportList = doc.getElementsByTagName("support");
		// The document is checked again for a support element, so this method also fails on a
		// document without one when it is called directly.
		if(supportList.getLength() == 0)
			throw new Exception("No vocabulary defined.\nA vocabulary must previously be loaded");

		Element support_elem = (Element)(supportList).item(0);
		
		// build set and dependences of factual graphs
		graphSet =  AnotherTallatecReader.buildGraphSet(doc, voc, getLanguage(), "fact");
		// Rules are read into the fact set just built, before that set's hierarchy is checked.
		AnotherTallatecReader.buildRules(doc, voc, graphSet);
		HierarchyProperty h = getGraphHierarchy();
		// Every set is checked by calling run() and then available(). A false result aborts the
		// load with an exception, and any later sets in this method are then not built.
		h.run();
		if (!h.available()) {
			throw new Exception("Set of graphs can't be loaded: verify nested graphs dependencies");
		}
		
		// build prototypics graphs & build their dependences
		Element rootElement = AnotherTallatecReader.getRootElement(doc);
		// All three optional sets are read from the root element. A null result means the document
		// has no such set, and the field keeps its current value.
		CGObject protoSet = AnotherTallatecReader.createProtoSet(rootElement, voc);
		if (protoSet != null) {
			protoGraphSet = protoSet;
			h = getProtoGraphHierarchy();
			h.run();
			if (!h.available()) {
				throw new Exception("Set of prototypic graphs can't be loaded: verify nested graphs dependencies");
			}
		}
		
		// build pattern graphs & build their dependences
		CGObject patternSet = AnotherTallatecReader.createPatternGraphSet(rootElement,voc);
		if (patternSet != null) {
			patternGraphSet = patternSet;
			h = getPatternGraphHierarchy();
			h.run();
			if (!h.available()) {
				throw new Exception("Set of pattern graphs can't be loaded: verify nested graphs dependencies");
			}
		}
	
		// build individual graphs & build their dependences
		CGObject individualSet =  AnotherTallatecReader.createIndividualGraphSet(individuals, rootElement, voc);
		// The individual set is built with the Individuals object created just before this method
		// was called.
		if (individualSet != null) {
			individualGraphSet = individualSet;
			h = getIndividualGraphHierarchy();
			h.run();
			if (!h.available()) {
				throw new Exception("Set of individual graphs can't be loaded: verify nested graphs dependencies");
			}
		}
	}
	
	//------------------------------------------------------------------
	// Management of language
	//------------------------------------------------------------------

	public String getLanguage() {
		// Reads the profile's general/language property only while nothing is cached. The "en"
		// fallback is returned but not stored, so a later call consults the profile again.
		if (current_language == null) {
			LanguageProperty langProp = (LanguageProperty)ProfileHandler.instance().getProperty("general", "language");
			if (langProp != null) {
				current_language = langProp.getCurrentLanguage();
			} 
		}
		
		return (current_language == null ? "en" : current_language);
	}

	public String getPrivilegedLanguage() {
		// Unlike getLanguage, this caches the "en" fallback when the application_info property is
		// missing. It re-reads only if getDefaultLanguage itself returned null.
		if (privileged_language == null) {
			AppliInformationProperty appliInfoProp = (AppliInformationProperty)ProfileHandler.instance().getProperty("general", "application_info");
			if (appliInfoProp != null) {
				privileged_language= appliInfoProp.getDefaultLanguage();
			} else {
				privileged_language = "en";
			}
		}
		
		return privileged_language;
	}


	/**
	 * Only records the language. Labels, trees and editors keep their old text until
	 * updateLanguageDisplay is called.
	 */
	public void setLanguage(String lang) {
		this.current_language = lang;
	}

	/**
	 * Labels are translated before anything is redrawn. The three hierarchy trees, the three type
	 * editors and then every fact graph and rule are refreshed, so each shows the new labels.
	 */
	public void updateLanguageDisplay(String lang) {
		setLanguage(lang);
		setLabels(lang);
		// concept, relation and nesting type trees
		updateHierarchyTree(2);
		updateHierarchyTree(4);
		updateHierarchyTree(6);

		TallatecEditor ed = getConceptTypeEditor();
		if (ed != null) {
			ed.refresh(ed.getAllVertices());
		}
		
		ed = getRelationTypeEditor();
		if (ed != null) {
			ed.refresh(ed.getAllVertices());
		}
		
		ed = getNestingTypeEditor();
		if (ed != null) {
			ed.refresh(ed.getAllVertices());
		}
		refreshGraphs();
	}

	// set labels of types for the given language
	private void setLabels(String lang) {
		// Nothing is translated without a vocabulary. With one, all three type hierarchies must be
		// present, since each is dereferenced without a null check.
		if (voc == null) {
			return;
		}
	
		// translate labels of the vocabulary hierarchies
		HierarchyProperty[] htypes = { (HierarchyProperty) voc.getProperty("CONCEPT_TYPE_HIERARCHY"),
				(HierarchyProperty) voc.getProperty("RELATION_TYPE_HIERARCHY"),
				(HierarchyProperty) voc.getProperty("NESTING_TYPE_HIERARCHY") };

		for (int i = 0; i < htypes.length; i++) {
			HierarchyProperty hp = htypes[i];

			hp.translateLabels(lang);
		}

		// Set labels for graphs (types for undefined types)
		if (graphSet != null) {
			// Types that are unknown to the vocabulary live in the graph set's UNDEF hierarchies
			// and are translated through translateLabelsForUndefined.
			HierarchyProperty[] utypes = { (HierarchyProperty) graphSet.getProperty("UNDEF_CT_HIERARCHY"),
					(HierarchyProperty) graphSet.getProperty("UNDEF_RT_HIERARCHY"),
					(HierarchyProperty) graphSet.getProperty("UNDEF_NT_HIERARCHY") };

			for (int i = 0; i < utypes.length; i++) {
				HierarchyProperty hp = utypes[i];
				hp.translateLabelsForUndefined(lang);
			}
		}

		voc.setMode(1);
		setLanguage(lang);
	}

	// ----------------------------------------------------------------------
	// getters
	// ----------------------------------------------------------------------

	public Individuals getIndividuals() {
		return individuals;
	}

	// type: 2 = concept types, 4 = relation types, 6 = nesting types
	public HierarchyProperty getHierarchy(int type) {
		switch (type) {
		case 2:
			return getConceptTypeHierarchy();
		case 4:
			return getRelationTypeHierarchy();
		case 6:
			return getNestingTypeHierarchy();

		default:
			return null;
		}
	}

	// current used vocabulary: ctypes, rtypes and ntypes
	public HierarchyProperty getConceptTypeHierarchy() {
		// The vocabulary hierarchy getters return null before a project is loaded. The UNDEF
		// getters return null while no fact set exists.
		if (getVocabulary() == null)
			return null;
		return (HierarchyProperty) getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
	}

	public HierarchyProperty getUndefConceptTypeHierarchy() {
		if (getGraphSet() == null)
			return null;
		return (HierarchyProperty) getGraphSet().getProperty("UNDEF_CT_HIERARCHY");
	}

	public HierarchyProperty getRelationTypeHierarchy() {
		if (getVocabulary() == null)
			return null;

		return (HierarchyProperty) getVocabulary().getProperty("RELATION_TYPE_HIERARCHY");
	}

	public HierarchyProperty getUndefRelationTypeHierarchy() {
		if (getGraphSet() == null)
			return null;
		return (HierarchyProperty) getGraphSet().getProperty("UNDEF_RT_HIERARCHY");
	}

	public HierarchyProperty getNestingTypeHierarchy() {
		if (getVocabulary() == null) {
			return null;
		} else {
			return (HierarchyProperty) getVocabulary().getProperty("NESTING_TYPE_HIERARCHY");
		}
	}

	public HierarchyProperty getUndefNestingTypeHierarchy() {
		if (getGraphSet() == null)
			return null;
		return (HierarchyProperty) getGraphSet().getProperty("UNDEF_NT_HIERARCHY");
	}

	// hierarchy of rules
	public HierarchyProperty getRuleHierarchy() {
		// This getter has no null check, so it needs a loaded fact set; cleanUndefTypes and
		// refreshGraphs rely on that.
		return (HierarchyProperty) getGraphSet().getProperty("RULE_HIERARCHY");
	}

	public ModuleProperty getModules() {
		// This getter also has no null check and needs a loaded vocabulary.
		return (ModuleProperty) voc.getProperty("MODULES");
	}

	public MarkerProperty getMarkers() {
		if (voc == null) {
			return null;
		}
		return (MarkerProperty) voc.getProperty("MARKERS");
	}

	public MarkerProperty getLocaleMarkers() {
		if (getGraphSet() == null)
			return null;
		// Locale markers belong to the fact set, not to the vocabulary. They are used as the
		// second source when refreshGraphs resolves a referent's marker.
		return (MarkerProperty) graphSet.getProperty("LOCALE_MARKERS");
	}

	// set of fact graphs -------------------------------------------------
	public HierarchyProperty getGraphHierarchy() {
		// Each hierarchy getter for the four graph sets returns null while its set is absent.
		if (getGraphSet() == null)
			return null;
		return (HierarchyProperty) getGraphSet().getProperty("GRAPH_HIERARCHY");
	}

	// set of pattern graphs -------------------------------------------------
	public HierarchyProperty getPatternGraphHierarchy() {
		if (patternGraphSet == null)
			return null;
		return (HierarchyProperty) patternGraphSet.getProperty("GRAPH_HIERARCHY");
	}

	// set of prototypic graphs -------------------------------------------------
	public HierarchyProperty getProtoGraphHierarchy() {
		if (protoGraphSet == null)
			return null;
		return (HierarchyProperty) protoGraphSet.getProperty("GRAPH_HIERARCHY");
	}

	// set of individual graphs-------------------------------------------------
	public HierarchyProperty getIndividualGraphHierarchy() {
		if (individualGraphSet == null) {
			return null;
		}
		return (HierarchyProperty) individualGraphSet.getProperty("GRAPH_HIERARCHY");
	}
	
	//------------------------------------------------------------------
	// Graph Edition management
	//------------------------------------------------------------------
	public void graphLabelUpdated(CGObject graph) {
		// The graph argument is not consulted; every editor title is refreshed.
		editionManager.refreshTitles();
	}

	public boolean selectModuleEditor(CGObject module) {
		return (editionManager.selectModule(module.getId()));
	}
	
	public boolean selectGraphEditor(CGObject graph) {
		// Returns true only when the edition handler found an editor for that id and selected it.
		if (editionManager.selectEditor(graph.getId()) != null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean selectGraphEditor(String graph_id) {
		if (editionManager.selectEditor(graph_id) != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public TallatecEditor getConceptTypeEditor() {
		// These use the same 2, 4 and 6 codes as getHierarchy, so updateLanguageDisplay can
		// refresh each kind of type editor.
		return editionManager.getEditor(2);
	}

	public TallatecEditor getRelationTypeEditor() {
		return editionManager.getEditor(4);
	}

	public TallatecEditor getNestingTypeEditor() {
		return editionManager.getEditor(6);
	}

	public TallatecEditor editIndividualGraph(CGObject graph, boolean show) {
		// Each edit*Graph method opens the graph within its own set, which gives the editor the
		// context of that set.
		return editionManager.editGraph(individualGraphSet, graph);
	}

	public TallatecEditor editPatternGraph(CGObject graph, boolean show) {
		return editionManager.editGraph(patternGraphSet, graph);
	}

	public TallatecEditor editProtoGraph(CGObject graph, boolean show) {
		return editionManager.editGraph(protoGraphSet, graph);
	}

	public TallatecEditor editFactGraph(CGObject graph, boolean show) {
		return editionManager.editGraph(graphSet, graph);
	}

	/**
	 * Only the exact, case-sensitive values "pattern" and "prototypic" pick another set. Any other
	 * value, including null, opens the graph in the fact set.
	 */
	public TallatecEditor editGraph(CGObject graph, boolean show) {
		String typeG = (String) graph.getPropertyValue("graph_type");

		if (typeG != null && typeG.equals("pattern")) {
			return (editPatternGraph(graph, show));
		} else if (typeG != null && typeG.equals("prototypic")) {
			return (editProtoGraph(graph, show));
		} else if (typeG != null && typeG.equals("fact")) {
			return (editFactGraph(graph, show));
		} else {
			return (editFactGraph(graph, show));
		}
	}
	

	public void editModule(CGObject module) {
		editionManager.editModule(getVocabulary(), module);
	}
	
	public TallatecEditor editReducedGraph(CGObject graph, boolean show_neighbors, Hashtable selection) {
		// The editor opens a newly built graph that has a new id, not the graph it was derived
		// from.
		return editionManager.editGraph(graphSet,
				createReducedGraph(graph, show_neighbors, selection));
	}

	/**
	 * Builds a new graph from the selected part of an existing one. The graph must carry
	 * GRAPH_PROPERTY and COREF. The show_neighbors flag turns into mode 1 (add neighbourhood) or 0
	 * (selection only) for reducedProperty.
	 */
	protected CGObject createReducedGraph(CGObject graph, boolean show_neighbors, Hashtable selection) {
		// create a reduced graph property (1 = add neighborhood, 0 = selection only)
		SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
		SGGraphProperty reduced_gprop = gprop.reducedProperty(selection,
				(show_neighbors ? 1 : 0));
		CGObject new_graph = new CGObject();
		// The id and both labels get an "(r)" suffix: for example, a graph with id "g12" and label
		// "Sale" becomes "g12(r)" and "Sale(r)".
		new_graph.addProperty(new StringProperty("ID", graph.getId() + "(r)", null));
		new_graph.addProperty(new NatureProperty(7));
		new_graph.addProperty(new StringProperty("graph_type", "fact", "nature of the graph"));
		CGObjectProperty setprop = graph.getProperty("set");
		// The set property is added only if the source graph has one.
		if (setprop != null) {
			new_graph.addProperty(setprop);
		}
		new_graph.addProperty(new StringProperty("DISPLAY_TEXT", graph.getPropertyValue("LABEL") + "(r)",
				"displayed text"));
		new_graph.addProperty(new StringProperty("LABEL", graph.getPropertyValue("LABEL") + "(r)",
				"graph label"));
		// compute the coref
		CorefProperty coref_prop = (CorefProperty) graph.getProperty("COREF");
		// Keeps only the coreference concepts that are still present, by id, in the reduced graph.
		// Coreference links to dropped concepts therefore disappear from the copy.
		Hashtable selection_extended = new Hashtable();
		Iterator i = coref_prop.getConceptIterator();
		while (i.hasNext()) {
			CGObject cog = (CGObject) i.next();
			if (reduced_gprop.searchConceptById(cog.getId()) != null) {
				selection_extended.put(cog.getId(), cog);
			}
		}
		new_graph.addProperty(coref_prop.reducedProperty(selection_extended));
		// Marks the copy as a reduced graph.
		new_graph.addProperty(new BooleanProperty("REDUCED", true, ""));
		new_graph.addProperty(reduced_gprop);

		return new_graph;
	}

	// ---------------------------------------------------------------
	// Management of editor
	// ---------------------------------------------------------------

	public void closeEditor(CGObject graph) {
		closeEditor(graph.getId());
	}

	/**
	 * Does nothing when no edition view is open for the id. A failure in closeWithAbort is printed
	 * and swallowed, so callers never see it.
	 */
	public void closeEditor(String graph_id) {
		EditionTallatecView view = viewHandler.getEditionView(graph_id);
		if (view != null) {
			try {
				view.closeWithAbort();
			} catch (Exception e) {
				System.out.println("problem when closing editor graph " + graph_id);
			}
		}
	}

	public TallatecEditor getEditor(String graph_id) {
		return (editionManager.getEditor(graph_id));
	}

	public TallatecEditor getEditor(CGObject graph) {
		return (editionManager.getEditor(graph.getId()));
	}

	public TallatecEditor getCurrentEditor() {
		return viewHandler.getFocusedEditor();
	}

	/**
	 * Module and graph views are looked up in the edition handler by the view's id, and a task
	 * view is asked directly. Any other view, or any exception, gives null.
	 */
	public CGObject getCurrentEditedObject()
	{
		try {
			TallatecView edView = viewHandler.getFocusedEditorView();
			if (edView instanceof ModuleEditionView) {
				return editionManager.getEditedObject(((GraphEditionView) edView).getId());
			}
			else if (edView instanceof GraphEditionView) {
				return editionManager.getEditedObject(((GraphEditionView) edView).getId());
			}
			else if (edView instanceof TaskView) {
				return ((TaskView) edView).getEditedObject();
			}
			return null;			
		}
		catch (Exception e) {
			return null;
		}
	}
	

	public ModuleSelectorPanel getModuleSelectorPanel() {
		return moduleSelectorPanel;
	}

	/**
	 * Returns -1 while the panel has not been created; otherwise it returns the panel's own state.
	 */
	public int getModuleSelectorState() {
		if (moduleSelectorPanel == null) {
			return -1;
		} else {
			return moduleSelectorPanel.getState();
		}
	}

	/**
	 * The type argument is not used; all fact graphs and rules are re-linked and redisplayed
	 * through refreshGraphs.
	 */
	public void updateDisplayedTextForType(CGObject cog) {
		refreshGraphs();
	}

	
	public void updateModuleDisplay() {
	}

	public CGObject getIndividualGraphSet() {
		return individualGraphSet;
	}



	// return true if cog belongs to the currently selected module
	// (false when no module is currently selected)
	public boolean isInCurrentModule(CGObject cog) {
		// Returns false in each of these cases: no panel exists, the panel state is not 0, no
		// label is selected, the label is "no module", or no module has that label. Otherwise the
		// object's nature picks the module's type list. For example, a relation type of nature 4
		// is looked up in the module's RELATION_TYPE list by its id.
		if (moduleSelectorPanel == null) {
			return false;
		}
		// 0: a module is selected
		if (moduleSelectorPanel.getState() != 0) {
			return false;
		}

		String module_label = moduleSelectorPanel.getCurrentModuleLabel();
		if ((module_label == null) || ("no module".equals(module_label))) {
			return false;
		} else {
			// Reaching this point requires a loaded vocabulary, because voc is dereferenced
			// directly.
			ModuleProperty moduleProp = (ModuleProperty) voc.getProperty("MODULES");
			CGObject module = moduleProp.searchByLabel(module_label);

			if (module == null) {
				return false;
			}

			switch (cog.getNature()) {
			case 2: {
				TypeListProperty tprop = (TypeListProperty) module.getProperty("CONCEPT_TYPE");
				return tprop.contains(cog.getId());
			}
			case 4: {
				TypeListProperty tprop = (TypeListProperty) module.getProperty("RELATION_TYPE");
				return tprop.contains(cog.getId());
			}
			case 6: {
				TypeListProperty tprop = (TypeListProperty) module.getProperty("NESTING_TYPE");
				return tprop.contains(cog.getId());
			}
			default:
				return false;
			}
		}
	}
	

	
	//---------------------------------------------------------------
	// Management of Actions and Popup menu
	//---------------------------------------------------------------
	
	// return a popup menu for a graph (if cog is null), concept or relation
	public JPopupMenu createPopupMenu(TallatecEditor editor, CGObject cog, CGObject ng, CGObjectConnection cnx, Point pt) {
		// Editors without factories get no popup menu, and the caller receives null.
		if (editor.getFactoryCount() > 0) {
			return actionManager.createPopupMenu(this, editor, cog, ng, cnx, pt);
		}

		return null;
	}

	public JToolBar createCGToolBar(TallatecEditor editor, boolean withLocalControl) {
		return actionManager.createCGraphEditionToolBar(this, editor, withLocalControl);
	}
	
	public JToolBar createHToolBar(TallatecEditor editor) {
		return actionManager.createHToolBar(this, editor);
	}

	
	//---------------------------------------------------------------
	// Management of hierarchy
	//---------------------------------------------------------------
	public void showTypeOnGraph(int type, String id) {
		// Opens or focuses the hierarchy editor before searching for the id. An unknown id leaves
		// the editor open with nothing selected.
		HierarchyProperty hProp = getHierarchy(type);
		TallatecEditor editor = editionManager.editHierarchy(hProp, type);
		CGObject vertex_type = hProp.getVertice(id);
		if (vertex_type != null) {
			editor.select(vertex_type);
			editor.scrollObjectToVisible(vertex_type);
		}
	}

	/**
	 * An unknown code returns null without opening anything.
	 */
	public TallatecEditor editHierarchy(int type) {
		HierarchyProperty hp;

		switch (type) {
		case 2:
			hp = getConceptTypeHierarchy();
			break;
		case 4:
			hp = getRelationTypeHierarchy();
			break;
		case 6:
			hp = getNestingTypeHierarchy();
			break;

		default:
			return null;

		}
		return editionManager.editHierarchy(hp, type);

	}

	
	//---------------------------------------------------------------
	// Management of rules
	//---------------------------------------------------------------

	public TallatecEditor editRule(CGObject rule) {
		// Rules are always edited in the context of the fact set.
		return editionManager.editRule(graphSet, rule);
	}

	public TallatecEditor editGraph(CGObject graphSet, CGObject graph) {
		return editionManager.editGraph(graphSet, graph);
	}

	public TallatecEditor editGraph(String graph_id) {
		// Searches the sets in the order fact, pattern, prototypic, individual, and the first
		// match wins. Each hierarchy is dereferenced directly, so every set reached before a match
		// must be loaded.
		CGObject g = getGraphHierarchy().searchById(graph_id);
		if (g != null) {
			return editionManager.editGraph(graphSet, g);
		}
		g = getPatternGraphHierarchy().searchById(graph_id);
		if (g != null) {
			return editionManager.editGraph(patternGraphSet, g);
		}
		g = getProtoGraphHierarchy().searchById(graph_id);
		if (g != null) {
			return editionManager.editGraph(protoGraphSet, g);
		}
		g = getIndividualGraphHierarchy().searchById(graph_id);
		if (g != null) {
			return editionManager.editGraph(individualGraphSet, g);
		}
		return null;
	}
	
	//---------------------------------------------------------------
	// Management of Project
	// -------------------------------------------------------------------------

	// return false if the graph set wasn't closed (user canceled)
	public boolean closeProject() {
		// Closing this way may show the save prompt.
		return closeProject(false);
	}

	/**
	 * Has no effect and returns true if the project is already closed. With no_save set, unsaved
	 * changes are dropped without asking. Otherwise, if the project is dirty, Yes saves, No
	 * discards, and Cancel (or closing the dialog) returns false with nothing changed.
	 */
	public boolean closeProject(boolean no_save) {
		if (!closed) {
			// si ! fermé, déclencher une fenêtre de demande de sauvegarde
			// suivant la valeur du drapeau
			if (isDirty() && (!no_save)) {
				switch (JOptionPane.showConfirmDialog(getFrame(),
						"Current project is not saved.\nSave it before exiting ?", "Save current project",
						JOptionPane.YES_NO_CANCEL_OPTION)) {
				case JOptionPane.YES_OPTION:
					SaveProjectAction saveAction = new SaveProjectAction(this, false);
					// The save action is run directly with a null event, with false passed as its
					// second argument, before the views are closed.
					saveAction.actionPerformed(null);
					break;
				case JOptionPane.NO_OPTION:
					break;

				default: // cancel
					return false;

				}
			}

			// je tente de fermer l'ensemble des vues du frame
			viewHandler.closeAll();

			// PatternManager and Prototypics are cleared and the factory ids are reset here
			// because this class holds no instances of them, so their state would otherwise carry
			// over into the next project.
			PatternManager.clear();
			Prototypics.clear();
			closed = true;
			dirty = false;
			voc = null;
			setCurrentFile(null);
			CFactory.resetId();
			RFactory.resetId();
			// The title loses the file name that save added.
			viewHandler.getFrame().setTitle("TallaTec 1.0");
			updateActions();
			// The profile is written on every real close, including when the user chose not to
			// save.
			ProfileHandler.instance().save();
		}

		return true;
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * This is the only place that marks the project as modified; editors and actions are expected
	 * to call it after changing the model.
	 */
	public void dirtyGraphSet() {
		this.dirty = true;
	}

	/**
	 * Codes other than 2, 4 and 6 are ignored, as is a view that is not open.
	 */
	public void updateHierarchyTree(int type) {
		switch (type) {
		case 2: {
			TallatecView view = viewHandler.getConceptTypeView();
			if (view != null) {
				view.updateView(this);
			}
			break;
		}
		case 4: {
			TallatecView view = viewHandler.getRelationTypeView();
			if (view != null) {
				view.updateView(this);
			}
			break;
		}
		case 6: {
			TallatecView view = viewHandler.getNestingTypeView();
			if (view != null) {
				view.updateView(this);
			}
			break;
		}}

	}

	public EditionHandler getEditionHandler() {
		return editionManager;
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * The control methods only forward to the Controler, which reports its findings through the
	 * addMessage methods below.
	 */
	public boolean control(boolean control_voc) {
		return (controler.control(control_voc));
	}

	public boolean controlLocal(boolean control_voc) {
		return (controler.controlLocal(control_voc));
	}

	public boolean control(CGObject graph, HierarchyProperty hprop) {
		return (controler.controlGraph(graph, hprop));
	}
	
	public boolean control(CGObject graph) {
		return (controler.controlGraph(graph));
	}

	/**
	 * All messages go to the error view; these methods do not check that the view exists.
	 */
	public void clearMessages() {
		viewHandler.getErrorView().clearMessages();
	}

	public void addMessage(CGObject graph, Vector concerned_objs, int message_type, String message, Vector actions) {
		viewHandler.getErrorView().addMessage(graph, concerned_objs, message_type, message, actions);
	}

	public void addMessage(CGObject graph, Vector concerned_objs, CGObjectProperty property, Vector actions) {
		viewHandler.getErrorView().addMessage(graph, concerned_objs, property, actions);
	}

	public void addMessage(int num_hierarchy, Vector concerned_objs, CGObjectProperty property, Vector actions) {
		viewHandler.getErrorView().addMessage(num_hierarchy, concerned_objs, property, actions);
	}

	public void addMessage(int num_hierarchy, Vector concerned_objs, int message_type, String message, Vector actions) {
		viewHandler.getErrorView().addMessage(num_hierarchy, concerned_objs, message_type, message, actions);
	}

	public void addMessage(int message_type, String message, Vector actions) {
		viewHandler.getErrorView().addMessage(message_type, message, actions);
	}

	public void showErrors() {
		viewHandler.getErrorView().restoreFocus();
	}

	public int getMessageCount() {
		return viewHandler.getErrorView().getMessageCount();
	}

	public void setCurrentFile(File file) {
		currentFile= file;
	}
	
	public File getCurrentFile() {
		return currentFile;
	}
	
	//---------------------------------------------------------------
	// saving project
	//---------------------------------------------------------------
	public void saveEditions() throws Exception {
		// Pushes edits still pending in open editors into the model, so they are included in what
		// save writes.
		getEditionHandler().saveEditions();
	}
	
	
	/**
	 * The writer runs only after the editors are flushed and unused undefined types are pruned.
	 * The dirty flag, current file, title and recent-file list are updated only if writing
	 * succeeds; an exception leaves the project dirty.
	 */
	public void save(File file) throws Exception {
		// sauvegarder les éditeurs (voc, graphSet !)
		saveEditions();
		cleanUndefTypes();

		AnotherTallatecWriter.write(file, 
				getVocabulary(), 
				getGraphSet(), 
				getProtoSet(), 
				getPatternSet(), 
				getIndividualGraphSet(),
				getLanguage());

		dirty = false;
		currentFile = file;
		viewHandler.getFrame().setTitle("TallaTec 1.0 - " + file.getName());
		ProfileHandler.instance().declareRecentFile(file);		
	}
	
	// -----------------------------
	// clean unused UTs in UNDEF_CTH, UNDEF_RTH
	// ---------------------------
	
	private void cleanUndefTypes() {
		// Collects the undefined types still used by a concept or a relation of some fact graph or
		// rule. Requires a loaded graph set.
		HashMap<String, CGObject> usedTypes = new HashMap<>();
		// Needs a loaded fact set with both UNDEF hierarchies and a rule hierarchy, since none of
		// them is checked for null.
		HierarchyProperty undef_ctprop = (HierarchyProperty) getGraphSet().getProperty("UNDEF_CT_HIERARCHY");
		HierarchyProperty undef_rtprop = (HierarchyProperty) getGraphSet().getProperty("UNDEF_RT_HIERARCHY");
		HierarchyProperty ghprop = getGraphHierarchy();
		HierarchyProperty rulehprop = getRuleHierarchy();
		
		// Rules are scanned like fact graphs, so an undefined type used only in a rule is kept.
		Iterator iterators[] = {ghprop.getIterator(), rulehprop.getIterator()};
		
		for (int j=0; j< iterators.length; j++) {
			Iterator g = iterators[j];
			while (g.hasNext()) {
				CGObject graph = (CGObject) g.next();
				SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
				Iterator i = gprop.getConceptIterator();
				while (i.hasNext()) {
					CGObject cgo = (CGObject) i.next();
					TypeProperty tprop = (TypeProperty) cgo.getProperty("type");
					ArrayList<CGObject> ctypes = tprop.getTypes();
					if (ctypes != null) {
						for (CGObject type : ctypes) {
							CGObject localType = undef_ctprop.searchById(type.getId());
							if (localType != null) {
								usedTypes.put(localType.getId(), localType);
							}
							localType = undef_rtprop.searchById(type.getId());
							if (localType != null) {
								usedTypes.put(localType.getId(), localType);
							}
						}
					}
				}
				i = gprop.getRelationIterator();
				while (i.hasNext()) {
					ArrayList<CGObject> rtypes = ((TypeProperty) ((CGObject) i.next()).getProperty("type")).getTypes();
					if (rtypes != null) {
						for (CGObject type : rtypes) {
							CGObject localType = undef_rtprop.searchById(type.getId());
							if (localType != null) {
								usedTypes.put(localType.getId(), localType);
							}
						}
					}
				}
			}
		}
		Iterator i = undef_ctprop.getIterator();
		// Removal is done after collection, so the hierarchy is not changed while its own iterator
		// runs. For example, an undefined concept type that no graph or rule refers to ends up in
		// to_remove and is deleted.
		Vector<CGObject> to_remove = new Vector<>();
		while (i.hasNext()) {
			CGObject cog = (CGObject) i.next();
			if (usedTypes.get(cog.getId()) == null) {
				to_remove.add(cog);
			}
		}
		for (CGObject cog : to_remove) {
			undef_ctprop.deleteVertex(cog);
		}
		
		i = undef_rtprop.getIterator();
		// The same list is emptied and reused for the relation types.
		to_remove.clear();
		while (i.hasNext()) {
			CGObject cog = (CGObject) i.next();
			if (usedTypes.get(cog.getId()) == null) {
				to_remove.add(cog);
			}
		}
		for (CGObject cog : to_remove) {
			undef_rtprop.deleteVertex(cog);
		}
	}
	
	//------------------------------------------------------
	// Control refreshGraphs
	//------------------------------------------------------
	
	//----------------------------------------------------------------
	// Reconnects the types and markers used in fact graphs and rules
	// with the vocabulary (by id, then by label), records unknown types
	// in UNDEF_CT_H / UNDEF_RT_H, updates the displayed texts
	// and refreshes the opened editors.
	//---------------------------------------------------------
	
public void refreshGraphs() {
		
		// Without a fact set there is nothing to re-link. Past this point the vocabulary, its
		// markers and the rule hierarchy must exist, because they are used without null checks.
		if (getGraphSet() == null) {
			return;
		}

		Vector to_refresh = new Vector();
		HierarchyProperty ctprop =getConceptTypeHierarchy();
		HierarchyProperty rtprop = getRelationTypeHierarchy();
		HierarchyProperty undef_ctprop = (HierarchyProperty) getGraphSet().getProperty("UNDEF_CT_HIERARCHY");
		HierarchyProperty undef_rtprop = (HierarchyProperty) getGraphSet().getProperty("UNDEF_RT_HIERARCHY");
		HierarchyProperty ghprop = getGraphHierarchy();
		HierarchyProperty rulehprop = getRuleHierarchy();
		MarkerProperty markers = getMarkers();
		MarkerProperty local_markers = getLocaleMarkers();

	    // Maps the id of an undefined type to the vocabulary type that matched its label. Later
	    // uses of the same id in the same graph are then switched at once.
	    HashMap<String, CGObject> type_to_change= new HashMap<>();
		// 0. try to reconnect local types with loaded types thanks to labels
			Iterator iterators[] = {ghprop.getIterator(), rulehprop.getIterator()};
			
			for (int j=0; j< iterators.length; j++) {
				Iterator g = iterators[j];
				while (g.hasNext()) {
					CGObject graph = (CGObject) g.next();					
					SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
					Iterator i = gprop.getConceptIterator();
					while (i.hasNext()) {
						CGObject cgo = (CGObject) i.next();
						TypeProperty tprop = (TypeProperty) cgo.getProperty("type");
					
					    ArrayList<CGObject> ctypes = tprop.getTypes();
					    if (ctypes != null) {
					    	for (CGObject type : ctypes) {
					    		// For each type, a match cached for this graph is tried first,
					    		// then a vocabulary type with the same id. If neither exists, the
					    		// type is registered as an undefined root (unless already there)
					    		// and matched by label. Example: a concept with type id "t9",
					    		// labelled "Person", that is not in the vocabulary is added to
					    		// UNDEF_CT. If the vocabulary has a type labelled "Person" with id
					    		// "c3", the concept is switched to c3, t9 leaves UNDEF_CT, and
					    		// t9→c3 is cached.
					    		CGObject legalType = type_to_change.get(type.getId());
					    		if (legalType != null) {
					    			tprop.changeType(type, legalType);
					    		}
					    		else {
					    			legalType= ctprop.searchById(type.getId());
					    		}
					    		if (legalType == null) {
					    			CGObject localType = undef_ctprop.searchById(type.getId());
					    			if (localType == null) {
					    				undef_ctprop.addRoot(type);
					    				localType = type;
					    			}
					    			legalType = ctprop.searchByLabel((String)localType.getPropertyValue("LABEL"));
					    			if (legalType != null) {
					    				type_to_change.put(localType.getId(), legalType);
					    			    tprop.changeType(type, legalType);
					    			    undef_ctprop.deleteVertex(localType);
					    			    // The undefined type's translations are copied into the
					    			    // matched type, but only for languages where the matched
					    			    // type's label is empty. Existing vocabulary labels are
					    			    // never overwritten.
					    			    TranslationProperty t_legal = (TranslationProperty) legalType.getProperty("TRANSLATION");
					    			    TranslationProperty t_local = (TranslationProperty) localType.getProperty("TRANSLATION");
					    			    if ((t_legal != null) && (t_local != null)) {
					    			    	Iterator<String> langIterator = t_local.getLanguageIterator();
					    			    	while (langIterator.hasNext()) {
					    			    		String lang = langIterator.next();
					    			    		if (t_legal.getLabel(lang).length() == 0) {
					    			    			t_legal.addTranslation(lang, t_local.getLabel(lang), t_local.getDescription(lang));
					    			    		}
					    			    	}
					    			    }	    			    
					    			}				
					    		}
					    	}
					    	ReferentProperty refprop = (ReferentProperty) cgo.getProperty("referent");
					    	// reconnect markers for referents if possible
					    	if (refprop.getValue().equals("individual")) {
					    		// The marker of an individual referent is looked up in the
					    		// vocabulary markers first and then in the locale markers. If it
					    		// is found, the label is refreshed; if it is gone from both, the
					    		// referent becomes generic.
					    		String id_marker = refprop.getMarkerId();
					    		CGObject marker = markers.searchById(id_marker);
					    		if ((marker == null) && (local_markers != null)) {
					    			marker = local_markers.searchById(id_marker);
					    		}
					    		if (marker != null) {
					    			refprop.markerLabelUpdated((String) marker.getPropertyValue("LABEL"));
					    		}
					    		else { // no marker for id_marker
					    			refprop.setGeneric();
					    		}
					    	}
							// The displayed text is the type label plus ": *" for a generic
							// referent, or plus ": " and the marker label, such as "Person: p1".
							// Only concepts whose text actually changed are queued for the editor
							// refresh.
							String ctLabel = tprop.toString();
							String new_display = ctLabel + (refprop.isGeneric() ? ": "+"*" : ": "+refprop.getMarkerLabel());
							if (!new_display.equals(cgo.displayText())) {
								cgo.addProperty(new StringProperty("DISPLAY_TEXT", new_display, "displayed_text"));
								to_refresh.addElement(cgo);
							}
							
					    }
					}
					// Concept matches are dropped before the relations are handled, because they
					// come from the concept hierarchies and must not redirect relation types.
					type_to_change.clear();
					// relations
					Iterator i1 = gprop.getRelationIterator();
					while (i1.hasNext()) {
						CGObject cgo = (CGObject) i1.next();
						TypeProperty tprop = (TypeProperty) cgo.getProperty("type");
						
					    ArrayList<CGObject> ctypes = tprop.getTypes();
					    if (ctypes != null) {
					    	for (CGObject type : ctypes) {
					    		// Relation types are re-linked the same way, using the relation
					    		// and UNDEF_RT hierarchies.
					    		CGObject legalType = type_to_change.get(type.getId());
					    		if (legalType != null) {
					    			tprop.changeType(type, legalType);
					    		}
					    		else {
					    			legalType = rtprop.searchById(type.getId());
					    		}
					    		if (legalType == null) {
					    			CGObject localType = undef_rtprop.searchById(type.getId());
					    			if (localType == null) {
					    				undef_rtprop.addRoot(type);
					    				localType = type;
					    			}
					    			legalType = rtprop.searchByLabel((String)localType.getPropertyValue("LABEL"));
					    			if (legalType != null) {
					    				type_to_change.put(localType.getId(), legalType);
					    			    tprop.changeType(type, legalType);
					    			    undef_rtprop.deleteVertex(localType);
					    			    TranslationProperty t_legal = (TranslationProperty) legalType.getProperty("TRANSLATION");
					    			    TranslationProperty t_local = (TranslationProperty) localType.getProperty("TRANSLATION");
					    			    if ((t_legal != null) && (t_local != null)) {
					    			    	Iterator<String> langIterator = t_local.getLanguageIterator();
					    			    	while (langIterator.hasNext()) {
					    			    		String lang = langIterator.next();
					    			    		if (t_legal.getLabel(lang).length() == 0) {
					    			    			t_legal.addTranslation(lang, t_local.getLabel(lang), t_local.getDescription(lang));
					    			    		}
					    			    	}
					    			    }	    			    
					    			}				
					    		}
								// A relation displays only its type label. The check is repeated
								// for each of its types and queues the relation only when the text
								// differs.
								String rtLabel = tprop.toString();
								String actual_display = cgo.displayText();
								if (!rtLabel.equals(actual_display)) {
									cgo.addProperty(new StringProperty("DISPLAY_TEXT", rtLabel, "displayed_text"));
									to_refresh.addElement(cgo);
								}	    			
					    	}
					    }
					}	
					
					// Relation matches are dropped too, so that they cannot redirect the concept
					// types of the next graph.
					type_to_change.clear();
					// and now refresh
					TallatecEditor editor = editionManager.getEditor(graph.getId());
					// Only graphs that are open in an editor are redrawn; the model changes above
					// apply either way.
					if (editor != null) {
						editor.refresh(to_refresh);
					}	
				}
			}		
	}
	
	
	public ViewHandler getViewHandler() {
		return this.viewHandler;

	}

	public CopyAction getCopyAction() {
		return copyAction;
	}

	
	public CutAction getCutAction() {
		return cutAction;
	}
	
	public PasteAction getPasteAction() {
		return pasteAction;
	}
	
	/**
	 * Replaces the fact set without running or checking its hierarchy, unlike load.
	 */
	public void setGraphSet(CGObject graphSet) {
		this.graphSet= graphSet;
	}
	
	public void setCurrentModuleLabel(String label) {
		if (moduleSelectorPanel != null) {
			moduleSelectorPanel.setCurrentModuleLabel(label);
		}
	}
	
	/**
	 * Views that are not open are skipped by updView.
	 */
	public void updateTypeViews() {
		updView(viewHandler.getConceptTypeView());
		updView(viewHandler.getRelationTypeView());
		updView(viewHandler.getNestingTypeView());
		updView(viewHandler.getIndividualView());
	}
	
	private void updView(TallatecView view) {
		if (view != null) {
			view.updateView(this);
		}		
	}
	
	/**
	 * Same skipping of absent views, applied to the project-level views.
	 */
	public void updateProjectViews() {
		updView(viewHandler.getProjectView());
		updView(viewHandler.getErrorView());		
		updView(viewHandler.getResultView());
		updView(viewHandler.getTaskView());
		updView(viewHandler.getPropertyView());
		updView(viewHandler.getDebugView());
	}

	public void updateActions() {
		actionManager.updateActionState();
	}
	
	/**
	 * Builds a new list on each call, holding the single query assistant bound to this environment
	 * and the given container.
	 */
	public ArrayList<Assistant> createWizards(AssistantContainer assistantContainer) {
		ArrayList<Assistant> wizards= new ArrayList<>();

		wizards.add(new YetAnotherQueryAssistant(this, assistantContainer));	
		
		return wizards;
	}

	/**
	 * The model is repopulated from this environment before it is reloaded.
	 */
	public void reloadProjectModel() {
		projectModel.populate(this);
		projectModel.reload();
	}
	
	public ProjectModel getProjectModel() {
		return getProjectModel(false);
	}
	
	/**
	 * With reload set to true, the model is rebuilt from the current project before it is
	 * returned.
	 */
	public ProjectModel getProjectModel(boolean reload) {
		if (reload) {
			reloadProjectModel();
		}
		return projectModel;
	} 

	/**
	 * Rejects every dropped resource.
	 */
	public boolean dropResource(String id, JComponent comp) {
		return false;
	}
}
