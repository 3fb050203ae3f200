/*
 * Starts the Play server and turns the start call's two known failure codes, no installation
 * directory and no selected project, into error dialogs on the window's shell.
 */
package org.braritra.playtools.actions;

import org.eclipse.jface.dialogs.MessageDialog;
import org.braritra.playtools.util.invoker.PlayInvoker;

public class PlayStartAction extends PlayActionBase{

	@Override
	protected void internalRun() throws Exception {	
		int result = PlayInvoker.startPlay();
		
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
