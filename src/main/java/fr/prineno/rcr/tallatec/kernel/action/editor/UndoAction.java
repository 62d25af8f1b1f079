package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.undo.UndoManager;

/**
 * Undoes the last change of the focused editor, through the editor's undo manager.
 */
public class UndoAction extends EditorAction
{
    public UndoAction(ProjectEnvironment pm)
    {
        super(pm, null, "Undo", IconFactory.getImageIcon("undo.gif"),
              "Undoes the last change of the current graph");
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
    }

    /** Enabled for an editor that has an undo manager. */
    @Override
    public void updateState()
    {
        setEnabled(editor() != null && editor().acceptUndoRedo());
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        UndoManager undoManager = editor().getUndoManager();
        if (undoManager.canUndo())
        {
            undoManager.undo();
        }
    }
}
