/*
 * Back-calculates a ballistic coefficient for the current setup from a measured point of impact at
 * a target range. initialise() loads muzzle velocity, ranges, scope height, POI and BC from
 * Global's per-setup arrays into fields. validateInput() parses and clamps the edited fields back
 * into them, and calculate() searches for a BC whose trajectory matches the POI. update() redraws
 * every field from that state, and Accept writes the result into Global.BC for Global.setup.
 * Horizontal swipes change the shared Global.setup index and reload everything, unless
 * Global.Locked is set.
 */
package com.pritarel.chairgun;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

public class CalcBCActivity extends Activity implements OnGestureListener {
	private GestureDetector gDetector;
	/**
	 * Measured in pixels and, for velocity, pixels per second, as GestureDetector reports them to
	 * onFling.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MAX_OFF_PATH = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 50;
	
	/**
	 * These view fields are reassigned as scratch references while listeners are wired and while
	 * values are written.
	 */
	ImageView backgroundImage;
	EditText editField;
	TextView 	label;
	Button		button;

	//---------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//set orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		//set up animation on return
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        
		//set the view
		setContentView(R.layout.calcbc);

		//set up background image
		backgroundImage = (ImageView) findViewById(R.id.imageView);
		// initialise() sets this again, because a swipe can change Global.setup while the activity
		// is open.
		backgroundImage.setImageResource(Global.getBG(Global.setup));

		button = (Button) findViewById(R.id.butCalc);
        // Validation runs first so the search uses whatever is typed, clamped, even if no field
        // has lost focus yet.
        button.setOnClickListener( new View.OnClickListener() 
        	{
        		public void onClick(View v) {
        			validateInput();
        			calculate();
       				update();
        		}
        });
        button.setOnLongClickListener( new View.OnLongClickListener() 
        {
        	public boolean onLongClick(View v) {
        		Global.makeToast(getApplicationContext(), "Calculate new BC value");
        		return true;
        	}
        });
        
		// Reset discards edits and any calculated BC by reloading the stored values for the
		// current setup.
		button = (Button) findViewById(R.id.butReset);
        button.setOnClickListener( new View.OnClickListener() 
        {
        	public void onClick(View v) {
        		initialise();
       			update();
        	}
        });
        button.setOnLongClickListener( new View.OnLongClickListener() 
        {
        	public boolean onLongClick(View v) {
        		Global.makeToast(getApplicationContext(), "Reset to previous values");
        		return true;
        	}
        });
        
		// Accept stores newBc for the current setup and closes the screen.
		button = (Button) findViewById(R.id.butAccept);
        button.setOnClickListener( new View.OnClickListener() 
        {
       		public void onClick(View v) {
       			// newBc starts as the stored BC, so accepting before a successful calculation
       			// writes back the same value.
       			Global.BC[Global.setup] = newBc;
       			finish();
        	}
        });
        button.setOnLongClickListener( new View.OnLongClickListener() 
        {
        	public boolean onLongClick(View v) {
        		Global.makeToast(getApplicationContext(), "Accept this new BC value");
        		return true;
        	}
        });

