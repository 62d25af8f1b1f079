package fr.prineno.rcr.tallatec.model.graph;

import fr.prineno.rcr.tallatec.model.property.CGOptionProperty;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Options of the fact graph editors. Missing keys take these defaults: whole_graph_edition_limit
 * 50, preferred_distance 100, arrange true, save_position true, free_edition_mode false.
 */
public class FactGraphEditorProperty extends CGOptionProperty {
	protected String key;

	/**
	 * a graph with more vertices than this opens reduced, on a part of it
	 */
	protected int wholeGraphEditionLimit;

	/**
	 * edge length the spring layout aims at
	 */
	protected int preferredDistance;

	/**
	 * specifies if vertices must be arranged when their coordinates are not stored
	 */
	protected boolean arrangeAutomatically;

	/**
	 * indicates if the vertex coordinates must be stored
	 */
	protected boolean keepVertexPosition;

	/**
	 * indicates if a label naming no type makes an undefined type instead of being dropped
	 */
	protected boolean freeEdition;

	protected JSpinner spinnerLimit;
	protected JSpinner spinnerDistance;
	protected JCheckBox checkBoxArrange;
	protected JCheckBox checkBoxStore;
	protected JCheckBox checkBoxFreeEdition;

	public FactGraphEditorProperty(String name, Hashtable values, String edit_string) {
		super(name, values, edit_string);
		this.wholeGraphEditionLimit = readInt("whole_graph_edition_limit", 50);
		this.preferredDistance = readInt("preferred_distance", 100);
		this.arrangeAutomatically = readBoolean("arrange", true);
		this.keepVertexPosition = readBoolean("save_position", true);
		this.freeEdition = readBoolean("free_edition_mode", false);
	}

	/**
	 * A value that is not a number gives the default.
	 */
	private int readInt(String value_key, int default_value) {
		Object value = values.get(value_key);
		if (value == null)
			return default_value;
		try {
			return Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return default_value;
		}
	}

	private boolean readBoolean(String value_key, boolean default_value) {
		Object value = values.get(value_key);
		if (value == null)
			return default_value;
		return value.toString().equalsIgnoreCase("true");
	}

	@Override
	protected boolean verify() {
		this.wholeGraphEditionLimit = ((Number) spinnerLimit.getValue()).intValue();
		this.preferredDistance = ((Number) spinnerDistance.getValue()).intValue();
		this.arrangeAutomatically = checkBoxArrange.isSelected();
		this.keepVertexPosition = checkBoxStore.isSelected();
		this.freeEdition = checkBoxFreeEdition.isSelected();
		values.put("whole_graph_edition_limit", String.valueOf(this.wholeGraphEditionLimit));
		values.put("preferred_distance", String.valueOf(this.preferredDistance));
		values.put("arrange", String.valueOf(this.arrangeAutomatically));
		values.put("save_position", String.valueOf(this.keepVertexPosition));
		values.put("free_edition_mode", String.valueOf(this.freeEdition));
		return true;
	}

	@Override
	public boolean validComponent(JComponent c) {
		return true;
	}

	@Override
	public JComponent createEditorComponent() {
		JPanel panel = new JPanel(new GridLayout(0, 1));

		spinnerLimit = new JSpinner(new SpinnerNumberModel(wholeGraphEditionLimit, 0, Integer.MAX_VALUE, 10));
		JPanel limitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		limitPanel.add(new JLabel("largest graph edited as a whole (vertices)"));
		limitPanel.add(spinnerLimit);
		panel.add(limitPanel);

		spinnerDistance = new JSpinner(new SpinnerNumberModel(preferredDistance, 1, Integer.MAX_VALUE, 10));
		JPanel distancePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		distancePanel.add(new JLabel("preferred edge length of the spring layout"));
		distancePanel.add(spinnerDistance);
		panel.add(distancePanel);

		checkBoxArrange = new JCheckBox("arrange vertices when coordinates are not stored", arrangeAutomatically);
		checkBoxStore = new JCheckBox("store vertices coordinates", keepVertexPosition);
		checkBoxFreeEdition = new JCheckBox("free edition: unknown type labels make undefined types", freeEdition);
		panel.add(checkBoxArrange);
		panel.add(checkBoxStore);
		panel.add(checkBoxFreeEdition);
		return panel;
	}

	/**
	 * @return the number of vertices above which a graph is edited reduced
	 */
	public int getPreferredWholeGraphEditionLimit() {
		return wholeGraphEditionLimit;
	}

	/**
	 * @return the edge length the spring layout aims at
	 */
	public int getPreferredDistance() {
		return preferredDistance;
	}

	/**
	 * @return true if vertices must be arranged when their coordinates are not stored
	 */
	public boolean arrange() {
		return arrangeAutomatically;
	}

	/**
	 * @return true if vertex positions are saved
	 */
	public boolean savePosition() {
		return keepVertexPosition;
	}

	/**
	 * @return true if an unknown type label makes an undefined type
	 */
	public boolean freeEditionMode() {
		return freeEdition;
	}
}
