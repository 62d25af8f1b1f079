package fr.prineno.rcr.tallatec.appli.pref;

import fr.prineno.rcr.tallatec.model.property.CGOptionProperty;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The preferences (Tools &gt; Preferences): one tab per section of the profile, holding the editor
 * of each option property under its title. OK runs each property, which reads its editor back
 * into the profile; Cancel leaves the profile as it was. The editors are built again each time the
 * dialog is shown, so they always start from the profile.
 */
public class PreferencesDialog extends JDialog {

	private Map<String, Map<String, CGOptionProperty>> profiles;

	/**
	 * false when a profile given to the program takes priority: the options are then only shown
	 */
	private boolean editable;

	/**
	 * the properties whose editor is shown
	 */
	private ArrayList<CGOptionProperty> shown = new ArrayList<CGOptionProperty>();

	/**
	 * @param profiles
	 *            the option properties by section, then by key
	 * @param editable
	 *            false to show the options without letting them change
	 */
	public PreferencesDialog(JFrame frame, Map<String, Map<String, CGOptionProperty>> profiles, boolean editable) {
		super(frame, "Preferences", true);
		this.profiles = profiles;
		this.editable = editable;
		buildContent();
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible)
			buildContent();
		super.setVisible(visible);
	}

	private void buildContent() {
		shown.clear();
		JTabbedPane tabs = new JTabbedPane();
		for (Map.Entry<String, Map<String, CGOptionProperty>> section : profiles.entrySet()) {
			JPanel tab = new JPanel();
			tab.setLayout(new BoxLayout(tab, BoxLayout.Y_AXIS));
			for (CGOptionProperty property : section.getValue().values()) {
				JComponent editor = property.createEditorComponent();
				// properties without an editor, such as the application information, are not shown
				if (editor == null)
					continue;
				if (!editable)
					disable(editor);
				JPanel panel = new JPanel(new BorderLayout());
				panel.setBorder(BorderFactory.createTitledBorder(property.getEditString()));
				panel.add(editor, BorderLayout.CENTER);
				tab.add(panel);
				shown.add(property);
			}
			// the options keep their height at the top of the tab
			JPanel top = new JPanel(new BorderLayout());
			top.add(tab, BorderLayout.NORTH);
			if (tab.getComponentCount() > 0)
				tabs.addTab(section.getKey(), top);
		}

		JPanel buttons = new JPanel();
		if (editable) {
			JButton ok = new JButton("OK");
			ok.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					for (CGOptionProperty property : shown)
						property.run();
					setVisible(false);
				}
			});
			buttons.add(ok);
			getRootPane().setDefaultButton(ok);
		}
		JButton cancel = new JButton(editable ? "Cancel" : "Close");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		buttons.add(cancel);

		getContentPane().removeAll();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	private static void disable(Component c) {
		c.setEnabled(false);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				disable(child);
	}
}
