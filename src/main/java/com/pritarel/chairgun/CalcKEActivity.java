/*
 * Solves the kinetic-energy relation E = W × V² / K for whichever of projectile weight, muzzle
 * velocity or energy is selected, taking the other two as inputs. solveFor (0 weight, 1 velocity,
 * 2 energy) picks the unknown, and sortButtons highlights it in red. update computes the unknown
 * with Get_Weight, Get_Velocity or Get_Energy and writes all three fields back. Values are held in
 * grains, ft/s and ft·lb with K = 450438.25; under Global.METRIC, validateInput converts typed
 * values in and update converts them back for display. initialise starts from the current setup's
 * stored weight and velocity and solves for energy.
 */
package com.pritarel.chairgun;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class CalcKEActivity extends Activity {

	/**
	 * Held in grains, feet per second and foot-pounds whatever units the fields show.
	 */
	float weight, velocity, energy;
	/**
	 * Index of the unknown (0 weight, 1 velocity, 2 energy); it also selects the formula text from
	 * update's ff array.
	 */
	int solveFor = 2;
	EditText et;
	TextView tv;
	Button b;
	/**
	 * Legend for the formula display, chosen once in onCreate from Global.METRIC.
	 */
	String explain = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.calcke);

		b = (Button) findViewById(R.id.butWeight);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Typed values are read first, while the old unknown is still selected, so
				// switching keeps them; then the new unknown is highlighted and recomputed.
				validateInput();
				solveFor = 0;
				sortButtons();
				update();
			}
		});
		b.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Global
						.makeToast(getApplicationContext(),
								"Solve for Weight\nby enetering values\nfor energy and velocity");
				return true;
			}
		});
		b = (Button) findViewById(R.id.butVelocity);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				validateInput();
				solveFor = 1;
				sortButtons();
				update();
			}
		});
		b.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Global
						.makeToast(getApplicationContext(),
								"Solve for Velocity\nby enetering values\nfor weight and energy");
				return true;
			}
		});
		b = (Button) findViewById(R.id.butEnergy);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				validateInput();
				solveFor = 2;
				sortButtons();
				update();
			}
		});
		b.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Global
						.makeToast(getApplicationContext(),
								"Solve for Energy\nby enetering values\nfor weight and velocity");
				return true;
			}
		});

		et = (EditText) findViewById(R.id.editWeight);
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
				Global.makeToast(getApplicationContext(), "Projectile weight");
				return true;
			}
		});

		et = (EditText) findViewById(R.id.editVelocity);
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
				Global.makeToast(getApplicationContext(), "Velocity at muzzle");
				return true;
			}
		});

		et = (EditText) findViewById(R.id.editEnergy);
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
				Global.makeToast(getApplicationContext(), "Kinetic Energy");
				return true;
			}
		});

		if (Global.METRIC)
			explain = "Where:\n\nE = Energy (Joule)\nW = Weight (Gram)\nV = Velocity (m/s), and\nK = 2000";
		else
			explain = "Where:\n\nE = Energy (Ft.Lb)\nW = Weight (Grain)\nV = Velocity (Ft/s), and\nK = 450436";

		initialise();
	}

	/**
	 * Each field is parsed in its own try, so text that doesn't parse leaves that value unchanged.
	 * Weight is clamped to 4..500 grains and velocity to 200..4000 ft/s, which keeps the divisors
	 * in Get_Velocity and Get_Weight non-zero for typed values; energy only loses its sign. Under
	 * metric, 2 g becomes about 30.86 grains and 250 m/s about 820 ft/s before clamping. The field
	 * currently solved for is parsed too, but update then overwrites it.
	 */
	private void validateInput() {
		EditText et = (EditText) findViewById(R.id.editWeight);
		try {
			float f = Float.parseFloat(Global.formatNicely(et.getText()
					.toString()))
					* Global.iif(Global.METRIC, 15.4323f, 1);
			float e = Math.abs(f);
			if (e > 500)
				e = 500;
			if (e < 4)
				e = 4;
			weight = e;
		} catch (Exception e) {

		}

		et = (EditText) findViewById(R.id.editVelocity);
		try {
			float f = Float.parseFloat(Global.formatNicely(et.getText()
					.toString()))
					* Global.iif(Global.METRIC, 3.28084f, 1);
			float e = Math.abs(f);
			if (e > 4000)
				e = 4000;
			if (e < 200)
				e = 200;
			velocity = e;
		} catch (Exception e) {

		}

		et = (EditText) findViewById(R.id.editEnergy);
		try {
			float f = Float.parseFloat(Global.formatNicely(et.getText()
					.toString()))
					* Global.iif(Global.METRIC, 0.7375719f, 1);
			energy = Math.abs(f);
		} catch (Exception e) {
		}

		update();
	}

	private void initialise() {
		tv = (TextView) findViewById(R.id.textWeightu);
		tv.setText(String.format("%s", Global.iif(Global.METRIC, "Gm", "Gn")));

		tv = (TextView) findViewById(R.id.textVelocityu);
		tv.setText(String.format("%s", Global.iif(Global.METRIC, "m/s", "ft/s")));

		tv = (TextView) findViewById(R.id.textEnergyu);
		tv.setText(String
				.format("%s", Global.iif(Global.METRIC, "J", "ft.Lb")));

		// Energy is not loaded; with solveFor reset to 2, update derives it from these two.
		weight = Global.WT[Global.setup];
		velocity = Global.MV[Global.setup];
		solveFor = 2;
		sortButtons();
		update();
	}

	/**
	 * Resets all three buttons, fields and unit labels to the plain look, then marks only the
	 * unknown in red; a solveFor outside 0..2 leaves everything plain.
	 */
	private void sortButtons() {
		// Sort out buttons
		b = (Button) findViewById(R.id.butWeight);
		b.setBackgroundResource(R.drawable.smallbutton);
		b = (Button) findViewById(R.id.butVelocity);
		b.setBackgroundResource(R.drawable.smallbutton);
		b = (Button) findViewById(R.id.butEnergy);
		b.setBackgroundResource(R.drawable.smallbutton);

		// Sort out input fields
		et = (EditText) findViewById(R.id.editWeight);
		et.setTextColor(Color.BLACK);
		et = (EditText) findViewById(R.id.editVelocity);
		et.setTextColor(Color.BLACK);
		et = (EditText) findViewById(R.id.editEnergy);
		et.setTextColor(Color.BLACK);

		// Sort out units
		tv = (TextView) findViewById(R.id.textWeightu);
		tv.setTextColor(Color.GRAY);
		tv = (TextView) findViewById(R.id.textVelocityu);
		tv.setTextColor(Color.GRAY);
		tv = (TextView) findViewById(R.id.textEnergyu);
		tv.setTextColor(Color.GRAY);

		// Highlight what we calculate for
		switch (solveFor) {
		case 0:
			b = (Button) findViewById(R.id.butWeight);
			b.setBackgroundResource(R.drawable.redbutton);
			et = (EditText) findViewById(R.id.editWeight);
			et.setTextColor(Color.RED);
			tv = (TextView) findViewById(R.id.textWeightu);
			tv.setTextColor(Color.RED);
			break;
		case 1:
			b = (Button) findViewById(R.id.butVelocity);
			b.setBackgroundResource(R.drawable.redbutton);
			et = (EditText) findViewById(R.id.editVelocity);
			et.setTextColor(Color.RED);
			tv = (TextView) findViewById(R.id.textVelocityu);
			tv.setTextColor(Color.RED);
			break;
		case 2:
			b = (Button) findViewById(R.id.butEnergy);
			b.setBackgroundResource(R.drawable.redbutton);
			et = (EditText) findViewById(R.id.editEnergy);
			et.setTextColor(Color.RED);
			tv = (TextView) findViewById(R.id.textEnergyu);
			tv.setTextColor(Color.RED);
			break;
		}
	}

	/**
	 * The computed unknown is not clamped like typed values, so solving for weight or velocity can
	 * show figures outside validateInput's ranges. For display, grains × 0.0648 gives grams, ft/s
	 * × 0.3048 gives m/s and ft·lb × 1.3558 gives joules, with velocity shown as a whole number.
	 */
	private void update() {
		String ff[];

		ff = new String[3];
		ff[0] = "W = E x K / (V x V)";
		ff[1] = "V = sqrt(E x K / W)";
		ff[2] = "E = W x V x V / K";

		// Only the unknown is recomputed and the other two stay as read, so after this step the
		// three values fit the formula.
		switch (solveFor) {
		case 0:
			weight = Get_Weight(velocity, energy);
			break;
		case 1:
			velocity = Get_Velocity(weight, energy);
			break;
		case 2:
			energy = Get_Energy(velocity, weight);
			break;
		}
		et = (EditText) findViewById(R.id.editWeight);
		et
				.setText(String.format("%1.2f", weight
						* Global.iif(Global.METRIC, 0.06479916318473f,
								1)));
		et = (EditText) findViewById(R.id.editVelocity);
		et.setText(String.format("%1.0f", velocity
				* Global.iif(Global.METRIC, 0.3048f, 1)));
		et = (EditText) findViewById(R.id.editEnergy);
		et.setText(String.format("%1.2f", energy
				* Global.iif(Global.METRIC, 1.3558f, 1)));

		tv = (TextView) findViewById(R.id.textView1);
		tv.setText(ff[solveFor]);
		tv = (TextView) findViewById(R.id.textView4);
		tv.setText(explain);

	}

	/**
	 * Inverts Get_Energy as V = sqrt(E × K / W); for example, 22.73 ft·lb from 16 grains gives
	 * about 800 ft/s.
	 */
	private static float Get_Velocity(float wt, float energy) {
		return (float) Math.sqrt(energy * 450438.25f / wt);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Recomputes on return so the fields match the current unknown.
		update();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}

	/**
	 * Example: 16 grains at 800 ft/s gives 16 × 640000 / 450438.25 ≈ 22.73 ft·lb.
	 */
	private static float Get_Energy(float v, float wt) {
		return wt * v * v / 450438.25f;
	}

	/**
	 * W = E × K / V²; for example, 22.73 ft·lb at 800 ft/s gives about 16 grains. A zero velocity
	 * would give Infinity or NaN here rather than throw.
	 */
	private static float Get_Weight(float v, float energy) {
		return energy * 450438.25f / (v * v);
	}

}
