package org.braritra.playtools.wizards;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.braritra.playtools.util.config.PlayConfigManager;

/**
 * New Play Framework project wizard: creates the project from the page's name, location, Play
 * version and application kind.
 */
public class PlayNewProjectWizard extends Wizard implements INewWizard {

	private PlayNewProjectWizardPage page;
	private IStructuredSelection selection;

	public PlayNewProjectWizard() {
		super();
		setWindowTitle("New Play Framework Project");
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}

	public void addPages() {
		page = new PlayNewProjectWizardPage(selection);
		addPage(page);
	}

	/**
	 * With the default location the project lives in workspace/name; with a custom location it
	 * lives in that directory itself.
	 */
	public boolean performFinish() {
		String projectName = page.getProjectName();
		IPath location = page.getLocationPath();
		IProject projectHandle = page.getProjectHandle();
		// Made before the location check so that setLocation is applied only for a custom
		// directory; the default leaves the description without a location.
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(projectName);

		// Runs before the setters and before createPlayProject below.
		PlayConfigManager.PlayConfigManagerFactory(page.getPlayProjectVersion(), page.getPlayProjectApplicationID());
		PlayConfigManager.setProjectName(projectName);
		PlayConfigManager.setWorkspacePath(location.toString());
		// Default location: the project path is the name under the workspace. Custom location: an
		// empty project path, and the project is placed in the chosen directory itself.
		if (Platform.getLocation().equals(location)) {
			PlayConfigManager.setProjectPath(projectName);
		} else {
			PlayConfigManager.setProjectPath("");
			description.setLocation(location);
		}

		try {
			// The project must be created and opened before the Play files are written into it.
			projectHandle.create(description, null);
			projectHandle.open(null);
			PlayConfigManager.createPlayProject(projectHandle, description, null);
			PlayConfigManager.createPlayProjectFile();
			// .project and .classpath may have been written outside the workspace API
			projectHandle.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			MessageDialog.openError(getShell(), "PlayTools", e.getMessage());
			// Returning false keeps the wizard open with its input, so the user can correct the
			// directory.
			return false;
		}
		return true;
	}
}