        editField = (EditText) findViewById(R.id.editCalcMV);
        // Returning false lets the keyboard's default Done/Next handling, such as moving focus,
        // still happen after validation.
        editField.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
	      			validateInput();
	      		    return false;
	      		}
	      	      return false;
	      	  }
	    });
	    // Losing focus also validates, so tapping another field is enough to clamp and reformat
	    // this one.
	    editField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (hasFocus == false)
	        			validateInput();
	      	  }
	    	});
        editField.setOnLongClickListener( new View.OnLongClickListener() 
        {
        	public boolean onLongClick(View v) {
        		Global.makeToast(getApplicationContext(), "Velocity of projectile at muzzle");
        		return true;
        	}
        });

        editField = (EditText) findViewById(R.id.editCalcZR);
        editField.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
    	      			validateInput();
    	      		    return false;
    	      	    }
	      	      return false;
    	      	  }
    	    });
        editField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false)
            			validateInput();
      	  }
    	});
        editField.setOnLongClickListener( new View.OnLongClickListener() 
        {
        	public boolean onLongClick(View v) {
        		Global.makeToast(getApplicationContext(), "Zero Range");
        		return true;
        	}
        });
        
        editField = (EditText) findViewById(R.id.editCalcSH);
        editField.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
	      			validateInput();
	      		    return false;
	      		}
	      	      return false;
    	      }
        });
        editField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false)
            			validateInput();
        	  }
      	});
        editField.setOnLongClickListener( new View.OnLongClickListener() 
        {
        	public boolean onLongClick(View v) {
        		Global.makeToast(getApplicationContext(), "Scope Height");
        		return true;
        	}
        });

        editField = (EditText) findViewById(R.id.editCalcTR);
        editField.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
	      			validateInput();
	      		    return false;
	      		}
	      	      return false;
    	      }
        });
        editField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false)
            			validateInput();
        	  }
      	});
        editField.setOnLongClickListener( new View.OnLongClickListener() 
        {
        	public boolean onLongClick(View v) {
        		Global.makeToast(getApplicationContext(), "Target Range (> 1.5 x ZR)");
        		return true;
        	}
        });

        editField = (EditText) findViewById(R.id.editCalcPOI);
        editField.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
	      			validateInput();
	      		    return false;
	      		}
	      	      return false;
    	      }
        });
        editField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false)
            			validateInput();
        	  }
      	});
        editField.setOnLongClickListener( new View.OnLongClickListener() 
        {
        	public boolean onLongClick(View v) {
        		Global.makeToast(getApplicationContext(), "Measured POI at Target Range");
        		return true;
        	}
        });
        
        // The activity serves as its own listener, so swipes reach onFling through onTouchEvent
        // below.
        gDetector = new GestureDetector(this);

        // Runs after all views are wired, since it writes into the fields via update().
        initialise();
	}
	//---------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------
	@Override
    public boolean onTouchEvent(MotionEvent me) {
        // Only touches not consumed by a child view reach the activity, so swipes work over the
        // background rather than over the input fields.
        return gDetector.onTouchEvent(me);
    }
    //---------------------------------------------------------------------------------------

	//---------------------------------------------------------------------------------------
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float	xshift = e2.getX() - e1.getX();   
		// yshift is measured top minus bottom, but only its size is tested.
		float	yshift = e1.getY() - e2.getY();
        if (Global.Locked == false) {
        	// A swipe counts only if it is mostly horizontal (vertical drift under 100 px), fast
        	// enough and at least 100 px long.
        	if (Math.abs(yshift) < SWIPE_MAX_OFF_PATH &&
        			Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY &&
        			Math.abs(xshift) >= SWIPE_MIN_DISTANCE) {
        		// A right swipe steps back and a left swipe steps forward through setups 0 to 3
        		// with wrap-around, e.g. 0 goes to 3 and 3 goes to 0.
        		if (xshift > 0) {
        		     Global.setup--;
        		     if (Global.setup < 0)
        		     	Global.setup = 3;
        		}
        		else {
        		     Global.setup++;
        		     if (Global.setup == 4)
        		     	Global.setup = 0;
        		}
        		// Reloading discards values typed for the previous setup and resets newBc to the
        		// new setup's stored BC.
        		initialise();
        	}
        }
        // The fling is reported as handled even when the swipe is rejected or the setup is locked.
        return true;
	}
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
    //---------------------------------------------------------------------------------------

	//---------------------------------------------------------------------------------------
	@Override
   	protected Dialog onCreateDialog(int id) {
   		// The id is ignored; calculate() asks for dialog 0, and the message states the same limits
   		// of 0.005 and 1.1 that the BC search gives up at.
   		AlertDialog.Builder builder = new AlertDialog.Builder(this);
   		builder.setMessage(String.format("Impossible Result?\n\nRequires either:\n\n BC < %1.4f or\n BC > %1.4f\n\nPlease check your inputs",
   				0.005f,
   				1.1f
   		))
   		       .setCancelable(false)
   		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
   		           public void onClick(DialogInterface dialog, int id) {
   		                // Do nothing
   		           }
   		       });
   		return builder.create();
   	}
	//---------------------------------------------------------------------------------------

	//---------------------------------------------------------------------------------------
	float	muzzleVelocity;		//ball muzzleVelocity in fps
	/**
	 * muzzleVelocity and scopeHeight are kept in feet per second and inches whatever the unit
	 * mode, while the two ranges and pointOfImpact stay in the displayed units.
	 */
	int 	zeroRange;			//zero range
	float	scopeHeight;	    //scope height in inches
	int 	targetRange;		//range of target
	float	pointOfImpact;		//vertical point of impact from 'zero'
	float   newBc;
	
    /**
     * Each field is parsed on its own; unparsable text is swallowed and leaves that field's
     * previous value, which update() then writes back over the text.
     */
    private void validateInput() {
    	EditText	editMV = (EditText) findViewById(R.id.editCalcMV);
    	try {
    		// Math.abs turns a negative entry positive before the unit conversion and clamping.
    		muzzleVelocity = Math.abs(Float.parseFloat(Global.formatNicely(editMV.getText().toString())));
    		// The factor comes from Global.iif on METRIC; with 3.28084 a typed 250 m/s is stored
    		// as 820.2 ft/s, and a typed 50 m/s becomes 164 ft/s and is raised to the 200 ft/s
    		// floor.
    		muzzleVelocity *= Global.iif(Global.METRIC, 3.28084f, 1);
    		if (muzzleVelocity > 4000) 
    			muzzleVelocity = 4000;
    		if (muzzleVelocity < 200)
    			muzzleVelocity = 200;
    	} catch(Exception e) {
    	}
    	EditText	editZR = (EditText) findViewById(R.id.editCalcZR);
    	try {
    		zeroRange = Math.abs(Integer.parseInt(Global.formatNicely(editZR.getText().toString())));
    		if (zeroRange < 10)
    			zeroRange = 10;
    		// Capping zero range at a quarter of MaxR keeps 1.5 x zero range within MaxR, so the
    		// target range clamps below cannot conflict.
    		if (zeroRange > Global.MaxR[Global.setup] / 4)
    			zeroRange = Global.MaxR[Global.setup] / 4;
    	} catch(Exception e) {
    	}
    	EditText	editSH = (EditText) findViewById(R.id.editCalcSH);
    	try {
    		scopeHeight = Math.abs(Float.parseFloat(Global.formatNicely(editSH.getText().toString())));
    		scopeHeight *= Global.iif(Global.METRIC, 0.39370078f, 1);
    		if (scopeHeight > 12)
    			scopeHeight = 12;
    		if (scopeHeight < 0.25)
    			scopeHeight = 0.25f;
    	} catch(Exception e) {
    	}
    	EditText	editTR = (EditText) findViewById(R.id.editCalcTR);
    	try {
    		targetRange = Math.abs(Integer.parseInt(Global.formatNicely(editTR.getText().toString())));
    		// Target range must clear both zero range + 10 and 1.5 x zero range; for zero range 30
    		// the floors are 40 and 45, giving 45, and for 10 they are 20 and 15, giving 20.
    		if (targetRange < zeroRange + 10)
    			targetRange = zeroRange + 10;
    		if (targetRange < zeroRange * 3 / 2)
    			targetRange = zeroRange * 3 / 2;

        	//check ranges
    		if (targetRange > Global.MaxR[Global.setup])
    			targetRange = Global.MaxR[Global.setup];
    	} catch(Exception e) {
    	}
    	EditText	editPOI = (EditText) findViewById(R.id.editCalcPOI);
    	try {
    		// A positive POI is forced to 0, so the measured impact is never above the zero line;
    		// no abs is applied, so negative values keep their sign.
    		pointOfImpact = Float.parseFloat(Global.formatNicely(editPOI.getText().toString()));
    		if (pointOfImpact > 0)
    			pointOfImpact = 0;
    	} catch(Exception e) {
    	}
       	// Writing back shows the user the clamped, converted values.
       	update();
    }
    //---------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------
    private void initialise() {
    	//set the units
    	label = (TextView) findViewById(R.id.textCalcMVu);
    	label.setText(String.format("%s ", Global.iif(Global.METRIC, "m/s", "ft/s")));
    	label = (TextView) findViewById(R.id.textCalcZRu);
    	label.setText(String.format("%s ", Global.iif(Global.METRIC, "m", "yard")));
    	label = (TextView) findViewById(R.id.textCalcTRu);
    	label.setText(String.format("%s ", Global.iif(Global.METRIC, "m", "yard")));
    	label = (TextView) findViewById(R.id.textCalcSHu);
    	label.setText(String.format("%s ", Global.iif(Global.METRIC, "cm", "inch")));
    	label = (TextView) findViewById(R.id.textCalcPOIu);
    	label.setText(String.format("%s ", Global.iif(Global.METRIC, "cm", "inch")));

    	//ok, get data
    	muzzleVelocity = Global.MV[Global.setup];
    	// newBc starts equal to the stored BC, so the "New BC" label matches "Old BC" until a
    	// calculation succeeds.
    	newBc = Global.BC[Global.setup];
    	zeroRange = (int) Global.ZR[Global.setup];
    	// Zero range is raised to at least the FZR value for the setup.
    	if (zeroRange < (int) Global.FZR[Global.setup]) 
    		zeroRange = (int) Global.FZR[Global.setup];
    	scopeHeight = Global.SH[Global.setup];
    	targetRange = Global.TR;
		// The same 1.5 x zero range floor as in validateInput is applied, then the MaxR cap; the
		// cap comes second so targetRange is a valid index into poi below.
		if (targetRange < zeroRange * 3 / 2)
			targetRange = zeroRange * 3 / 2;
    	if (targetRange > Global.MaxR[Global.setup])
       		targetRange = Global.MaxR[Global.setup];
    	// The starting POI is read from the stored table at the target range, one entry per range
    	// unit.
    	pointOfImpact = Global.poi[Global.setup][targetRange];

    	backgroundImage = (ImageView) findViewById(R.id.imageView);
    	backgroundImage.setImageResource(Global.getBG(Global.setup));

    	update();
    }
    //---------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------
    private void swopPage(int setup) {
    	// Any setup outside 0 to 3 leaves the current image unchanged.
    	ImageView pageTurner = (ImageView) findViewById(R.id.pageTurner);
   		switch (setup) {
   		case 0:
   			pageTurner.setImageResource(R.drawable.page1);
   			break;
   		case 1:
   			pageTurner.setImageResource(R.drawable.page2);
   			break;
   		case 2:
   			pageTurner.setImageResource(R.drawable.page3);
   			break;
   		case 3:
   			pageTurner.setImageResource(R.drawable.page4);
   			break;
   		}
    }
    //---------------------------------------------------------------------------------------
    
    //---------------------------------------------------------------------------------------
    private void update() {
    	ImageView pageTurner = (ImageView) findViewById(R.id.pageTurner);
    	// The page indicator is hidden while locked, because swipes are ignored then.
    	if (Global.Locked)
    		pageTurner.setVisibility(View.INVISIBLE);
    	else {
        	pageTurner.setVisibility(View.VISIBLE);
        	swopPage(Global.setup);
    	}

    	//set the field values
    	editField = (EditText) findViewById(R.id.editCalcMV);
    	// Stored feet per second are shown in the active unit: 820.2 ft/s x 0.3048 displays as 250
    	// in metric mode.
    	editField.setText(String.format("%1.0f", muzzleVelocity * Global.iif(Global.METRIC, 0.3048f, 1)));    	
    	editField = (EditText) findViewById(R.id.editCalcZR);
    	editField.setText(String.format("%d", zeroRange)); 	
    	editField = (EditText) findViewById(R.id.editCalcTR);
    	editField.setText(String.format("%d", targetRange)); 	
    	editField = (EditText) findViewById(R.id.editCalcSH);
    	// Stored inches are shown as centimetres in metric mode, e.g. 1.5 in x 2.54 = 3.81.
    	editField.setText(String.format("%1.2f", scopeHeight * Global.iif(Global.METRIC, 2.54f, 1))); 	    	
    	editField = (EditText) findViewById(R.id.editCalcPOI);
    	// The ranges and POI are shown unconverted, since they are held in display units.
    	editField.setText(String.format("%1.2f", pointOfImpact)); 	
    	
    	label = (TextView) findViewById(R.id.textOldBC);
    	// Old BC always shows the stored value, so it stays the same until Accept is pressed.
    	label.setText(String.format("Old BC = %1.4f", Global.BC[Global.setup])); 	
    	label = (TextView) findViewById(R.id.textNewBC);
    	label.setText(String.format("New BC = %1.4f", newBc)); 	

    }
    //---------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------
	// steps the trajectory from the muzzle and returns the point of impact at target range,
	// relative to the zero range (inches, or cm when metric).
	// Returns 0 if the velocity starts increasing before target range is reached.
	private float Get_POI(float vx0, float y0, float sightHeight, float printTrajectory, float bc) {
		float vx, vy, v, vOld, vxNew, vyOld;
		float x, y;
		float dt;
		float rhoc;
		float CD_curve, drag;
		float M;
		int i;
		float Poi = 0;
		float sos = Global.Get_SoS(Global.TMP);
		
		vx = vx0;
		dt = 0.3f / vx;
		rhoc = Global.densityCorrection();
		v = vx0;
		vy = 0;
		x = 0;
		y = 0;
		i = 0;

		while (true) {
			vOld = v;
			v = (float) Math.sqrt(Math.pow(vx, 2) + (float) Math.pow(vy, 2));
			M = v / sos;
			CD_curve = Global.Interpolate(M, Global.Curve[Global.setup]);
			vyOld = vy;
			drag = CD_curve * (float) Math.pow(M, 2) / bc * rhoc * 0.0027270769f;
			vxNew = -(vx / v) * drag * dt + vx;
			vy = vyOld + (-(vyOld / v) * drag * dt + -32.17416f * dt);
			x += (vx + vxNew) * dt / 2;
			y += (vy + vyOld) * dt / 2;
			
			if ((int) (x / Global.iif(Global.METRIC, 3.283f, 3f)) >= i) {
				if (Poi == 0 && zeroRange == i)
					Poi = y * 12;
				if (i == targetRange) {
					return ((y * 12 - sightHeight) + (sightHeight - Poi) * targetRange / zeroRange) * Global.iif(Global.METRIC, 2.54f, 1);
				}
	      		i++;
	        }
			
			if (v > vOld) {
				return 0;
			}
			vx = vxNew;
		}
	}
	//---------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------
	// finds the Ballistic Coefficient [BC] that gives the measured point of impact at target range,
	// stepping the BC up and down in ever finer steps.
	// Returns 0 if the BC would have to lie below 0.005 or above 1.1.
	private double Get_BCfromPOI(float mval, float zeroRange, float targetRange, float scopeHeight, double tgtPoi) {
		double x;
		float bc = 0.105f, bc_old;
		int trial;

		// Only the POI is converted here, from cm to inches; mval and scopeHeight arrive already
		// converted, and the ranges are passed in display units.
		if (Global.METRIC)
			tgtPoi = tgtPoi * 0.3937007784843445;

		Global.log(String.format("mv = %1.1f, zr = %1.1f, tr = %1.1f, sh = %1.2f, Poi = %1.3f", mval, zeroRange, targetRange, scopeHeight, tgtPoi));		
		// Every later pass compares this trajectory result against tgtPoi; the search begins at BC
		// 0.105.
		x = Global.GetTrajectoryParameter(mval, bc, zeroRange, scopeHeight, targetRange, 0);
		trial = 1;
		Global.log(String.format("Loop = %d, bc = %1.4f, poi = %1.4f", trial, bc, x));		
		// The BC is searched in alternating passes, up by 0.1, down by 0.05, up by 0.01, down by
		// 0.001 and up by 0.0001, each pass stopping once the result crosses tgtPoi, so each finer
		// pass starts just past the crossing found by the coarser one.
		while (x < tgtPoi) {
			bc_old = bc;
			bc = (float) (bc_old + 0.1);
			// Passing above 1.1 or below the lower bound returns the 0 sentinel that calculate()
			// treats as failure.
			if (bc > 1.1f)
				return 0;
			x = Global.GetTrajectoryParameter(mval, bc, zeroRange, scopeHeight, targetRange, 0);
			// trial is shared by all passes, so the limits count total evaluations; an upward pass
			// that hits its limit stops early and hands on its current bc, while a downward pass
			// that hits its limit returns 0.
			trial++;
			Global.log(String.format("x > Poi: Loop = %d, bc = %1.4f, poi = %1.4f", trial, bc, x));
			if (trial > 5000)
				break;
		}
		while (x > tgtPoi) {
			bc_old = bc;
			bc = (float) (bc_old - 0.05);
			if (bc < 0.0049f)
				return 0;
			x = Global.GetTrajectoryParameter(mval, bc, zeroRange, scopeHeight, targetRange, 0);
			trial++;
			Global.log(String.format("x > Poi: Loop = %d, bc = %1.4f, poi = %1.4f", trial, bc, x));
			if (trial > 50000)
				return 0;
		}		
		while (x < tgtPoi) {
			bc_old = bc;
			bc = (float) (bc_old + 0.01);
			if (bc > 1.1f)
				return 0;
			x = Global.GetTrajectoryParameter(mval, bc, zeroRange, scopeHeight, targetRange, 0);
			trial++;
			Global.log(String.format("x > Poi: Loop = %d, bc = %1.4f, poi = %1.4f", trial, bc, x));
			if (trial > 5000)
				break;
		}
		while (x > tgtPoi) {
			bc_old = bc;
			bc = (float) (bc_old - 0.001);
			if (bc < 0.005f)
				return 0;
			x = Global.GetTrajectoryParameter(mval, bc, zeroRange, scopeHeight, targetRange, 0);
			trial++;
			Global.log(String.format("x > Poi: Loop = %d, bc = %1.4f, poi = %1.4f", trial, bc, x));
			if (trial > 5000)
				return 0;
		}		
		while (x < tgtPoi) {
			bc_old = bc;
			bc = (float) (bc_old + 0.0001);
			if (bc > 1.1f)
				return 0;
			x = Global.GetTrajectoryParameter(mval, bc, zeroRange, scopeHeight, targetRange, 0);
			trial++;
			Global.log(String.format("x > Poi: Loop = %d, bc = %1.4f, poi = %1.4f", trial, bc, x));
			if (trial > 5000)
				break;
		}
		// The result is the BC reached after the final upward 0.0001 pass, which normally stops at
		// the first step whose result is not below tgtPoi.
		return bc;
	}
	//---------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------
    private void calculate() {
        // The fields must already hold validated values, since they are passed straight to the
        // search.
        float bc = (float) Get_BCfromPOI(muzzleVelocity, zeroRange, targetRange, scopeHeight, pointOfImpact);
        // The beep sounds whether or not a BC was found.
        Global.beep();
        // Zero is the search's failure sentinel; newBc is left unchanged and the limits dialog is
        // shown instead.
        if (bc == 0) {
    		showDialog(0);
        	return;
        }

        //ok, store new value
        newBc = bc;
       	update();
    }
    //---------------------------------------------------------------------------------------

	//---------------------------------------------------------------------------------------
	@Override
    protected void onResume() {
       	// Hiding the soft keyboard on resume keeps it from opening over the form when the screen
       	// returns.
       	super.onResume();
        //get rid of the soft keyboard when required
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //set up animation on return
    	overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
	//---------------------------------------------------------------------------------------
   
	//---------------------------------------------------------------------------------------
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
		// The fade is applied after super.onBackPressed(), so it covers the return to the previous
		// screen.
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		this.finish();		
	}
	//---------------------------------------------------------------------------------------
}
