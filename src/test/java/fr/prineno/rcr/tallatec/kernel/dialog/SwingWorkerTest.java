package fr.prineno.rcr.tallatec.kernel.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The worker used by WaitingDialog: the value of construct() comes back through get(), then
 * finished() runs on the event thread; interrupt() is seen by the running work.
 */
public class SwingWorkerTest {

	@Test
	public void getWaitsForTheValueAndInterruptReachesTheWork() throws Exception {
		final boolean[] finishedOnEventThread = { false };
		SwingWorker worker = new SwingWorker() {
			public Object construct() {
				return "done";
			}

			public void finished() {
				finishedOnEventThread[0] = SwingUtilities.isEventDispatchThread();
			}
		};
		worker.start();
		assertEquals("done", worker.get());
		assertNull(worker.getThread());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertTrue(finishedOnEventThread[0]);

		SwingWorker stopped = new SwingWorker() {
			public Object construct() {
				try {
					Thread.sleep(10000);
					return "not interrupted";
				} catch (InterruptedException e) {
					return isInterrupted() ? "interrupted" : "?";
				}
			}
		};
		stopped.start();
		stopped.interrupt();
		assertEquals("interrupted", stopped.get());
	}
}
