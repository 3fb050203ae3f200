/*
 * Static entry point that picks the Play 1 or Play 2 invoker from the project's Play version.
 * startPlay keeps its invoker in a static field so that a later stopPlay can reach it. eclipsify
 * and reEclipsify build a one-off invoker with an empty port, since no server is started, and
 * return PLAY_START_NG when the version id matches neither release.
 */
package org.braritra.playtools.util.invoker;

import org.braritra.playtools.util.PlayToolsUtil;

/**
 * Play起動のcontroller.
 */
public class PlayInvoker {
	private static IPlayInvoker invoker = null;

	public static final int PLAY_START_NG = -1;
	public static final int PLAY_START_OK = 0;
	public static final int PLAY_ROOT_PATH_NONE = 1;
	public static final int PLAY_SELECT_PROJECT_NONE = 2;

	/**
	 * 開始可能かチェックする.
	 * @return 開始チェック結果
	 */
	public static int isStart() {
		return PlayToolsUtil.isStart();
	}

	/**
	 * Play起動の実行.
	 */
	public static int startPlay() {
		int result  = isStart();

		// Any code other than PLAY_START_OK is returned before any path or version is read.
		if (result != PLAY_START_OK) {
			return result;
		}

		// The framework root and the server port are both looked up from the version read for the
		// selected project.
		String projectPath = PlayToolsUtil.getSelectProjectPath();
		String version = PlayToolsUtil.getPlayVersion(projectPath);
		String frameworkPath = PlayToolsUtil.getPlayRootPath(version);

		String port = PlayToolsUtil.getServerPort(version);

		int id = PlayToolsUtil.getBrariTraVersionID(version);

		if (id == PlayToolsUtil.PLAY_VERSION_1) {
			invoker = new PlayInvokerVersion1(frameworkPath, version, projectPath, port);
		} else if (id == PlayToolsUtil.PLAY_VERSION_2) {
			invoker = new PlayInvokerVersion2(frameworkPath, version, projectPath, port);
		}

		if (invoker != null) {
			invoker.startPlay();
			return PLAY_START_OK;
		}

		return PLAY_START_NG;
	}

	/**
	 * Play停止の実行.
	 */
	public static void stopPlay() {
		if (invoker != null) {
			invoker.stopPlay();
			invoker = null;
		}
	}

	/**
	 * Eclipipfyプロジェクトの実行
	 * @param frameworkPath Play Frameworkのパス
	 * @param version Play Frameworkのバージョン
	 * @param projectPath プロジェクトのパス
	 */
	public static int eclipsify(String frameworkPath, String version, String projectPath) {
		// This local shadows the static field, so running eclipsify leaves the invoker held for
		// stopPlay untouched.
		IPlayInvoker invoker = null;
		int id = PlayToolsUtil.getBrariTraVersionID(version);

		if (id == PlayToolsUtil.PLAY_VERSION_1) {
			invoker = new PlayInvokerVersion1(frameworkPath, version, projectPath, "");
		} else if (id == PlayToolsUtil.PLAY_VERSION_2) {
			invoker = new PlayInvokerVersion2(frameworkPath, version, projectPath, "");
		}

		if (invoker != null) {
			invoker.eclipsify(frameworkPath, version, projectPath);
			return PLAY_START_OK;
		}

		return PLAY_START_NG;
	}

	/**
	 * Eclipipfyプロジェクトの再実行
	 * @param frameworkPath Play Frameworkのパス
	 * @param version Play Frameworkのバージョン
	 * @param projectPath プロジェクトのパス
	 */
	public static int reEclipsify(String frameworkPath, String version, String projectPath) {
		// The same selection as eclipsify; only the final call differs, and the static invoker is
		// likewise left alone.
		IPlayInvoker invoker = null;
		int id = PlayToolsUtil.getBrariTraVersionID(version);

		if (id == PlayToolsUtil.PLAY_VERSION_1) {
			invoker = new PlayInvokerVersion1(frameworkPath, version, projectPath, "");
		} else if (id == PlayToolsUtil.PLAY_VERSION_2) {
			invoker = new PlayInvokerVersion2(frameworkPath, version, projectPath, "");
		}

		if (invoker != null) {
			invoker.reEclipsify(frameworkPath, version, projectPath);
			return PLAY_START_OK;
		}

		return PLAY_START_NG;
	}
}
