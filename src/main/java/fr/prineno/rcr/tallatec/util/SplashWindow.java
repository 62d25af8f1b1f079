package fr.prineno.rcr.tallatec.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * Start-up window showing the TallaTec logo. It is shown at once and closes itself after the
 * given delay, or earlier when dispose() is called.
 */
@SuppressWarnings("serial")
public class SplashWindow extends JWindow {

	/**
	 * @param waitTime the time in milliseconds after which the window closes itself
	 */
	public SplashWindow(int waitTime) {
		JLabel logo = new JLabel(IconFactory.getImageIcon("logo_tallatec.png"));
		logo.setBorder(BorderFactory.createLineBorder(Color.darkGray));
		getContentPane().add(logo, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(null);

		// The timer runs on the event thread; disposing an already disposed window does nothing.
		Timer timer = new Timer(waitTime, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		timer.setRepeats(false);
		timer.start();
		setVisible(true);
	}
}
