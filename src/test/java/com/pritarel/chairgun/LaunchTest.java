package com.pritarel.chairgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTest {

	/** The splash shows the version, loads the saved settings, fills the arrays and opens MainActivity. */
	@Test
	public void launcherShowsVersionLoadsSettingsAndOpensMain() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// settings saved by an earlier run: the third setup is current, with its own velocity
		Global.init();
		Global.setup = 2;
		Global.MV[2] = 850;
		Global.writePrefs(c);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				c.getPackageManager().getLaunchIntentForPackage(c.getPackageName())).setup().get();
		String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("android:versionName=\"([^\"]+)\"").matcher(manifest);
		assertTrue(m.find());
		assertEquals("V" + m.group(1), text(splash, R.id.textView2));

		MainActivity main = (MainActivity) next(splash, 10000);
		assertTrue(splash.isFinishing());
		assertEquals("ChairGun - Main Page (Setup 3)", main.getTitle().toString());
		assertEquals("850", text(main, R.id.editMV));
		assertEquals("JSB Exact", text(main, R.id.editPName));
		// every setup's trajectory is filled: it crosses the line of sight at its zero range,
		// starts a scope height below it and slows down on the way
		for (int s = 0; s < 4; s++) {
			assertEquals(0, Global.poi[s][(int) Global.ZR[s]], 0.05f);
			assertEquals(-Global.SH[s], Global.poi[s][0], 0.01f);
			assertEquals(Global.MV[s], Global.velocity[s][0], 0.5f);
			assertTrue(Global.velocity[s][Global.TR] < Global.velocity[s][(int) Global.ZR[s]] && Global.velocity[s][(int) Global.ZR[s]] < Global.MV[s]);
		}
		assertEquals("0.00", text(main, R.id.textZero).split("\n")[2].replace("-", ""));
	}

	/** Leaving the splash during its delay stops the launch; coming back to it starts it again. */
	@Test
	public void leftSplashOpensMainOnlyWhenBack() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
				c.getPackageManager().getLaunchIntentForPackage(c.getPackageName())).setup();
		splash.pause().stop();	// Home
		Thread.sleep(5000);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		splash.restart().resume();
		assertTrue(next(splash.get(), 10000) instanceof MainActivity);
	}
}
