package fr.prineno.rcr.tallatec.plugin.annotation;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.edition.Edition;
import fr.prineno.rcr.tallatec.kernel.edition.GraphEdition;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.view.GraphEditionView;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.plugin.IResourceItem;
import fr.prineno.rcr.tallatec.util.TallatecUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * The workbench view "AnnotationView": it edits the annotation graph of a resource, one of its
 * nested graphs at a time, in the Swing editor shown through the SWT_AWT bridge.
 */
public class AnnotationView extends ViewPart implements GraphEditionView {

	public static final String ID = "AnnotationView";

	/** The project shown by the view, set by updateView */
	protected AnnotationProject last_pEnv = null;

	/** The annotation graph opened, null when none */
	private CGObject currentAnnotation = null;

	/** The editor shown, null when none */
	private TallatecEditor editor = null;

	private Composite embedded = null;

	private Frame frame = null;

	private JComponent component = new JLabel("No annotation opened");

	/**
	 * Embeds an AWT frame in the view and shows the component in it.
	 */
	public void createPartControl(Composite parent) {
		embedded = new Composite(parent, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		frame = SWT_AWT.new_Frame(embedded);
		frame.setLayout(new BorderLayout());
		showComponent();
	}

	/**
	 * Registers the view with the annotation view handler of the project.
	 */
	public void updateView(ProjectEnvironment pEnv) {
		last_pEnv = (AnnotationProject) pEnv;
		if (last_pEnv != null)
			((AnnotationViewHandler) last_pEnv.getViewHandler()).setAnnotationView(this);
		if (getSite() != null)
			getSite().setSelectionProvider(last_pEnv);
		component = createComponent();
		showComponent();
	}

	/**
	 * Opens the annotation graph of a resource, in the nested graph of the dimension selected.
	 */
	public void openAnnotation(CGObject annotation) {
		currentAnnotation = annotation;
		IResourceItem item = null;
		for (IResourceItem resource : last_pEnv.getResourceItems()) {
			if (resource.getId().equals(annotation.getId())) {
				item = resource;
				break;
			}
		}
		((AnnotationViewHandler) last_pEnv.getViewHandler()).editAnnotation(annotation, item);
	}

	/**
	 * Saves the open editions into the graphs of the project.
	 */
	public void saveAnnotation() throws Exception {
		if (last_pEnv != null)
			last_pEnv.saveEditions();
	}

	public CGObject getCurrentAnnotation() {
		return currentAnnotation;
	}

	/**
	 * Closes the editions of the annotation without saving them.
	 */
	public void closeAnnotation() {
		currentAnnotation = null;
		last_pEnv.getEditionHandler().closeEditors(true);
		changeEditor(null);
	}

	/**
	 * Shows the given editor, or a placeholder for null.
	 */
	public void changeEditor(TallatecEditor editor) {
		this.editor = editor;
		component = createComponent();
		showComponent();
	}

	/**
	 * Shows the open editor of the graph with this id.
	 * 
	 * @return the editor, null when the graph is not open
	 */
	public TallatecEditor selectEditor(String id) {
		TallatecEditor ed = last_pEnv.getEditionHandler().getEditor(id);
		if (ed != null)
			changeEditor(ed);
		return ed;
	}

	protected JComponent createComponent() {
		if (editor == null)
			return new JLabel("No annotation opened");
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(editor.getComponent()), BorderLayout.CENTER);
		TallatecUtils.addToolBarsToEditor(panel, last_pEnv.createCGToolBar(editor, true), editor);
		TallatecUtils.addSearchToolToEditor(panel, editor);
		return panel;
	}

	/**
	 * Puts the component into the frame on the AWT event thread, once the frame exists.
	 */
	private void showComponent() {
		if (frame == null)
			return;
		final JComponent c = component;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.removeAll();
				frame.add(c, BorderLayout.CENTER);
				frame.validate();
				frame.repaint();
			}
		});
	}

	public TallatecEditor getEditor() {
		return editor;
	}

	/**
	 * The object of the open edition whose editor is shown, null when none.
	 */
	public CGObject getCurrentEditedObject() {
		if (last_pEnv == null || editor == null)
			return null;
		for (Iterator<Edition> it = last_pEnv.getEditionHandler().getEditionIterator(); it.hasNext();) {
			Edition edition = it.next();
			if (edition instanceof GraphEdition && ((GraphEdition) edition).getEditor() == editor)
				return edition.getEditedObject();
		}
		return null;
	}

	/**
	 * Closes the edition shown without saving it.
	 */
	public void closeWithAbort() throws Exception {
		for (Iterator<Edition> it = last_pEnv.getEditionHandler().getEditionIterator(); it.hasNext();) {
			Edition edition = it.next();
			if (edition instanceof GraphEdition && ((GraphEdition) edition).getEditor() == editor) {
				edition.close();
				it.remove();
			}
		}
		changeEditor(null);
	}

	public void restoreFocus() {
		getSite().getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				getSite().getPage().activate(AnnotationView.this);
			}
		});
	}

	public void setFocus() {
		if (embedded != null)
			embedded.setFocus();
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

	public String getId() {
		return ID;
	}

	public void setDirty(boolean b) {
	}

	public int getViewId() {
		return 0;
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}
}
