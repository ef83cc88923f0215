/*
 * Works out how many scope clicks equal one minute of angle, from a measured click count and the
 * point-of-impact shift it produced at a known range, for the setup chosen by Global.setup.
 * initialise loads the stored clicks, offset and range for that setup. validateInput reads the
 * three edit fields. Both end in update, which rewrites the fields and recomputes the result
 * through doSums and Get_MOA. Values are held in inches and yards, and metric entries are
 * converted on the way in and back for display. Accept stores the result in Global.CPMOA for the
 * current setup, and horizontal swipes step through the four setups unless Global.Locked is set.
 */
package com.pritarel.chairgun;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class CalcCPMOAActivity extends Activity implements GestureDetector.OnGestureListener {

	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MAX_OFF_PATH = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 50;
	/**
	 * cpmoa is the result; clk is the click count, poi the impact shift in inches and tr the range
	 * in yards, whatever units the screen shows.
	 */
	float cpmoa, clk, poi, tr;
	Button b;
	ImageView iv;
	EditText et;
	TextView tv;
	ImageView page;
	private GestureDetector gDetector;

	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	/**
	 * A qualifying swipe moves Global.setup through 0..3 with wrap-around: a right swipe (dx > 0)
	 * from 0 goes to 3, and a left swipe from 3 goes to 0. initialise then reloads that setup's
	 * stored values, dropping unaccepted edits. The event is reported as consumed whether or not
	 * it qualified.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float dx = e2.getX() - e1.getX();
		float dy = e1.getY() - e2.getY();
		// Only catch mostly horizontal swipes.
		if (!Global.Locked) {
			if (Math.abs(dy) < SWIPE_MAX_OFF_PATH
					&& Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY
					&& Math.abs(dx) >= SWIPE_MIN_DISTANCE) {
				if (dx > 0) {
					Global.setup--;
					if (Global.setup < 0)
						Global.setup = 3;

				} else {
					Global.setup++;
					if (Global.setup == 4)
						Global.setup = 0;

				}
				initialise();
			}
		}

		return true;
	}

	public void onLongPress(MotionEvent arg0) {
	}

	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {

		return false;
	}

	public void onShowPress(MotionEvent arg0) {
	}

	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Every touch on the activity goes through the detector, so onFling can see swipes.
		return gDetector.onTouchEvent(me);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.calccpmoa);

		iv = (ImageView) findViewById(R.id.imageViewBG);
		iv.setImageResource(Global.getBG(Global.setup));

		b = (Button) findViewById(R.id.butReset);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reloads this setup's stored values, discarding anything typed.
				initialise();
				update();
			}
		});
		b.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Global
						.makeToast(getApplicationContext(),
								"Reset to previous values");
				return true;
			}
		});

		b = (Button) findViewById(R.id.butAccept);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A field that still has focus holds text not yet validated; update() then shows the
				// value stored here.
				if (getWindow().getCurrentFocus() != null)
					validateInput();
				// Only the current setup's slot changes, and Global.fillArrays runs after the
				// store so it sees the new value.
				Global.CPMOA[Global.setup] = cpmoa;
				Global.fillArrays();
				finish();
			}
		});
		b.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(),
						"Accept this new C/MOA value");
				return true;
			}
		});

		et = (EditText) findViewById(R.id.editClicks);
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT)
					validateInput();
				return false;
			}
		});
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					validateInput();
			}
		});
		et.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(), "Measured Clicks");
				return true;
			}
		});

		et = (EditText) findViewById(R.id.editPOI);
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT)
					validateInput();
				return false;
			}
		});
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					validateInput();
			}
		});
		et.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(),
						"Measured POI at Target Range");
				return true;
			}
		});

		et = (EditText) findViewById(R.id.editRange);
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT)
					validateInput();
				return false;
			}
		});
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					validateInput();
			}
		});
		et.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(), "Target Range");
				return true;
			}
		});

		page = (ImageView) findViewById(R.id.pageTurner);
		gDetector = new GestureDetector(this);

		initialise();
	}

	/**
	 * Each field is parsed in its own try, so text that doesn't parse leaves that value as it was
	 * while the others still update; update then writes the kept value back over the bad text.
	 * Clicks and range lose their sign and range is capped at Global.MaxR for the setup. The
	 * offset keeps its sign because doSums takes the absolute value of the ratio. Under metric, 10
	 * cm becomes 3.937 inches and 50 m becomes about 54.7 yards.
	 */
	private void validateInput() {
		EditText et = (EditText) findViewById(R.id.editClicks);
		try {
			float f = Float.parseFloat(Global.formatNicely(et.getText()
					.toString()));
			clk = Math.abs(f);
		} catch (Exception e) {
		}
		et = (EditText) findViewById(R.id.editPOI);
		try {
			float r = Float.parseFloat(Global.formatNicely(et.getText()
					.toString()))
					* Global.iif(Global.METRIC, .3937007874f, 1);
			poi = r;
		} catch (Exception e) {
		}
		et = (EditText) findViewById(R.id.editRange);
		try {
			float f = Float.parseFloat(Global.formatNicely(et.getText()
					.toString()))
					* Global.iif(Global.METRIC, 1.0941662607565f, 1);
			tr = Math.abs(f);
			if (tr > Global.MaxR[Global.setup])
				tr = Global.MaxR[Global.setup];
		} catch (Exception e) {
		}
		update();
	}

	private void initialise() {
		tv = (TextView) findViewById(R.id.textPOIu);
		tv.setText(String.format("%s ", Global.iif(Global.METRIC, "cm", "inch")));

		tv = (TextView) findViewById(R.id.textRangeu);
		tv.setText(String.format("%s ", Global.iif(Global.METRIC, "m", "yard")));

		cpmoa = Global.CPMOA[Global.setup];
		// Global.TR also indexes the clicks and poi tables below, so it acts as a whole-number
		// range; under metric it is scaled to yards like a typed range.
		tr = Global.TR * Global.iif(Global.METRIC, 1.0941662607565f, 1f);
		clk = Global.clicks[Global.setup][Global.TR];
		poi = Global.poi[Global.setup][Global.TR]
				* Global.iif(Global.METRIC, .3937007874f, 1);

		iv = (ImageView) findViewById(R.id.imageViewBG);
		iv.setImageResource(Global.getBG(Global.setup));
		update();
	}

	/**
	 * Shows one of four page images for setup 0..3; any other value leaves the current image in
	 * place.
	 */
	private void swopPage(int setup) {
		switch (setup) {
		case 0:
			page.setImageResource(R.drawable.page1);
			break;
		case 1:
			page.setImageResource(R.drawable.page2);
			break;
		case 2:
			page.setImageResource(R.drawable.page3);
			break;
		case 3:
			page.setImageResource(R.drawable.page4);
			break;
		}
	}

	/**
	 * Rewrites all three fields from the stored floats, so typed text is replaced by its rounded
	 * form: clicks and range to whole numbers, the offset to two places. The unrounded values are
	 * still used for the sum. The page indicator is hidden while Global.Locked is set, when
	 * onFling ignores swipes.
	 */
	private void update() {

		if (Global.Locked) {
			page.setVisibility(View.INVISIBLE);
		} else {
			page.setVisibility(View.VISIBLE);
			swopPage(Global.setup);
		}

		et = (EditText) findViewById(R.id.editClicks);
		et.setText(String.format("%1.0f", clk));

		et = (EditText) findViewById(R.id.editPOI);
		et
				.setText(String.format("%1.2f", poi
						* (Global.METRIC ? 2.54f : 1)));

		et = (EditText) findViewById(R.id.editRange);
		et
				.setText(String.format("%1.0f", tr
						* (Global.METRIC ? 0.913938f : 1)));

		cpmoa = doSums();

		tv = (TextView) findViewById(R.id.textCPMOAValue);
		tv.setText(String.format("%1.4f", cpmoa));

	}

	/**
	 * Example: 8 clicks moving impact 1.047 inches at 100 yards gives Get_MOA of about 1.0, so
	 * about 8 clicks per MOA. A zero offset makes Get_MOA zero, and the float division then gives
	 * Infinity, or NaN when clicks are also zero, instead of throwing.
	 */
	private float doSums() {
		return Math.abs(clk / Get_MOA(tr, poi));
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		// Keeps the soft keyboard hidden each time the screen returns to the front.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}

	// Range in yards, offset in inches: 60 * 180 / (36 * PI) MOA per inch/yard
	public float Get_MOA(float r, float i) {
		return (i * 95.492966f) / r;
	}

}
