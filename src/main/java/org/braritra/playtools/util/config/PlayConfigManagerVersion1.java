/*
 * Builds a Play 1 project inside the Eclipse workspace from files shipped with the Play
 * installation. createPlayProject creates the folder tree, copies skeleton files from
 * resources/application-skel and Eclipse settings from resources/eclipse, and fills placeholders
 * in application.conf and three launch files. It ends by generating .classpath from the jars found
 * in the installation's framework and framework/lib folders, attaching Play's source folder to the
 * Play jar and Javadoc locations from .docurl files. createPlayProjectFile writes .project
 * straight to disk under the workspace path, outside the Eclipse resource API.
 */
package org.braritra.playtools.util.config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * <p>
 * Version 1用Play構成管理クラス
 * </p>
 */
public class PlayConfigManagerVersion1 extends AbstractPlayConfigManager {

	/**
	 * Holds 62 characters, matching the bound that secretKey passes to nextInt.
	 */
	private static final String RANDOMCHOICE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/**
	 * Substituted for %JPDA_PORT% in every launch template.
	 */
	private static final String JPDA_PORT = "8000";

	/** プロジェクトの作成 */
	private static final String PATH_SETTING = "/.settings";
	private static final String PATH_APP = "/app";
	private static final String PATH_CONTROLLERS = "/app/controllers";
	private static final String PATH_MODELS = "/app/models";
	private static final String PATH_VIEWS = "/app/views";
	private static final String PATH_APPLICATION = "/app/views/Application";
	private static final String PATH_ERRORS = "/app/views/errors";
	private static final String PATH_CONF = "/conf";
	private static final String PATH_ECLIPSE = "/eclipse";
	private static final String PATH_LIB = "/lib";
	private static final String PATH_PUBLIC = "/public";
	private static final String PATH_IMAGES = "/public/images";
	private static final String PATH_JAVASCRIPTS = "/public/javascripts";
	private static final String PATH_STYLESHEETS = "/public/stylesheets";
	private static final String PATH_TEST = "/test";

	/** Play定数 */
	private static final String PATH_RESOURCE = "/resources";
	private static final String PATH_RESOURCE_SKEL = "/resources/application-skel";
	private static final String PATH_RESOURCE_ECLIPSE = "/resources/eclipse";

	private static final String PATH_FRAMEWORK = "/framework";
	private static final String PATH_FRAMEWORK_LIB = "/framework/lib";
	private static final String PATH_SRC = "/framework/src";


	public PlayConfigManagerVersion1() {}

	/**
	 * Called by PlayConfigManagerFactory; it assigns the inherited instance fields that the path
	 * and version helpers read.
	 */
	public PlayConfigManagerVersion1(String version, int application, String playRootPath) {
		this.version = version;
		this.application = application;
		this.playRootPath = playRootPath;
	}

