package fr.prineno.rcr.tallatec.plugin;

import fr.prineno.rcr.tallatec.kernel.DefaultActionFactory;

import javax.swing.JLabel;

/**
 * The actions of the Eclipse plug-in: those of the kernel.
 */
public class TallatecPluginActionFactory extends DefaultActionFactory {

	/**
	 * The project passes in its view handler's description label.
	 */
	public TallatecPluginActionFactory(JLabel descriptionLabel) {
		super(descriptionLabel);
	}

}
