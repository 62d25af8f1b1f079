package fr.prineno.rcr.tallatec.kernel;

import fr.prineno.rcr.tallatec.kernel.edition.Edition;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * A wizard offered in the task view. Subclasses set name and icon in their constructor, build their
 * steps in start() and show them through showComponent; returnToSummary hands the container back
 * to the list of tasks.
 */
public abstract class Assistant {

	protected ProjectEnvironment pEnv;

	protected AssistantContainer container;

	/**
	 * Text of the button that starts the assistant.
	 */
	protected String name;

	protected ImageIcon icon;

	public Assistant(ProjectEnvironment pEnv, AssistantContainer container) {
		this.pEnv = pEnv;
		this.container = container;
	}

	/**
	 * Shows the first step.
	 */
	public abstract void start();

	/**
	 * Forgets the steps built so far.
	 */
	public abstract void clear();

	/**
	 * @return the edition of the current step, null if the step edits nothing
	 */
	public abstract Edition getCurrentEdition();

	public String getName() {
		return name;
	}

	public ImageIcon getIcon() {
		return icon;
	}

	protected void showComponent(JComponent comp) {
		container.showComponent(comp);
	}

	protected void returnToSummary() {
		container.returnToSummary();
	}
}
