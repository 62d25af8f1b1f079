package tallatec.appli.stda.view;

import com.jidesoft.swing.JideButton;

import fr.prineno.rcr.tallatec.kernel.Assistant;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.NewAction;
import fr.prineno.rcr.tallatec.kernel.action.OpenProjectAction;
import fr.prineno.rcr.tallatec.kernel.edition.Edition;
import fr.prineno.rcr.tallatec.kernel.edition.GraphEdition;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.view.TaskView;
import fr.prineno.rcr.tallatec.util.IconFactory;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.infonode.docking.View;

public class StdaTaskView extends View implements TaskView {

	/**
	 * Kept so returnToSummary can rebuild the same view without being handed the environment
	 * again.
	 */
	private ProjectEnvironment pEnv = null;
	private ArrayList<Assistant> wizards = new ArrayList<Assistant>();
	// -1 means no current wizard
	private int current_wizard = -1;
	private JPanel panel_no_proj;
	private JPanel panel_task_list;
	private boolean no_proj = true;

	/**
	 * The look-and-feel button font, plain at 14 pt, shared by every button this view creates.
	 */
	private Font defaultFont = UIManager.getFont("Button.font").deriveFont(Font.PLAIN, 14);


	/** Creates a new instance of StdaTaskView */
	public StdaTaskView() {
		// The label is only a placeholder until the first updateView call replaces the component.
		super("Tasks", IconFactory.getViewIcon(), new JLabel("Please wait..."));
		getWindowProperties().setDockEnabled(false);
		getWindowProperties().setMinimizeEnabled(false);
		getWindowProperties().setMaximizeEnabled(false);
		getWindowProperties().setUndockEnabled(false);
		getWindowProperties().setUndockOnDropEnabled(false);
		getWindowProperties().setDragEnabled(false);
	}


	public void addWizard(Assistant assistant) {
		wizards.add(assistant);
	}

	/**
	 * Remove all wizards from the wizard view
	 */
	public void clearWizards() {
		current_wizard = -1;
		for (Assistant wizard : wizards)
			wizard.clear();
		wizards.clear();
	}

	/**
	 * Returns the current tallatec object beaing edited
	 * 
	 * @return A CGObject (or subclass)
	 */
	public CGObject getEditedObject() {
		if (current_wizard < 0)
			return null;
		Edition edition = wizards.get(current_wizard).getCurrentEdition();
		if (edition == null)
			return null;
		return edition.getEditedObject();
	}

	/**
	 * Returns the current tallatec editor beaing edited
	 * 
	 * @return A TallatecEditor
	 */
	public TallatecEditor getEditor() {
		if (current_wizard < 0)
			return null;
		Edition edition = wizards.get(current_wizard).getCurrentEdition();
		if (edition != null) {
			// Only graph editions have an editor; any other edition gives null.
			if (edition instanceof GraphEdition)
				return ((GraphEdition) edition).getEditor();
		}
		return null;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * fr.prineno.rcr.tallatec.kernel.view.TaskView#updateView(fr.prineno.rcr.tallatec.
	 * kernel.ProjectEnvironment)
	 */
	@Override
	public void updateView(ProjectEnvironment pEnv) {

		JComponent component = null;

		if (pEnv == null || pEnv.isClosed()) {
			getViewProperties().setTitle("No project");
			// Emptied so that reopening a project goes through initWizards again.
			clearWizards();
			// Must be set before getPanelNoProject, which builds its New and Open actions from
			// pEnv.
			this.pEnv = pEnv;
			component = getPanelNoProject();
			no_proj = true;

		} else {
			// Wizards are only rebuilt when coming from the "no project" state
			if (no_proj) {
				initWizards(pEnv);
				no_proj = false;
			}
			getViewProperties().setTitle("Choose a task");

			this.panel_task_list = new JPanel();
			this.panel_task_list.setLayout(new VerticalFlowLayout());

			// Button indexes follow list order, which is what current_wizard is matched against.
			int count_wiz = 0;
			for (Assistant wizard : wizards) {
				this.panel_task_list.add(this.getStarter(wizard, count_wiz++));
			}

			component = this.panel_task_list;
		}

		this.pEnv = pEnv;
		setComponent(component);
		repaint();
	}

	/**
	 * Creates the wizards of the given project environment.
	 * 
	 * @param pEnv
	 *        The implied project environment.
	 */
	protected void initWizards(ProjectEnvironment pEnv) {
		this.pEnv = pEnv;
		this.wizards.clear();
		// The list is replaced by the one the environment creates, not filled in place.
		this.wizards = pEnv.createWizards(this);
	}


	/**
	 * Returns a JPanel without any project, containing New or Open buttons.
	 * 
	 * @return The created "no project" JPanel.
	 */
	protected JPanel getPanelNoProject() {
		// The panel is built once and then reused, so its actions keep the environment present at
		// that first call. A panel first built with no environment stays empty.
		if (panel_no_proj != null)
			return panel_no_proj;

		panel_no_proj = new JPanel();
		panel_no_proj.setLayout(new VerticalFlowLayout());
		if (pEnv == null)
			return panel_no_proj; // Empty if no project defined

		// add New button
		JideButton button = new JideButton(new NewAction(pEnv));
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setButtonStyle(0);
		button.setFont(this.defaultFont);
		panel_no_proj.add(button);

		// add Open button
		JideButton button2 = new JideButton(new OpenProjectAction(pEnv));
		button2.setHorizontalAlignment(SwingConstants.LEFT);
		button2.setButtonStyle(0);
		button2.setFont(this.defaultFont);
		panel_no_proj.add(button2);

		return panel_no_proj;
	}

	/**
	 * Creates a Swing JButton starting a wizard
	 * 
	 * @param wizard
	 *        the Assistant
	 * @param index
	 *        the index of the Assistant
	 * @return the button
	 */
	public JButton getStarter(final Assistant wizard, final int index) {

		JideButton button = new JideButton(wizard.getName(), wizard.getIcon());
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setButtonStyle(0);
		button.setFont(this.defaultFont);

		button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The index is fixed when the button is made; rebuilding the list makes new
				// buttons with current indexes.
				current_wizard = index;
				getViewProperties().setTitle(wizard.getName());
				wizard.start();
			}
		});
		return button;
	}


	/**
	 * Shows the component inner view (could be the view itself)
	 * 
	 * @param comp
	 *        the new JComponent to display.
	 */
	public void showComponent(JComponent comp) {
		setComponent(comp);
		repaint();
	}

	/**
	 * Show the initial tasks view
	 */
	public void returnToSummary() {
		// Reset before updateView so no wizard is current while the task list is shown.
		current_wizard = -1;
		updateView(pEnv);
	}

}
