/*
 * Holds the shared state and checks behind the version-specific Play invokers. isStart validates
 * the selected project; startPlay stops any running launcher, then calls launchPlay, which
 * subclasses fill in. Because the launcher, console and title are static, stopPlay on any instance
 * ends whatever launcher any invoker started.
 */
package org.braritra.playtools.util.invoker;

import org.braritra.playtools.util.PlayToolsUtil;
import org.braritra.playtools.util.console.PlayMessageConsole;

/**
 * Play起動のインターフェース抽象クラス.
 */
abstract public class AbstractPlayInvoker implements IPlayInvoker {
	public static final int PLAY_START_OK = 0;
	public static final int PLAY_ROOT_PATH_NONE = 1;
	public static final int PLAY_SELECT_PROJECT_NONE = 2;

	protected static PlayMessageConsole messageConsole = null;

	protected static String consoleTitle = null;

	protected static IPlayLauncher launcher = null;

	protected String playRootPath = null;

	protected String version = null;

	protected String projectPath = null;

	protected String port = null;

	/**
	 * コンストラクタ.
	 */
	public AbstractPlayInvoker() {
	}

	/**
	 * コンストラクタ.
	 */
	public AbstractPlayInvoker(String playRootPath, String version, String projectPath, String port) {
		this.playRootPath = playRootPath;
		this.version = version;
		this.projectPath = projectPath;
		this.port = port;

		consoleTitle = "play framework";
	}

	/**
	 * 開始可能かチェックする.
	 * @return 開始チェック結果
	 * */
	public int isStart() {
		// The project check comes first, so with no selected project the result is 2 even when no
		// Play root is set; only when both paths are non-empty is 0 returned.
		String path = PlayToolsUtil.getSelectProjectPath();

		if ("".equals(path)) {
			return PLAY_SELECT_PROJECT_NONE;
		}

		String playPath = PlayToolsUtil.getProjectPlayRootPath(path);

		if ("".equals(playPath)) {
			return PLAY_ROOT_PATH_NONE;
		}

		return PLAY_START_OK;
	}

	/**
	 * Play起動
	 */
	public int startPlay() {
		stopPlay();
		launchPlay();
		return PLAY_START_OK;
	}

	public void stopPlay() {
		if (launcher != null) {
			if (messageConsole != null) {
				messageConsole.println("\n" + consoleTitle + " version " + version + " stop...");
			}

			// Clearing the launcher after terminate makes a second stopPlay, or the stop at the
			// start of startPlay, do nothing.
			launcher.terminate();
			launcher = null;
		}
	}

	/**
	 * Play起動の実行
	 */
	protected void launchPlay() {
	}

	/**
	 * Eclipipfyプロジェクトの実行
	 * @param frameworkPath Play Frameworkのパス
	 * @param version Play Frameworkのバージョン
	 * @param projectPath プロジェクトのパス
	 */
	public void eclipsify(String frameworkPath, String version, String projectPath) {
	}
}
