/*
 * Static front end to the single active IPlayConfigManager. PlayConfigManagerFactory must be
 * called first: it records the version and module flag, resolves the Play root path, and creates
 * PlayConfigManagerVersion1 or PlayConfigManagerVersion2 depending on the version ID returned by
 * PlayToolsUtil. Every other method forwards to that manager. When no manager exists, they do
 * nothing, or return "", or return null in the case of getProjectHandle.
 */
package org.braritra.playtools.util.config;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.IProgressMonitor;
import org.braritra.playtools.util.PlayToolsUtil;

/**
 * <p>
 * Play構成管理オブジェクト
 * </p>
 */
public class PlayConfigManager {

	/** Play構成管理オブジェクト */
	protected static IPlayConfigManager configManager = null;

	/**
	 * Copies of the last factory arguments and of the resolved root path; they are used only while
	 * the manager is being built.
	 */
	private static String version;
	private static int application;
	private static String playRootPath;

	/**
	 * プラグイン構成ジェネレーター
	 *
	 * @param playVersion Playのバージョン
	 * @param applicationNumber アプリケーション/モジュール区分
	 * @return Play構成管理オブジェクト
	 */
	public static IPlayConfigManager PlayConfigManagerFactory(String playVersion, int applicationNumber) {

		version = playVersion;
		application = applicationNumber;

		// Cleared before the choice is made, so a version that maps to neither ID leaves no
		// manager from an earlier call. The factory then returns null, and the forwarding methods
		// fall back to their defaults.
		configManager = null;

		playRootPath = PlayToolsUtil.getPlayRootPath(version);
		int id = PlayToolsUtil.getBrariTraVersionID(version);

		if (id == PlayToolsUtil.PLAY_VERSION_1) {
			configManager = new PlayConfigManagerVersion1(version, application, playRootPath);
		} else if (id == PlayToolsUtil.PLAY_VERSION_2) {
			configManager = new PlayConfigManagerVersion2(version, application, playRootPath);
		}

		return configManager;
	}

	/**
	 * プロジェクトの作成
	 *
	 * @param projectHandle
	 * @param description
	 * @param monitor
	 */
	public static void createPlayProject(IProject projectHandle, IProjectDescription description,
			IProgressMonitor monitor) {
		if (configManager != null) {
			configManager.createPlayProject(projectHandle, description, monitor);
		}
	}

	/**
	 * プロジェクトのプロジェクトファイルの作成
	 */
	public static void createPlayProjectFile() {
		if (configManager != null) {
			configManager.createPlayProjectFile();
		}
	}

	/**
	 * Playのルートパスを返す
	 *
	 * @return Playのルートパス
	 */
	public static String getPlayRootPath() {
		if (configManager != null) {
			return configManager.getPlayRootPath();
		} else {
			// When no manager exists, callers get an empty string, not null.
			return "";
		}
	}

	/**
	 * 変換処理した、Playのルートパスを返す
	 *
	 * @return 変換処理した、Playのルートパス
	 */
	public static String getPlayRootPathTrim() {
		if (configManager != null) {
			return configManager.getPlayRootPathTrim();
		} else {
			return "";
		}
	}

	/**
	 * プロジェクトのハンドリングを取得する
	 *
	 * @param projectName プロジェクト名
	 * @return プロジェクトのハンドリング
	 */
	public static IProject getProjectHandle(String projectName) {
		if (configManager != null) {
			return configManager.getProjectHandle(projectName);
		} else {
			return null;
		}
	}

	/**
	 * プロジェクト名を取得する
	 *
	 * @return プロジェクト名
	 */
	public static String getProjectName() {
		if (configManager != null) {
			return configManager.getProjectName();
		} else {
			return "";
		}
	}

	/**
	 * プロジェクトのパスを取得する
	 *
	 * @return プロジェクトのパス
	 */
	public static String getProjectPath() {
		if (configManager != null) {
			return configManager.getProjectPath();
		} else {
			return "";
		}
	}

	public static String getWorkspacePath() {
		if (configManager != null) {
			return configManager.getWorkspacePath();
		} else {
			return "";
		}
	}

	public static void setProjectName(String name) {
		if (configManager != null) {
			configManager.setProjectName(name);
		}
	}

	public static void setProjectPath(String path) {
		if (configManager != null) {
			configManager.setProjectPath(path);
		}
	}

	public static void setWorkspacePath(String path) {
		if (configManager != null) {
			configManager.setWorkspacePath(path);
		}
	}

	public static void createVersionFile(IProject projectHandle) {
		if (configManager != null) {
			configManager.createVersionFile(projectHandle);
		}
	}
}