	/**
	 * プロジェクトの作成
	 */
	public void createPlayProject(IProject projectHandle, IProjectDescription description, IProgressMonitor monitor) {

		// The root is normalised, so the relative constants, which start with '/', can be appended
		// directly.
		String playPath = getPlayRootPathTrim();

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// Folders are created in the workspace member named by the current project name, while
		// files go through projectHandle. Both must therefore refer to the same, already existing
		// project.
		IResource resource = root.findMember(new Path(getProjectName()));

		IContainer container = (IContainer)resource;

		// Parents come before children, for example /app before /app/controllers, because a folder
		// can only be created inside an existing one. createFileToStream also skips any
		// destination folder that does not exist.
		createFolder(monitor, container, PATH_SETTING);
		createFolder(monitor, container, PATH_APP);
		createFolder(monitor, container, PATH_CONTROLLERS);
		createFolder(monitor, container, PATH_MODELS);
		createFolder(monitor, container, PATH_VIEWS);
		createFolder(monitor, container, PATH_APPLICATION);
		createFolder(monitor, container, PATH_ERRORS);
		createFolder(monitor, container, PATH_CONF);
		createFolder(monitor, container, PATH_ECLIPSE);
		createFolder(monitor, container, PATH_LIB);
		createFolder(monitor, container, PATH_PUBLIC);
		createFolder(monitor, container, PATH_IMAGES);
		createFolder(monitor, container, PATH_JAVASCRIPTS);
		createFolder(monitor, container, PATH_STYLESHEETS);
		createFolder(monitor, container, PATH_TEST);

		String applicationPath = playPath + PATH_RESOURCE_SKEL;
		String eclipsePath = playPath + PATH_RESOURCE_ECLIPSE;

		// Writes "Play Framework Version=" followed by the version into the root file named
		// version, replacing any existing one.
		createRootFile(projectHandle, FILE_VERSION, PLAY_ECLIPSE_VERSION + getPlayVersion());

		// Each call copies <root>/resources/application-skel<folder>/<name> into the matching
		// project folder. For example, .../application-skel/app/controllers/Application.java goes
		// into /app/controllers.
		createFileToStream(projectHandle, applicationPath, PATH_CONTROLLERS, "Application.java");
		createFileToStream(projectHandle, applicationPath, PATH_VIEWS, "main.html");
		createFileToStream(projectHandle, applicationPath, PATH_APPLICATION, "index.html");
		createFileToStream(projectHandle, applicationPath, PATH_ERRORS, "404.html");
		createFileToStream(projectHandle, applicationPath, PATH_ERRORS, "500.html");

		createFileToStream(projectHandle, applicationPath, PATH_CONF, "dependencies.yml");
		createFileToStream(projectHandle, applicationPath, PATH_CONF, "routes");
		createFileToStream(projectHandle, applicationPath, PATH_CONF, "messages");

		createFileToStream(projectHandle, applicationPath, PATH_IMAGES, "favicon.png");
		createFileToStream(projectHandle, applicationPath, PATH_JAVASCRIPTS, "jquery-1.6.4.min.js");
		createFileToStream(projectHandle, applicationPath, PATH_STYLESHEETS, "main.css");

		createFileToStream(projectHandle, applicationPath, PATH_TEST, "data.yml");
		createFileToStream(projectHandle, applicationPath, PATH_TEST, "BasicTest.java");
		createFileToStream(projectHandle, applicationPath, PATH_TEST, "ApplicationTest.java");
		createFileToStream(projectHandle, applicationPath, PATH_TEST, "Application.test.html");

		// Eclipse preference files come from resources/eclipse/.settings rather than from the
		// skeleton.
		createFileToStream(projectHandle, eclipsePath, PATH_SETTING, "org.eclipse.jdt.core.prefs");
		createFileToStream(projectHandle, eclipsePath, PATH_SETTING, "org.eclipse.core.resources.prefs");

		// Version 1 では application.conf をコピー時に編集します
		createApplicationConfig(projectHandle, applicationPath, PATH_CONF);

		// Launch templates are read from resources/eclipse and written into the project's /eclipse
		// folder.
		createLaunch(projectHandle, eclipsePath, PATH_ECLIPSE, playPath);

		// Runs last and overwrites the root .classpath through createRootFile.
		createClasspath(projectHandle);
	}

	/**
	 * アプリケーションコンフィグの作成
	 *
	 * @param projectHandle プロジェクトのパス
	 * @param srcPath コピー元のパス
	 * @param destPath コピー先のパス
	 */
	private void createApplicationConfig(IProject projectHandle, String srcPath, String destPath) {

		// The source is <skeleton>/conf/application.conf; it is read as text so its placeholders
		// can be replaced before writing.
		String file = readFile(srcPath + destPath + "/" + FILE_APPLICATION);

		// A new key is made on each call, so every created project gets its own %SECRET_KEY%
		// value. createFile does not overwrite, so an existing application.conf keeps its content.
		String key = secretKey();
		String buf = file.replace("%APPLICATION_NAME%", getProjectName());
		createFile(projectHandle, destPath, FILE_APPLICATION, buf.replace("%SECRET_KEY%", key));
	}

