/*
 * Loads a project into a TallatecStandAloneProject that is made the current environment, then
 * reads the individual list from the JList inside the panel's scroll pane. The first test checks
 * what is listed, that a drag export carries the same marker object, and that a marker created by
 * createOntologicMarker is appended. The second loads two projects in turn and expects the list to
 * show only the markers of the last one.
 */
package fr.prineno.rcr.tallatec.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ProjectManager;

import java.awt.datatransfer.Clipboard;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.TransferHandler;

import org.junit.Test;
import org.xml.sax.InputSource;

import tallatec.appli.stda.TallatecStandAloneProject;

/**
 * The individual list of a project whose vocabulary has the marker Paris (editor_actions.cogxml).
 */
public class IndividualsTest {

	@Test
	public void markersAreListedAndDraggedAsThemselves() throws Exception {
		// No view manager is given, and the list is reached through getIndividuals rather than a
		// window.
		TallatecStandAloneProject pm = new TallatecStandAloneProject(new DefaultActionFactory(null), null);
		ProjectManager.instance().setCurrentEnvironment(pm);
		pm.load(new InputSource(getClass().getResourceAsStream("/editor_actions.cogxml")));

		// The cast chain relies on the panel being a JScrollPane whose viewport shows the JList.
		JList list = (JList) ((JScrollPane) pm.getIndividuals().getPanel()).getViewport().getView();
		assertEquals(1, list.getModel().getSize());
		CGObject paris = (CGObject) list.getModel().getElementAt(0);
		assertEquals("Paris", paris.getPropertyValue("LABEL"));

		// a drag carries the marker object itself
		list.setSelectedIndex(0);
		Clipboard clipboard = new Clipboard("drag");
		// exportToClipboard runs the list's own TransferHandler as a drag would. assertSame then
		// checks identity, not equality.
		list.getTransferHandler().exportToClipboard(list, clipboard, TransferHandler.COPY);
		assertSame(paris, clipboard.getContents(null).getTransferData(IndividualTransferable.MARKER_FLAVOR));

		// a marker created while editing joins the list
		pm.getIndividuals().createOntologicMarker("Lyon");
		// The new marker is appended after Paris, at index 1.
		assertEquals(2, list.getModel().getSize());
		assertEquals("Lyon", ((CGObject) list.getModel().getElementAt(1)).getPropertyValue("LABEL"));
	}

	@Test
	public void secondProjectListsOnlyItsOwnMarkers() throws Exception {
		TallatecStandAloneProject pm = new TallatecStandAloneProject(new DefaultActionFactory(null), null);
		ProjectManager.instance().setCurrentEnvironment(pm);
		pm.load(new InputSource(getClass().getResourceAsStream("/solver/query-facts.cogxml")));
		pm.load(new InputSource(getClass().getResourceAsStream("/editor_actions.cogxml")));

		// only Paris of editor_actions.cogxml, not the markers Paris and Mary of the first project
		JList list = (JList) ((JScrollPane) pm.getIndividuals().getPanel()).getViewport().getView();
		// The second load replaces the first project's list: one entry, m1.
		assertEquals(1, list.getModel().getSize());
		assertEquals("m1", ((CGObject) list.getModel().getElementAt(0)).getId());
	}
}
