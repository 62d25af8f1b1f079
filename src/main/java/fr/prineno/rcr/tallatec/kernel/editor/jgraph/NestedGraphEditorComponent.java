/*
 * Builds the Swing panel used to edit the nesting type of a nested graph. It holds a single text
 * field, with completion drawn from the sorted labels of the nesting type hierarchy. installValue
 * fills the field with the object's display text. OK stores the trimmed field text and stops the
 * owning cell editor, and getValue returns the stored text. pEnv and cellEditor are static and
 * shared by every instance.
 */
package fr.prineno.rcr.tallatec.kernel.editor.jgraph;

import com.jidesoft.hints.ListDataIntelliHints;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class NestedGraphEditorComponent extends JComponent implements ActionListener {
	
	private JPanel actionPanel;

	/**
	 * Each instance has its own buttons, placed in its own panel.
	 */
	private JButton okButton = new JButton("OK");
	private JButton cancelButton = new JButton("Cancel");
	
	
	
	/**
	 * Set to a preferred size of 250 by 20 in the constructor and shown inside a scroll pane.
	 */
	private JTextField textField = new JTextField();
	
	private String newModel;
	private String oldModel;
	
	/**
	 * Replaced by every installValue call, so it refers to the environment of the latest edit.
	 */
	private static ProjectEnvironment pEnv;
	public static CellEditor cellEditor;
	private CellEditor ownCellEditor;

	public NestedGraphEditorComponent(CellEditor cellEditor) {
	
		actionPanel=new JPanel();
	
		// The static field holds the editor passed to the most recent constructor; each instance
		// keeps its own editor for OK and Cancel.
		NestedGraphEditorComponent.cellEditor=cellEditor;
		this.ownCellEditor=cellEditor;
		
		
		JPanel panel=new JPanel();
		
		textField.setPreferredSize(new Dimension(250,20));
		
		// Axis 1 stacks the label above the field.
		panel.setLayout(new JideBoxLayout(panel,1));
		
		
		StyledLabel typeLabel=new StyledLabel("Nesting type");
		typeLabel.addStyleRange(new StyleRange(2, Color.GRAY));
		
		panel.add(typeLabel);
		panel.add(new JScrollPane(textField));

		this.setLayout(new BorderLayout());
		this.add(panel, BorderLayout.CENTER);

		
		actionPanel = new JPanel();
		this.add(actionPanel, BorderLayout.SOUTH);

		actionPanel.add(okButton);
		actionPanel.add(cancelButton);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		okButton.setActionCommand("ok");
		cancelButton.setActionCommand("cancel");
		
		
		
		
	}

	public void installValue(ProjectEnvironment new_pEnv, CGObject cog) {
		
		// oldModel starts as the current display text, so Cancel returns the text unchanged.
		oldModel=cog.displayText();
		newModel=cog.displayText();
		
		pEnv = new_pEnv;
		
		this.textField.setText(cog.displayText());
		
		
		// Completion offers one label per vertex of the nesting type hierarchy, sorted.
		// Constructing the hints object attaches it to the field.
		Map ctMap = pEnv.getNestingTypeHierarchy().getVertices();
		String[] completion_list = new String[ctMap.size()];
		int i = 0;
		
		for (Iterator it = ctMap.values().iterator(); it.hasNext();) {
			CGObject ct = (CGObject) it.next();
			completion_list[i++] = (String) ct.getPropertyValue("LABEL");
		}
		
		Arrays.sort(completion_list);
		new ListDataIntelliHints(this.textField,completion_list);
			
			
	}
	
	public String getValue() {
		return oldModel;
	}
	
	/**
	 * Surrounding spaces are removed, so "  part " becomes "part".
	 */
	protected String buildValue() {
		return this.textField.getText().trim();
	}

	//Implementation of ActionListener interface
	public void actionPerformed(ActionEvent e) {
		// The value is stored before stopCellEditing, because listeners notified by that call read
		// it through getValue.
		if ("ok".equals(e.getActionCommand())) {
			oldModel = buildValue();
			ownCellEditor.stopCellEditing();
		} else 
			ownCellEditor.stopCellEditing();
	}

}
