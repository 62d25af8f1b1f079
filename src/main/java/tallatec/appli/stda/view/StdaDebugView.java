package tallatec.appli.stda.view;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.view.DebugView;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;

import net.infonode.docking.View;

/**
 * StdaDebugView is the debugView for Standalone Coguibis
 *
 */
public class StdaDebugView extends View implements DebugView {
	/**
	 * last hierarchy loaded
	 */
	private ProjectEnvironment last_pEnv = null;

	/**
	 * displayed object (graph/rule or vocabulary)
	 */
	private CGObject currentCGObject = null;

	/**
	 * JTree Component for abstract object display
	 */
	private JTree tree;

	/**
	 * used to be notified by editor's selection change
	 */
	private TallatecEditor currentEditor = null;

	/**
	 * Creates the Debug View, which cannot be docked, minimized,
	 * maximized, undocked or dragged
	 */
	public StdaDebugView() {
		// Starts with a placeholder label; the real content is set later through setComponent.
		super("Debug", IconFactory.getViewIcon(), new JLabel("TallaTec 1.0"));
		getWindowProperties().setDockEnabled(false);
		getWindowProperties().setMinimizeEnabled(false);
		getWindowProperties().setMaximizeEnabled(false);
		getWindowProperties().setUndockEnabled(false);
		getWindowProperties().setUndockOnDropEnabled(false);
		// Together with the calls above, this keeps the view fixed in place.
		getWindowProperties().setDragEnabled(false);
		
	}

	/*
	 * editor changes are ignored
	 */
	public void editorChanged(TallatecEditor ed, boolean selection, boolean move) {
	}

	/**
	 * Creates the rendering component
	 * @return Component the rendering component
	 */
	protected Component createComponent() {
		// Without a project there is nothing to show, so a plain label is returned.
		if (last_pEnv == null) {
			return new JLabel("No hierarchy loaded");
		}

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JLabel label = new JLabel();
		panel.add(new JScrollPane(tree), BorderLayout.CENTER);
		panel.add(label, BorderLayout.SOUTH);
		label.setFont(new Font("SansSerif", Font.PLAIN, 11));
		return panel;
	}

	
	/**
	 * displays that the debug mode is off
	 * 
	 * @param pEnv
	 *            current Project Environment
	 */
	public void updateView(ProjectEnvironment pEnv) {
		// The given project is ignored; this view always reports that debug mode is off.
		setComponent(new JLabel("debug mode off"));
	}
}
