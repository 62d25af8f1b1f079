/*
 * Builds a HierarchyJTree over the concept type hierarchy of a stand-alone project that is loaded
 * before each test. Selecting a type by id selects it on every path where multiple inheritance
 * places it. The selection survives a rebuild after a type is added. Drag export puts each
 * selected type on the clipboard once. Renaming in place through VocabularyTreeCellEditor changes
 * the type's LABEL and its lookup by label.
 */
package fr.prineno.rcr.tallatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import fr.prineno.rcr.tallatec.kernel.DefaultActionFactory;
import fr.prineno.rcr.tallatec.kernel.vocabulary.VocabularyTreeCellEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ProjectManager;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;

import fr.prineno.rcr.tallatec.kernel.editor.jgraph.HierarchyTransferableTreeNode;

import java.awt.Container;
import java.awt.datatransfer.Clipboard;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Test;
import org.xml.sax.InputSource;

import tallatec.appli.stda.TallatecStandAloneProject;

/**
 * The concept type tree of util_types.cogxml: Top > Person, Agent, City; Employee below both
 * Person and Agent.
 */
public class HierarchyJTreeTest {

	private TallatecStandAloneProject pm;

	private HierarchyProperty hprop;

	private HierarchyJTree tree;

	@Before
	public void load() throws Exception {
		pm = new TallatecStandAloneProject(new DefaultActionFactory(null), null);
		// Made current before the load, as in the other tests that build a project.
		ProjectManager.instance().setCurrentEnvironment(pm);
		pm.load(new InputSource(getClass().getResourceAsStream("/util_types.cogxml")));
		hprop = pm.getConceptTypeHierarchy();
		tree = new HierarchyJTree(pm, hprop, false);
	}

	private static String labelsOf(TreePath[] paths) {
		StringBuffer s = new StringBuffer();
		for (TreePath path : paths) {
			// The path's node array is printed as is; the root prints as an empty string, which
			// gives "[, Top, Person, Employee]".
			s.append(Arrays.toString(path.getPath()));
		}
		return s.toString();
	}

	@Test
	public void aTypeIsSelectedUnderEachParentAndStaysSelectedAfterUpdate() {
		// c3 is Employee, which sits under both Person and Agent, so two paths are selected.
		tree.selectAndShowNode("c3");
		assertEquals("[, Top, Person, Employee][, Top, Agent, Employee]", labelsOf(tree.getSelectionPaths()));

		// a new type below City: the rebuilt tree shows it and keeps the selection
		CGObject town = new CGObject();
		town.addProperty(new fr.prineno.rcr.tallatec.model.property.StringProperty("ID", "c5", null));
		town.addProperty(new fr.prineno.rcr.tallatec.model.property.NatureProperty(2));
		// The label is set before the vertex joins the hierarchy, and the City edge makes it a
		// child of c4.
		hprop.renameVertex(town, "Town");
		hprop.addVertex(town);
		hprop.addEdge(hprop.searchById("c4"), town);
		// The tree is rebuilt from the changed hierarchy; the selected paths must be found again
		// in the new nodes.
		tree.update();
		assertEquals("[, Top, Person, Employee][, Top, Agent, Employee]", labelsOf(tree.getSelectionPaths()));
		tree.selectAndShowNodes(new ArrayList<String>(Arrays.asList("c5", "c1")));
		// Person comes before Town in the result although c5 comes first in the list passed in.
		assertEquals("[, Top, Person][, Top, City, Town]", labelsOf(tree.getSelectionPaths()));
	}

	private static JTextField textField(Container c) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			if (c.getComponent(i) instanceof JTextField) {
				return (JTextField) c.getComponent(i);
			}
			// Depth-first search into nested containers for the editor's text field; the match is
			// searched again to return it.
			if (c.getComponent(i) instanceof Container && textField((Container) c.getComponent(i)) != null) {
				return textField((Container) c.getComponent(i));
			}
		}
		return null;
	}

	@Test
	public void theSelectedTypesAreDraggedOnceEach() throws Exception {
		// c3 has two selected paths, yet the clipboard vector holds it only once.
		tree.selectAndShowNodes(new ArrayList<String>(Arrays.asList("c3", "c4")));
		Clipboard clipboard = new Clipboard("drag");
		// The export runs through the tree's own TransferHandler without a real drag gesture.
		tree.getTransferHandler().exportToClipboard(tree, clipboard, TransferHandler.COPY);
		Vector types = (Vector) clipboard.getContents(null).getTransferData(HierarchyTransferableTreeNode.NODE_FLAVOR);
		assertEquals(Arrays.asList(hprop.searchById("c3"), hprop.searchById("c4")), types);
	}

	@Test
	public void renamingInPlaceRenamesTheType() {
		tree.setCellEditor(new VocabularyTreeCellEditor(pm, tree, (DefaultTreeCellRenderer) tree.getCellRenderer()));
		// Finds the first row whose label starts with "City", searching forward from row 0.
		TreePath path = tree.getNextMatch("City", 0, javax.swing.text.Position.Bias.Forward);
		tree.startEditingAtPath(path);
		JTextField field = textField(tree);
		assertEquals("City", field.getText());
		field.setText("Town");
		// Stopping the edit commits the text through the cell editor, which renames the type.
		tree.stopEditing();

		CGObject city = hprop.searchById("c4");
		assertEquals("Town", city.getPropertyValue("LABEL"));
		assertSame(city, hprop.searchByLabel("Town"));
		// The node on the same path now shows the new label.
		assertEquals("Town", path.getLastPathComponent().toString());
	}
}
