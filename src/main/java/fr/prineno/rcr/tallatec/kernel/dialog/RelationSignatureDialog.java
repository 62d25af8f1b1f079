/*
 * Builds a modal dialog for editing a relation signature, which is an ordered list of concept
 * types with one per argument position. Both constructors copy the signature property's vector
 * into signVector. The table, the per-row text fields, the type chooser and the arity controls all
 * change only that copy. OK stops any open edit and writes a non-empty copy back into the
 * property's own vector. When a relation type object was given, OK can also relabel it. Text
 * fields are kept in textFields under the row index as a string, and the arity field is kept under
 * "-1".
 */
package fr.prineno.rcr.tallatec.kernel.dialog;

import com.jidesoft.hints.ListDataIntelliHints;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.SignatureProperty;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * This is a JDialog to set RELATION_TYPE signature.
 * 
 */
public class RelationSignatureDialog extends JDialog implements
        CellEditorListener {
    protected String signature;

    private JPanel jContentPane = null;

    private JScrollPane panelList = null;

    private JPanel panelNorth = null;

    private JPanel panelSouth = null;

    private JButton jButtonOK = null;

    private JButton jButtonCancel = null;

    private JTextField arityTextField = null;

    /**
     * Working copy that backs the table. Index i is argument position i and is displayed as i + 1.
     * The table model reads it live, so any structural change must be followed by a fire call on
     * the model.
     */
    protected Vector signVector; // Vector of CGObject

    protected JTable jTable1;

    /**
     * Fields are created lazily and are never removed when the arity shrinks. Growing the arity
     * again looks up these leftover fields, so texts from earlier rows can come back.
     */
    protected Hashtable textFields = new Hashtable();

    /**
     * Holds the relation type label and is added to the dialog only when relationType is non-null.
     * OK reads it only in that case.
     */
    protected JTextField textField = new JTextField();

    /**
     * Enabled only while the arity field's latest insertion decodes to a number that differs from
     * the current row count.
     */
    protected JButton applyButton = null;

    /**
     * Stays null unless OK accepts a new, non-empty label that is not already used.
     */
    private String newLabel = null;

    protected SignatureProperty signProp = null;

    protected ProjectEnvironment pEnv;

    /**
     * Null when the dialog is built from a bare SignatureProperty. That choice decides whether the
     * label field appears, whether OK relabels, and whether Cancel is enabled.
     */
    protected CGObject relationType;

    /**
     * RelationSignatureDialog class default constructor.
     * 
     * @param pEnv
     *            The project environment
     * @param relationType
     *            A RELATION_TYPE object
     */
    public RelationSignatureDialog(final ProjectEnvironment pEnv,
            final CGObject relationType) {
        // Modal and owned by the project frame, so the caller's show() blocks until OK or Cancel
        // disposes the dialog.
        super(pEnv.getFrame(), true);
        this.pEnv = pEnv;
        this.relationType = relationType;
        // signature property is a Vector (TallaTecApp domain)
        signProp = (SignatureProperty) relationType.getProperty("signature");
        // Vector.clone makes a shallow copy. The CGObject elements are shared, but adding,
        // removing or replacing rows in signVector leaves the property's vector untouched until OK
        // copies back.
        final Vector v = (Vector) signProp.getValue();
        // the signVector (clone) is used by this dialog session
        signVector = (Vector) v.clone();
        initialize();
    }

    /**
     * RelationSignatureDialog class constructor used by on-the-fly conceptual
     * graph editor.
     * 
     * @param pEnv
     *            The project environment
     * @param signProp
     *            A SignatureProperty object
     */
    public RelationSignatureDialog(final ProjectEnvironment pEnv,
            final SignatureProperty signProp) {
        super(pEnv.getFrame(), true);
        this.pEnv = pEnv;
        relationType = null;
        this.signProp = signProp;
        final Vector v = (Vector) signProp.getValue();
        signVector = (Vector) v.clone();
        initialize();
    }

    /**
     * This method initializes itself.
     */
    private void initialize() {
        setSize(330, 200);
        setContentPane(getJContentPane());
    }

    /**
     * This method initializes the table.
     */
    private void setUpTable() {
        jTable1.setAutoCreateColumnsFromModel(true);
        jTable1.setRowHeight(20);
        jTable1.setShowHorizontalLines(false);
        jTable1.setBackground(getBackground());
        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // The Order column only shows the 1-based position, so it is capped at 45 pixels and the
        // concept type column takes the rest.
        final TableColumn cH = jTable1.getColumnModel().getColumn(0);
        cH.setMaxWidth(45);
        // Installation of a customized editor and renderer.
        // CellTypeEditor is a DefaultCellEditor.
        final CellTypeEditor editor = new CellTypeEditor();
        // getColumnClass reports the class of the row 0 value. When that value is a CGObject, this
        // one object renders both columns and edits the concept type column.
        jTable1.setDefaultEditor(CGObject.class, editor);
        jTable1.setDefaultRenderer(CGObject.class, editor);
        // The dialog's editingStopped and editingCanceled are empty. The real update of signVector
        // happens inside CellTypeEditor.fireEditingStopped.
        editor.addCellEditorListener(this);
        jTable1.setRowSelectionAllowed(true);
        jTable1.setCellSelectionEnabled(true);
        jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * CellTypeEditor class allows to chosen a concept type for the row number
     * in a table.
     * 
     */
    public class CellTypeEditor extends DefaultCellEditor implements
            TableCellRenderer {
        /**
         * Last concept type handed to or chosen in the editor, returned as the editor value. The
         * model keeps AbstractTableModel's empty setValueAt, so the table's write of this value
         * changes nothing.
         */
        Object currentValue = null;

        /**
         * Constructeur de la classe CellTypeEditor.
         */
        public CellTypeEditor() {
            // DefaultCellEditor needs a component at construction. The check box satisfies that,
            // and editorComponent is cleared because a fresh panel is built on each
            // getTableCellEditorComponent call.
            super(new JCheckBox());
            editorComponent = null;
            // A single click starts editing instead of the default double click.
            setClickCountToStart(1);
        }

        /**
         * Returns the value contained in the editor
         * 
         * @return the value contained in the editor
         */
        @Override
        public Object getCellEditorValue() {
            return currentValue;
        }

        /**
         * Returns the editor component
         * 
         * @return the editor component
         */
        public JComponent getEditorComponent() {
            return editorComponent;
        }

        /**
         * Renders the order column as a row number label and the other
         * columns with the editor component.
         * 
         * @param table
         *            Table containing the editor JComponent
         * @param value
         *            String to display
         * @param isSelected
         *            is Selected
         * @param hasFocus
         *            is focused
         * @param row
         *            selected row
         * @param column
         *            selected column
         * @return the rendering component
         */
        public Component getTableCellRendererComponent(final JTable table,
                final Object value, final boolean isSelected,
                final boolean hasFocus, final int row, final int column) {
            // The Order column draws its own label from the row index, so row 0 shows "1". A
            // selected row gets a 2-pixel border in the selection colour.
            if (column == 0) {
                final JLabel label = new JLabel("" + (row + 1), SwingConstants.CENTER);
                label.setFont(new Font("SansSerif", Font.BOLD, 12));
                label.setOpaque(true);
                label.setBackground(jTable1.getBackground());
                label.setForeground(Color.darkGray);
                label.setMinimumSize(new Dimension(10, 0));
                if (isSelected) {
                    final Border selectedBorder = BorderFactory
                            .createMatteBorder(2, 2, 2, 2,
                                    jTable1.getSelectionBackground());
                    label.setBorder(selectedBorder);
                }
                return label;
            }
            // Rendering reuses the editor-building method, which overwrites currentValue and
            // editorComponent. Saving and restoring them keeps the painting of other cells from
            // replacing the value or panel of the cell being edited.
            final Object editedValue = currentValue;
            final JComponent editedComponent = editorComponent;
            final Component rendered = getTableCellEditorComponent(table, value, isSelected, row,
                    column);
            currentValue = editedValue;
            editorComponent = editedComponent;
            return rendered;
        }

        /**
         * Creates a row's field on first use, with the text of that row's concept type. Renderer
         * and editor share the same field, so typed text stays visible after editing ends. The row
         * must exist in signVector when the field is first created.
         */
        private JTextField getFieldAtRow(final int row) {
            JTextField textField = (JTextField) textFields.get(row + "");
            if (textField == null) {
                textField = new JTextField(signVector.elementAt(row) + "");
                textFields.put(row + "", textField);
            }
            return textField;
        }

        /**
         * This method returns the cell editor displaying concept type.
         * 
         * @param table
         *            Table containing the editor JComponent
         * @param value
         *            Current value of concept type associated with the cell
         * @param isSelected
         *            is Selected
         * @param row
         *            Edited row number
         * @param column
         *            Edited column number
         * @return the cell editor displaying concept type
         */
        @Override
        public Component getTableCellEditorComponent(final JTable table,
                final Object value, final boolean isSelected, final int row,
                final int column) {
            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());
            final JTextField textField = getFieldAtRow(row);
            // The value passed in must be a CGObject, or this cast throws.
            currentValue = (CGObject) value;
            panel.add(textField, BorderLayout.CENTER);
            panel.setBorder(UIManager.getBorder("ComboBox.border"));
            // completion hints are built from the concept type labels
            final Map ctMap = pEnv.getConceptTypeHierarchy().getVertices();
            final String[] completion_list = new String[ctMap.size()];
            int i = 0;
            for (final Iterator iterator = ctMap.values().iterator(); iterator
                    .hasNext();) {
                final CGObject ct = (CGObject) iterator.next();
                completion_list[i++] = (String) ct.getPropertyValue("LABEL");
            }
            Arrays.sort(completion_list);
            new ListDataIntelliHints(textField, completion_list);
            // The button carries its row index, so the action below edits this row even though the
            // cell editor is shared.
            final JButton button = new AssistantButton(row);
            final Action a = new AbstractAction() {
                public void actionPerformed(final ActionEvent e) {
                    final HierarchyProperty hprop = pEnv
                            .getConceptTypeHierarchy();
                    // Opens the type chooser preselected with the row's current type, in mode 1.
                    // show() blocks until the chooser closes, and getType_2 returns null when
                    // nothing was chosen.
                    ChooseTypeDialog2 dialog = new ChooseTypeDialog2(pEnv, hprop,
                            (CGObject) signVector.elementAt(row));
                    dialog.setCurrentMode(1);
                    dialog.setLocationRelativeTo(button);
                    dialog.show();
                    final CGObject type = dialog.getType_2();
                    if (type != null) {
                        // Replaces the entry in place, which keeps the vector's length and the
                        // positions of the other rows.
                        signVector.remove(row);
                        signVector.insertElementAt(type, row);
                        final JTextField textfield = (JTextField) textFields
                                .get(row + "");
                        currentValue = type;
                        textfield.setText("" + type);
                        // Stopping the edit runs fireEditingStopped over every row. The chosen
                        // type is kept even if the field text does not resolve by label, because
                        // the fallback resets the text from signVector, which already holds that
                        // type.
                        if (jTable1.getCellEditor() != null) {
                            jTable1.getCellEditor().stopCellEditing();
                        }
                    }
                }
            };
            button.setAction(a);
            button.setIcon(IconFactory.getImageIcon("dotdotdot.gif"));
            button.setToolTipText("Choose a concept type");
            // Ctrl+Space in the field runs the same chooser action as the button.
            textField.registerKeyboardAction(a, KeyStroke.getKeyStroke(
                    KeyEvent.VK_SPACE, InputEvent.CTRL_MASK),
                    JComponent.WHEN_FOCUSED);
            panel.add(button, BorderLayout.EAST);
            editorComponent = panel;
            return editorComponent;
        }

        /**
         * Before listeners are notified, each row's field text is resolved to a concept type by
         * label. On a match the row in signVector is replaced. Otherwise the field text is reset
         * to that row's entry and signVector keeps it.
         */
        @Override
        protected void fireEditingStopped() {
            // Every row is reconciled, not just the edited one. If a row's text is "Person" and a
            // concept type has that label, that type replaces the row. If the text is "Persn" and
            // nothing matches, the field goes back to the row's current entry. The size of
            // signVector does not change here.
            for (int index = 0; index < signVector.size(); index++) {
                final JTextField textField = getFieldAtRow(index);
                final String s = textField.getText();
                final HierarchyProperty hprop = pEnv.getConceptTypeHierarchy();
                final CGObject ct = hprop.searchByLabel(s);
                if (ct != null) {
                    signVector.remove(index);
                    signVector.insertElementAt(ct, index);
                    currentValue = ct;
                    textField.setText("" + ct);
                } else {
                    textField.setText("" + signVector.elementAt(index));
                }
            }
            // The superclass then notifies listeners. JTable reads getCellEditorValue, passes it
            // to the model's no-op setValueAt, and removes the editor.
            super.fireEditingStopped();
        }
    }

    /**
     * This method initializes jContentPane.
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        // Built once, on the first call from initialize.
        if (jContentPane == null) {
            jContentPane = new JPanel();
            // Children are stacked vertically in the order they are added: the optional label and
            // name field, then the arity row, the table and the buttons.
            jContentPane.setLayout(new JideBoxLayout(jContentPane,
                    JideBoxLayout.Y_AXIS));
            if (relationType != null) {
                final StyledLabel nameLabel = new StyledLabel("Label of relation type");
                nameLabel.addStyleRange(new StyleRange(Font.ITALIC,
                        Color.GRAY));
                jContentPane.add(nameLabel);
                textField.setText((String) relationType
                        .getPropertyValue("LABEL"));
                jContentPane.add(textField);
            }
            jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
            jContentPane.add(getJPanelList(), BorderLayout.CENTER);
            jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
        }
        return jContentPane;
    }

    /**
     * This method initializes the north panel with arity information.
     * 
     * @return The north panel
     */
    private JPanel getJPanelNorth() {
        if (panelNorth == null) {
            panelNorth = new JPanel();
            panelNorth.add(new JLabel("Arity: "));
            arityTextField = getArityTextField();
            arityTextField.setText("" + signVector.size());
            // Storing the arity field under "-1" lets AssistantButton(-1) use it as the source of
            // its action events.
            textFields.put("-1", arityTextField);
            final JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());
            panel.add(arityTextField, BorderLayout.CENTER);
            final JButton button = new AssistantButton(-1);
            final Action a = new AbstractAction() {
                public void actionPerformed(final ActionEvent e) {
                    final JPopupMenu popup = new JPopupMenu();
                    // The popup offers arities 1 to 10. Choosing "ternary" at index 2 sets the
                    // text to 3 and applies it at once.
                    final String[] cardinalityNames = { "unary", "binary",
                            "ternary", "quaternary", "quinary", "senary",
                            "septenary", "octal", "nonary", "decimal" };
                    for (int i = 0; i < cardinalityNames.length; i++) {
                        final int cardinality = i + 1;
                        final String drName = cardinalityNames[i];
                        final Action a = new AbstractAction(drName) {
                            public void actionPerformed(final ActionEvent e) {
                                arityTextField.setText("" + cardinality);
                                applyNewArity();
                            }
                        };
                        popup.add(a);
                    }
                    // Shows the popup just below the button.
                    popup.show(button, 0, button.getHeight());
                }
            };
            button.setAction(a);
            button.setIcon(IconFactory.getImageIcon("dotdotdot.gif"));
            arityTextField.registerKeyboardAction(a, KeyStroke.getKeyStroke(
                    KeyEvent.VK_SPACE, InputEvent.CTRL_MASK),
                    JComponent.WHEN_FOCUSED);
            panel.add(button, BorderLayout.EAST);
            panelNorth.add(panel);
            panelNorth.add(getApplyButton());
        }
        return panelNorth;
    }

    /**
     * Parses the arity field, then removes rows from the end or appends rows until signVector's
     * size matches it. Each change is reported to the table model.
     */
    private void applyNewArity() {
        int new_arity;
        try {
            // Integer.decode also accepts hexadecimal and leading-zero octal, so "010" gives 8
            // rows. Any text that fails to parse beeps and changes nothing.
            new_arity = Integer.decode(arityTextField.getText()).intValue();
        } catch (final Exception ex) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        // Zero is accepted and empties the table. A negative number beeps and leaves everything
        // unchanged.
        if (new_arity < 0) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        final int old_arity = signVector.size();
        if (new_arity == old_arity) {
            return;
        }
        if (new_arity < old_arity) { // on enleve des cellules
            // Removes rows from the end. Going from 4 to 2 removes indexes 3 and 2, then reports
            // rows 2 to 3 as deleted.
            for (int i = signVector.size() - 1; i >= new_arity; i--) {
                signVector.remove(i);
            }
            ((SignatureTableModel) jTable1.getModel()).fireTableRowsDeleted(
                    new_arity, old_arity - 1);
        }
        if (new_arity > old_arity) { // on ajoute des cellules
            final HierarchyProperty hprop = pEnv.getConceptTypeHierarchy();
            // A new row reuses a leftover field from an earlier, larger arity when its text still
            // names a concept type. Otherwise the row gets the hierarchy's first root, which
            // requires the hierarchy to have at least one root. Going from 1 to 3 fills indexes 1
            // and 2 and reports rows 1 to 2 as inserted.
            for (int i = old_arity; i < new_arity; i++) {
                final JTextField textField = (JTextField) textFields.get(i + "");
                CGObject ct = null;
                if (textField != null) {
                    ct = hprop.searchByLabel(textField.getText());
                }
                if (ct == null) {
                    ct = hprop.getRoots().elementAt(0);
                }
                signVector.add(i, ct);
            }
            ((SignatureTableModel) jTable1.getModel()).fireTableRowsInserted(
                    old_arity, new_arity - 1);
        }
        // The field now matches the row count, so there is nothing left to apply.
        applyButton.setEnabled(false);
    }

    /**
     * Created on the first call and disabled until an insertion into the arity field enables it.
     */
    private JButton getApplyButton() {
        if (applyButton != null) {
            return applyButton;
        }
        applyButton = new JButton();
        applyButton.setFont(new Font("SansSerif", Font.PLAIN, 11));
        applyButton.setMargin(new Insets(1, 1, 1, 1));
        applyButton.setToolTipText("Apply new arity");
        final Action a2 = new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                applyNewArity();
            }
        };
        applyButton.setAction(a2);
        applyButton.setEnabled(false);
        applyButton.setText("Apply");
        return applyButton;
    }

    /**
     * This method initializes the center panel with the table.
     * 
     * @return The center panel
     */
    private JScrollPane getJPanelList() {
        if (panelList == null) {
            panelList = new JScrollPane();
            // The model holds no data of its own. It reads signVector, which is why applyNewArity
            // fires the row events itself.
            jTable1 = new JTable(new SignatureTableModel());
            setUpTable();
            panelList.getViewport().add(jTable1, null);
        }
        return panelList;
    }

    /**
     * Returns the working vector itself rather than the property's vector, so it holds the edits
     * whether or not OK was pressed.
     */
    public Vector getSignature() {
        return signVector;
    }

    /**
     * Null unless OK accepted a new label.
     */
    public String getLabel() {
        return newLabel;
    }

    /**
     * This method initializes the south panel with ok and cancel buttons.
     * 
     * @return The south panel
     */
    private JPanel getJPanelSouth() {
        if (panelSouth == null) {
            panelSouth = new JPanel();
            panelSouth.add(getJButtonOK(), null);
            panelSouth.add(getJButtonCancel(), null);
        }
        return panelSouth;
    }

    /**
     * This method initializes jButtonOK.
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonOK() {
        if (jButtonOK == null) {
            jButtonOK = new JButton();
            jButtonOK.setText("OK");
            jButtonOK.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(final java.awt.event.ActionEvent e) {
                    // We stop editing anyway
                    if (jTable1.getCellEditor() != null) {
                    	jTable1.getCellEditor().stopCellEditing();
                    }
                    // then cheks label name
                    if (relationType != null) {
                        final String s = textField.getText();
                        // check name is not already present !
                        if ((s.length() > 0)
                                && (pEnv.getRelationTypeHierarchy()
                                        .searchByLabel(s) == null)) {
                            newLabel = s;
                            // The new text is set as both DISPLAY_TEXT and LABEL.
                            relationType.addProperty(new StringProperty(
                                    "DISPLAY_TEXT", newLabel, null));
                            relationType.addProperty(new StringProperty(
                                    "LABEL", newLabel, null));
                        }
                    }
                    // copy the edited signature back into the property
                    if (signVector.size() > 0) {
                        // Clearing and refilling the property's own vector keeps the same Vector
                        // object, so holders of that reference see the new signature. An empty
                        // signature skips this step and leaves the property unchanged.
                        final Vector v = (Vector) signProp.getValue();
                        v.clear();
                        for (int i = 0; i < signVector.size(); i++) {
                            v.addElement(signVector.elementAt(i));
                        }
                    }
                    // Closing the modal dialog returns control to the caller, which can read
                    // getSignature and getLabel.
                    dispose();
                }
            });
        }
        return jButtonOK;
    }

    /**
     * This method initializes jButtonCancel.
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonCancel() {
        if (jButtonCancel == null) {
            jButtonCancel = new JButton();
            jButtonCancel.setText("Cancel");
            jButtonCancel
                    .addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(
                                final java.awt.event.ActionEvent e) {
                            dispose();
                        }
                    });
            // to prevent from changin a current instance signature
            // (only for RELATION_TYPE dialogs)
            jButtonCancel.setEnabled(relationType == null);
        }
        return jButtonCancel;
    }

    /**
     * Two columns, both backed by the same signVector entry. Only column 1 can be edited, and
     * edits reach signVector through the editor rather than through setValueAt.
     */
    protected class SignatureTableModel extends AbstractTableModel {
        private String[] column_names = { "Order", "Concept type" };

        public SignatureTableModel() {
        }

        @Override
        public String getColumnName(final int col) {
            return column_names[col];
        }

        public int getColumnCount() {
            return column_names.length;
        }

        public int getRowCount() {
            return signVector.size();
        }

        /**
         * Both columns return the same CGObject. The renderer turns column 0 into the position
         * number. Any other column index gives "?".
         */
        public Object getValueAt(final int row, final int col) {
            switch (col) {
            case 0:
                return signVector.elementAt(row);
            case 1:
                return signVector.elementAt(row);
            }
            return "?";
        }

        /**
         * JTable uses this method to determine the default renderer editor for
         * each cell; the class is taken from the value in the first row.
         */
        @Override
        public Class getColumnClass(final int c) {
            // The class comes from row 0's value. With CGObject values, this picks the
            // CellTypeEditor registered in setUpTable for both columns.
            final Object o = getValueAt(0, c);
            Class cl = null;
            if (o != null) {
                cl = o.getClass();
            }
            if (cl == null) {
                try {
                    cl = Class.forName("String");
                } catch (final ClassNotFoundException e) {
                }
            }
            return cl;
        }

        /**
         * Only the concept type column is editable.
         */
        @Override
        public boolean isCellEditable(final int row, final int col) {
            // Note that the data/cell address is constant,
            // no matter where the cell appears onscreen.
            if (col == 1) { // concept type column editable
                return true;
            }
            return false;
        }
    }

    /**
     * A small "..." button tied to a row index, or -1 for the arity field. It fires its actions
     * with that row's text field as the event source.
     */
    protected class AssistantButton extends JButton {
        private int row;

        private AssistantButton(final int row) {
            super();
            this.row = row;
            setMargin(new Insets(0, 0, 0, 0));
            setDefaultCapable(false);
            setFocusPainted(false);
            // The button cannot take focus, so a click leaves the keyboard focus in the text field
            // next to it.
            setFocusable(false);
            setToolTipText("Assistant for signature");
            setText(null);
        }

        /**
         * Returns the button's preferred size with a zero height, so that the
         * height is given by the surrounding layout.
         */
        @Override
        public Dimension getPreferredSize() {
            // A zero preferred height keeps the button from making its panel taller than the text
            // field. BorderLayout stretches an EAST component to the available height anyway.
            final Dimension size = super.getPreferredSize();
            size.height = 0;
            return size;
        }

        @Override
        protected void fireActionPerformed(final ActionEvent event) {
            // Guaranteed to return a non-null array
            final Object[] listeners = listenerList.getListenerList();
            // Process the listeners last to first, notifying those
            // that are interested in this event.
            ActionEvent e = null;
            // EventListenerList stores pairs of class and listener, so the loop steps back by two
            // from the last pair.
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == ActionListener.class) {
                    // Lazily create the event, with the row text field as source
                    if (e == null) {
                        String actionCommand = event.getActionCommand();
                        if (actionCommand == null) {
                            actionCommand = getActionCommand();
                        }

                        // The source becomes the row's text field from textFields instead of the
                        // button. The actions installed in this file do not read the source.
                        e = new ActionEvent(textFields.get(row + ""),
                                ActionEvent.ACTION_PERFORMED, actionCommand,
                                event.getWhen(), event.getModifiers());
                    }
                    ((ActionListener) listeners[i + 1]).actionPerformed(e);
                }
            }
        }

    }

    /**
     * Intentionally empty: the signature is reconciled in CellTypeEditor.fireEditingStopped before
     * listeners are notified.
     */
    public void editingStopped(final ChangeEvent e) {
    }

    // Implement the CellEditorListener interface
    public void editingCanceled(final ChangeEvent e) {
    }

    /**
     * This method initializes arityTextField
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getArityTextField() {
        if (arityTextField == null) {
            // A 2-column field whose document checks each insertion to decide whether Apply should
            // be enabled.
            arityTextField = new JTextField(2) {
                @Override
                protected Document createDefaultModel() {
                    return new TextDocument();
                }

                class TextDocument extends PlainDocument {

                    @Override
                    public void insertString(final int iOffset,
                            final String str, final AttributeSet attrSet)
                            throws BadLocationException {
                        // A null insertion is ignored and adds no text.
                        if (str == null) {
                            return;
                        }
                        // Builds the text as it will be after the insertion. With "2" present,
                        // typing "3" at offset 1 gives "23", which enables Apply unless there are
                        // already 23 rows. Text that does not decode leaves the button as it was.
                        final String oldString = getText(0, getLength());
                        final String newString = oldString.substring(0,
                                iOffset)
                                + str + oldString.substring(iOffset);
                        if (newString.length() > 0) {
                            try {
                                final int new_arity = Integer.decode(newString)
                                        .intValue();
                                applyButton
                                        .setEnabled(new_arity != signVector
                                                .size());
                            } catch (final Exception e) {
                            }
                        }
                        // The insertion always goes ahead, even for non-digits, and applyNewArity
                        // rejects those later with a beep. Only insertions are checked, so
                        // deleting characters does not change the button.
                        super.insertString(iOffset, str, attrSet);
                    }
                }// TextDocument class

            };
            arityTextField.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(final KeyEvent e) {
                    // Enter applies the arity directly, without needing the Apply button.
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        applyNewArity();
                    }
                }
            });
        }
        return arityTextField;
    }
}
