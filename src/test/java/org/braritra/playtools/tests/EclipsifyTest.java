/*
 * Checks the Eclipsify and Eclipsify2 pop-up actions on projects made with the new-project wizard.
 * Each test damages or removes some generated files, selects the project in the Package Explorer,
 * runs the action through TestUi.popup, and then waits for the console's closing line before it
 * checks the files on disk. Any handler for the version dialog is queued with TestUi.answer before
 * the action runs, so it is already polling when the dialog appears. The rule gives every test
 * both configured Play installs and an empty workspace.
 */
package org.braritra.playtools.tests;

import static org.braritra.playtools.tests.TestUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Combo;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/** The project pop-up actions Eclipsify and Eclipsify2, with the version dialog answered as a user would. */
public class EclipsifyTest {

	/**
	 * The choice dialog and the error box it shows for a missing choice both carry this title, as
	 * the nested answer in the second test relies on.
	 */
	private static final String VERSION_DIALOG = "Play Framework version Select";

	@Rule
	public ExternalResource projects = bothInstallsAndNoProjects();

	/**
	 * Missing parent directories are created first, so paths such as tmp/cache or target/stale can
	 * be written into a fresh project.
	 */
	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
	}

	/**
	 * The action counts as finished only when the console ends with this version's end line;
	 * waitUntil keeps dispatching UI events for up to 20 seconds while it polls.
	 */
	private static boolean ended(String version) {
		return waitUntil(() -> console().endsWith("play framework version " + version + " eclipsify end...\n"), 20000);
	}

	@Test
	public void eclipsifyRunsPlayCleanAndEclipsifyInThePlay1Project() throws Exception {
		IProject project = newPlayProject("site", PLAY1, null);
		// Stale state for the action to repair: a tmp/cache file that clean must remove, a broken
		// .classpath to be rewritten, and a missing launch file to be recreated.
		write(file(project, "tmp/cache"), "old");
		write(file(project, ".classpath"), "broken");
		file(project, "eclipse/site.launch").delete();
		select(project);

		popup("Eclipsify");

		assertTrue(console(), ended(PLAY1));
		assertTrue(console(), console().contains("~ wrote .classpath"));
		// The clean step removes the whole tmp directory, not just the file in it.
		assertFalse(file(project, "tmp").exists());
		assertTrue(read(file(project, ".classpath")).contains(install(PLAY1) + "/framework/play-1.2.5.jar"));
		assertTrue(file(project, "eclipse/site.launch").isFile());
	}

	@Test
	public void eclipsifyAsksForTheVersionOfAProjectWithoutOne() throws Exception {
		// Deleting the version file and .project below leaves the project with no recorded Play
		// version, which is what makes Eclipsify ask for one.
		IProject project = newPlayProject("notes", PLAY2, "Java application");
		File version = file(project, "version");
		version.delete();
		file(project, ".project").delete();
		select(project);

		// The first answer presses OK with nothing chosen, and the nested answer, queued before
		// that click, records the error box that has the same title; the dialog must still be open
		// afterwards, so it is then cancelled.
		StringBuilder said = new StringBuilder();
		answer(VERSION_DIALOG, dialog -> {
			answer(VERSION_DIALOG, error -> said.append(labels(error)));
			click(button(dialog, "OK"));
			assertFalse(dialog.isDisposed());
			click(button(dialog, "Cancel"));
		});
		popup("Eclipsify");
		waitUntil(() -> said.length() > 0, 2000);
		assertTrue(said.toString(), said.toString().contains("Play Framework version please select"));
		// Cancelling must not write a version file.
		assertFalse(version.exists());

		answer(VERSION_DIALOG, dialog -> {
			select(find(dialog, Combo.class).get(0), PLAY2);
			click(button(dialog, "OK"));
		});
		popup("Eclipsify");
		assertTrue(console(), ended(PLAY2));
		assertEquals("Play Framework Version=2.0.4", read(version));
		assertTrue(read(file(project, ".project")).contains("<name>notes</name>"));
	}

	@Test
	public void eclipsify2RewritesThePlay2PluginVersionBeforeCleanAndEclipsify() throws Exception {
		IProject project = newPlayProject("shop2", PLAY2, "Scala application");
		File plugins = file(project, "project/plugins.sbt");
		// The plugin version is lowered to 2.0.3 so the test can see Eclipsify2 write the chosen
		// 2.0.4 back.
		write(plugins, read(plugins).replace("\"2.0.4\"", "\"2.0.3\""));
		// the Java build of the new project writes target/classes; it must be done before clean runs
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		// A stale file under target, which clean must remove together with the directory.
		write(file(project, "target/stale"), "old");
		select(project);

		// A one-element array lets the dialog handler hand the combo's text back to the test.
		String[] preselected = { null };
		answer(VERSION_DIALOG, dialog -> {
			preselected[0] = find(dialog, Combo.class).get(0).getText();
			click(button(dialog, "OK"));
		});
		popup("Eclipsify2");

		assertTrue(console(), ended(PLAY2));
		// The dialog opens with the project's recorded version already chosen.
		assertEquals(PLAY2, preselected[0]);
		assertTrue(read(plugins).endsWith("addSbtPlugin(\"play\" % \"sbt-plugin\" % \"2.0.4\")"));
		assertTrue(read(plugins).startsWith("// Stand-in"));
		assertFalse(file(project, "target").exists());
		assertEquals("Play Framework Version=2.0.4", read(file(project, "version")));
	}
}
