package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;

/**
 * Enlarges the focused editor by a quarter, up to the 150 % end of ZoomSlider.
 */
public class ZoomInAction extends EditorAction
{
    /** The largest scale, the right end of ZoomSlider. */
    public static final double MAX_SCALE = 1.5;

    public ZoomInAction(ProjectEnvironment pm)
    {
        super(pm, null, "Zoom in", IconFactory.getImageIcon("zoom_in.gif"),
              "Enlarges the current graph");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        editor().setScale(Math.min(editor().getScale() * 1.25, MAX_SCALE));
    }
}
