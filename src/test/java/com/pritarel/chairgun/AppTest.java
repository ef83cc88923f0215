package com.pritarel.chairgun;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as a user does and walks its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Launcher intent -> SplashActivity, whose thread loads the settings and opens MainActivity. */
	static MainActivity launch() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		return (MainActivity) next(splash, 10000);
	}

	/** The activity that {@code from} started last, created and resumed. */
	static Activity next(Activity from) throws Exception {
		return next(from, 0);
	}

	static Activity next(Activity from, long waitMs) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		for (long t = 0; i == null && t < waitMs; t += 50) {
			Thread.sleep(50);
			i = shadowOf(from).getNextStartedActivity();
		}
		assertNotNull("no activity started", i);
		Class<? extends Activity> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Picks item {@code item} of the newest list dialog. */
	static void pick(int item) {
		ShadowAlertDialog d = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
		d.clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types into a field and presses Done, as the keyboard does. */
	static void type(Activity a, int id, String s) {
		EditText e = (EditText) a.findViewById(id);
		e.setText(s);
		e.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		ShadowLooper.idleMainLooper();
	}

	static String hint(View v) {
		v.performLongClick();
		return ShadowToast.getTextOfLatestToast();
	}
}
