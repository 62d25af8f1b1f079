/*
 * Sets the scale straight to 1.0 whatever it was, unlike ZoomInAction and ZoomOutAction, which
 * multiply or divide the current scale by 1.25 within their limits.
 */
package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;

/**
 * Shows the editor at its real size (100 %, the middle of ZoomSlider).
 */
public class ZoomResetAction extends EditorAction
{
    public ZoomResetAction(ProjectEnvironment pm)
    {
        // Delegates with a null editor, the form the other zoom actions of this package use.
        this(pm, null);
    }

    public ZoomResetAction(ProjectEnvironment pm, TallatecEditor editor)
    {
        super(pm, editor, "Zoom 100%", IconFactory.getImageIcon("zoom_reset.gif"),
              "Shows the graph at its real size");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        editor().setScale(1.0);
    }
}
