package fr.prineno.rcr.tallatec.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import fr.prineno.rcr.tallatec.model.ProjectManager;
import fr.prineno.rcr.tallatec.plugin.annotation.AnnotationConceptTypeView;
import fr.prineno.rcr.tallatec.plugin.annotation.AnnotationProject;
import fr.prineno.rcr.tallatec.plugin.annotation.AnnotationRelationTypeView;

import java.awt.Component;
import java.awt.Container;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.junit.Test;

/**
 * The project view shows the project tree of the loaded vocabulary and graphs, the type views the
 * type hierarchies; the graphs of a plain plug-in project open in EditView views.
 */
public class PluginViewsTest {

	private static JTree tree(Component c) {
		if (c instanceof JTree)
			return (JTree) c;
		for (Component child : ((Container) c).getComponents())
			if (child instanceof Container && tree(child) != null)
				return tree(child);
		return null;
	}

	/** The labels of the children of the node reached by the path of labels. */
	private static List<String> children(JTree tree, String... path) {
		TreeModel model = tree.getModel();
		Object node = model.getRoot();
		for (String label : path)
			for (int i = 0; i < model.getChildCount(node); i++)
				if (model.getChild(node, i).toString().equals(label)) {
					node = model.getChild(node, i);
					break;
				}
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < model.getChildCount(node); i++)
			labels.add(model.getChild(node, i).toString());
		return labels;
	}

	@Test
	public void theViewsShowTheProjectTreeAndTheTypeHierarchies() throws Exception {
		AnnotationProject project = new AnnotationProject();
		ProjectManager.instance().setCurrentEnvironment(project);
		project.loadVocabulary(new String(getClass().getResourceAsStream("vocabulary.cogxml").readAllBytes(),
				StandardCharsets.UTF_8), "annotation");
		project.restore(new String(getClass().getResourceAsStream("graphs.cogxml").readAllBytes(),
				StandardCharsets.UTF_8));
		PluginProjectView projectView = new PluginProjectView();
		projectView.updateView(project);
		assertEquals(List.of("author", "general"), children(tree(projectView.getComponent()), "Facts", "default_set"));
		AnnotationConceptTypeView conceptTypes = new AnnotationConceptTypeView();
		conceptTypes.updateView(project);
		assertEquals(List.of("Report"), children(tree(conceptTypes.getComponent()), "Top", "Document"));
		AnnotationRelationTypeView relationTypes = new AnnotationRelationTypeView();
		relationTypes.updateView(project);
		assertEquals(List.of("writtenBy"), children(tree(relationTypes.getComponent()), "link"));
	}

	/** A plain plug-in project, as an outside program makes one of the abstract TallatecPluginProject. */
	private static class PlainProject extends TallatecPluginProject {
		public void display() {}
		public void updateViews() {}
		public void restore(String cogxml, Map titles) {}
		public void editGraph(String id, String[] selection, boolean neighbors, boolean clear) {}
		public void loadGeneralGraph(String cogxml, Map<String, String> titles, String[] relations) {}
		public void editGeneralGraph(String[] selection, boolean neighbors, boolean clear) {}
		public void loadAuthorGraph(String cogxml) {}
		public String saveAuthorGraph() { return null; }
		public boolean deleteAnnotation(Object o, boolean undoable) { return false; }
		public boolean deleteGraph(String id, boolean undoable) { return false; }
	}

	@Test
	public void theGraphsOfAPlainProjectOpenInTheEditViewsTheWorkbenchCreates() {
		TallatecPluginProject project = new PlainProject();
		// its editors paint against the current project
		assertSame(project, ProjectManager.instance().getCurrentEnvironment());
		// the view the workbench creates under the secondary id registers with the display
		// manager, which then gives it to the edition handler instead of opening another one
		PluginEditView view = new PluginEditView();
		view.updateView(project);
		assertSame(view, project.getViewHandler().insertView(view));
	}
}
