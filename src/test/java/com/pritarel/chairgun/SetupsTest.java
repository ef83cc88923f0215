/*
 * Drives MainActivity and the screens it opens through the AppTest helpers, then checks both the
 * view texts and the shared static arrays in Global that those screens write, indexed by setup 0
 * to 3. Each test starts from launch(), and a click that opens a dialog is followed by pick or
 * press to choose in it. A child screen hands its result back only when MainActivity is resumed,
 * so resume or restart comes before the main screen is read again. Global keeps the last state an
 * action left, which is what the assertions on it rely on.
 */
package com.pritarel.chairgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Setups on MainActivity and the screens it opens: switching and lock, reset and standard clicks,
 * drag function, preferences, a new start and hints, and the userfile state rules.
 */
public class SetupsTest extends AppTest {

	/** Row n of a results box or of the units column. */
	private static String row(Activity a, int id, int n) {
		// Splits the view text on newlines and takes entry n, so asking past the last row throws.
		// In the tests below row 2 of the results box is read as POI, row 6 as drift and row 8 as
		// velocity.
		return text(a, id).split("\n")[n];
	}

	@Test
	public void swipesSwitchFourSetupsAndLockStopsThem() throws Exception {
		MainActivity main = launch();
		((EditText) main.findViewById(R.id.editMV)).setText("700");	// not confirmed: the swipe takes it along
		// A swipe of -200 moves to the next setup and +200 to the previous one, wrapping at the
		// ends: from Setup 2 two +200 swipes go to Setup 1 and then Setup 4.
		swipe(main, -200);
		assertEquals("ChairGun - Main Page (Setup 2)", main.getTitle().toString());
		assertEquals("790", text(main, R.id.editMV));
		swipe(main, 200);
		swipe(main, 200);
		assertEquals("ChairGun - Main Page (Setup 4)", main.getTitle().toString());
		assertEquals("810", text(main, R.id.editMV));
		swipe(main, -200);
		assertEquals("ChairGun - Main Page (Setup 1)", main.getTitle().toString());
		assertEquals("700", text(main, R.id.editMV));
		// Setup 2's stored velocity is still 790, so the unconfirmed 700 only went along with
		// Setup 1.
		assertEquals(790, Global.MV[1], 0);

		click(main, R.id.butTOOLBOX);
		// Item 5 of the toolbox dialog toggles the lock, and its label flips from ON before
		// locking to OFF after it.
		assertEquals("Profile lock ON", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getItems()[5]);
		pick(5);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.pageTurner).getVisibility());
		swipe(main, -200);
		swipe(main, 200);
		swipe(main, 200);
		// With the lock on, none of the three swipes moves off setup index 0.
		assertEquals(0, Global.setup);
		assertEquals("700", text(main, R.id.editMV));
		click(main, R.id.butTOOLBOX);
		assertEquals("Profile lock OFF", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getItems()[5]);
	}

	@Test
	public void resetAndStandardClicksRecomputeResults() throws Exception {
		MainActivity main = launch();
		String target = text(main, R.id.textTarget);
		type(main, R.id.editINC, "30");
		assertNotEquals(target, text(main, R.id.textTarget));
		click(main, R.id.butRESET);
		// Reset item 0 clears the incline, item 1 restores the atmosphere defaults and item 2
		// clears the wind speed; after each one the target results match the launch text again.
		pick(0);
		assertEquals("0", text(main, R.id.editINC));
		assertEquals(target, text(main, R.id.textTarget));

		type(main, R.id.editTEMP, "95");
		type(main, R.id.editPRES, "28.50");
		type(main, R.id.editRH, "90");
		assertNotEquals(target, text(main, R.id.textTarget));
		click(main, R.id.butRESET);
		pick(1);
		assertEquals("68", text(main, R.id.editTEMP));
		assertEquals("29.95", text(main, R.id.editPRES));
		assertEquals("0", text(main, R.id.editALT));
		assertEquals("50", text(main, R.id.editRH));
		assertEquals(target, text(main, R.id.textTarget));

		assertTrue(Math.abs(Float.parseFloat(row(main, R.id.textTarget, 6))) > 0.1f);	// drift in the default crosswind
		click(main, R.id.butRESET);
		pick(2);
		assertEquals("0", text(main, R.id.editWS));
		assertEquals(0, Float.parseFloat(row(main, R.id.textTarget, 6)), 0.05f);

		click(main, R.id.butCLICKS);
		pick(2);	// 1/10 mil
		// A tenth of a mil is about 0.3438 MOA, so a click is worth 1 / 0.3438 ≈ 2.9088 clicks per
		// MOA.
		assertEquals("2.9088", text(main, R.id.editCPMOA));
		// Clicks at the target range are the negated clicks-per-MOA times the MOA correction at
		// that range.
		assertEquals(-2.9088f * Global.moa[0][Global.TR], Global.clicks[0][Global.TR], 1e-3f);
	}

	@Test
	public void dragFunctionChangesCurveLabelAndResults() throws Exception {
		MainActivity main = launch();
		swipe(main, -200);
		// Velocity at the target for Setup 2, taken before the drag curve changes.
		float velocity = Float.parseFloat(row(main, R.id.textTarget, 8));
		assertEquals("BC [G1]", text(main, R.id.TextView02));
		click(main, R.id.butCD);
		NewProfileActivity np = (NewProfileActivity) next(main);
		ListView lv = np.getListView();
		// The picker lists exactly one item per drag profile description.
		assertEquals(Global.ProfileDescriptions.length, lv.getCount());
		int sphere = -1;
		for (int i = 0; i < lv.getCount(); i++) {
			// Keeps the last item whose text starts with "GS "; if none matched, sphere would stay
			// -1 and the click would fail.
			if (lv.getItemAtPosition(i).toString().startsWith("GS ")) sphere = i;
		}
		shadowOf(lv).performItemClick(sphere);
		assertTrue(np.isFinishing());
		resume(main);
		// Only Setup 2's curve takes the picked index; Curve[0] holds 1.
		assertEquals(sphere, Global.Curve[1]);
		assertEquals(1, Global.Curve[0]);
		assertEquals("BC [GS]", text(main, R.id.TextView02));
		// a sphere drags more than a diabolo of the same BC, so it arrives slower
		assertTrue(Float.parseFloat(row(main, R.id.textTarget, 8)) < velocity);
	}

	@Test
	public void preferencesChangeTheMainScreenAreSavedAndReset() throws Exception {
		MainActivity main = launch();
		click(main, R.id.butPellets);	// the pellet database goes to its own file
		PelletsActivity pellets = (PelletsActivity) next(main);
		// The pellet file lives under the app's own "pellet_db" directory, so the later reset can
		// be checked by its existence.
		File db = new File(pellets.getDir("pellet_db", 0), "pellets.tsv");
		assertTrue(db.exists());
		pellets.onBackPressed();

		PrefsActivity prefs = openPrefs(main);
		click(prefs, R.id.metricCheckbox);
		click(prefs, R.id.metricCheckbox);	// metric and back: the ranges are as they were
		for (int id : new int[] { R.id.temperatureCheckbox, R.id.mBarCheckbox, R.id.cmCheckbox, R.id.cmDrift, R.id.targetCheckbox }) {
			click(prefs, id);
		}
		click(prefs, R.id.butLHS);
		pick(2);
		// LHS item 2 is "Leave Blank", which is stored as LHSmode 2 below.
		assertEquals("Current Reticle LHS:\n\"Leave Blank\"", text(prefs, R.id.textLHS));
		resume(main);
		// The ranges stay 40 and 50 in yards, since metric was ticked and then unticked.
		assertEquals("40", text(main, R.id.editZR));
		assertEquals("50", text(main, R.id.editTR));
		assertEquals("\u00B0C", text(main, R.id.uTMP));
		// 68 °F is shown as 20 °C.
		assertEquals("20", text(main, R.id.editTEMP));
		assertEquals("mB", text(main, R.id.uPRES));
		assertEquals("1013", text(main, R.id.editPRES));
		assertEquals("cm", row(main, R.id.textUnits, 2));
		assertEquals("cm", row(main, R.id.textUnits, 6));
		// POI is held in inches and shown in centimetres: the inch value at the target range times
		// 2.54.
		assertEquals(Global.poi[0][Global.TR] * 2.54f, Float.parseFloat(row(main, R.id.textTarget, 2)), 0.01f);
		assertTrue(Global.ShowTarget);
		assertEquals(2, Global.LHSmode);

		prefs = openPrefs(main);
		click(prefs, R.id.metricCheckbox);
		resume(main);
		assertEquals("m/s", text(main, R.id.uMV));
		assertEquals("m", text(main, R.id.uZR));
		// 780 ft/s × 0.3048 ≈ 237.7 m/s and 40 yd × 0.9144 ≈ 36.6 m, within the given tolerances.
		assertEquals(780 * 0.3048f, Float.parseFloat(text(main, R.id.editMV)), 0.5f);
		assertEquals(40 * 0.9144f, Float.parseFloat(text(main, R.id.editZR)), 1);

		// the ticks are saved as they are made: a new start keeps them
		main = restart(main);
		assertEquals("m/s", text(main, R.id.uMV));
		assertTrue(Global.AlwaysC && Global.PinmBar && Global.POIincm && Global.DRIFTincm && Global.ShowTarget);

		// the three resets
		type(main, R.id.editMV, "300");
		prefs = openPrefs(main);
		click(prefs, R.id.butRESET);
		pick(1);	// all setups to current
		for (int s = 1; s < 4; s++) {
			// After item 1, each other setup holds Setup 1's values, including the typed 300, and
			// the same POI at the target range.
			assertEquals(Global.MV[0], Global.MV[s], 0);
			assertEquals(Global.ZR[0], Global.ZR[s], 0);
			assertEquals(Global.SH[0], Global.SH[s], 0);
			assertEquals(Global.RetID[0], Global.RetID[s]);
			assertEquals(Global.poi[0][Global.TR], Global.poi[s][Global.TR], 0);
		}
		click(prefs, R.id.butRESET);
		pick(0);	// pellet database
		// The pellet reset deletes the database file and leaves no pellets counted.
		assertFalse(db.exists());
		assertEquals(0, Global.nPellets);
		click(prefs, R.id.butRESET);
		pick(2);	// all settings
		for (int id : new int[] { R.id.metricCheckbox, R.id.temperatureCheckbox, R.id.mBarCheckbox, R.id.cmCheckbox, R.id.cmDrift, R.id.targetCheckbox }) {
			assertFalse(((CompoundButton) prefs.findViewById(id)).isChecked());
		}
		resume(main);
		// Resetting all settings returns to Setup 1 and each setup's defaults: 780 and 40 for
		// Setup 1, 790 and 39 for Setup 2, so the typed 300 is gone.
		assertEquals("ChairGun - Main Page (Setup 1)", main.getTitle().toString());
		assertEquals("ft/s", text(main, R.id.uMV));
		assertEquals("780", text(main, R.id.editMV));
		assertEquals("40", text(main, R.id.editZR));
		assertEquals("50", text(main, R.id.editTR));
		assertEquals("29.95", text(main, R.id.editPRES));
		assertEquals("68", text(main, R.id.editTEMP));
		assertEquals("Inch", row(main, R.id.textUnits, 2));
		swipe(main, -200);
		assertEquals("790", text(main, R.id.editMV));
		assertEquals("39", text(main, R.id.editZR));
	}

	@Test
	public void changesSurviveANewStart() throws Exception {
		MainActivity main = launch();
		type(main, R.id.editMV, "850");
		type(main, R.id.editWS, "12");
		swipe(main, -200);
		main.onBackPressed();
		press(DialogInterface.BUTTON_NEGATIVE);	// don't save a userfile; the settings are kept anyway
		assertTrue(main.isFinishing());

		main = restart(main);
		assertEquals("ChairGun - Main Page (Setup 2)", main.getTitle().toString());
		// The new start opens on the setup last shown, and wind speed typed on Setup 1 shows on
		// Setup 2, so the environment is shared by the setups.
		assertEquals("12", text(main, R.id.editWS));
		swipe(main, 200);
		assertEquals("850", text(main, R.id.editMV));
		// The zero label's hint ends with "(changed)" while setups differ from the loaded
		// userfile.
		assertTrue(hint(main.findViewById(R.id.textZero)).endsWith("(changed)"));
	}

	@Test
	public void longPressShowsEachControlsOwnHint() throws Exception {
		MainActivity main = launch();
		assertEquals("Open Pellet Database", hint(main.findViewById(R.id.butPellets)));
		assertEquals("Velocity of projectile at muzzle", hint(main.findViewById(R.id.editMV)));
		Set<String> hints = new HashSet<String>();
		for (int id : new int[] { R.id.butPellets, R.id.butRESET, R.id.butCLICKS, R.id.butCD, R.id.butUSERFILES, R.id.butRETICLES,
				R.id.butGRAPHS, R.id.butTABLES, R.id.butTOOLBOX, R.id.editPName, R.id.editWT, R.id.editBC, R.id.editMV, R.id.editSH,
				R.id.editZR, R.id.editINC, R.id.editWS, R.id.editWA, R.id.editTEMP, R.id.editPRES, R.id.editCPMOA, R.id.editALT,
				R.id.editRH, R.id.editTR, R.id.textZero }) {
			// HashSet.add returns false on a repeated hint, and the resource entry name in the
			// message tells which control repeated it.
			assertTrue(main.getResources().getResourceEntryName(id), hints.add(hint(main.findViewById(id))));
		}
	}

	/** hasChanged counts only the setups and is cleared by a userfile save; the save clamps what it writes. */
	@Test
	public void userfileSaveClampsValuesAndClearsTheChangedMark() throws Exception {
		MainActivity main = launch();
		View zero = main.findViewById(R.id.textZero);
		// With nothing changed the hint ends in the file name and a trailing space, with no
		// "(changed)" mark.
		assertEquals("Current Datafile: DataSet ", hint(zero));
		type(main, R.id.editWS, "12");	// the environment is not part of a userfile
		assertEquals("Current Datafile: DataSet ", hint(zero));
		type(main, R.id.editMV, "850");
		assertEquals("Current Datafile: DataSet (changed)", hint(zero));

		// values out of range, as an old settings file may hold them
		Global.MV[1] = 9000;
		Global.ZR[1] = 5;
		Global.SH[1] = 20;
		Global.BC[2] = 0.001f;
		Global.CPMOA[2] = 500;
		Global.Curve[2] = 9;
		Global.WT[3] = 1;
		Global.CAL[3] = 3;
		click(main, R.id.butUSERFILES);
		UserFilesActivity files = (UserFilesActivity) next(main);
		assertTrue(text(files, R.id.textView1).startsWith("Current: DataSet (changed)"));
		((EditText) files.findViewById(R.id.userfileName)).setText("field");
		click(files, R.id.butADD);
		String saved = new String(Files.readAllBytes(new File(Global.storagePath, "field").toPath()), StandardCharsets.UTF_8);
		// The save writes values within bounds: 9000 ft/s as 4000, zero range 5 as 10, sight
		// height 20 as 12, BC 0.001 as 0.005, clicks 500 as 100, curve 9 as the last profile
		// index, weight 1 as 4 and calibre 3 as 1.
		for (String line : new String[] { "MV0=850.0", "MV1=4000.0", "ZR1=10", "SH1=12.00", "BC2=0.0050", "CPMOA2=100.0000",
				"Curve2=" + (Global.ProfileDescriptions.length - 1), "WT3=4.000", "CAL3=1.000" }) {
			// Each entry is framed by newlines, so only a whole line matches.
			assertTrue(line, saved.contains("\n" + line + "\n"));
		}
		// After the save the new file is current and carries no changed mark.
		assertTrue(text(files, R.id.textView1).startsWith("Current: field \n"));
		// MainActivity rereads the current file name on resume, so its hint shows "field" with the
		// mark cleared.
		resume(main);
		assertEquals("Current Datafile: field ", hint(zero));
		assertEquals("850", text(main, R.id.editMV));
	}
}
