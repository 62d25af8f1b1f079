package fr.prineno.rcr.tallatec.kernel.editor.jgraph;

import javax.swing.event.UndoableEditEvent;

import org.jgraph.graph.GraphUndoManager;

public class TallatecUndoManager extends GraphUndoManager
{

    /**
     * While paused, edits are dropped rather than queued, and restart does not replay them.
     */
    private boolean pauseUndo;
    TallatecJGraph jgraph;

    /**
     * This class is a simple undoManager wich can be enabled or disabled
     */
    TallatecUndoManager(TallatecJGraph jgraph)
    {
        super();
        this.jgraph = jgraph;
    }

    /**
     * Redirect the actions to the current graph layout cache
     */
    public synchronized boolean canUndo()
    {
        // These methods use the layout cache the graph holds at the time of the call.
        return canUndo(jgraph.getGraphLayoutCache());
    }

    /**
     * Redirect the actions to the current graph layout cache
     */
    public synchronized boolean canRedo()
    {
        return canRedo(jgraph.getGraphLayoutCache());
    }

    /**
     * Redirect the actions to the current graph layout cache
     */
    public synchronized void redo()
    {
        redo(jgraph.getGraphLayoutCache());
    }

    /**
     * Redirect the actions to the current graph layout cache
     */
    public synchronized void undo()
    {
        undo(jgraph.getGraphLayoutCache());
    }

    public void pause()
    {
        pauseUndo = true;
    }

    public void restart()
    {
        pauseUndo = false;
    }

    public void undoableEditHappened(UndoableEditEvent e)
    {
        if (!pauseUndo)
        {
            addEdit(e.getEdit());
        }
    }
}
