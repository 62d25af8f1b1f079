/*
 * Builds the stand-alone program once, in the order TallatecApplication.main uses: look and feel,
 * view manager, action factory, project, menu bar and a visible frame. The tests then drive
 * actions and menu items on that shared project, and each is followed by closing the project on
 * the event thread. Most load type_actions.cogxml through load, some with text replacements that
 * add a module or local types or remove an edge. Modal dialogs are answered by Swing Timers
 * started before the action. Their callbacks run on the event thread while the modal dialog's loop
 * is running, and find the showing dialog to fill in or dispose. find and item look up components
 * in the window tree and the menu bar.
 */
package fr.prineno.rcr.tallatec.kernel.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jidesoft.plaf.LookAndFeelFactory;

import fr.prineno.rcr.tallatec.appli.ProjectModel;
import fr.prineno.rcr.tallatec.kernel.action.editor.ExportImageAction;
import fr.prineno.rcr.tallatec.kernel.action.editor.SaveProjectAction;
import fr.prineno.rcr.tallatec.kernel.dialog.ImportAsFactDialog;
import fr.prineno.rcr.tallatec.kernel.dialog.ModulePanel;
import fr.prineno.rcr.tallatec.kernel.edition.CGraphEdition;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.HierarchyTransferableTreeNode;
import fr.prineno.rcr.tallatec.model.ProjectManager;
import fr.prineno.rcr.tallatec.util.HierarchyJTree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

import net.infonode.docking.View;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

import tallatec.appli.stda.TallatecStandAloneProject;
import tallatec.appli.stda.TallatecStdaActionFactory;
import tallatec.appli.stda.ViewManager;

/**
 * The File and Tools actions on the program built as TallatecApplication builds it: New, Save,
 * Close, Open, Exit, Control with the transitive reduction, Import as fact and the image export.
 * The project of type_actions.cogxml has a redundant kind-of edge Student-Top. Needs a display
 * (Xvfb).
 */
public class FileActionsTest
{
    private static TallatecStandAloneProject pm;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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

    @After
    public void closeProject() throws Exception
    {
        // on the event thread, which may still be laying out what the test opened
        SwingUtilities.invokeAndWait(() -> pm.closeProject(true));
    }

    /** Loads type_actions.cogxml with its first occurrence of each text replaced by the next one. */
    private void load(String... replacements) throws Exception
    {
        String content;
        try (Scanner scanner = new Scanner(getClass().getResourceAsStream("/type_actions.cogxml"), "UTF-8"))
        {
            // The delimiter "\\A" matches only at the start of input, so next() returns the whole
            // resource as one token. An empty resource would throw NoSuchElementException.
            content = scanner.useDelimiter("\\A").next();
        }
        // Replacements come in pairs, pattern then text. replaceFirst treats both as regex syntax,
        // so a "$" or backslash would be special, and an odd count throws
        // ArrayIndexOutOfBoundsException. For example ("</support>", X) puts X in place of the
        // first closing support tag.
        for (int i = 0; i < replacements.length; i += 2)
            content = content.replaceFirst(replacements[i], replacements[i + 1]);
        pm.load(new InputSource(new StringReader(content)));
        // The views are refreshed after loading because the tests then look up trees and menus in
        // them.
        pm.updateProjectViews();
        pm.updateTypeViews();
    }

    @Test
    public void newProjectWithATypeIsSavedAndOpenedAgain() throws Exception
    {
        new NewAction(pm).actionPerformed(null);
        assertFalse(pm.isClosed());
        // New gives an open project with an empty concept type hierarchy.
        assertEquals(0, pm.getConceptTypeHierarchy().getVertexCount());

        // The type created in hierarchy 2 is found as _ct0 in the concept type hierarchy after the
        // project is opened again.
        new NewTypeAction(pm, new HierarchyJTree(pm, pm.getHierarchy(2), false), 2).actionPerformed(null);
        File file = folder.newFile("new.cogxml");
        pm.setCurrentFile(file);
        new SaveProjectAction(pm, false).actionPerformed(null);
        // A successful save clears the dirty flag, so the close below does not prompt.
        assertFalse(pm.isDirty());

        new CloseProjectAction(pm).actionPerformed(null);
        assertTrue(pm.isClosed());
        new OpenProjectAction(pm, file).actionPerformed(null);
        assertNotNull(pm.getConceptTypeHierarchy().searchById("_ct0"));
    }

