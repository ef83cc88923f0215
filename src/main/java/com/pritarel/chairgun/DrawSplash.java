/*
 * Shows the logo bitmap as a square scaled to one fifth of the screen width and centred on the
 * screen, using display sizes read once in the constructor.
 */
package com.pritarel.chairgun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class DrawSplash extends View {

	Bitmap myBitmap;
	Bitmap resizedBitmap;
	Bitmap logoBitmap;

	float bmw;
	float bmh;
	float laboff;
	float scale = 0.2f;

	int w;
	int h;

	public DrawSplash(Context context, AttributeSet attrs) {
		super(context, attrs);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		w = display.getWidth(); // deprecated
		h = display.getHeight(); // deprecated

	}

	@Override
	public void onDraw(Canvas canvas) { // Override the onDraw() Method

		Global.log(" height = " + h + " width = " + w);

		logoBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.xactlogo);

		Global.log(" logoBitmap height = " + logoBitmap.getWidth() + " logoBitmap width = " + logoBitmap.getWidth());

		// Both sides come from the width, so the logo is drawn square; on a 1080-pixel-wide screen
		// it is 216 by 216.
		int width = (int) (w * scale);
		int height = (int) (w * scale);

		resizedBitmap = Bitmap.createScaledBitmap(logoBitmap, width, height, false);

		bmw = resizedBitmap.getWidth();
		bmh = resizedBitmap.getHeight();

		Global.log(" resizedBitmap height = " + bmh + " resizedBitmap width = " + bmw);

		// Centres the logo: on a 1080-wide screen the left edge is (1080 - 216) / 2 = 432.
		canvas.drawBitmap(resizedBitmap, (w - bmw) / 2, (h - bmh) / 2, null);

	}

}
