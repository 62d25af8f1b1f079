/*
 * Holds the options of the concept, relation and nesting type editors, plus one global flag for
 * updating the vocabulary during edition. Each per-editor option is a three-slot array, and slots
 * 0, 1 and 2 match the natures 2, 4 and 6 in type_index. The constructor loads the arrays from the
 * string entries of the inherited values table. createEditorComponent builds a tabbed panel of
 * check boxes from the arrays, and verify copies the check box states back into both the arrays
 * and the table. Callers read the options by nature code through showGrid, arrange, savePosition
 * and selectable.
 */
package fr.prineno.rcr.tallatec.kernel.vocabulary;

import fr.prineno.rcr.tallatec.model.property.CGOptionProperty;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class HierarchyEditorProperty extends CGOptionProperty {
	protected String key;
	/**
	 * editor possibility of components of vocabulary
	 */
	protected boolean[] editable = { true, true, true };

	/**
	 * These arrays hold nulls until createEditorComponent fills them.
	 */
	protected JCheckBox[] checkBoxEditable = new JCheckBox[3];
	protected JCheckBox[] checkBoxShowGrid = new JCheckBox[3];
	protected JCheckBox[] checkBoxArrange = new JCheckBox[3];
	protected JCheckBox[] checkBoxStore = new JCheckBox[3];
	protected JCheckBox checkBoxUpdateVocAuto ;
	protected JCheckBox[] checkBoxVFactory = new JCheckBox[3];
	protected JCheckBox[] checkBoxEFactory = new JCheckBox[3];
	
	/**
	 * The constructor always overwrites this initial value from the values table.
	 */
	protected boolean updateVocAuto = true ;

	/**
	 * indicates if the grid must be displayed
	 */
	protected boolean[] showGrid = new boolean[3];

	/**
	 * specifies if vertices must be automatically arranged when their x and y
	 * coordinates are not stored
	 */
	protected boolean[] arrangeAutomatically = { true, true, true };

	/**
	 * indicates if the vertex coordinates must be stored
	 */
	protected boolean[] keepVertexPosition = new boolean[3];

	/**
	 * indicates if the vertex factory used when drawing nodes is the default
	 * factory or another one
	 */
	protected boolean[] useDefaultVFactories = { true, true, true };

	/**
	 * indicates if the edge factory used when drawing edges is the default
	 * factory or another one
	 */
	protected boolean[] useDefaultEFactories = { true, true, true };

	/**
	 * Tab titles, one per slot, in the same order as type_index.
	 */
	private String[] voc_label = { "Concept type editor",
			"Relation type editor", "Nesting type editor" };

	/**
	 * Key prefixes per slot; for example, slot 1 reads its grid option from "rt_editor_showGrid".
	 */
	private String[] voc_code_prefix = { "ct_editor_", "rt_editor_", "nt_editor_" };

	private int[] type_index = { 2, 4, 6 };

	public HierarchyEditorProperty(String name, Hashtable values,
			String edit_string) {
		super(name, values, edit_string);
		for (int i = 0; i < 3; i++) {

			// A missing key makes the editor editable by default.
			String seditable = (String) this.values.get(voc_code_prefix[i] + "editable");
			if (seditable == null)
				seditable = "true";
			// Only the text "true", in any case, counts as true, so "yes" or "1" gives false.
			this.editable[i] = seditable.equalsIgnoreCase("true");
			
			String sshowGrid = (String) this.values.get(voc_code_prefix[i] + "showGrid");
			// Grid display is the only per-editor option that defaults to false.
			if (sshowGrid == null)
				sshowGrid = "false";
			this.showGrid[i] = sshowGrid.equalsIgnoreCase("true");

			// Automatic arrangement defaults to true when the key is absent.
			String sarrangeAutomatically = (String) this.values.get(voc_code_prefix[i] + "arrangeAutomatically");
			if (sarrangeAutomatically == null)
				sarrangeAutomatically = "true";
			this.arrangeAutomatically[i] = sarrangeAutomatically.equalsIgnoreCase("true");
			
			String skeepVertexPosition = (String) this.values.get(voc_code_prefix[i] + "keepVertexPosition");
			// Storing vertex coordinates also defaults to true.
			if (skeepVertexPosition == null)
				skeepVertexPosition = "true";
			this.keepVertexPosition[i] = skeepVertexPosition.equalsIgnoreCase("true");
			
		}
		// The global flag's key carries no editor prefix.
		String sUpdateVocAuto = (String) this.values.get("updateVocAuto") ;
		if (sUpdateVocAuto == null)
			sUpdateVocAuto = "true";
		this.updateVocAuto = sUpdateVocAuto.equalsIgnoreCase("true");

	}

	/**
	 * Reads the check boxes that createEditorComponent creates, so it must run only after that
	 * method; it writes Boolean objects into values under the same keys the constructor reads.
	 */
	@Override
	protected boolean verify() {
		for (int i = 0; i < 3; i++) {
			this.editable[i] = this.checkBoxEditable[i]
					.isSelected();
			this.showGrid[i] = this.checkBoxShowGrid[i].isSelected();
			this.arrangeAutomatically[i] = this.checkBoxArrange[i]
					.isSelected();
			this.keepVertexPosition[i] = this.checkBoxStore[i]
					.isSelected();
			values.put(voc_code_prefix[i] + "editable", new Boolean(this.editable[i]));
			values.put(voc_code_prefix[i] + "showGrid", new Boolean(this.showGrid[i]));
			values.put(voc_code_prefix[i] + "arrangeAutomatically", new Boolean(this.arrangeAutomatically[i]));
			values.put(voc_code_prefix[i] + "keepVertexPosition", new Boolean(this.keepVertexPosition[i]));
		}
		// The global flag is stored once, outside the per-editor loop.
		this.updateVocAuto = this.checkBoxUpdateVocAuto.isSelected() ;
		values.put("updateVocAuto", new Boolean(this.updateVocAuto));
		return true;
	}

	@Override
	public boolean validComponent(JComponent c) {
		return true;
	}

	@Override
	public JComponent createEditorComponent() {
		// Plain font for the option boxes, bold font for the editable and factory boxes.
		Font font = new Font("SansSerif", Font.PLAIN, 11);
		Font bfont = new Font("SansSerif", Font.BOLD, 11);

		JTabbedPane tabbedPane = new JTabbedPane();
		// Builds one tab per hierarchy, each with an editable box, a titled group of three options
		// and two factory boxes.
		for (int i = 0; i < 3; i++) {
			JPanel panel = new JPanel();
			panel.setLayout(new VerticalFlowLayout());
			checkBoxEditable[i] = new JCheckBox("editable", this.editable[i]);
			checkBoxEditable[i].setFont(bfont);
			// The listener needs a final copy of the loop index to find its own tab's boxes.
			final int ii = i;
			// Unticking editable disables the three option boxes of the same tab; they keep their
			// ticks, and verify still saves them.
			checkBoxEditable[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					checkBoxShowGrid[ii].setEnabled(checkBoxEditable[ii]
							.isSelected());
					checkBoxArrange[ii].setEnabled(checkBoxEditable[ii]
							.isSelected());
					checkBoxStore[ii].setEnabled(checkBoxEditable[ii]
							.isSelected());
				}
			});
			panel.add(checkBoxEditable[i]);
			TitledBorder titledBorder = new TitledBorder(BorderFactory
					.createEtchedBorder(Color.white,
							new Color(148, 145, 140)), "editor options");
			titledBorder.setTitleFont(font);
			JPanel oPanel = new JPanel();
			oPanel.setBorder(titledBorder);
			VerticalFlowLayout vlayout = new VerticalFlowLayout();
			vlayout.setVgap(1);
			oPanel.setLayout(vlayout);
			checkBoxShowGrid[i] = new JCheckBox("show grid", this.showGrid[i]);
			checkBoxArrange[i] = new JCheckBox(
					"arrange vertices when coordinates are not stored",
					this.arrangeAutomatically[i]);
			checkBoxStore[i] = new JCheckBox("store vertices coordinates",
					this.keepVertexPosition[i]);
			checkBoxVFactory[i] = new JCheckBox(
					"use default vertex factories",
					this.useDefaultVFactories[i]);
			checkBoxEFactory[i] = new JCheckBox(
					"use default edge factories",
					this.useDefaultEFactories[i]);
			checkBoxShowGrid[i].setFont(font);
			checkBoxArrange[i].setFont(font);
			checkBoxStore[i].setFont(font);
			// The initial enabled state follows the same rule as the listener.
			checkBoxShowGrid[i].setEnabled(this.editable[i]);
			checkBoxArrange[i].setEnabled(this.editable[i]);
			checkBoxStore[i].setEnabled(this.editable[i]);
			checkBoxEFactory[i].setFont(bfont);
			checkBoxVFactory[i].setFont(bfont);
			// The factory boxes are always disabled and only show the useDefault arrays, which
			// nothing in this class loads or saves.
			checkBoxVFactory[i].setEnabled(false);
			checkBoxEFactory[i].setEnabled(false);
			oPanel.add(checkBoxShowGrid[i]);
			oPanel.add(checkBoxArrange[i]);
			oPanel.add(checkBoxStore[i]);
			panel.add(oPanel);
			panel.add(checkBoxVFactory[i]);
			panel.add(checkBoxEFactory[i]);
			tabbedPane.addTab(voc_label[i], panel);
		}
		// The global check box sits above the tabs in an outer vertical panel.
		JPanel panel = new JPanel(new VerticalFlowLayout());
		checkBoxUpdateVocAuto = new JCheckBox("update vocabulary during edition",this.updateVocAuto);
		checkBoxUpdateVocAuto.setFont(font);
		panel.add(checkBoxUpdateVocAuto);
		panel.add(tabbedPane) ;
		return panel;
	}

	/**
	 * Maps a nature code to its slot; for example, 4 gives 1, and any code other than 2, 4 or 6
	 * falls back to slot 0, the concept type options.
	 */
	private int indexOf(int type) {
		for (int num_hierarchy = 0; num_hierarchy < 3; num_hierarchy++)
			if (type == type_index[num_hierarchy])
				return num_hierarchy;
		return 0;
	}

	/**
	 * @return true if the grid must be displayed in this hierarchy, false if not.
	 */
	public boolean showGrid(int i) {
		return (this.showGrid[indexOf(i)]);
	}

	/**
	 * @return true if vertices must be arranged when their coordinates are not
	 *         stored, false if not.
	 */
	public boolean arrange(int i) {
		return (this.arrangeAutomatically[indexOf(i)]);
	}

	/**
	 * @return true if vertex positions are saved or not.
	 */
	public boolean savePosition(int i) {
		return (this.keepVertexPosition[indexOf(i)]);
	}

	/**
	 * @return true if hierarchy vertices are selectable by the user or not.
	 */
	public boolean selectable(int i) {
		// Returns the editable option of the slot for the given nature code.
		return (this.editable[indexOf(i)]);
	}

	/**
	 * @return true if vocabulary must be automatically updated during edition,
	 *         false if not.
	 */
	public boolean updateVocAuto() {
		return updateVocAuto;
	}


}
