/*
 * Tests the editor's Edit, View and Graph menu items and toolbar buttons on one open graph, and
 * checks vertex counts, nesting, positions, zoom and flags afterwards. The static program,
 * including the main menu bar, is built once without showing the frame. Before each test the file
 * is reloaded, g1 is opened in an editor and an editor toolbar is built for it; after each test
 * the project is closed on the event thread. Menu clicks go through click, which first refreshes
 * the enabled state of the actions. Every lookup helper except cell fails the test when nothing
 * matches, instead of returning null.
 */
package fr.prineno.rcr.tallatec.kernel.action.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jidesoft.plaf.LookAndFeelFactory;

import fr.prineno.rcr.tallatec.kernel.dialog.EditPropertiesDialog;
import fr.prineno.rcr.tallatec.kernel.dialog.ZoomSlider;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecGraphCell;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ProjectManager;

import java.awt.Component;
import java.awt.Window;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphModel;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

import tallatec.appli.stda.TallatecStandAloneProject;
import tallatec.appli.stda.TallatecStdaActionFactory;
import tallatec.appli.stda.ViewManager;

/**
 * The Edit, View and Graph menu items and the editor toolbar buttons, clicked as a user does on
 * the program built as TallatecApplication builds it, in an editor of the three-vertex graph
 * "g1" (Person -livesIn- City:Paris) of editor_actions.cogxml. Needs a display (Xvfb).
 */
public class EditorActionsTest
{
    private static ViewManager viewManager;
    private static TallatecStdaActionFactory actionManager;
    private static TallatecStandAloneProject pm;
    /**
     * Kept so that item can search the main menu by menu title.
     */
    private static JMenuBar menuBar;

    private CGObject graph;
    private TallatecEditor editor;
    /**
     * Built afresh for each test's editor; button and the zoom slider lookup search only its
     * direct components.
     */
    private JToolBar toolBar;

    @BeforeClass
    public static void openProgram()
    {
        LookAndFeelFactory.installDefaultLookAndFeelAndExtension();
        viewManager = new ViewManager();
        actionManager = new TallatecStdaActionFactory(viewManager.getDescriptionLabel());
        pm = new TallatecStandAloneProject(actionManager, viewManager);
        ProjectManager.instance().setCurrentEnvironment(pm);
        menuBar = actionManager.createMainMenu(pm);
        viewManager.getFrame().setJMenuBar(menuBar);
        viewManager.getFrame().getContentPane().add(viewManager.getMainComponent());
    }

    @Before
    public void openGraph() throws Exception
    {
        // g1 has three vertices: _c1 (Person), _r1 (livesIn) and _c2 (City:Paris).
        pm.load(new InputSource(getClass().getResourceAsStream("/editor_actions.cogxml")));
        pm.updateProjectViews();
        pm.updateTypeViews();
        this.graph = pm.getGraphHierarchy().searchById("g1");
        this.editor = pm.editGraph(this.graph, true);
        this.toolBar = pm.createCGToolBar(this.editor, true);
    }

    @After
    public void closeProject() throws Exception
    {
        // on the event thread, which may still be laying out what the test opened
        SwingUtilities.invokeAndWait(() -> pm.closeProject(true));
    }

    /**
     * Two concepts and one relation are inserted, giving 3 + 3 = 6 vertices: concepts (nature 1)
     * go from 2 to 4 and relations (nature 3) from 1 to 2.
     */
    @Test
    public void insertsVerticesFromToolbarAndGraphMenu()
    {
        button("Insert concept").doClick();
        button("Insert relation").doClick();
        JMenu insertMenu = (JMenu) item("Graph", "Insert vertex");
        // The submenu is selected before its items are searched.
        insertMenu.setSelected(true);
        ((JMenuItem) find(insertMenu.getMenuComponents(), "Insert concept")).doClick();

        Vector<CGObject> vertices = this.editor.getAllVertices();
        assertEquals(6, vertices.size());
        assertEquals(4, count(vertices, 1));
        assertEquals(2, count(vertices, 3));
    }

