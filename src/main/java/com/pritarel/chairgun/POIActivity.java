/*
 * Shows the reticle view for the current setup and lets the user edit the target range, scope
 * magnification, calibration magnification and incline (or target size). All state lives in static
 * fields of Global: each handler writes to Global and then calls update(), which reads Global back
 * into every widget and redraws the overlay. validateInput() parses all the text fields at once,
 * clamps them and recomputes Global's arrays only when a value changed. The four mode buttons set
 * Global.ShowDrift and call sortSeekBar() before update(). Horizontal flings cycle Global.setup
 * through 0..3 unless Global.Locked is set.
 */
package com.pritarel.chairgun;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Implements the gesture listener so that the GestureDetector built with this activity passes
 * flings to onFling; the other callbacks do nothing.
 */
public class POIActivity extends Activity implements GestureDetector.OnGestureListener
	{
	/**
	 * These widget fields are reassigned by findViewById in many places, so each one holds
	 * whichever view was looked up last and must be looked up again before use.
	 */
	Button button;
	EditText editText;
	ImageView imageView;
	TextView textView;
	VerticalSeekBar verticalSeekbar;

	/**
	 * Captured when the instance is built, before onCreate applies the metric scaling, so
	 * onBackPressed can put back the range that was in effect on entry.
	 */
	int oldTR = Global.TR;

	ImageView page;
	/**
	 * True only when the device reports both a camera and an accelerometer; it decides whether the
	 * angle button is enabled.
	 */
	boolean hasSensors = false;

	private GestureDetector gDetector;
	/**
	 * Swipe thresholds in pixels (distance, off-path drift) and pixels per second (velocity),
	 * checked in onFling.
	 */
	private final static int SWIPE_MIN_DISTANCE = 100;
	private final static int SWIPE_MAX_OFF_PATH = 100;
	private final static int SWIPE_THRESHOLD_VELOCITY = 50;

	/**
	 * Indexed directly by Global.ShowDrift, so modes 0..3 map to these four title labels in
	 * update().
	 */
	private final String[]	viewModeLabels	= { "(Intercepts)",
											"(Intercepts + POI)",
											"(Intercepts + Drift)",
											"Rangefinder" };

	// *******************************************************************
	// *******************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.poi);

		imageView = (ImageView) findViewById(R.id.imageViewPOI);
		imageView.setImageResource(Global.getBG(Global.setup));

		textView = (TextView) findViewById(R.id.textReticleName);
		// RetID maps the setup to a reticle index, which in turn indexes ReticleDescription,
		// MaxMag, MinMag and MilDot.
		textView.setText(Global.ReticleDescription[Global.RetID[Global.setup]]);

		verticalSeekbar = (VerticalSeekBar) findViewById(R.id.verticalSeekbar);
		// A new max reports the progress to the listener, so the first one is set before it.
		verticalSeekbar.setMax(Global.RetRange[Global.setup]);
		verticalSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
				// The range follows the bar on every progress change, and update() then rewrites
				// the range field and the overlay from the new value.
				Global.TR = progress;
				Global.log(String.format("onProgressChanged TR = %d", Global.TR));
				POIActivity.this.update();
				}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
				{
				}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
				{
				}
			});

		editText = (EditText) findViewById(R.id.editTextMAG);
		editText.setOnLongClickListener(new View.OnLongClickListener()
			{
			@Override
			public boolean onLongClick(View v)
				{
				// The long-click handlers in this activity only show a toast that names the
				// control.
				Global.makeToast(getApplicationContext(), "Scope Magnification");
				return true;
				}
			});

		// Fetches the same reticle-name view again; tapping it opens the reticle chooser, and
		// onResume refreshes this screen when the user returns.
		textView = (TextView) findViewById(R.id.textReticleName);
		textView.setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				Intent intent = new Intent(v.getContext(), NewReticleActivity.class);
				startActivity(intent);
				}
			});
		textView.setOnLongClickListener(new View.OnLongClickListener()
			{
			@Override
			public boolean onLongClick(View v)
				{
				Global.makeToast(getApplicationContext(), "Select Reticle");
				return true;
				}
			});

		button = (Button) findViewById(R.id.butDrift);
		button.setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				// Mode 2 is "Intercepts + Drift". sortSeekBar runs before update so the range
				// controls are shown or hidden for the new mode before the redraw.
				Global.ShowDrift = 2;
					sortSeekBar();
				POIActivity.this.update();
				}
			});
		button.setOnLongClickListener(new View.OnLongClickListener()
			{
			@Override
			public boolean onLongClick(View v)
				{
				Global.makeToast(getApplicationContext(), "Display Windage");
				return true;
				}
			});

		button = (Button) findViewById(R.id.butPOI);
		button.setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				Global.ShowDrift = 1;
					sortSeekBar();
				POIActivity.this.update();
				}
			});
		button.setOnLongClickListener(new View.OnLongClickListener()
			{
			@Override
			public boolean onLongClick(View v)
				{
				Global.makeToast(getApplicationContext(), "Display POI");
				return true;
				}
			});

		button = (Button) findViewById(R.id.butIntercepts);
		button.setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				Global.ShowDrift = 0;
					sortSeekBar();
				POIActivity.this.update();
				}
			});
		button.setOnLongClickListener(new View.OnLongClickListener()
			{
			@Override
			public boolean onLongClick(View v)
				{
				Global.makeToast(getApplicationContext(), "Display Intercepts");
				return true;
				}
			});

		button = (Button) findViewById(R.id.butRangefinder);
		button.setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				// A second tap while already in rangefinder mode opens MDRFActivity, but only for
				// a mil-dot reticle; any other tap just switches to mode 3. For example, ShowDrift
				// 1 then a tap gives mode 3, and a further tap with MilDot true starts the
				// activity.
				if(Global.ShowDrift == 3 && Global.MilDot[Global.RetID[Global.setup]])
					{
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
					Intent intent = new Intent(v.getContext(), MDRFActivity.class);
					startActivity(intent);
					}
				else
					{
					Global.ShowDrift = 3;
					sortSeekBar();
					POIActivity.this.update();					
					}
				}
			});
		button.setOnLongClickListener(new View.OnLongClickListener()
			{
			@Override
			public boolean onLongClick(View v)
				{
				if(Global.ShowDrift == 3 && Global.MilDot[Global.RetID[Global.setup]])
					Global.makeToast(getApplicationContext(), "Display FT-type Mil-Dot Rangefinder");
				else
					Global.makeToast(getApplicationContext(), "Display Universal Rangefinder");
				return true;
				}
			});
		
		// On API 23 and later this check can also raise the system permission request. The answer
		// arrives asynchronously, so a first run may log false until the button is tapped again.
		Global.canUseCamera = checkCameraPermission();
		Global.log(String.format("canUseCamera = %s",Global.iif(Global.canUseCamera,"True", "False")));
		button = (Button) findViewById(R.id.butAngle);
		button.setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				// Checking again on each tap picks up a grant the user gave after the screen was
				// created.
				Global.canUseCamera = checkCameraPermission();
				if (Global.canUseCamera)
					{
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
					Intent intent = new Intent(v.getContext(), CameraActivity.class);
					startActivity(intent);
					}
				}
			});
		button.setOnLongClickListener(new View.OnLongClickListener()
			{
			@Override
			public boolean onLongClick(View v)
				{
				if(Global.canUseCamera)
					{
					Global.makeToast(getApplicationContext(), "Obtain Inclination measurement");
					}
				else 
					{
					Global.makeToast(getApplicationContext(), "Permmission to use camera was denied.\nReset in Settings as required.");
					}
				return true;
				}
			});
		// Does the device have a camera and accelerometer?
		final PackageManager					packageManager	= getPackageManager();
		ArrayList<Boolean>	bools			= new ArrayList<Boolean>();
		bools.add(packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA));
		bools.add(packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER));
		// contains(false) turns the flag off if either feature is missing.
		hasSensors = !bools.contains(false);
		// button still refers to butAngle here, so the angle button is disabled on devices without
		// both sensors.
		button.setEnabled(hasSensors);

		editText = (EditText) findViewById(R.id.editTextMAG);
		// Done or Next runs validateInput, which reads all four fields, not just this one.
		// Returning false lets the keyboard carry out its default action as well.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
					validateInput();

				return false;
				}
			});
		// Losing focus validates as well, so moving to another field commits the value without
		// pressing Done.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
				{
				if (hasFocus == false)
					validateInput();
				}
			});
		editText.setOnLongClickListener(new View.OnLongClickListener()
			{
			@Override
			public boolean onLongClick(View v)
				{
				Global.makeToast(getApplicationContext(), "Scope Magnification");
				return true;
				}
			});

		// Calibration magnification field; update() shows it only when the reticle index is 14.
		editText = (EditText) findViewById(R.id.editTextCMAG);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
					validateInput();

				return false;
				}
			});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
				{
				if (hasFocus == false)
					validateInput();
				}
			});
		editText.setOnLongClickListener(new View.OnLongClickListener()
			{
			@Override
			public boolean onLongClick(View v)
				{
				Global.makeToast(getApplicationContext(), "Scope Calibration Magnification");
				return true;
				}
			});

		editText = (EditText) findViewById(R.id.editRange);
		editText.setOnEditorActionListener(new EditText.OnEditorActionListener()
			{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
					validateInput();

				return false;
				}
			});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
				{
				if (hasFocus == false)
					validateInput();
				}
			});
		editText.setOnLongClickListener(new View.OnLongClickListener()
			{
			@Override
			public boolean onLongClick(View v)
				{
				Global.makeToast(getApplicationContext(), "Target Range");
				return true;
				}
			});

		// Shows the incline in degrees in modes 0..2 and the target size in mode 3; validateInput
		// reads it according to the mode.
		editText = (EditText) findViewById(R.id.editTextAngle);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
					validateInput();

				return false;
				}
			});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
				{
				if (hasFocus == false)
					validateInput();
				}
			});
		editText.setOnLongClickListener(new View.OnLongClickListener()
			{
			@Override
			public boolean onLongClick(View v)
				{
				// In modes other than 3, a long press on a non-zero incline resets it to 0,
				// rebuilds the arrays with fillArray and redraws.
				if (Global.ShowDrift == 3)
					Global.makeToast(getApplicationContext(), "Edit Target Size");
				else if (Global.INC != 0)
					{
					Global.INC = 0;
					Global.fillArray(Global.setup);
					POIActivity.this.update();
					Global.makeToast(getApplicationContext(), "Incline zeroed");
					}
				else
					Global.makeToast(getApplicationContext(), "Incline Angle");
				return true;
				}
			});

		page = (ImageView) findViewById(R.id.pageTurner);

		// Builds the intercept data for the current setup before the first update draws it.
		Global.fillInterceptArray(Global.setup);
		gDetector = new GestureDetector(this);

		// In metric mode the stored range is rescaled with rounding; for example, TR 30 gives
		// (30.5 × 0.913938) = 27.87, which truncates to 27.
		if (Global.METRIC)
			Global.TR = (int) ((Global.TR + 0.5) * Global.iif(Global.METRIC, 0.913938f, 1));

		// Keeps the range within the seek bar limit for this setup's reticle before the bar is
		// first positioned.
		if (Global.TR > Global.RetRange[Global.setup])
			Global.TR = Global.RetRange[Global.setup];

		sortSeekBar();
		update();
		}

	// *******************************************************************
	// *******************************************************************
	private void sortSeekBar()
		{
		// Resets the bar limit for the current setup. The bar and range field show only outside
		// rangefinder mode, when ShowTarget is set, and when either LHSmode is 2 or the mode is
		// intercepts; for example, ShowDrift 1 with LHSmode 0 hides them.
		verticalSeekbar.setMax(Global.RetRange[Global.setup]);
		Global.log(String.format("sortSeekBar max = %d ShowDrift = %d LHMode = %d", 
				Global.RetRange[Global.setup],
				Global.ShowDrift,
				Global.LHSmode));
		
		editText = (EditText) findViewById(R.id.editRange);
		textView = (TextView) findViewById(R.id.textRange);
		if (Global.ShowDrift != 3 && (Global.LHSmode == 2 || Global.ShowDrift == 0) && Global.ShowTarget)
			{
			verticalSeekbar.setVisibility(View.VISIBLE);
			editText.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			}
		else
			{
			verticalSeekbar.setVisibility(View.INVISIBLE);
			editText.setVisibility(View.INVISIBLE);
			textView.setVisibility(View.INVISIBLE);
			}

		}

	// *******************************************************************
	// *******************************************************************
	public boolean checkCameraPermission()
		{
		// Below API 23 camera permission is granted at install, so the method returns true.
		// Otherwise it requests the permission (request code 1) if missing and returns the state
		// at the moment of the call; this activity does not handle the request's result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
			int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
			if (hasCameraPermission != PackageManager.PERMISSION_GRANTED)
				requestPermissions(new String[] {Manifest.permission.CAMERA}, 1);

			return checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
			}
		return true ;
		}

	// *******************************************************************
	// *******************************************************************
	@Override
	public boolean onTouchEvent(MotionEvent event)
		{
		// Touches that reach the activity go to the detector, which calls onFling when it detects
		// a fling.
		return gDetector.onTouchEvent(event);
		}

	// *******************************************************************
	// *******************************************************************
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
		// Only the absolute value of deltaY is used. A positive deltaX (rightward swipe) selects
		// the previous setup and a negative one the next. For example, deltaX 150, deltaY 40 and
		// velocityX 800 pass all checks.
		float deltaX = e2.getX() - e1.getX();
		float deltaY = e1.getY() - e2.getY();

		if (!Global.Locked && Math.abs(deltaY) < SWIPE_MAX_OFF_PATH && Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY
				&& Math.abs(deltaX) >= SWIPE_MIN_DISTANCE)
			{
			if (deltaX > 0)
				{
				Global.setup--;
				// Wraps 0 back to 3, just as the next branch wraps 4 to 0, keeping setup within
				// the four entries that swopPage handles.
				if (Global.setup < 0)
					Global.setup = 3;
				}
			else
				{
				Global.setup++;
				if (Global.setup == 4)
					Global.setup = 0;
				}
			
			imageView = (ImageView) findViewById(R.id.imageViewPOI);
			imageView.setImageResource(Global.getBG(Global.setup));
			// Only the intercept data is rebuilt for the new setup here; fillArray is called in
			// onResume and on incline changes.
			Global.fillInterceptArray(Global.setup);
			update();
			}		
	    // Reports the fling as consumed even when it fails the thresholds or the screen is locked.
	    return true;
		}

	// *******************************************************************
	// *******************************************************************
	private void validateInput()
		{
		// Old values are kept so the costly array rebuilds run only when a value really changed.
		float oldMag = Global.MAG[Global.setup];
		float oldCalMag = Global.GenCalMag[Global.setup];
		int oldInc = Global.INC;
		EditText et = (EditText) findViewById(R.id.editRange);
		int value;

		try
			{
			// A parse failure leaves TR unchanged. Otherwise TR is clamped to [5, RetRange], and
			// the lower check runs last, so it wins; for example, 3 becomes 5 and 80 with RetRange
			// 50 becomes 50.
			value = Integer.parseInt(Global.formatNicely(et.getText().toString()));
			Global.TR = value;
			if (value > Global.RetRange[Global.setup])
				Global.TR = Global.RetRange[Global.setup];
			if (value < 5)
				Global.TR = 5;

			}
		catch (Exception e)
			{
			}

		et = (EditText) findViewById(R.id.editTextMAG);
		float v;
		try
			{
			// Magnification is clamped to the reticle's MinMag..MaxMag, with the minimum applied
			// last; unparsable text keeps the previous value.
			v = Float.parseFloat(Global.formatNicely(et.getText().toString()));
			Global.MAG[Global.setup] = v;
			if (v > Global.MaxMag[Global.RetID[Global.setup]])
				Global.MAG[Global.setup] = Global.MaxMag[Global.RetID[Global.setup]];
			if (v < Global.MinMag[Global.RetID[Global.setup]])
				Global.MAG[Global.setup] = Global.MinMag[Global.RetID[Global.setup]];
			}
		catch (Exception e)
			{
			}
		if (Global.MAG[Global.setup] != oldMag)
			Global.fillInterceptArray(Global.setup);

		et = (EditText) findViewById(R.id.editTextCMAG);
		try
			{
			v = Float.parseFloat(Global.formatNicely(et.getText().toString()));
			Global.GenCalMag[Global.setup] = v;
			if (v > Global.MaxMag[Global.RetID[Global.setup]])
				Global.GenCalMag[Global.setup] = Global.MaxMag[Global.RetID[Global.setup]];
			if (v < Global.MinMag[Global.RetID[Global.setup]])
				Global.GenCalMag[Global.setup] = Global.MinMag[Global.RetID[Global.setup]];
			}
		catch (Exception e)
			{
			}
		if (Global.GenCalMag[Global.setup] != oldCalMag)
			{
			// CalMag[14] mirrors this setup's calibration magnification, so the reticle-14 entry
			// reflects the new value before the intercepts are rebuilt.
			Global.CalMag[14] = Global.GenCalMag[Global.setup];
			Global.fillInterceptArray(Global.setup);
			}

		et = (EditText) findViewById(R.id.editTextAngle);
		// In rangefinder mode the field is target size. Metric input in centimetres is converted
		// to inches (×1/2.54) and clamped to 0.25..72; for example, 30 cm gives 11.81 in. Math.abs
		// makes a negative entry positive.
		if (Global.ShowDrift == 3)
			{
			try
				{
				v = Math.abs(Float.parseFloat(Global.formatNicely(et.getText().toString())));
				Global.TS = v * Global.iif(Global.METRIC, 0.3937007874f, 1);
				if (Global.TS > 72)
					Global.TS = 72f;
				if (Global.TS < 0.25f)
					Global.TS = 0.25f;
				}
			catch (Exception e)
				{
				}
			}
		else
			{
			try
				{
				// Incline is an integer clamped to ±75. Unlike the other fields, a parse failure
				// resets it to 0 instead of keeping the old value.
				value = Integer.parseInt(Global.formatNicely(et.getText().toString()));
				Global.INC = value;
				if (value > 75)
					Global.INC = 75;
				if (value < -75)
					Global.INC = -75;
				}
			catch (Exception e)
				{
				Global.INC = 0;
				}
			// The soft keyboard is hidden only in this branch, not in rangefinder mode.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			if (Global.INC != oldInc)
				Global.fillArray(Global.setup);
			}
		// update writes the clamped values back into the fields, so the user sees the corrected
		// numbers.
		update();
		}

	// *******************************************************************
	// *******************************************************************
	private void swopPage(int page)
		{
		// Shows the page indicator image for setups 0..3; any other value leaves the image as it
		// was.
		switch (page)
			{
			case 0:
				this.page.setImageResource(R.drawable.page1);
				break;
			case 1:
				this.page.setImageResource(R.drawable.page2);
				break;
			case 2:
				this.page.setImageResource(R.drawable.page3);
				break;
			case 3:
				this.page.setImageResource(R.drawable.page4);
				break;
			}
		}

	// *******************************************************************
	// *******************************************************************
	private void update()
		{
		// The calibration field and its two labels are shown only for reticle index 14.
		if (Global.RetID[Global.setup] == 14)
			{
			editText = (EditText) findViewById(R.id.editTextCMAG);
			editText.setVisibility(View.VISIBLE);
			textView = (TextView) findViewById(R.id.textView9);
			textView.setVisibility(View.VISIBLE);
			textView = (TextView) findViewById(R.id.textView11);
			textView.setVisibility(View.VISIBLE);
			}
		else
			{
			editText = (EditText) findViewById(R.id.editTextCMAG);
			editText.setVisibility(View.INVISIBLE);
			textView = (TextView) findViewById(R.id.textView9);
			textView.setVisibility(View.INVISIBLE);
			textView = (TextView) findViewById(R.id.textView11);
			textView.setVisibility(View.INVISIBLE);
			}

		editText = (EditText) findViewById(R.id.editTextMAG);
		Global.log(String.format("MaxMag = %1.1f MinMag = %1.1f",
									Global.MaxMag[Global.RetID[Global.setup]],
									Global.MinMag[Global.RetID[Global.setup]]));

		// A reticle whose max and min magnification are equal has a fixed magnification, so the
		// magnification field and its labels are hidden.
		if (Global.MaxMag[Global.RetID[Global.setup]] == Global.MinMag[Global.RetID[Global.setup]])
			{
			editText.setVisibility(View.INVISIBLE);
			textView = (TextView) findViewById(R.id.textView1);
			textView.setVisibility(View.INVISIBLE);
			textView = (TextView) findViewById(R.id.TextView01);
			textView.setVisibility(View.INVISIBLE);
			textView = (TextView) findViewById(R.id.textLHS);
			textView.setVisibility(View.INVISIBLE);
			}
		else
			{
			editText.setVisibility(View.VISIBLE);
			textView = (TextView) findViewById(R.id.textView1);
			textView.setVisibility(View.VISIBLE);
			textView = (TextView) findViewById(R.id.TextView01);
			textView.setVisibility(View.VISIBLE);
			textView = (TextView) findViewById(R.id.textLHS);
			textView.setVisibility(View.VISIBLE);
			}

		// The upper clamp runs before the bar is positioned. The lower limit of 5 is applied after
		// it, so a progress of 3 leaves the bar at 3 while the range field below shows 5.
		if (Global.TR > Global.RetRange[Global.setup])
			Global.TR = Global.RetRange[Global.setup];
		
		verticalSeekbar.setMax(Global.RetRange[Global.setup]);
		verticalSeekbar.setProgress(Global.TR);
		verticalSeekbar.setProgressAndThumb(Global.TR);
		
		// Refreshed on every update, so CalMag[14] follows the current setup after a swipe as well
		// as after an edit.
		Global.CalMag[14] = Global.GenCalMag[Global.setup];

		if (Global.TR < 5)
			Global.TR = 5;

		String	 title = "Reticles - " + viewModeLabels[Global.ShowDrift];
		setTitle(String.format("ChairGun - %s", title));

		textView = (TextView) findViewById(R.id.textReticleName);
		textView.setText(Global.ReticleDescription[Global.RetID[Global.setup]]);

		// The incline labels are reset on every update and replaced further down when the mode is
		// 3.
		textView = (TextView) findViewById(R.id.textViewAngle);
		textView.setText("Incline");

		textView = (TextView) findViewById(R.id.textCalibrationMag);
		textView.setText("\u00B0 ");
		
		imageView = (ImageView) findViewById(R.id.imageViewPOI);
		imageView.setImageResource(Global.getBG(Global.setup));

		editText = (EditText) findViewById(R.id.editTextAngle);
		editText.setText(String.format("%d", Global.INC));

		editText = (EditText) findViewById(R.id.editTextMAG);
		editText.setText(String.format("%1.1f", Global.MAG[Global.setup]));

		editText = (EditText) findViewById(R.id.editTextCMAG);
		editText.setText(String.format("%1.1f", Global.GenCalMag[Global.setup]));

		editText = (EditText) findViewById(R.id.editRange);
		editText.setText(String.format("%d", Global.TR));

		// Enabled by sensor support here, then disabled again below in rangefinder mode.
		button = (Button) findViewById(R.id.butAngle);
		button.setEnabled(hasSensors);
		button.setTextColor(Global.iif(hasSensors, Color.WHITE, Color.GRAY));
		
		button = (Button) findViewById(R.id.butRangefinder);
		button.setText("R.F.");
		button.setTextColor(Color.WHITE);
		// In rangefinder mode a mil-dot reticle shows a red "M.D.R.F." label, matching the
		// second-tap behaviour in its click handler. The angle field shows the target size,
		// converted back to centimetres in metric mode; for example, 4 in shows 10.2.
		if (Global.ShowDrift == 3)
			{
			if(Global.MilDot[Global.RetID[Global.setup]])
				{
				button.setText("M.D.R.F.");
				button.setTextColor(Color.RED);
				}
			button = (Button) findViewById(R.id.butAngle);
			button.setEnabled(false);
			button.setTextColor(Color.GRAY);

			editText = (EditText) findViewById(R.id.editTextAngle);
			editText.setText(String.format("%1.1f", (Global.TS * Global.iif(Global.METRIC, 2.54f,
					1))));

			textView = (TextView) findViewById(R.id.textViewAngle);
			textView.setText("Target");

			textView = (TextView) findViewById(R.id.textCalibrationMag);
			textView.setText(Global.iif(Global.METRIC, "cm ", "in "));
			}

		// The overlay draws from Global, so invalidating it is enough to show the new state.
		DrawView dv = (DrawView) findViewById(R.id.overlay);
		dv.invalidate();

		// The page indicator is hidden while locked, the same condition under which onFling
		// ignores swipes.
		if (Global.Locked)
			this.page.setVisibility(View.INVISIBLE);
		else
			{
			this.page.setVisibility(View.VISIBLE);
			swopPage(Global.setup);
			}
		}

	// *******************************************************************
	// *******************************************************************
	@Override
	protected void onResume()
		{
		// Runs on return from the reticle, camera or rangefinder screens, which can change Global.
		// It reloads the background and incline, rebuilds the arrays, clamps the range and
		// redraws.
		super.onResume();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		imageView = (ImageView) findViewById(R.id.imageViewPOI);
		imageView.setImageResource(Global.getBG(Global.setup));
		editText = (EditText) findViewById(R.id.editTextAngle);
		editText.setText(String.format("%d", Global.INC));
		Global.fillArray(Global.setup);
		// Keeps the keyboard hidden when the screen resumes, even though an edit field may hold
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		if (Global.TR > Global.RetRange[Global.setup])
			Global.TR = Global.RetRange[Global.setup];
		verticalSeekbar.setMax(Global.RetRange[Global.setup]);
				
		update();
		}

	// ****************************************
	@Override
	public void onBackPressed()
		{
		super.onBackPressed();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		// Puts back the range captured at construction, so range changes and the metric rescale
		// made on this screen do not carry over.
		Global.TR = oldTR;
		finish();
		}

	// ***** Needed with GestureDetector.OnGestureListener *****
	@Override
	public boolean onDown(MotionEvent e)
		{
		// The remaining gesture callbacks are stubs required by the listener interface; only
		// onFling acts.
		return false;
		}

	@Override
	public void onLongPress(MotionEvent e)
		{
		}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
		return false;
		}

	@Override
	public void onShowPress(MotionEvent e)
		{
		}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
		{
		return false;
		}
	}
