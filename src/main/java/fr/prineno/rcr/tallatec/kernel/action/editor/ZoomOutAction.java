package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;

/**
 * Shrinks the focused editor by a fifth, down to the 5 % end of ZoomSlider.
 */
public class ZoomOutAction extends EditorAction
{
    /** The smallest scale, the left end of ZoomSlider. */
    public static final double MIN_SCALE = 0.05;

    public ZoomOutAction(ProjectEnvironment pm)
    {
        super(pm, null, "Zoom out", IconFactory.getImageIcon("zoom_out.gif"),
              "Shrinks the current graph");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        editor().setScale(Math.max(editor().getScale() / 1.25, MIN_SCALE));
    }
}
