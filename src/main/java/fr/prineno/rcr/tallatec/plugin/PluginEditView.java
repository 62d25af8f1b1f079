package fr.prineno.rcr.tallatec.plugin;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.edition.Edition;
import fr.prineno.rcr.tallatec.kernel.edition.GraphEdition;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.view.GraphEditionView;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.util.TallatecUtils;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.rmi.dgc.VMID;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * The workbench view "EditView", opened once per edited graph, rule or hierarchy. The workbench
 * creates each instance under a secondary id, which becomes the id of the view; the edition
 * handler then gives it its editor.
 */
public class PluginEditView extends PluginTallatecView implements GraphEditionView {

	public static final String ID = "EditView";

	/** The id of the view, the secondary id of its workbench part */
	private String id;

	/** The editor shown, null until changeEditor */
	private TallatecEditor editor = null;

	/**
	 * A view built by the edition handler gets a new id, under which the workbench then opens its
	 * own instance.
	 */
	public PluginEditView() {
		super(false);
		// a secondary id cannot contain a colon
		id = new VMID().toString().replace(':', '_');
	}

	/**
	 * The instance created by the workbench takes its secondary id as id.
	 */
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		if (site.getSecondaryId() != null)
			id = site.getSecondaryId();
	}

	public String getId() {
		return id;
	}

	/**
	 * Shows the given editor in the view.
	 */
	public void changeEditor(TallatecEditor editor) {
		this.editor = editor;
		setComponent(createComponent());
	}

	public TallatecEditor getEditor() {
		return editor;
	}

	@Override
	public void addTallatecActions(IToolBarManager manager) {
	}

	/**
	 * Registers the view with the display manager of the project, which finds its editors by the
	 * view's id.
	 */
	@Override
	public void updateView(ProjectEnvironment pEnv) {
		last_pEnv = (TallatecPluginProject) pEnv;
		if (last_pEnv != null && last_pEnv.getViewHandler() instanceof AnotherDisplayManager)
			((AnotherDisplayManager) last_pEnv.getViewHandler()).addEditorView(this);
		if (getSite() != null)
			getSite().setSelectionProvider(last_pEnv);
		setComponent(createComponent());
	}

	/**
	 * The editor with the project's graph toolbar and its annotation toolbar, or a placeholder label.
	 */
	protected JComponent createComponent() {
		if (editor == null)
			return new JLabel("No graph attached to this view");
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(editor.getComponent()), BorderLayout.CENTER);
		TallatecUtils.addToolBarsToEditor(panel, (last_pEnv != null) ? last_pEnv.createCGToolBar(editor, true) : null,
				editor);
		TallatecUtils.addSearchToolToEditor(panel, editor);
		return panel;
	}

	/**
	 * The object of the edition whose editor is shown, null when none.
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
	 * The view is forgotten by the display manager when the workbench closes it.
	 */
	public void dispose() {
		if (last_pEnv != null && last_pEnv.getViewHandler() instanceof AnotherDisplayManager)
			((AnotherDisplayManager) last_pEnv.getViewHandler()).removeEditorView(id);
		super.dispose();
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
