package fr.prineno.rcr.tallatec.util;

import java.awt.Insets;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Toolbar button showing only the icon of its action; the action name stays in the tooltip.
 * An action without icon keeps its name as text.
 */
@SuppressWarnings("serial")
public class SmallButton extends JButton {

	public SmallButton(Action action) {
		this(action, null);
	}

	/**
	 * @param action the action run by the button
	 * @param listener a listener added to the button, e.g. to show the action's description; may
	 *        be null
	 */
	public SmallButton(Action action, MouseListener listener) {
		super(action);
		if (getIcon() != null) {
			setHideActionText(true);
		}
		// The short description is the tooltip; without it, the name is shown instead.
		if (getToolTipText() == null && action != null) {
			setToolTipText((String) action.getValue(Action.NAME));
		}
		setMargin(new Insets(1, 1, 1, 1));
		setFocusable(false);
		setRolloverEnabled(true);
		if (listener != null) {
			addMouseListener(listener);
		}
	}
}
