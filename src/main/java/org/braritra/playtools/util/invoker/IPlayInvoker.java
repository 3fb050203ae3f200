package org.braritra.playtools.util.invoker;

/**
 * Play起動のインターフェース.
 */
public interface IPlayInvoker {

	/**
	 * 開始可能かチェックする.
	 * @return 開始チェック結果
	 * */
	public int isStart();

	/**
	 * Play起動
	 */
	public int startPlay();

	/**
	 * Play停止
	 */
	public void stopPlay();

	/**
	 * Eclipipfyプロジェクトの実行
	 * @param frameworkPath Play Frameworkのパス
	 * @param version Play Frameworkのバージョン
	 * @param projectPath プロジェクトのパス
	 */
	public void eclipsify(String frameworkPath, String version, String projectPath);

	/**
	 * Eclipipfyプロジェクトの再実行
	 * @param frameworkPath Play Frameworkのパス
	 * @param version Play Frameworkのバージョン
	 * @param projectPath プロジェクトのパス
	 */
	public void reEclipsify(String frameworkPath, String version, String projectPath);
}
