/*
 * Runs a spring layout step by step on a background daemon thread and pushes each step's cell
 * moves into the graph. GraphHandler hears model changes, passes inserted and removed cells to the
 * SpringLayout, and wakes the thread through notifyAll on this manager's monitor. The thread then
 * runs up to 100 steps and goes back to wait() on that monitor. A mouse press or loss of focus
 * sets motionStop, which the thread turns into stopMotion() on the layout. The jgraph monitor
 * guards layout and cache edits, the manager monitor guards m_layouterThread and the wait/notify,
 * and graphChanged always takes jgraph before the manager.
 */
package fr.prineno.rcr.tallatec.kernel.editor;

import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecGraphCell;
import fr.prineno.rcr.tallatec.kernel.editor.jgraph.TallatecJGraph;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.swing.ToolTipManager;

import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;

public class SpringLayoutManager {

  int i = 0;

  protected TallatecJGraph jgraph;

  protected SpringLayout dynSpringLayout = null;

  /**
   * Non-null only between start() and stop(); both swap it under this monitor, and GraphHandler
   * compares it with the current thread to ignore the thread's own edits.
   */
  protected Thread m_layouterThread;

  protected GraphHandler gh = new GraphHandler();

  /**
   * Any mouse press on the graph asks the thread to call stopMotion() at the top of its next loop
   * pass.
   */
  MouseListener ml =
      new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
          motionStop = true;
        }
      };

  /**
   * Volatile because the Swing event thread writes it from the mouse and focus listeners while the
   * layout thread reads it.
   */
  protected volatile boolean motionStop = false;

  // -------------------
  // public interface

  public SpringLayoutManager(SpringLayout dynLayout) {
    // The listeners added here stay registered until finalize() removes them; start() must still
    // be called before any layout runs.
    dynSpringLayout = dynLayout;
    jgraph = dynLayout.getGraph();
    jgraph.getModel().addGraphModelListener(gh);
    jgraph.addMouseListener(ml);
  }

  @Override
  protected void finalize() {
    jgraph.getModel().removeGraphModelListener(gh);
    jgraph.removeMouseListener(ml);
  }

  /**
   * Synchronized so two concurrent calls cannot create two threads; a call while a thread exists
   * does nothing.
   */
  public synchronized void start() {
    if (m_layouterThread == null) {
      m_layouterThread = new SpringLayoutThread();
      m_layouterThread.start();
    }
  }

  /**
   * The field is cleared under the lock, but join() runs outside it, because the interrupted
   * thread must take the manager monitor again to leave wait(). If the join is itself interrupted,
   * stop() returns without waiting.
   */
  public void stop() {
    Thread layouterThread;
    synchronized (this) {
      layouterThread = m_layouterThread;
      m_layouterThread = null;
    }

    if (layouterThread != null) {
      layouterThread.interrupt();

      try {
        layouterThread.join();
      } catch (InterruptedException ie) {
      }
    }
  }

  protected void updateGraph() {}

  // -------------------
  // LayoutThread

  protected class SpringLayoutThread extends Thread implements FocusListener {

    long startTime = 0;

    public SpringLayoutThread() {
      super("LayoutThreadM");

      // Daemon, so an idle layout thread does not keep the JVM alive.
      setDaemon(true);
    }

    @Override
    public void run() {
      // First pass: the layout is told its contents changed before any step runs, so the burst
      // starts from the current graph.
      synchronized (jgraph) {
        dynSpringLayout.graphContentsChanged();
        dynSpringLayout.notifyGraphLayoutUpdated();
      }

      // Paused while cells move and restarted each time the thread goes idle or is interrupted
      // during its sleep.
      jgraph.getUndoManager().pause();

      jgraph.addFocusListener(this);

      // Steps since the last wake-up. Steps 0 to 29 pass true to executeGraphLayoutStep and steps
      // 30 to 99 pass false. At 100 the thread waits even if shouldExecuteStep() is still true.
      int cpt = 0;

      for (; ; ) {
        try {
          boolean hasMoreSteps = false;
          if (motionStop) dynSpringLayout.stopMotion();

          hasMoreSteps = cpt < 100 && dynSpringLayout.shouldExecuteStep();

          if (hasMoreSteps) {
            Hashtable updates = dynSpringLayout.executeGraphLayoutStep(cpt < 30);

            synchronized (jgraph) {
              // This edit fires graphChanged on this thread; the m_layouterThread check there
              // keeps the thread from waking itself.
              jgraph.getGraphLayoutCache().edit(updates, null, null, null);
            }

            try {
              // 20 ms between steps, so a full burst of 100 steps takes at least two seconds.
              Thread.sleep(20);
            } catch (InterruptedException ire) {
              ToolTipManager.sharedInstance().setEnabled(true);
              jgraph.getUndoManager().restart();
              // Rethrown to the outer catch, which breaks the loop and ends the thread.
              throw ire;
            }

            cpt++;
          } else {
            // no more steps: wait until the graph changes again
            synchronized (SpringLayoutManager.this) {
              ToolTipManager.sharedInstance().setEnabled(true);
              jgraph.getUndoManager().restart();
              cpt = 0;
              // wait() releases the manager monitor until a notifyAll from GraphHandler or an
              // interrupt from stop(). On wake, tooltips go off, the undo manager pauses, and
              // motionStop is reset so the new burst can move cells.
              SpringLayoutManager.this.wait();
              ToolTipManager.sharedInstance().setEnabled(false);
              jgraph.getUndoManager().pause();
              motionStop = false;
            }
          }
        } catch (InterruptedException ire) {
          break;
        } catch (Throwable shouldntHappen) {
          // Any other failure is printed and the loop goes on, so one bad step does not end the
          // thread.
          shouldntHappen.printStackTrace();
        }
      }
      jgraph.removeFocusListener(this);
    }

    @Override
    public void focusGained(FocusEvent e) {
      // Regaining focus lets motion continue; losing it below sets the stop request.
      motionStop = false;
    }

    @Override
    public void focusLost(FocusEvent e) {
      motionStop = true;
    }
  }

  // -------------------
  // Notify the LayoutThread

  protected class GraphHandler implements GraphModelListener {

    @Override
    public void graphChanged(GraphModelEvent e) {
      Object inserted[] = e.getChange().getInserted();
      Object removed[] = e.getChange().getRemoved();
      // Set when any inserted object is a TallatecGraphCell; such an insertion does not wake the
      // thread through the block below.
      boolean vertex_insertion = false;

      if (inserted != null && inserted.length > 0) {
        synchronized (jgraph) {
          dynSpringLayout.elementsAdded(inserted);
          for (Object o : inserted) {
            if (o instanceof TallatecGraphCell) vertex_insertion = true;
          }
        }
      }

      if (removed != null && removed.length > 0) {
        synchronized (jgraph) {
          dynSpringLayout.elementsRemoved(removed);
          // A removal always wakes the thread, whatever was inserted and whichever thread made the
          // change.
          notifyGraphChanged();
        }
      }

      synchronized (jgraph) {
        synchronized (SpringLayoutManager.this) {
          // Edits made from the layout thread itself do not wake it, and neither does an insertion
          // that contains a TallatecGraphCell.
          if (m_layouterThread != Thread.currentThread() && !vertex_insertion) {
            dynSpringLayout.notifyGraphLayoutUpdated();
            SpringLayoutManager.this.notifyAll();
          }
        }
      }
    }

    /**
     * Marks the layout updated and wakes every thread waiting on the manager.
     */
    protected void notifyGraphChanged() {
      synchronized (SpringLayoutManager.this) {
        dynSpringLayout.notifyGraphLayoutUpdated();
        SpringLayoutManager.this.notifyAll();
      }
    }
  }
}
