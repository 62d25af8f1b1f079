package fr.prineno.rcr.tallatec.kernel.dialog;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.util.TallatecUtils;
import fr.prineno.rcr.tallatec.util.IconFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Runs doWork() on a worker thread and shows this dialog only if the task is still running after
 * decideMillisToPopup milliseconds.
 */
public abstract class WaitingDialog extends JDialog {

	int decideMillisToPopup = 2000; // dialog will popup if task lasts more than 2sec

	// progress bar data
	int n_read_k = 0; // Kbytes
	int percent = 0;
	int data_size = 0; // bytes
	String message = null;

	boolean can_popup = true; // is removed if task is finished in less 2sec

	protected SwingWorker worker;

	protected JPanel panel1 = new JPanel();

	protected JPanel jPanel1 = new JPanel();

	protected BorderLayout borderLayout1 = new BorderLayout();

	protected JButton interruptButton = new JButton();

	protected JPanel jPanel2 = new JPanel();

	protected JLabel jLabel1 = new JLabel();

	protected JPanel jPanel3 = new JPanel();

	protected ImageIcon image_doc = IconFactory.getImageIcon("clockT.gif");

	protected JLabel jLabel2 = new JLabel();

	protected BorderLayout borderLayout2 = new BorderLayout();

	protected JPanel jPanel4 = new JPanel();

	protected GridLayout gridLayout1 = new GridLayout();

	protected JProgressBar jProgressBar1 = new JProgressBar();

	protected JLabel statusField = new JLabel();

	protected ProjectEnvironment pEnv;

	// Constructor
	public WaitingDialog(ProjectEnvironment pEnv, String title, boolean modal) {
		super(pEnv.getFrame(), title, modal);
		try {
			this.pEnv = pEnv;
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public WaitingDialog(ProjectEnvironment pEnv) {
		this(pEnv, "wait please...", true);
	}

	// build the gui
	void jbInit() throws Exception {
		panel1.setLayout(borderLayout1);

		interruptButton.setText("Stop");
		interruptButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				interruptButton_actionPerformed(e);
			}
		});

