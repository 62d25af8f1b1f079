/*
 * Shows one hierarchy property of a container as a graph and writes edits back to it. initEditor
 * builds an editor whose factories and connection handlers depend on the property's key, attaches
 * a viewer, and calls display to fill it with the hierarchy's vertices, edges and ban vertices; it
 * may then lay the graph out. display uses the editor field, so initEditor sets that field before
 * calling display. save copies each cell's bounds onto its object as a position, then passes all
 * editor objects to the property to update and run.
 */
package fr.prineno.rcr.tallatec.kernel.edition;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.kernel.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecGraphCell;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecJGraph;
import fr.prineno.rcr.tallatec.model.property.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.property.PositionProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.BanConnection;
import fr.prineno.rcr.tallatec.model.vocabulary.BannedTypeFactory;
import fr.prineno.rcr.tallatec.model.vocabulary.BannedTypesProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.CTFactory;
import fr.prineno.rcr.tallatec.kernel.vocabulary.HierarchyEditorProperty;
import fr.prineno.rcr.tallatec.model.vocabulary.KindOfConnection;
import fr.prineno.rcr.tallatec.model.vocabulary.NGTFactory;
import fr.prineno.rcr.tallatec.model.vocabulary.RTFactory;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;

public class HEdition extends GraphEdition
{
    /**
     * Hierarchy shown and saved by this edition; its key selects how the editor is set up.
     */
    protected HierarchyProperty edited_property;

    /**
     * Creates a new instance of Hierarchy Edition.
     * @param container The container of the edited hierarchy
     * @param edited_property The edited hierarchy
     */
    public HEdition(ProjectEnvironment pEnv, CGObject container, HierarchyProperty edited_property)
    {
        // The container is passed as both container and edited object; the hierarchy itself is
        // kept apart in edited_property.
        super(pEnv,container,container);
        this.edited_property = edited_property;
    }

    @Override
    public void save() throws Exception
    {
        // Nothing is written unless an edit, or editor creation in createEditor, set the dirty
        // flag.
        if( ! isDirty() )
            return;

        if( edited_property != null )
        {
            MutableTreeNode[] roots = editor.getTreeNodes();

            for( int i = 0; i < roots.length; i++ )
            {
                MutableTreeNode dmt = roots[i];
                // Only root nodes that are graph cells get a position, taken from the top-left
                // corner of their bounds attribute.
                if( dmt instanceof TallatecGraphCell )
                {
                    Map cellAttr = ((TallatecGraphCell)dmt).getAttributes();

                    Rectangle2D rect = (Rectangle2D) cellAttr.get("bounds");
                    ((TallatecGraphCell)dmt).getCGObject().addProperty(new PositionProperty(rect.getX(), rect.getY()));
                }

            }

            edited_property.update(editor.getAll());
            edited_property.run();
        }
        // The flag is cleared even when there is no hierarchy to write.
        dirty = false;
    }

