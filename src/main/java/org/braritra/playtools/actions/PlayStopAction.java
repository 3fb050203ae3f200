/*
 * Stops the Play server whenever this workbench action runs.
 */
package org.braritra.playtools.actions;

import org.braritra.playtools.util.invoker.PlayInvoker;

public class PlayStopAction extends PlayActionBase{
	
	@Override
	protected void internalRun() throws Exception {	
		PlayInvoker.stopPlay();
	}
}
