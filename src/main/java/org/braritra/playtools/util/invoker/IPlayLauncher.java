package org.braritra.playtools.util.invoker;

/**
 * Play Launcherのインターフェース.
 */
public interface IPlayLauncher {

	/**
	 * Eclipseプロジェクトの実行
	 * @param playRootPath Play Frameworkのパス
	 * @param version Play Frameworkのバージョン
	 * @param projectPath プロジェクトのパス
	 * @param wait 停止待ち
	 */
	public void execBuild(String playRootPath, String version, String projectPath, boolean wait);

	/**
	 * Eclipseプロジェクトの再実行
	 * @param playRootPath Play Frameworkのパス
	 * @param version Play Frameworkのバージョン
	 * @param projectPath プロジェクトのパス
	 * @param wait 停止待ち
	 */
	public void execReBuild(String playRootPath, String version, String projectPath, boolean wait);

	/**
	 * Play起動
	 * @param frameworkPath Play Frameworkのパス
	 * @param version Play Frameworkのバージョン
	 * @param projectPath プロジェクトのパス
	 * @param port ポート番号
	 */
	public void execPlay(String frameworkPath, String version, String projectPath, String port);

	/**
	 * 停止
	 */
	public void terminate();

}
