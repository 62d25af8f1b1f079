/*
 * Gives an editor whose component is a TallatecJGraph a Ctrl+F search bar. The bar searches the
 * graph through JGraphSearchable. Its installer attaches it to the bottom of the editor panel or
 * removes it from there.
 */
package fr.prineno.rcr.tallatec.util;

import com.jidesoft.swing.Searchable;
import com.jidesoft.swing.SearchableBar;

import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecJGraph;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.JGraphSearchable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public final class JGraphUtils {

	/**
	 * Does nothing when the editor's component is not a TallatecJGraph.
	 */
	public static void addSearchToolToEditor(final JPanel ed_panel,
	        TallatecEditor editor) {
		if (editor.getComponent() instanceof TallatecJGraph) {
			final Searchable searchable = new JGraphSearchable((TallatecJGraph)editor.getComponent());
			// No initial text: with jide-oss 3.7, a non-empty one is searched before the bar is
			// built and throws NullPointerException.
			final SearchableBar searchableBar = new SearchableBar(searchable,
			        "", true); //$NON-NLS-1$
			searchableBar.setInstaller(new SearchableBar.Installer() {
				public void openSearchBar(SearchableBar searchableBar) {
					ed_panel.add(searchableBar, BorderLayout.PAGE_END);
					// Revalidating after adding or removing the bar lays the panel out again, so
					// the bar appears or disappears at once.
					ed_panel.invalidate();
					ed_panel.revalidate();
				}

				public void closeSearchBar(SearchableBar searchableBar) {
					ed_panel.remove(searchableBar);
					ed_panel.invalidate();
					ed_panel.revalidate();
				}
			});
			((JComponent)searchable.getComponent()).registerKeyboardAction(
			        new AbstractAction() {
				        // Registered with WHEN_FOCUSED, so Ctrl+F opens the bar only while the
				        // graph itself has focus. Focus then moves to the search field.
				        public void actionPerformed(ActionEvent e) {
					        searchableBar.getInstaller()
					                .openSearchBar(searchableBar);
					        searchableBar.focusSearchField();
				        }
			        },
			        KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK),
			        JComponent.WHEN_FOCUSED);

		}
	}

}
