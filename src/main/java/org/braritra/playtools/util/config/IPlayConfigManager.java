package org.braritra.playtools.util.config;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <p>
 * Play構成管理インターフェース
 * </p>
 */
public interface IPlayConfigManager {

	/**
	 * プロジェクトのハンドリングを取得する
	 *
	 * @param projectName プロジェクト名
	 * @return プロジェクトのハンドリング
	 */
	IProject getProjectHandle(String projectName);

	/**
	 * Playのルートパスを返す
	 *
	 * @return Playのルートパス
	 */
	String getPlayRootPath();

	/**
	 * 変換処理した、Playのルートパスを返す
	 *
	 * @return 変換処理した、Playのルートパス
	 */
	String getPlayRootPathTrim();

	/**
	 * ワークスペースのパスを設定する
	 *
	 * @param path ワークスペースのパス
	 */
	void setWorkspacePath(String path);

	/**
	 * ワークスペースのパスを取得する
	 *
	 * @return ワークスペースのパス
	 */
	String getWorkspacePath();

	/**
	 * プロジェクト名を設定する
	 *
	 * @param name プロジェクト名
	 */
	void setProjectName(String name);

	/**
	 * プロジェクト名を取得する
	 *
	 * @return プロジェクト名
	 */
	String getProjectName();

	/**
	 * プロジェクトのパスを設定する
	 *
	 * @param path プロジェクトのパス
	 */
	void setProjectPath(String path);

	/**
	 * プロジェクトのパスを取得する
	 *
	 * @return プロジェクトのパス
	 */
	String getProjectPath();

	/**
	 * プロジェクトの作成
	 *
	 * @param projectHandle
	 * @param description
	 * @param monitor
	 */
	void createPlayProject(IProject projectHandle, IProjectDescription description, IProgressMonitor monitor);

	/**
	 * プロジェクトのプロジェクトファイルの作成
	 */
	void createPlayProjectFile();

	/**
	 * バージョンファイルの作成
	 * @param projectHandle
	 */
	void createVersionFile(IProject projectHandle);

	/**
	 * クラスパスの作成
	 * @param projectHandle
	 */
	void createClasspath(IProject projectHandle);

}
