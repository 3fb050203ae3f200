/*
 * Helpers shared by the UI tests; they touch SWT widgets and call Display.getCurrent, so they must
 * run in the UI thread. A call that opens a blocking dialog is preceded by answer, which queues a
 * timer that acts on the dialog from inside its event loop; message builds on answer for message
 * boxes. Widgets are found by type and tree position or by button label, and events are fired
 * straight at them. Actions and the wizard are created from the extension registry, and install
 * rows are stored as tab-separated version, directory and port, one per line.
 */
package org.braritra.playtools.tests;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.braritra.playtools.PlayToolsPlugin;
import org.braritra.playtools.preferences.PreferenceConstants;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.ui.IPackagesViewPart;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.junit.rules.ExternalResource;

/** Drives the live workbench the way a user does: widgets, dialogs, the registered actions and wizard. */
final class TestUi {

	static final String PLAY1 = "1.2.5";
	static final String PLAY2 = "2.0.4";

	/**
	 * Shells already handed to an answer; this lets a nested answer with the same title take the
	 * error box and not the dialog that is still being handled. Entries are never removed.
	 */
	private static final Set<Shell> answered = new HashSet<>();

	private TestUi() {
	}

	/** A stand-in Play install under stubs/. */
	static String install(String version) {
		// Needs the PLAY_STUBS environment variable; for example install("1.2.5") is
		// PLAY_STUBS/play-1.2.5, with the path normalized.
		return new File(System.getenv("PLAY_STUBS"), "play-" + version).toPath().normalize().toString();
	}

	static void setInstalls(String rows) {
		PlayToolsPlugin.getDefault().getPreferenceStore().setValue(PreferenceConstants.P_PATH_PLAY, rows);
	}

	/** Both stand-in installs with the ports the preference page gives them. */
	static void setBothInstalls() {
		// Two rows: 1.2.5 with port 8000 and 2.0.4 with port 9999, each row ending in a newline.
		setInstalls(PLAY1 + "\t" + install(PLAY1) + "\t8000\n" + PLAY2 + "\t" + install(PLAY2) + "\t9999\n");
	}

