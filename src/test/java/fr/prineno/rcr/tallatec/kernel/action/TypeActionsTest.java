/*
 * GUI tests that run type, project-tree and insertion actions on a real project and check the
 * changes they make to hierarchies, graphs, editors and labels. One static project is built once,
 * and the same file is reloaded before every test so that edits made by one test do not reach the
 * next. Dialogs that an action opens are answered by Swing timers: each timer polls
 * Window.getWindows every 300 ms on the event thread, is started before the action and is stopped
 * once the action returns. The find and item helpers search component and menu trees depth-first
 * to reach the fields, buttons and menu items the tests click.
 */
package fr.prineno.rcr.tallatec.kernel.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jidesoft.plaf.LookAndFeelFactory;

import fr.prineno.rcr.tallatec.kernel.action.editor.EditHierarchyAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.InsertPatternAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.InsertProtoAction2;
import fr.prineno.rcr.tallatec.kernel.action.editor.OpenEditorAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.ShowChildrenAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.ShowParentsAction;
import fr.prineno.rcr.tallatec.kernel.dialog.ChooseTypeDialog;
import fr.prineno.rcr.tallatec.kernel.dialog.EditPropertiesDialog;
import fr.prineno.rcr.tallatec.kernel.dialog.RelationSignatureDialog;
import fr.prineno.rcr.tallatec.kernel.dialog.TranslationDialog;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.ProjectManager;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;
import fr.prineno.rcr.tallatec.util.HierarchyJTree;
import fr.prineno.rcr.tallatec.util.LabelUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.infonode.docking.View;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

import tallatec.appli.stda.TallatecStandAloneProject;
import tallatec.appli.stda.TallatecStdaActionFactory;
import tallatec.appli.stda.ViewManager;

/**
 * The type, project tree and insertion actions on the program built as TallatecApplication builds
 * it, on type_actions.cogxml: Top > Person > Student, Top > City; livesIn(Top, Top) below
 * link(Top, Top), used as livesIn(Student, City) and livesIn(Person, City) in the graph g1; a
 * pattern p1 and a prototypic pr1 of Person, both Person -livesIn- City. Needs a display (Xvfb).
 */
public class TypeActionsTest
{
    /**
     * Shared by every test and built only once; load and closeProject reset what it holds around
     * each test.
     */
    private static TallatecStandAloneProject pm;

    /**
     * g1, looked up again after each load because the reload replaces the previous objects.
     */
    private CGObject graph;

    /**
     * Builds the program in the same order as the application start-up and shows the frame at
     * 800x600.
     */
    @BeforeClass
    public static void openProgram()
    {
        // as TallatecApplication.main does
        LookAndFeelFactory.installDefaultLookAndFeelAndExtension();
        ViewManager viewManager = new ViewManager();
        TallatecStdaActionFactory actionManager =
            new TallatecStdaActionFactory(viewManager.getDescriptionLabel());
        pm = new TallatecStandAloneProject(actionManager, viewManager);
        // Registers this project as the current environment, so code that reaches the project
        // through ProjectManager.instance() acts on it.
        ProjectManager.instance().setCurrentEnvironment(pm);
        viewManager.getFrame().setJMenuBar(actionManager.createMainMenu(pm));
        viewManager.getFrame().getContentPane().add(viewManager.getMainComponent());
        viewManager.getFrame().setSize(800, 600);
        viewManager.getFrame().setVisible(true);
    }

    /**
     * The type views are refreshed after loading so that their trees hold the loaded types before
     * tests search them by label.
     */
    @Before
    public void load() throws Exception
    {
        pm.load(new InputSource(getClass().getResourceAsStream("/type_actions.cogxml")));
        pm.updateProjectViews();
        pm.updateTypeViews();
        this.graph = pm.getGraphHierarchy().searchById("g1");
    }

