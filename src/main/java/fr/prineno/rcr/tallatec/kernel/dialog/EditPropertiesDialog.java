/*
 * Shows one object's properties in a two-column table inside a dialog centred on the project
 * frame, and lets the user edit them before writing them back to the object. Column 0 is drawn by
 * the dialog itself as a key label, and column 1 by each property's own renderer component, while
 * edits go through a shared CellPropertyEditor into the PropertyTableModel. OK and Apply both end
 * any edit in progress, copy the model's properties onto the object and refresh its displayed
 * text. OK then closes the dialog, Apply leaves it open and refreshes the editor, and Cancel
 * closes without writing anything.
 */
package fr.prineno.rcr.tallatec.kernel.dialog;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.property.CellPropertyEditor;
import fr.prineno.rcr.tallatec.model.property.PropertyTableModel;
import fr.prineno.rcr.tallatec.util.TallatecUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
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
import javax.swing.table.TableCellRenderer;

public class EditPropertiesDialog extends JDialog
        implements TableCellRenderer,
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
    /**
     * Object whose properties fill the table model; it may be null when the one-argument
     * constructor is used.
     */
    protected CGObject cg_object;

    public EditPropertiesDialog(ProjectEnvironment pEnv, CGObject cg_object,
                                TallatecEditor editor, String title,
                                boolean modal) {
        super(pEnv.getFrame(), title, modal);
        try {
            // These fields must be set before jbInit, because jbInit reads editor to enable Apply
            // and setUpPropertyTable builds the model from cg_object. The fields declared at the
            // end of the class are instance initializers, so they are already set when jbInit
            // runs.
            this.pEnv = pEnv;
            this.cg_object = cg_object;
            this.editor = editor;
            jbInit();
            pack();

            // position dialog at the center of the frame
            Dimension dlgSize = getSize();
            Dimension frmSize = pEnv.getFrame().getSize();
            Point loc = pEnv.getFrame().getLocation();

            // Centres the dialog on the frame: with an 800x600 frame at (100,50) and a 300x200
            // dialog, x = (800-300)/2+100 = 350 and y = (600-200)/2+50 = 250.
            this.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x,
                    (frmSize.height - dlgSize.height) / 2 + loc.y);

        } catch (Exception ex) {
            // A failure during layout is only printed, so the dialog object still exists but may
            // be partly built.
            ex.printStackTrace();
        }
    }

    public EditPropertiesDialog(ProjectEnvironment pEnv) {
        // Builds a dialog with no object, no editor, an empty title and no modality; with no
        // editor, Apply stays disabled.
        this(pEnv, null, null, "", false);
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
                EditPropertiesDialog.this.valid(e);
            }
        });
        jButton2.setFont(new java.awt.Font("Dialog", 0, 11));
        jButton2.setToolTipText("cancel changes");
        jButton2.setText("Cancel");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                EditPropertiesDialog.this.cancel(e);
            }
        });
        jButton3.setFont(new java.awt.Font("Dialog", 0, 11));
        jButton3.setToolTipText("apply changes to current object");
        jButton3.setText("Apply");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                EditPropertiesDialog.this.apply(e);
            }
        });
        // Apply is enabled only when an editor was given.
        jButton3.setEnabled(editor != null);
        getContentPane().add(panel1);
        panel1.add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(jPanel2, BorderLayout.NORTH);
        jPanel2.add(jLabel1, null);
        jPanel1.add(jPanel3, BorderLayout.CENTER);
        jPanel3.add(jScrollPane1, BorderLayout.CENTER);
        panel1.add(jPanel4, BorderLayout.SOUTH);
        jPanel4.add(jButton1, null);
        jPanel4.add(jButton3, null);
        jPanel4.add(jButton2, null);
        // The table model is built here, so it reflects the object's properties at construction
        // time only.
        setUpPropertyTable();
        jScrollPane1.getViewport().add(jTable1, null);
    }

    private void setUpPropertyTable() {
        jTable1.setModel(new PropertyTableModel(cg_object));
        jTable1.setAutoCreateColumnsFromModel(true);
        jTable1.setRowHeight(20);
        jTable1.setShowHorizontalLines(false);
        jTable1.setBackground(this.getBackground());
        jTable1.getTableHeader().setFont(new java.awt.Font("SansSerif",
                java.awt.Font.BOLD, 11));
        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        jTable1.getColumnModel().getColumn(0);
        // This dialog is the default renderer for cells of type CGObjectProperty, so
        // getTableCellRendererComponent below draws those cells.
        jTable1.setDefaultRenderer(CGObjectProperty.class, this);
        CellPropertyEditor editor = new CellPropertyEditor();
        jTable1.setDefaultEditor(CGObjectProperty.class, editor);
        // The dialog listens to the editor, but both listener methods are empty; edited values
        // stay in the table model until OK or Apply copies them to the object.
        editor.addCellEditorListener(this);
        jTable1.setRowSelectionAllowed(true);
        jTable1.setCellSelectionEnabled(true);
        // Single selection keeps at most one property highlighted at a time.
        jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    // TableCellRenderer interface implementation
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        JComponent component = null;
        // A null property in the key column is shown as "TRANSLATION" in italics; keys of editable
        // properties are bold, and the rest are italic.
        if (column == 0) {
            CGObjectProperty prop = (CGObjectProperty) value;
            JLabel label =
                    new JLabel(prop == null ? "TRANSLATION" : prop.getKey());
            label.setFont(new java.awt.Font("SansSerif",
                    ((prop != null && prop.isEditable())
                            ? java.awt.Font.BOLD : java.awt.Font.ITALIC), 11));
            label.setOpaque(true);
            label.setBackground(jTable1.getBackground());
            label.setForeground(Color.darkGray);

            if (isSelected) {
                // A 2-pixel border in the table's selection colour marks the selected row, because
                // the label paints its own opaque background.
                Border selectedBorder =
                        BorderFactory.createMatteBorder(2, 2, 2, 2,
                                jTable1.getSelectionBackground());
                label.setBorder(selectedBorder);
            }
            component = label;
        }

        if (column == 1)
            component = ((CGObjectProperty) value).createRendererComponent();
        return component;
    }

    public void editingStopped(ChangeEvent e) {
    }

    public void editingCanceled(ChangeEvent e) {
    }

    void cancel(ActionEvent e) {
        dispose();
    }

    void valid(ActionEvent e) {
        // Stopping the editor first commits a value that is still being typed into the model;
        // otherwise getProperties would miss it.
        if (jTable1.getCellEditor() != null) { // if there is an edition
            // in progress
            jTable1.getCellEditor().stopCellEditing();
        }
        if (cg_object != null) {
            // The null check covers dialogs opened without an object, which then simply close.
            cg_object.setProperties(((PropertyTableModel) jTable1.getModel()).getProperties());
            TallatecUtils.updateDisplayedText(cg_object);
        }
        dispose();
    }

    void apply(ActionEvent e) {
        if (jTable1.getCellEditor() != null) { // if there is an edition
            // in progress
            jTable1.getCellEditor().stopCellEditing();
        }
        // Unlike valid, this has no null check on the object; Apply is only enabled when an editor
        // was supplied.
        cg_object.setProperties(((PropertyTableModel) jTable1.getModel()).getProperties());
        TallatecUtils.updateDisplayedText(cg_object);
        // Lets the editor redraw the object after its properties change, while the dialog stays
        // open for more edits.
        if (editor != null)
            editor.refresh(cg_object);
    }

    private BorderLayout borderLayout2 = new BorderLayout();
    BorderLayout borderLayout3 = new BorderLayout();
    JButton jButton3 = new JButton();
    protected TallatecEditor editor = null;
    protected ProjectEnvironment pEnv;
}
