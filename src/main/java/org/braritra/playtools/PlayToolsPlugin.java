package org.braritra.playtools;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle.
 */
public class PlayToolsPlugin extends AbstractUIPlugin {

	// The shared instance
	private static PlayToolsPlugin plugin;

	/**
	 * plugin is set only after super.start succeeds and cleared before super.stop, so getDefault()
	 * returns null outside that span.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static PlayToolsPlugin getDefault() {
		return plugin;
	}
}
