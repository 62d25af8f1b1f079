package fr.prineno.rcr.tallatec.kernel.dialog;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import com.jidesoft.hints.ListDataIntelliHints;

/**
 * Modal dialog choosing a type of a hierarchy, by typing its label (with completion) or by
 * picking it in the tree. In mode 0 ("change by name") every type of the hierarchy can be chosen;
 * in mode 1 ("specialize") only the current type and the types below it. getType_2() gives the
 * chosen type, or null when the dialog was cancelled.
 */
@SuppressWarnings("serial")
public class ChooseTypeDialog extends JDialog {

	/** Mode choosing any type by its name. */
	public static final int BY_NAME = 0;

	/** Mode choosing the current type or one of its subtypes. */
	public static final int SPECIALIZE = 1;

	protected ProjectEnvironment pEnv;

	protected HierarchyProperty hprop;

	/** the type the choice starts from; null for none */
	protected CGObject current;

	protected int mode = BY_NAME;

	/** the chosen type; null until OK is pressed on a known type */
	protected CGObject type_2 = null;

	private final JTextField nameField = new JTextField(25);

	private final JTree tree = new JTree(new DefaultMutableTreeNode());

	private final JLabel messageLabel = new JLabel(" ");

	private ListDataIntelliHints hints;

	public ChooseTypeDialog(ProjectEnvironment pEnv, HierarchyProperty hprop) {
		this(pEnv, hprop, null);
	}

	/**
	 * @param current the type the choice starts from, or null
	 */
	public ChooseTypeDialog(ProjectEnvironment pEnv, HierarchyProperty hprop, CGObject current) {
		super(pEnv.getFrame(), "Choose a type", true);
		this.pEnv = pEnv;
		this.hprop = hprop;
		this.current = current;
		init();
		setCurrentMode(BY_NAME);
	}

	private void init() {
		Font font = new Font("SansSerif", Font.PLAIN, 11);
		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		JPanel north = new JPanel(new BorderLayout(5, 2));
		JLabel nameLabel = new JLabel("Type name:");
		nameLabel.setFont(font);
		north.add(nameLabel, BorderLayout.WEST);
		north.add(nameField, BorderLayout.CENTER);
		messageLabel.setFont(font);
		messageLabel.setForeground(Color.red);
		north.add(messageLabel, BorderLayout.SOUTH);
		content.add(north, BorderLayout.NORTH);

		tree.setFont(font);
		tree.setShowsRootHandles(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// Picking a node writes its label in the name field, which is what OK reads.
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				CGObject type = typeOf(tree.getLastSelectedPathComponent());
				if (type != null) {
					nameField.setText((String) type.getPropertyValue("LABEL"));
				}
			}
		});
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && typeOf(tree.getLastSelectedPathComponent()) != null) {
					ok();
				}
			}
		});
		JScrollPane scroll = new JScrollPane(tree);
		scroll.setPreferredSize(new Dimension(300, 250));
		content.add(scroll, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton(new AbstractAction("OK") {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		AbstractAction cancelAction = new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		};
		buttons.add(okButton);
		buttons.add(new JButton(cancelAction));
		content.add(buttons, BorderLayout.SOUTH);

		setContentPane(content);
		getRootPane().setDefaultButton(okButton);
		getRootPane().registerKeyboardAction(cancelAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
	}

	/**
	 * @param mode 0 to choose any type by name, 1 to choose the current type or a subtype
	 */
	public void setCurrentMode(int mode) {
		this.mode = mode;
		setTitle(mode == SPECIALIZE ? "Specialize type" : "Change type by name");

		// In mode 1 the tree starts at the current type; otherwise it shows the whole hierarchy
		// below its hidden root.
		TreeNode root = hprop.getRoot();
		boolean rootVisible = false;
		if (mode == SPECIALIZE && current != null && hprop.searchNodeById(current.getId()) != null) {
			root = hprop.searchNodeById(current.getId());
			rootVisible = true;
		}
		tree.setModel(new DefaultTreeModel(root));
		tree.setRootVisible(rootVisible);
		for (int i = 0; i < tree.getRowCount() && i < 50; i++) {
			tree.expandRow(i);
		}

		List<String> labels = new ArrayList<String>();
		for (Enumeration e = ((DefaultMutableTreeNode) root).preorderEnumeration(); e.hasMoreElements();) {
			CGObject type = typeOf(e.nextElement());
			if (type != null && !labels.contains(type.getPropertyValue("LABEL"))) {
				labels.add((String) type.getPropertyValue("LABEL"));
			}
		}
		Collections.sort(labels);
		if (hints == null) {
			hints = new ListDataIntelliHints(nameField, labels);
		} else {
			hints.setCompletionList(labels);
		}

		nameField.setText(current == null ? "" : (String) current.getPropertyValue("LABEL"));
		nameField.selectAll();
		messageLabel.setText(" ");
		pack();
	}

	/**
	 * @return the chosen type, or null if the dialog was cancelled
	 */
	public CGObject getType_2() {
		return type_2;
	}

	/**
	 * The type of the hierarchy named by its label (or, failing that, its id). In mode 1 it must
	 * be the current type or below it.
	 * 
	 * @return the type, or null if there is no such type in the current mode
	 */
	protected CGObject typeForName(String name) {
		String label = name.trim();
		CGObject type = hprop.searchByLabel(label);
		if (type == null) {
			type = hprop.searchById(label);
		}
		if (type != null && mode == SPECIALIZE && current != null && !hprop.isPrimitiveKindOf(type, current)) {
			return null;
		}
		return type;
	}

	private void ok() {
		CGObject type = typeForName(nameField.getText());
		if (type == null) {
			messageLabel.setText(mode == SPECIALIZE && current != null ? "\"" + nameField.getText().trim()
					+ "\" is not a subtype of " + current.getPropertyValue("LABEL") : "Unknown type \""
					+ nameField.getText().trim() + "\"");
			return;
		}
		type_2 = type;
		setVisible(false);
	}

	private void cancel() {
		type_2 = null;
		setVisible(false);
	}

	private static CGObject typeOf(Object node) {
		if (node instanceof HierarchyProperty.HNode) {
			return ((HierarchyProperty.HNode) node).cog;
		}
		return null;
	}
}
