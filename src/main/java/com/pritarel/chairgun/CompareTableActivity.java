/*
 * Shows a text table that compares up to four shooting setups row by row over range, in one of
 * five modes: point of impact, drift, velocity, energy or clicks. Step buttons set Global.Step,
 * which is the range interval between rows. Mode buttons and horizontal swipes set Global.CMode.
 * The column-header menu either toggles Global.showColumn entries or changes Global.compareMode
 * and then calls Global.fillArrays. Every handler ends in drawTable, which reads the shared static
 * Global arrays, so the chosen step, mode and visible columns carry over between visits.
 * compareMode is reset to 0, with the arrays refilled, both when the screen is created and when
 * Back is pressed.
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
import android.widget.ImageView;
import android.widget.TextView;

public class CompareTableActivity extends Activity implements OnGestureListener {

	TextView compMode, table, title;

	Button currentButton;
	/**
	 * Maps the first three items of the header menu to setup indices 0..3, skipping Global.setup.
	 * The header click handler fills it and the dialog callback reads it.
	 */
	int[] available = { -1, -1, -1, -1 };
	/**
	 * Swipe limits, in pixels and pixels per second, that onFling checks before changing mode.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MAX_OFF_PATH = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 50;
	private GestureDetector gDetector;
	ImageView iv;
	/**
	 * width is read once in onCreate and only logged. MaxR is the last range drawn as a table row.
	 */
	int width, MaxR;
	/**
	 * Indexed by Global.compareMode (0, 1 or 2) to label the current comparison in drawTable.
	 */
	private String[] compareString = new String[] { "Setup Values", "Same Zero Range", "Same Barrel Angle" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comparetable);
		width = getWindowManager().getDefaultDisplay().getWidth();
		Global.log("Width = " + width);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);

		compMode = (TextView) findViewById(R.id.textCompareMode);
		table = (TextView) findViewById(R.id.TextView02);
		title = (TextView) findViewById(R.id.textCalibrationMag);
		// Placeholder text only: drawTable overwrites the header with the real column labels.
		title.setText("Range       POI     POI     POI     POI");

		// currentButton is reused as a scratch reference while each button is wired. After
		// onCreate only the listeners keep hold of their buttons.
		currentButton = (Button) findViewById(R.id.butStep1);
		currentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard skips redrawing when this step is already selected. sortButtons must
				// run before Global.Step changes, because it reads the old Step to turn the
				// previous button white.
				if (Global.Step != 1) {
					sortButtons(1);
					Global.Step = 1;
					drawTable();
				}
			}
		});

		currentButton = (Button) findViewById(R.id.butStep2);
		currentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Global.Step != 2) {
					sortButtons(2);
					Global.Step = 2;
					drawTable();
				}
			}
		});

		currentButton = (Button) findViewById(R.id.butStep5);
		currentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Global.Step != 5) {
					sortButtons(5);
					Global.Step = 5;
					drawTable();
				}
			}
		});

		currentButton = (Button) findViewById(R.id.butStep10);
		currentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Global.Step != 10) {
					sortButtons(10);
					Global.Step = 10;
					drawTable();
				}
			}
		});

		currentButton = (Button) findViewById(R.id.butStep25);
		currentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Global.Step != 25) {
					sortButtons(25);
					Global.Step = 25;
					drawTable();
				}
			}
		});

		currentButton = (Button) findViewById(R.id.butPOI);
		currentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode buttons follow the same pattern with Global.CMode. getMaxR is not called
				// because the set of visible columns has not changed.
				if (Global.CMode != 0) {
					sortMode(0);
					Global.CMode = 0;
					drawTable();
				}
			}
		});
		// The long press only shows a hint. Returning true consumes it, so the click listener does
		// not fire as well.
		currentButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(), "Show POI Table");
				return true;
			}
		});

		currentButton = (Button) findViewById(R.id.butDRIFT);
		currentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Global.CMode != 1) {
					sortMode(1);
					Global.CMode = 1;
					drawTable();
				}
			}
		});
		currentButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(), "Show Drift Table");
				return true;
			}
		});

		currentButton = (Button) findViewById(R.id.butVELOCITY);
		currentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Global.CMode != 2) {
					sortMode(2);
					Global.CMode = 2;
					drawTable();
				}
			}
		});
		currentButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(), "Show Velocity Table");
				return true;
			}
		});

		currentButton = (Button) findViewById(R.id.butENERGY);
		currentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Global.CMode != 3) {
					sortMode(3);
					Global.CMode = 3;
					drawTable();
				}
			}
		});
		currentButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(), "Show Energy Table");
				return true;
			}
		});

		currentButton = (Button) findViewById(R.id.butCLK);
		currentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Global.CMode != 4) {
					sortMode(4);
					Global.CMode = 4;
					drawTable();
				}
			}
		});
		currentButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(), "Show Clicks Table");
				return true;
			}
		});

		title = (TextView) findViewById(R.id.textCalibrationMag);
		title.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Slots 0..2 become the three column toggles and slots 3..5 are fixed compare-mode
				// choices. The loop below fills the empty strings.
				CharSequence[] opt = new CharSequence[] { "", "", "", "Same Barrel Angle", "Same Zero Range", "As set" };
				int j = 0;
				// On the skipped index j-- and j++ cancel out, so with Global.setup in 0..3 the
				// other three setups land in slots 0..2. Example: setup 1 gives i=0→slot 0, i=1
				// skipped, i=2→slot 1, i=3→slot 2, so available = {0, 2, 3, -1}.
				for (int i = 0; i < 4; i++) {
					if (i == Global.setup) j--;
					else {
						available[j] = i;
						// The label offers the opposite of the current state, "Hide" for a visible
						// column, and numbers setups from 1.
						opt[j] = String.format("%s setup #%d", Global.iif(Global.showColumn[i], "Hide", "Show"), i + 1);
					}
					j++;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(CompareTableActivity.this);
				builder.setTitle("Show or hide Columns").setItems(opt, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A column toggle changes which RetRange values count, so MaxR is
						// recomputed before redrawing. The current setup's own column is never
						// offered here.
						if (which < 3) {
							Global.showColumn[available[which]] = !Global.showColumn[available[which]];
							getMaxR();
							drawTable();
						} else {
							// Menu slot 3 selects compareMode 2, slot 4 selects 1 and slot 5
							// selects 0, matching the order of compareString. fillArrays rebuilds
							// the data for the new mode, then getMaxR runs against the refilled
							// RetRange values.
							switch (which) {
							case 3:
								Global.compareMode = 2;
								break;
							case 4:
								Global.compareMode = 1;
								break;
							case 5:
								Global.compareMode = 0;
								break;
							}
							Global.fillArrays();
							getMaxR();
							drawTable();
						}
					}
				});
				builder.show();
			}
		});
		title.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(), "Tap column header for show/hide menu");
				return true;
			}
		});
		// Each visit opens in "Setup Values" compare mode, with the arrays refilled for it.
		Global.compareMode = 0;
		// Arrays are filled before getMaxR and drawTable, because both read them.
		Global.fillArrays();
		// Passing Global.Step as both old and new step leaves the remembered step button red on
		// entry.
		sortButtons(Global.Step);
		sortMode(Global.CMode);
		// The activity itself is the gesture listener, so flings land in onFling.
		gDetector = new GestureDetector(this);
		// Forcing the current setup's column visible guarantees at least one data column on entry.
		Global.showColumn[Global.setup] = true;
		getMaxR();
		drawTable();
		Global.makeToast(getApplicationContext(), "Tap column header for show/hide menu. Swipe left/right to change Mode");
	}

	/**
	 * Starts at 502 and keeps the smallest RetRange among the visible columns, so the table stops
	 * at the shortest visible range. Example: visible columns with ranges 150 and 90 give MaxR =
	 * 90. With no column visible it stays 502.
	 */
	private void getMaxR() {
		MaxR = 502;
		for (int i = 0; i < 4; i++) {
			if (Global.showColumn[i]) if (Global.RetRange[i] < MaxR) MaxR = Global.RetRange[i];
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Touches that reach the activity go to the gesture detector so swipes are recognised.
		return gDetector.onTouchEvent(me);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float deltaX = e2.getX() - e1.getX();
		// A fling that drifts 100 px or more vertically is ignored as a vertical scroll, but it is
		// still reported as handled.
		if (Math.abs(e1.getY() - e2.getY()) >= SWIPE_MAX_OFF_PATH) return true;
		// Example: deltaX = -150 at 300 px/s passes both checks and moves CMode down, so 0 wraps
		// to 4. A 60 px swipe is too short and changes nothing.
		if (Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY && Math.abs(deltaX) >= SWIPE_MIN_DISTANCE) {
			// Swiping left goes to the previous mode, right to the next, wrapping around
			if (deltaX < 0) {
				Global.CMode--;
				if (Global.CMode < 0) Global.CMode = 4;
			} else {
				Global.CMode++;
				if (Global.CMode > 4) Global.CMode = 0;
			}
			sortMode(Global.CMode);
			drawTable();
		}
		return true;
	}

	/**
	 * The remaining gesture callbacks do nothing, so only onFling acts on gestures.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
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

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The super call runs first so buttons and the header still receive their taps. The same
		// event is then fed to the detector so a swipe anywhere on screen can change mode.
		super.dispatchTouchEvent(ev);
		return gDetector.onTouchEvent(ev);
	}

	/**
	 * The first switch whitens the button for the current Global.Step and the second reddens the
	 * one for i. Steps other than 1, 2, 5, 10 and 25 colour nothing.
	 */
	private void sortButtons(int i) {
		switch (Global.Step) {
		case 1:
			((Button) findViewById(R.id.butStep1)).setTextColor(Color.WHITE);
			break;
		case 2:
			((Button) findViewById(R.id.butStep2)).setTextColor(Color.WHITE);
			break;
		case 5:
			((Button) findViewById(R.id.butStep5)).setTextColor(Color.WHITE);
			break;
		case 10:
			((Button) findViewById(R.id.butStep10)).setTextColor(Color.WHITE);
			break;
		case 25:
			((Button) findViewById(R.id.butStep25)).setTextColor(Color.WHITE);
			break;
		}

		switch (i) {
		case 1:
			((Button) findViewById(R.id.butStep1)).setTextColor(Color.RED);
			break;
		case 2:
			((Button) findViewById(R.id.butStep2)).setTextColor(Color.RED);
			break;
		case 5:
			((Button) findViewById(R.id.butStep5)).setTextColor(Color.RED);
			break;
		case 10:
			((Button) findViewById(R.id.butStep10)).setTextColor(Color.RED);
			break;
		case 25:
			((Button) findViewById(R.id.butStep25)).setTextColor(Color.RED);
			break;
		}
	}

	/**
	 * All five mode buttons are reset to white first, so only one is ever red. A value outside
	 * 0..4 leaves them all white.
	 */
	private void sortMode(int i) {
		((Button) findViewById(R.id.butPOI)).setTextColor(Color.WHITE);
		((Button) findViewById(R.id.butDRIFT)).setTextColor(Color.WHITE);
		((Button) findViewById(R.id.butVELOCITY)).setTextColor(Color.WHITE);
		((Button) findViewById(R.id.butENERGY)).setTextColor(Color.WHITE);
		((Button) findViewById(R.id.butCLK)).setTextColor(Color.WHITE);

		switch (i) {
		case 0:
			((Button) findViewById(R.id.butPOI)).setTextColor(Color.RED);
			break;
		case 1:
			((Button) findViewById(R.id.butDRIFT)).setTextColor(Color.RED);
			break;
		case 2:
			((Button) findViewById(R.id.butVELOCITY)).setTextColor(Color.RED);
			break;
		case 3:
			((Button) findViewById(R.id.butENERGY)).setTextColor(Color.RED);
			break;
		case 4:
			((Button) findViewById(R.id.butCLK)).setTextColor(Color.RED);
			break;
		}
	}

	/**
	 * Builds a two-line column header, a units line and one row per Global.Step from 0 up to and
	 * including MaxR, then writes them to title and table. Global.Step must be positive, because
	 * it is both the loop increment and a divisor.
	 */
	private void drawTable() {
		long startTime = System.currentTimeMillis();
		String maxHeader = "", unitHeader = "", maxTable = "";
		compMode.setText(String.format("Compared by: %s", compareString[Global.compareMode]));
		table.setText("");
		// The header is blanked before the rebuild and is only set again once all text is ready.
		title.setText(" ");
		Global.log("drawTable() - compare");

		switch (Global.CMode) {
		case 0:
			setTitle(String.format("ChairGun - %s", "Compare Table (POI mode)"));
			maxHeader = "       ";
			// Each visible column adds a nine-character "#n" label, so headers line up with the
			// data cells below.
			for (int i = 0; i < 4; i++) if (Global.showColumn[i]) maxHeader += (String.format("      #%d", i + 1));
			maxHeader += "\nRange  ";
			for (int i = 0; i < 4; i++) if (Global.showColumn[i]) maxHeader += ("     POI");
			maxHeader += "\n";

			// The range unit depends only on METRIC. Each visible column then adds its own value
			// unit.
			unitHeader = Global.METRIC ? "  (m)  " : "(Yard) ";
			for (int i = 0; i < 4; i++) {
				if (Global.showColumn[i]) unitHeader += Global.METRIC ? "    (cm)" : (Global.POIincm ? "    (cm)" : "    (in)");
			}

			// A hidden column formats to an empty string, but its separating space in the row
			// pattern remains. In imperial mode with POIincm set, values are multiplied by 2.54 to
			// match the (cm) label, for example 1.00 becomes 2.54. Metric values print as stored.
			for (int l = 0; l <= MaxR; l = l + Global.Step)
				maxTable += String.format("%4d    %s %s %s %s\n", l, Global.iif(Global.showColumn[0], String.format("%7.2f", Global.poi[0][l] * Global.iif(!Global.METRIC && Global.POIincm, 2.54f, 1f)), ""), Global.iif(
						Global.showColumn[1], String.format("%7.2f", Global.poi[1][l] * Global.iif(!Global.METRIC && Global.POIincm, 2.54f, 1f)), ""), Global.iif(Global.showColumn[2],
						String.format("%7.2f", Global.poi[2][l] * Global.iif(!Global.METRIC && Global.POIincm, 2.54f, 1f)), ""), Global.iif(Global.showColumn[3],
						String.format("%7.2f", Global.poi[3][l] * Global.iif(!Global.METRIC && Global.POIincm, 2.54f, 1f)), ""));
			break;
		case 1:
			setTitle(String.format("ChairGun - %s", "Compare Table (Drift mode)"));
			maxHeader = "       ";
			for (int i = 0; i < 4; i++) if (Global.showColumn[i]) maxHeader += (String.format("      #%d", i + 1));
			maxHeader += "\nRange  ";
			for (int i = 0; i < 4; i++) if (Global.showColumn[i]) maxHeader += ("   Drift");
			maxHeader += "\n";

			unitHeader = Global.METRIC ? "  (m)  " : "(Yard) ";
			for (int i = 0; i < 4; i++) {
				if (Global.showColumn[i]) unitHeader += Global.METRIC ? "    (cm)" : (Global.DRIFTincm ? "    (cm)" : "    (in)");
			}

			// Drift follows the same scaling rule as POI, but uses DRIFTincm to pick inches or
			// centimetres.
			for (int l = 0; l <= MaxR; l = l + Global.Step)
				maxTable += String.format("%4d    %s %s %s %s\n", l, Global.iif(Global.showColumn[0], String.format("%7.2f", Global.drift[0][l] * Global.iif(!Global.METRIC && Global.DRIFTincm, 2.54f, 1f)), ""),
						Global.iif(Global.showColumn[1], String.format("%7.2f", Global.drift[1][l] * Global.iif(!Global.METRIC && Global.DRIFTincm, 2.54f, 1f)), ""), Global.iif(Global.showColumn[2],
								String.format("%7.2f", Global.drift[2][l] * Global.iif(!Global.METRIC && Global.DRIFTincm, 2.54f, 1f)), ""), Global.iif(Global.showColumn[3],
								String.format("%7.2f", Global.drift[3][l] * Global.iif(!Global.METRIC && Global.DRIFTincm, 2.54f, 1f)), ""));
			break;
		case 2:
			setTitle(String.format("ChairGun - %s", "Compare Table (Velocity mode)"));
			maxHeader = "       ";
			for (int i = 0; i < 4; i++) if (Global.showColumn[i]) maxHeader += (String.format("      #%d", i + 1));
			maxHeader += "\nRange  ";
			for (int i = 0; i < 4; i++) if (Global.showColumn[i]) maxHeader += ("    Vel.");
			maxHeader += "\n";

			unitHeader = Global.METRIC ? "  (m)  " : "(Yard) ";
			for (int i = 0; i < 4; i++) {
				if (Global.showColumn[i]) unitHeader += Global.METRIC ? "   (m/s)" : "  (ft/s)";
			}

			// Velocity is printed to whole units with no decimal places.
			for (int l = 0; l <= MaxR; l = l + Global.Step)
				maxTable += String.format("%4d    %s %s %s %s\n", l, Global.iif(Global.showColumn[0], String.format("%7.0f", Global.velocity[0][l]), ""), Global.iif(Global.showColumn[1],
						String.format("%7.0f", Global.velocity[1][l]), ""), Global.iif(Global.showColumn[2], String.format("%7.0f", Global.velocity[2][l]), ""), Global.iif(Global.showColumn[3],
						String.format("%7.0f", Global.velocity[3][l]), ""));
			break;
		case 3:
			setTitle(String.format("ChairGun - %s", "Compare Table (Energy mode)"));
			maxHeader = "       ";
			for (int i = 0; i < 4; i++) if (Global.showColumn[i]) maxHeader += (String.format("      #%d", i + 1));
			maxHeader += "\nRange  ";
			for (int i = 0; i < 4; i++) if (Global.showColumn[i]) maxHeader += ("  Energy");
			maxHeader += "\n";

			unitHeader = Global.METRIC ? "  (m)  " : "(Yard) ";
			for (int i = 0; i < 4; i++) {
				if (Global.showColumn[i]) unitHeader += Global.METRIC ? "     (J)" : "   (fpe)";
			}

			// Energy is not stored. It is computed per row by Get_Energy from that column's
			// velocity and its own Global.WT weight.
			for (int l = 0; l <= MaxR; l = l + Global.Step)
				maxTable += String.format("%4d    %s %s %s %s\n", l, Global.iif(Global.showColumn[0], String.format("%7.2f", Global.Get_Energy(Global.velocity[0][l], Global.WT[0])), ""), Global.iif(
						Global.showColumn[1], String.format("%7.2f", Global.Get_Energy(Global.velocity[1][l], Global.WT[1])), ""), Global.iif(Global.showColumn[2],
						String.format("%7.2f", Global.Get_Energy(Global.velocity[2][l], Global.WT[2])), ""), Global.iif(Global.showColumn[3],
						String.format("%7.2f", Global.Get_Energy(Global.velocity[3][l], Global.WT[3])), ""));
			break;
		case 4:
			setTitle(String.format("ChairGun - %s", "Compare Table (Clicks mode)"));
			maxHeader = "       ";
			for (int i = 0; i < 4; i++) if (Global.showColumn[i]) maxHeader += (String.format("      #%d", i + 1));
			maxHeader += "\nRange  ";
			for (int i = 0; i < 4; i++) if (Global.showColumn[i]) maxHeader += ("   Click");
			maxHeader += "\n";

			unitHeader = Global.METRIC ? "  (m)  " : "(Yard) ";
			for (int i = 0; i < 4; i++) {
				if (Global.showColumn[i]) unitHeader += ("   (clk)");
			}

			// Row 0 prints "Inf" instead of clicks[i][0]. The seven-character string matches the
			// %7.0f cell width, so the columns stay aligned.
			for (int l = 0; l <= MaxR; l = l + Global.Step)
				if (l == 0)
					maxTable += String.format("%4d    %s %s %s %s\n", l, Global.iif(Global.showColumn[0], "    Inf", ""), Global.iif(Global.showColumn[1], "    Inf", ""), Global.iif(Global.showColumn[2],
							"    Inf", ""), Global.iif(Global.showColumn[3], "    Inf", ""));
				else
					maxTable += String.format("%4d    %s %s %s %s\n", l, Global.iif(Global.showColumn[0], String.format("%7.0f", Global.clicks[0][l]), ""),
							Global.iif(Global.showColumn[1], String.format("%7.0f", Global.clicks[1][l]), ""), Global.iif(Global.showColumn[2], String.format("%7.0f", Global.clicks[2][l]), ""),
							Global.iif(Global.showColumn[3], String.format("%7.0f", Global.clicks[3][l]), ""));
			break;
		}
		title.setText(maxHeader + unitHeader);
		// The line count equals the number of rows built. Example: MaxR 45 with step 10 gives rows
		// 0, 10, 20, 30 and 40, and 45/10+1 = 5.
		table.setLines(MaxR / Global.Step + 1);
		table.setText(maxTable);
		// startTime now holds the elapsed milliseconds spent building the table, which is logged.
		startTime = System.currentTimeMillis() - startTime;
		Global.log("drawTable() " + startTime + " ms");
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		// Keeps the soft keyboard hidden every time the screen resumes.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// compareMode returns to 0 and the arrays are refilled, so screens reached after this one
		// read setup-value data again.
		Global.compareMode = 0;
		Global.fillArrays();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}
}
