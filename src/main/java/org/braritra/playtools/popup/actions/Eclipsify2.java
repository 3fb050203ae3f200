/*
 * Popup action that always asks the user to choose a Play version before regenerating Eclipse
 * files for the selected project. The version recorded in the project only preselects the dialog's
 * combo. The chosen version determines the installation path, is written to the project's version
 * file, and is passed with that path to reEclipsify.
 */
package org.braritra.playtools.popup.actions;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.braritra.playtools.util.PlayToolsUtil;
import org.braritra.playtools.util.config.IPlayConfigManager;
import org.braritra.playtools.util.config.PlayConfigManager;
import org.braritra.playtools.util.invoker.PlayInvoker;

public class Eclipsify2 implements IObjectActionDelegate {

	private Shell shell;
	
	public Eclipsify2() {
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		shell = targetPart.getSite().getShell();
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		
		String projectPath = PlayToolsUtil.getSelectProjectPath();
		if("".equals(projectPath)){
			return;
		}
		
		String playVersion = "";
		String playPath = "";
		
		// Used only as the dialog's initial selection and may be empty.
		playVersion = PlayToolsUtil.getPlayVersion(projectPath);

		Shell shell = new Shell();
		
		EclipsifyDialog dialog = new EclipsifyDialog(shell);
		dialog.setPlayVersion(playVersion);
		int ret = dialog.open();
		shell.dispose();
		// Cancel returns before the version file is written or the invoker runs.
		if(ret != Window.OK){
			return;
		}

		playVersion = dialog.getPlayVersion();
		playPath = PlayToolsUtil.getPlayRootPath(playVersion);
		
		IProject projectHandle = PlayToolsUtil.getSelectProject();
		
		IPlayConfigManager configManager = PlayConfigManager.PlayConfigManagerFactory(playVersion, PlayToolsUtil.PLAY_PROJECT_APPLICATION_EMPTY);
		// The version file is written before the invoker is called.
		configManager.createVersionFile(projectHandle);
		
		PlayInvoker.reEclipsify(playPath, playVersion, projectPath);
	}
	

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
