/*
 * Shows a sortable, single-selection table of error, warning and info messages, and links each
 * message to the graph or type hierarchy it concerns. Callers append rows through the addMessage
 * overloads, which store ErrorMessage objects in the shared messages vector and notify the inner
 * table model. The TableSorter wrapped around that model only reorders the view, so every listener
 * converts a view row to a vector index with modelIndex before reading a message. Selecting a row,
 * double-clicking it or using its popup menu routes the message to editConcernedObjects, which
 * opens or reuses an editor and highlights the concerned objects in the highlight colour. Losing
 * focus or clearing the selection removes that highlight from the focused editor.
 */
package fr.prineno.rcr.tallatec.kernel.dialog;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.graph.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.model.graph.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.property.CGObjectProperty;
import fr.prineno.rcr.tallatec.util.IconFactory;
import fr.prineno.rcr.tallatec.util.TableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * A panel with a table to show messages to the user
 */
public class MessageTablePanel extends JPanel
{
	/**
	 * Colour passed to editor.highlight for the objects of the chosen message; it is red when the
	 * one-argument constructor is used.
	 */
	protected Color hcolor;
	/**
	 * Font set on every popup menu item, both the fixed item and the message's own actions.
	 */
	protected Font menuFont = new Font("SansSerif", Font.PLAIN, 11);

	/**
	 * Backing list of ErrorMessage rows in insertion order; a row's model index is its position
	 * here, so every addition must be followed by fireTableRowsInserted on the inner model with
	 * the same indices.
	 */
	Vector messages = new Vector();

	/**
	 * Sorting wrapper whose view order can differ from messages; its getTableModel returns the
	 * MessageTableModel that receives change events.
	 */
	protected TableSorter tabModel = null;
	protected JTable jTable = null;	
	protected ProjectEnvironment pEnv;

	/**
	 * Severities read by MessageTableModel to pick the column 0 icon; any other value is shown
	 * with the info icon.
	 */
	public static final int ERROR = 0;
	public static final int WARNING = 1;
	public static final int INFO = 2;

	////////////////////////
	public MessageTablePanel(ProjectEnvironment pEnv)
	{
		this(pEnv, Color.red);
	}

