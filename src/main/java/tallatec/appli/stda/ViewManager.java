package tallatec.appli.stda;

import tallatec.appli.stda.view.StdaDebugView;
import tallatec.appli.stda.view.StdaEditionTallatecView;
import tallatec.appli.stda.view.StdaErrorsView;
import tallatec.appli.stda.view.StdaIndividualView;
import tallatec.appli.stda.view.StdaProjectView;
import tallatec.appli.stda.view.StdaPropertyView;
import tallatec.appli.stda.view.StdaResultsView;
import tallatec.appli.stda.view.StdaTaskView;
import tallatec.appli.stda.view.StdaTypeView;

import fr.prineno.rcr.tallatec.kernel.ViewHandler;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.view.TallatecView;
import fr.prineno.rcr.tallatec.kernel.view.DebugView;
import fr.prineno.rcr.tallatec.kernel.view.EditionTallatecView;
import fr.prineno.rcr.tallatec.kernel.view.ErrorsView;
import fr.prineno.rcr.tallatec.kernel.view.GraphEditionView;
import fr.prineno.rcr.tallatec.kernel.view.IndividualView;
import fr.prineno.rcr.tallatec.kernel.view.ModuleEditionView;
import fr.prineno.rcr.tallatec.kernel.view.ProjectView;
import fr.prineno.rcr.tallatec.kernel.view.PropertyView;
import fr.prineno.rcr.tallatec.kernel.view.ResultsView;
import fr.prineno.rcr.tallatec.kernel.view.TaskView;
import fr.prineno.rcr.tallatec.kernel.view.TypeView;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.OperationAbortedException;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.infonode.docking.ViewSerializer;
import net.infonode.docking.WindowBar;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.ShapedGradientDockingTheme;
import net.infonode.docking.title.DockingWindowTitleProvider;
import net.infonode.docking.title.SimpleDockingWindowTitleProvider;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.MixedViewHandler;
import net.infonode.docking.util.PropertiesUtil;
import net.infonode.docking.util.ViewMap;
import net.infonode.util.Direction;

/**
 * Manage all views used in GUI, built on the InfoNode Docking Windows
 * library.
 */
public class ViewManager implements ViewHandler {

	// ------------------------------------------------
	// Fields
	// -----------------------------------------------
	protected final JFrame frame = new JFrame("TallaTec 1.0");

	/**
	 * Status bar shown along the bottom of the frame and exposed through getDescriptionLabel.
	 */
	private JLabel descriptionLabel = null;

	/** Title bar style window properties. */
	final RootWindowProperties titleBarStyleProperties = PropertiesUtil
			.createTitleBarStyleRootWindowProperties();

	/**
	 * Root window containing all views.
	 */
	private RootWindow rootWindow;

	/**
	 * Tab window holding the task view and the editors. loadLayout may replace it with another
	 * window.
	 */
	TabWindow editorTabWindow;

	/**
	 * Mapping of all existing views.
	 */
	private ViewMap viewMap = new ViewMap();

	/**
	 * Opened views (table + graph)
	 */
	private HashMap<String, DockingWindow> dynamicViews = new HashMap<String, DockingWindow>();

	/** Docking windows properties. */
	private RootWindowProperties properties = new RootWindowProperties();

	/**
	 * Theme whose root window properties are currently inherited. setTheme relies on it to swap
	 * themes.
	 */
	private DockingWindowsTheme currentTheme = new ShapedGradientDockingTheme();

