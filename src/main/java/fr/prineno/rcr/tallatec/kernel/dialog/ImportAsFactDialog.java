/*
 * Modal dialog that copies the graph being edited into a new fact graph, with a name typed by the
 * user, in a set picked from the fact root's children. The OK action saves the edition first, then
 * clones the properties of the edited graph, or of the whole graph when the edited one is reduced.
 * It overrides the label, displayed text, identifier and set, and registers the copy in the graph
 * hierarchy and the project tree. isOk tells the caller afterwards whether a copy was made.
 */
package fr.prineno.rcr.tallatec.kernel.dialog;

import fr.prineno.rcr.tallatec.appli.ProjectModel;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.edition.GraphEdition;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.rmi.dgc.VMID;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ImportAsFactDialog extends JDialog {

    private JPanel jContentPane = null;

    private JPanel panelList = null;

    private JPanel panelNorth = null;

    private JPanel panelSouth = null;

    private JButton jButtonOK = null;

    private JButton jButtonCancel = null;

    private JTextField textField = null;
    private JComboBox combo = null;
    /**
     * Source of the graph to copy; its container holds the hierarchy searched for reduced graphs.
     */
    private GraphEdition edition;

    private CGObject graph;

    /**
     * Becomes true only after a completed copy. Cancel, closing the window, an empty name, a
     * failed save or a missing whole graph all leave it false.
     */
    private boolean ok = false;

    protected ProjectEnvironment pEnv;

    public ImportAsFactDialog(ProjectEnvironment pEnv, GraphEdition edition) {
        super(pEnv.getFrame(), true);
        this.pEnv = pEnv;

        this.edition = edition;
        // The graph is captured once here, so the copy is taken from the object that was being
        // edited when the dialog opened.
        this.graph = edition.getEditedObject();
        this.setTitle("Copy graph as new fact");
        initialize();
    }

    /**
     * This method initializes this
     *
     */
    private void initialize() {
        this.setSize(350, 270);
        this.setContentPane(getJContentPane());

    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());

            // The centre panel creates textField and combo, which the OK listener reads; the
            // dialog is built before any button can fire.
            jContentPane.add(getJPanelList(), BorderLayout.CENTER);
            jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
            jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);

        }
        return jContentPane;
    }

    /**
     * This method initializes panelSouth
     *
     * @return javax.swing.JPanel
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
     * This method initializes jButtonOK
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonOK() {
        if (jButtonOK == null) {
            jButtonOK = new JButton();
            jButtonOK.setText("OK");

            jButtonOK.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(ActionEvent e) {

                    String graph_name = textField.getText().trim();

                    // A blank or whitespace-only name shows an error and keeps the dialog open.
                    if (graph_name.trim().length() == 0) {
                        JOptionPane.showMessageDialog(pEnv.getFrame(), "give it a name !", "unable to copy graph", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    try {

                        // Saving first makes the cloned properties include pending edits. A failed
                        // save is reported and nothing is copied.
                        edition.save();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        JOptionPane.showMessageDialog(pEnv.getFrame(), "unable to save graph", "unable to copy graph", JOptionPane.ERROR_MESSAGE);
                        return;
                    }


                    CGObject new_graph = new CGObject();

                    Boolean reduced = (Boolean) graph.getPropertyValue("REDUCED");
                    // a reduced graph is copied from the whole graph it comes from
                    if (reduced != null && reduced) {

                        HierarchyProperty gp = (HierarchyProperty) edition.getContainer()
                                .getProperty("GRAPH_HIERARCHY");

                        // Keeps the id up to the "(r)" marker, so an id such as "g12(r)3" gives
                        // "g12"; an id without the marker makes indexOf return -1, and substring
                        // then throws.
                        String whole_graph_id = graph.getId()
                                .substring(0, graph.getId().indexOf("(r)"));

                        CGObject root_graph = gp.searchById(whole_graph_id);
                        // If the whole graph is not found, the action returns with the dialog
                        // still open; the save above has already happened.
                        if (root_graph == null)
                            return;
                        new_graph.setProperties(root_graph.cloneProperties());
                    } else
                        new_graph.setProperties(graph.cloneProperties());

                    new_graph.addProperty(new StringProperty("LABEL", graph_name, "graph label"));
                    new_graph.addProperty(new StringProperty("DISPLAY_TEXT", graph_name, "displayed text"));
                    // A fresh VMID string gives the copy its own identifier instead of the cloned
                    // one.
                    String id = (new VMID()).toString();
                    new_graph.addProperty(new StringProperty("ID", id, "identifier"));
                    // The set name comes from the combo, so at least one set must exist under the
                    // fact root for getSelectedItem to be non-null.
                    new_graph.addProperty(new StringProperty("set", combo.getSelectedItem().toString(), "set"));

                    // The copy is registered in the graph hierarchy and its graph initialized,
                    // then inserted into the project model; the model is reloaded so the new fact
                    // shows up, and the graph set is marked dirty so it will be saved.
                    pEnv.getGraphHierarchy().addRoot(new_graph);
                    SGGraphProperty gp = (SGGraphProperty) new_graph.getProperty("GRAPH_PROPERTY");
                    gp.initGraph();

                    pEnv.getProjectModel().insertInModel(new_graph);

                    pEnv.getProjectModel().reload();

                    pEnv.dirtyGraphSet();

                    ok = true;
                    ImportAsFactDialog.this.dispose();

                }
            });
        }
        return jButtonOK;
    }

    /**
     * This method initializes jButtonCancel
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonCancel() {
        if (jButtonCancel == null) {
            jButtonCancel = new JButton();
            jButtonCancel.setText("Cancel");
            jButtonCancel.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(ActionEvent e) {

                    ImportAsFactDialog.this.dispose();
                }
            });
        }
        return jButtonCancel;
    }

    /**
     * This method initializes panelList
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelList() {
        if (panelList == null) {
            panelList = new JPanel(new VerticalFlowLayout());
            textField = new JTextField("");
            panelList.add(new JLabel("Graph name"));
            panelList.add(textField);

            pEnv.getGraphHierarchy();
            ProjectModel.ProjectNode node = pEnv.getProjectModel().getFactRoot();
            // A TreeSet sorts the set names and drops duplicates, so children "b", "a", "b" give
            // the choices a, b.
            TreeSet sets = new TreeSet();
            for (int i = 0; i < node.getChildCount(); i++) {
                Object set = node.getChildAt(i);
                sets.add(set.toString());
            }
            panelList.add(new JLabel("Set of facts"));
            combo = new JComboBox(sets.toArray());
            panelList.add(combo);

        }

        return panelList;
    }

    /**
     * This method initializes panelNorth
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelNorth() {
        if (panelNorth == null) {
            panelNorth = new JPanel();
            panelNorth.setLayout(new VerticalFlowLayout());
            String msg;
            msg = "Rename graph and choose the target set of facts";

            panelNorth.add(new JLabel(msg));
        }
        return panelNorth;
    }

    public boolean isOk() {
        return ok;
    }

}
