package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;

/**
 * Pins or unpins the editor: a pinned editor stays open when the unpinned ones are closed.
 */
public class PinAction extends EditorAction
{
    public PinAction(ProjectEnvironment pm, TallatecEditor editor)
    {
        super(pm, editor, "Pin", IconFactory.getImageIcon("pin.gif"),
              "Keeps this editor open when the other editors are closed");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        editor().setPinned(!editor().isPinned());
    }
}
