/*
 * Builds the Swing panel used to edit a concept. The types go in a text area, one label per line,
 * and the individual goes in a text field; both offer sorted completion lists. installValue fills
 * the panel from a CGObject and the current project environment. Pressing OK encodes the fields as
 * "types:individual", stores the result and then stops the owning cell editor. getValue is how
 * that editor reads the result. pEnv and cellEditor are static, so every instance shares them.
 */
package fr.prineno.rcr.tallatec.kernel.editor.jgraph;

import com.jidesoft.hints.ListDataIntelliHints;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.model.graph.ReferentProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeProperty;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ConceptEditorComponent extends JComponent implements ActionListener {
	
	private JPanel actionPanel;

	/**
	 * Each instance has its own two buttons, held by its own action panel.
	 */
	private JButton okButton = new JButton("OK");
	private JButton cancelButton = new JButton("Cancel");
	
	/**
	 * Holds the concept's type labels, one per line, so that a conjunctive type spans several
	 * lines.
	 */
	private JTextArea textArea;
	
	/**
	 * Holds the label of the individual marker.
	 */
	private JTextField textField = new JTextField();
	
	/**
	 * Held per instance; getValue returns oldModel.
	 */
	private String newModel;
	private String oldModel;
	
	/**
	 * This per-instance reference is the editor that OK and Cancel stop. It is not overwritten
	 * when another instance is constructed.
	 */
	private CellEditor ownCellEditor;
	
	/**
	 * Shared by all instances and replaced on every installValue call.
	 */
	private static ProjectEnvironment pEnv;
	/**
	 * Holds the editor passed to the most recently constructed instance.
	 */
	public static CellEditor cellEditor;

	public ConceptEditorComponent(CellEditor cellEdit) {
	
		actionPanel=new JPanel();
	
		cellEditor=cellEdit;
		ownCellEditor=cellEdit;
		
		
		JPanel panel=new JPanel();
		
		textArea = new JTextArea(3,20);
		
		panel.setLayout(new VerticalFlowLayout());
		
		StyledLabel typeLabel=new StyledLabel("Type (several lines available for conjunctive types)");
		typeLabel.addStyleRange(new StyleRange(2, Color.GRAY));
		panel.add(typeLabel);
		panel.add(new JScrollPane(textArea));
		
		StyledLabel indivLabel=new StyledLabel("Individual (let empty or use '*' for generic concept)");
		indivLabel.addStyleRange(new StyleRange(2, Color.GRAY));
		panel.add(indivLabel);
		
		panel.add(textField);

		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);

		actionPanel = new JPanel();
		add(actionPanel, BorderLayout.SOUTH);

		actionPanel.add(okButton);
		actionPanel.add(cancelButton);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		okButton.setActionCommand("ok");
		cancelButton.setActionCommand("cancel");
		
		
	}

	public void installValue(ProjectEnvironment new_pEnv, CGObject cog) {
		
		// oldModel starts as the current display text, so ending the edit without OK returns the
		// text unchanged.
		oldModel=cog.displayText();
		newModel = cog.displayText();
		
		pEnv = new_pEnv;
		
		TypeProperty type=cog.getType();
		
		// t starts as null so that the first label gets no leading newline. Types A and B give
		// "A\nB". With no types, t stays null and setText clears the area.
		String t=null;
			for (Iterator it2 = (type).getTypes().iterator(); it2.hasNext();) {
				CGObject ct=(CGObject) it2.next();
				if(t==null)
					t=ct.getPropertyValue("LABEL")+"";
				else
					t+="\n"+ct.getPropertyValue("LABEL");
			}
			textArea.setText(t);
		
		
		// The completion array holds one slot per vertex of the concept type hierarchy and is
		// sorted before use.
		Map ctMap = pEnv.getConceptTypeHierarchy().getVertices();
		String[] completion_list = new String[ctMap.size()];
		int i = 0;
		
		for (Iterator it = ctMap.values().iterator(); it.hasNext();) {
			CGObject ct = (CGObject) it.next();
			completion_list[i++] = (String) ct.getPropertyValue("LABEL");
		}
		
		Arrays.sort(completion_list);
		
		// Building the hints object attaches completion to textArea. The returned instance does
		// not need to be kept.
		new ListDataIntelliHints(textArea,completion_list);
		
		// Locale markers are added to the global markers when they exist, so completion offers
		// labels from both sets.
		Collection<CGObject> markers = pEnv.getMarkers().getAllMarkers();
		
		if (pEnv.getLocaleMarkers() != null)
			markers.addAll(pEnv.getLocaleMarkers().getAllMarkers());
		
		completion_list = new String[markers.size()];
		i = 0;
		
		for (CGObject marker : markers) {
			completion_list[i++]=(String) marker.getPropertyValue("LABEL");
		}
		
		Arrays.sort(completion_list);
		new ListDataIntelliHints(textField,completion_list);
			
		// The field is set only when the referent value is "individual". For other values it keeps
		// whatever text it already holds.
		ReferentProperty refprop = (ReferentProperty)cog.getProperty("referent");
		
		if (refprop.getValue().equals("individual")) {
			String id_marker = refprop.getMarkerId();
			// The global markers are searched first, then the locale markers. If neither set has
			// the id, the field is emptied.
			CGObject marker = pEnv.getMarkers().searchById(id_marker);
			if (marker==null && pEnv.getLocaleMarkers()!=null )
				marker = pEnv.getLocaleMarkers().searchById(id_marker);
			if (marker!=null)
				textField.setText((String)marker.getPropertyValue("LABEL"));
			else
				textField.setText("");
		}
		
		
	}
	
	public String getValue() {
		return oldModel;
	}
	
	/**
	 * Joins the trimmed lines with commas, then appends ":" and the field text. Lines "Person "
	 * and "Adult" with field "John" give "Person,Adult:John". An empty area counts as one line, so
	 * the result is ":John". Any exception from the line offsets yields "?".
	 */
	protected String buildValue() {
		try {
			String ret = null;
			textArea.getText().replace(',', '\n');
			
			for (int i = 0; i < textArea.getLineCount(); i++) {
				int start = textArea.getLineStartOffset(i);
				int end = textArea.getLineEndOffset(i);
				int length = end - start;
				String s1 = textArea.getText(start, length);
				if (ret == null) {
					ret = s1.trim();
				} else
					ret += "," + s1.trim();
			}
			
			ret+=":"+textField.getText();
			
			return ret;
		} catch (Exception e) {
			return "?";
		}
	}


	/**
	 * OK stores the built value before stopping, because listeners notified by stopCellEditing
	 * read it through getValue. Any other command stops the edit and leaves oldModel untouched.
	 */
	public void actionPerformed(ActionEvent e) {
		if ("ok".equals(e.getActionCommand())) {
			oldModel = buildValue();
			ownCellEditor.stopCellEditing();
		} else 
			ownCellEditor.stopCellEditing();
	}

}
