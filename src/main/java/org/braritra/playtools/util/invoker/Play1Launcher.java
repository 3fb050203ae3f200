package org.braritra.playtools.util.invoker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMRunnerConfiguration;
import org.braritra.playtools.util.PlayToolsUtil;
import org.braritra.playtools.util.console.PlayMessageConsole;

/**
 * Play1のランチャー.
 */
public class Play1Launcher extends Thread implements IPlayLauncher {
	private ILaunch launch = null;

	private PlayMessageConsole messageConsole = null;

	private Process process = null;

	private String playRootPath = null;

	private String version = null;

	private String projectPath = null;

	private List<String> listCommand = new ArrayList<String>();

	/**
	 * コンストラクタ.
	 */
	public Play1Launcher() {
	}

	/**
	 * コンストラクタ.
	 * @param messageConsole コンソールオブジェクト.
	 */
	public Play1Launcher(PlayMessageConsole messageConsole) {
		this.messageConsole = messageConsole;
	}

	/**
	 * Eclipseプロジェクトの実行
	 * @param playRootPath Play Frameworkのパス
	 * @param version Play Frameworkのバージョン
	 * @param projectPath プロジェクトのパス
	 * @param wait 停止待ち
	 */
	public void execBuild(String playRootPath, String version, String projectPath, boolean wait) {
		this.playRootPath = playRootPath;
		this.version = version;
		this.projectPath = projectPath;

		listCommand.clear();

		listCommand.add("clean");
		listCommand.add("eclipsify");

		// Always starts a new thread and ignores wait; a Thread can only be started once, so a
		// second call on the same instance throws.
		start();
	}

	/**
	 * Eclipseプロジェクトの再実行
	 * @param playRootPath Play Frameworkのパス
	 * @param version Play Frameworkのバージョン
	 * @param projectPath プロジェクトのパス
	 * @param wait 停止待ち
	 */
	public void execReBuild(String playRootPath, String version, String projectPath, boolean wait) {
		// Same as execBuild, which already runs clean before eclipsify.
		execBuild(playRootPath, version, projectPath, wait);
	}

	/**
	 * コマンドの実行.
	 */
	public void run() {
		// Commands run in sequence because execCmd blocks until each process exits.
		for (String command : listCommand) {
			execCmd(playRootPath, version, projectPath, command);
		}

		listCommand.clear();

		// messageConsole must be set by the constructor; the no-argument constructor leaves it
		// null and this line would then throw.
		messageConsole.println("play framework version " + version + " eclipsify end...");

		terminate();
	}

	/**
	 * Play Frameworkのコマンド実行
	 * @param playRootPath Play Frameworkのパス
	 * @param version Play Frameworkのバージョン
	 * @param projectPath プロジェクトのパス
	 * @param command コマンド
	 */
	private void execCmd(String playRootPath, String version, String projectPath, String command) {
		File dir = new File(projectPath);

		List<String> argList = new ArrayList<String>();

		// The command is built for the bundled Windows Python interpreter inside the Play root.
		argList.add(playRootPath + "/python/python.exe");
		argList.add(playRootPath + "/play");
		argList.add(command);

		try {
			// The process runs in the project directory with the inherited environment.
			process = Runtime.getRuntime().exec(argList.toArray(new String[argList.size()]), null, dir);

			launch = new Launch(null, ILaunchManager.RUN_MODE, null);
			// Wrapping the process in an IProcess is what lets its stdout and stderr reach the
			// console listener.
			IProcess proc = DebugPlugin.newProcess(launch, process, "");
			proc.getStreamsProxy().getOutputStreamMonitor().addListener(messageConsole.getListener());
			proc.getStreamsProxy().getErrorStreamMonitor().addListener(messageConsole.getListener());

			process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
			messageConsole.println(e.getMessage());
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Play起動の実行
	 * @param playRootPath Play Frameworkのパス
	 * @param version Play Frameworkのバージョン
	 * @param projectPath プロジェクトのパス
	 * @param port ポート番号
	 */
	public void execPlay(String playRootPath, String version, String projectPath, String port) {
		execPlayCmd(playRootPath, version, projectPath, port);
	}

	/**
	 * Play Frameworkのコマンド実行
	 * @param playRootPath Play Frameworkのパス
	 * @param version Play Frameworkのバージョン
	 * @param projectPath プロジェクトのパス
	 * @param port ポート番号
	 */
	private void execPlayCmd(String playRootPath, String version, String projectPath, String port) {
		List<String> listClass = PlayToolsUtil.getClasspath(playRootPath);
		// The conf folder is added so that the server finds application.conf on its classpath.
		listClass.add(projectPath + "/conf");

		List<String> argList = new ArrayList<String>();
		argList.add("-XX:-UseSplitVerifier");
		argList.add("-Dfile.encoding=utf-8");
		// The JDWP agent listens on the given port without suspending, so a debugger can attach
		// later.
		argList.add("-Xrunjdwp:transport=dt_socket,address=" + port + ",server=y,suspend=n");
		argList.add("-Xdebug");
		argList.add("-Dplay.debug=yes");
		argList.add("-Dapplication.path=" + projectPath);

		VMRunnerConfiguration vmConfig = new VMRunnerConfiguration("play.server.Server", listClass.toArray(new String[listClass.size()]));
		vmConfig.setVMArguments(argList.toArray(new String[argList.size()]));

		IVMRunner vmRunner = JavaRuntime.getDefaultVMInstall().getVMRunner(ILaunchManager.RUN_MODE);
		launch = new Launch(null, ILaunchManager.RUN_MODE, null);

		try {
			// On a CoreException nothing is started: its cause goes to the console and no process is
			// looked up.
			vmRunner.run(vmConfig, launch, null);
		} catch (CoreException e) {
			e.printStackTrace();
			messageConsole.println(e.getMessage());
			return;
		}

		DebugPlugin.getDefault().getLaunchManager().addLaunch(launch);
		// Both streams are forwarded to the same console.
		launch.getProcesses()[0].getStreamsProxy().getOutputStreamMonitor().addListener(messageConsole.getListener());
		launch.getProcesses()[0].getStreamsProxy().getErrorStreamMonitor().addListener(messageConsole.getListener());
	}

	/**
	 * 停止.
	 */
	public void terminate() {
		if (launch != null) {
			try {
				launch.terminate();
				DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			} catch (DebugException e) {
				e.printStackTrace();
			}

			launch = null;
		}
	}

}
