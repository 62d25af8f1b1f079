/*
 * Base for each property kind: subclasses supply the key, value, edit text and a verify check, and
 * may supply Swing editor and renderer components. run() moves the state from DIRTY (set at
 * construction or by dirty()) through RUNNING to OK or FAILED, and that state decides isEditable
 * and available. Messages that verify logs through setMessage are kept in a list that each run
 * clears first, and they can be counted or fetched by type.
 */
package fr.prineno.rcr.tallatec.model.property;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * This class correponds to properties of CG objects
 * each property has a key (the kind of information it corresponds to) and a
 * value
 */
public abstract class CGObjectProperty implements Serializable {

	// state of the property

	public static final int DIRTY = 0;
	public static final int OK = 1;
	public static final int FAILED = 2;
	public static final int RUNNING = 3;


	// message type of the property
	public static final int ERROR = 0;
	public static final int WARN = 1;
	public static final int INFO = 2;


	/**
	 * One of DIRTY, OK, FAILED or RUNNING; ERROR, WARN and INFO reuse the same numbers but tag
	 * messages, not states.
	 */
	protected int state;

	private Vector messages;

	public class CGObjectPropertyMessage implements Serializable {
		public int err_type;
		public String str;
		public Vector concerned_objs;

		CGObjectPropertyMessage(final int err_type, final String str) {
			this(err_type, str, null);
		}

		CGObjectPropertyMessage(final int err_type, final String str, Vector concerned) {
			this.err_type = err_type;
			this.str = str;
			concerned_objs = concerned;
		}
	}



	protected abstract boolean verify();

	public abstract Object getValue();




	public CGObjectProperty() {
		this.state = DIRTY;
		messages = new Vector();
	}

	public abstract String getKey();




	public boolean isEditable() {
		// Editing is blocked only while verify runs; DIRTY, OK and FAILED properties stay
		// editable.
		if (state != RUNNING) return true;
		return false;
	}

	public JComponent createRendererComponent() {
		return new JLabel("" + getValue());
	}

	public JComponent createEditorComponent() {
		return null;
	}

	public boolean validComponent(final JComponent c) {
		return false;
	}

	public boolean available() {
		if (state == OK) return true;
		return false;
	}

	public void resetMessages() {
		messages.clear();
	}


	public int getState() {
		return state;
	}


	public void run() {
		// Clearing first makes the message list reflect only the latest verification.
		resetMessages();
		state = RUNNING;
		if (verify()) state = OK;
		else state = FAILED;
	}


	public void setMessage(CGObjectPropertyMessage msg) {
		messages.addElement(msg);
	}

	public void setMessage(final int err_type, final String str) {
		messages.addElement(new CGObjectPropertyMessage(err_type, str));
	}

	public void setMessage(final int err_type, final String str, final Vector concerned_c) {
		messages.addElement(new CGObjectPropertyMessage(err_type, str, concerned_c));
	}

	public int getMessageCount() {
		return messages.size();
	}

	public int getInfoMessageCount() {
		return getMessageCount(INFO);
	}

	public int getErrorMessageCount() {
		return getMessageCount(ERROR);
	}

	public int getWarnMessageCount() {
		return getMessageCount(WARN);
	}

	public int getMessageCount(int type) {
		int i = 0;
		for (Enumeration e = messages.elements(); e.hasMoreElements();)
			if ((((CGObjectPropertyMessage)e.nextElement()).err_type) == type) i++;
		return i;
	}



	public CGObjectPropertyMessage getMessage(int index) {
		return (CGObjectPropertyMessage)messages.elementAt(index);
	}

	/**
	 * Returns the index-th message, counting from zero, among those of the given type, or null if
	 * there are fewer. Example: with messages tagged ERROR, WARN, ERROR, asking for ERROR index 1
	 * counts the first error (j becomes 1), skips the warning, and returns the third message when
	 * j reaches 2.
	 */
	public CGObjectPropertyMessage getMessage(int type, int index) {
		int j = 0;
		for (Enumeration e = messages.elements(); e.hasMoreElements();) {
			CGObjectPropertyMessage m = (CGObjectPropertyMessage)e.nextElement();
			if (m.err_type == type) j++;
			if (j > index) return m;
		}
		return null;
	}



	public abstract String getEditString();



	public void dirty() {
		state = DIRTY;
	}

	/**
     * @return the messages
     */
	public Vector<CGObjectPropertyMessage> getMessages() {
		// Returns the live list, so a caller that changes it changes this property's messages.
		return messages;
	}

}
