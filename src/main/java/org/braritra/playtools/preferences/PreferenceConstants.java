package org.braritra.playtools.preferences;

/**
 *
 * Play Framework 1.x 2.x config
 */

public class PreferenceConstants {

	/**
	 * The stored value is a list with one line per install: version, tab, directory, tab, port.
	 */
	public static final String P_PATH_PLAY = "pathPreference_play";
}
