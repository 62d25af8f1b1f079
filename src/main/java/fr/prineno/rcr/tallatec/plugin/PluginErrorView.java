/*
 * Shows error messages in a red MessageTablePanel built for the current project. updateView
 * rebuilds the panel from the given environment, replacing any earlier table; every addMessage
 * overload and clearMessages forwards to that table and does nothing while there is none.
 */
package fr.prineno.rcr.tallatec.plugin;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.dialog.MessageTablePanel;
import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.kernel.view.ErrorsView;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.Color;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.eclipse.jface.action.IToolBarManager;

public class PluginErrorView extends PluginTallatecView implements ErrorsView {
	public static final String ID="ErrorView";
	protected ImageIcon editing_icon = IconFactory.getImageIcon("edit.gif");
	private MessageTablePanel table = null;
	
	public PluginErrorView() {
		super(false);
	}

	@Override
	public void addTallatecActions(IToolBarManager manager) {
	}

	@Override
	public void updateView(ProjectEnvironment pEnv) {
		// The environment must be a TallatecPluginProject, or this cast throws ClassCastException.
		last_pEnv = (TallatecPluginProject) pEnv;
		setComponent(createComponent());
	}

	protected JComponent createComponent() {
		// Cleared first so that, with no project loaded, the message methods become no-ops instead
		// of writing to a stale table.
		table = null;
		if (last_pEnv == null) return new JLabel("No project loaded");
		table = new MessageTablePanel(last_pEnv, Color.red);
		return table;
	}

	public void addMessage(CGObject graph, Vector concerned_objs, CGObjectProperty property, Vector actions) {
		if (table != null) {
			table.addMessage(graph, concerned_objs, property, actions);
		}
	}

	public void addMessage(CGObject graph, Vector concerned_objs, int message_type, String message, Vector actions) {
		if (table != null) {
			table.addMessage(graph, concerned_objs, message_type, message, actions);
		}
	}

	public void addMessage(int num_hierarchy, Vector concerned_objs, CGObjectProperty property, Vector actions) {
		if (table != null) {
			table.addMessage(num_hierarchy, concerned_objs, property, actions);
		}
	}

	public void addMessage(int num_hierarchy, Vector concerned_objs, int message_type, String message, Vector actions) {
		if (table != null) {
			table.addMessage(num_hierarchy, concerned_objs, message_type, message, actions);
		}
	}

	public void addMessage(int message_type, String message, Vector actions) {
		if (table != null) {
			table.addMessage(message_type, message, actions);
		}
	}

	public void clearMessages() {
		if (table != null) {
			table.clearMessages();
		}
	}
	
	public int getMessageCount() {
		if (table != null) {
			return table.getMessageCount();
		}
		// -1 tells "no table" apart from an empty table, which reports its own count.
		return -1;
	}
}
