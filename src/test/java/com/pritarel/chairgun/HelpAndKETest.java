/*
 * Drives the Help submenu and the kinetic energy calculator through the app's own screens. Each
 * help page must load its bundled asset file, and the feedback item must build a mail chooser that
 * carries the app version and screen ratio. The web item must point at a host on the feedback
 * address's domain. The calculator tests solve energy, weight and velocity in turn, with the
 * imperial constant K and then with the SI formula once metric is set in preferences.
 */
package com.pritarel.chairgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.io.InputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The Help items and the kinetic energy calculator. */
public class HelpAndKETest extends AppTest {

	/** ft.lb = grains x (ft/s)^2 / K, with K = 2 x 32.174 ft/s^2 x 7000 grains per lb. */
	private static final float K = 2 * 32.174f * 7000;

	/**
	 * Opens Toolbox, then its Help entry at index 3, then the given item, and returns the screen
	 * that main started.
	 */
	private static Activity helpItem(MainActivity main, int item) throws Exception {
		click(main, R.id.butTOOLBOX);
		pick(3);
		pick(item);
		return next(main);
	}

	/**
	 * Reads the URL the WebView was last asked to load from Robolectric's shadow, so no page is
	 * actually rendered.
	 */
	private static String url(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/**
	 * Commas become points so that Float.parseFloat also reads a value shown with a comma decimal
	 * separator.
	 */
	private static float num(Activity a, int id) {
		return Float.parseFloat(text(a, id).replace(',', '.'));
	}

	@Test
	public void helpItemsOpenTheirPagesAndFeedbackMail() throws Exception {
		MainActivity main = launch();
		Context c = RuntimeEnvironment.getApplication();
		// Parallel arrays: screens[i], items[i] and pages[i] describe one help item; items 1 and 2
		// open mail and the web and are checked below.
		Class<?>[] screens = { HelpActivity.class, PPActivity.class, AboutActivity.class };
		int[] items = { 0, 3, 4 };
		String[] pages = { "chairgun_help.html", "privacy.html", "chairgun_about.html" };
		for (int i = 0; i < 3; i++) {
			Activity a = helpItem(main, items[i]);
			assertEquals(screens[i], a.getClass());
			assertEquals("file:///android_asset/" + pages[i], url(a));
			// Opening the asset throws if it is missing, and reading one byte proves the page is
			// not empty.
			InputStream in = c.getAssets().open(pages[i]);
			assertTrue(pages[i], in.read() != -1);
			in.close();
		}

		click(main, R.id.butTOOLBOX);
		pick(3);
		pick(1);
		// The feedback item starts a chooser that wraps the mailto intent in EXTRA_INTENT.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		String m = mail.getData().getSchemeSpecificPart();
		String version = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		assertTrue(m, m.contains("subject=Norvale ChairGun-droid (V" + version + ")&body="));
		// Height over width with two decimals, e.g. 1920 / 1080 gives "1.78".
		assertTrue(m, m.contains(String.format("Screen:%1.2f:1)", (float) Global.screenHeight / Global.screenWidth)));

		// the web page is on the feedback address's domain
		Activity web = helpItem(main, 2);
		assertEquals(WebActivity.class, web.getClass());
		Uri u = Uri.parse(url(web));
		assertEquals("http", u.getScheme());
		// The domain is the text between '@' and the '?' that starts the query.
		String domain = m.substring(m.indexOf('@') + 1, m.indexOf('?'));
		assertTrue(u.getHost(), u.getHost().endsWith(domain));
	}

	@Test
	public void kineticEnergySolvesEachOfTheThree() throws Exception {
		MainActivity main = launch();
		click(main, R.id.butTOOLBOX);
		pick(1);
		pick(0);
		CalcKEActivity ke = (CalcKEActivity) next(main);
		// opens solving energy for the setup's pellet and muzzle velocity
		assertEquals("8.44", text(ke, R.id.editWeight));
		assertEquals("780", text(ke, R.id.editVelocity));
		// K = 2 × 32.174 × 7000 = 450436, so 8.44 × 780² / 450436 ≈ 11.40 ft.lb.
		assertEquals(8.44f * 780 * 780 / K, num(ke, R.id.editEnergy), 0.01f);
		assertEquals("E = W x V x V / K", text(ke, R.id.textView1));

		click(ke, R.id.butWeight);
		type(ke, R.id.editEnergy, "12");
		assertEquals("W = E x K / (V x V)", text(ke, R.id.textView1));
		// Typed energy is reformatted to two decimals, and weight becomes 12 × 450436 / 608400 ≈
		// 8.88 grains.
		assertEquals("12.00", text(ke, R.id.editEnergy));
		assertEquals(12 * K / (780 * 780), num(ke, R.id.editWeight), 0.01f);

		click(ke, R.id.butVelocity);
		type(ke, R.id.editWeight, "10");
		assertEquals("V = sqrt(E x K / W)", text(ke, R.id.textView1));
		// sqrt(12 × 450436 / 10) ≈ 735.2 ft/s; 0.5 ft/s allows for rounding of the shown value.
		assertEquals(Math.sqrt(12 * K / 10), num(ke, R.id.editVelocity), 0.5f);

		click(ke, R.id.butEnergy);
		type(ke, R.id.editVelocity, "800");
		assertEquals(10 * 800f * 800 / K, num(ke, R.id.editEnergy), 0.01f);
	}

	@Test
	public void kineticEnergyInMetricUnits() throws Exception {
		MainActivity main = launch();
		click(main, R.id.butTOOLBOX);
		pick(0);
		Activity prefs = next(main);
		click(prefs, R.id.metricCheckbox);
		prefs.finish();
		click(main, R.id.butTOOLBOX);
		pick(1);
		pick(0);
		CalcKEActivity ke = (CalcKEActivity) next(main);
		assertEquals("J", text(ke, R.id.textEnergyu));
		// E = m v^2 / 2 in SI units: 8.44 grains at 780 ft/s
		double kg = 8.44 * 64.79891e-6, ms = 780 * 0.3048;
		assertEquals(kg * ms * ms / 2, num(ke, R.id.editEnergy), 0.05);

		// grams and joules typed in: v = sqrt(2 E / m)
		click(ke, R.id.butVelocity);
		// Weight is typed in grams: sqrt(40 / 0.00055) ≈ 269.7 m/s.
		type(ke, R.id.editWeight, "0.55");
		type(ke, R.id.editEnergy, "20");
		assertEquals(Math.sqrt(2 * 20 / 0.55e-3), num(ke, R.id.editVelocity), 1);
	}
}
