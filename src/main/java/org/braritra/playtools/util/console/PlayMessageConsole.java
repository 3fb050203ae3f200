/*
 * Shows plugin output in an Eclipse console. The named constructor creates or reuses a console,
 * keeps it and its black message stream in static fields, registers it and brings it into view.
 * Because the console, stream and manager are static, every instance writes to whichever console
 * was made last, and the process listener forwards output there too.
 */
package org.braritra.playtools.util.console;

import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.braritra.playtools.PlayToolsPlugin;

/**
 * Eclipseにコンソール出力を行うクラス.
 */
public class PlayMessageConsole {
	private static IConsoleManager consoleManager = null;

	private static MessageConsole messageConsole = null;

	private static MessageConsoleStream consoleStream = null;

	private String name = null;

	/**
	 * コンストラクタ.
	 */
	public PlayMessageConsole() {
		super();
	}

	/**
	 * コンストラクタ.
	 * @param name コンソール名
	 */
	public PlayMessageConsole(String name) {
		super();
		this.name = name;

        // The previous console is removed with the manager kept by the earlier construction; on
        // the first construction messageConsole is null, so the still-null manager is never
        // touched.
        if (messageConsole != null) {
        	consoleManager.removeConsoles(new IConsole[]{ messageConsole });
        	messageConsole = null;
        	consoleStream = null;
        }
        
        // 生成
        messageConsole = createConsole(name);

        consoleStream = messageConsole.newMessageStream();
        consoleStream.setColor(new Color(PlayToolsPlugin.getDefault().getWorkbench().getDisplay(), 0, 0, 0));

        // 表示
    	consoleManager = ConsolePlugin.getDefault().getConsoleManager();
    	consoleManager.addConsoles(new IConsole[]{ messageConsole });
    	consoleManager.showConsoleView(messageConsole);
	}

	/**
	 * コンソールにメッセージを出力する.
	 * @param msg　メッセージ
	 */
    public void println(String msg) {
    	consoleStream.println(msg);
    }

    /**
     * Eclipseのコンソールを生成する.
     * @param name コンソール名
     * @return コンソール
     */
    private MessageConsole createConsole(String name) {

        ConsolePlugin plugin = ConsolePlugin.getDefault();
        IConsoleManager conMan = plugin.getConsoleManager();
        IConsole[] existing = conMan.getConsoles();

        // A console already registered under exactly this name is reused instead of adding a
        // second one.
        for (IConsole element : existing) {
            if (name.compareTo(element.getName()) == 0) {
                return (MessageConsole) element;
            }
        }

        return new MessageConsole(name, null);
    }

    /** プロセスの出力をコンソールへ転送するリスナー. */
    private IStreamListener streamListener = new IStreamListener() {
		public void streamAppended(String text, IStreamMonitor monitor) {
			// The static stream is read at each append, so process output follows the latest
			// console and is dropped while no stream exists.
			MessageConsoleStream streamOutput = consoleStream;
			if(null != streamOutput) {
                streamOutput.print(text);
			}
		}
	};

	public IStreamListener getListener() {
        return streamListener;
	}
}