	/**
	 * ランチャーの作成
	 *
	 * @param projectHandle プロジェクトのパス
	 * @param srcPath コピー元のパス
	 * @param destPath コピー先のパス
	 */
	private void createLaunch(IProject projectHandle, String srcPath, String destPath, String playPath) {

		String version = getPlayVersion();
		// For a project named demo, the three files are "Connect JPDA to demo.launch", "Test
		// demo.launch" and "demo.launch", each built from its own template.
		String launchData = createLaunchData(srcPath, FILE_CONNECT_LAUNCH, playPath, version);
		createFile(projectHandle, destPath, "Connect JPDA to " + getProjectName() + ".launch", launchData);

		launchData = createLaunchData(srcPath, FILE_TEST_LAUNCH, playPath, version);
		createFile(projectHandle, destPath, "Test " + getProjectName() + ".launch", launchData);

		launchData = createLaunchData(srcPath, FILE_DEBUG_LAUNCH, playPath, version);
		createFile(projectHandle, destPath, getProjectName() + ".launch", launchData);
	}

	/**
	 * ランチャーデータの作成
	 *
	 * @param srcPath
	 * @param fileName
	 * @param playPath
	 * @param version
	 * @return
	 */
	private String createLaunchData(String srcPath, String fileName, String playPath, String version) {

		String file = readFile(srcPath + "/" + fileName);

		// Uses the static projectName field, the same value that getProjectName returns; %PLAY_ID%
		// becomes a single space.
		file = file.replace("%PROJECT_NAME%", projectName);
		file = file.replace("%PLAY_BASE%", playPath);
		file = file.replace("%PLAY_VERSION%", version);
		file = file.replace("%JPDA_PORT%", JPDA_PORT);
		file = file.replace("%PLAY_ID%", " ");

		return file;
	}

	/**
	 * シークレットキーの作成
	 *
	 * @return シークレットキー
	 */
	private static String  secretKey() {

		// Makes 64 draws, each picking one of the 62 characters. nextInt(62) returns 0 to 61, so
		// substring(ran, ran + 1) always stays in range.
		SecureRandom rnd = new SecureRandom();
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < 64; i ++) {
			int ran  = rnd.nextInt(62);
			stringBuffer.append(RANDOMCHOICE.substring(ran, ran + 1));
		}

