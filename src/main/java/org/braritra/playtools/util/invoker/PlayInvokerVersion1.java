/*
 * Starts Play 1 runs and eclipsify builds: each entry point first calls createLauncher for a new
 * console and Play1Launcher, then passes the paths, version and port to that launcher. reEclipsify
 * runs exactly the same steps as eclipsify.
 */
package org.braritra.playtools.util.invoker;

import org.braritra.playtools.util.console.PlayMessageConsole;

public class PlayInvokerVersion1 extends AbstractPlayInvoker {
	public PlayInvokerVersion1() {
		super();
	}

	public PlayInvokerVersion1(String playRootPath, String version,
			String projectPath, String port) {
		super(playRootPath, version, projectPath, port);
	}
	
	@Override
	protected void launchPlay() {
		createLauncher("");
		launcher.execPlay(playRootPath, version, projectPath, port);
	}
	
	@Override
	public void eclipsify(String frameworkPath, String version,
			String projectPath) {
		createLauncher("eclipsify");
		launcher.execBuild(frameworkPath, version, projectPath, false);
	}
	
	public void reEclipsify(String frameworkPath, String version,
			String projectPath){
		createLauncher("eclipsify");
		launcher.execBuild(frameworkPath, version, projectPath, false);
	}

	/**
	 * Must run before any launcher call, since it assigns the launcher used next and replaces the
	 * previous console; the banner prints the inherited version field, not a version argument.
	 */
	private void createLauncher(String command) {
		messageConsole =  new PlayMessageConsole(consoleTitle);
		launcher = new Play1Launcher(messageConsole);
		messageConsole.println(consoleTitle + " version " + version +" "+ command + " start...");
	}

}
