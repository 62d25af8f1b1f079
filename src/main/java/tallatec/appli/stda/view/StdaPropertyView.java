/*
 * Shows and edits, as a two-column table, the properties of the object selected in the focused
 * graph editor. Focus changes in the docking system and `editorChanged` pick which object to show.
 * `setUpPropertyTable` then gives the shared `jTable1` a fresh model for it, rendered by this
 * view. Because this view also listens to the cell editor, every committed edit is copied back
 * into the object, its displayed text is updated and the environment's current editor is
 * refreshed. `updateView` must have supplied an environment before an editor with no selection is
 * reported, since that case reads the environment.
 */
package tallatec.appli.stda.view;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.property.CellPropertyEditor;
import fr.prineno.rcr.tallatec.model.property.PropertyTableModel;
import fr.prineno.rcr.tallatec.kernel.view.PropertyView;
import fr.prineno.rcr.tallatec.util.TallatecUtils;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellRenderer;

import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.View;

public class StdaPropertyView extends View implements PropertyView, TableCellRenderer
{

    private ProjectEnvironment pEnv = null;
    private CGObject currentCGObject = null;

    /**
     * Created once and reused: each new environment's component wraps this same table, and each
     * selected object only replaces its model.
     */
    private JTable jTable1 = new JTable();


    public StdaPropertyView()
    {
        super("Properties", IconFactory.getViewIcon(), new JLabel("TallaTec 1.0"));

        addListener(new DockingWindowAdapter()
        {
            // A pending cell edit is committed when focus leaves this view, so the typed value is
            // written to the object before anything else changes. Focusing a graph editor view
            // reloads the table as if its selection had changed.
            public void viewFocusChanged(View previouslyFocusedView, View focusedView)
            {
                // if focus comes from this window, deactivate cell editing if necessary
                if ((previouslyFocusedView == StdaPropertyView.this) && (jTable1 != null) && (jTable1.getCellEditor() != null))
                {
                    jTable1.getCellEditor().stopCellEditing();
                }

                // respond to the focus change of a graph edition view
                if (focusedView instanceof StdaGraphEditionView)
                {
                    StdaPropertyView.this.editorChanged(((StdaGraphEditionView) focusedView).getEditor(), true, true);
                }

            }
        });
    }


    /**
     * Only selection changes matter; `move` is not read. A pending edit is committed before
     * `currentCGObject` is reassigned, because `editingStopped` writes into whichever object is
     * current at that moment.
     */
    public void editorChanged(TallatecEditor e, boolean selection, boolean move)
    {
        // update the property only when the graph selection has changed
        // we make easier the management because the current edited object
        // must be represented in the property view
        if (selection)
        {
            if (currentCGObject != null)
            {
                if ((jTable1 != null) && (jTable1.getCellEditor() != null))
                {
                    jTable1.getCellEditor().stopCellEditing();
                }
            }

            CGObject cog;

            // No selection shows the environment's currently edited object, one selection shows
            // that object, and two or more show no object (`null`).
            switch (e.getSelectionCount())
            {
                case 0:
                    cog = pEnv.getCurrentEditedObject();
                    break;
                case 1:
                    cog = e.getSelectedObject();
                    break;
                default:
                    cog = null;
            }

            // The table is rebuilt only when the object identity changes, so reselecting the same
            // object keeps the table's state.
            if (cog != currentCGObject)
            {
                currentCGObject = cog;
                setUpPropertyTable();
            }
        }
    }


    /**
     * Identity check: passing the same environment again does nothing; a different one, including
     * `null`, rebuilds the surrounding panel around the existing table.
     */
    public void updateView(ProjectEnvironment pEnv)
    {
        if (this.pEnv != pEnv)
        {
            this.pEnv = pEnv;

            setComponent(createComponent());
        }
    }


    /**
     * Lays out a left-aligned hint label at the top and the scrolling property table filling the
     * rest of the panel.
     */
    protected JComponent createComponent()
    {
        FlowLayout flowLayout1;
        JPanel jPanel1,
                jPanel2,
                jPanel3;
        JLabel jLabel1;
        JScrollPane jScrollPane1;

        // main panel
        jPanel1 = new JPanel();
        jPanel1.setLayout(new BorderLayout());

        jLabel1 = new JLabel("click on value to edit property");
        jLabel1.setFont(new Font("SansSerif", Font.PLAIN, 11));
        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);

