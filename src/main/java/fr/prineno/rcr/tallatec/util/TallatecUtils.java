package fr.prineno.rcr.tallatec.util;

import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.graph.ReferentProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Static helpers shared by the views, dialogs and actions.
 */
public final class TallatecUtils {

	private TallatecUtils() {
	}

	/**
	 * Centers a window on its owner, or on the screen when it has no shown owner.
	 */
	public static void centerDialog(Window window) {
		window.setLocationRelativeTo(window.getOwner());
	}

	/**
	 * Rebuilds the displayed text of a graph vertex from its type and referent: "type : marker" or
	 * "type : *" for a concept, the type labels for a relation or a nesting. Other objects are left
	 * unchanged.
	 */
	public static void updateDisplayedText(CGObject cog) {
		TypeProperty tprop = (TypeProperty) cog.getProperty("type");
		String text;
		switch (cog.getNature()) {
		case 1:
			// As the reader and the concept factory write it; the referent shows "*" when generic.
			ReferentProperty refprop = (ReferentProperty) cog.getProperty("referent");
			text = tprop + " : " + refprop;
			break;
		case 3:
		case 5:
			text = tprop.toString();
			break;
		default:
			return;
		}
		cog.addProperty(new StringProperty("DISPLAY_TEXT", text, "displayed_text"));
	}

	/**
	 * Shows the wait cursor over a component.
	 */
	public static void startWaitCursor(Component comp) {
		comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * Gives a component its default cursor back.
	 */
	public static void stopWaitCursor(Component comp) {
		comp.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Puts at the top of an editor panel its graph toolbar, none when null, and under it the
	 * annotation toolbar that a view handler keeps with the editor's component, if any.
	 */
	public static void addToolBarsToEditor(JPanel ed_panel, JToolBar graphToolBar, TallatecEditor editor) {
		JPanel toolBars = new JPanel(new GridLayout(0, 1));
		if (graphToolBar != null)
			toolBars.add(graphToolBar);
		Object annotationToolBar = ((JComponent) editor.getComponent()).getClientProperty(JToolBar.class);
		if (annotationToolBar != null)
			toolBars.add((JToolBar) annotationToolBar);
		ed_panel.add(toolBars, BorderLayout.NORTH);
	}

	/**
	 * Adds to an editor panel the search bar opened by Ctrl+F (see JGraphUtils).
	 */
	public static void addSearchToolToEditor(JPanel ed_panel, TallatecEditor editor) {
		JGraphUtils.addSearchToolToEditor(ed_panel, editor);
	}
}