		return stringBuffer.toString();
	}

	/**
	 * プロジェクトのプロジェクトファイルの作成
	 */
	public void createPlayProjectFile() {

		String playPath = getPlayRootPathTrim();

		// The .project template is taken from resources/eclipse under the normalised root.
		String eclipsePath = playPath + PATH_RESOURCE_ECLIPSE;
		createProjectConfig(eclipsePath);
	}

	/**
	 * Playのバージョンを返す
	 *
	 * @return Playのバージョン
	 */
	@Override
	public String getPlayVersion() {
		return version;
	}

	/**
	 * listDocurl only gathers files from framework/lib; framework itself contributes only jars.
	 * listFiles returns null when the folder is missing, which then adds nothing.
	 */
	public void getClasspath(List listClass, List listDocurl) {

		// Jars directly under framework come first and jars in framework/lib follow, which fixes
		// their order in the generated .classpath.
		String path = getPlayRootPathTrim() + PATH_FRAMEWORK;

		File dir = new File(path);
		File[] files = dir.listFiles();

		for (int i = 0; files != null && i < files.length; i ++) {
			String file = files[i].toString();
			// Slashes are normalised, so the .docurl name that createClasspath derives from a jar
			// path matches these entries by string equality.
			file = file.replace("\\", "/");
			String ext = getExt(file);
			if (".jar".equals(ext)) {
				listClass.add(file);
			}
		}

		path = getPlayRootPathTrim() + PATH_FRAMEWORK_LIB;
		dir = new File(path);
		files = dir.listFiles();

		for (int i = 0; files != null && i < files.length; i ++) {
			String file = files[i].toString();
			file = file.replace("\\", "/");
			String ext = getExt(file);
			if (".jar".equals(ext)) {
				listClass.add(file);
			} else if (".docurl".equals(ext)) {
				listDocurl.add(file);
			}
		}
	}

	/**
	 * クラスパスの作成
	 */
	public void createClasspath(IProject projectHandle) {

		List listClass = new ArrayList();
		List listDocurl = new ArrayList();

		StringBuffer stringBuffer = new StringBuffer();
		getClasspath(listClass, listDocurl);
		for (int i = 0; i < listClass.size(); i ++) {
			String jarFile = listClass.get(i).toString();

			// playに関して、ソースパスの追加
			if (isPlay(jarFile)) {
				// The Play jar gets framework/src as its source attachment and no Javadoc
				// attribute.
				stringBuffer.append("<classpathentry kind=\"lib\" path=\"" + jarFile + "\" sourcepath=\"" + getPlayRootPathTrim() + PATH_SRC + "\" />\n");

			} else {

				// A jar's Javadoc URL comes from a sibling file with the same name ending in
				// .docurl, so lib/foo.jar pairs with lib/foo.docurl. That file is read with the
				// flag false instead of the default true, and its content becomes the
				// javadoc_location value.
				String docurlFile = jarFile.replace(".jar", ".docurl");
				if (listDocurl.contains(docurlFile)) {

					String docurl = readFile(docurlFile, false);
					stringBuffer.append("	<classpathentry kind=\"lib\" path=\"" + jarFile + "\">\n");
					stringBuffer.append("		<attributes>\n");
					stringBuffer.append("			<attribute name=\"javadoc_location\" value=\"" + docurl + "\"/>\n");
					stringBuffer.append("		</attributes>\n");
					stringBuffer.append("	</classpathentry>\n");
				} else {
					stringBuffer.append("	<classpathentry kind=\"lib\" path=\"" + jarFile + "\"/>\n");
				}
			}
		}

		// In the template, %TESTCLASSPATH% and %MODULES% are replaced by nothing, and
		// %PROJECTCLASSPATH% receives the generated entries.
		String file = readFile(getPlayRootPathTrim() + PATH_RESOURCE_ECLIPSE + "/" + FILE_CLASSPATH);

		String streamData = file.replace("%TESTCLASSPATH%", "");
		streamData = streamData.replace("%MODULES%", "");
		streamData = streamData.replace("%PROJECTCLASSPATH%", stringBuffer.toString());

		createRootFile(projectHandle, FILE_CLASSPATH, streamData);
	}

	/**
	 * プロジェクトコンフィグの作成
	 *
	 * @param srcPath コピー元のパス
	 */
	private void createProjectConfig(String srcPath) {

		String file = readFile(srcPath + "/" + FILE_PROJECT);

		// %LINKS% is replaced by nothing.
		String buf = file.replace("%PROJECT_NAME%", getProjectName());
		buf = buf.replace("%LINKS%", "");

		// The target is <workspace>/<projectPath>/.project, or <workspace>/.project when the
		// project path is empty; for example, "/ws" and "demo" give "/ws/demo/.project".
		// FileWriter replaces an existing file and bypasses the workspace resource API.
		String filename = getWorkspacePath() + "/";
		String project = getProjectPath();
		if (!"".equals(project)) {
			filename += project + "/";
		}
		filename += FILE_PROJECT;

		FileWriter fileWr;
		try {
			fileWr = new FileWriter(filename);
			fileWr.write(buf);
			fileWr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * プレイフレームワークかどうかの判定
	 *
	 * @param filename ファイルパス
	 * @return true:Playのjar / false:それ以外
	 */
	private boolean isPlay(String filename) {
		// Compares only the name after the last '/'. With version 1.2, for example,
		// ".../framework/play-1.2.jar" matches "play-1.2.jar".
		int inx = filename.lastIndexOf("/");
		String file = filename.substring(inx + 1);
		String playfile = "play-" + getPlayVersion() + ".jar";
		if (playfile.equals(file)) {
			return true;
		}

		return false;
	}

	/**
	 * 拡張子の取得
	 *
	 * @param filename ファイルパス
	 * @return 拡張子
	 */
	private String getExt(String filename) {

		String ext = "";
		// Takes everything from the last dot in the whole path, and a dot at index 0 or no dot
		// gives "". For a file with no extension inside a dotted folder name, the longer tail
		// matches neither .jar nor .docurl.
		int inx = filename.lastIndexOf(".");
		if (inx > 0) {
			ext = filename.substring(inx);
		}

		return ext;
	}

	public void createVersionFile(IProject projectHandle) {

		// Writes the same content as the version file in createPlayProject, overwriting the
		// existing one.
		createRootFile(projectHandle, FILE_VERSION, PLAY_ECLIPSE_VERSION + getPlayVersion());
	}
}
