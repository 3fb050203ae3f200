/*
 * Drives the Play preference page in a preference dialog that each test opens without blocking.
 * Install rows are added through the page's location dialog, then the tests check what the page
 * stored under P_PATH_PLAY and what PlayToolsUtil reads back from it. openPage clears the stored
 * rows first, so every test starts with none, and closePage closes the dialog unless a button
 * already has.
 */
package org.braritra.playtools.tests;

import static org.braritra.playtools.tests.TestUi.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.braritra.playtools.PlayToolsPlugin;
import org.braritra.playtools.preferences.PreferenceConstants;
import org.braritra.playtools.util.PlayToolsUtil;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Play preference page: install rows added through its dialog, stored, and read back by PlayToolsUtil. */
public class PreferencesTest {

	/**
	 * Id of the page; it is also passed as the only page the dialog shows.
	 */
	private static final String PAGE = "org.braritra.playtools.preferences.PlayPreferencePage";
	private static final String LOCATION_DIALOG = "Play Install Directory Select";

	private PreferenceDialog dialog;

	@Before
	public void openPage() {
		// Stored rows are cleared before the page opens, so the page starts with an empty table.
		setInstalls("");
		dialog = PreferencesUtil.createPreferenceDialogOn(window().getShell(), PAGE, new String[] { PAGE }, null);
		// Without blocking, open returns at once and the test can keep driving the dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
	}

	@After
	public void closePage() {
		// The shell is already disposed when "Apply and Close" has been pressed.
		if (dialog.getShell() != null && !dialog.getShell().isDisposed()) {
			dialog.close();
		}
	}

	/**
	 * The location dialog's handler is queued before Add is clicked, because the dialog opens
	 * during that click.
	 */
	private void add(String directory) {
		answer(LOCATION_DIALOG, shell -> {
			// type fires FocusOut after setting the text, as leaving the field would.
			type(find(shell, Text.class).get(0), directory);
			click(button(shell, "OK"));
		});
		click(button(dialog.getShell(), "Add"));
	}

	@Test
	public void installRowsStoredThroughThePageAreReadBackByVersion() {
		add(install(PLAY1));
		add(install(PLAY2));
		click(button(dialog.getShell(), "Apply and Close"));

		String stored = PlayToolsPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.P_PATH_PLAY);
		// Rows come back in the order they were added.
		assertArrayEquals(new String[] { PLAY1, PLAY2 }, PlayToolsUtil.parseLocationVersion(stored));
		assertEquals(install(PLAY1), PlayToolsUtil.getPlayRootPath(PLAY1));
		assertEquals(install(PLAY2), PlayToolsUtil.getPlayRootPath(PLAY2));
		// Each install row holds the port the page assigned it: 8000 for the first row and 9999
		// for the second.
		assertEquals("8000", PlayToolsUtil.getServerPort(PLAY1));
		assertEquals("9999", PlayToolsUtil.getServerPort(PLAY2));
		// A version with no configured row gives an empty path.
		assertEquals("", PlayToolsUtil.getPlayRootPath("1.2.4"));
	}

	@Test
	public void aRowAddedAfterRestoreDefaultsIsStored() {
		// Restore Defaults runs first, so the row below is added to a page that has just been
		// reset.
		click(button(dialog.getShell(), "Restore Defaults"));
		add(install(PLAY1));
		click(button(dialog.getShell(), "Apply and Close"));

		String stored = PlayToolsPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.P_PATH_PLAY);
		assertArrayEquals(new String[] { PLAY1 }, PlayToolsUtil.parseLocationVersion(stored));
	}

	@Test
	public void aDirectoryThatIsNotAPlayInstallIsRefused() throws Exception {
		String notPlay = Files.createTempDirectory("not-play").toString();
		// An empty directory holds no Play version, so this empty result is what the page gets for
		// it.
		assertEquals("", PlayToolsUtil.searchPlayVersion(notPlay));

		StringBuilder said = new StringBuilder();
		boolean[] stayedOpen = { false };
		answer(LOCATION_DIALOG, shell -> {
			type(find(shell, Text.class).get(0), notPlay);
			// The error box is answered by a handler queued before OK, since it opens during that
			// click.
			answer("Play Framework Install Directory", error -> said.append(labels(error)));
			click(button(shell, "OK"));
			// The refusal leaves the location dialog open; the test then cancels it.
			stayedOpen[0] = !shell.isDisposed();
			click(button(shell, "Cancel"));
		});
		click(button(dialog.getShell(), "Add"));

		assertTrue(said.toString(), said.toString().contains("Play Framework installation directory not done"));
		assertTrue(stayedOpen[0]);
		Shell shell = dialog.getShell();
		// No row was added, so the table is empty and Edit stays disabled.
		assertEquals(0, find(shell, Table.class).get(0).getItemCount());
		assertFalse(button(shell, "Edit").getEnabled());
	}
}
