package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObjectFactory;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Inserts a new vertex made by a factory of the editor (a concept, a relation, a nested graph,
 * a type...). The name and icon are those the factory gives for insertion.
 */
public class FactoryInsertAction extends EditorAction
{
    protected CGObjectFactory factory;

    /** Where the vertex goes, or null for the editor's default place. */
    protected Point point;

    /** Button of an editor toolbar: inserts into that editor at the default place. */
    public FactoryInsertAction(ProjectEnvironment pm, TallatecEditor editor, CGObjectFactory factory)
    {
        // A factory may have no insert icon (the relation and nesting type factories).
        super(pm, editor, factory.getInsertString(),
              factory.getInsertIcon() == null ? null : new ImageIcon(factory.getInsertIcon()),
              factory.getInsertString());
        this.factory = factory;
    }

    /** Item of an insertion menu: inserts into the focused editor at the clicked point. */
    public FactoryInsertAction(ProjectEnvironment pm, CGObjectFactory factory, Point point)
    {
        this(pm, null, factory);
        this.point = point;
    }

    /** Inserts into the focused editor at the default place. */
    public FactoryInsertAction(ProjectEnvironment pm, CGObjectFactory factory)
    {
        this(pm, null, factory);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        editor().insertVertex(this.factory, this.point);
    }
}
