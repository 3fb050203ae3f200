/*
 * Shared base for the Play project configuration managers. Each instance holds its own Play
 * version, application/module flag and Play root path, while the workspace path, project name and
 * project path live in static fields that every manager instance sees. Subclasses use its helpers
 * to create folders and to write project files, either from a string or by copying a file from the
 * Play installation. Each helper acts only when the target project or folder exists, and it prints
 * any CoreException or missing source file instead of throwing it.
 */
package org.braritra.playtools.util.config;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.braritra.playtools.util.PlayToolsUtil;

/**
 * <p>
 * Play構成管理抽象クラス
 * </p>
 */
public abstract class AbstractPlayConfigManager implements IPlayConfigManager {

	/** バージョンチェック */
	protected static final String PLAY_ECLIPSE_VERSION = "Play Framework Version=";
	protected static final String FILE_APPLICATION = "application.conf";
	protected static final String FILE_PROJECT = ".project";
	protected static final String FILE_CLASSPATH = ".classpath";
	protected static final String FILE_VERSION = "version";
	protected static final String FILE_CONNECT_LAUNCH = "connect.launch";
	protected static final String FILE_TEST_LAUNCH = "test.launch";
	protected static final String FILE_DEBUG_LAUNCH = "debug.launch";
	/**
	 * These fields are static, so a value set through one manager is still seen by a manager
	 * created later, for example after the factory replaces it.
	 */
	protected static String workspacePath = null;
	protected static String projectName = null;
	protected static String projectPath = null;
	protected static String selectProjectPath = null;

	/** Playのバージョン */
	protected String version = null;

	/** アプリケーション/モジュール区分 */
	protected int application = -1;

	/**
	 * Set by the subclass constructor; getPlayRootPathTrim dereferences it, so it must be set
	 * before that method is called.
	 */
	protected String playRootPath = null;

	public IProject getProjectHandle(String projectName) {

		return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
	}

	public String getPlayRootPath() {
		return playRootPath;
	}

	public String getPlayRootPathTrim() {

		String playPath = playRootPath;

		// Uses the same normalisation as setWorkspacePath: backslashes become slashes and one
		// trailing slash is dropped, so callers can append constants that start with '/'. For
		// example, "C:\play\" becomes "C:/play".
		playPath = playPath.replace("\\", "/");
		// The length check leaves values of one or two characters, such as "/", unchanged.
		if ((playPath.length() > 2) && ("/".equals(playPath.substring(playPath.length() - 1)))) {
			playPath = playPath.substring(0, playPath.length() - 1);
		}

		return playPath;
	}

	public void setWorkspacePath(String path) {
		path = path.replace("\\", "/");
		if ((path.length() > 2) && ("/".equals(path.substring(path.length() - 1)))) {
			path = path.substring(0, path.length() - 1);
		}
		// Stored normalised, so createProjectConfig can append "/" and a file name directly.
		workspacePath = path;
	}

	public String getWorkspacePath() {

		return workspacePath;
	}

	public void setProjectName(String name) {
		projectName = name;
	}

	public String getProjectName() {

		return projectName;
	}

	public void setProjectPath(String path) {
		projectPath = path;
	}

	public String getProjectPath() {

		return projectPath;
	}

	/**
	 * フォルダの作成
	 *
	 * @param monitor
	 * @param container
	 * @param pathName
	 */
	protected void createFolder(IProgressMonitor monitor, IContainer container, String pathName) {
		// The path is relative to the container, and both force and local are true. An existing
		// folder is left as it is, so repeating the call changes nothing.
		IPath path = new Path(pathName);
		IFolder folder = container.getFolder(path);
		if (!folder.exists()) {
			try {
				folder.create(true, true, monitor);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * ファイルコンテンツの作成
	 *
	 * @param projectHandle プロジェクトのパス
	 * @param srcPath コピー元のパス
	 * @param filename ファイル名
	 */
	protected void createRootToStream(IProject projectHandle, String srcPath, String filename) {
		// Reads srcPath/filename and writes it under the same name at the project root, replacing
		// any existing file.
		String buf = readFile(srcPath + "/" + filename);
		createRootFile(projectHandle, filename, buf);
	}

	/**
	 * ファイルコンテンツの作成
	 *
	 * @param projectHandle プロジェクトのパス
	 * @param fileName ファイル名
	 * @param streamData ファイルコンテンツストリーム
	 */
	protected void createRootFile(IProject projectHandle, String fileName, String streamData) {
		// Does nothing when the project does not exist; the string is encoded with the platform
		// default charset.
		if (projectHandle.exists()) {
			IFile newFile = projectHandle.getFile(fileName);
			InputStream fileStream = new ByteArrayInputStream(streamData.getBytes());

			try {
				// An existing file is overwritten with history kept; otherwise the file is created
				// with force.
				if (newFile.exists()) {
					newFile.setContents(fileStream, true, true, null);
				} else {
					newFile.create(fileStream, true, null);
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}

	protected String readFile(String filename, boolean lfcode) {
		return PlayToolsUtil.readFile(filename, lfcode);
	}

	protected String readFile(String filename) {
		return readFile(filename, true);
	}

	/**
	 * ファイルコンテンツの作成
	 *
	 * @param projectHandle プロジェクトのハンドリング
	 * @param destPath コピー先のパス
	 * @param fileName ファイル名
	 * @param streamData ファイルコンテンツストリーム
	 */
	protected void createFile(IProject projectHandle, String destPath, String fileName, String streamData) {
		// Unlike createRootFile, this method only calls create, so an existing file is not
		// replaced and the failure is only printed. Nothing happens when destPath is not an
		// existing folder.
		IFolder folder = projectHandle.getFolder(destPath);
		if (folder.exists()) {
			IFile newFile = folder.getFile(fileName);
			InputStream fileStream = new ByteArrayInputStream(streamData.getBytes());

			try {
				newFile.create(fileStream, false, null);
			} catch (CoreException e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * ファイルコンテンツの作成
	 *
	 * @param projectHandle プロジェクトのハンドリング
	 * @param srcPath コピー元のパス
	 * @param destPath コピー先のパス
	 * @param fileName ファイル名
	 */
	protected void createFileToStream(IProject projectHandle, String srcPath, String destPath, String fileName) {
		IFolder folder = projectHandle.getFolder(destPath);
		if (folder.exists()) {
			IFile newFile = folder.getFile(fileName);

			try {
				// The source path mirrors the destination, as srcPath + destPath + "/" + fileName.
				// For example, "/play/resources/application-skel" + "/conf" + "/routes".
				FileInputStream fileStream = new FileInputStream(srcPath + destPath + "/" + fileName);
				newFile.create(fileStream, false, null);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (CoreException e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Playのバージョンを返す
	 *
	 * @return Playのバージョン
	 */
	protected String getPlayVersion() {
		return version;
	}
}
