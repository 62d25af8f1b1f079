/*
 * Keeps one MessageTablePanel for the current project environment and passes message calls through
 * to it. updateView rebuilds the component only when the environment changes, and createComponent
 * either builds a new table or sets it to null and returns a placeholder label. Each addMessage
 * overload and clearMessages checks the table first, so nothing reaches a table until updateView
 * has received a non-null environment.
 */
package fr.prineno.rcr.tallatec.plugin;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.dialog.MessageTablePanel;
import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.kernel.view.ResultsView;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.eclipse.jface.action.IToolBarManager;

/**
 * Message list for the current project. All messages are ignored while no project is loaded.
 */
public class PluginResultView extends PluginTallatecView implements
		ResultsView {

	public static final String ID = "ResultView";

	private MessageTablePanel table = null;

	public PluginResultView() {
		super(false);
	}

	@Override
	public void addTallatecActions(IToolBarManager manager) {

	}

	@Override
	public void updateView(ProjectEnvironment pEnv) {
		// A new environment replaces the table, so messages from the previous project are dropped.
		if (last_pEnv != pEnv) {
			// A non-null environment must be a TallatecPluginProject, or this cast throws. It is
			// assigned before createComponent, which reads last_pEnv to decide what to build.
			last_pEnv = (TallatecPluginProject) pEnv;
			setComponent(createComponent());
		}
	}
	
	protected JComponent createComponent() {
		if (last_pEnv == null){
			// Clearing the table here means later addMessage and clearMessages calls skip the
			// previous project's panel instead of writing to it.
			table = null;
			return new JLabel("No project loaded");	
		} else {
			table = new MessageTablePanel(last_pEnv,Color.black);
			return table;
		}
	}

	public void addMessage(CGObject graph, Vector concerned_objs,CGObjectProperty property, Vector actions) {
		if (table!=null)
			table.addMessage(graph,concerned_objs,property,actions);
	}

	public void addMessage(CGObject graph, Vector concerned_objs, int message_type, String message, Vector actions) {
		// Delegates to the six-argument overload with a null graphSet.
		addMessage(graph,concerned_objs,message_type,message,actions,null);
	}

	public void addMessage(CGObject graph, Vector concerned_objs, int message_type, String message, Vector actions, CGObject graphSet) {
		if (table!=null)
			table.addMessage(graph,concerned_objs,message_type,message,actions,graphSet);
	}

	public void addMessage(int num_hierarchy, Vector concerned_objs,CGObjectProperty property, Vector actions) {
		if (table!=null)
			table.addMessage(num_hierarchy,concerned_objs,property,actions);
	}

	public void addMessage(int num_hierarchy, Vector concerned_objs, int message_type, String message, Vector actions) {
		if (table!=null)
			table.addMessage(num_hierarchy,concerned_objs,message_type,message,actions);
	}

	public void addMessage(int message_type, String message, Vector actions) {
		if (table!=null)
			table.addMessage(message_type,message,actions);

	}

	/**
	 * Clears only the current table; does nothing while no project is loaded.
	 */
	public void clearMessages() {
		if (table!=null)
			table.clearMessages();
	}

	/**
	 * Returns -1 when no table exists, so "no project" can be told apart from zero messages.
	 */
	public int getMessageCount() {
		if (table!=null)
			return table.getMessageCount();
		return -1;
	}
}
