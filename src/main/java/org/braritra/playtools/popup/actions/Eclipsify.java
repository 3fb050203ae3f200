/*
 * Popup action that generates Eclipse files for the selected Play project. It reads the project's
 * recorded Play version and looks up that version's installation path, asking the user to pick a
 * version only when either lookup comes back empty. It then writes the version file into the
 * project through a config manager and calls the invoker, taking the re-eclipsify route whenever
 * the version came from the dialog.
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

public class Eclipsify implements IObjectActionDelegate {

	private Shell shell;
	
	public Eclipsify() {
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
		// An empty path ends the action before any lookup.
		if("".equals(projectPath)){
			return;
		}
		
		String playVersion = "";
		String playPath = "";
		boolean isEclipsify2 = false;
		
		playVersion = PlayToolsUtil.getPlayVersion(projectPath);
		
		// The path is looked up only for a found version; otherwise playPath stays empty and
		// forces the dialog below.
		if(!"".equals(playVersion)){
			playPath = PlayToolsUtil.getPlayRootPath(playVersion);
		}
		
		if("".equals(playVersion) || "".equals(playPath)){
			// The dialog gets its own temporary shell, disposed once it closes; Cancel ends the
			// action without writing anything.
			Shell shell = new Shell();
			
			EclipsifyDialog dialog = new EclipsifyDialog(shell);
			dialog.setPlayVersion(playVersion);
			int ret = dialog.open();
			shell.dispose();
			if(ret != Window.OK){
				return;
			}
	
			playVersion = dialog.getPlayVersion();
			playPath = PlayToolsUtil.getPlayRootPath(playVersion);
			// Records that the version was chosen by hand, which routes the call below to
			// reEclipsify.
			isEclipsify2 = true;
		}
				
		IProject projectHandle = PlayToolsUtil.getSelectProject();
		
		IPlayConfigManager configManager = PlayConfigManager.PlayConfigManagerFactory(playVersion, PlayToolsUtil.PLAY_PROJECT_APPLICATION_EMPTY);
		configManager.createVersionFile(projectHandle);
		
		if(isEclipsify2){
			PlayInvoker.reEclipsify(playPath, playVersion, projectPath);
		}else{
			PlayInvoker.eclipsify(playPath, playVersion, projectPath);
		}	
	}
	

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
