package fr.prineno.rcr.tallatec.plugin.annotation;

import fr.prineno.rcr.tallatec.kernel.edition.CGraphEdition;
import fr.prineno.rcr.tallatec.kernel.edition.Edition;
import fr.prineno.rcr.tallatec.kernel.edition.GraphEdition;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.plugin.PluginEditionHandler;

import java.util.Iterator;

/**
 * The edition handler of the annotation project: the graphs are edited in the annotation view,
 * which shows one of the open editors at a time, instead of one workbench view per graph.
 */
public class AnnotationEditionHandler extends PluginEditionHandler {

	private AnnotationProject pEnv;

	public AnnotationEditionHandler(AnnotationProject pEnv) {
		super(pEnv);
		this.pEnv = pEnv;
	}

	/**
	 * Opens the graph, or takes its open editor, and shows it in the annotation view.
	 */
	public TallatecEditor editGraph(CGObject graphSet, CGObject graph) {
		TallatecEditor editor = getEditor(graph.getId());
		if (editor == null) {
			CGraphEdition edition = new CGraphEdition(pEnv, graphSet, graph);
			editor = edition.createEditor();
			editor.addListener(this);
			opened_editors.put(graph.getId(), edition);
		}
		((AnnotationViewHandler) pEnv.getViewHandler()).getAnnotationView().changeEditor(editor);
		return editor;
	}

	/**
	 * Opens the rule, or takes its open editor, and shows it in the annotation view.
	 */
	public TallatecEditor editRule(CGObject graphSet, CGObject rule) {
		TallatecEditor editor = super.editRule(graphSet, rule);
		((AnnotationViewHandler) pEnv.getViewHandler()).getAnnotationView().changeEditor(editor);
		return editor;
	}

	/**
	 * Opens the type hierarchy, or takes its open editor, and shows it in the annotation view.
	 */
	public TallatecEditor editHierarchy(HierarchyProperty hp, int type) {
		TallatecEditor editor = super.editHierarchy(hp, type);
		((AnnotationViewHandler) pEnv.getViewHandler()).getAnnotationView().changeEditor(editor);
		return editor;
	}

	/**
	 * Shows the open editor of the graph in the annotation view; null when the graph is not open.
	 */
	public TallatecEditor selectEditor(String graph_id) {
		return pEnv.getViewHandler().selectEditor(graph_id);
	}

	/**
	 * Saves the editions, then rebuilds the hierarchy of the project's graph set, so that it also
	 * holds the nested graphs created outside the editors for the annotations and their dimensions.
	 */
	public void saveEditions() throws Exception {
		super.saveEditions();
		if (pEnv.getGraphSet() != null)
			updateGraphSet(pEnv.getGraphSet());
	}

	/**
	 * Closes the editions without saving them, the pinned ones only when include_pinned is true;
	 * the annotation view then no longer shows a closed editor.
	 */
	public void closeEditors(boolean include_pinned) {
		for (Iterator<Edition> it = getEditionIterator(); it.hasNext();) {
			Edition edition = it.next();
			TallatecEditor ed = (edition instanceof GraphEdition) ? ((GraphEdition) edition).getEditor() : null;
			if (ed == null || include_pinned || !ed.isPinned()) {
				edition.close();
				it.remove();
			}
		}
		AnnotationView view = ((AnnotationViewHandler) pEnv.getViewHandler()).getAnnotationView();
		if (view != null && view.getEditor() != null && view.getCurrentEditedObject() == null)
			view.changeEditor(null);
	}
}