	static void deleteAllProjects() throws Exception {
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			// The first true deletes the project's contents on disk as well, so a later test can
			// reuse the same name and directory.
			project.delete(true, true, null);
		}
	}

	/** Each test starts with both stand-in installs and an empty workspace, and leaves it empty. */
	static ExternalResource bothInstallsAndNoProjects() {
		return new ExternalResource() {
			protected void before() throws Exception {
				setBothInstalls();
				deleteAllProjects();
			}

			protected void after() {
				try {
					deleteAllProjects();
				} catch (Exception e) {
					// after() cannot throw checked exceptions, so a failed delete is rethrown
					// unchecked and fails the test.
					throw new IllegalStateException(e);
				}
			}
		};
	}

	/**
	 * Resolves against the project's location on disk, so files written outside the workspace API
	 * are seen without a refresh.
	 */
	static File file(IProject project, String path) {
		return new File(project.getLocation().toFile(), path);
	}

	/** Spins the UI event loop until the condition holds or the time is up. */
	static boolean waitUntil(BooleanSupplier condition, long millis) {
		// Null outside the UI thread, so callers must be on it.
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		// The condition is checked before the deadline, so a condition that already holds returns
		// true even when millis is 0.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// When no event is pending, the loop sleeps 20 ms and does not spin.
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					// An interruption ends the wait as a failure.
					return false;
				}
			}
		}
		return true;
	}

	/** Answers the next dialog titled title that opens in the next ten seconds, as a user would. */
	static void answer(String title, Consumer<Shell> user) {
		Display display = Display.getCurrent();
		// First poll after 100 ms and at most 100 polls in all, so the dialog has about ten
		// seconds to appear.
		display.timerExec(100, new Runnable() {
			int tries = 100;

			public void run() {
				for (Shell shell : display.getShells()) {
					// Only a visible, undisposed shell with exactly this title that no earlier
					// answer has taken; Set.add returns false for a shell already in the set.
					if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText()) && answered.add(shell)) {
						try {
							user.accept(shell);
						} finally {
							// A handler that throws or leaves the shell open still gets it closed,
							// so no modal dialog is left behind to block the test.
							if (!shell.isDisposed()) {
								shell.close();
							}
						}
						// One call answers one shell only.
						return;
					}
				}
				if (--tries > 0) {
					display.timerExec(100, this);
				}
			}
		});
	}

	/**
	 * Depth first with the root before its children, so indices follow widget-tree order; get(0)
	 * is the first match in that order.
	 */
	static <T extends Control> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	static Button button(Control root, String label) {
		for (Button button : find(root, Button.class)) {
			// Mnemonic ampersands are removed, so a button labelled "&OK" matches "OK".
			if (label.equals(button.getText().replace("&", ""))) {
				return button;
			}
		}
		throw new AssertionError("no button " + label);
	}

	static void click(Button button) {
		// A disabled button is skipped silently, as a user could not press it; tests that care
		// check getEnabled themselves.
		if (button.getEnabled()) {
			button.notifyListeners(SWT.Selection, new Event());
		}
	}

	/** Types into a field and leaves it. */
	static void type(Text text, String value) {
		text.setText(value);
		// FocusOut follows the text change, as if the user left the field.
		text.notifyListeners(SWT.FocusOut, new Event());
	}

	static void select(Combo combo, String item) {
		// indexOf gives -1 for an item that is not there, and SWT ignores an out-of-range index,
		// so the selection stays as it was while the listeners still run.
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	static String labels(Shell shell) {
		StringBuilder text = new StringBuilder();
		for (Label label : find(shell, Label.class)) {
			text.append(label.getText()).append('\n');
		}
		return text.toString();
	}

	/** Answers the next message box titled title with OK, keeping what it said. */
	static StringBuilder message(String title) {
		// The builder fills only when the box opens, so read it after the call that opens the box.
		StringBuilder said = new StringBuilder();
		answer(title, shell -> {
			said.append(labels(shell));
			click(button(shell, "OK"));
		});
		return said;
	}

	static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	/** Selects the project (null: nothing) in the Package Explorer, which becomes the active part. */
	static void select(IProject project) throws Exception {
		IWorkbenchPage page = window().getActivePage();
		IPackagesViewPart explorer = (IPackagesViewPart) page.showView(JavaUI.ID_PACKAGES);
		// Activating the explorer makes it the active part, so the page's selection is the
		// explorer's.
		page.activate(explorer);
		TreeViewer viewer = explorer.getTreeViewer();
		// Refreshing makes projects just created appear in the tree before they are selected.
		viewer.refresh();
		if (project == null) {
			viewer.setSelection(StructuredSelection.EMPTY);
		} else {
			explorer.selectAndReveal(project);
		}
		// A condition that never holds just runs the event loop for 200 ms, so the selection
		// events are handled.
		waitUntil(() -> false, 200);
	}

	/** Runs an action registered in plugin.xml on the current selection, as its menu item does. */
	static void run(String extensionPoint, String actionId) throws Exception {
		IWorkbenchPage page = window().getActivePage();
		for (IConfigurationElement owner : Platform.getExtensionRegistry().getConfigurationElementsFor(extensionPoint)) {
			for (IConfigurationElement element : owner.getChildren("action")) {
				if (actionId.equals(element.getAttribute("id"))) {
					// Each run creates a fresh delegate from the class attribute, so no state
					// carries over between runs.
					IActionDelegate delegate = (IActionDelegate) element.createExecutableExtension("class");
					// An empty Action is passed where the menu item's action would be.
					Action action = new Action() {
					};
					// Window delegates get init with the window, and all others are treated as
					// object delegates and given the active part.
					if (delegate instanceof IWorkbenchWindowActionDelegate) {
						((IWorkbenchWindowActionDelegate) delegate).init(window());
					} else {
						((IObjectActionDelegate) delegate).setActivePart(action, page.getActivePart());
					}
					ISelection selection = page.getSelection();
					delegate.selectionChanged(action, selection);
					delegate.run(action);
					return;
				}
			}
		}
		// No contribution to the extension point has an action with this id.
		throw new AssertionError("no action " + actionId);
	}

	static void playMenu(String action) throws Exception {
		run("org.eclipse.ui.actionSets", "org.braritra.playtools.actions." + action);
	}

	static void popup(String action) throws Exception {
		run("org.eclipse.ui.popupMenus", "org.braritra.playtools.popup.actions." + action);
	}

	/** Opens the New Play Framework Project wizard from the new-wizard registry. */
	static WizardDialog newProjectWizard() throws Exception {
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("org.braritra.playtools.wizards.PlayNewProjectWizard").createWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(window().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** Makes a project with the wizard: name, Play version and (Play 2) application kind, then Finish. */
	static IProject newPlayProject(String name, String version, String application) throws Exception {
		WizardDialog dialog = newProjectWizard();
		Shell shell = dialog.getShell();
		// The first Text is the project name, the first Combo the Play version, and the second
		// Combo the application kind, which only Play 2 needs.
		find(shell, Text.class).get(0).setText(name);
		List<Combo> combos = find(shell, Combo.class);
		select(combos.get(0), version);
		if (application != null) {
			select(combos.get(1), application);
		}
		click(button(shell, "Finish"));
		// Finish closes the dialog on success; if performFinish returned false it stays open and
		// is closed here so it cannot block later tests.
		if (!shell.isDisposed()) {
			dialog.close();
		}
		// A handle is returned whether or not the project was created.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	/** The text of the "play framework" console. */
	static String console() {
		for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
			if ("play framework".equals(console.getName())) {
				return ((TextConsole) console).getDocument().get();
			}
		}
		// Empty until the "play framework" console has been created.
		return "";
	}

	/** What the application answers at http://127.0.0.1:9000/, or null when nothing listens. */
	static String http() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:9000/").openConnection();
			// A short connect timeout keeps each poll from waitUntil quick.
			connection.setConnectTimeout(500);
			connection.setReadTimeout(2000);
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			// Any IOException gives null, including a refused connection and HTTP error statuses,
			// for which getInputStream throws.
			return null;
		}
	}

	/** Process ids of the running Play servers (stand-in server or sbt launcher). */
	static Set<Long> servers() {
		Set<Long> pids = new HashSet<>();
		ProcessHandle.allProcesses().forEach(process -> {
			// A process whose command line cannot be read counts as an empty string and is never
			// matched.
			String command = process.info().commandLine().orElse("");
			if (command.contains("play.server.Server") || command.contains("sbt-launch.jar run")) {
				pids.add(process.pid());
			}
		});
		return pids;
	}

	/**
	 * Reads the bytes as UTF-8.
	 */
	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
