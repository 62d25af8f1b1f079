package fr.prineno.rcr.tallatec.kernel;

import javax.swing.JComponent;

/**
 * Where an Assistant shows its steps: the task view of the standalone program.
 */
public interface AssistantContainer {

	/**
	 * Shows the component of the current step in place of the container's content.
	 */
	public void showComponent(JComponent comp);

	/**
	 * Leaves the assistant and shows the list of tasks again.
	 */
	public void returnToSummary();
}
