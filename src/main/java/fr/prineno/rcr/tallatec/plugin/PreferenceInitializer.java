/*
 * Sets default values in the default scope of the plugin's preference node: automatic save and
 * synchronization both default to true. The preference store comes from the workbench.
 */
package fr.prineno.rcr.tallatec.plugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		IEclipsePreferences defaults = new DefaultScope()
				.getNode("fr.prineno.rcr.tallatec");
		// These keys are spelled exactly as shown, and readers must use the same strings.
		defaults.putBoolean("tallatecAutomaticSavePreference", true);
		defaults.putBoolean("tallatecSynchonizationPreference", true);
	}
	
	protected IPreferenceStore getPreferenceStore() {
		return PlatformUI.getPreferenceStore();
	}

}
