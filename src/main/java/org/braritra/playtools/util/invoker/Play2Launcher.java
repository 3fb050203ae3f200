package org.braritra.playtools.util.invoker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.braritra.playtools.util.console.PlayMessageConsole;

/**
 * Play2のランチャー.
 */
public class Play2Launcher extends Thread implements IPlayLauncher {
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
	public Play2Launcher() {
	}

	/**
	 * コンストラクタ.
	 * @param messageConsole コンソールオブジェクト.
	 */
	public Play2Launcher(PlayMessageConsole messageConsole) {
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

		listCommand.add("eclipsify");

		// wait=true runs the commands on the calling thread; otherwise a new thread runs them, and
		// start may only be called once per instance.
		if (wait) {
			run();
		} else {
			start();
		}
	}

	/**
	 * Eclipseプロジェクトの再実行
	 * @param playRootPath Play Frameworkのパス
	 * @param version Play Frameworkのバージョン
	 * @param projectPath プロジェクトのパス
	 * @param wait 停止待ち
	 */
	public void execReBuild(String playRootPath, String version, String projectPath, boolean wait) {
		this.playRootPath = playRootPath;
		this.version = version;
		this.projectPath = projectPath;

		listCommand.clear();

		// Unlike execBuild, a rebuild runs clean first.
		listCommand.add("clean");
		listCommand.add("eclipsify");

		if (wait) {
			run();
		} else {
			start();
		}
	}

	/**
	 * コマンドの実行.
	 */
	public void run() {
		for (String command : listCommand) {
			// Build commands get no debug argument and wait for each process, keeping the order.
			execCmd(playRootPath, version, projectPath, "", command, true);
		}

		listCommand.clear();

		messageConsole.println("play framework version " + version + " eclipsify end...");

		terminate();
	}

	/**
	 * Play Frameworkの起動.
	 * @param playRootPath Play Frameworkのパス
	 * @param version Play Frameworkのバージョン
	 * @param projectPath プロジェクトのパス
	 * @param port ポート番号
	 */
	public void execPlay(String playRootPath, String version, String projectPath, String port) {
		// No quotes of its own: each list element reaches java as one argument.
		String debug = "-Xrunjdwp:transport=dt_socket,server=y,suspend=n,address=" + port;
		execCmd(playRootPath, version, projectPath, debug, "run", false);
	}

	/**
	 * Play Frameworkのコマンド実行.
	 * @param playRootPath Play Frameworkのパス
	 * @param version Play Frameworkのバージョン
	 * @param projectPath プロジェクトのパス
	 * @param debug デバッグ文字列
	 * @param command コマンド
	 * @param wait 停止待ち
	 */
	private void execCmd(String playRootPath, String version, String projectPath, String debug, String command, boolean wait) {
		String frameworkPath = playRootPath + "/framework";
		File dir = new File(projectPath);

		List<String> argList = new ArrayList<String>();
		argList.add("java");
		argList.add("-Xms512M");
		argList.add("-Xmx1024M");
		argList.add("-Xss1M");
		argList.add("-XX:+CMSClassUnloadingEnabled");
		argList.add("-XX:MaxPermSize=256M");
		argList.add("-Dfile.encoding=UTF8");

		// Paths and version go unquoted: no shell parses these arguments, and on Windows the JDK
		// quotes an argument itself where it needs it.
		argList.add("-Dplay.version=" + version);

		// Play2のリポジトリを指定
		argList.add("-Dsbt.ivy.home=" + frameworkPath + "/../repository");

		// frameworkフォルダを指定
		argList.add("-Dplay.home=" + frameworkPath + "/.");

		argList.add("-Dsbt.boot.properties=file:///" + frameworkPath + "/sbt/sbt.boot.properties");

		// The debug option must come before -jar, or it would be passed to sbt rather than the
		// JVM.
		if (debug.length() > 0) {
			argList.add(debug);
		}
		argList.add("-jar");
		argList.add(frameworkPath + "/sbt/sbt-launch.jar");
		argList.add(command);

		try {
			process = Runtime.getRuntime().exec(argList.toArray(new String[argList.size()]), null, dir);

			launch = new Launch(null, ILaunchManager.RUN_MODE, null);
			IProcess proc = DebugPlugin.newProcess(launch, process, "");
			proc.getStreamsProxy().getOutputStreamMonitor().addListener(messageConsole.getListener());
			proc.getStreamsProxy().getErrorStreamMonitor().addListener(messageConsole.getListener());

			// With wait=false, as for "run", the launch stays open until terminate is called.
			if (wait) {
				process.waitFor();
			}
		} catch (IOException e) {
			e.printStackTrace();
			messageConsole.println(e.getMessage());
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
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

		// Also clears any queued commands, so a later run on this instance does nothing.
		listCommand.clear();
	}

}