	/**
	 * Initialize views and load the config. file if any.
	 */
	public ViewManager() {

		final ImageIcon icon = IconFactory.getImageIcon("logo_tallatec.png");

		frame.setIconImage(icon.getImage());

		descriptionLabel = new JLabel("Ready...");
		descriptionLabel.setBorder(BorderFactory.createEtchedBorder());
		descriptionLabel.setFont(new Font("Dialog", Font.BOLD, 10));

		frame.getContentPane().add(descriptionLabel, BorderLayout.SOUTH);

		// Added before the root window is built, which is why the title bar menu item starts out
		// selected.
		properties.addSuperObject(titleBarStyleProperties);

		// Must run before the layout is loaded, because both setDefaultLayout and loadLayout use
		// rootWindow and editorTabWindow.
		createRootWindow();

		// Load setting
		try {
			// Falls back to the working directory when user.home is not set.
			final String homeDirectory = System.getProperty("user.home", ".");
			String fsep = System.getProperty("file.separator");
			if (fsep == null) {
				fsep = "/";
			}

			File file = new File(homeDirectory + fsep + "tallatec.prefs");

			@SuppressWarnings("resource")
			XMLDecoder decode = new XMLDecoder(new BufferedInputStream(
					new FileInputStream(file)));

			// Expects the single byte array written by saveLayout. A missing file, or one holding
			// anything else, ends in the catch below.
			byte[] layoutBytes;
			try {
				layoutBytes = (byte[]) decode.readObject();
			} finally {
				decode.close();
			}

			if (layoutBytes == null)
				setDefaultLayout();
			else
				loadLayout(layoutBytes);
		} catch (Exception e) {
			// file missing, changed or corrupt
			setDefaultLayout();
			System.out.println("can't load layout");
		}
	}

	/**
	 * Return the edition view carrying the given id
	 */
	@Override
	public EditionTallatecView getEditionView(String id) {
		// Returns null when no edition view with this id is currently in the root window, and
		// throws ClassCastException if the stored window is not an EditionTallatecView.
		return (EditionTallatecView) dynamicViews.get(id);

	}

	private void createStaticViews() {

		viewMap.addView(STATIC_VIEW.RESULTS.getId(), new StdaResultsView());

		viewMap.addView(STATIC_VIEW.ERRORS.getId(), new StdaErrorsView());

		// The arguments 2, 4 and 6 are the same numbers getTypeView and closeAll use to pick these
		// views.
		View tview = new StdaTypeView(2);
		viewMap.addView(STATIC_VIEW.CONCEPTTYPES.getId(), tview);
		tview = new StdaTypeView(4);
		viewMap.addView(STATIC_VIEW.RELATIONTYPES.getId(), tview);
		tview = new StdaTypeView(6);
		viewMap.addView(STATIC_VIEW.GRAPHTYPES.getId(), tview);

		viewMap.addView(STATIC_VIEW.CONSOLE.getId(), new View("Console",
				IconFactory.getViewIcon(), new JLabel("Console")));

		viewMap.addView(STATIC_VIEW.PROJECT.getId(), new StdaProjectView());

		viewMap.addView(STATIC_VIEW.TASK.getId(), new StdaTaskView());

		viewMap.addView(STATIC_VIEW.PROPERTY.getId(), new StdaPropertyView());

		viewMap.addView(STATIC_VIEW.DEBUG.getId(), new StdaDebugView());

		viewMap.addView(STATIC_VIEW.INDIVIDUALS.getId(),
				new StdaIndividualView());

		// Sets up some common properties for the views
		for (int i = 0; i < viewMap.getViewCount(); i++) {
			View v = viewMap.getViewAtIndex(i);
			// Covers only the views registered above, so views added to viewMap later stay
			// closable.
			v.getWindowProperties().setCloseEnabled(false);
		}

	}

