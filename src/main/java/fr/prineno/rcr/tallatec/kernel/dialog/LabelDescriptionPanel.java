package fr.prineno.rcr.tallatec.kernel.dialog;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Panel editing the label of a translation on one line and its description below it.
 */
@SuppressWarnings("serial")
public class LabelDescriptionPanel extends JPanel {

	private final JTextField labelField;

	private final JTextArea descriptionArea;

	/**
	 * @param label the label shown first
	 * @param description the description shown first
	 */
	public LabelDescriptionPanel(String label, String description) {
		super(new BorderLayout(0, 2));
		Font font = new Font("SansSerif", Font.PLAIN, 11);
		labelField = new JTextField(label);
		labelField.setFont(font.deriveFont(Font.BOLD));
		descriptionArea = new JTextArea(description);
		descriptionArea.setFont(font);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		add(labelField, BorderLayout.NORTH);
		add(new JScrollPane(descriptionArea), BorderLayout.CENTER);
	}

	/**
	 * @return the label as typed
	 */
	public String getLabel() {
		return labelField.getText();
	}

	/**
	 * @return the description as typed
	 */
	public String getDescription() {
		return descriptionArea.getText();
	}
}
