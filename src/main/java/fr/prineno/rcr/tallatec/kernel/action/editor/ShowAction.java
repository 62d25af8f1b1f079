package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.property.BooleanProperty;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;
import java.util.Vector;

/**
 * Shows or hides vertices of a reduced graph: it switches the ALWAYS_DISPLAYED flag of the
 * selected vertices, which the vertex renderer marks with an eye.
 */
public class ShowAction extends EditorAction
{
    /** The reduced graph edited by the editor. */
    protected CGObject graph;

    public ShowAction(ProjectEnvironment pm, TallatecEditor editor, CGObject graph)
    {
        super(pm, editor, "Always displayed", IconFactory.getImageIcon("eye2.gif"),
              "Shows or hides the selected vertices in the reduced graph");
        this.graph = graph;
    }

    /** Enabled when vertices are selected. */
    @Override
    public void updateState()
    {
        setEnabled(editor() != null && editor().getSelectionCount() > 0);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        Vector selected = editor().getSelectedObjects();
        for (Object o : selected)
        {
            CGObject cog = (CGObject) o;
            cog.addProperty(new BooleanProperty("ALWAYS_DISPLAYED",
                !Boolean.TRUE.equals(cog.getPropertyValue("ALWAYS_DISPLAYED")), "always displayed"));
        }
        editor().refresh(selected);
    }

    /**
     * Marks the given vertices as always displayed and redraws them in the editor.
     */
    public void showVertices(TallatecEditor editor, Vector<CGObject> vertices)
    {
        for (CGObject cog : vertices)
        {
            cog.addProperty(new BooleanProperty("ALWAYS_DISPLAYED", true, "always displayed"));
        }
        editor.refresh(vertices);
    }
}
