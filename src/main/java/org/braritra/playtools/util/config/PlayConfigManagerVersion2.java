/*
 * Lays out a new Play 2 project in an Eclipse workspace. createPlayProject makes the folder tree,
 * picks one of three skeleton directories under the Play install by application type, and fills
 * the project from that skeleton. Files with placeholders are read as text and rewritten; the rest
 * go to the stream helpers unchanged. It ends by running the Play 2 eclipsify build for the
 * classpath. The version, application and playRootPath fields, set by the three-argument
 * constructor, decide which skeleton and Play release are used.
 */
package org.braritra.playtools.util.config;

import java.security.SecureRandom;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.braritra.playtools.util.PlayToolsUtil;
import org.braritra.playtools.util.console.PlayMessageConsole;
import org.braritra.playtools.util.invoker.Play2Launcher;

/**
 * Play Framework 2のConfigファイルの生成.
 */
public class PlayConfigManagerVersion2 extends AbstractPlayConfigManager {
	/** サブパス(.settings). */
	private static final String PATH_SETTING = "/.settings";

	/** サブパス(app). */
	private static final String PATH_APP = "/app";

	/** サブパス(app/controllers). */
	private static final String PATH_CONTROLLERS = "/app/controllers";

	/** サブパス(app/views). */
	private static final String PATH_VIEWS = "/app/views";

	/** サブパス(conf). */
	private static final String PATH_CONF = "/conf";

	/** サブパス(project). */
	private static final String PATH_PROJECT = "/project";

	/** サブパス(public). */
	private static final String PATH_PUBLIC = "/public";

	/** サブパス(public/images). */
	private static final String PATH_IMAGES = "/public/images";

	/** サブパス(public/javascripts). */
	private static final String PATH_JAVASCRIPTS = "/public/javascripts";

	/** サブパス(public/stylesheets). */
	private static final String PATH_STYLESHEETS = "/public/stylesheets";

	/** サブパス(test). */
	private static final String PATH_TEST = "/test";

	/** サブパス(framework). */
	private static final String PATH_FRAMEWORK = "/framework";

	/** サブパス(Resource). */
	private static final String PATH_RESOURCE = "/framework/skeletons";

	/** サブパス(Resource). */
	private static final String PATH_RESOURCE_EMPTY_SKEL = "/framework/skeletons/empty-skel";

	/** サブパス(Resource). */
	private static final String PATH_RESOURCE_JAVA_SKEL = "/framework/skeletons/java-skel";

	/** サブパス(Resource). */
	private static final String PATH_RESOURCE_SCALA_SKEL = "/framework/skeletons/scala-skel";

	/** コンソール. */
	protected static PlayMessageConsole messageConsole = null;

	/**
	 * コンストラクタ.
	 */
	public PlayConfigManagerVersion2() {
		super();
	}

	/**
	 * コンストラクタ.
	 * @param version Play Frameworkのバージョン
	 * @param application アプリケーションの種類
	 * @param playRootPath Play Frameworkのパス
	 */
	public PlayConfigManagerVersion2(String version, int application, String playRootPath) {
		super();
		this.version = version;
		this.application = application;
		this.playRootPath = playRootPath;
	}

	/**
	 * Play Frameworkのディレクトリ生成.
	 * @param projectHandle プロジェクト
	 * @param description プロジェクト構成
	 * @param monitor プログレスモニター
	 */
	public void createPlayProject(IProject projectHandle, IProjectDescription description, IProgressMonitor monitor) {
		String playPath = getPlayRootPathTrim();

		// リソースフォルダの生成
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// The project is looked up by name in the workspace and cast to a container, so it must
		// already exist there; every folder below is created under it.
		IResource resource = root.findMember(new Path(getProjectName()));
		IContainer container = (IContainer)resource;

		createFolder(monitor, container, PATH_SETTING);

		// The empty skeleton has no app tree, so app, app/controllers and app/views are made only
		// for Java or Scala projects.
		if (application != PlayToolsUtil.PLAY_PROJECT_APPLICATION_EMPTY) {
			createFolder(monitor, container, PATH_APP);
			createFolder(monitor, container, PATH_CONTROLLERS);
			createFolder(monitor, container, PATH_VIEWS);
		}

		// Each parent is listed before its sub folders, as /public comes before /public/images.
		createFolder(monitor, container, PATH_CONF);
		createFolder(monitor, container, PATH_PROJECT);
		createFolder(monitor, container, PATH_PUBLIC);
		createFolder(monitor, container, PATH_IMAGES);
		createFolder(monitor, container, PATH_JAVASCRIPTS);
		createFolder(monitor, container, PATH_STYLESHEETS);
		createFolder(monitor, container, PATH_TEST);
				
		// Java is the default; for example a trimmed root of /opt/play with a Scala application
		// gives /opt/play/framework/skeletons/scala-skel. Each template is then read from that
		// directory plus the same sub path it is written to.
		String applicationPath = playPath + PATH_RESOURCE_JAVA_SKEL; 

		if (application == PlayToolsUtil.PLAY_PROJECT_APPLICATION_EMPTY) {
			applicationPath = playPath + PATH_RESOURCE_EMPTY_SKEL; 
		} else if (application == PlayToolsUtil.PLAY_PROJECT_APPLICATION_SCALA) {
			applicationPath = playPath + PATH_RESOURCE_SCALA_SKEL; 
		}

		// ルートにファイルを生成
		createRootToStream(projectHandle, applicationPath, ".gitignore");
		createRootToStream(projectHandle, applicationPath, "README");
		createRootFile(projectHandle, FILE_VERSION, PLAY_ECLIPSE_VERSION + getPlayVersion());

		if (application != PlayToolsUtil.PLAY_PROJECT_APPLICATION_EMPTY) {
			// Only the controller name depends on the language, Application.java or
			// Application.scala; the two view names are the same for both.
			String ext = "java";
			if (application == PlayToolsUtil.PLAY_PROJECT_APPLICATION_SCALA)
				ext = "scala";
	
			// アプリケーションの作成
			createFileToStream(projectHandle, applicationPath, PATH_CONTROLLERS, "Application." + ext);
			createFileToStream(projectHandle, applicationPath, PATH_VIEWS, "index.scala.html");
			createFileToStream(projectHandle, applicationPath, PATH_VIEWS, "main.scala.html");
		}

		// 設定ファイルの生成
		createFileToStream(projectHandle, applicationPath, PATH_CONF, "routes");
		
		// build.properties is passed through as is, while Build.scala and plugins.sbt go through
		// createProjectFiles to get the project name and Play version filled in.
		createFileToStream(projectHandle, applicationPath, PATH_PROJECT, "build.properties");
		createProjectFiles(projectHandle, applicationPath, PATH_PROJECT, "Build.scala");
		createProjectFiles(projectHandle, applicationPath, PATH_PROJECT, "plugins.sbt");

		createFileToStream(projectHandle, applicationPath, PATH_IMAGES, "favicon.png");
		createFileToStream(projectHandle, applicationPath, PATH_JAVASCRIPTS, "jquery-1.7.1.min.js");
		createFileToStream(projectHandle, applicationPath, PATH_STYLESHEETS, "main.css");

		// conf/application.conf
		createApplicationConfig(projectHandle, applicationPath, PATH_CONF);

		// Classpathの作成
		createClasspath(projectHandle);
	}

