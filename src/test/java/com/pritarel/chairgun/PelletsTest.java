/*
 * Exercises the pellet list, the pellet editor and the database file they write, comparing against
 * the bundled raw resource. Helpers read the shown list, raise the long-press options dialog by
 * calling its listener directly, and read the saved file from the app's private "pellet_db"
 * directory. The tests check that choices reach the main screen's fields, that accept, copy,
 * delete and cancel change the file as expected, that the file keeps ASCII digits and decimal
 * points under a locale with its own digits, and that a failed save raises one toast. The last
 * test checks which calibre section a pellet is filed under and the counts the update screen
 * shows.
 */
package com.pritarel.chairgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The pellet database and its editor, and the database rules behind them. */
public class PelletsTest extends AppTest {

	/**
	 * BUTTONS[s - 1] shows section s, matching the section numbers read by bundled().
	 */
	private static final int[] BUTTONS = { R.id.but177, R.id.but200, R.id.but220, R.id.but250, R.id.butBigBore };

	private static List<String> items(PelletsActivity p) {
		ListView lv = p.getListView();
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) l.add(lv.getItemAtPosition(i).toString());
		return l;
	}

	/** Long press on a pellet of the list shown: the options dialog. */
	private static AlertDialog longPress(PelletsActivity p, String name) {
		// The listener is called with the position of the name in the shown list; idling the main
		// looper runs posted work so the dialog exists before it is fetched.
		ListView lv = p.getListView();
		int i = items(p).indexOf(name);
		assertTrue(name, i >= 0);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, i);
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static EditPelletActivity edit(PelletsActivity p, String name) throws Exception {
		longPress(p, name);
		// The options dialog's positive button opens the editor for that pellet.
		press(DialogInterface.BUTTON_POSITIVE);
		return (EditPelletActivity) next(p);
	}

	private static String tsv(Activity a) throws Exception {
		// Mode 0 is Context.MODE_PRIVATE.
		return new String(Files.readAllBytes(new File(a.getDir("pellet_db", 0), "pellets.tsv").toPath()), StandardCharsets.UTF_8);
	}

	/** Names per section 1..5 of the bundled database, in the order a list shows them. */
	private static List<List<String>> bundled(Activity a) throws Exception {
		List<List<String>> sec = new ArrayList<List<String>>();
		// Six lists so that a section number from field 0 indexes directly; slot 0 only pads.
		for (int s = 0; s <= 5; s++) sec.add(new ArrayList<String>());
		BufferedReader br = new BufferedReader(new InputStreamReader(a.getResources().openRawResource(R.raw.pellets), StandardCharsets.UTF_8));
		for (String rec; (rec = br.readLine()) != null;) {
			// Blank lines and lines starting with ';' are not records.
			if (rec.length() > 0 && !rec.startsWith(";")) {
				String[] f = rec.split("\t");
				// Field 0 is the section and field 1 the name; trimming drops the trailing space
				// the file keeps after each name.
				sec.get(Integer.parseInt(f[0].trim())).add(f[1].trim());
			}
		}
		br.close();
		// Sorted because a list shows its names in name order, and the test compares whole lists.
		for (List<String> l : sec) Collections.sort(l);
		return sec;
	}

	private static float number(Activity a, int id) {
		return Float.parseFloat(text(a, id));
	}

	@Test
	public void pelletsListByCalibreTapUsesOneLongPressDeletesAndUses() throws Exception {
		MainActivity main = launch();
		click(main, R.id.butPellets);
		PelletsActivity p = (PelletsActivity) next(main);
		assertEquals("ChairGun - 0.177 Pellets", p.getTitle().toString());
		List<List<String>> db = bundled(p);
		for (int s = 1; s <= 5; s++) {
			// Each calibre button must show exactly its section's bundled names.
			click(p, BUTTONS[s - 1]);
			assertEquals(db.get(s), items(p));
		}
		click(p, R.id.but220);
		// A tap uses the pellet: the screen closes and main takes its name, weight, BC and the
		// 0.22 calibre.
		shadowOf(p.getListView()).performItemClick(items(p).indexOf("JSB Exact Jumbo"));
		assertTrue(p.isFinishing());
		resume(main);
		assertEquals("JSB Exact Jumbo", text(main, R.id.editPName));
		assertEquals("15.89", text(main, R.id.editWT));
		assertEquals("0.0330", text(main, R.id.editBC));
		assertEquals(0.22f, Global.CAL[0], 1e-6f);

		click(main, R.id.butPellets);
		p = (PelletsActivity) next(main);
		assertEquals("ChairGun - 0.22 Pellets", p.getTitle().toString());	// opens at the setup's calibre
		AlertDialog d = longPress(p, "RWS Superdome");
		assertEquals("Do what with:\n\"RWS Superdome\" ?", shadowOf(d).getMessage().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		// Delete removes only the record in the shown 0.22 section; the 0.177 record of the same
		// name stays in the file.
		assertFalse(items(p).contains("RWS Superdome"));
		assertFalse(tsv(p).contains("RWS Superdome \t0.220"));
		assertTrue(tsv(p).contains("RWS Superdome \t0.177"));
		d = longPress(p, "Crosman Premier");
		assertEquals("Do what with:\n\"Crosman Premier\" ?", shadowOf(d).getMessage().toString());
		// The neutral button uses the pellet, like a tap.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(p.isFinishing());
		resume(main);
		assertEquals("Crosman Premier", text(main, R.id.editPName));
		assertEquals("14.30", text(main, R.id.editWT));
		assertEquals("0.0300", text(main, R.id.editBC));
	}

	@Test
	public void editPelletAcceptAddDeleteCancelWritePelletsFile() throws Exception {
		MainActivity main = launch();
		click(main, R.id.butPellets);
		PelletsActivity p = (PelletsActivity) next(main);
		EditPelletActivity e = edit(p, "JSB Exact");
		assertEquals("JSB Exact", text(e, R.id.editPelletName));
		assertEquals("8.44", text(e, R.id.editWT));
		assertEquals("0.177", text(e, R.id.editCAL));
		assertEquals("0.0210", text(e, R.id.editBC));
		// sectional density: pounds over calibre squared; form factor: that over the BC
		float sd = 8.44f / 7000 / (0.177f * 0.177f);
		assertEquals(sd, number(e, R.id.txtSD), 1e-4f);
		assertEquals(sd / 0.021f, number(e, R.id.txtFF), 1e-3f);
		float retained = number(e, R.id.txtRV);
		// The retained velocity is shown as a percentage, here between 90 and 100.
		assertTrue(retained > 90 && retained < 100);
		type(e, R.id.editBC, "0.0105");
		assertTrue(number(e, R.id.txtRV) < retained);	// a lower BC keeps less of its velocity
		// Halving the BC doubles the form factor to about 3.665.
		assertEquals(2 * sd / 0.021f, number(e, R.id.txtFF), 2e-3f);
		type(e, R.id.editPelletName, "JSB Test");
		set(e, R.id.editWT, "9");	// Accept takes it without the keyboard's Done
		click(e, R.id.butAccept);
		assertTrue(e.isFinishing());
		String file = tsv(p);
		// A record is section, name with trailing space, calibre with 3 decimals, weight with 3
		// and BC with 4, tab-separated; the leading "\n" keeps the match to a whole line, and
		// Accept replaces the edited record rather than adding one.
		assertTrue(file, file.contains("\n1\tJSB Test \t0.177\t9.000\t0.0105\n"));
		assertFalse(file.contains("JSB Exact \t0.177"));
		resume(p);
		assertTrue(items(p).contains("JSB Test"));

		e = edit(p, "JSB Test");
		set(e, R.id.editWT, "10");
		// New saves a copy named with " (New)" and keeps the record it was opened from.
		click(e, R.id.butNew);
		file = tsv(p);
		assertTrue(file.contains("\n1\tJSB Test (New) \t0.177\t10.000\t0.0105\n"));
		assertTrue(file.contains("\n1\tJSB Test \t0.177\t9.000\t0.0105\n"));
		resume(p);
		assertTrue(items(p).contains("JSB Test (New)"));

		e = edit(p, "RWS Superdome");
		click(e, R.id.butDelete);
		assertFalse(tsv(p).contains("RWS Superdome \t0.177"));
		resume(p);
		assertFalse(items(p).contains("RWS Superdome"));

		// The file is snapshotted so Cancel can be shown to write nothing.
		file = tsv(p);
		click(p, R.id.but220);
		e = edit(p, "Crosman Premier");
		type(e, R.id.editPelletName, "Renamed");
		click(e, R.id.butCancel);
		assertTrue(e.isFinishing());
		assertEquals(file, tsv(p));
		resume(p);
		// back at the setup's calibre: only its button stays red
		assertEquals(Color.WHITE, ((Button) p.findViewById(R.id.but220)).getCurrentTextColor());
		assertEquals(Color.RED, ((Button) p.findViewById(R.id.but177)).getCurrentTextColor());
		assertTrue(items(p).contains("Crosman Premier"));
		assertFalse(items(p).contains("Renamed"));

		// metric: 7.90 gr shows as 0.51 g; accepted untouched, the weight stays 7.900 gr
		p.finish();
		pref(main, R.id.metricCheckbox);
		click(main, R.id.butPellets);
		p = (PelletsActivity) next(main);
		e = edit(p, "Crosman Premier");
		assertEquals("0.51", text(e, R.id.editWT));
		click(e, R.id.butAccept);
		// Converting the shown 0.51 g back would give about 7.870 gr, so the stored 7.900 proves
		// the untouched weight was kept.
		assertTrue(tsv(p).contains("\n1\tCrosman Premier \t0.177\t7.900\t0.0210\n"));
	}

	/** The file keeps decimal points in any locale, so it reads back; a save that fails says so. */
	@Test
	public void databaseFileReadsBackInAnyLocaleAndAFailedSaveIsShown() throws Exception {
		MainActivity main = launch();
		click(main, R.id.butPellets);
		PelletsActivity p = (PelletsActivity) next(main);
		List<String> list = items(p);
		// The default locale is restored in finally so later tests run in their usual locale.
		Locale was = Locale.getDefault();
		try {
			Locale.setDefault(new Locale("ar", "EG"));	// a locale with digits of its own
			click(edit(p, "JSB Exact"), R.id.butAccept);
			assertTrue(tsv(p).contains("\n1\tJSB Exact \t0.177\t8.440\t0.0210\n"));
			longPress(p, "RWS Superdome");
			press(DialogInterface.BUTTON_NEGATIVE);
			// The save after a delete rewrites the file, and the untouched record keeps the same
			// ASCII form.
			assertTrue(tsv(p).contains("\n1\tJSB Exact \t0.177\t8.440\t0.0210\n"));
		} finally {
			Locale.setDefault(was);
		}
		p.finish();
		click(main, R.id.butPellets);
		p = (PelletsActivity) next(main);
		list.remove("RWS Superdome");
		// The reopened list equals the earlier one minus the deleted pellet, so the file written
		// under that locale reads back.
		assertEquals(list, items(p));

		File f = new File(p.getDir("pellet_db", 0), "pellets.tsv");
		// A directory where the file was makes every save fail.
		assertTrue(f.delete() && f.mkdir());	// the file can no longer be written
		// Each failed save, whether a delete or an Accept, must add exactly one toast to this
		// count.
		int toasts = ShadowToast.shownToastCount();
		longPress(p, "JSB Exact");
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Pellet database not saved:\n"));
		click(edit(p, "Crosman Premier"), R.id.butAccept);
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Pellet database not saved:\n"));
	}

	/** GetSection files a pellet under its calibre; the file stays sorted; counts skip deleted records. */
	@Test
	public void calibreChoosesTheSectionAndCountsSkipDeletedPellets() throws Exception {
		MainActivity main = launch();
		click(main, R.id.butPellets);
		PelletsActivity p = (PelletsActivity) next(main);
		List<List<String>> db = bundled(p);
		// 5.5 mm, 6.4 mm, 5 mm, 7.62 mm and 4.52 mm: each lands under its own button
		String[] cal = { "0.2165", "0.252", "0.197", "0.300", "0.178" };
		int[] button = { R.id.but220, R.id.but250, R.id.but200, R.id.butBigBore, R.id.but177 };
		int from = R.id.but177;
		for (int i = 0; i < cal.length; i++) {
			click(p, from);
			EditPelletActivity e = edit(p, "JSB Exact Heavy");
			type(e, R.id.editCAL, cal[i]);
			click(e, R.id.butAccept);
			resume(p);
			click(p, button[i]);
			assertTrue(cal[i], items(p).contains("JSB Exact Heavy"));
			// the file is sorted by section, then by name
			String[] lines = tsv(p).split("\n");
			for (int j = 1; j < lines.length; j++) {
				String[] a = lines[j - 1].split("\t"), b = lines[j].split("\t");
				// Sections compare as strings, which orders them correctly because they are single
				// digits 1 to 5.
				int c = a[0].compareTo(b[0]);
				assertTrue(lines[j], c < 0 || (c == 0 && a[1].trim().compareTo(b[1].trim()) <= 0));
			}
			// The next pass opens the section the pellet was just moved to.
			from = button[i];
		}

		click(p, R.id.but220);
		longPress(p, "RWS Superdome");
		press(DialogInterface.BUTTON_NEGATIVE);
		p.onBackPressed();
		click(main, R.id.butTOOLBOX);
		pick(4);
		UpdateDBActivity u = (UpdateDBActivity) next(main);
		int[] n = new int[6];
		for (int s = 1; s <= 5; s++) {
			// Only section 3 (.22) loses a record; the moved pellet ends at 0.178, back in section
			// 1, so the other counts match the bundled file.
			n[s] = db.get(s).size() - (s == 3 ? 1 : 0);
			n[0] += n[s];
		}
		// The update screen lists the five section counts, a blank line, then the total.
		assertEquals(String.format("%d\n%d\n%d\n%d\n%d\n\n%d", n[1], n[2], n[3], n[4], n[5], n[0]), text(u, R.id.textLHS));
	}
}
