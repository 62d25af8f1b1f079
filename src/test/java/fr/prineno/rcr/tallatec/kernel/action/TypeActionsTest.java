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
import fr.prineno.rcr.tallatec.kernel.dialog.TranslationDialog;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.ProjectManager;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.util.HierarchyJTree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.Timer;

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
    private static TallatecStandAloneProject pm;

    private CGObject graph;

    @BeforeClass
    public static void openProgram()
    {
        // as TallatecApplication.main does
        LookAndFeelFactory.installDefaultLookAndFeelAndExtension();
        ViewManager viewManager = new ViewManager();
        TallatecStdaActionFactory actionManager =
            new TallatecStdaActionFactory(viewManager.getDescriptionLabel());
        pm = new TallatecStandAloneProject(actionManager, viewManager);
        ProjectManager.instance().setCurrentEnvironment(pm);
        viewManager.getFrame().setJMenuBar(actionManager.createMainMenu(pm));
        viewManager.getFrame().getContentPane().add(viewManager.getMainComponent());
        viewManager.getFrame().setSize(800, 600);
        viewManager.getFrame().setVisible(true);
    }

    @Before
    public void load() throws Exception
    {
        pm.load(new InputSource(getClass().getResourceAsStream("/type_actions.cogxml")));
        pm.updateProjectViews();
        pm.updateTypeViews();
        this.graph = pm.getGraphHierarchy().searchById("g1");
    }

    @After
    public void closeProject()
    {
        pm.closeProject(true);
    }

    private static CGObject vertex(TallatecEditor editor, String id)
    {
        for (Object o : editor.getAllVertices())
            if (((CGObject) o).getId().equals(id))
                return (CGObject) o;
        return null;
    }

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

    private static String ids(Vector v)
    {
        String s = "";
        for (Object o : v)
            s += ((CGObject) o).getId() + " ";
        return s.trim();
    }

    @Test
    public void searchTypeSelectsTheTypeFoundByNameInItsTree()
    {
        Timer city = new Timer(300, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof ChooseTypeDialog && w.isShowing())
                {
                    ((JTextField) find((Container) w, JTextField.class, null)).setText("City");
                    ((JButton) find((Container) w, JButton.class, "OK")).doClick();
                }
        });
        city.start();
        new SearchTypeAction(pm, 2).actionPerformed(null);
        city.stop();
        JTree tree = (JTree) find(
            (Container) pm.getViewHandler().getTypeView(2).getComponent(), JTree.class, null);
        assertEquals("City", tree.getSelectionPath().getLastPathComponent().toString());
    }

    @Test
    public void factPropertiesAreEditedInTheirDialog()
    {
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

    @Test
    public void deleteTypeRemovesItAfterConfirmation()
    {
        HierarchyProperty hp = pm.getHierarchy(2);
        HierarchyJTree tree = new HierarchyJTree(pm, hp, false);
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

    @Test
    public void translationIsKeptAndShownWhenTheLanguageChanges()
    {
        CGObject person = pm.getConceptTypeHierarchy().searchById("c1");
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
        pm.updateLanguageDisplay("en");
        assertEquals("Person", person.getPropertyValue("LABEL"));
    }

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
        assertEquals("c0", ids((Vector) action.suggestions.get(0)));
        assertEquals("c0", ids((Vector) action.restrictions.get(0)));
    }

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

    @Test
    public void insertPrototypicJoinsItsPointerToTheVertex()
    {
        TallatecEditor editor = pm.editGraph(this.graph, true);
        int vertices = editor.getAllVertices().size();
        CGObject person = vertex(editor, "_c2");
        CGObject proto = pm.getProtoGraphHierarchy().searchById("pr1");
        new InsertProtoAction2(pm, this.graph, person, proto, null, editor).actionPerformed(null);
        assertEquals(vertices + 2, editor.getAllVertices().size());
        int joined = 0;
        for (Object o : editor.getAllEdges())
            if (((CGObjectConnection) o).getTarget() == person
                || ((CGObjectConnection) o).getSource() == person)
                joined++;
        // the edge of g1 and the one of the prototypic
        assertEquals(2, joined);
    }
}
