package com.pritarel.chairgun;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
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

	/** Text typed into a field without Done; the next Done validates every field. */
	static void set(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Presses a button of the newest dialog. */
	static void press(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A horizontal swipe of dx pixels, as the gesture detector reports it. */
	static void swipe(OnGestureListener a, float dx) {
		a.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0),
				MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300 + dx, 300, 0), dx * 5, 0);
		ShadowLooper.idleMainLooper();
	}

	/** The screen comes back to the front when the one it opened has closed. */
	static void resume(Activity a) {
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
		ShadowLooper.idleMainLooper();
	}

	static PrefsActivity openPrefs(MainActivity main) throws Exception {
		click(main, R.id.butTOOLBOX);
		pick(0);
		return (PrefsActivity) next(main);
	}

	/** Toolbox > Preferences, toggles one box, back to the main screen. */
	static void pref(MainActivity main, int box) throws Exception {
		click(openPrefs(main), box);
		resume(main);
	}

	/** Opens the reticle screen, keeping the controller so it can be resumed when the next one closes. */
	static ActivityController<POIActivity> openPOI(MainActivity main) {
		click(main, R.id.butRETICLES);
		return Robolectric.buildActivity(POIActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** A new start of the app; what the old run started is left behind. */
	static MainActivity restart(Activity old) throws Exception {
		while (shadowOf(old).getNextStartedActivity() != null);
		return launch();
	}

	static String hint(View v) {
		v.performLongClick();
		return ShadowToast.getTextOfLatestToast();
	}
}