    @Test
    public void exitKeepsTheProgramWhenTheSavePromptIsClosed() throws Exception
    {
        load();
        // Marking the graph set dirty makes Exit prompt to save.
        pm.dirtyGraphSet();
        // The Timer repeats every 300 ms on the event thread while Exit blocks in its modal
        // prompt, and disposes the prompt without an answer. Exit must then leave the program and
        // the project open.
        Timer closer = new Timer(300, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    w.dispose();
        });
        closer.start();
        new ExitAction(pm).actionPerformed(null);
        closer.stop();
        // still running, with the project open
        assertFalse(pm.isClosed());
    }

    @Test
    public void controlReportsTheRedundantEdgeAndTheReductionRemovesIt() throws Exception
    {
        load();
        // The one redundant kind-of edge, Student-Top, is the single transitive edge in hierarchy
        // 2.
        assertEquals(1, pm.getHierarchy(2).getTransitiveEdges().size());
        new ControlGlobalAction(pm).actionPerformed(null);
        assertTrue(pm.getMessageCount() > 0);

        new TransitiveReductionAction(pm, 2).actionPerformed(null);
        // The reduction counts only once the editions are saved.
        pm.saveEditions();
        assertEquals(0, pm.getHierarchy(2).getTransitiveEdges().size());
    }

    @Test
    public void importAsFactCopiesTheEditedGraphUnderTheGivenName() throws Exception
    {
        load();
        // as the query wizard edits its query graph
        CGraphEdition edition =
            new CGraphEdition(pm, pm.getGraphSet(), pm.getGraphHierarchy().searchById("g1"));
        // The editor must exist before the action runs, which copies the graph being edited.
        edition.createEditor();
        int graphs = pm.getGraphHierarchy().getVertexCount();
        // Puts "copy" in the dialog's first text field and clicks its OK button, once the dialog
        // shows.
        Timer name = new Timer(300, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof ImportAsFactDialog && w.isShowing())
                {
                    ((JTextField) find((Container) w, JTextField.class, null)).setText("copy");
                    ((JButton) find((Container) w, JButton.class, "OK")).doClick();
                }
        });
        name.start();
        new ImportAsFactAction(pm, edition).actionPerformed(null);
        name.stop();
        // The copy adds exactly one graph, found by its label.
        assertEquals(graphs + 1, pm.getGraphHierarchy().getVertexCount());
        assertNotNull(pm.getGraphHierarchy().searchByLabel("copy"));
    }

    @Test
    public void aTypeDroppedIntoAModuleMakesTheProjectAskToBeSaved() throws Exception
    {
        // Adds an empty module m0 inside the support. The freshly loaded project is not dirty.
        load("</support>", "<modules><module id=\"m0\" label=\"Mod\"><conceptTypes/><relationTypes/>"
            + "<nestingTypes/></module></modules></support>");
        assertFalse(pm.isDirty());
        pm.editModule(pm.getModules().searchById("m0"));
        ModulePanel panel = (ModulePanel) find((Container) pm.getFrame(), ModulePanel.class, null);
        Vector<Object> types = new Vector<Object>(List.of(pm.getConceptTypeHierarchy().searchById("c1")));
        // importData is called directly, as a drop of the type c1 on the module panel would call
        // it.
        assertTrue(panel.getTransferHandler().importData(panel, new HierarchyTransferableTreeNode(types)));
        assertTrue(pm.isDirty());
    }

    /** The item of that text in that menu of the main menu bar. */
    private static JMenuItem item(String menu, String text)
    {
        // Scans only the direct items of the menu with that exact title. A submenu such as "Open
        // recent project" is a JMenuItem too, so it can be found. Returns null if nothing matches.
        JMenuBar bar = ((JFrame) pm.getFrame()).getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++)
            if (bar.getMenu(i).getText().equals(menu))
                for (Component c : bar.getMenu(i).getMenuComponents())
                    if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
                        return (JMenuItem) c;
        return null;
    }

    @Test
    public void fileCloseClosesTheProject() throws Exception
    {
        load();
        item("File", "Close").doClick();
        assertTrue(pm.isClosed());
    }

    @Test
    public void fileCloseWorksWithPatternAndPrototypicRowsShown() throws Exception
    {
        load();
        JTree tree = (JTree) find((Container) ((View) pm.getViewHandler().getProjectView()).getComponent(), JTree.class, null);
        // getRowCount grows as rows expand, so the loop also reaches the children that expanding
        // brings into view.
        for (int i = 0; i < tree.getRowCount(); i++)
            tree.expandRow(i);
        item("File", "Close").doClick();
        assertTrue(pm.isClosed());
    }

    @Test
    public void openRecentReopensTheSavedFile() throws Exception
    {
        load();
        File file = folder.newFile("recent.cogxml");
        pm.save(file);
        pm.closeProject(true);
        // The file just saved is expected as the first entry of this submenu.
        JMenu recent = (JMenu) item("File", "Open recent project");
        // opening the menu lists the recent files
        recent.setSelected(true);
        ((JMenuItem) recent.getMenuComponent(0)).doClick();
        assertFalse(pm.isClosed());
        assertEquals(file.getAbsoluteFile(), pm.getCurrentFile().getAbsoluteFile());
        assertNotNull(pm.getConceptTypeHierarchy().searchById("c3"));
    }

    @Test
    public void helpAboutShowsItsDialog()
    {
        // A one-element array lets the lambda store the title, since captured locals must be
        // effectively final.
        final String[] title = new String[1];
        Timer closer = new Timer(300, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                {
                    title[0] = ((JDialog) w).getTitle();
                    w.dispose();
                }
        });
        closer.start();
        item("Help", "About...").doClick();
        closer.stop();
        assertEquals("About TallaTec", title[0]);
    }

    /**
     * Depth-first search for the first component of the given class. When text is not null, every
     * match is cast to JButton to compare its text, so text only suits button searches. A hit in a
     * subtree is searched for again to return it.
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

    @Test
    public void exportWritesTheEditorImageAsPng() throws Exception
    {
        load();
        TallatecEditor editor = pm.editGraph(pm.getGraphHierarchy().searchById("g1"), true);
        File file = folder.newFile("g1.png");
        // ImageIO.read returns null for a file that is not a readable image, which would make
        // getWidth throw.
        ExportImageAction.write(editor, file);
        BufferedImage image = ImageIO.read(file);
        assertTrue(image.getWidth() > 0);
    }

    @Test
    public void aFactDeletedWhileOpenIsNotSaved() throws Exception
    {
        load();
        pm.editGraph(pm.getGraphHierarchy().searchById("g1"), true);
        ProjectModel model = pm.getProjectModel();
        // The first leaf under the fact root is the fact whose "Delete fact" item is clicked while
        // its editor is open.
        ProjectModel.ProjectNode node = (ProjectModel.ProjectNode) model.getFactRoot().getFirstLeaf();
        for (JMenuItem i : node.getActions(pm, new JTree(model), new TreePath(node.getPath())))
            if (i.getText().equals("Delete fact"))
                i.doClick();
        File file = folder.newFile("deleted.cogxml");
        pm.setCurrentFile(file);
        new SaveProjectAction(pm, false).actionPerformed(null);
        // The saved text must not hold the quoted id "g1".
        assertFalse(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("\"g1\""));
    }

    @Test
    public void saveKeepsTheUndefinedRelationTypeInUseAndDropsTheUnusedOne() throws Exception
    {
        // Three replacements: local types u1 and u2 are added after the support, and the relation
        // _r2 changes from r1 to u1. After save u1, in use, stays, and u2, unused, is gone.
        load("</support>", "</support><localeTypes><conceptTypes/><relationTypes>"
            + "<rtype id=\"u1\" label=\"owns\" idSignature=\"c0 c0\"/>"
            + "<rtype id=\"u2\" label=\"unused\" idSignature=\"c0 c0\"/>"
            + "</relationTypes><nestingTypes/></localeTypes>",
            "<relation id=\"_r2\" idType=\"r1\"", "<relation id=\"_r2\" idType=\"u1\"");
        File file = folder.newFile("undefined.cogxml");
        pm.setCurrentFile(file);
        new SaveProjectAction(pm, false).actionPerformed(null);
        assertNotNull("used undefined relation type u1 lost",
            pm.getUndefRelationTypeHierarchy().searchById("u1"));
        assertNull("unused undefined relation type u2 kept",
            pm.getUndefRelationTypeHierarchy().searchById("u2"));
    }

    @Test
    public void globalControlFailsOnAPatternWithARelationMissingAnEdge() throws Exception
    {
        // the first such edge is the second one of the relation of pattern p1
        load("<edge rid=\"_r1\" cid=\"_c2\" label=\"2\"/>", "");
        assertFalse("global control passed despite the broken pattern", pm.control(true));
    }
}