        flowLayout1 = new FlowLayout();
        jPanel2 = new JPanel();
        jPanel2.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.LEFT);

        jPanel3 = new JPanel();
        jPanel3.setLayout(new BorderLayout());

        // inner component filling
        jPanel1.add(jPanel2, java.awt.BorderLayout.NORTH);
        jPanel2.add(jLabel1, null);
        jPanel1.add(jPanel3, java.awt.BorderLayout.CENTER);

        jScrollPane1 = new JScrollPane();
        jPanel3.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jScrollPane1.getViewport().add(jTable1, null);

        return jPanel1;
    }


    /**
     * Each call installs a new `PropertyTableModel` and a new `CellPropertyEditor`. The renderer
     * and editor are registered per class, so Swing applies them only to columns whose model class
     * is `CGObjectProperty`.
     */
    private void setUpPropertyTable()
    {
        // jTable1
        jTable1.setModel(new PropertyTableModel(currentCGObject));

        jTable1.setAutoCreateColumnsFromModel(true);
        jTable1.setRowHeight(20);
        jTable1.setShowHorizontalLines(false);
        jTable1.setBackground(getBackground());
        jTable1.getTableHeader().setFont(new Font("SansSerif", Font.BOLD, 11));
        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        //
        // column 0: property labels
        jTable1.getColumnModel().getColumn(0);
        //
        // column 1: property values
        jTable1.setDefaultRenderer(CGObjectProperty.class, this);

        // to enable editing of CGObjectProperty
        CellPropertyEditor editor = new CellPropertyEditor();
        jTable1.setDefaultEditor(CGObjectProperty.class, editor);
        // Registering this view is what makes `editingStopped` run whenever a property edit is
        // committed.
        editor.addCellEditorListener(this);

        // setting the selection at cell and not row level
        jTable1.setRowSelectionAllowed(true);
        // Enabling cell selection on top of row selection, with single-selection mode, lets
        // exactly one cell be selected at a time.
        jTable1.setCellSelectionEnabled(true);
        jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    //
    // ==/============================/
    //| Implements the table renderer |
    // ===============================
    //


    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
    {
        // Column 0 shows the property key, bold when editable and italic otherwise, with
        // "TRANSLATION" standing in for a `null` property. Column 1 lets the property build its
        // own component. Any other column gets `null`.
        JComponent component = null;

        if (col == 0)
        {
            CGObjectProperty prop = (CGObjectProperty) value;

            JLabel label = new JLabel((prop == null) ? "TRANSLATION" : prop.getKey());
            label.setFont(new Font("SansSerif", (((prop != null) && prop.isEditable()) ? Font.BOLD : Font.ITALIC), 11));
            label.setOpaque(true);
            label.setBackground(jTable1.getBackground());
            label.setForeground(Color.darkGray);

            if (isSelected)
            {
                // A selected key cell gets a 2-pixel border in the table's selection colour
                // instead of a filled background.
                Border selectedBorder = BorderFactory.createMatteBorder(2, 2, 2, 2, jTable1.getSelectionBackground());
                label.setBorder(selectedBorder);
            }

            component = label;
        }

        //
        // On s'occupe maintenant de la valeur de la propriété
        //

        if (col == 1)
        {
            component = ((CGObjectProperty) value).createRendererComponent();
        }

        return component;
    }

    //
    // ===============================================
    //| Implements the Cell editor listener interface |
    // ===============================================
    //


    public void editingStopped(ChangeEvent e)
    {
        // Copies every property from the table model back onto the current object, updates its
        // displayed text, then asks the environment's current editor to refresh just that object.
        // This relies on `pEnv` having a current editor.
        if (currentCGObject != null)
        {
            // this is really dubious: it is not assured that every items
            // in the property table are in the property of the object.
            // So we carefully set them as the property of the object
            currentCGObject.setProperties(((PropertyTableModel) jTable1.getModel()).getProperties());

            // display the new label if the modification occured in
            TallatecUtils.updateDisplayedText(currentCGObject);

            Vector v = new Vector();
            v.addElement(currentCGObject);

            pEnv.getCurrentEditor().refresh(v);
        }

    }


    public void editingCanceled(ChangeEvent e)
    {
    }

}
