/*
 * Menu action bound to one hierarchy editor and one type vertex; firing it selects the type's
 * direct supertypes. The package-private static selectKindOfNeighbours does the work for this
 * class and ShowChildrenAction alike: it scans every edge of the editor, keeps the kind-of edges
 * that touch the type on the chosen side, and passes the vertices at their other ends to
 * editor.select.
 */
package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.ProjectAction;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;

/**
 * Selects in a hierarchy editor the direct supertypes of a type. Kind-of edges (nature 11) run from
 * the supertype to the subtype.
 */
public class ShowParentsAction extends ProjectAction
{
    protected TallatecEditor editor;

    protected CGObject cog;

    public ShowParentsAction(ProjectEnvironment pEnv, TallatecEditor editor, CGObject cog)
    {
        super(pEnv);
        this.editor = editor;
        this.cog = cog;
        putValue(Action.NAME, "Show parents");
        putValue(Action.SHORT_DESCRIPTION, "Show parents of the type");
        putValue(Action.LONG_DESCRIPTION, "Select the direct supertypes of the type.");
        putValue(Action.ACTION_COMMAND_KEY, "show-parents-command");
    }

    @Override
    public void updateState()
    {
        setEnabled(this.editor != null);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        selectKindOfNeighbours(this.editor, this.cog, false);
    }

    /**
     * Selects in the editor the direct subtypes of cog, or its direct supertypes.
     */
    static void selectKindOfNeighbours(TallatecEditor editor, CGObject cog, boolean subtypes)
    {
        Vector selection = new Vector();
        for (Iterator i = editor.getAllEdges().iterator(); i.hasNext();)
        {
            CGObjectConnection cnx = (CGObjectConnection) i.next();
            // The flag picks the side: true matches edges whose source is cog and collects their
            // targets, false matches targets and collects sources. Vertices are compared by
            // identity, and a neighbour reached by two such edges is added twice.
            if (cnx.getNature() == 11 && (subtypes ? cnx.getSource() : cnx.getTarget()) == cog)
                selection.add(subtypes ? cnx.getTarget() : cnx.getSource());
        }
        editor.select(selection);
    }
}
