package fr.prineno.rcr.tallatec.kernel.dialog;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.property.LanguageProperty;
import fr.prineno.rcr.tallatec.model.property.TranslationProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/** Dialog for creation/modification of translation
 */
public class TranslationDialog extends JDialog implements TableCellRenderer,
		CellEditorListener {
	private JPanel panel1 = new JPanel();

	private BorderLayout borderLayout1 = new BorderLayout();

	private JPanel jPanel1 = new JPanel();

	private JPanel jPanel2 = new JPanel();

	private JLabel jLabel1 = new JLabel();

	private FlowLayout flowLayout1 = new FlowLayout();

	private JPanel jPanel3 = new JPanel();

	private JScrollPane jScrollPane1 = new JScrollPane();

	private JTable jTable1 = new JTable();

	private JPanel jPanel4 = new JPanel();

	private JButton jButton1 = new JButton();

	private JButton jButton2 = new JButton();

	// translations
	protected TranslationProperty translationProp =
			new TranslationProperty("cache");

	// additionnal translation
	protected HashMap<String,TranslationProperty.Translation> translations =
			new HashMap<String,TranslationProperty.Translation>();

	private BorderLayout borderLayout2 = new BorderLayout();

	BorderLayout borderLayout3 = new BorderLayout();

	JButton jButton3 = new JButton();

	protected TallatecEditor editor = null;

	protected boolean ok = false;

	protected ProjectEnvironment pEnv;

	/** creates a new modal or non dialog
	 *
	 * @param sourceTranslationProp modifiable translation properties
	 * @param editor tallatec editor
	 * @param title title of the dialog
	 * @param modal modal flag
	 */
	public TranslationDialog(ProjectEnvironment pEnv,
			TranslationProperty sourceTranslationProp, TallatecEditor editor,
			String title, boolean modal) {
		super(pEnv.getFrame(), title, modal);
		this.pEnv = pEnv;
		try {
			// copy existing item for local modifications
			Iterator<String> i = sourceTranslationProp.getLanguageIterator();
			// Every edit goes to this local copy; the caller's property is never changed here and
			// must read getTranslationProperty() instead.
			while (i.hasNext()) {
				String lang = i.next();
				translationProp.addTranslation(lang,
						sourceTranslationProp.getLabel(lang),
						sourceTranslationProp.getDescription(lang));
			}

			// not used etc...
			this.editor = editor;

			// build the gui
			jbInit();

			// set dimension and location
			setSize(new Dimension(520, 450));
			Dimension dlgSize = getSize();
			Dimension frmSize = pEnv.getFrame().getSize();
			Point loc = pEnv.getFrame().getLocation();
			// Centres the dialog on the frame: a 1000x800 frame at (100,50) puts the 520x450
			// dialog at (340,225). A frame smaller than the dialog gives negative offsets, so the
			// dialog extends past the frame's left and top edges.
			setLocation(
					(frmSize.width - dlgSize.width) / 2 + loc.x,
					(frmSize.height - dlgSize.height) / 2 + loc.y);
		} catch (Exception ex) {
			// Any failure while copying or building is only printed, so the dialog is still
			// created, possibly without its layout.
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception {
		panel1.setLayout(borderLayout1);
		jPanel1.setLayout(borderLayout2);
		jLabel1.setFont(new java.awt.Font("SansSerif", 0, 11));
		jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel1.setText("click on value to edit property");
		jPanel2.setLayout(flowLayout1);
		flowLayout1.setAlignment(FlowLayout.LEFT);
		jPanel3.setLayout(borderLayout3);
		jButton1.setFont(new java.awt.Font("Dialog", 1, 11));
		jButton1.setToolTipText("valid changes");
		jButton1.setText("OK");
		jButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				valid(e);
			}
		});
		jButton2.setFont(new java.awt.Font("Dialog", 0, 11));
		jButton2.setToolTipText("cancel changes");
		jButton2.setText("Cancel");
		jButton2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel(e);
			}
		});
		jButton3.setFont(new java.awt.Font("Dialog", 0, 11));
		jButton3.setToolTipText("add new translation to table");
		jButton3.setText("New translation");
		jButton3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addNewTranslation(e);
			}
		});

		getContentPane().add(panel1);
		panel1.add(jPanel1, java.awt.BorderLayout.CENTER);
		jPanel1.add(jPanel2, java.awt.BorderLayout.NORTH);
		jPanel2.add(jLabel1, null);
		jPanel1.add(jPanel3, java.awt.BorderLayout.CENTER);
		jPanel3.add(jScrollPane1, java.awt.BorderLayout.CENTER);
		panel1.add(jPanel4, java.awt.BorderLayout.SOUTH);
		jPanel4.add(jButton1, null);
		jPanel4.add(jButton3, null);
		jPanel4.add(jButton2, null);

		// set up & populate the table
		setUpPropertyTable();

		// The table goes into the scroll pane only after its model, columns, renderer and editor
		// are configured.
		jScrollPane1.getViewport().add(jTable1, null);
	}

	// set up & populate the table
	private void setUpPropertyTable() {
		// add model
		jTable1.setModel(new TranslationTableModel(translationProp));

		// set column model properties
		jTable1.setAutoCreateColumnsFromModel(true);
		// One height for every row, since each row renders a label/description panel in column 1.
		jTable1.setRowHeight(78);
		jTable1.setShowHorizontalLines(true);

		jTable1.setBackground(this.getBackground());
		jTable1.getTableHeader().setFont(
				new java.awt.Font("SansSerif", java.awt.Font.BOLD, 11));
		jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		// column settings
		TableColumn langColumn =
				jTable1.getColumnModel().getColumn(0);
		// Indices 0 and 1 are the model's only two columns.
		TableColumn labelColumn =
				jTable1.getColumnModel().getColumn(1);
		langColumn.setPreferredWidth(100);
		labelColumn.setPreferredWidth(400);

		// assign a editor to the parent table
		jTable1.setDefaultRenderer(String.class, this);
		// Every cell value is a language code, so both columns report String as their class and
		// use this renderer and editor; the model lets only column 1 be edited.
		CellLangEditor editor = new CellLangEditor();
		jTable1.setDefaultEditor(String.class, editor);
		// Both listener methods are empty; edits are saved by CellLangEditor.fireEditingStopped.
		editor.addCellEditorListener(this);

		// set up appereance of the table
		jTable1.setRowSelectionAllowed(true);
		jTable1.setCellSelectionEnabled(true);
		jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	// *****************************
	// renderer for a cell choice )
	// *****************************

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		JComponent component = null;
		// In both columns the value is the language code; column 1 looks up its label and
		// description in translationProp.
		String lang = (String) value;

		if (column == 0) {
			JLabel label =
					new JLabel(
							LanguageProperty.getLanguageName(lang) + " ("
									+ lang + ")");
			label.setFont(new java.awt.Font("SansSerif", 0, 11));
			label.setOpaque(true);
			label.setBackground(jTable1.getBackground());
			label.setForeground(Color.darkGray);

			// add a border for the selected cells
			if (isSelected) {
				// The label keeps the table background when selected, so a 2-pixel border in the
				// selection colour shows the selection.
				Border selectedBorder =
						BorderFactory.createMatteBorder(2, 2, 2, 2,
								jTable1.getSelectionBackground());
				label.setBorder(selectedBorder);
			}

			// add the label in a panel just to vertically align it
			JPanel panel = new JPanel();

			panel.add(label);
			component = panel;
		}
		if (column == 1) {
			LabelDescriptionPanel panel =
					new LabelDescriptionPanel(
							translationProp.getLabel(lang),
							translationProp.getDescription(lang));
			component = panel;
		}
		// component is always set here because the model has exactly columns 0 and 1.
		component.setToolTipText("Translation of label and description in "
				+ LanguageProperty.getLanguageName(lang));
		return component;
	}

	// *********************************************
	// CellEditorListener methods to implements
	// *********************************************

	@Override
	public void editingStopped(ChangeEvent e) {
	}

	@Override
	public void editingCanceled(ChangeEvent e) {
	}

	void cancel(ActionEvent e) {
		dispose();
	}

	// validate() overwrite awt 1.1 validate() method
	void valid(ActionEvent e) {
		// stop edition if any
		if (jTable1.getCellEditor() != null) {
			// Stopping the editor runs fireEditingStopped, which saves a pending edit before the
			// empty-label cleanup below.
			jTable1.getCellEditor().stopCellEditing();
		}
		// adapt :
		// - remove translations with an empty label
		Vector<String> to_remove = new Vector<String>();
		// Removals wait until the iteration ends, so translationProp is not changed while its
		// languages are iterated.
		Iterator<String> i = translationProp.getLanguageIterator();
		while (i.hasNext()) {
			String lang = i.next();
			String label = translationProp.getLabel(lang);
			// A blank or whitespace-only label drops the language, including one added by New
			// translation and never filled in.
			if (label.trim().length() == 0) {
				to_remove.add(lang);
			}
		}
		for (String lang : to_remove) {
			translationProp.removeTranslation(lang);
		}

		// ok is set only here; Cancel and the window close box leave it false.
		ok = true;
		dispose();
	}

	/** provide the result of the dialog
	 *
	 * @return true if the user accepts to edit the translation
	 */
	public boolean isOk() {
		// False unless OK was pressed.
		return ok;
	}

	/** return the modified translations
	 */
	public TranslationProperty getTranslationProperty() {
		// After Cancel this still holds any edits already committed by the cell editor, so callers
		// should check isOk() first.
		return translationProp;
	}

	// used for the internal state of the table
	public class TranslationTableModel extends AbstractTableModel {
		protected Vector<String> languages = new Vector<String>();

		protected String appli_default_lang = null;
		protected String user_lang = null;

		/** create a new languages table
		 *
		 * @param translationProp tallatec property properties to edit
		 */
		public TranslationTableModel(TranslationProperty translationProp) {
			// put in first the language of the interface
			user_lang = pEnv.getLanguage();
			// The user language is always row 0, which getColumnClass relies on.
			// pEnv.getLanguage() must not be null because equals is called on it below.
			languages.add(user_lang);

			// put in second the default appli language (if not equal to user
			// language)
			appli_default_lang = pEnv.getPrivilegedLanguage();
			// The privileged language is row 1 unless it equals the user language. Both rows
			// appear even if translationProp has no entry for them.
			if (!user_lang.equals(appli_default_lang)) {
				languages.add(appli_default_lang);
			}

			// then, put the others - excepts default properties
			Iterator<String> i = translationProp.getLanguageIterator();
			while (i.hasNext()) {
				String lang = i.next();
				// Skips the two languages already placed first, so no language gets two rows.
				if (!lang.equals(appli_default_lang) && !lang.equals(user_lang)) {
					languages.add(lang);
				}
			}
		}

		/////////////////////////////////////////////////////////////////
		// AbstractTableModel methods
		/////////////////////////////////////////////////////////////////

		@Override
		public String getColumnName(int col) {
			switch (col) {
			case 0:
				return "language";
			case 1:
				return "label & description";
			default:
				return "?";
			}
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public int getRowCount() {
			return languages.size();
		}

		@Override
		public Object getValueAt(int row, int col) {
			if (row == languages.size()) {
				return "new";
			}
			String lang = languages.elementAt(row);

			return lang;
		}

		/** add a new language
		 */
		public void addLanguage(String lang) {
			languages.addElement(lang);
			// Makes the table re-read the row count so the new row appears.
			this.fireTableDataChanged();
		}

		@Override
		public Class getColumnClass(int col) {
			// Row 0 always exists (the user language), so both columns resolve to String.
			Class columnClass = this.getValueAt(0, col).getClass();
			if (columnClass == null) {
				try {
					columnClass = Class.forName("String");
				} catch (ClassNotFoundException ex) {
				}
			}
			return columnClass;
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			switch (col) {
			case 0:
				return false;
			case 1:
				return true;
			}
			return false;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			// The value is ignored; text reaches translationProp through validEditorComponent, and
			// this only repaints the cell.
			this.fireTableCellUpdated(row, col);
		}
	}

	// *****************************
	//      Cell Editor
	// *****************************

	public class CellLangEditor extends DefaultCellEditor {

		Object currentValue = null;

		public CellLangEditor() {
			// DefaultCellEditor needs a component; the checkbox only satisfies the constructor and
			// is cleared at once. Each edited cell gets its own panel.
			super(new JCheckBox());
			editorComponent = null;
			// One click starts editing, as the hint label says.
			this.setClickCountToStart(1);
		}

		/** send an event the editor to stop !
		 */
		@Override
		protected void fireEditingStopped() {
			// value has changed, update state !
			String lang = (String) currentValue;
			// Saves the panel into translationProp before listeners are told editing stopped.
			validEditorComponent(lang, editorComponent);
			super.fireEditingStopped();
		}

		@Override
		public Object getCellEditorValue() {
			// Returns the language code, not the edited text.
			return currentValue;
		}

		public JComponent getEditorComponent() {
			return editorComponent;
		}

		/** this methods creates the edition component for the
		 *  requested cell and returns it
		 */
		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			// Remembers the language code for fireEditingStopped.
			currentValue = value;
			String label = translationProp.getLabel((String) value);
			String descr = translationProp.getDescription((String) value);
			editorComponent = new LabelDescriptionPanel(label, descr);
			return editorComponent;
		}
	}

	/** valid the change in the panel
	 */
	private void validEditorComponent(String lang, JComponent panel) {
		// only a label/description panel is handled
		if (!(panel instanceof LabelDescriptionPanel)) {
			// editorComponent is null until a cell has been edited.
			return;
		}
		LabelDescriptionPanel panel2 = (LabelDescriptionPanel) panel;

		// update translation name & description
		translationProp.removeTranslation(lang);
		// Removing first makes this replace any existing entry for lang.
		translationProp.addTranslation(lang, panel2.getLabel(),
				panel2.getDescription());
	}

	/** launch add new label dialog*/
	protected void addNewTranslation(ActionEvent e) {
		// stop table edition if needed
		if (jTable1.getCellEditor() != null) {
			// Commits a pending edit before the language list and the table change.
			jTable1.getCellEditor().stopCellEditing();
		}

		// compute other languges
		Vector<String> other_lang = new Vector<String>();
		Iterator<String> i = LanguageProperty.getLanguageIterator();
		while (i.hasNext()) {
			String lang2 = i.next();
			// Only languages with no translation and no row yet are offered, so a language never
			// gets two rows.
			if (!translationProp.contains(lang2)
					&& !((TranslationTableModel) jTable1.getModel()).languages.contains(lang2)) {
				other_lang.addElement(lang2);
			}
		}

		// create the selector
		SelectLanguageDialog dlg =
				new SelectLanguageDialog(pEnv.getFrame(),
						"Choose a language for the new translation",
						other_lang.toArray());
		dlg.setLocationRelativeTo(jButton3);
		dlg.setVisible(true);
		if (dlg.isOk()) {
			String lang = dlg.getLanguage();
			// Starts with an empty label; if it is still blank on OK, valid() removes it.
			translationProp.addTranslation(lang, "", "");
			((TranslationTableModel) jTable1.getModel()).addLanguage(lang);
		}
	}
}