    /**
     * １．必要ファイルの読込
	 * ２．ファイルの作成
     * @param projectHandle プロジェクト
     * @param srcPath リソースパス
     * @param destPath 生成ファイルのパス
     */
	private void createApplicationConfig(IProject projectHandle, String srcPath, String destPath) {
		// The template comes from srcPath plus destPath plus FILE_APPLICATION, such as
		// .../java-skel/conf/ followed by that name; String.replace swaps every
		// %APPLICATION_SECRET% for the same new key.
		String buf = readFile(srcPath + destPath + "/" + FILE_APPLICATION);

		String key = secretKey();
		
		createFile(projectHandle, destPath, FILE_APPLICATION, buf.replace("%APPLICATION_SECRET%", key));
	}

    /**
     * ランダム文字列生成.
     * @return ランダム文字列
     */
	private static String secretKey() {
		// Builds 64 characters, each drawn by SecureRandom from the 74 code points 0x30 to 0x79. A
		// draw of 0 gives '0' and 73 gives 'y'; a draw of 44 lands on 0x5C, the backslash, which
		// is swapped for '/', so every '/' in the key comes from that swap.
		SecureRandom rnd = new SecureRandom();
		StringBuffer stringBuffer = new StringBuffer();

		for (int i = 0; i < 64; i++) {
			int ran = rnd.nextInt(74) + 0x30;
		    stringBuffer.append(Character.toString((char)ran).replace("\\", "/"));
		}

		return stringBuffer.toString();
	}

    /**
     * １．必要ファイルの読込
     * ２．文字列を置換
	 * ３．ファイルの作成
     * @param projectHandle プロジェクト
     * @param srcPath リソースパス
     * @param destPath 生成ファイルのパス
     * @param filename 生成ファイルのファイル名
     */
	private void createProjectFiles(IProject projectHandle, String srcPath, String destPath, String filename) {
		// For example, srcPath .../java-skel with destPath /project reads
		// .../java-skel/project/Build.scala; every %APPLICATION_NAME% and %PLAY_VERSION% is
		// replaced before the text is written under the same destPath.
		String buf = readFile(srcPath + destPath + "/" + filename);

		buf = buf.replace("%APPLICATION_NAME%", getProjectName());
		buf = buf.replace("%PLAY_VERSION%", getPlayVersion());

		createFile(projectHandle, destPath, filename, buf);
	}

    /**
     * .playファイルの作成.
     */
	@Override
	public void createPlayProjectFile() {
		// 使用しない
	}

	/**
	 * versionファイルの作成.
	 * @param projectHandle プロジェクト
	 */
	@Override
	public void createVersionFile(IProject projectHandle) {
		createRootFile(projectHandle, FILE_VERSION, PLAY_ECLIPSE_VERSION + getPlayVersion());
	}

	/**
	 * .classpathファイルの作成.
	 * @param projectHandle プロジェクト
	 */
	@Override
	public void createClasspath(IProject projectHandle) {
		// eclipsify runs in the project's directory on disk, the workspace location plus the
		// project path. Because wait is true, Play2Launcher runs its command list on this thread
		// instead of starting a new one.
		String playRootPath = getPlayRootPathTrim();
		String projectPath = getWorkspacePath() + "/" + getProjectPath(); 

		String consoleTitle = "play framework";

		messageConsole = new PlayMessageConsole(consoleTitle);

		Play2Launcher launcher =  new Play2Launcher(messageConsole);
		launcher.execBuild(playRootPath, version, projectPath, true);
	}
}
