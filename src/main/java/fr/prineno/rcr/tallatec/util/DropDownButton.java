package fr.prineno.rcr.tallatec.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Button that opens, below itself, the menu built by getPopupMenu() each time it is pressed.
 */
@SuppressWarnings("serial")
public abstract class DropDownButton extends JButton {

	public DropDownButton() {
		super();
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JPopupMenu menu = getPopupMenu();
				// A null menu means there is nothing to choose.
				if (menu != null) {
					menu.show(DropDownButton.this, 0, getHeight());
				}
			}
		});
	}

	/**
	 * @return the menu to show, or null to show none
	 */
	protected abstract JPopupMenu getPopupMenu();

	/**
	 * Puts this button in the given tool bar.
	 */
	public void addToToolBar(JToolBar toolBar) {
		toolBar.add(this);
	}
}
