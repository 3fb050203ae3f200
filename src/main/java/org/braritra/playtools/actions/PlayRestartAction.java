/*
 * Restarts the Play server: stops it, waits one second, then starts it, and shows an error dialog
 * when the start call reports no installation directory or no selected project.
 */
package org.braritra.playtools.actions;

import org.eclipse.jface.dialogs.MessageDialog;
import org.braritra.playtools.util.invoker.PlayInvoker;

public class PlayRestartAction extends PlayActionBase{
	
	@Override
	protected void internalRun() throws Exception {	
		
		PlayInvoker.stopPlay();
		Thread.sleep(1000);
		int result = PlayInvoker.startPlay();
		
		// Other result codes show nothing.
		switch(result){
			case PlayInvoker.PLAY_ROOT_PATH_NONE:
				MessageDialog.openError(window.getShell(), "PlayTools","Play Framework installation directory not done");
				break;
			case PlayInvoker.PLAY_SELECT_PROJECT_NONE:
				MessageDialog.openError(window.getShell(), "PlayTools","to select Play Framework project");
				break;
		}
	}
}
