package org.braritra.playtools.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.braritra.playtools.PlayToolsPlugin;

/**
 *
 * Preference initializer; no default values are set.
 */

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// Only fetches the store and registers no defaults, so P_PATH_PLAY reads as "" until the
		// user saves the page.
		PlayToolsPlugin.getDefault().getPreferenceStore();
	}

}