	/**
	 * Creates the root window containing all views.
	 */
	private void createRootWindow() {

		createStaticViews();

		editorTabWindow = new TabWindow();
		editorTabWindow.getWindowProperties().setCloseEnabled(false);

		ViewSerializer vs = new ViewSerializer() {

			public void writeView(View view, ObjectOutputStream out)
					throws IOException {
			}

			public View readView(ObjectInputStream in) throws IOException {
				return null;
			}
		};

		MixedViewHandler handler = new MixedViewHandler(viewMap, vs);

		rootWindow = DockingUtil.createRootWindow(viewMap, handler, true);

		properties.addSuperObject(new ShapedGradientDockingTheme()
				.getRootWindowProperties());

		properties
				.getDockingWindowProperties()
				.setTitleProvider(
						new ViewManager.TallatecTitleProvider());

		// The root window inherits from properties as a super object, so later changes to
		// properties, such as the title bar toggle, apply to the live window.
		rootWindow.getRootWindowProperties().addSuperObject(properties);

		// Enables the bottom window bar
		rootWindow.getWindowBar(Direction.DOWN).setEnabled(true);

		// keeps the hashmap 'dynamicViews' up to date as windows are added
		// or removed
		rootWindow.addListener(new DockingWindowAdapter() {

			@Override
			public void windowDocking(DockingWindow window)
					throws OperationAbortedException {

			}

			@Override
			public void windowAdded(DockingWindow addedToWindow,
					DockingWindow addedWindow) {
				updateViews(addedWindow, true);
			}

			@Override
			public void windowRemoved(DockingWindow removedFromWindow,
					DockingWindow removedWindow) {
				updateViews(removedWindow, false);
			}

			@Override
			public void windowClosing(DockingWindow window)
					throws OperationAbortedException {

			}

			@Override
			public void windowUndocking(DockingWindow window)
					throws OperationAbortedException {

			}

		});
	}

	/*
	 * add or remove the view from 'dynamicViews' pool windows : the docking
	 * window reference are added (removed) from 'dynamicView' in parameter :
	 * windows : docking window refernec to add or remove added : whetter add or
	 * remove reference of windows
	 */
	private void updateViews(DockingWindow window, boolean added) {
		// Listeners receive the outermost window that was added or removed, which may be a tab or
		// split window holding many views, so containers are walked down to their views. Only
		// EditionTallatecView instances are tracked, keyed by getId(). A second view with the same id
		// replaces the first entry.
		if (!(window instanceof View)) {
			int count = window.getChildWindowCount();
			for (int i = 0; i < count; i++)
				updateViews(window.getChildWindow(i), added);
		} else {
			if (window instanceof EditionTallatecView) {

				if (added) {
					dynamicViews.put(((EditionTallatecView) window).getId(),
							window);
				} else {

					dynamicViews.remove(((EditionTallatecView) window).getId());
				}
			}
		}
	}

	public JPanel getRootWindow() {
		return rootWindow;
	}

	/**
	 * Save layout and properties setting to file
	 */
	private void saveLayout() {
		// If getLayout fails, null is written. The constructor reads that null back and falls back
		// to the default layout.
		final byte[] layout = getLayout();

		try {
			final String homeDirectory = System.getProperty("user.home", ".");
			String fsep = System.getProperty("file.separator");
			if (fsep == null) {
				fsep = "/";
			}

			File file = new File(homeDirectory + fsep + "tallatec.prefs");

			@SuppressWarnings("resource")
			XMLEncoder enc = new XMLEncoder(new BufferedOutputStream(
					new FileOutputStream(file)));

			enc.writeObject(layout);
			enc.close();

		} catch (Exception ex) {
			System.out.println("can't create file for saved layout");

		}
	}