		jLabel1.setPreferredSize(new Dimension(200, jLabel1.getFontMetrics(jLabel1.getFont()).getHeight()));
		jLabel1.setText(message);
		jPanel3.setLayout(borderLayout2);
		jLabel2.setOpaque(true);
		jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel2.setHorizontalTextPosition(SwingConstants.CENTER);
		jLabel2.setIcon(image_doc);
		jPanel4.setLayout(gridLayout1);
		statusField.setHorizontalAlignment(SwingConstants.CENTER);
		statusField.setText("jLabel1");
		gridLayout1.setRows(2);
		gridLayout1.setColumns(1);
		// The close box does nothing; only dontPopup() hides the dialog.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		getContentPane().add(panel1);
		panel1.add(jPanel1, java.awt.BorderLayout.SOUTH);
		jPanel1.add(interruptButton, null);
		panel1.add(jPanel2, java.awt.BorderLayout.NORTH);
		jPanel2.add(jLabel1, null);
		panel1.add(jPanel3, java.awt.BorderLayout.CENTER);
		jPanel3.add(jLabel2, java.awt.BorderLayout.CENTER);
		jPanel3.add(jPanel4, java.awt.BorderLayout.SOUTH);
		jPanel4.add(jProgressBar1, null);
		jPanel4.add(statusField, null);
	}

	void updateProgress() {
		Runnable doSetProgressBarValue = new Runnable() {
			public void run() {
				statusField.setText(percent + " % done (" + n_read_k
						+ " ko)");
				jProgressBar1.setValue(percent);
			}
		};
		// Posted to the event thread because notify() runs on the worker; the fields are read when
		// the runnable runs.
		SwingUtilities.invokeLater(doSetProgressBarValue);
	}

	void updateMessage() {
		Runnable doSetMessage = new Runnable() {
			public void run() {
				jLabel1.setText(message);
			}
		};
		SwingUtilities.invokeLater(doSetMessage);
	}

	void updateStatusBar(String s) {
		Runnable doSetStatusBar = new Runnable() {
			public void run() {
			}
		};
		SwingUtilities.invokeLater(doSetStatusBar);
	}

	/**
	 * must be called by doWork(), permit to notify the imported data size
	 * 
	 */
	public void notify(int nb_octets_lus) throws IOException {
		// considers an empty import as True
		if (data_size == 0) {
			// A zero size means no progress is reported. Returning here also avoids dividing by
			// zero, but interruption is then not checked.
			return;
		}

		if (worker.isInterrupted()) {
			// show() recognises an interruption by this exact message.
			throw new java.io.IOException("interrupted");
		}

		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
		}

		// The long cast keeps the product in range: 30,000,000 bytes * 100 overflows an int. For
		// 524288 of 2097152 bytes this gives 25 % and 512 ko.
		int new_percent = (int) ((long) nb_octets_lus * 100 / data_size);
		// The UI is updated only when the whole percent changes, so there are at most 101 updates
		// per run.
		if (new_percent != percent) {
			percent = new_percent;
			n_read_k = nb_octets_lus / 1024;

			// update UI
			updateProgress();
		}
	}

	/**
	 * starts the task in background, and diplays the dialog box in the middle
	 * of the screen
	 * 
	 * gives 2 secondes before dialog apears, to avoid popup if task lasts less
	 * 2sec
	 * 
	 */
	public Object show(String message) {
		// use a frame as component if none defined, rather than use parent
		// frame (this one)
		// because when this situation occurs ( ie from DirectMouseListner when
		// opening node)
		// cursor is not correctly set
		Component comp = pEnv.getMainComponent();
		if (comp == null) {
			comp = pEnv.getFrame();
		}

		TallatecUtils.startWaitCursor(comp);

		// Resets progress so the same dialog can run another task.
		n_read_k = 0;
		percent = 0;
		this.message = message;
		interruptButton.setEnabled(true);
		updateMessage();
		statusField.setText("Running...");

		// creates the worker
		worker = new SwingWorker() {
			public Object construct() {
				try {
					Object o = doWork();
					dontPopup();
					return o;
				} catch (Exception e) {
					// Exceptions are returned as the result, not thrown; show() tells them apart
					// with instanceof.
					return e;
				}
			}

			public void finished() {
				interruptButton.setEnabled(false);
				dontPopup();
			}
		};

		// permits the dialog box to be poped up if task lasts more than
		// 2 secondes
		can_popup = true;

		// starts the worker
		worker.start();

		// can_popup is set true before start, so a fast task's dontPopup() is not overwritten.
		// join waits at most decideMillisToPopup and returns early if the task ends.
		try {
			// wait for the popup delay
			Thread t = worker.getThread();
			if (t != null) {
				t.join(decideMillisToPopup);
			}

			// test if dialog was not rapidly not popup because task is finished
			// before the delay offered by the join method
			if (canPopup()) {
				pack();
				setLocationRelativeTo(null);
				// When modal, this blocks until dontPopup() hides the dialog.
				super.setVisible(true);
			}

			TallatecUtils.stopWaitCursor(comp);
		} catch (InterruptedException ie) {
			// if interrupted while waiting, returns

			TallatecUtils.stopWaitCursor(comp);

			// Returns null if the calling thread is interrupted while waiting.
			return null;
		}

		// in case of doWork() exception (ie general, not IO) that did not occur
		// interruption by the user, captures & prints it
		Object obj = worker.get();
		if (obj instanceof Exception) {
			Exception e = (Exception) obj;
			e.printStackTrace();
			if (e.getMessage() != null && e.getMessage().equals("interrupted")) {
				updateStatusBar("task is interrupted");
			} else {
				JOptionPane.showMessageDialog(pEnv.getFrame(),
						"Error: " + e.getClass() + "\nDetails:"
								+ e.toString(),
						"Error occurs during task exec.",
						JOptionPane.ERROR_MESSAGE);
			}
			// Every failure returns null, so callers cannot tell it from a task that returned
			// null.
			return null;
		} else {
			return obj;
		}
	}

	// tells the waiting dialog that it has not to popup (it has finished its
	// work)
	protected synchronized void dontPopup() {
		setVisible(false); // useful if canPopup() tested before dialogBox
							// setVisible()
		can_popup = false;
	}

	/**
	 * Synchronized with dontPopup(), which writes can_popup from the worker thread.
	 */
	private synchronized boolean canPopup() {
		return can_popup;
	}

	/**
	 * implement this method with waiting work
	 * 
	 * @exception Exception
	 *                task permits user interruption : it calls the notify()
	 *                method which throws "new java.io.IOException(*interrupted*)"
	 *                exception if the task is interrupted
	 */
	protected abstract Object doWork() throws Exception;

	/**
	 * called by the interrupt button: calls worker.interruput(); to stop the
	 * current task, disbale the interrupt button
	 * 
	 */
	void interruptButton_actionPerformed(ActionEvent e) {
		// set things ending..
		interruptButton.setEnabled(false);

		// stop the task
		worker.interrupt();
	}

	// set number of millisecond to wait until
	// potential popup is vissible
	void setDecideMillisToPopup(int millis) {
		// Read only when show() joins the worker, so set it before calling show().
		this.decideMillisToPopup = millis;
	}
}
