package org.braritra.playtools.tests;

import static org.braritra.playtools.tests.TestUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.stream.Stream;

import org.braritra.playtools.util.invoker.PlayInvoker;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/** Play > Start, Stop and Restart on the project selected in the Package Explorer. */
public class PlayServerTest {

	@Rule
	public ExternalResource projects = bothInstallsAndNoProjects();

	@After
	public void stopServer() {
		PlayInvoker.stopPlay();
		waitUntil(() -> servers().isEmpty(), 10000);
	}

	/**
	 * True once the root page answers with exactly the project name, within 20 seconds.
	 */
	private static boolean answers(String name) {
		return waitUntil(() -> name.equals(http()), 20000);
	}

	@Test
	public void startRefusesWithoutASelectedProjectOrItsInstall() throws Exception {
		IProject project = newPlayProject("orphan", PLAY1, null);
		// With nothing selected, Start must refuse with a message box instead of starting a
		// server.
		select(null);
		StringBuilder said = message("PlayTools");
		playMenu("PlayStartAction");
		assertTrue(said.toString(), said.toString().contains("to select Play Framework project"));

		// Only the Play 2 install stays configured, so no install can be found for this Play 1
		// project.
		setInstalls(PLAY2 + "\t" + install(PLAY2) + "\t9999\n");
		select(project);
		said = message("PlayTools");
		playMenu("PlayStartAction");
		assertTrue(said.toString(), said.toString().contains("Play Framework installation directory not done"));

		// Neither refusal may start a server, so waiting two seconds for one to appear has to time
		// out.
		assertFalse(waitUntil(() -> !servers().isEmpty(), 2000));
	}

	@Test
	public void startServesTheSelectedPlay1ProjectWithItsOutputInTheConsole() throws Exception {
		select(newPlayProject("web1", PLAY1, null));
		playMenu("PlayStartAction");

		assertTrue(answers("web1"));
		assertTrue(console(), waitUntil(() -> console().contains("web1 (Play stand-in) listening for HTTP on port 9000"), 5000));
	}

	@Test
	public void aPlay1InstallWithoutFrameworkLibStillMakesAndServesTheProject() throws Exception {
		// The Play 1 install is copied with framework/lib left out. Files.walk lists each
		// directory before its contents, so each directory is created before its files are copied;
		// the root maps to the temp directory itself, which REPLACE_EXISTING lets the copy
		// overwrite.
		Path from = Paths.get(install(PLAY1)), to = Files.createTempDirectory("play-nolib");
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				if (!path.startsWith(from.resolve("framework/lib"))) {
					Files.copy(path, to.resolve(from.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// Only the copy is configured for 1.2.5, so the project and the server both have to use
		// it.
		setInstalls(PLAY1 + "\t" + to + "\t8000\n");

		IProject project = newPlayProject("nolib", PLAY1, null);
		// The new project's classpath points into the copy, not into the original install.
		assertTrue(read(file(project, ".classpath")).contains(to + "/framework/play-1.2.5.jar"));
		select(project);
		playMenu("PlayStartAction");
		assertTrue(answers("nolib"));
	}

	@Test
	public void aPlay1ServerTheJvmCannotStartIsReportedInTheConsole() throws Exception {
		select(newPlayProject("nojava", PLAY1, null));
		// The default JVM is pointed at an empty directory during Start and restored in finally,
		// so later tests keep a working JVM.
		IVMInstall vm = JavaRuntime.getDefaultVMInstall();
		File home = vm.getInstallLocation();
		vm.setInstallLocation(Files.createTempDirectory("no-java").toFile());
		try {
			playMenu("PlayStartAction");
		} finally {
			vm.setInstallLocation(home);
		}
		// The failure shows up in the console, which is polled after the location has been
		// restored.
		assertTrue(console(), waitUntil(() -> console().contains("Unable to locate executable for " + vm.getName()), 5000));
	}

	@Test
	public void stopEndsThePlay2ServerAndDoesNothingWhenNoneRuns() throws Exception {
		select(newPlayProject("web2", PLAY2, "Java application"));
		playMenu("PlayStartAction");
		assertTrue(answers("web2"));

		playMenu("PlayStopAction");
		assertTrue(waitUntil(() -> servers().isEmpty(), 10000));
		// Once the server has stopped, nothing answers on port 9000.
		assertNull(http());
		// A second Stop with no server running must do nothing and start nothing.
		playMenu("PlayStopAction");
		assertTrue(servers().isEmpty());
	}

	@Test
	public void restartReplacesTheRunningServer() throws Exception {
		select(newPlayProject("web3", PLAY1, null));
		playMenu("PlayStartAction");
		assertTrue(answers("web3"));
		// Process ids of the first server, so the test can tell whether Restart replaced it.
		Set<Long> before = servers();

		playMenu("PlayRestartAction");
		assertTrue(answers("web3"));
		Set<Long> after = servers();
		// After Restart exactly one server runs, and its id is not among those seen before.
		assertEquals(1, after.size());
		assertFalse(before.containsAll(after));
	}
}
