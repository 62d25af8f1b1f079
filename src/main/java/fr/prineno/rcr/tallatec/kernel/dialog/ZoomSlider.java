package fr.prineno.rcr.tallatec.kernel.dialog;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.editor.ScaleListener;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ZoomSlider extends JSlider
		implements ChangeListener, ScaleListener {

	private boolean adjusting = false;

	protected ProjectEnvironment pEnv;

	protected TallatecEditor editor;

	public ZoomSlider(ProjectEnvironment pEnv, TallatecEditor ed) {
		// Range 1..30 with scale = value * 5 %, so zoom runs from 5 % to 150 %; the initial 20 is
		// 100 %.
		super(JSlider.HORIZONTAL, 1, 30, 20);
		this.pEnv = pEnv;
		editor = ed;
		setMajorTickSpacing(5);
		setMinorTickSpacing(1);
		setPaintTicks(false);
		setPaintLabels(false);
		setMaximumSize(new Dimension(150, 20));
		// add the tooltip to the slider
		ToolTipManager.sharedInstance().registerComponent(this);
		setToolTipText("zoom");
		// With a minor spacing of 1, snapping keeps the value on whole numbers.
		setSnapToTicks(true);

		addChangeListener(this);

		// Keeps the slider in step with zoom changes made elsewhere.
		editor.addScaleListener(this);
	}

	/* ***************************************************
	 * Shizophrenic Management
	 * of the tooltip text !
	 * **************************************************** */

	@Override
	public void stateChanged(ChangeEvent e) {
		JSlider source = (JSlider) e.getSource();
		if (getModel().getValueIsAdjusting()) {
			if (!adjusting) {
				adjusting = true;
			}
			int fps = source.getValue();

			double scale = 0.01;
			// For example, value 12 gives 0.01 * 60 = 0.6, which is 60 %.
			scale *= (fps * 5);
			editor.setScale(scale);

			setToolTipText((fps * 5) + " %");
			// Hiding then posting makes the visible tooltip show the new text during the drag.
			hideToolTip(this);
			postToolTip(this);
		} else { // done adjusting
			if (!adjusting) {
				adjusting = true;
				editor.setScale(0.01 * (source.getValue() * 5));
			}
			hideToolTip(this);
			setToolTipText("zoom " + (100 * editor.getScale()) + " %");
			// Cleared once the drag ends, so scaleChanged follows the editor again.
			adjusting = false;
		}
	}

	@Override
	public void scaleChanged(TallatecEditor editor) {
		// Ignored during a drag, when the slider itself drives the scale.
		if (!adjusting) {
			// This is the inverse of the mapping in stateChanged, truncated: 0.63 gives 12.
			// Out-of-range results are clamped by the model, so 2.0 gives 30. The flag is raised
			// around this change, so stateChanged does not call setScale again.
			adjusting = true;
			getModel().setValue((int) (20 * editor.getScale()));
			adjusting = false;
			hideToolTip(this);
			setToolTipText("zoom " + (100 * editor.getScale()) + " %");
		}
	}

	/*
	 * 
	 * TOOLTIP HIDE/SHOW API
	 */

	public static void postToolTip(JComponent comp) {
		// postTip ActionListener is in the JComponent ActionMap by default.
		// The keyspace (KeyStrokes) for this action is in the InputMap
		// for WHEN_FOCUSED.
		// see BasicComboPopup for an excellent example.
		Action action = comp.getActionMap().get("postTip");
		// Returns silently if the look and feel registers no such action.
		if (action == null) {
			return;
		}
		ActionEvent ae =
				new ActionEvent(comp, ActionEvent.ACTION_PERFORMED, "postTip",
						EventQueue.getMostRecentEventTime(), 0);
		action.actionPerformed(ae);
	}

	public static void hideToolTip(JComponent comp) {
		// hideTip ActionListener is in the JComponent ActionMap by default.
		// The keyspace (KeyStrokes) for this action is in the InputMap
		// for WHEN_FOCUSED.
		// see BasicComboPopup for an excellent example.
		Action action = comp.getActionMap().get("hideTip");
		if (action == null) {
			return;
		}
		ActionEvent ae =
				new ActionEvent(comp, ActionEvent.ACTION_PERFORMED, "hideTip",
						EventQueue.getMostRecentEventTime(), 0);
		action.actionPerformed(ae);
	}
}