	/*
	 * 
	 * example of use in menu bar : menuBar.add(viewManager.createViewMenu());
	 * 
	 * •the menu lists the views of the dynamic views pool
	 */
	public JMenu createViewMenu() {

		JMenu menu = new JMenu("Views");

		for (final DockingWindow view : dynamicViews.values()) {
			JMenuItem viewItem = new JMenuItem(view.getTitle());

			// Enabled only for views that are not docked. The listener still handles both cases.
			// The menu is a snapshot of the views open when it is built.
			viewItem.setEnabled(view.getRootWindow() == null);
			menu.add(viewItem).addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (view.getRootWindow() != null)
						view.restoreFocus();
					else
						DockingUtil.addWindow(view, rootWindow);
				}
			});
		}

		return menu;
	}

	/**
	 * Adds view menu actions to the specified menu.
	 * 
	 * @param menu
	 *            The menu to add actions to.
	 */
	public void addViewMenuActions(JMenu menu) {
		JMenu viewsMenu = new JMenu("Show view");

		// Adds action to add the static views (Project, Property, Debug, about
		// concepts,
		// about relations, about nesting)
		for (STATIC_VIEW sview : STATIC_VIEW.values()) {
			View view = viewMap.getView(sview.getId());
			if (view == null) // Actually shouldn't happen
				continue;

			viewsMenu.add(view.getTitle()).addActionListener(
					new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							// Defers docking until the menu action has finished.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									DockingUtil.addWindow(view, rootWindow);
									view.restoreFocus();
								}
							});
						}

					});
		}

		menu.add(viewsMenu);

		menu.add(new AbstractAction("Save current layout") {
			public void actionPerformed(ActionEvent e) {
				saveLayout();
			}
		});

		menu.add(new AbstractAction("Restore default layout") {
			public void actionPerformed(ActionEvent e) {
				// Saving right after a reset makes the default layout the one loaded at the next
				// start.
				setDefaultLayout();
				saveLayout();
			}
		});
	}

	/**
	 * Returns a title bar style checkbox menu item.
	 * 
	 * @return A title bar style checbox menu item.
	 */
	public JMenuItem getTitleBarStyleMenuItem() {
		final JCheckBoxMenuItem titleBarStyleItem = new JCheckBoxMenuItem(
				"Title Bar Style Theme");
		// Matches the constructor, which has already added titleBarStyleProperties.
		titleBarStyleItem.setSelected(true);

		titleBarStyleItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (titleBarStyleItem.isSelected())
					properties.addSuperObject(titleBarStyleProperties);
				else
					properties.removeSuperObject(titleBarStyleProperties);
			}
		});

		return titleBarStyleItem;
	}

	/**
	 * Sets the current theme.
	 * 
	 * @param theme
	 *            The theme.
	 */
	private void setTheme(DockingWindowsTheme theme) {
		// currentTheme must always be the theme whose properties were last added, or the
		// replacement has nothing to swap.
		properties.replaceSuperObject(currentTheme.getRootWindowProperties(),
				theme.getRootWindowProperties());
		currentTheme = theme;
	}

	/**
	 * Clear the static views and close all dynamic views
	 */
	public void closeAll() {

		// Type view numbers must match the cases handled by getTypeView. Any other number returns
		// null and would throw here.
		getProjectView().updateView(null);
		getTypeView(2).updateView(null);
		getTypeView(4).updateView(null);
		getTypeView(6).updateView(null);
		getIndividualView().updateView(null);
		getErrorView().updateView(null);
		getTaskView().updateView(null);
		getResultView().updateView(null);

		// closing a view changes 'dynamicViews', so the keys are copied first
		String[] keys = new String[dynamicViews.size()];
		int i = 0;
		for (String key : dynamicViews.keySet())
			keys[i++] = key;

		for (int j = 0; j < i; j++)
			try {
				// Closing may be vetoed. The abort is printed and the remaining views are still
				// closed.
				dynamicViews.get(keys[j]).closeWithAbort();
			} catch (OperationAbortedException oae) {
				oae.printStackTrace();
			}
	}

	/**
	 * Make the view carrying the id selected
	 * 
	 * @return false if not find, true if success
	 */
	public boolean selectModule(String id) {
		DockingWindow w = dynamicViews.get(id);
		// Only module views are selected here. Graph editors go through selectEditor. addWindow
		// docks the window again if it was closed.
		if (w != null && w instanceof ModuleEditionView) {
			DockingUtil.addWindow(w, rootWindow);

			w.setVisible(true);
			if (!w.isShowing())
				w.restoreFocus();

			return true;
		}

		return false;
	}

	public TallatecEditor selectEditor(String id) {

		return selectEditor(id, true);

	}

	public TallatecEditor selectEditor(String id, boolean forceSelect) {
		DockingWindow w = dynamicViews.get(id);
		if (w != null && w instanceof GraphEditionView) {
			DockingUtil.addWindow(w, rootWindow);

			w.setVisible(true);
			// With forceSelect set to false, focus is moved only when the window is hidden.
			if (!w.isShowing() || forceSelect)
				w.restoreFocus();

			return ((GraphEditionView) w).getEditor();
		}

		return null;
	}

	/**
	 * @return currently editor focused, assuming that one editor among all
	 *         editor views is selected (focused)
	 *         <p>
	 *         if no editor focused, the result is undetermined
	 */
	public TallatecEditor getFocusedEditor() {
		// A ClassCastException or NullPointerException, when nothing is selected, falls through to
		// the task view case. If the selected window is neither kind, null is returned.
		try {
			// the selected window in tab window must be a editor view
			GraphEditionView edView = (GraphEditionView) editorTabWindow
					.getSelectedWindow();
			return edView.getEditor();
		} catch (Exception e) {
			// in case the selected is not an editor view (for example, the
			// task view)
			try {
				TaskView aboutView = (TaskView) editorTabWindow
						.getSelectedWindow();

				return aboutView.getEditor();
			} catch (Exception e2) {
				return null;
			}
		}
	}

	/**
	 * @return currently editor view that focused, assuming that one editor
	 *         among all editor views is selected (focused)
	 *         <p>
	 *         if no editor focused, the result is undetermined
	 */
	public TallatecView getFocusedEditorView() {
		// Returns the selected window if it is an edition or task view, and null otherwise.
		try {
			// the selected window in tab window must be a editor view
			EditionTallatecView edView = (EditionTallatecView) editorTabWindow
					.getSelectedWindow();
			return edView;
		} catch (Exception e) {
			// in case the selected is not an editor view (for example, the
			// task view)
			try {
				TaskView aboutView = (TaskView) editorTabWindow
						.getSelectedWindow();

				return aboutView;
			} catch (Exception e2) {
				return null;
			}
		}
	}

	/**
	 * add view to the application; the view must be a StdaEditionTallatecView
	 */
	public EditionTallatecView insertView(EditionTallatecView _view) {
		StdaEditionTallatecView view = (StdaEditionTallatecView) _view;
		// Registers the view before it is docked, so getEditionView finds it at once. Docking then
		// fires windowAdded, which only puts the same key again. Throws ClassCastException unless
		// the view is a StdaEditionTallatecView.
		updateViews(view, true);

		// A view that is already docked is only focused, so calling this twice never adds a second
		// tab.
		if (view.getRootWindow() != null)
			view.restoreFocus();
		else
			editorTabWindow.addTab(view);
		return view;

	}

	/**
	 * Return the Project/Ontolgoy manager view
	 */
	public ProjectView getProjectView() {

		return (ProjectView) viewMap.getView(STATIC_VIEW.PROJECT.getId());
	}

	/**
	 * Return the property view
	 */
	public PropertyView getPropertyView() {

		return (PropertyView) viewMap.getView(STATIC_VIEW.PROPERTY.getId());
	}

	/**
	 * Return the debug view
	 */
	public DebugView getDebugView() {
		return (DebugView) viewMap.getView(STATIC_VIEW.DEBUG.getId());
	}

	/**
	 * Return the individual view
	 */
	public IndividualView getIndividualView() {
		return (IndividualView) viewMap.getView(STATIC_VIEW.INDIVIDUALS.getId());
	}

	/**
	 * Return the task view
	 */
	public TaskView getTaskView() {
		return (TaskView) viewMap.getView(STATIC_VIEW.TASK.getId());
	}

	/**
	 * Return the error view
	 */
	public ErrorsView getErrorView() {
		return (ErrorsView) viewMap.getView(STATIC_VIEW.ERRORS.getId());
	}

	// -------------------------------------------------------------------------

	public ResultsView getResultView() {
		return (ResultsView) viewMap.getView(STATIC_VIEW.RESULTS.getId());
	}

	/**
	 * Return the type view for the given kind (2: concepts, 4: relations, 6:
	 * nesting), null otherwise
	 */
	@Override
	public TypeView getTypeView(int type) {
		// Only 2, 4 and 6 are recognised. Any other value returns null.
		switch (type) {
		case 2:
			return (TypeView) viewMap.getView(STATIC_VIEW.CONCEPTTYPES
					.getId());
		case 4:
			return (TypeView) viewMap.getView(STATIC_VIEW.RELATIONTYPES
					.getId());
		case 6:
			return (TypeView) viewMap.getView(STATIC_VIEW.GRAPHTYPES
					.getId());
		}
		return null;
	}

	/**
	 * Return the about concepts view
	 */
	public TypeView getConceptTypeView() {
		return (TypeView) viewMap.getView(STATIC_VIEW.CONCEPTTYPES
				.getId());
	}

	/**
	 * Return the about relations view
	 */
	public TypeView getRelationTypeView() {
		return (TypeView) viewMap.getView(STATIC_VIEW.RELATIONTYPES
				.getId());
	}

	/**
	 * Return the about nesting view
	 */
	public TypeView getNestingTypeView() {
		return (TypeView) viewMap.getView(STATIC_VIEW.GRAPHTYPES
				.getId());
	}

	// -------------------------------------------------------------------------

	/**
	 * @return The current root window layout (views settings) saved to a byte
	 *         array.
	 */
	public byte[] getLayout() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			ObjectOutputStream out = new ObjectOutputStream(bos);

			// Returns null when writing fails. saveLayout stores that null as is.
			rootWindow.write(out, false);

			out.close();

			return bos.toByteArray();
		} catch (IOException e1) {
			return null;
		}
	}

	/**
	 * Loads a layout of view settings from a byte array..
	 */
	public void loadLayout(final byte[] layout) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (layout != null) {
					try {
						ObjectInputStream in = new ObjectInputStream(
								new ByteArrayInputStream(layout));
						// Runs later on the event thread, so the constructor returns before a
						// saved layout is applied. Any failure here, including a parent that is
						// not a TabWindow, prints a message and applies the default layout.
						rootWindow.read(in, true);
						in.close();

						TabWindow tabW1;
						TabWindow tabW2;
						TabWindow tabW3;
						TabWindow tabW;

						View view = (View) getTaskView();
						// editorTabWindow is replaced by the tab window now holding the task view.
						// getFocusedEditor and insertView then use that window.
						editorTabWindow = (TabWindow) view.getWindowParent();

						// Sets up some properties again (as they are not stored
						// in the serialized file)
						view = (View) getConceptTypeView();
						tabW1 = (TabWindow) view.getWindowParent();

						view = (View) getRelationTypeView();
						tabW2 = (TabWindow) view.getWindowParent();

						view = (View) getNestingTypeView();
						tabW3 = (TabWindow) view.getWindowParent();

						// the tab window holding at least two of the type views
						tabW = null;
						if (tabW1 != null && (tabW1 == tabW2 || tabW1 == tabW3)) {
							tabW = tabW1;
						} else if (tabW2 != null && tabW2 == tabW3) {
							tabW = tabW2;
						}
						// When each type view sits in its own window, none of them is restyled.
						if (tabW != null) {
							tabW.getTabWindowProperties()
									.getTabbedPanelProperties()
									.setTabAreaOrientation(Direction.LEFT);
							tabW.getTabWindowProperties()
									.getTabProperties()
									.getTitledTabProperties()
									.getNormalProperties()
									.setDirection(Direction.UP);
							tabW.getTabWindowProperties()
									.getCloseButtonProperties().setVisible(
											false);
							tabW.getWindowProperties().setCloseEnabled(false);
						}
					} catch (Exception e1) {
						// example of browsing serialized file whose structure
						// is different with current one.
						setDefaultLayout();
						System.out
								.println("dynamic views are not produced in initial layout");
					}
				}
			}
		});
	}

	/**
	 * Set the default lakyout of window
	 */
	public void setDefaultLayout() {

		// These four views become one tab window whose tabs run down the left side.
		TabWindow ontologyTabWindow = new TabWindow(new View[] {
				viewMap.getView(STATIC_VIEW.CONCEPTTYPES
						.getId()),
				viewMap.getView(STATIC_VIEW.RELATIONTYPES
						.getId()),
				viewMap.getView(STATIC_VIEW.GRAPHTYPES
						.getId()),
				viewMap.getView(STATIC_VIEW.INDIVIDUALS.getId()) });

		ontologyTabWindow.getTabWindowProperties().getTabbedPanelProperties()
				.setTabAreaOrientation(Direction.LEFT);

		ontologyTabWindow.getTabWindowProperties().getTabProperties()
				.getTitledTabProperties().getNormalProperties()
				.setDirection(Direction.UP);

		ontologyTabWindow.getTabWindowProperties().getCloseButtonProperties()
				.setVisible(false);

		ontologyTabWindow.getWindowProperties().setCloseEnabled(false);

		// bottom tab window
		TabWindow bottomTabWindow = new TabWindow(new View[] {
				viewMap.getView(STATIC_VIEW.RESULTS.getId()),
				viewMap.getView(STATIC_VIEW.ERRORS.getId()),
				viewMap.getView(STATIC_VIEW.DEBUG.getId()),
				viewMap.getView(STATIC_VIEW.PROPERTY.getId()) });

		bottomTabWindow.getWindowProperties().setCloseEnabled(false);

		TabWindow leftTabWindow = new TabWindow();
		leftTabWindow.addTab(viewMap.getView(STATIC_VIEW.PROJECT.getId()));
		leftTabWindow.addTab(ontologyTabWindow);

		leftTabWindow.getTabWindowProperties().getTabProperties()
				.getTitledTabProperties().getNormalProperties()
				.setToolTipText("Vocabulary");

		leftTabWindow.getTabWindowProperties().getCloseButtonProperties()
				.setVisible(false);
		// Selects the project view. The ontology tab window is at index 1.
		leftTabWindow.setSelectedTab(0);

		// On a restore, this moves the task view out of whatever window held it into
		// editorTabWindow.
		editorTabWindow.addTab(viewMap.getView(STATIC_VIEW.TASK.getId()));

		// The left part takes 30% of the width. The rest is split into the editor area, at 70% of
		// the height, and the bottom tabs, at 30%.
		rootWindow.setWindow(new SplitWindow(true, 0.3f, leftTabWindow,
				new SplitWindow(false, 0.7f, editorTabWindow, bottomTabWindow)));

		// Removes all docking windows from the window bar
		WindowBar windowBar = rootWindow.getWindowBar(Direction.DOWN);
		// Always closes index 0, since each close removes that child and shifts the rest down.
		while (windowBar.getChildWindowCount() > 0)
			windowBar.getChildWindow(0).close();

		editorTabWindow.addVetoableChangeListener(new VetoableChangeListener() {

			public void vetoableChange(PropertyChangeEvent evt)
					throws PropertyVetoException {
			}

		});
	}

	class TallatecTitleProvider implements DockingWindowTitleProvider {
		public TallatecTitleProvider() {
		}

		@Override
		public String getTitle(DockingWindow window) {
			// Collapses every comma-separated part that contains "types" into a single "Types" at
			// the place of the first one. For example "Project,Concept types,Relation types" gives
			// "Project,Types", and "Concept types,Relation types,Nesting types" gives "Types". A
			// title with a single part is returned unchanged, even if it contains "types".
			String title = SimpleDockingWindowTitleProvider.INSTANCE
					.getTitle(window);
			String new_title = "TallaTec";
			StringTokenizer st = new StringTokenizer(title, ",");
			boolean done = false;
			boolean first = true;
			int nb_mot = 0;
			while (st.hasMoreTokens()) {
				String mot = st.nextToken();
				// Counts skipped parts too, so the single-part check is made against the original
				// title.
				nb_mot++;
				if (mot.indexOf("types") >= 0)
					if (done)
						continue;
					else {
						done = true;
						mot = "Types";
					}
				if (first) {
					first = false;
					new_title = mot;
				} else
					new_title += "," + mot;
			}
			if (nb_mot == 1)
				return title;
			else
				return new_title;
		}
	}

	/**
	 * @return the descriptionLabel (the status bar of the main GUI part)
	 */
	public JLabel getDescriptionLabel() {
		return descriptionLabel;
	}

	@Override
	public JFrame getFrame() {
		return this.frame;
	}

	@Override
	public Component getMainComponent() {
		return this.getRootWindow();
	}

}