	////////////////////////
	public MessageTablePanel(final ProjectEnvironment pEnv, Color highlight_color)
	{
		super();
		this.pEnv = pEnv;
		hcolor = highlight_color;

		setLayout(new BorderLayout());
		
		// The JTable sees only the sorter, so its view rows are not message indices.
		tabModel = new TableSorter(new MessageTableModel());
		jTable = new JTable(tabModel);
		jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		TableColumn column = null;
		// Column 0 holds only the severity icon and is fixed at 20 pixels.
		column = jTable.getColumnModel().getColumn(0);
		column.setMaxWidth(20);
		column.setMinWidth(20);
		column.setResizable(false);
		
		column = jTable.getColumnModel().getColumn(1);
		column.setMinWidth(50);
		column.setPreferredWidth(100);
		
		column = jTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(400);
		
		// Attaching the header lets a click on a column header change the sort order.
		tabModel.setTableHeader(jTable.getTableHeader());
		jTable.getTableHeader().setToolTipText("Click to specify sorting");
		jTable.setRowHeight(20);
		
		JScrollPane scrollPane = new JScrollPane();
		add(scrollPane, "Center");
		scrollPane.setViewportView(jTable);

		// unhighlight graph when the panel looses focus
		this.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e)
			{
				TallatecEditor editor = pEnv.getViewHandler().getFocusedEditor();
				if (editor != null)
				{
					editor.unHighlight();
				}
			}
		});
		
		this.jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e)
			{
				// Skips intermediate events while the selection is still being dragged, so the
				// editor is touched once per final selection.
				if (e.getValueIsAdjusting())
				{
					return;
				}
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				if(lsm.isSelectionEmpty())
					{   // Selection is empty, unhighlight the current editor
						TallatecEditor editor = pEnv.getViewHandler().getFocusedEditor();
						if (editor != null)
							{
								editor.unHighlight();
							}
					}
				else
					{ 
						// switch to concerned graph 

						int selectedRow = lsm.getMinSelectionIndex();
						// Converts the view row to a position in messages; reading messages with
						// the view row would pick the wrong message once the table is sorted.
						int selectedMessage = tabModel.modelIndex(selectedRow);
						ErrorMessage errmsg = (ErrorMessage)messages.elementAt(selectedMessage);
						if (errmsg.getGraph() != null)
							{
								// Highlights only when an editor for the graph is already open,
								// looked up by the graph id and then by the id with the "(r)"
								// suffix; selecting a row never opens a new editor.
								TallatecEditor ed = pEnv.getEditionHandler().getEditor(errmsg.getGraph().getId());
								if (ed == null)
									{
										ed = pEnv.getEditionHandler().getEditor(errmsg.getGraph().getId() + "(r)");
									}
								if(ed != null)
									{
										editConcernedObjects(errmsg);
									}
							}
						else
							if (errmsg.type > 0)
								{
									if (pEnv.getEditionHandler().getEditor(errmsg.type) != null)
										{
											editConcernedObjects(errmsg);
										}
									
								}
					}
				
			}
			
		});
		
		jTable.addMouseListener(new MouseAdapter() {
			
			public void mouseClicked(MouseEvent e)
			{
				ListSelectionModel lsm = jTable.getSelectionModel();
				if (!lsm.isSelectionEmpty())
					{ // double click: show concerned objects on graph
						if (e.getClickCount() == 2)
							{
								
								int selectedRow = lsm.getMinSelectionIndex();
								int selectedMessage = tabModel.modelIndex(selectedRow);
								ErrorMessage errmsg = (ErrorMessage)messages.elementAt(selectedMessage);
								// Unlike the selection listener, this path calls
								// editConcernedObjects directly, so it may open a new editor for
								// the message's graph or hierarchy.
								editConcernedObjects(errmsg);
							}
					}
			}

			// right click : show a popup menu
			public void mouseReleased(MouseEvent e)
			{
				final ListSelectionModel lsm = jTable.getSelectionModel();
				if (!lsm.isSelectionEmpty())
					{
						// The menu acts on the current selection rather than on the row under the
						// pointer; checking both isPopupTrigger and the right button on release
						// lets either signal open it.
						if (e.getClickCount() == 1 && (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)))
							{								
								int selectedRow = lsm.getMinSelectionIndex();
								int selectedMessage = tabModel.modelIndex(selectedRow);
								final ErrorMessage errmsg = (ErrorMessage)messages.elementAt(selectedMessage);								
								JPopupMenu menu = new JPopupMenu();
								menu.add(new AbstractAction("Show it on graph", null)
									{
										public void actionPerformed(ActionEvent evt)
										{
											editConcernedObjects(errmsg);
										}
									}
									).setFont(menuFont);
								
								menu.addSeparator();
								// The message's own actions follow the separator in their stored
								// order; a null or empty vector leaves only the fixed item.
								Vector actions = errmsg.getActions();
								if(actions != null && actions.size() > 0)
									{
										for(int i=0; i<actions.size(); i++)
											menu.add((Action)actions.elementAt(i)).setFont(menuFont);
									}
								
								menu.show(jTable, e.getX(), e.getY());
							}
					}
			}
			
		});
	}

	/**
	 * Opens or reuses the editor for a message, then highlights its concerned objects. A
	 * non-negative hierarchy number takes precedence over any graph; a message with neither a
	 * graph nor a hierarchy number leaves editor null, and nothing is highlighted.
	 */
	protected void editConcernedObjects(ErrorMessage errmsg)
	{
		TallatecEditor editor = null; 
		if (errmsg.type >= 0)
			editor = pEnv.editHierarchy(errmsg.type);
		else
			if (errmsg.getGraph() != null)
				if (errmsg.getGraph().getNature() == 8)
					{
						editor = pEnv.editRule(errmsg.getGraph());
					}
				else
					{
						// check if graph is above the graph size for whole display
						SGGraphProperty gprop = (SGGraphProperty) errmsg.getGraph().getProperty("GRAPH_PROPERTY");
						FactGraphEditorProperty gep = (FactGraphEditorProperty)ProfileHandler.instance().getProperty("general", "fact_graph_editor");
						// With a profile limit of 100, a 150-vertex graph opens only a reduced
						// view built around the concerned objects, while an 80-vertex graph is
						// edited whole.
						if (gprop.getVertexCount() > gep.getPreferredWholeGraphEditionLimit())
							{
								// The reduced view is seeded with the concerned vertices keyed by
								// id; connections are left out of the seed but are still passed to
								// highlight below.
								Hashtable selection = new Hashtable();
								for(int i=0; i<errmsg.concerned_objs.size(); i++)
									{
										CGObject vertex = (CGObject)errmsg.concerned_objs.elementAt(i);
										if (!(vertex instanceof CGObjectConnection))
											{
												selection.put(vertex.getId(), vertex);
											}
									}
								// The message's own graph set is preferred; without one, the set
								// is looked up from the environment by graph.
								editor = pEnv.getEditionHandler().replaceReducedGraph(errmsg.getGraphSet() == null ?
																					  pEnv.getGraphSet(errmsg.getGraph()) : errmsg.getGraphSet(), errmsg.getGraph(), false, selection);
							}
						else
							{
								editor = pEnv.editGraph(errmsg.getGraphSet() == null ?
														pEnv.getGraphSet(errmsg.getGraph()) : errmsg.getGraphSet(), errmsg.getGraph());
								if(editor != null)
									{
										// Brings this graph's editor forward, selecting it by the
										// graph id.
										pEnv.getEditionHandler().selectEditor(errmsg.getGraph().getId());
									}
							}
					}
		if (editor != null)
			{
				// Highlights every concerned object, connections included, in hcolor.
				editor.highlight(errmsg.concerned_objs, hcolor);
			}

	}
	
	
	////////////////////////
	public void addMessage(CGObject graph, Vector concerned_objs,int message_type,String message,Vector actions)
	{
		// Delegates with no graph set, so editConcernedObjects later looks the set up through
		// pEnv.
		addMessage(graph, concerned_objs,message_type,message,actions, null);
	}

	////////////////////////
	public void addMessage(CGObject graph, Vector concerned_objs,int message_type,String message,Vector actions, CGObject graphSet)
	{
		messages.addElement(new ErrorMessage(graph,concerned_objs,message_type,message,actions, graphSet));
		// Notifies the inner model, not the sorter, using the new last index; with 3 messages
		// already stored, the new row is index 3.
		tabModel.getTableModel().fireTableRowsInserted(messages.size()-1, messages.size()-1);
	}

	////////////////////////
	public void addMessage(CGObject graph, Vector concerned_objs,CGObjectProperty property,Vector actions)
	{
		// Adds one row per property message and sends a single insertion event for the whole
		// range; no event is fired when the property has no messages.
		int begin_index = messages.size();
		for(int i=0;i<property.getMessageCount();++i)
			{
				CGObjectProperty.CGObjectPropertyMessage m = property.getMessage(i);
				// A non-null concerned_objs argument overrides the objects carried by each
				// property message.
				Vector v = concerned_objs;
				if(v == null)
					v = m.concerned_objs;
				
				String s = "";
				// The stored text becomes "graph <id>: <text>", or "graph <text>" when graph is
				// null.
				if(graph != null)
					s = graph.getId() + ": ";
				
				messages.addElement(new ErrorMessage(graph,v,
													 m.err_type,"graph " + s + m.str,actions));
			}
		if(messages.size() > begin_index)
			tabModel.getTableModel().fireTableRowsInserted(begin_index, messages.size() - 1);
	}

	////////////////////////
	public void addMessage(int num_hierarchy,Vector concerned_objs,CGObjectProperty property,Vector actions)
	{
		// Batches rows like the graph overload, but each row carries a hierarchy number instead of
		// a graph and its text is prefixed with "vocabulary: ".
		int begin_index = messages.size();
		for(int i=0;i<property.getMessageCount();++i)
			{
				CGObjectProperty.CGObjectPropertyMessage m = property.getMessage(i);
				Vector v = concerned_objs;
				if(v == null)
					v = m.concerned_objs;				
				messages.addElement(new ErrorMessage(num_hierarchy,v,
													 m.err_type,
													 "vocabulary: " +
													 m.str,
													 actions));
			}
		if(messages.size() > begin_index)
			tabModel.getTableModel().fireTableRowsInserted(begin_index, messages.size() - 1);
	}

	////////////////////////
	public void addMessage(int num_hierarchy,Vector concerned_objs,int message_type,String message,Vector actions)
	{
		messages.addElement(new ErrorMessage(num_hierarchy,concerned_objs,message_type,message,actions));
		tabModel.getTableModel().fireTableRowsInserted(messages.size()-1, messages.size()-1);
	}

	////////////////////////
	public void addMessage(int message_type,String message,Vector actions)
	{
		// Messages built here have neither a graph nor a hierarchy number, so their origin column
		// reads "Control TallaTec" and editConcernedObjects highlights nothing.
		messages.addElement(new ErrorMessage(message_type,message,actions));
		tabModel.getTableModel().fireTableRowsInserted(messages.size()-1, messages.size()-1);
	}

	////////////////////////
	public void clearMessages()
	{
		// The size is read before clear so the deletion event can name the removed range 0 to n-1;
		// an empty list sends no event.
		int nb_messages = messages.size();
		if(nb_messages>0)
			{
				messages.clear();
				tabModel.getTableModel().fireTableRowsDeleted(0,nb_messages-1);
			}
	}

	/******************************************************************/
	public final class ErrorMessage
	{
		/**
		 * Hierarchy number, where -1 means no hierarchy; editConcernedObjects and getOrigin test
		 * it before looking at the graph.
		 */
		private int type = -1;
		private Vector concerned_objs = null;
		private CGObject _graph = null;
		private String message = null;
		/**
		 * Severity, matched against ERROR, WARNING and INFO.
		 */
		private int message_type = 0;
		/**
		 * Every constructor replaces this with its argument or leaves it as created; the graph and
		 * hierarchy constructors store the caller's vector, which may be null.
		 */
		private Vector actions = new Vector();
		private CGObject graphSet = null;

        
		public ErrorMessage(CGObject p_graph,Vector p_concerned_objs,int p_message_type,String s,Vector p_actions) {
			this(p_graph, p_concerned_objs, p_message_type, s, p_actions, null);
		}
        
		public ErrorMessage(CGObject p_graph,Vector p_concerned_objs,int p_message_type,String s, Vector p_actions, CGObject p_graphSet) {
			message = s;
			message_type = p_message_type;
			concerned_objs = p_concerned_objs;
			_graph = p_graph;
			actions = p_actions;
			graphSet = p_graphSet;
		}

		/**
		 * Leaves type at -1 and the graph null, so the message is tied to nothing.
		 */
		public ErrorMessage(int p_message_type,String s, Vector p_actions) {
			message = s;
			message_type = p_message_type;
			actions = p_actions;
		}

		public ErrorMessage(int p_type,Vector p_concerned_objs,int p_message_type,String s,Vector p_actions) {
			message = s;
			message_type = p_message_type;
			concerned_objs = p_concerned_objs;
			type = p_type;
			actions = p_actions;
		}

		private CGObject getGraph()
		{
			return _graph;
		}
		
		public int getMessageType()
		{
			return message_type;
		}

		public String getMessage()
		{
			return message;
		}
		
		public Vector getActions()
		{
			return actions;
		}
		
		public CGObject getGraphSet()
		{
			return graphSet;
		}
		
		/**
		 * Supplies the "In graph" column. Hierarchy numbers 2, 4 and 6 get named hierarchies and
		 * other numbers get "Vocabulary"; otherwise the graph's LABEL property is used, and the
		 * fixed "Control TallaTec" when there is no graph.
		 */
		public String getOrigin()
		{
			if (type != -1)
				{
					switch(type)
						{
						case 2:
							return "Concept types hierarchy";
						case 4:
							return "Relation types hierarchy";
						case 6:
							return "Nesting types hierarchy";
						default:
							return "Vocabulary";
						}
				}
			else
				if (_graph != null)
					{
						return (String)_graph.getPropertyValue("LABEL");
					}
			return "Control TallaTec";
		}

	}

	/******************************************************************/
	protected class MessageTableModel extends AbstractTableModel {
		/**
		 * Loaded once when the model is built and shared by all rows.
		 */
		final ImageIcon error_icon;
		final ImageIcon warning_icon;
		final ImageIcon info_icon;
		private String[] column_names = new String[] {"-" , "In graph" , "Description"};

		public MessageTableModel()
		{
			super();

			error_icon = IconFactory.getImageIcon("error.gif");
			warning_icon = IconFactory.getImageIcon("warn.gif");
			info_icon = IconFactory.getImageIcon("info.gif");
		}
		
		public String getColumnName(int col)
		{
			return column_names[col];
		}

		public int getColumnCount()
		{
			return column_names.length;
		}

		public int getRowCount()
		{
			return messages.size();
		}

		/**
		 * Substitutes the error icon for a missing column 0 value and "?" for other columns, for
		 * example when a graph has no LABEL property.
		 */
		public Object getValueAt(int row, int col) {
			Object o = getValueAt2(row, col);
			if(o == null)
				if(col == 0)
					return error_icon;
				else
					return "?";
			else
				return o;
		}


		/**
		 * Column 0 maps severity to an icon, column 1 gives the origin and column 2 the text; any
		 * other index returns the message object itself, though getColumnCount reports three
		 * columns.
		 */
		public Object getValueAt2(int r, int c) {
			ErrorMessage msg = (ErrorMessage)messages.elementAt(r);

			switch(c) {
			case 0 :
				switch(msg.getMessageType()) {
				case ERROR :
					return error_icon;
				case WARNING :
					return warning_icon;
				case INFO :
					return info_icon;
				default :
					return info_icon;
				}
			case 1 :
				return msg.getOrigin();
			case 2 :
				return msg.getMessage();
			default :
				return messages.elementAt(r);
			}
		}

		/**
		 * Takes the column class from the value in row 0, so column 0 is rendered by the table's
		 * renderer for the icon class and the others as text.
		 */
		public Class getColumnClass(int c)
		{
			Object o = getValueAt(0,c);
			Class cl = null;
			if(o != null)
				cl = o.getClass();
			if(cl == null)
				{
					try {
						cl = Class.forName("String");
					}
					catch(java.lang.ClassNotFoundException e) {}
				}
			return cl;
		}
	}

	////////////////////////
	public int getMessageCount()
	{
		// Number of stored messages, equal to the model's row count.
		return messages.size();
	}

}
