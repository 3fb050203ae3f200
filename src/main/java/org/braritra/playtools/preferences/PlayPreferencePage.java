/*
 * Builds a workbench preference page, in grid layout, that edits the Play install directory
 * setting stored under P_PATH_PLAY in the plugin's preference store; the constructor binds that
 * store and the page description before field editors exist.
 */
package org.braritra.playtools.preferences;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.braritra.playtools.PlayToolsPlugin;

/**
 *
 * Play Framework Config.
 */

public class PlayPreferencePage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {

	public PlayPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(PlayToolsPlugin.getDefault().getPreferenceStore());
		setDescription( "Play Framework Config.");
	}
	@Override
	public void createFieldEditors() {		
		// A single LocationEditor holds the whole setting, and PlayToolsUtil later reads the
		// string it stores.
		LocationEditor location = new LocationEditor(PreferenceConstants.P_PATH_PLAY,
				"Play Framework Install Directory:", getFieldEditorParent());
		addField(location);
	}

	@Override
	public void init(IWorkbench workbench) {
	}
	
}
