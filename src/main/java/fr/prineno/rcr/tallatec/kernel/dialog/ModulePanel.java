/*
 * Shows and edits one vocabulary module as a sortable table of types, kept in step with the
 * module's CONCEPT_TYPE, RELATION_TYPE and NESTING_TYPE lists. The constructor resolves the
 * module's stored ids against the vocabulary hierarchies into the shared vertices list, which the
 * inner table model reads row by row. Drops, popup-menu actions and clearing all go through
 * addElement, removeElement or clear. These update vertices, fire row events on the unsorted model
 * and write the change back to the module, which marks the edition dirty. The module can also be
 * exported as a separate vocabulary file limited to its listed types.
 */
package fr.prineno.rcr.tallatec.kernel.dialog;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.edition.ModuleEdition;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.HierarchyTransferableTreeNode;
import fr.prineno.rcr.tallatec.model.graph.MarkerProperty;
import fr.prineno.rcr.tallatec.io.AnotherTallatecWriter;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.NatureProperty;
import fr.prineno.rcr.tallatec.model.property.StringProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.ModuleProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.SignatureProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.TypeListProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.Vocabulary;
import fr.prineno.rcr.tallatec.util.IconFactory;
import fr.prineno.rcr.tallatec.util.TableSorter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.jgraph.graph.GraphTransferable;

/**
 * A widget project managing editable vocabulary modules
 */