    /**
     * Runs closeProject on the event thread and waits until it finishes, so the next load starts
     * from a closed project.
     */
    @After
    public void closeProject() throws Exception
    {
        // on the event thread, which may still be laying out what the test opened
        SwingUtilities.invokeAndWait(() -> pm.closeProject(true));
    }

    /**
     * First editor vertex with that id, or null when there is none; callers that dereference the
     * result need the id to exist.
     */
    private static CGObject vertex(TallatecEditor editor, String id)
    {
        for (Object o : editor.getAllVertices())
            if (((CGObject) o).getId().equals(id))
                return (CGObject) o;
        return null;
    }

    /**
     * Depth-first search for the first component of that class, returning a match in a nested
     * container before later siblings. A null text accepts any component of the class. A non-null
     * text is compared through a JButton cast, so pass text only when kind is JButton.
     */
    private static Component find(Container c, Class<?> kind, String text)
    {
        for (Component k : c.getComponents())
        {
            if (kind.isInstance(k) && (text == null || text.equals(((JButton) k).getText())))
                return k;
            if (k instanceof Container && find((Container) k, kind, text) != null)
                return find((Container) k, kind, text);
        }
        return null;
    }

    /** Types that name in the ChooseTypeDialog once it shows, and presses OK. */
    private static Timer chooseType(String name)
    {
        // Each tick fills the first text field of every showing ChooseTypeDialog and presses OK.
        // The timer repeats until it is stopped, so the caller must stop it after the action
        // returns.
        Timer timer = new Timer(300, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof ChooseTypeDialog && w.isShowing())
                {
                    ((JTextField) find((Container) w, JTextField.class, null)).setText(name);
                    ((JButton) find((Container) w, JButton.class, "OK")).doClick();
                }
        });
        timer.start();
        return timer;
    }

    /** The item of that text in a popup menu or its submenus. */
    private static JMenuItem item(MenuElement menu, String text)
    {
        // Depth-first through submenus; the result is null when no item has that text, and doClick
        // on that result then fails with a NullPointerException.
        for (MenuElement e : menu.getSubElements())
        {
            if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText()))
                return (JMenuItem) e;
            if (item(e, text) != null)
                return item(e, text);
        }
        return null;
    }

    /**
     * Ids joined by single spaces, for example c1 then c0 gives "c1 c0"; an empty vector gives "".
     */
    private static String ids(Vector v)
    {
        String s = "";
        for (Object o : v)
            s += ((CGObject) o).getId() + " ";
        return s.trim();
    }

    /**
     * Hierarchy 2 is the concept type hierarchy: its tree holds City and it contains c3.
     */
    @Test
    public void searchTypeSelectsTheTypeFoundByNameInItsTree()
    {
        Timer city = chooseType("City");
        new SearchTypeAction(pm, 2).actionPerformed(null);
        city.stop();
        // The result is read from the tree inside type view 2, whose selection the action moved to
        // the found type.
        JTree tree = (JTree) find(
            (Container) pm.getViewHandler().getTypeView(2).getComponent(), JTree.class, null);
        assertEquals("City", tree.getSelectionPath().getLastPathComponent().toString());
    }

    /**
     * The dialog is confirmed without edits, so the label stays "example", yet the project is
     * still expected to be dirty afterwards.
     */
    @Test
    public void factPropertiesAreEditedInTheirDialog()
    {
        // A one-element array, because the timer lambda can only write through a final reference.
        final String[] title = new String[1];
        Timer ok = new Timer(300, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof EditPropertiesDialog && w.isShowing())
                {
                    title[0] = ((EditPropertiesDialog) w).getTitle();
                    ((JButton) find((Container) w, JButton.class, "OK")).doClick();
                }
        });
        ok.start();
        new EditCGObjectPropertyAction(pm, this.graph).actionPerformed(null);
        ok.stop();
        assertEquals("Properties of example", title[0]);
        assertEquals("example", this.graph.getPropertyValue("LABEL"));
        assertTrue(pm.isDirty());
    }

    /**
     * The HierarchyJTree exists only to give the action a tree over hierarchy 2; c3 is City.
     */
    @Test
    public void deleteTypeRemovesItAfterConfirmation()
    {
        HierarchyProperty hp = pm.getHierarchy(2);
        HierarchyJTree tree = new HierarchyJTree(pm, hp, false);
        // Answers every showing JDialog as if Yes were pressed. This expects the first component
        // of its content pane to be a JOptionPane.
        Timer yes = new Timer(300, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.YES_OPTION);
        });
        yes.start();
        new DeleteTypeAction(pm, tree, hp.searchNodeById("c3"), 10, 10).actionPerformed(null);
        yes.stop();
        assertNull(hp.searchById("c3"));
    }

    /**
     * Person (c1) gets a French translation through the dialog; switching the language to "fr" and
     * back to "en" must swap both the stored label and what the editor shows.
     */
    @Test
    public void translationIsKeptAndShownWhenTheLanguageChanges() throws Exception
    {
        CGObject person = pm.getConceptTypeHierarchy().searchById("c1");
        // an open editor where the pattern brings in a copy of its Person vertex
        TallatecEditor editor = pm.editGraph(this.graph, true);
        CGObject pattern = pm.getPatternGraphHierarchy().searchById("p1");
        // Saved right after the insertion, so the copied vertex is part of the graph before the
        // language changes.
        new InsertPatternAction(pm, this.graph, null, pattern, editor, new Point(40, 300)).actionPerformed(null);
        pm.saveEditions();
        CGObject copied = null;
        // The copied vertex is a concept (nature 1) typed Person that is not g1's own _c2. When
        // several match, the last one found is kept.
        for (Object o : editor.getAllVertices())
            if (((CGObject) o).getNature() == 1 && !((CGObject) o).getId().equals("_c2")
                && ((CGObject) o).getType().getTypes().get(0).getId().equals("c1"))
                copied = (CGObject) o;
        // Adds the fr translation "Personne" with an empty third argument to the dialog's
        // property, then confirms with OK.
        Timer french = new Timer(300, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof TranslationDialog && w.isShowing())
                {
                    ((TranslationDialog) w).getTranslationProperty().addTranslation("fr", "Personne", "");
                    ((JButton) find((Container) w, JButton.class, "OK")).doClick();
                }
        });
        french.start();
        new TranslateAction(pm, person).actionPerformed(null);
        french.stop();
        pm.updateLanguageDisplay("fr");
        assertEquals("Personne", person.getPropertyValue("LABEL"));
        // shown in the editor, without the "not translated" band
        assertEquals("Personne: *", copied.displayText());
        assertEquals("Personne", LabelUtils.getLabelInUserLanguage(pm, copied.getType().getTypes().get(0)));
        pm.updateLanguageDisplay("en");
        assertEquals("Person", person.getPropertyValue("LABEL"));
    }

    /**
     * livesIn (r1) is used as livesIn(Student, City) and livesIn(Person, City). The suggestions
     * for argument 0 therefore run from Person up to Top, giving "c1 c0", and those for argument 1
     * run from City up to Top, giving "c3 c0".
     */
    @Test
    public void proposedSignaturesRunFromTheTypesUsedInTheGraphsUpToTheSupertypeSignature()
    {
        ProposeSignatureAction action = new ProposeSignatureAction(
            pm, new Point(0, 0), pm.getRelationTypeHierarchy().searchById("r1"));
        action.propose();
        assertEquals("c1 c0", ids((Vector) action.suggestions.get(0)));
        assertEquals("c3 c0", ids((Vector) action.suggestions.get(1)));

        // link is above livesIn, whose signature restricts it
        action = new ProposeSignatureAction(
            pm, new Point(0, 0), pm.getRelationTypeHierarchy().searchById("r0"));
        action.propose();
        // link (r0) is not used in any graph, so its only suggestion is the type of its own
        // signature, Top. The restriction Top comes from livesIn's signature (Top, Top).
        assertEquals("c0", ids((Vector) action.suggestions.get(0)));
        assertEquals("c0", ids((Vector) action.restrictions.get(0)));
    }

    /**
     * Hierarchy 2 opens in editor 2. Person's parent is Top (c0) and its child is Student (c2),
     * each checked through the editor's selection.
     */
    @Test
    public void hierarchyEditorShowsParentsAndChildren()
    {
        CGObject person = pm.getConceptTypeHierarchy().searchById("c1");
        new EditHierarchyAction(pm, 2, person).actionPerformed(null);
        TallatecEditor editor = pm.getEditionHandler().getEditor(2);
        assertNotNull(editor);

        new ShowParentsAction(pm, editor, vertex(editor, "c1")).actionPerformed(null);
        assertEquals("c0", ids(editor.getSelectedObjects()));
        new ShowChildrenAction(pm, editor, vertex(editor, "c1")).actionPerformed(null);
        assertEquals("c2", ids(editor.getSelectedObjects()));
    }

    @Test
    public void openEditorOpensTheGraph()
    {
        new OpenEditorAction(pm, this.graph).actionPerformed(null);
        assertNotNull(pm.getEditor(this.graph));
    }

    /**
     * p1 is Person -livesIn- City, so inserting it adds two concepts and one relation (3 vertices)
     * and the 2 edges that join them.
     */
    @Test
    public void insertPatternCopiesItsVerticesAndEdges()
    {
        TallatecEditor editor = pm.editGraph(this.graph, true);
        int vertices = editor.getAllVertices().size();
        int edges = editor.getAllEdges().size();
        CGObject pattern = pm.getPatternGraphHierarchy().searchById("p1");
        new InsertPatternAction(pm, this.graph, null, pattern, editor, new Point(40, 300)).actionPerformed(null);
        assertEquals(vertices + 3, editor.getAllVertices().size());
        assertEquals(edges + 2, editor.getAllEdges().size());
    }

    /**
     * pr1 is Person -livesIn- City; its Person is joined to g1's Person _c2 instead of being
     * added. So only the relation and City are new (+2), and _c2 ends up with two edges.
     */
    @Test
    public void insertPrototypicJoinsItsPointerToTheVertex()
    {
        TallatecEditor editor = pm.editGraph(this.graph, true);
        int vertices = editor.getAllVertices().size();
        CGObject person = vertex(editor, "_c2");
        CGObject proto = pm.getProtoGraphHierarchy().searchById("pr1");
        new InsertProtoAction2(pm, this.graph, person, proto, null, editor).actionPerformed(null);
        assertEquals(vertices + 2, editor.getAllVertices().size());
        // Counts the edges that have _c2 at either end.
        int joined = 0;
        for (Object o : editor.getAllEdges())
            if (((CGObjectConnection) o).getTarget() == person
                || ((CGObjectConnection) o).getSource() == person)
                joined++;
        // the edge of g1 and the one of the prototypic
        assertEquals(2, joined);
    }

    /**
     * Specialize on _c2 with Student must retype the concept stored in the graph itself, not only
     * the editor's vertex.
     */
    @Test
    public void specializeInTheVertexPopupChangesTheConceptTypeOfTheGraph() throws Exception
    {
        TallatecEditor editor = pm.editGraph(this.graph, true);
        Timer student = chooseType("Student");
        item(pm.createPopupMenu(editor, vertex(editor, "_c2"), null, null, new Point(0, 0)), "Specialize...").doClick();
        student.stop();
        // The check reads GRAPH_PROPERTY of the graph, so the editor's changes are saved into it
        // first.
        pm.saveEditions();
        String type = null;
        SGGraphProperty gp = (SGGraphProperty) this.graph.getProperty("GRAPH_PROPERTY");
        for (Iterator<CGObject> it = gp.getConceptIterator(); it.hasNext();)
        {
            CGObject concept = it.next();
            if (concept.getId().equals("_c2"))
                type = ids(new Vector(((TypeProperty) concept.getProperty("type")).getTypes()));
        }
        assertEquals("c2", type);
        assertTrue(pm.isDirty());
    }

    @Test
    public void changeSignatureInTheRelationTypeEditorSetsTheArgumentType()
    {
        // Hierarchy 4 is the relation type hierarchy, which holds r1 (livesIn).
        TallatecEditor editor = pm.editHierarchy(4);
        CGObject livesIn = vertex(editor, "r1");
        editor.select(livesIn);
        Timer person = new Timer(300, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof RelationSignatureDialog && w.isShowing())
                {
                    JTable table = (JTable) find((Container) w, JTable.class, null);
                    // Column 1 of row 0 holds the type of the first argument. Typing Person there
                    // gives the signature (Person, Top), which ids prints as "c1 c0".
                    table.editCellAt(0, 1);
                    ((JTextField) find((Container) table.getEditorComponent(), JTextField.class, null)).setText("Person");
                    ((JButton) find((Container) w, JButton.class, "OK")).doClick();
                }
        });
        person.start();
        item(pm.createPopupMenu(editor, livesIn, null, null, new Point(0, 0)), "Change signature...").doClick();
        person.stop();
        assertEquals("c1 c0", ids((Vector) pm.getRelationTypeHierarchy().searchById("r1").getPropertyValue("signature")));
    }

    /**
     * Row 1 gets the label "nowhere", which names no type. After OK the signature must still be
     * (Person, Top), so that row keeps Top.
     */
    @Test
    public void aSignatureRowWithAnUnknownLabelKeepsItsOwnTypeWhenAnotherRowIsEdited()
    {
        TallatecEditor editor = pm.editHierarchy(4);
        CGObject livesIn = vertex(editor, "r1");
        editor.select(livesIn);
        Timer edits = new Timer(300, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof RelationSignatureDialog && w.isShowing())
                {
                    JTable table = (JTable) find((Container) w, JTable.class, null);
                    table.editCellAt(0, 1);
                    ((JTextField) find((Container) table.getEditorComponent(), JTextField.class, null)).setText("Person");
                    table.editCellAt(1, 1);
                    ((JTextField) find((Container) table.getEditorComponent(), JTextField.class, null)).setText("nowhere");
                    // Starting an edit on row 0 again moves the cell editor off row 1 before OK is
                    // pressed.
                    table.editCellAt(0, 1);
                    ((JButton) find((Container) w, JButton.class, "OK")).doClick();
                }
        });
        edits.start();
        item(pm.createPopupMenu(editor, livesIn, null, null, new Point(0, 0)), "Change signature...").doClick();
        edits.stop();
        assertEquals("c1 c0", ids((Vector) pm.getRelationTypeHierarchy().searchById("r1").getPropertyValue("signature")));
    }

    /**
     * Right-clicks Person in the concept type tree and uses the tree's popup to open the hierarchy
     * editor, which must select c1.
     */
    @Test
    public void typeTreePopupOpensTheHierarchyEditorOnTheType()
    {
        View view = (View) pm.getViewHandler().getTypeView(2);
        view.makeVisible();
        JTree tree = (JTree) find((Container) view.getComponent(), JTree.class, null);
        int row = 0;
        // Walks the visible rows until one reads Person.
        while (!tree.getPathForRow(row).getLastPathComponent().toString().equals("Person"))
            row++;
        Rectangle bounds = tree.getRowBounds(row);
        // A right-button release with popupTrigger true, placed 5 pixels inside Person's row,
        // opens the tree's popup menu.
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0,
            bounds.x + 5, bounds.y + 5, 1, true, MouseEvent.BUTTON3));
        // The popup that opened is the first element of the menu selection path.
        JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        item(menu, "Edit concept type hierarchy").doClick();
        // The menu is hidden by hand after the item is clicked.
        menu.setVisible(false);
        assertEquals("c1", ids(pm.getEditionHandler().getEditor(2).getSelectedObjects()));
    }
}
