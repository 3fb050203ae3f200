/*
 * The application thread waits inside the IDE workbench's start, while the workbench, once it is
 * up, calls runTests on another thread. That thread hands the JUnit run to the UI thread and
 * shares the outcome through the volatile result field, which start reads after the workbench has
 * closed.
 */
package org.braritra.playtools.tests.harness;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.ITestHarness;
import org.eclipse.ui.testing.TestableObject;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts the IDE workbench (org.eclipse.ui.ide.workbench); once it is up, runs every *Test class of this
 * bundle with JUnit 4 in the UI thread, closes the workbench, and returns 0 (all passed) or 1 as exit code.
 * Same hook as PDE's UITestApplication / Tycho's useUIHarness: PlatformUI.getTestableObject().
 */
public class UiTestApplication implements IApplication, ITestHarness {
    /**
     * Set in start before the workbench runs and used again by runTests.
     */
    private TestableObject testable;
    /**
     * Written on the UI thread by runAll and read on the application thread after the workbench
     * closes; it stays null if the run never finished, which makes the exit code 1.
     */
    private volatile Result result;

    @Override
    public Object start(IApplicationContext context) throws Exception {
        // Creates the run class of the first application element registered under that id.
        IApplication ide = (IApplication) Platform.getExtensionRegistry()
                .getExtension(Platform.PI_RUNTIME, Platform.PT_APPLICATIONS, "org.eclipse.ui.ide.workbench")
                .getConfigurationElements()[0].getChildren("run")[0].createExecutableExtension("class");
        testable = PlatformUI.getTestableObject();
        // Set before the workbench starts so that it calls this harness's runTests.
        testable.setTestHarness(this);
        ide.start(context); // returns when the workbench closes
        // EXIT_OK is 0; a missing or failed result gives 1.
        return result != null && result.wasSuccessful() ? EXIT_OK : Integer.valueOf(1);
    }

    @Override
    public void stop() {
    }

    @Override
    public void runTests() { // called by the workbench, in a non-UI thread, once it has started
        testable.testingStarting();
        try {
            // runTest runs the JUnit run on the UI thread, as the TestUi helpers need.
            testable.runTest(() -> result = runAll());
            // Saves the workspace before testingFinished closes the workbench.
            ResourcesPlugin.getWorkspace().save(true, null);
        } catch (CoreException e) {
            e.printStackTrace();
        } finally {
            testable.testingFinished(); // closes the workbench
        }
    }

    private Result runAll() {
        List<Class<?>> classes = new ArrayList<>();
        Bundle bundle = FrameworkUtil.getBundle(getClass());
        // Recursive search of the bundle; it returns null when nothing matches, which the loop
        // below allows for.
        Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
        try {
            while (entries != null && entries.hasMoreElements()) {
                String path = entries.nextElement().getPath();
                // Drops the leading slash and the .class suffix, so
                // /org/braritra/playtools/tests/EclipsifyTest.class becomes
                // org.braritra.playtools.tests.EclipsifyTest.
                String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
                // Names with $ belong to nested classes and are not run as tests.
                if (!name.contains("$")) classes.add(bundle.loadClass(name));
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        JUnitCore junit = new JUnitCore();
        junit.addListener(new TextListener(System.out));
        Result r = junit.run(classes.toArray(new Class<?>[0]));
        // Errors are printed as 0 because the failure count already includes tests that threw.
        System.out.printf("Tests run: %d, Failures: %d, Errors: 0, Skipped: %d%n",
                r.getRunCount(), r.getFailureCount(), r.getIgnoreCount());
        System.out.printf("%d passed, %d failed%n", r.getRunCount() - r.getFailureCount(), r.getFailureCount());
        System.out.flush();
        return r;
    }
}
