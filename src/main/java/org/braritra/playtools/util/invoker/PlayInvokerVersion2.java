/*
 * Starts Play 2 runs and eclipsify builds, each through a new console and Play2Launcher made by
 * createLauncher before the launcher call. reEclipsify differs from eclipsify: it first calls
 * PlayToolsUtil.replaceBuildSbt on the project, then calls execReBuild instead of execBuild.
 */
package org.braritra.playtools.util.invoker;

import org.braritra.playtools.util.PlayToolsUtil;
import org.braritra.playtools.util.console.PlayMessageConsole;

public class PlayInvokerVersion2 extends AbstractPlayInvoker {
	public PlayInvokerVersion2() {
		super();
	}

	public PlayInvokerVersion2(String playRootPath, String version,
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
			String projectPath) {
		// Runs before the launcher is even created, so the project is changed before the rebuild
		// starts.
		PlayToolsUtil.replaceBuildSbt(projectPath, version);
		createLauncher("eclipsify");
		launcher.execReBuild(frameworkPath, version, projectPath, false);
	}

	private void createLauncher(String command) {
		messageConsole = new PlayMessageConsole(consoleTitle);
		launcher = new Play2Launcher(messageConsole);
		messageConsole.println(consoleTitle + " version " + version + " "
				+ command + " start...");
	}
}
