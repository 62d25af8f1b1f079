package fr.prineno.rcr.tallatec.stub;

import fr.prineno.rcr.tallatec.plugin.PluginProjectView;
import fr.prineno.rcr.tallatec.plugin.TallatecPluginProject;

import java.util.Map;

import org.eclipse.ui.PlatformUI;

/**
 * Stand-in for an outside program's own project on the abstract TallatecPluginProject, in its plain
 * mode: the no-argument constructor gives it the AnotherDisplayManager and the PluginEditionHandler,
 * so the graphs open in "EditView" workbench views, one per graph. It has no general or author
 * graph, and deletes nothing: those calls of ITallaTec belong to the annotation project.
 */
public class PluginProject extends TallatecPluginProject {

	/**
	 * Shows the project in the project view, and the errors and results in theirs.
	 */
	public void display() {
		updateViews();
	}

	public void updateViews() {
		updateProjectViews();
		((PluginProjectView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("ProjectView")).updateView(this);
	}

	/**
	 * Restores the graphs; the titles of the annotations only serve the general graph.
	 */
	public void restore(String cogxml, Map individualTitles) {
		restore(cogxml);
	}

	public void editGraph(String graph_id, String[] concept_selection, boolean showNeighbors, boolean clear) {
		throw new UnsupportedOperationException("only an annotation project edits a part of a graph");
	}

	public void loadGeneralGraph(String cogxml, Map<String, String> annotTitles, String[] relationSelection) {
		throw new UnsupportedOperationException("only an annotation project has a general graph");
	}

	public void editGeneralGraph(String[] concept_selection, boolean showNeighbors, boolean clear) {
		throw new UnsupportedOperationException("only an annotation project has a general graph");
	}

	public void loadAuthorGraph(String cogxml) {
		throw new UnsupportedOperationException("only an annotation project has an author graph");
	}

	public String saveAuthorGraph() {
		throw new UnsupportedOperationException("only an annotation project has an author graph");
	}

	public boolean deleteAnnotation(Object o, boolean undoable) {
		throw new UnsupportedOperationException("only an annotation project deletes annotations");
	}

	public boolean deleteGraph(String graph_id, boolean undoable) {
		throw new UnsupportedOperationException("only an annotation project deletes graphs");
	}
}
