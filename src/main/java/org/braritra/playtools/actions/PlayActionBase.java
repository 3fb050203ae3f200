package org.braritra.playtools.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Base of the Play menu actions: keeps the workbench window it is given and runs internalRun()
 * when the action runs.
 */
public abstract class PlayActionBase implements IWorkbenchWindowActionDelegate {

	/**
	 * Set by init(); null until the workbench calls it.
	 */
	protected IWorkbenchWindow window;

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void run(IAction action) {
		try {
			internalRun();
		} catch (Exception e) {
			// Any exception from internalRun is printed and swallowed, so a failing menu action
			// never propagates to the workbench.
			e.printStackTrace();
		}
	}

	protected abstract void internalRun() throws Exception;

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}
}