public class ModulePanel
	extends JPanel {

    /**
     * Table shown to the user; it views tabModel, so view row order can differ from the order of
     * vertices.
     */
    protected JTable jTable = null;
    /**
     * Sorting wrapper around ConceptTableModel; row events are fired on its inner model through
     * getTableModel().
     */
    protected TableSorter tabModel = null;
    protected CGObject module;
    /**
     * Backing rows of the table: a model row index is the index in this Vector, and rows keep
     * insertion order.
     */
    protected Vector vertices = new Vector();
    protected Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
    protected CGObject vocabulary;
    protected ModuleEdition edition;
    protected JLabel statusLabel = new JLabel();

    public ModulePanel(ModuleEdition edition, CGObject voc, CGObject module) {
	super();

	this.module = module;
	this.vocabulary = voc;
	this.edition = edition;

	// The three hierarchies are used only to turn the module's stored id strings into type
	// objects.
	HierarchyProperty ctprop = (HierarchyProperty) vocabulary
		.getProperty("CONCEPT_TYPE_HIERARCHY");
	HierarchyProperty rtprop = (HierarchyProperty) vocabulary
		.getProperty("RELATION_TYPE_HIERARCHY");
	HierarchyProperty ntprop = (HierarchyProperty) vocabulary
		.getProperty("NESTING_TYPE_HIERARCHY");

	// Each value is read as an array of id strings and may be null when the module has no entry of
	// that kind.
	Object[] concepts = (Object[]) module
		.getPropertyValue("CONCEPT_TYPE");
	Object[] relations = (Object[]) module
		.getPropertyValue("RELATION_TYPE");
	Object[] nestings = (Object[]) module
		.getPropertyValue("NESTING_TYPE");

	if (concepts != null) {
	    for (int i = 0; i < concepts.length; i++) {
		// Ids with no match in the hierarchy are skipped, so they are not shown but stay in the
		// module's stored lists.
		CGObject o = ctprop.searchById((String) concepts[i]);
		if (o != null) {
		    vertices.addElement(o);
		}
	    }
	}

	// Relations are appended after concepts and nestings last, which sets the initial row order
	// before any sorting.
	if (relations != null) {
	    for (int i = 0; i < relations.length; i++) {
		CGObject o = rtprop.searchById((String) relations[i]);
		if (o != null) {
		    vertices.addElement(o);
		}
	    }
	}

	if (nestings != null) {
	    for (int i = 0; i < nestings.length; i++) {
		CGObject o = ntprop.searchById((String) nestings[i]);
		if (o != null) {
		    vertices.addElement(o);
		}
	    }
	}

	setLayout(new BorderLayout());

	JScrollPane scrollPane = new JScrollPane();
	add(scrollPane, "Center");
	// Must run after vertices is filled, because the table model reads vertices for its row count
	// and cells.
	initJTable();

	scrollPane.setViewportView(jTable);

	add(new JLabel("Drag types from type views to module list below"),
		"North");
	add(statusLabel, "South");

	// The same kind of handler is set on the table in initJTable, so a drop is accepted on the
	// panel or on the table.
	this.setTransferHandler(new ModuleTransferHandler());
    }

    public class ModuleTransferHandler
	    extends TransferHandler {

	/**
	 * Tree nodes arrive as a Vector of type objects; each is passed to addElement, which skips
	 * duplicates, so true is returned even if nothing new was added.
	 */
	public boolean importData(JComponent comp, Transferable t) {

	    if (t.isDataFlavorSupported(HierarchyTransferableTreeNode.NODE_FLAVOR)) {
		try {
		    Vector nodes = (Vector) t.getTransferData(HierarchyTransferableTreeNode.NODE_FLAVOR);
		    for (int i = 0; i < nodes.size(); i++) {
			ModulePanel.this.addElement((CGObject) nodes.elementAt(i));

		    }
		    return true;
		} catch (Exception e) {
		    e.printStackTrace();
		    return false;
		}
	    }
	    if (t.isDataFlavorSupported(GraphTransferable.dataFlavor)) {
		try {
		    GraphTransferable gtransfer = (GraphTransferable) t.getTransferData(GraphTransferable.dataFlavor);
		    gtransfer.getCells();
		    return true;
		} catch (Exception e) {
		    e.printStackTrace();
		    return false;
		}
	    }
	    return false;
	}

	/**
	 * Flavors are compared by reference, so only the exact shared flavor instances match before
	 * falling back to the default check.
	 */
	public boolean canImport(JComponent c, DataFlavor[] flavors) {
	    for (int i = 0; i < flavors.length; i++) {
		if ((flavors[i] == HierarchyTransferableTreeNode.NODE_FLAVOR) || (flavors[i] == GraphTransferable.dataFlavor)) {
		    return true;
		}
	    }

	    return super.canImport(c, flavors);
	}

    }

    /**
     * Returns false for a type already listed, comparing with equals through Vector.contains.
     * Otherwise it appends the type, records it in the module, notifies the table, then selects
     * and scrolls to the new row. The append must come before the insert event, since getRowCount
     * reads vertices.size().
     */
    protected synchronized boolean addElement(CGObject vertex) {
	if (this.vertices.contains(vertex)) {
	    return false;
	}

	int begin_index = vertices.size();
	vertices.add(vertex);
	addToModule(vertex);
	tabModel.getTableModel().fireTableRowsInserted(begin_index, begin_index);
	// The new model row is always the last one, but sorting may show it elsewhere, so it is mapped
	// to its view row before selecting.
	int view_index = viewIndex(begin_index);
	jTable.setRowSelectionInterval(view_index, view_index);
	jTable.setColumnSelectionInterval(1, 1);

	Rectangle rect = jTable.getCellRect(jTable.getSelectedRow(), 1, true);
	jTable.scrollRectToVisible(rect);
	return true;
    }

    /**
     * Linear scan of view rows for the one whose model index is modelRow; e.g. if model row 3 is
     * sorted to the top, this returns 0. If none matches, the model row is returned unchanged.
     */
    private int viewIndex(int modelRow) {
	for (int i = 0; i < jTable.getRowCount(); i++) {
	    if (tabModel.modelIndex(i) == modelRow) {
		return i;
	    }
	}
	return modelRow;
    }

    //
    // module features
    //

    protected void addToModule(CGObject vertex) {

	// Nature 2 goes to the CONCEPT_TYPE list, 4 to RELATION_TYPE and 6 to NESTING_TYPE; any other
	// nature changes no list.
	TypeListProperty plist;
	switch (vertex.getNature()) {
	case 2:
	    plist = (TypeListProperty) module
		    .getProperty("CONCEPT_TYPE");
	    plist.addType(vertex.getId());
	    break;
	case 4:
	    plist = (TypeListProperty) module
		    .getProperty("RELATION_TYPE");
	    plist.addType(vertex.getId());
	    break;
	case 6:
	    plist = (TypeListProperty) module
		    .getProperty("NESTING_TYPE");
	    plist.addType(vertex.getId());
	    break;
	}

	// Reached for every nature, so the edition is marked dirty and the project is told even when
	// no list changed.
	edition.setDirty(true);
	edition.getProjectEnvironment().dirtyGraphSet();
    }

    /**
     * Empties all three type lists of the module at once; clear calls it only when the table had
     * rows.
     */
    protected void clearModule() {

	TypeListProperty plist;
	plist = (TypeListProperty) module
		.getProperty("CONCEPT_TYPE");
	plist.clear();
	plist = (TypeListProperty) module
		.getProperty("RELATION_TYPE");
	plist.clear();
	plist = (TypeListProperty) module
		.getProperty("NESTING_TYPE");
	plist.clear();

	edition.setDirty(true);
	edition.getProjectEnvironment().dirtyGraphSet();
    }

    protected void removeFromModule(CGObject vertex) {

	TypeListProperty plist;
	switch (vertex.getNature()) {
	case 2:
	    plist = (TypeListProperty) module
		    .getProperty("CONCEPT_TYPE");
	    plist.removeType(vertex.getId());
	    break;
	case 4:
	    plist = (TypeListProperty) module
		    .getProperty("RELATION_TYPE");
	    plist.removeType(vertex.getId());
	    break;
	case 6:
	    plist = (TypeListProperty) module
		    .getProperty("NESTING_TYPE");
	    plist.removeType(vertex.getId());
	    break;
	}

	edition.setDirty(true);
	edition.getProjectEnvironment().dirtyGraphSet();
    }

    /**
     * The table and its sorter are built only on the first call, while the listeners below are
     * added on each call.
     */
    private void initJTable() {

	if (jTable == null) {
	    tabModel = new TableSorter(new ConceptTableModel());
	    jTable = new JTable(tabModel);

	    jTable.setTransferHandler(new ModuleTransferHandler());

	    jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	    TableColumn column = null;
	    column = jTable.getColumnModel().getColumn(0);
	    // Column 0 holds the nature icon, so it is fixed at 20 pixels and cannot be resized.
	    column.setMaxWidth(20);
	    column.setMinWidth(20);
	    column.setResizable(false);
	    column = jTable.getColumnModel().getColumn(1);
	    column.setMinWidth(50);
	    column.setPreferredWidth(100);
	    column = jTable.getColumnModel().getColumn(2);
	    column.setPreferredWidth(200);

	    // Giving the sorter the header lets clicks on column titles change the sort order.
	    tabModel.setTableHeader(jTable.getTableHeader());
	    jTable.getTableHeader().setToolTipText("Click to specify sorting");

	    jTable.addMouseListener(new MouseAdapter() {

		public void mouseClicked(MouseEvent e) {
		    ListSelectionModel lsm = jTable.getSelectionModel();
		    if ( ! lsm.isSelectionEmpty()) {
			if (e.getClickCount() == 2) {
			    int selectedRow = lsm.getMinSelectionIndex();
			    int selectedConcept = tabModel.modelIndex(selectedRow);
			    CGObject object = (CGObject) vertices.elementAt(selectedConcept);
			}
		    }
		}

		public void mouseReleased(MouseEvent e) {
		    ListSelectionModel lsm = jTable.getSelectionModel();
		    if ( ! lsm.isSelectionEmpty()) {
			// The popup opens only for a single click with the right button or the platform's
			// popup trigger, and acts on the first selected row mapped back to its model index.
			if ((e.getClickCount() == 1) && (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) {

			    int selectedRow = lsm.getMinSelectionIndex();
			    int selectedConcept = tabModel.modelIndex(selectedRow);
			    final CGObject vertex = (CGObject) vertices.elementAt(selectedConcept);

			    JPopupMenu menu = new JPopupMenu();

			    menu.add(new AbstractAction("Remove from list", null) {

				public void actionPerformed(ActionEvent evt) {
				    removeElement(vertex);
				}
			    }).setFont(menuFont);

			    // Only a type of nature 4 carries a signature, so this action is offered only for
			    // it.
			    if (vertex.getNature() == 4) {
				menu.add(new AbstractAction("Add types referenced in signature", null) {

				    public void actionPerformed(ActionEvent evt) {
					addSignatureTypes(vertex);
				    }
				}).setFont(menuFont);
			    }

			    menu.add(new AbstractAction("Add all descendants", null) {

				public void actionPerformed(ActionEvent evt) {
				    addDescendants(vertex);
				}
			    }).setFont(menuFont);

			    menu.add(new AbstractAction("Clear list", null) {

				public void actionPerformed(ActionEvent evt) {
				    clear(null);
				}
			    }).setFont(menuFont);

			    menu.addSeparator();

			    menu.add(new AbstractAction("Save as separate vocabulary...", null) {

				public void actionPerformed(ActionEvent evt) {
				    saveVocabulary();
				}
			    }).setFont(menuFont);

			    menu.show(jTable, e.getX(), e.getY());
			}
		    }
		}

	    });
	}
	ListSelectionModel lsm = jTable.getSelectionModel();

	lsm.addListSelectionListener(new ListSelectionListener() {

	    public void valueChanged(ListSelectionEvent e) {
	    }

	});

	jTable.getModel().addTableModelListener(new TableModelListener() {

	    public void tableChanged(TableModelEvent e) {
		// Listens on the sorter model, so the count follows every add, remove and clear; the label
		// stays blank until the first change.
		statusLabel.setText("module contains " + jTable.getModel().getRowCount() + " type(s)");
	    }

	});
    }

    /**
     * Static, so the last save directory is shared by every panel and is updated only after a
     * write that does not throw.
     */
    private static String directoryPath = null;

    private void saveVocabulary() {
	SaveAsFileChooser cfc = new SaveAsFileChooser(directoryPath);

	if (cfc.showSaveDialog(edition.getProjectEnvironment().getFrame()) != JFileChooser.APPROVE_OPTION) {
	    return;
	}
	File file = cfc.getSelectedFile();
	if (file == null) {
	    return;
	}

	// The extension check ignores case: "terms.COGXML" is kept as is, while "terms" becomes
	// "terms.cogxml".
	if (!(file.getName().toLowerCase().endsWith(".cogxml"))) {
	    file = new File(file.getPath() + ".cogxml");
	}

	Vocabulary new_voc = new Vocabulary();
	// add name element
	new_voc.addProperty(new StringProperty("name", (String) module.getPropertyValue("LABEL"), "vocabulary name"));
	// add cogxml marker
	new_voc.addProperty(new NatureProperty(9));

	HierarchyProperty ctprop = (HierarchyProperty) vocabulary
		.getProperty("CONCEPT_TYPE_HIERARCHY");
	HierarchyProperty rtprop = (HierarchyProperty) vocabulary
		.getProperty("RELATION_TYPE_HIERARCHY");
	HierarchyProperty ntprop = (HierarchyProperty) vocabulary
		.getProperty("NESTING_TYPE_HIERARCHY");

	Object[] concepts = (Object[]) module
		.getPropertyValue("CONCEPT_TYPE");
	Object[] relations = (Object[]) module
		.getPropertyValue("RELATION_TYPE");
	Object[] nestings = (Object[]) module
		.getPropertyValue("NESTING_TYPE");

	// Tables keyed by id of the module's types that resolve in each hierarchy; the matching
	// hierarchy uses them to build the exported sub-hierarchy.
	Hashtable map_c = new Hashtable();
	Hashtable map_r = new Hashtable();
	Hashtable map_n = new Hashtable();
	if (concepts != null) {
	    for (int i = 0; i < concepts.length; i++) {
		CGObject o = ctprop.searchById((String) concepts[i]);
		if (o != null) {
		    map_c.put(o.getId(), o);
		}
	    }
	}

	if (relations != null) {
	    for (int i = 0; i < relations.length; i++) {
		CGObject o = rtprop.searchById((String) relations[i]);
		if (o != null) {
		    map_r.put(o.getId(), o);
		}
	    }
	}

	if (nestings != null) {
	    for (int i = 0; i < nestings.length; i++) {
		CGObject o = ntprop.searchById((String) nestings[i]);
		if (o != null) {
		    map_n.put(o.getId(), o);
		}
	    }
	}

	HierarchyProperty new_ctprop = ctprop.createSubHierarchy(map_c, "CONCEPT_TYPE_HIERARCHY");
	new_voc.addProperty(new_ctprop);
	HierarchyProperty new_rtprop = rtprop.createSubHierarchy(map_r, "RELATION_TYPE_HIERARCHY");
	new_voc.addProperty(new_rtprop);
	HierarchyProperty new_ntprop = ntprop.createSubHierarchy(map_n, "NESTING_TYPE_HIERARCHY");
	new_voc.addProperty(new_ntprop);

	// The exported vocabulary gets empty marker and module tables.
	MarkerProperty markprop = new MarkerProperty("MARKERS", new java.util.Hashtable(), new java.util.Hashtable());
	new_voc.addProperty(markprop);

	ModuleProperty moduleprop = new ModuleProperty("MODULES", new java.util.Hashtable(), new java.util.Hashtable());
	new_voc.addProperty(moduleprop);

	try {
	    // The file is written as UTF-8 in the project's current language; any failure is printed
	    // and shown in an error dialog.
	    java.io.Writer out = new java.io.OutputStreamWriter(new java.io.FileOutputStream(file), "UTF-8");

	    AnotherTallatecWriter.writeVocabulary(out, new_voc, false, edition.getProjectEnvironment().getLanguage());

	    // update parent directory in FileChooser
	    directoryPath = file.getParentFile().getPath();
	} catch (Exception ex) {
	    ex.printStackTrace();
	    JOptionPane.showMessageDialog(edition.getProjectEnvironment().getFrame(),
		    "Could not save vocabulary to " + file.getPath(), "Save error", JOptionPane.ERROR_MESSAGE);
	}
    }

    /**
     * Records the row count before clearing, so the delete event covers rows 0 to count-1, for
     * example 0 to 4 for five rows. An empty list does nothing and leaves the module untouched.
     */
    private void clear(ActionEvent evt) {
	int nb_concepts = vertices.size();
	if (nb_concepts > 0) {
	    vertices.clear();
	    tabModel.getTableModel().fireTableRowsDeleted(0, nb_concepts - 1);
	    this.clearModule();
	}
    }

    /**
     * Walks the hierarchy depth-first from the given type's id and adds each visited type through
     * addElement. It returns how many were new, so types already listed are not counted. A nature
     * other than 2, 4 or 6 returns 0. The hierarchies come from the project environment, not from
     * the vocabulary field.
     */
    protected int addDescendants(CGObject vertex) {
	HierarchyProperty hprop;
	switch (vertex.getNature()) {
	case 2:
	    hprop = edition.getProjectEnvironment().getConceptTypeHierarchy();
	    break;
	case 4:
	    hprop = edition.getProjectEnvironment().getRelationTypeHierarchy();
	    break;
	case 6:
	    hprop = edition.getProjectEnvironment().getNestingTypeHierarchy();
	    break;
	default:
	    return 0;
	}

	int nb_added = 0;
	CGObject c;
	for (Iterator it = hprop.getDepthFirstIterator(vertex.getId()); it.hasNext();) {
	    c = (CGObject) it.next();
	    if (addElement(c)) {
		nb_added++;
	    }
	}
	return nb_added;
    }

    /**
     * Adds the types in the first arity entries of the relation's signature. It returns the count
     * of newly added ones, or 0 for a type of any nature other than 4.
     */
    protected int addSignatureTypes(CGObject vertex) {
	if (vertex.getNature() != 4) {
	    return 0;
	}

	int nb_added = 0;
	SignatureProperty signature_prop = (SignatureProperty) vertex.getProperty("signature");
	Vector signature = (Vector) signature_prop.getValue();

	CGObject c;
	for (int i = 0; i < signature_prop.getArity(); i++) {
	    c = (CGObject) signature.elementAt(i);
	    if (addElement(c)) {
		nb_added++;
	    }
	}
	return nb_added;
    }

    /**
     * Finds the row by identity so the delete event names the right index, removes the type from
     * vertices and then from the module's list; false if it is not listed.
     */
    protected synchronized boolean removeElement(CGObject concept) {
	if (this.vertices.contains(concept)) {
	    for (int i = 0; i < this.vertices.size(); i++) {
		if (concept == this.vertices.elementAt(i)) {
		    this.vertices.remove(concept);
		    this.tabModel.getTableModel().fireTableRowsDeleted(i, i);
		    removeFromModule(concept);
		    return true;
		}
	    }
	    return false;
	} else {
	    return false;
	}
    }

    /**
     * Rows are the vertices in list order with three columns: nature icon, id and LABEL value.
     */
    protected class ConceptTableModel
	    extends AbstractTableModel {

	final ImageIcon concept_icon = IconFactory.getImageIcon("concept_type.png");
	final ImageIcon rel_icon = IconFactory.getImageIcon("relation_type.png");
	final ImageIcon nest_icon = IconFactory.getImageIcon("nesting_type.png");

	private String[] column_names = new String[] {"-", "Id", "Label"};

	public ConceptTableModel() {
	}

	public String getColumnName(int col) {
	    return column_names[col];
	}

	public int getColumnCount() {
	    return column_names.length;
	}

	public int getRowCount() {
	    return vertices.size();
	}

	/**
	 * The class is chosen from the row 0 value, so an icon column is rendered as an image. When
	 * that value is null, String is used instead.
	 */
	public Class getColumnClass(int c) {
	    Object o = this.getValueAt(0, c);
	    Class cl = null;
	    if (o != null) {
		cl = o.getClass();
	    }
	    if (cl == null) {
		try {
		    cl = Class.forName("java.lang.String");
		} catch (java.lang.ClassNotFoundException e) {
		}
	    }
	    return cl;
	}

	public Object getValueAt(int row, int col) {
	    CGObject vertex = (CGObject) vertices.elementAt(row);

	    switch (col) {
	    case 0:
		// Natures 2, 4 and 6 map to their icons; any other nature shows its id in the icon column.
		switch (vertex.getNature()) {
		case 2:
		    return concept_icon;
		case 4:
		    return rel_icon;
		case 6:
		    return nest_icon;
		default:
		    return vertex.getId();
		}
	    case 1:
		return vertex.getId();
	    case 2:
		return vertex.getPropertyValue("LABEL");
	    default:
		return vertex;
	    }
	}
    }
}
