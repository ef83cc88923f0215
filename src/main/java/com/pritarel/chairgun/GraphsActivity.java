/*
 * Runs the graph screen, whose settings live in static fields on Global: the range shown (xmax),
 * which graph is shown, whether all setups are shown and the compare mode. Buttons, a dialog
 * opened by tapping the title, and horizontal swipes change those fields, then call update() to
 * refresh the title, button states, background and page indicator. onCreate resets the compare
 * mode, fills the arrays and, through getMaxCombinedRange, works out per-setup limits. It then
 * clamps xmax between 25 and the limit for the current mode before the first update. Going back
 * resets the compare mode and refills the arrays.
 */
package com.pritarel.chairgun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class GraphsActivity extends Activity implements OnGestureListener {
	ImageView iv;
	/**
	 * Read once when the activity is created and used only for the first background; later code
	 * reads Global.setup directly.
	 */
	int set = Global.setup;
	Button b;
	EditText et;
	TextView tv;
	private GestureDetector gDetector;
	/**
	 * Swipe limits in pixels and pixels per second, checked in onFling.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 100;
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 50;
	ImageView page;
	int maxCombinedRange = 500;
	/**
	 * Maximum range per setup 0..3, rounded up to a multiple of 25 and capped at 502 by
	 * getMaxCombinedRange.
	 */
	public static int[] maxr = { 100, 100, 100, 100 };
	/**
	 * Maps the first three title-dialog rows to setup numbers.
	 */
	int[] available = { -1, -1, -1, -1 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.graphs);
		iv = (ImageView) findViewById(R.id.imageViewPOI);
		iv.setImageResource(Global.getBG(set));

		b = (Button) findViewById(R.id.butRangeMinus);
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				decreaseShowRange();
				update();
			}
		});
		b.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(), "Reduce Range");
				return true;
			}
		});
		b = (Button) findViewById(R.id.butRangePlus);
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				increaseShowRange();
				update();
			}
		});
		b.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(), "Increase Range");
				return true;
			}
		});
		b = (Button) findViewById(R.id.butToggleLines);
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Global.ShowLines = !Global.ShowLines;
				update();
			}
		});
		b.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(), "Display Intercept lines");
				return true;
			}
		});
		b = (Button) findViewById(R.id.butToggleProfiles);
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Global.ShowALL = !Global.ShowALL;
				if (Global.ShowALL) {
					// Turning all-setups on clamps to the combined limit; turning it off clamps to
					// the current setup's rounded limit.
					if (Global.xmax > maxCombinedRange) Global.xmax = maxCombinedRange;
				} else {
					if (Global.xmax > maxr[Global.setup]) Global.xmax = maxr[Global.setup];
				}
				update();
			}
		});
		b.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(), "Toggle between current/all setups");
				return true;
			}
		});
		// update() later rewrites this button's text and colour but never calls setEnabled on it,
		// so it stays disabled.
		if (Global.Locked) {
			b = (Button) findViewById(R.id.butToggleProfiles);
			b.setText("All Profiles");
			b.setTextColor(Color.GRAY);
			b.setEnabled(false);
		}

		tv = (TextView) findViewById(R.id.textView1);
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Slots 0..2 are filled below with the three setups other than the current one;
				// rows 3..5 pick compare modes 0..2.
				final CharSequence[] availOptions = { "", "", "", "Input Values", "Same Zero Range", "Same Barrel Angle" };
				if (!Global.ShowALL) return;
				int nopts = 0;
				// Skipping the current setup keeps the slots packed; with setup 1 this gives
				// available = {0, 2, 3}.
				for (int n = 0; n < 4; n++) {
					if (n == Global.setup) {
						nopts -= 1;
					} else {
						available[nopts] = n;
						availOptions[nopts] = String.format("%s setup #%d", Global.iif(Global.showColumn[n], "Hide", "Show"), n + 1);
					}
					nopts += 1;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(GraphsActivity.this);
				builder.setTitle("Show or hide setup").setItems(availOptions, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Showing or hiding a setup changes the smallest limit among shown setups,
						// so the range is recomputed before clamping.
						if (item < 3) {
							Global.showColumn[available[item]] = !Global.showColumn[available[item]];
							getMaxCombinedRange();
							if (Global.xmax > maxCombinedRange) Global.xmax = maxCombinedRange;
							update();
						} else {
							switch (item) {
								case 3:
									Global.compareMode = 0;
									break;
								case 4:
									Global.compareMode = 1;
									break;
								case 5:
									Global.compareMode = 2;
									break;
							}
							// The arrays are refilled so the graphs use the new compare mode.
							Global.fillArrays();
							update();
						}
					}
				});
				builder.show();
			}
		});
		tv.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (Global.ShowALL) Global.makeToast(getApplicationContext(), "Tap graph title for selection menu");
				return true;
			}
		});

		page = (ImageView) findViewById(R.id.gpageTurner);

		Global.compareMode = 0;

		gDetector = new GestureDetector(this);

		// The current setup is always shown, and this is set before getMaxCombinedRange so its
		// limit counts.
		Global.fillInterceptArray(Global.setup);
		Global.showColumn[Global.setup] = true;
		getMaxCombinedRange();
		// 25 is the lowest range, the same floor decreaseShowRange keeps.
		if (Global.xmax < 25) Global.xmax = 25.0F;
		if (Global.ShowALL) {
			if (Global.xmax > maxCombinedRange) Global.xmax = maxCombinedRange;
			Global.makeToast(getApplicationContext(), "Tap graph title for show/hide menu." + "Swipe left/right for previous/next graph");
		} else {
			if (Global.xmax > maxr[Global.setup]) Global.xmax = maxr[Global.setup];
			Global.makeToast(getApplicationContext(), "Swipe left/right for previous/next graph");
		}
		Global.fillArrays();
		update();
	}

	/**
	 * Rounds each Global.MaxR up to a multiple of 25 (310 becomes 325, 510 becomes 525 then 502).
	 * maxCombinedRange becomes the smallest of these among shown setups, but never above 500. With
	 * shown limits 325 and 502 it is 325.
	 */
	private void getMaxCombinedRange() {
		maxCombinedRange = 500;
		for (int p = 0; p < 4; p++) {
			maxr[p] = Global.MaxR[p];
			while ((maxr[p] % 25) != 0)
				maxr[p] += 1; // round up to a multiple of 25
			if (maxr[p] > 502) maxr[p] = 502;
			Global.log("maxr[" + p + "] = " + maxr[p]);
		}
		for (int p = 0; p < 4; p++) {
			if (Global.showColumn[p] && maxr[p] < maxCombinedRange) maxCombinedRange = maxr[p];
		}
		Global.log("maxCombinedRange = " + maxCombinedRange);
	}

	/**
	 * Single-setup mode compares against the unrounded Global.MaxR; with MaxR 310, xmax 275 goes
	 * to 300, then stops because 300 > 285.
	 */
	private void increaseShowRange() {
		// Steps only while a full 25 still fits within max. With max 325, xmax 300 becomes 325.
		int max = Global.ShowALL ? maxCombinedRange : Global.MaxR[Global.setup];
		if (Global.xmax <= max - 25) Global.xmax += 25;
	}

	private void decreaseShowRange() {
		// From 40 this gives 15, which the floor raises to 25.
		Global.xmax -= 25;
		if (Global.xmax < 25) Global.xmax = 25;
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Every touch the activity receives goes to the gesture detector, which calls onFling
		// below.
		return gDetector.onTouchEvent(me);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float deltaX = e2.getX() - e1.getX();
		// A swipe counts only if it drifts less than 100 vertically, moves at least 100
		// horizontally and is fast enough; dx 150, dy 30, vx 400 passes.
		if (Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH && Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY
				&& Math.abs(deltaX) >= SWIPE_MIN_DISTANCE) {
			if (deltaX > 0) {
				// Swipe left to right: next graph
				Global.CurrentGraph += 1;
				// Graphs are numbered 0..6 and wrap at both ends.
				if (Global.CurrentGraph == 7) Global.CurrentGraph = 0;
			} else {
				// Swipe right to left: previous graph
				Global.CurrentGraph += -1;
				if (Global.CurrentGraph < 0) Global.CurrentGraph = 6;
			}
			update();
		}
		// Returns true even when the motion is not taken as a swipe.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Shows the indicator image for graph 0..6; other values leave the image unchanged.
	 */
	private void swopPage(int pagenum) {
		switch (pagenum) {
			case 0:
				page.setImageResource(R.drawable.gpage1);
				break;
			case 1:
				page.setImageResource(R.drawable.gpage2);
				break;
			case 2:
				page.setImageResource(R.drawable.gpage3);
				break;
			case 3:
				page.setImageResource(R.drawable.gpage4);
				break;
			case 4:
				page.setImageResource(R.drawable.gpage5);
				break;
			case 5:
				page.setImageResource(R.drawable.gpage6);
				break;
			case 6:
				page.setImageResource(R.drawable.gpage7);
				break;
		}
	}

	private void update() {
		setTitle(String.format("ChairGun - %s",
				"Graphs - " + Global.GraphName[Global.CurrentGraph]));
		b = (Button) findViewById(R.id.butToggleProfiles);
		// The label names the mode a tap switches to.
		b.setText(Global.iif(Global.ShowALL, "Current Setup", "All Setups"));
		if (Global.ShowALL) {
			// The text colour marks which setup is current.
			switch (Global.setup) {
				case 0:
					b.setTextColor(Color.RED);
					break;
				case 1:
					b.setTextColor(Color.rgb(128, 128, 255)); break;
				case 2:
					b.setTextColor(Color.GREEN); break;
				case 3:
					b.setTextColor(Color.MAGENTA); break;
			}
		} else {
			b.setTextColor(Color.WHITE);
		}
		b = (Button) findViewById(R.id.butToggleLines);
		b.setTextColor(Color.WHITE);
		b.setEnabled(true);
		// Intercept lines can be toggled only on graph 0 with a single setup.
		if (Global.ShowALL || Global.CurrentGraph != 0) {
			b.setTextColor(Color.GRAY);
			b.setEnabled(false);
		}
		b = (Button) findViewById(R.id.butRangePlus);
		b.setTextColor(Color.WHITE);
		b.setEnabled(true);
		// The second test also applies in all-setups mode, so either limit being reached disables
		// the button.
		if ((Global.ShowALL && Global.xmax == maxCombinedRange)
				|| (Global.xmax >= Global.MaxR[Global.setup])) {
			b.setTextColor(Color.GRAY);
			b.setEnabled(false);
		}
		b = (Button) findViewById(R.id.butRangeMinus);
		b.setTextColor(Color.WHITE);
		b.setEnabled(true);
		if (Global.xmax == 25) {
			b.setTextColor(Color.GRAY);
			b.setEnabled(false);
		}
		if (Global.ShowALL)
			iv.setImageResource(R.drawable.bg4);
		else
			iv.setImageResource(Global.getBG(Global.setup));
		// The page indicator is hidden when Locked.
		if (Global.Locked) {
			page.setVisibility(View.INVISIBLE);
		} else {
			page.setVisibility(View.VISIBLE);
			swopPage(Global.CurrentGraph);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The limits are recomputed on each resume, so they follow the current Global.MaxR and
		// showColumn values.
		getMaxCombinedRange();
		update();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Compare mode goes back to input values, and the arrays are refilled for the screens that
		// follow.
		Global.compareMode = 0;
		Global.fillArrays();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}

}
