package fr.prineno.rcr.tallatec.kernel;

import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;

import java.awt.Point;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Builds the popup menus and tool bars of the editors, and keeps the enabled state of the actions
 * up to date. DefaultActionFactory implements it.
 */
public interface ActionFactory {

	/**
	 * @param focused_object
	 *            the vertex under the mouse, null for the graph itself
	 * @param nested_graph
	 *            the nested graph holding the point, if any
	 * @param cnx
	 *            the connection under the mouse, if any
	 * @param pt
	 *            where the menu was asked
	 */
	public JPopupMenu createPopupMenu(ProjectEnvironment pEnv, TallatecEditor editor, CGObject focused_object,
			CGObject nested_graph, CGObjectConnection cnx, Point pt);

	/**
	 * Tool bar of a graph or rule editor.
	 */
	public JToolBar createCGraphEditionToolBar(ProjectEnvironment pEnv, TallatecEditor editor, boolean withLocalControl);

	/**
	 * Tool bar of a type hierarchy editor.
	 */
	public JToolBar createHToolBar(ProjectEnvironment pEnv, TallatecEditor editor);

	/**
	 * Enables or disables every action of the menus and tool bars after the project changed.
	 */
	public void updateActionState();
}