    /**
     * One insertion takes the graph from 3 to 4 vertices; undo goes back to 3 and redo returns to
     * 4.
     */
    @Test
    public void undoesAndRedoesAnInsertion()
    {
        button("Insert concept").doClick();
        click("Edit", "Undo");
        assertEquals(3, this.editor.getAllVertices().size());
        click("Edit", "Redo");
        assertEquals(4, this.editor.getAllVertices().size());
    }

    /**
     * Pasting a copy of all 3 vertices gives 6, 4 of them concepts. Cutting all 6 leaves 0, and
     * pasting that cut content brings back 6.
     */
    @Test
    public void copyPasteDuplicatesAndCutRemoves()
    {
        click("Edit", "Select all");
        click("Edit", "Copy");
        click("Edit", "Paste");
        Vector<CGObject> vertices = this.editor.getAllVertices();
        assertEquals(6, vertices.size());
        assertEquals(4, count(vertices, 1));

        click("Edit", "Select all");
        click("Edit", "Cut");
        assertEquals(0, this.editor.getAllVertices().size());
        click("Edit", "Paste");
        assertEquals(6, this.editor.getAllVertices().size());
    }

    @Test
    public void pasteFromTheMenuIgnoresTheClickPointOfAnEarlierPopup()
    {
        click("Edit", "Select all");
        click("Edit", "Copy");
        // Only creates a popup with the click point (600, 400); the next Paste comes from the main
        // menu.
        pm.createPopupMenu(this.editor, null, null, null, new java.awt.Point(600, 400));
        click("Edit", "Paste");
        assertEquals(6, this.editor.getAllVertices().size());

        ((JGraph) this.editor.getComponent()).clearSelection();
        // The popup's Edition submenu pastes the 3 copied vertices a second time (6 + 3 = 9), and
        // at least one of them must lie at x 600 or further right.
        JMenu edition = (JMenu) find(pm.createPopupMenu(this.editor, null, null, null,
            new java.awt.Point(600, 400)).getComponents(), "Edition");
        ((JMenuItem) find(edition.getMenuComponents(), "Paste")).doClick();
        double right = 0;
        for (Object o : this.editor.getAllVertices())
            right = Math.max(right, this.editor.getVertexPosition((CGObject) o).getX());
        assertEquals(9, this.editor.getAllVertices().size());
        assertTrue("pasted at the click point: " + right, right >= 600);
    }

    /**
     * A single message after Control is taken as the report that the graph is correct.
     */
    @Test
    public void controlOfASoundGraphSaysItIsCorrect()
    {
        button("Control").doClick();
        assertEquals(1, pm.getMessageCount());
    }

    /**
     * Grouping the lone inserted concept creates a nested-graph vertex (nature 5) that becomes its
     * parent cell. Grouping _c2 with that vertex then puts the nested vertex under _c2's cell.
     * Collapsing the nested vertex hides the inserted concept's cell, and expanding it shows the
     * cell again.
     */
    @Test
    public void groupsIntoANestedGraphOfAConceptThenCollapsesAndExpandsIt() throws Exception
    {
        button("Insert concept").doClick();
        CGObject inserted = newVertex(1);
        this.editor.select(inserted);
        click("Graph", "Group");
        CGObject nested = newVertex(5);
        JGraph jgraph = (JGraph) this.editor.getComponent();
        assertEquals(cell(nested), jgraph.getModel().getParent(cell(inserted)));
        Vector<CGObject> conceptAndNested = new Vector<CGObject>();
        conceptAndNested.add(vertex("_c2"));
        conceptAndNested.add(nested);
        this.editor.select(conceptAndNested);
        click("Graph", "Group");
        assertEquals(cell(vertex("_c2")), jgraph.getModel().getParent(cell(nested)));

        this.editor.select(nested);
        click("Graph", "Collapse");
        assertFalse(jgraph.getGraphLayoutCache().isVisible(cell(inserted)));
        this.editor.select(nested);
        click("Graph", "Expand");
        assertTrue(jgraph.getGraphLayoutCache().isVisible(cell(inserted)));
        pm.saveEditions();
    }

