package fr.prineno.rcr.tallatec.kernel.dialog;

import fr.prineno.rcr.tallatec.util.SuffixFileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Modal dialog choosing the project to open: a local file (typed or browsed) or a URL. Only
 * COGXML documents are recognised, by their ".cogxml" or ".xml" name.
 */
@SuppressWarnings("serial")
public class OpenDialog extends JDialog {

	/** the directory the file chooser opens in, shared by every dialog */
	private static File last_directory = null;

	private final JRadioButton fileButton = new JRadioButton("File", true);

	private final JRadioButton urlButton = new JRadioButton("URL");

	private final JTextField fileField = new JTextField(30);

	private final JTextField urlField = new JTextField("http://", 30);

	private final JButton browseButton = new JButton("Browse...");

	private final JLabel messageLabel = new JLabel(" ");

	private boolean ok = false;

	private URL url = null;

	/**
	 * @param title the dialog's title
	 * @param comment the text shown above the choices
	 * @param owner the owner frame
	 */
	public OpenDialog(String title, String comment, Frame owner) {
		super(owner, title, true);
		Font font = new Font("SansSerif", Font.PLAIN, 11);

		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		JLabel commentLabel = new JLabel(comment);
		commentLabel.setFont(font);
		content.add(commentLabel, BorderLayout.NORTH);

		ButtonGroup group = new ButtonGroup();
		group.add(fileButton);
		group.add(urlButton);
		JPanel choices = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 0;
		choices.add(fileButton, c);
		c.weightx = 1;
		choices.add(fileField, c);
		c.weightx = 0;
		choices.add(browseButton, c);
		c.gridy = 1;
		choices.add(urlButton, c);
		c.gridwidth = 2;
		c.weightx = 1;
		choices.add(urlField, c);
		content.add(choices, BorderLayout.CENTER);

		JPanel south = new JPanel(new BorderLayout());
		messageLabel.setFont(font);
		messageLabel.setForeground(Color.red);
		south.add(messageLabel, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton("Open");
		JButton cancelButton = new JButton("Cancel");
		buttons.add(okButton);
		buttons.add(cancelButton);
		south.add(buttons, BorderLayout.SOUTH);
		content.add(south, BorderLayout.SOUTH);
		setContentPane(content);

		ActionListener modeListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateFields();
			}
		};
		fileButton.addActionListener(modeListener);
		urlButton.addActionListener(modeListener);
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browse();
			}
		});
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				validateChoice();
			}
		});
		AbstractAction cancelAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				ok = false;
				setVisible(false);
			}
		};
		cancelButton.addActionListener(cancelAction);
		getRootPane().registerKeyboardAction(cancelAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		getRootPane().setDefaultButton(okButton);

		// The file name can be typed at once.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				fileField.requestFocusInWindow();
			}
		});

		updateFields();
		pack();
	}

	private void updateFields() {
		fileField.setEnabled(fileButton.isSelected());
		browseButton.setEnabled(fileButton.isSelected());
		urlField.setEnabled(urlButton.isSelected());
	}

	private void browse() {
		JFileChooser chooser = new JFileChooser(last_directory);
		chooser.setFileFilter(new SuffixFileFilter(new String[] { "cogxml", "xml" },
				"COGXML file format (*.cogxml, *.xml)"));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			last_directory = chooser.getCurrentDirectory();
			fileField.setText(chooser.getSelectedFile().getPath());
		}
	}

	/**
	 * Closes the dialog with OK when the file exists or the URL is well formed; otherwise tells
	 * why and stays open.
	 */
	private void validateChoice() {
		if (isFile()) {
			File file = getSelectedFile();
			if (!file.isFile()) {
				messageLabel.setText("File " + fileField.getText() + " not found");
				return;
			}
		} else {
			try {
				url = new URL(urlField.getText().trim());
			} catch (MalformedURLException e) {
				messageLabel.setText("Malformed URL: " + e.getMessage());
				return;
			}
		}
		ok = true;
		setVisible(false);
	}

	/**
	 * @return true if the dialog was closed with Open
	 */
	public boolean isOK() {
		return ok;
	}

	/**
	 * @return true for a local file, false for a URL
	 */
	public boolean isFile() {
		return fileButton.isSelected();
	}

	/**
	 * @return true if the chosen file or URL names a COGXML document
	 */
	public boolean isCOGXml() {
		String name = (isFile() ? fileField.getText() : urlField.getText()).trim().toLowerCase();
		return name.endsWith(".cogxml") || name.endsWith(".xml");
	}

	/**
	 * @return the chosen file
	 */
	public File getSelectedFile() {
		return new File(fileField.getText().trim());
	}

	/**
	 * @return the chosen URL, or null when a file was chosen
	 */
	public URL getURL() {
		return isFile() ? null : url;
	}
}
