/*
 * Calculates a scope's true magnification for one of four setups from a measured reticle dot
 * spacing. Four text fields (dots, magnification setting, point of impact and range) are parsed by
 * validateInput whenever one loses focus or the keyboard's Done or Next action fires.
 * validateInput clamps the values, recomputes truemd with doSums and calls update, which writes
 * every value back into the fields and labels. Values are held in inches and yards and converted
 * on entry and display when Global.METRIC is set. A horizontal swipe switches the setup index, and
 * Accept writes truemd into Global.GenCalMag for that index and closes.
 */
package com.pritarel.chairgun;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

public class CalcTrueMDActivity extends Activity implements
		OnGestureListener {
	
	/**
	 * Working values: dots in reticle dots, poi in inches, tr in yards, mag and truemd as
	 * magnifications; update converts poi and tr only for display.
	 */
	float dots, truemd, mag, poi, tr, oldtruemd;
	/**
	 * Setup slot 0 to 3 that this screen edits; it starts at Global.setup, and swipes move it
	 * without changing Global.setup.
	 */
	int setIndex = Global.setup;
	EditText editText;
	ImageView pageTurner;
	ImageView backgroundView;
    Button button;
    TextView textView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.calctruemd);
        backgroundView = (ImageView) findViewById(R.id.imageViewBG); 
        backgroundView.setImageResource(Global.getBG(setIndex));		

        button = (Button) findViewById(R.id.butReset);
        // Reset reloads the defaults and the stored magnification for the current set, discarding
        // any edits.
        button.setOnClickListener(new OnClickListener() {
		public void onClick(View view) { initialise(); }
        });
	      button.setOnLongClickListener(new OnLongClickListener(){     
	    	  public boolean onLongClick(View view) {
	    	    Global.makeToast(getApplicationContext(),"Reset to previous values");
		        return true;
    	    }
        });        
        
        button = (Button) findViewById(R.id.butAccept);
        button.setOnClickListener(new OnClickListener() {
		public void onClick(View view) { 
			// Stores into the set currently shown, which a swipe may have changed since the screen
			// opened. A field that still has focus holds text not yet validated.
			if (getWindow().getCurrentFocus() != null)
				validateInput();
			Global.GenCalMag[setIndex] = truemd;
			finish(); 
		}
        });
	      button.setOnLongClickListener(new OnLongClickListener(){     
	    	  public boolean onLongClick(View view) {
	    	    Global.makeToast(getApplicationContext(),"Accept this True MD value");
		        return true;
    	    }
        });        
        
        editText = (EditText) findViewById(R.id.editDots); 
        // Returning false lets the keyboard still carry out its own Done or Next action after
        // validation; all four fields below use the same pattern.
        editText.setOnEditorActionListener(new OnEditorActionListener() {
        	@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
					validateInput();
				}
				return false;
			}
        });
        // Leaving the field by touch also validates, so an entry is taken in even without pressing
        // Done.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
        	@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false)
					validateInput();
			}
        });
	      editText.setOnLongClickListener(new OnLongClickListener(){     
    	  public boolean onLongClick(View view) {
    	    Global.makeToast(getApplicationContext(),"Measured Dots");
	        return true;
	    	}
        });        
        
        editText = (EditText) findViewById(R.id.editPOI); 
        editText.setOnEditorActionListener(new OnEditorActionListener() {
        	@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
					validateInput();
				}
				return false;
			}
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
        	@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false)
					validateInput();
			}
        });
	      editText.setOnLongClickListener(new OnLongClickListener(){     
    	  public boolean onLongClick(View view) {
    	    Global.makeToast(getApplicationContext(),"Measured POI at Target Range");
	        return true;
	    	}
        });        

        editText = (EditText) findViewById(R.id.editRange); 
        editText.setOnEditorActionListener(new OnEditorActionListener() {
        	@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
					validateInput();
				}
				return false;
			}
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
        	@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false)
					validateInput();
			}
        });
        editText.setOnLongClickListener(new OnLongClickListener(){     
      	  public boolean onLongClick(View view) {
      	    Global.makeToast(getApplicationContext(),"Target Range");
  	        return true;
      	  }
        });        

        editText = (EditText) findViewById(R.id.editMAG); 
        editText.setOnEditorActionListener(new OnEditorActionListener() {
        	@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
					validateInput();
				}
				return false;
			}
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
        	@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false)
					validateInput();
			}
        });
	      editText.setOnLongClickListener(new OnLongClickListener(){     
	    	  public boolean onLongClick(View view) {
	    	    Global.makeToast(getApplicationContext(),"Magnification setting");
		        return true;
		    	}
        });        
			 
        pageTurner = (ImageView) findViewById(R.id.pageTurner);
        // Created after every view is bound; initialise must come after pageTurner is found
        // because update reads it.
        gestureDetector = new GestureDetector(this);
        initialise();		
	}
	
	private GestureDetector gestureDetector;
    
    @Override
    public boolean onTouchEvent(MotionEvent event ) {
    	// Touches that no child view consumes reach here and go to the detector, which calls
    	// onFling for swipes.
    	return gestureDetector.onTouchEvent(event );
    }
    
	@Override
	public boolean onDown(MotionEvent arg0) { return false; }

	@Override
	public boolean onFling(MotionEvent downmotion, MotionEvent upmotion, float velocityX, float velocityY) {
    	// A swipe counts only with under 100 px of vertical travel, at least 100 px of horizontal
    	// travel and a horizontal speed of at least 50 px per second.
    	final int SWIPE_MIN_DISTANCE = 100, SWIPE_MAX_OFF_PATH = 100, SWIPE_THRESHOLD_VELOCITY = 50;
	    // tapX is positive for a left-to-right swipe.
	    float tapX = upmotion.getX() - downmotion.getX(), tapY = downmotion.getY() - upmotion.getY();
	    // While Global.Locked is set, swipes are ignored and update hides the page indicator.
	    if (!Global.Locked) {	        
	    	if (Math.abs(tapY) < SWIPE_MAX_OFF_PATH && Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY && Math.abs(tapX) >= SWIPE_MIN_DISTANCE ) {
		        // A right swipe steps back and a left swipe steps forward, wrapping through four
		        // sets: back from 0 gives 3, forward from 3 gives 0.
		        if (tapX > 0) {
		        	setIndex-- ;
		        	if (setIndex < 0) setIndex = 3;
		        } else {
		        	setIndex++;
		        	if (setIndex == 4) setIndex = 0;
		        }
		        backgroundView = (ImageView) findViewById(R.id.imageViewBG); 
		        backgroundView.setImageResource(Global.getBG(setIndex));
		        // Refreshes Global's intercept data for the new set before that set's stored
		        // magnification is read.
		        Global.fillInterceptArray(setIndex);
		        if (Global.GenCalMag[setIndex] < 1) Global.GenCalMag[setIndex] =1;
		        // Same defaults as initialise, but the unit labels are not rewritten.
		        dots = 5 ;
		        truemd = Global.GenCalMag[setIndex];
		        tr = 100 ;
		        mag = truemd;
		        oldtruemd = truemd;
		        poi = 18 ; 
		        update(); 
	    	}
	    }
		// The fling is reported as handled whether or not it passed the thresholds.
		return true;
	}
	@Override
	public void onLongPress(MotionEvent arg0) { return; }

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) { return false; }

	@Override
	public void onShowPress(MotionEvent arg0) { return; }

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) { return false; }	
	
	/**
	 * Reads all four fields in turn; a field whose text fails to parse keeps its previous value
	 * while the others are still read. truemd is then recomputed and every field rewritten, so a
	 * clamped entry shows its clamped value.
	 */
	private void validateInput() {
		float value ;
		EditText editText = (EditText) findViewById(R.id.editDots);
		try {
			// The sign is dropped, then the value is clamped to 1..10 dots; for example, 0.5
			// becomes 1 and 12 becomes 10.
			value = Math.abs(Float.parseFloat(Global.formatNicely(editText.getText().toString())));
    		dots = value ; 
    		if (value < 1) dots = 1 ;
    		if (value > 10) dots = 10 ;
    	}
		catch (Exception e) {}
		editText = (EditText) findViewById(R.id.editMAG);
		try {
			// Magnification is clamped to 2..60 after dropping the sign.
			value = Math.abs(Float.parseFloat(Global.formatNicely(editText.getText().toString())));
    		mag = value ; 
    		if (value < 2) mag = 2;
    		if (value > 60) mag = 60 ;
    	}
		catch (Exception e) {}
		
		editText = (EditText) findViewById(R.id.editPOI);
		try {
			// POI keeps its sign and has no clamp; a metric entry in cm is scaled to inches, so
			// 45.72 cm gives 18.
			value = Float.parseFloat(Global.formatNicely(editText.getText().toString()));
    		poi = value * Global.iif(Global.METRIC, 0.393700787f, 1);
    	}
		catch (Exception e) {}
		
		editText = (EditText) findViewById(R.id.editRange);
		try {
			value = Math.abs(Float.parseFloat(Global.formatNicely(editText.getText().toString())));
    		// Range is scaled to yards when metric, then clamped between 5 and this set's
    		// Global.MaxR.
    		tr = value * Global.iif(Global.METRIC, 1.0941662f, 1);
    		if (tr < 5) tr = 5 ;
    		if (tr > Global.MaxR[setIndex]) tr = Global.MaxR[setIndex] ;
    	}
		catch (Exception e) {}
		truemd = doSums() ;
		update();
	}
	
	/**
	 * Rewrites the unit labels for the current unit system and loads the defaults: 5 dots, 18
	 * inches at 100 yards, and mag equal to the set's stored true magnification, raised to 1 if
	 * below. With these defaults doSums returns mag unchanged.
	 */
	private void initialise()
	{
        textView = (TextView) findViewById(R.id.textPOIu); 
        textView.setText(String.format("%s ", Global.iif(Global.METRIC, "cm", "inch"))) ;
        
        textView = (TextView) findViewById(R.id.textRangeu); 
        textView.setText(String.format("%s ", Global.iif(Global.METRIC, "m", "yard"))) ;

        if (Global.GenCalMag[setIndex] < 1) Global.GenCalMag[setIndex] = 1 ;
        dots = 5 ;
        truemd = Global.GenCalMag[setIndex];
        oldtruemd = truemd;
        tr = 100 ;
        mag = truemd;
        poi = 18 ; 
		update();
	}
	
	/**
	 * Divides the magnification setting by the dot count scaled by range over POI. With 5 dots,
	 * 100 yards and 18 inches the divisor is 100/18 × 0.036 × 5 = 1.0, so truemd equals mag. A poi
	 * of 0 makes the divisor infinite and the result 0.
	 */
	private float doSums() {
		return mag/(tr/poi * 3.6f/100 * dots);
	}
	
	/**
	 * Shows the page indicator image for sets 0 to 3; any other index leaves the current image in
	 * place.
	 */
	private void swopPage(int Index) {
		switch (Index) {
            case 0:  pageTurner.setImageResource(R.drawable.page1); break;
            case 1:  pageTurner.setImageResource(R.drawable.page2); break;
            case 2:  pageTurner.setImageResource(R.drawable.page3); break;
            case 3:  pageTurner.setImageResource(R.drawable.page4); break;
	    }
	}
	
	/**
	 * Pushes the stored values back to the screen, converting POI to cm and range to metres when
	 * metric, and shows the result with its MoA per dot.
	 */
	private void update()
	{
		if (Global.Locked)
			pageTurner.setVisibility(View.INVISIBLE);
    	else {
    		pageTurner.setVisibility(View.VISIBLE);
       		swopPage(setIndex);
    	}

		editText = (EditText) findViewById(R.id.editMAG);
		editText.setText(String.format("%1.1f", mag));
		
		editText = (EditText) findViewById(R.id.editDots);
		editText.setText(String.format("%1.1f", dots));
		
		editText = (EditText) findViewById(R.id.editPOI);
		editText.setText(String.format("%1.2f", poi * Global.iif(Global.METRIC, 2.54f, 1)));
		
		editText = (EditText) findViewById(R.id.editRange);
		editText.setText(String.format("%1.0f", tr * Global.iif(Global.METRIC, 0.913938f, 1)));
		
		textView = (TextView) findViewById(R.id.textTrueMDValue);
		textView.setText(String.format("%1.1f x", truemd));

		textView = (TextView) findViewById(R.id.textMOAPDOT);
		// With the defaults, 18 inches at 100 yards is about 17.19 MoA, so 5 dots give 3.438
		// MoA/Dot.
		textView.setText(String.format("(%1.3f MoA/Dot)", Get_MOA(tr, poi) / dots));
	}

	@Override
    protected void onResume() {
		super.onResume();
        backgroundView = (ImageView) findViewById(R.id.imageViewBG); 
        backgroundView.setImageResource(Global.getBG(setIndex));
		// Keeps the soft keyboard closed when the screen returns to the foreground.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		update();
	}

	@Override
    public void onBackPressed() {
       super.onBackPressed();
       // Called after super so the fade applies to this closing transition.
       overridePendingTransition(R.anim.fadein, R.anim.fadeout);
       finish();
    }
	
    /**
     * Converts a POI in inches at a range in yards to minutes of angle: 18 × 95.492966 / 100 ≈
     * 17.19.
     */
    public float Get_MOA(float r, float ps)
    {
        return ps * 95.492966f / r;
    }
}
