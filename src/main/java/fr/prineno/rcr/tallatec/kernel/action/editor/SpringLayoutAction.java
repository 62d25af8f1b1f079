package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;

/**
 * Lays out the editor with springs (SpringLayoutArrangement): pinned and selected vertices stay,
 * the others move until the edges have the preferred length.
 */
public class SpringLayoutAction extends EditorAction
{
    public SpringLayoutAction(ProjectEnvironment pm, TallatecEditor editor)
    {
        super(pm, editor, "Spring layout", IconFactory.getImageIcon("spring_layout.gif"),
              "Moves the vertices so that the edges have the same length");
    }

    /** Runs the layout at once, also when the editor opens. */
    public void startLayout()
    {
        editor().arrange("spring_layout");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        startLayout();
    }
}
