package fr.prineno.rcr.tallatec.plugin;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.view.TallatecView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Base of the plug-in's workbench views: an Eclipse view showing a Swing component. The SWT part
 * holds an embedded composite, and the SWT_AWT bridge gives it an AWT frame in which the
 * component of the view is shown; setComponent replaces that component.
 */
public abstract class PluginTallatecView extends ViewPart implements TallatecView {

	/** The project shown by the view, set by updateView. */
	protected TallatecPluginProject last_pEnv = null;

	/** True when the component is shown inside a scroll pane. */
	private boolean scrollable;

	/** The SWT composite embedding the AWT frame, null until createPartControl. */
	private Composite embedded = null;

	/** The AWT frame of the bridge, null until createPartControl. */
	private Frame frame = null;

	/** The Swing component shown by the view. */
	private JComponent component = null;

	/**
	 * @param scrollable
	 *            true to show the component inside a scroll pane
	 */
	public PluginTallatecView(boolean scrollable) {
		this.scrollable = scrollable;
	}

	/**
	 * Adds the view's own actions to its toolbar.
	 */
	public abstract void addTallatecActions(IToolBarManager manager);

	public abstract void updateView(ProjectEnvironment pEnv);

	/**
	 * @return the Swing component showing the current state of the view
	 */
	protected abstract JComponent createComponent();

	/**
	 * Creates the embedded composite and its AWT frame, fills the toolbar and shows the
	 * component, or the one built from the current state when none was set before.
	 */
	public void createPartControl(Composite parent) {
		embedded = new Composite(parent, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		frame = SWT_AWT.new_Frame(embedded);
		frame.setLayout(new BorderLayout());
		addTallatecActions(getViewSite().getActionBars().getToolBarManager());
		if (component == null)
			component = createComponent();
		showComponent();
	}

	/**
	 * Replaces the component shown by the view. Before createPartControl, the component is only
	 * kept and is shown once the frame exists.
	 */
	public void setComponent(JComponent component) {
		this.component = component;
		if (frame != null)
			showComponent();
	}

	/**
	 * Puts the current component into the frame on the AWT event thread.
	 */
	private void showComponent() {
		final Frame f = frame;
		final Component c = (scrollable) ? new JScrollPane(component) : component;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				f.removeAll();
				if (c != null)
					f.add(c, BorderLayout.CENTER);
				f.validate();
				f.repaint();
			}
		});
	}

	public Component getComponent() {
		return component;
	}

	/**
	 * @return the AWT frame of the bridge, to parent the dialogs, null before createPartControl
	 */
	public Frame getFrame() {
		return frame;
	}

	/**
	 * Closes the view in its workbench page; nothing is saved.
	 */
	public void closeWithAbort() throws Exception {
		getSite().getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				getSite().getPage().hideView(PluginTallatecView.this);
			}
		});
	}

	/**
	 * Activates the view in its workbench page, which gives it the focus.
	 */
	public void restoreFocus() {
		getSite().getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				getSite().getPage().activate(PluginTallatecView.this);
			}
		});
	}

	public void setFocus() {
		if (embedded != null)
			embedded.setFocus();
	}
}