    /**
     * The asserted pairs fit slider value = scale / 0.05: 1.5 gives 30, 0.05 gives 1 and 1.0 gives
     * 20. The loops are expected to stop at these ends of the range.
     */
    @Test
    public void zoomStaysWithinTheSliderRange()
    {
        // A null text makes find return the toolbar's ZoomSlider.
        ZoomSlider slider = (ZoomSlider) find(this.toolBar.getComponents(), null);
        for (int i = 0; i < 10; i++)
            click("View", "Zoom in");
        assertEquals(1.5, this.editor.getScale(), 1e-9);
        assertEquals(30, slider.getValue());
        for (int i = 0; i < 30; i++)
            click("View", "Zoom out");
        assertEquals(0.05, this.editor.getScale(), 1e-9);
        assertEquals(1, slider.getValue());
        button("Zoom 100%").doClick();
        assertEquals(1.0, this.editor.getScale(), 1e-9);
        assertEquals(20, slider.getValue());
    }

    /**
     * Vertical layout must place the relation's centre at a different y from each concept's, and
     * horizontal layout at a different x; spring layout must change at least one of the six
     * coordinates.
     */
    @Test
    public void layoutsMoveTheVertices()
    {
        click("View", "Vertical layout");
        assertTrue(y("_c1") != y("_r1") && y("_c2") != y("_r1"));
        click("View", "Horizontal layout");
        assertTrue(x("_c1") != x("_r1") && x("_c2") != x("_r1"));

        double[] before = { x("_c1"), y("_c1"), x("_r1"), y("_r1"), x("_c2"), y("_c2") };
        button("Spring layout").doClick();
        double[] after = { x("_c1"), y("_c1"), x("_r1"), y("_r1"), x("_c2"), y("_c2") };
        assertFalse(java.util.Arrays.equals(before, after));
    }

    /**
     * Each press flips the ports flag, so two presses restore the starting value.
     */
    @Test
    public void portsButtonShowsAndHidesPorts()
    {
        JGraph jgraph = (JGraph) this.editor.getComponent();
        boolean shown = jgraph.isPortsVisible();
        button("Show ports").doClick();
        assertEquals(!shown, jgraph.isPortsVisible());
        button("Show ports").doClick();
        assertEquals(shown, jgraph.isPortsVisible());
    }

    @Test
    public void propertiesDialogShowsTheSelectedVertex()
    {
        this.editor.select(vertex("_c1"));
        final String[] title = new String[1];
        // Records the dialog title and disposes the dialog instead of pressing a button in it.
        Timer closer = new Timer(300, e -> {
            for (Window w : Window.getWindows())
            {
                if (w instanceof EditPropertiesDialog && w.isShowing())
                {
                    title[0] = ((EditPropertiesDialog) w).getTitle();
                    w.dispose();
                }
            }
        });
        closer.start();
        click("Graph", "Properties...");
        closer.stop();
        assertEquals("Properties of _c1", title[0]);
    }

    /**
     * Opens a reduced editor on _c1 alone. Each run of ShowAction on its selected vertex flips
     * ALWAYS_DISPLAYED, first to TRUE and then back to FALSE.
     */
    @Test
    public void showActionTogglesAlwaysDisplayedInAReducedGraph()
    {
        Hashtable<String, CGObject> selection = new Hashtable<String, CGObject>();
        selection.put("_c1", vertex("_c1"));
        TallatecEditor reduced = pm.editReducedGraph(this.graph, false, selection);
        CGObject person = (CGObject) reduced.getAllVertices().elementAt(0);
        reduced.select(person);
        ShowAction show = new ShowAction(pm, reduced, pm.getCurrentEditedObject());
        show.actionPerformed(null);
        assertEquals(Boolean.TRUE, person.getPropertyValue("ALWAYS_DISPLAYED"));
        show.actionPerformed(null);
        assertEquals(Boolean.FALSE, person.getPropertyValue("ALWAYS_DISPLAYED"));
    }