    @Override
    protected TallatecEditor initEditor()
    {
        boolean arrange;
        // Grid, selection and arrange settings come from the profile, and each hierarchy kind
        // reads them with its own index.
        HierarchyEditorProperty hep = (HierarchyEditorProperty) ProfileHandler.instance().getProperty("general","vocabulary_editors");

        // Keys match case-insensitively; only concept type hierarchies also get the banned-type
        // factory and ban connections.
        if (edited_property.getKey().equalsIgnoreCase("CONCEPT_TYPE_HIERARCHY"))
        {
            editor = new TallatecEditor("concept type hierarchy");
            editor.addFactory(new CTFactory(pEnv));
            editor.addFactory(new BannedTypeFactory());
            editor.addConnectionHandler(new KindOfConnection());
            editor.addConnectionHandler(new BanConnection());
            editor.setGrid(hep.showGrid(2));
            editor.setSelectable(hep.selectable(2));
            arrange = hep.arrange(2);
        }
        else if (edited_property.getKey().equalsIgnoreCase("RELATION_TYPE_HIERARCHY"))
        {
            editor = new TallatecEditor("relation type hierarchy");
            editor.addFactory(new RTFactory(pEnv));
            editor.addConnectionHandler(new KindOfConnection());
            editor.setGrid(hep.showGrid(4));
            editor.setSelectable(hep.selectable(4));
            arrange = hep.arrange(4);
        }
        else if (edited_property.getKey().equalsIgnoreCase("NESTING_TYPE_HIERARCHY"))
        {
            editor = new TallatecEditor("nesting type hierarchy");
            editor.addFactory(new NGTFactory(pEnv));
            editor.addConnectionHandler(new KindOfConnection());
            editor.setGrid(hep.showGrid(6));
            editor.setSelectable(hep.selectable(6));
            arrange = hep.arrange(6);
        }
        else
        {
            // An unknown key gives no editor, so createEditor attaches no listener.
            return null;
        }

        // creates the graphical viewer
        new TallatecJGraph(pEnv, editor, false);

        // The editor is filled before the arrange check so the vertex list it inspects is
        // populated.
        this.display();

        // arrangement enabled?
        if(arrange)
        {
            // Only the first vertex is checked: if it already has a position the layout is taken
            // as saved and left alone; an empty graph is never arranged.
            @SuppressWarnings("rawtypes")
            Vector v = editor.getAllVertices();

            // check if objects have position property
            // if yes, not arranged.
            if (v.size() == 0 || ((CGObject)v.elementAt(0)).getProperty("position") != null )
                arrange = false;
        }

        if (arrange)
        {
            // A layout failure is printed and the editor is still returned.
            try
            {
                editor.arrange("sugiyama_horizontal");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return editor;
    }

    @Override
    protected void display()
    {
        // Vertices are refreshed in the editor and inserted as one batch, then edges the same way.
        Vector vertices = new Vector();
        Iterator i = edited_property.getIterator();
        while (i.hasNext())
        {
            CGObject cgo = (CGObject)i.next();
            editor.updateCGObject(cgo);
            vertices.addElement(cgo);
        }
        editor.insertVertices(vertices);


        // Insert (eventually empty) edges
        Vector edges = new Vector();
        Iterator j = edited_property.getEdgeIterator();
        while (j.hasNext())
        {
            CGObjectConnection cgo = (CGObjectConnection)j.next();
            editor.updateCGObjectConnection( cgo );
            edges.addElement(cgo);
        }
        editor.insertEdges(edges, null);

        // Insert Banned Concept Types
        BannedTypesProperty bannedTypesProp = edited_property.getBannedTypes();

        Iterator it = bannedTypesProp.getBannedTypesIterator();

        BannedTypeFactory btfactory = new BannedTypeFactory();
        BanConnection bCnxHandler = new BanConnection();
        while (it.hasNext())
        {
            // Each entry is one set of concept types banned together; it becomes one ban vertex
            // linked to every type in the set.
            TreeSet types = (TreeSet) it.next();
            CGObject ban_vertex = btfactory.createCGObject();

            // Set new position for the ban
            Vector b_edges = new Vector();
            // The ban vertex sits at the integer mean of its types' positions; types without a
            // position add nothing but still count, e.g. types at (10,20) and (31,40) give
            // (20,30), while (10,20) with an unplaced type gives (5,10).
            int x = 0;
            int y = 0;

            Iterator i1 = types.iterator();
            while (i1.hasNext())
            {
                CGObject ct = (CGObject) i1.next();
                PositionProperty pos = (PositionProperty) ct.getProperty("position");
                if( pos != null )
                {
                    x += pos.getX();
                    y += pos.getY();
                }
                b_edges.addElement(bCnxHandler.createCGObjectConnection(ban_vertex, ct));
            }
            ban_vertex.addProperty(new PositionProperty(x/types.size(), y/types.size()));

            editor.insertVertex(ban_vertex);
            editor.insertEdges(b_edges, null);
        }
    }
}
