/*
 * Swing panel for editing a relation type: a text field with completions taken from the project's
 * relation-type labels, plus OK and Cancel buttons. Both buttons stop the owning cell editor. The
 * value is read through getValue once editing stops: the confirmed text after OK, otherwise the
 * cell's original display text.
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
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class RelationEditorComponent extends JComponent implements ActionListener
{
	private JPanel actionPanel = new JPanel();
	private JButton okButton = new JButton("OK");
	private JButton cancelButton = new JButton("Cancel");
	private JTextField TF = new JTextField();
	private CellEditor ownCellEditor;

	private String newModel;
	private String oldModel;
	/**
	 * Static, so the environment installed last is the one kept for every instance.
	 */
	static private ProjectEnvironment pEnv;

	static public CellEditor cellEditor;

	/**
	 * Each instance has its own buttons and stops its own cell editor.
	 */
	public RelationEditorComponent(CellEditor _cellEditor) {

		// The static field ends up holding the editor of the most recently built component.
		// ownCellEditor keeps this instance's own editor, so its buttons stop the right one.
		RelationEditorComponent.cellEditor = _cellEditor;
		ownCellEditor = _cellEditor;
		actionPanel = new JPanel();
		JPanel TFPanel = new JPanel();
		TF.setPreferredSize(new Dimension(250, 20));
		StyledLabel relationLabel = new StyledLabel("Relation type");
		relationLabel.addStyleRange(new StyleRange(Font.ITALIC, Color.GRAY));

		TFPanel.setLayout(new JideBoxLayout(TFPanel, JideBoxLayout.Y_AXIS));
		TFPanel.add(relationLabel);
		TFPanel.add(new JScrollPane(TF));
		
		setLayout(new BorderLayout());
		add(TFPanel, BorderLayout.CENTER);
		add(actionPanel, BorderLayout.SOUTH);
		actionPanel.add(okButton);
		actionPanel.add(cancelButton);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		okButton.setActionCommand("ok");
		cancelButton.setActionCommand("cancel");
	}

	public void installValue(ProjectEnvironment new_pEnv, CGObject cog)
	{
		// oldModel starts as the current display text, so stopping without OK still yields the
		// unchanged text.
		oldModel = cog.displayText();
		newModel = cog.displayText();
		pEnv = new_pEnv;
		
		TF.setText(cog.displayText());
		
		Map rtMap = pEnv.getRelationTypeHierarchy().getVertices();
		// One slot per vertex in the relation type hierarchy, each filled with that vertex's LABEL
		// and sorted for the completion hints.
		String completion_list[] = new String[rtMap.size()];
		int i = 0;
		
		for (CGObject rt:(Collection<CGObject>) rtMap.values()){
			completion_list[i++] = (String) rt.getPropertyValue("LABEL");
		}
		Arrays.sort(completion_list);
		
		new ListDataIntelliHints(TF, completion_list);
	}

	public String getValue()
	{
		return oldModel;
	}

	protected String buildValue()
	{
		return TF.getText().trim();
	}

	public void actionPerformed(ActionEvent e)
	{
		// OK stores the trimmed text before stopping, since stopping lets the editor read
		// getValue. Cancel also stops rather than cancels, but it leaves oldModel untouched.
		if ("ok".equals(e.getActionCommand())) {
			oldModel = buildValue();
			ownCellEditor.stopCellEditing();
		} else {// cancel
			ownCellEditor.stopCellEditing();
		}
	}
}
