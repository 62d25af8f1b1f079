package fr.prineno.rcr.tallatec.kernel;

import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.view.DebugView;
import fr.prineno.rcr.tallatec.kernel.view.EditionTallatecView;
import fr.prineno.rcr.tallatec.kernel.view.ErrorsView;
import fr.prineno.rcr.tallatec.kernel.view.IndividualView;
import fr.prineno.rcr.tallatec.kernel.view.ProjectView;
import fr.prineno.rcr.tallatec.kernel.view.PropertyView;
import fr.prineno.rcr.tallatec.kernel.view.ResultsView;
import fr.prineno.rcr.tallatec.kernel.view.TallatecView;
import fr.prineno.rcr.tallatec.kernel.view.TaskView;
import fr.prineno.rcr.tallatec.kernel.view.TypeView;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JMenu;

/**
 * Gives access to the views of the user interface: the static views listed in STATIC_VIEW and the
 * edition views, which are keyed by the id of the edited object. ViewManager implements it for the
 * standalone program.
 */
public interface ViewHandler {

	/**
	 * The views that always exist. Each one has its own id, from 1 up to values().length, so the
	 * edition views can number themselves after them.
	 */
	public enum STATIC_VIEW {
		RESULTS, ERRORS, CONCEPTTYPES, RELATIONTYPES, GRAPHTYPES, CONSOLE, PROJECT, TASK, PROPERTY, DEBUG, INDIVIDUALS, GRAPH;

		/**
		 * @return the id of the view, ordinal() + 1
		 */
		public int getId() {
			return ordinal() + 1;
		}
	}

	/**
	 * @return the edition view carrying the given id, null if none is open
	 */
	public EditionTallatecView getEditionView(String id);

	/**
	 * @return the type view of the given kind (2: concepts, 4: relations, 6: nesting), null
	 *         otherwise
	 */
	public TypeView getTypeView(int type);

	public Frame getFrame();

	public Component getMainComponent();

	/**
	 * Adds an edition view, or only focuses it when it is already shown.
	 */
	public EditionTallatecView insertView(EditionTallatecView view);

	public TallatecEditor getFocusedEditor();

	public TallatecView getFocusedEditorView();

	public TallatecEditor selectEditor(String id);

	/**
	 * @return false if no module view carries this id
	 */
	public boolean selectModule(String id);

	public ErrorsView getErrorView();

	public ResultsView getResultView();

	public PropertyView getPropertyView();

	public DebugView getDebugView();

	public TypeView getConceptTypeView();

	public TypeView getRelationTypeView();

	public TypeView getNestingTypeView();

	public TaskView getTaskView();

	public ProjectView getProjectView();

	public IndividualView getIndividualView();

	/**
	 * Clears the static views and closes the edition views.
	 */
	public void closeAll();

	public void addViewMenuActions(JMenu menu);

	/**
	 * @return the status bar label
	 */
	public JLabel getDescriptionLabel();
}
