/*
 * Drives the New Play Framework Project wizard end to end through TestUi. It covers Play 1 and
 * Play 2 projects made from the installs the rule configures, a project placed in a chosen
 * directory, a directory the workspace refuses, and how the Finish button depends on the project
 * name. Checks read the files from disk through TestUi.file and read, not through workspace
 * resources. Tests that leave the dialog open close it in a finally block, so a failed assertion
 * does not leave a wizard shell over later tests.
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
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/** File > New > Play Framework Project, on the stand-in installs. */
public class NewProjectWizardTest {

	@Rule
	public ExternalResource projects = bothInstallsAndNoProjects();

	/** Unchecks "Use default" on the wizard page and gives back the directory field. */
	private static Text chooseDirectory(Shell shell) {
		Button useDefault = button(shell, "Use default");
		// setSelection alone fires no event, so the click that follows is what runs the page's
		// listener for the checkbox.
		useDefault.setSelection(false);
		click(useDefault);
		// The second Text in widget order is taken as the directory field; the first is the
		// project name, as the tests use it.
		return find(shell, Text.class).get(1);
	}

	@Test
	public void play1ProjectIsAJavaProjectFromTheInstallTemplates() throws Exception {
		IProject project = newPlayProject("shop", PLAY1, null);

		assertTrue(project.isOpen());
		assertTrue(project.hasNature(JavaCore.NATURE_ID));
		assertTrue(file(project, "app/controllers/Application.java").isFile());
		assertTrue(file(project, "test/BasicTest.java").isFile());
		// The version file holds one key=value line with the chosen version and no trailing
		// newline.
		assertEquals("Play Framework Version=1.2.5", read(file(project, "version")));
		String conf = read(file(project, "conf/application.conf"));
		assertTrue(conf, conf.contains("application.name=shop\n"));
		// The generated secret must be exactly 64 letters or digits on its own line.
		assertTrue(conf, conf.matches("(?s).*application.secret=[A-Za-z0-9]{64}\n.*"));
		// The classpath points at the Play jar inside the configured install directory.
		assertTrue(read(file(project, ".classpath")).contains(install(PLAY1) + "/framework/play-1.2.5.jar"));
		// The project also gets three launch configurations under eclipse/, each named after the
		// project.
		assertTrue(file(project, "eclipse/shop.launch").isFile());
		assertTrue(file(project, "eclipse/Test shop.launch").isFile());
		assertTrue(file(project, "eclipse/Connect JPDA to shop.launch").isFile());
	}

	@Test
	public void play2ProjectsHoldTheirKindsSkeletonAndWhatEclipsifyWrote() throws Exception {
		IProject java = newPlayProject("blog", PLAY2, "Java application");
		// The "empty project" kind gets no app directory but still gets a build file, a .project
		// and a version file.
		IProject empty = newPlayProject("bare", PLAY2, "empty project");

		assertTrue(file(java, "app/controllers/Application.java").isFile());
		assertTrue(read(file(java, "project/Build.scala")).contains("val appName         = \"blog\""));
		assertTrue(read(file(java, "project/plugins.sbt")).contains("% \"2.0.4\")"));
		assertTrue(read(file(java, ".classpath")).contains("<classpathentry kind=\"src\" path=\"app\"/>"));
		assertTrue(java.hasNature(JavaCore.NATURE_ID));

		assertFalse(file(empty, "app").exists());
		assertTrue(read(file(empty, "project/Build.scala")).contains("\"bare\""));
		assertTrue(read(file(empty, ".project")).contains("<name>bare</name>"));
		// Both Play 2 kinds share the version file and a quoted 64-character secret.
		for (IProject project : new IProject[] { java, empty }) {
			assertEquals("Play Framework Version=2.0.4", read(file(project, "version")));
			String conf = read(file(project, "conf/application.conf"));
			assertTrue(conf, conf.matches("(?s).*application.secret=\"[0-y/]{64}\"\n.*"));
		}
	}

	@Test
	public void aProjectInAChosenDirectoryLivesInThatDirectory() throws Exception {
		// A temporary directory outside the workspace, so the custom-location branch of
		// performFinish is taken.
		File directory = Files.createTempDirectory("custom").toFile();
		WizardDialog dialog = newProjectWizard();
		Shell shell = dialog.getShell();
		find(shell, Text.class).get(0).setText("custom");
		select(find(shell, Combo.class).get(0), PLAY2);
		Text location = chooseDirectory(shell);
		// After "Use default" is unchecked, the directory field starts out empty.
		assertEquals("", location.getText());
		location.setText(directory.getPath());
		click(button(shell, "Finish"));

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("custom");
		// With a custom location the project lives in the directory itself, not in a subdirectory
		// named after the project.
		assertEquals(directory, project.getLocation().toFile());
		assertTrue(read(new File(directory, "project/Build.scala")).contains("\"custom\""));
		assertTrue(read(new File(directory, ".project")).contains("<name>custom</name>"));
	}

	@Test
	public void aDirectoryTheWorkspaceRefusesIsReportedAndTheWizardStaysOpen() throws Exception {
		WizardDialog dialog = newProjectWizard();
		Shell shell = dialog.getShell();
		try {
			find(shell, Text.class).get(0).setText("inside");
			// The directory sits in the workspace root but has a different name from the project;
			// the workspace rejects that description, performFinish shows the CoreException text
			// in a "PlayTools" box and returns false, so the wizard stays open.
			chooseDirectory(shell).setText(new File(Platform.getLocation().toFile(), "elsewhere").getPath());
			// The message handler is queued before Finish because the error box opens during the
			// click.
			StringBuilder said = message("PlayTools");
			click(button(shell, "Finish"));

			assertTrue(said.toString(), said.toString().contains("Invalid project description"));
			assertFalse(shell.isDisposed());
		} finally {
			dialog.close();
		}
	}

	@Test
	public void anEmptyProjectNameKeepsFinishDisabled() throws Exception {
		WizardDialog dialog = newProjectWizard();
		Shell shell = dialog.getShell();
		try {
			Text name = find(shell, Text.class).get(0);
			name.setText("x");
			// Any non-empty name enables Finish; clearing the name sets the page error and
			// disables Finish again.
			assertTrue(button(shell, "Finish").getEnabled());
			name.setText("");
			assertEquals("Project name is empty", dialog.getCurrentPage().getErrorMessage());
			assertFalse(button(shell, "Finish").getEnabled());
		} finally {
			dialog.close();
		}
	}
}
