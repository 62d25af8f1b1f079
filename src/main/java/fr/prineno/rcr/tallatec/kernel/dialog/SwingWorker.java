package fr.prineno.rcr.tallatec.kernel.dialog;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on its own thread; finished() is then called on the event thread. The value
 * returned by construct() is read with get(), which waits for the thread to end.
 */
public abstract class SwingWorker {

	private Object value;

	private Thread thread;

	private volatile boolean interrupted = false;

	/**
	 * The work done on the worker thread.
	 * 
	 * @return the value given back by get()
	 */
	public abstract Object construct();

	/**
	 * Called on the event thread once construct() has returned.
	 */
	public void finished() {
	}

	public SwingWorker() {
		final Runnable doFinished = new Runnable() {
			public void run() {
				finished();
			}
		};
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					setValue(construct());
				} finally {
					clearThread();
				}
				SwingUtilities.invokeLater(doFinished);
			}
		});
	}

	private synchronized void setValue(Object value) {
		this.value = value;
	}

	private synchronized Object getValue() {
		return value;
	}

	private synchronized void clearThread() {
		thread = null;
	}

	/**
	 * @return the worker thread, or null once construct() has returned
	 */
	public synchronized Thread getThread() {
		return thread;
	}

	/**
	 * Starts the worker thread.
	 */
	public void start() {
		Thread t = getThread();
		if (t != null) {
			t.start();
		}
	}

	/**
	 * Asks the work to stop: the worker thread is interrupted and isInterrupted() becomes true.
	 */
	public void interrupt() {
		interrupted = true;
		Thread t = getThread();
		if (t != null) {
			t.interrupt();
		}
	}

	/**
	 * @return true once interrupt() has been called
	 */
	public boolean isInterrupted() {
		return interrupted;
	}

	/**
	 * Waits for construct() to return.
	 * 
	 * @return the value of construct(), or null if the calling thread is interrupted while waiting
	 */
	public Object get() {
		while (true) {
			Thread t = getThread();
			if (t == null) {
				return getValue();
			}
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}
}