    // ------------------------------------------------------------------

    /** Clicks an item of the main menu once the actions followed the current editor. */
    private static void click(String menu, String name)
    {
        // The main menu's actions are shared, so their enabled state has to be brought up to date
        // for the current editor and selection before the item is checked and clicked.
        actionManager.updateActionState();
        JMenuItem item = item(menu, name);
        assertTrue(name + " enabled", item.isEnabled());
        item.doClick();
    }

    /**
     * Only the direct items of the named top-level menu are searched; items inside its submenus
     * are not reached.
     */
    private static JMenuItem item(String menu, String name)
    {
        for (int i = 0; i < menuBar.getMenuCount(); i++)
        {
            if (menuBar.getMenu(i).getText().equals(menu))
                return (JMenuItem) find(menuBar.getMenu(i).getMenuComponents(), name);
        }
        fail("no menu " + menu);
        return null;
    }

    /** The button of the editor toolbar whose action has that name. */
    private AbstractButton button(String name)
    {
        // Matches on the NAME value of the button's action rather than on the button text, and
        // skips buttons that have no action.
        for (Component c : this.toolBar.getComponents())
        {
            if (c instanceof AbstractButton && ((AbstractButton) c).getAction() != null
                && name.equals(((AbstractButton) c).getAction().getValue(javax.swing.Action.NAME)))
                return (AbstractButton) c;
        }
        fail("no button " + name);
        return null;
    }

    /** The item with that text, or the zoom slider when the text is null. */
    private static Component find(Component[] components, String text)
    {
        for (Component c : components)
        {
            if (text == null ? c instanceof ZoomSlider
                : c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
                return c;
        }
        fail("no item " + text);
        return null;
    }

    private static int count(Vector<CGObject> vertices, int nature)
    {
        int n = 0;
        for (CGObject cog : vertices)
        {
            if (cog.getNature() == nature)
                n++;
        }
        return n;
    }

    private CGObject vertex(String id)
    {
        for (Object o : this.editor.getAllVertices())
        {
            if (((CGObject) o).getId().equals(id))
                return (CGObject) o;
        }
        fail("no vertex " + id);
        return null;
    }

    /** The vertex of that nature which is not in the file. */
    private CGObject newVertex(int nature)
    {
        // Any id that is a substring of "_c1 _c2 _r1" counts as coming from the file; the first
        // other vertex of that nature is returned.
        for (Object o : this.editor.getAllVertices())
        {
            if (((CGObject) o).getNature() == nature && !"_c1 _c2 _r1".contains(((CGObject) o).getId()))
                return (CGObject) o;
        }
        fail("no new vertex of nature " + nature);
        return null;
    }

    /**
     * The JGraph cell whose CGObject is this same instance (compared by identity), or null when no
     * cell holds it.
     */
    private Object cell(CGObject cog)
    {
        JGraph jgraph = (JGraph) this.editor.getComponent();
        for (Object c : DefaultGraphModel.getAll(jgraph.getModel()))
        {
            if (c instanceof TallatecGraphCell && ((TallatecGraphCell) c).getCGObject() == cog)
                return c;
        }
        return null;
    }

    private double x(String id)
    {
        // Centre of the vertex's bounds, so vertices of different sizes are compared at their
        // middles.
        return this.editor.getVertexPosition(vertex(id)).getCenterX();
    }

    private double y(String id)
    {
        return this.editor.getVertexPosition(vertex(id)).getCenterY();
    }

}
