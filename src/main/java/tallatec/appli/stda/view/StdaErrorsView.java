/*
 * Shows analysis error messages in a MessageTablePanel built for the current project environment.
 * Until an environment is given, or when it is null, a plain label is shown instead. The
 * addMessage overloads, clearMessages and getMessageCount all pass their call to that table. While
 * no table has been built yet, they do nothing, and getMessageCount returns -1.
 */
package tallatec.appli.stda.view;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.dialog.MessageTablePanel;
import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.kernel.view.ErrorsView;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.infonode.docking.View;

/**
 * StdaErrorsView is the errors view for Standalone Coguibis Application
 * It contains a MessageTablePanel to display analyse errors 
 *
 */
public class StdaErrorsView extends View implements ErrorsView{
	/**
	 * last project loaded
	 */
	private ProjectEnvironment pEnv = null;

	/**
	 * the MessageTablePanel to display errors
	 */
	private MessageTablePanel table = null;

	public StdaErrorsView() {
		super("Errors", IconFactory.getViewIcon(), new JLabel("waiting for error list"));
	}

	/**
	 * The check is on reference identity. Passing the same environment again keeps the existing
	 * table and the messages it already holds. A different one replaces the whole component.
	 */
	public void updateView(ProjectEnvironment pEnv) {
		if (this.pEnv != pEnv) {
			this.pEnv = pEnv;
			setComponent(createComponent());
		}
	}

	protected JComponent createComponent() {
		if (pEnv == null) {
			return new JLabel("No project loaded");
		}
		
		// The table is kept in a field so that the forwarding methods below can reach it. Red is
		// the colour handed to the panel.
		table=new MessageTablePanel(pEnv, Color.red);
		return table;
	}

	/**
	 * Messages sent before any table exists are dropped silently rather than queued.
	 */
	public void addMessage(CGObject graph, Vector concerned_objs, CGObjectProperty property, Vector actions){
		if (table != null)
			table.addMessage(graph,concerned_objs,property,actions);
	}
	public void addMessage(CGObject graph, Vector concerned_objs, int message_type, String message, Vector actions){
		if (table != null)
			table.addMessage(graph, concerned_objs,message_type, message, actions);
	}
	
	
	public void addMessage(int num_hierarchy, Vector concerned_objs, CGObjectProperty property, Vector actions){
		if (table != null)
			table.addMessage(num_hierarchy, concerned_objs,property, actions);
	}
	public void addMessage(int num_hierarchy, Vector concerned_objs, int message_type,  String message, Vector actions){
		if (table != null)
			table.addMessage(num_hierarchy, concerned_objs, message_type,message, actions);
	}
	
	public void addMessage(int message_type,  String message, Vector actions){
		if (table != null)
			table.addMessage(message_type, message, actions);
	}
	
	public void clearMessages(){
		if (table != null)
			table.clearMessages();
	}

	/**
	 * A result of -1 tells "no table yet" apart from a table that holds 0 messages.
	 */
	public int getMessageCount(){
		if (table != null)
			return table.getMessageCount();
		else return -1;
	}

}
