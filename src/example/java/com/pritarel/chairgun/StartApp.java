/*
 * Starts the app the way a launcher would, waits for the splash screen to hand over to
 * MainActivity, then reads that screen. The five summary boxes are split into lines and printed
 * side by side as columns, and the drawn window is saved as a PNG.
 */
package com.pritarel.chairgun;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): Robolectric is the host. It starts the app through the manifest's launcher
 * intent, lets the splash open MainActivity, prints the main screen's summary boxes and writes a
 * picture of the main screen to target/main-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		System.out.println(((TextView) splash.findViewById(R.id.textView2)).getText());

		Intent next = null;
		// The splash starts MainActivity only after a delay, so the loop checks the shadow's
		// started-activity queue every 100 ms, for at most 200 tries (about 20 seconds).
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();

		String[] boxes = new String[5];
		int[] ids = { R.id.textSummary, R.id.textMuzzle, R.id.textZero, R.id.textTarget, R.id.textUnits };
		for (int i = 0; i < ids.length; i++)
			boxes[i] = ((TextView) main.findViewById(ids[i])).getText().toString();
		String[][] cols = new String[5][];
		int rows = 0;
		for (int i = 0; i < 5; i++) {
			// A limit of -1 keeps trailing empty lines, so a box ending in blank lines still
			// counts those rows.
			cols[i] = boxes[i].split("\n", -1);
			rows = Math.max(rows, cols[i].length);
		}
		for (int r = 0; r < rows; r++) {
			StringBuilder b = new StringBuilder();
			for (String[] col : cols)
				b.append(String.format("%-10s", r < col.length ? col[r] : ""));
			System.out.println(b.toString().replaceAll("\\s+$", ""));
		}

		View root = main.getWindow().getDecorView();
		// The decor view has a laid-out size only because visible() attached it. At w360dp and
		// xhdpi it is 720 pixels wide.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main screen picture: " + png.getAbsolutePath());
	}
}
