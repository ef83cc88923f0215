/*
 * Robolectric tests drive MainActivity and UserFilesActivity through AppTest's helpers (launch,
 * click, type, next, press) to save, load and delete named userfiles, and to check that Back on an
 * edited set offers to save it. Results are checked against the files in Global.storagePath and
 * Global.storagePathEx, against shared preferences, and against static Global state that both
 * activities read and write. UserFilesActivity is reached only by clicking on main and then taking
 * next(main), and each test finishes it before going on.
 */
package com.pritarel.chairgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** User files, and MainActivity's Back asking to save a changed set. */
public class UserFilesTest extends AppTest {

	/** Launch with the storage permission granted, so the backup copy is made. */
	private static MainActivity launchWithStorage() throws Exception {
		// The permission is granted before launch so that Global.canUseStorage is already true
		// when it is asserted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = launch();
		assertTrue(Global.canUseStorage);
		return main;
	}

	/** Opens UserFilesActivity from the main screen and saves the four setups under {@code name}. */
	private static UserFilesActivity save(MainActivity main, String name) throws Exception {
		click(main, R.id.butUSERFILES);
		UserFilesActivity uf = (UserFilesActivity) next(main);
		type(uf, R.id.userfileName, name);
		click(uf, R.id.butADD);
		return uf;
	}

	@SuppressWarnings("unchecked")
	private static int row(UserFilesActivity uf, String name) {
		// ArrayAdapter.getPosition gives -1 when the name is not in the list.
		return ((ArrayAdapter<String>) uf.getListAdapter()).getPosition(name);
	}

	private static void load(MainActivity main, String name) throws Exception {
		click(main, R.id.butUSERFILES);
		UserFilesActivity uf = (UserFilesActivity) next(main);
		// Clicking a row loads that set and closes the file list, which the next assert checks.
		uf.getListView().performItemClick(null, row(uf, name), 0);
		assertTrue(uf.isFinishing());
		// Resuming main makes the next asserts read fields filled from the loaded set.
		resume(main);
	}

	@Test
	public void saveTwoSetsLoadEachDeleteOneWithBackup() throws Exception {
		MainActivity main = launchWithStorage();
		type(main, R.id.editMV, "700");
		type(main, R.id.editPName, "Alpha pellet");
		Locale was = Locale.getDefault();
		Locale.setDefault(new Locale("ar", "EG"));	// saved in a locale with digits of its own, it still loads
		try {
			save(main, "Alpha").finish();
		} finally {
			Locale.setDefault(was);
		}
		type(main, R.id.editMV, "900");
		type(main, R.id.editPName, "Beta pellet");
		UserFilesActivity uf = save(main, "Beta");
		// A successful save clears the name box, and textView1 shows the saved name as current.
		assertEquals("", text(uf, R.id.userfileName));
		assertTrue(text(uf, R.id.textView1), text(uf, R.id.textView1).startsWith("Current: Beta "));
		assertEquals(2, uf.getListAdapter().getCount());
		for (String n : new String[] { "Alpha", "Beta" }) {
			// With storage granted, each save must also write a copy to storagePathEx with the
			// same bytes.
			File f = new File(Global.storagePath, n), copy = new File(Global.storagePathEx, n);
			assertTrue(n, f.isFile() && copy.isFile());
			assertEquals(new String(Files.readAllBytes(f.toPath())), new String(Files.readAllBytes(copy.toPath())));
		}
		uf.finish();

		load(main, "Alpha");
		assertEquals("700", text(main, R.id.editMV));
		assertEquals("Alpha pellet", text(main, R.id.editPName));
		assertEquals("Alpha", Global.PresetName);
		// A freshly loaded set counts as unchanged.
		assertFalse(Global.hasChanged());
		load(main, "Beta");
		assertEquals("900", text(main, R.id.editMV));
		assertEquals("Beta pellet", text(main, R.id.editPName));
		assertEquals("Beta", Global.PresetName);

		// an empty name is refused with a hint; nothing is written
		click(main, R.id.butUSERFILES);
		uf = (UserFilesActivity) next(main);
		// Blank text made only of spaces is refused, just as an empty name is.
		type(uf, R.id.userfileName, "  ");
		click(uf, R.id.butADD);
		assertEquals("Type a name for the userfile first.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, uf.getListAdapter().getCount());

		// long press asks, Yes deletes
		ListView lv = uf.getListView();
		// The listener is called directly with the row of "Alpha", so no view is needed.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, row(uf, "Alpha"), 0);
		assertEquals("Delete userfile:\n\"Alpha\"?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(Global.storagePath, "Alpha").exists());
		assertEquals(1, uf.getListAdapter().getCount());
		assertEquals("Beta", uf.getListAdapter().getItem(0));
	}

	@Test
	public void backOnChangedSetAsksAndYesSavesUserfileAndSettings() throws Exception {
		MainActivity main = launchWithStorage();
		// Nothing has been typed yet, so Back closes at once.
		main.onBackPressed();
		assertTrue("unchanged set leaves without asking", main.isFinishing());

		main = launch();
		type(main, R.id.editMV, "850");
		main.onBackPressed();
		assertFalse(main.isFinishing());
		// "DataSet" is offered as the name when the set is saved from Back.
		assertEquals("Save as a new userfile:\n\"DataSet\"?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		File f = new File(Global.storagePath, "DataSet");
		String saved = new String(Files.readAllBytes(f.toPath()));
		// The set is written as key=value lines, with MV0 given as a float.
		assertTrue(saved, saved.contains("MV0=850.0\n"));
		assertTrue(new File(Global.storagePathEx, "DataSet").isFile());
		Context c = RuntimeEnvironment.getApplication();
		// Saving from Back also stores the set's values in the "settings" preferences.
		assertEquals(850f, c.getSharedPreferences("settings", Context.MODE_PRIVATE).getFloat("MV0", 0), 0.01f);
		// the saved set counts as unchanged, also after a new start
		main = restart(main);
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** A userfile that cannot be written is said so and not taken as saved. */
	@Test
	public void failedWriteIsReportedAndNotTakenAsSaved() throws Exception {
		MainActivity main = launch();
		type(main, R.id.editMV, "850");
		UserFilesActivity uf = save(main, "1/2 inch");	// the slash names a folder that isn't there
		assertEquals("Userfile not saved.", ShadowToast.getTextOfLatestToast());
		// After the failed write, the current set stays "DataSet" and is still marked as changed.
		assertTrue(text(uf, R.id.textView1).startsWith("Current: DataSet (changed)"));
		uf.finish();
		// File.delete removes a folder only when it is empty, so this check also proves that
		// nothing was written there.
		assertTrue(Global.storagePath.delete());	// the userfile folder is gone
		main.onBackPressed();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Userfile not saved.", ShadowToast.getTextOfLatestToast());
		// The failed save leaves main open, so no edits are lost.
		assertFalse(main.isFinishing());
	}
}
