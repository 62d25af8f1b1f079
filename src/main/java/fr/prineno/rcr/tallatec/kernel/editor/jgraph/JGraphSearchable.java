/*
 * Connects JIDE's Searchable to a TallatecJGraph. The searchable elements are the cells of
 * getAllCells, addressed by their position in that array, and the selected index is the position
 * of the graph's selection cell. On an editable graph only Ctrl+F opens search. A change of the
 * graph's model hides the popup and fires a searchable event. Escape clears highlights while the
 * graph has focus.
 */
package fr.prineno.rcr.tallatec.kernel.editor.jgraph;

import com.jidesoft.swing.Searchable;
import com.jidesoft.swing.event.SearchableEvent;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.jgraph.graph.DefaultGraphCell;

public class JGraphSearchable extends Searchable  implements PropertyChangeListener {
	
	/**
	 * Listens for model replacement and installs the Escape binding on the graph.
	 */
	public JGraphSearchable(TallatecJGraph component) {
		super(component);
		component.addPropertyChangeListener("model", this);
		installHighlightsRemover();
	}
	
	/**
	 * Removes the model listener that the constructor added.
	 */
	public void uninstallListeners() {
		super.uninstallListeners();
		_component.removePropertyChangeListener("model", this);
	}

	/**
	 * An index in range selects that cell, highlights it dark gray and scrolls it into view.
	 * Incremental mode adds the cell to the selection; otherwise it replaces the selection. Any
	 * other index, such as -1, clears the selection and the highlights.
	 */
	protected void setSelectedIndex(int index, boolean incremental) {
		Object[] cells = ((TallatecJGraph) _component).getAllCells();
		
		if (index >= 0 && index < cells.length) {
			DefaultGraphCell cell = (DefaultGraphCell) cells[index];
			
			if (incremental) {
				((TallatecJGraph) _component).getSelectionModel().addSelectionCell(cell);
				((TallatecJGraph) _component)._highlight(new DefaultGraphCell[] { cell }, Color.darkGray, true);
			} else {
				((TallatecJGraph) _component).getSelectionModel().setSelectionCell(cell);
				((TallatecJGraph) _component)._highlight(new DefaultGraphCell[] { cell }, Color.darkGray, false);
			}
			
			((TallatecJGraph) _component).scrollCellToVisible(cell);
		} else {
			((TallatecJGraph) _component).getSelectionModel().clearSelection();
			((TallatecJGraph) _component)._unHighlight();
		}
	}

	/**
	 * Cells are compared by identity. Returns the first matching position, or -1 when nothing is
	 * selected or the selection is not among the cells. The result is only meaningful if
	 * getAllCells keeps the same order between calls.
	 */
	protected int getSelectedIndex() {
		Object cell = ((TallatecJGraph) _component).getSelectionModel().getSelectionCell();
		Object[] cells = ((TallatecJGraph) _component).getAllCells();
		
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] == cell)
				return i;
		}
		
		return -1;
	}

	/**
	 * An index at or past the end gives null.
	 */
	protected Object getElementAt(int index) {
		Object[] cells = ((TallatecJGraph) _component).getAllCells();
		
		if (index >= cells.length)
			return null;
		
		return cells[index];
	}

	protected int getElementCount() {
		return ((TallatecJGraph) _component).getAllCells().length;
	}

	/**
	 * Search matches against toString of each cell; a null element becomes an empty string.
	 */
	protected String convertElementToString(Object object) {
		if (object != null) 
			return object.toString();
		else
			return "";
	}
	
	/**
	 * On an editable TallatecJGraph only a Ctrl+F key press opens search, so typing plain letters
	 * does not start a search. Any other component uses the base rule.
	 */
	protected boolean isActivateKey(KeyEvent e) {

		if (_component instanceof TallatecJGraph && ((TallatecJGraph) _component).isEditable()) {
			if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_F
					&& ((KeyEvent.CTRL_MASK & e.getModifiers()) != 0)
				)
				return true;
			else
				return false;
		}
		return super.isActivateKey(e);
	}
	
	/**
	 * Indices refer to the old model's cells, so the popup is hidden when the model is replaced.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if ("model".equals(evt.getPropertyName())) {
			hidePopup();
			fireSearchableEvent(new SearchableEvent((Searchable) this, 3005));
		}
	}
	
	
	/**
	 * Escape calls unHighlight while the graph has focus. This is separate from the _unHighlight
	 * used when a search index falls out of range.
	 */
	public void installHighlightsRemover() {
		AbstractAction highlightRemover=new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				((TallatecJGraph)_component).unHighlight();
			}
		};

		_component.registerKeyboardAction(
			highlightRemover,
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
			JComponent.WHEN_FOCUSED);
	}


	
}
