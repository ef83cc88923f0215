/*
 * Shows a wind drift table for whichever of the four setup slots Global.setup selects, and lets
 * the user edit muzzle velocity, ballistic coefficient, wind speed and wind angle. Edits are
 * parsed, converted to internal imperial units and clamped by validateInput, then update writes
 * the stored values back to the fields and drawTable recomputes the trajectory through
 * Global.Get_Trajectory and prints one row per Global.Step of range. A horizontal fling steps
 * Global.setup through 0 to 3 unless Global.Locked is set, reloading that slot's velocity and
 * coefficient. All shared state is static in Global, and onCreate only loads values, so the first
 * table is drawn by onResume.
 */
package com.pritarel.chairgun;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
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

public class WindageActivity extends Activity implements OnGestureListener {	
	
	/**
	 * Swipe limits, compared in onFling against raw pixel distances and pixel-per-second velocity
	 * from the MotionEvents.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 100;
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 50;
	
	private GestureDetector gDetector;	
	
	float textSize = 30;
	ImageView backgroundView,page;
	
	Button button;
	EditText editText;
	TextView unitText;
	TextView table,title;
	
	/**
	 * Muzzle velocity is held in ft/s and wind speed in mph whatever the unit setting; only the
	 * fields show metric values.
	 */
	float ballisticCoefficient;
	float muzzleVelocity;
	float windSpeed;
	float windAngle; 	
	
	int width;
			
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  //Screen is kept like this
	  this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  	  
	  
      //Create background
	  setContentView(R.layout.windage);		
	  // Fade transition on entry; onResume and onBackPressed apply the same pair.
	  overridePendingTransition(R.anim.fadein, R.anim.fadeout);
      
      backgroundView = (ImageView) findViewById(R.id.imageViewBG);
      backgroundView.setImageResource(Global.getBG(Global.setup));
      
      //Get screen width
      Display display = getWindowManager().getDefaultDisplay();	
	  width = display.getWidth();
	  
	  //CREATE BUTTONS
	  
	  //Create Step size buttons First
	  button = (Button) findViewById(R.id.butStep1);	  
	  // The guard skips a redraw when the step is unchanged; sortButtons must run before
	  // Global.Step is set because it reads the old step to clear its highlight, and update(false)
	  // reuses the drift already computed, since only the row spacing changes.
	  button.setOnClickListener(new View.OnClickListener() {		    	
        public void onClick(View v) {
        	if (Global.Step!=1){
        		sortButtons(1);
        		Global.Step = 1; 
        		update(false);
        	}
        }
      });
	  
	  button = (Button) findViewById(R.id.butStep2);	  
	  button.setOnClickListener(new View.OnClickListener() {		    	
        public void onClick(View v) {
        	if (Global.Step!=2){
        		sortButtons(2);
        		Global.Step = 2; 
        		update(false);
        	}
        }
      });
	  
	  button = (Button) findViewById(R.id.butStep5);	  
	  button.setOnClickListener(new View.OnClickListener() {		    	
        public void onClick(View v) {
        	if (Global.Step!=5){
        		sortButtons(5);
        		Global.Step = 5; 
        		update(false);
        	}
        }
      });
	  
	  button = (Button) findViewById(R.id.butStep10);	  
	  button.setOnClickListener(new View.OnClickListener() {		    	
        public void onClick(View v) {
        	if (Global.Step!=10){
        		sortButtons(10);
        		Global.Step = 10; 
        		update(false);
        	}
        }
      });
	  
	  button = (Button) findViewById(R.id.butStep25);	  
	  button.setOnClickListener(new View.OnClickListener() {		    	
        public void onClick(View v) {
        	if (Global.Step!=25){
        		sortButtons(25);
        		Global.Step = 25; 
        		update(false);
        	}
        }
      });
	  
	  //All the input buttons get the callback hook up
	  editText = (EditText) findViewById(R.id.editMV);
	  // Returning false leaves the event unconsumed, so the keyboard's own Done or Next action
	  // still runs after validation; a Next that moves focus may also fire the focus listener and
	  // validate again.
	  editText.setOnEditorActionListener(new OnEditorActionListener() {	            	    	
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
                	validateInput();
            	
            	return false; 
            }
    });
	  // Validating on focus loss catches edits left without pressing Done or Next.
	  editText.setOnFocusChangeListener(new View.OnFocusChangeListener() { 		  
          public void onFocusChange(View v, boolean hasFocus) {
              if(hasFocus==false)
                  validateInput();
          }
      });
	  // Returning true consumes the long press, so only the toast naming the field is shown.
	  editText.setOnLongClickListener(new View.OnLongClickListener() { 		  
          public boolean onLongClick(View v) {
        	  Global.makeToast(getApplicationContext(),"Velocity at muzzle");
        	  return true;
          }
      });
	  
	  editText = (EditText) findViewById(R.id.editBC);
	  editText.setOnEditorActionListener(new OnEditorActionListener() {	            	    	
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
                	validateInput();
            	
            	return false; 
            }
    });
	  editText.setOnFocusChangeListener(new View.OnFocusChangeListener() { 		  
          public void onFocusChange(View v, boolean hasFocus) {
              if(hasFocus==false)
                  validateInput();
          }
      });
	  editText.setOnLongClickListener(new View.OnLongClickListener() { 		  
          public boolean onLongClick(View v) {
        	  Global.makeToast(getApplicationContext(),"Ballistic Coefficient");
        	  return true;
          }
      });
	  
	  editText = (EditText) findViewById(R.id.editWS);
	  editText.setOnEditorActionListener(new OnEditorActionListener() {	            	    	
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
                	validateInput();
            	
            	return false; 
            }
    });
	  editText.setOnFocusChangeListener(new View.OnFocusChangeListener() { 		  
          public void onFocusChange(View v, boolean hasFocus) {
              if(hasFocus==false)
                  validateInput();
          }
      });
	  editText.setOnLongClickListener(new View.OnLongClickListener() { 		  
          public boolean onLongClick(View v) {
        	  Global.makeToast(getApplicationContext(),"Absolute Wind Speed");
        	  return true;
          }
      });
	  
	  editText = (EditText) findViewById(R.id.editWA);
	  editText.setOnEditorActionListener(new OnEditorActionListener() {	            	    	
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
                	validateInput();
            	
            	return false; 
            }
    });
	  editText.setOnFocusChangeListener(new View.OnFocusChangeListener() { 		  
          public void onFocusChange(View v, boolean hasFocus) {
              if(hasFocus==false)
                  validateInput();
          }
      });
	  editText.setOnLongClickListener(new View.OnLongClickListener() { 		  
          public boolean onLongClick(View v) {
        	  Global.makeToast(getApplicationContext(),"Wind Angle relative to trajectory");
        	  return true;
          }
      });
	  
	  unitText = (TextView) findViewById(R.id.textMVu); 
	  // Labels follow Global.METRIC; the matching conversions are in validateInput and update.
	  unitText.setText(Global.iif(Global.METRIC,"m/s ","ft/s "));
	  
	  unitText = (TextView) findViewById(R.id.textWSu); 
	  unitText.setText(Global.iif(Global.METRIC,"km/h ","MPH "));

	  //Page turner image 
	  page =(ImageView) findViewById(R.id.pageTurner);
	  
	  //Set up step size buttons
	  sortButtons(Global.Step);
	  
	  //Set up listener to slide to new setups
	  gDetector = new GestureDetector(this);
	  
	  //Start from the global wind values
	  windAngle = Global.WA;
	  // Wind values are loaded once here and are not touched by initialise, so they carry over
	  // when the user flings to another slot.
	  windSpeed = Global.WS;
	  
	  //Call initialiser which gets MV and BC values 
	  initialise();
	}
	
	/**
	 * Loads the current slot's velocity and coefficient, overwriting any unsaved edits to those
	 * fields; onFling calls it before update so the table uses the new slot's values.
	 */
	private void initialise(){
		muzzleVelocity=Global.MV[Global.setup];
		ballisticCoefficient=Global.BC[Global.setup];
	}
			
	/**
	 * Make sure users have used allowable values, clamping to the limits
	 */
	private void validateInput(){
		// Each field is parsed in its own try block, so bad text in one field leaves that field's
		// stored value unchanged while the others are still read; the final update(true) then
		// writes the stored value back, so invalid text reverts on screen.
		EditText editText = (EditText) findViewById(R.id.editMV);
		float temp=0;				
	    		try{				
	    			// Metric input in m/s is turned into ft/s, e.g. 250 m/s times 3.28084 gives
	    			// about 820.2 ft/s; the sign is dropped by Math.abs.
	    			temp = Math.abs(Float.parseFloat(Global.formatNicely(editText.getText().toString()))
	    					*Global.iif(Global.METRIC,3.28084f,1));	    			
	    			muzzleVelocity = temp;	    			    			
	    			// Limits are in ft/s even in metric mode, so the lowest allowed value shows as
	    			// 200 times 0.3048, about 61 m/s.
	    			if (muzzleVelocity>4000) muzzleVelocity=4000;
	    			if (muzzleVelocity<200) muzzleVelocity=200;
	    		}
	    		catch(Exception e)
	    		{
	    			//Do nothing
	    		}
	    		
	    	editText = (EditText) findViewById(R.id.editBC);
			temp=0;				
			float retWS=0,retWA=0;
		    		try{				
		    			// A zero or tiny entry is raised to 0.005 and anything above 1.10 is cut
		    			// to 1.10, e.g. 1.5 becomes 1.1.
		    			temp = Math.abs(Float.parseFloat(Global.formatNicely(editText.getText().toString())));	   										
		    			ballisticCoefficient = temp;	    			    			
		    			if (ballisticCoefficient>1.10)	ballisticCoefficient=1.10f;
		    			if (ballisticCoefficient<=0.005) ballisticCoefficient=0.005f;
		    		}
		    		catch(Exception e)
		    		{
		    			//Do nothing
		    		}
	    			    		
	    	editText = (EditText) findViewById(R.id.editWS);
	    		try{
	    			temp = Math.abs(Float.parseFloat(Global.formatNicely(editText.getText().toString()))
	    					*Global.iif(Global.METRIC,0.6218442f,1));	    			
	    			// Example: with a stored 10 mph shown as 16 km/h, leaving 16 gives 16 times
	    			// 0.6218442, about 9.95 mph; both round to 16 km/h, so the exact 10 is kept
	    			// instead of drifting by the round-trip error.
	    			retWS = temp;
	    			
	    			// Only whole units, rounded as the field shows them, are compared, so a change
	    			// in the fractional part alone keeps the stored speed. The 60 mph cap is
	    			// applied only when a new value is taken.
	    			if (Math.round(retWS*Global.iif(Global.METRIC,1.60812f,1)) != Math.round(windSpeed*Global.iif(Global.METRIC,1.60812f,1)))
	    			{
	    				Global.log("WS");
	    				windSpeed = retWS;
	    				
	    				if (windSpeed>60) windSpeed=60;	    				
	    			}
	    		}
	    		catch(Exception e)
	    		{
	    			//Do nothing
	    		}
	    		
	    	editText = (EditText) findViewById(R.id.editWA);
    		try{
    			// Unlike the other fields the angle keeps its sign, so negative angles are
    			// accepted.
    			temp = Float.parseFloat(Global.formatNicely(editText.getText().toString()));
    			retWA = temp;
    			
    			// Only the truncated whole part is compared, e.g. typing 45.7 over a stored 45
    			// keeps 45.
    			if ((int) retWA != (int)windAngle)
    			{
    				Global.log("WA");
    				windAngle = retWA;
    				
    				// Out-of-range angles are clamped only when taken, e.g. 200 becomes 180 and
    				// -300 becomes -179.
    				if (windAngle>180) windAngle=180;
    				if (windAngle<-179) windAngle=-179;
    			}
    		}
    		catch(Exception e)
    		{
    			//Do nothing
    		}
    		    	    		    	
	    	//OK Apply changes and update
	    	update(true);
	}	
	
	@Override
    public boolean onTouchEvent(MotionEvent event){
		  // Touches that reach the activity itself go to the gesture detector so flings on the
		  // background are seen.
		  return gDetector.onTouchEvent(event);
	}
	
	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// The vertical distance is measured only to reject swipes that wander too far up or down.
		final float xDistance = e2.getX() - e1.getX();
        final float yDistance = e1.getY() - e2.getY();

        if (!Global.Locked){
	        // A fling counts only if it stays within 100 px vertically, travels at least 100 px
	        // horizontally and reaches 50 px/s horizontally.
	        if (Math.abs(yDistance) < SWIPE_MAX_OFF_PATH && Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY && Math.abs(xDistance) >= SWIPE_MIN_DISTANCE)
	        {
	            if (xDistance > 0){
	            	// A rightward swipe goes back a slot, wrapping 0 to 3; a leftward one goes
	            	// forward, wrapping 3 to 0.
	            	Global.setup--;
	            	
	            	if (Global.setup<0) Global.setup = 3;
	            }	            	
	            else
	            {
	            	Global.setup++;
	            	
	            	if (Global.setup==4) Global.setup=0;
	            } 
	            
	            // initialise must come first so update redraws with the new slot's velocity and
	            // coefficient.
	            initialise();
	        	update(true);
	        }
        }
        // The fling is reported as handled even when it is rejected or the slots are locked.
        return true;     
	}

	
	public boolean onDown(MotionEvent e) 			 {return false;}
	public void onLongPress(MotionEvent e) 			 {}
	public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {return false;}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		 // The event is dispatched to the child views first, so fields and buttons still work, and
		 // is then fed to the detector so flings that start over a child view are also recognised.
		 super.dispatchTouchEvent(event);
	     return gDetector.onTouchEvent(event);		
	}
	
	public void onShowPress(MotionEvent e) {}
	public boolean onSingleTapUp(MotionEvent e) {return false;}
	
	/**
	 * Update buttons for next update
	 * @param step the step size whose button gets highlighted
	 */
	private void sortButtons (int step){
		// This switch reads the current Global.Step, not the argument, to turn the old button
		// white before the new one turns red; a step outside 1, 2, 5, 10 and 25 matches no case
		// and changes nothing.
		switch (Global.Step){
		case 1:
			button = (Button) findViewById (R.id.butStep1);
			button.setTextColor(Color.WHITE);
			break;
		case 2:
			button = (Button) findViewById (R.id.butStep2);
			button.setTextColor(Color.WHITE);
			break;
		case 5:
			button = (Button) findViewById (R.id.butStep5);
			button.setTextColor(Color.WHITE);
			break;
		case 10:
			button = (Button) findViewById (R.id.butStep10);
			button.setTextColor(Color.WHITE);
			break;
		case 25:
			button = (Button) findViewById (R.id.butStep25);
			button.setTextColor(Color.WHITE);
			break;
		}
		
		switch (step){
		case 1:
			button = (Button) findViewById (R.id.butStep1);
			button.setTextColor(Color.RED);
			break;
		case 2:
			button = (Button) findViewById (R.id.butStep2);
			button.setTextColor(Color.RED);
			break;
		case 5:
			button = (Button) findViewById (R.id.butStep5);
			button.setTextColor(Color.RED);
			break;
		case 10:
			button = (Button) findViewById (R.id.butStep10);
			button.setTextColor(Color.RED);
			break;
		case 25:
			button = (Button) findViewById (R.id.butStep25);
			button.setTextColor(Color.RED);
			break;
		}
	}		
	
	
	
	
	
	
	/**
	 * Table of wind drift hold offs 
	 *  
	 * @param compute whether the trajectory is recalculated first
	 */
	private void drawTable(boolean compute){
		// The slot is read once so the trajectory call and the row loop use the same slot.
		int setup=Global.setup;
		
		String lines = "";
		if (compute)
		{
			// With compute false the table is rebuilt from the drift data already stored in
			// Global, as when only the step changes.
			Global.Get_Trajectory (setup, 
										muzzleVelocity ,
										ballisticCoefficient ,
										Global.ZR[setup] ,
										Global.SH[setup] ,
										windSpeed ,
										windAngle ,
										Global.Curve[setup] ,
										0 ,
										0 );		
		}
		
		table = (TextView) findViewById(R.id.TextView01);
		title = (TextView) findViewById(R.id.textCalibrationMag);		
		title.setText("Range  Drift  Drift  Drift  Drift.");				
		
		// Raising a step below 1 keeps the row loop from adding zero forever.
		if (Global.Step<1) Global.Step=1; 
		
		/* Display table begin */			
			
			title.setTextSize(12);		
			table.setTextSize(12);				
													
			table.setText("");							//Clear the existing values
			title.setText(" ");														
			
			//Add rest of the table
			String temp = String.format("Range  Drift  Drift  Drift  Drift\n");
			if(Global.METRIC)
				temp = temp.concat("   (m)   (cm)  (moa)  (mil)  (clk)\n");
			else
				temp = temp.concat("(Yard)   (in)  (moa)  (mil)  (clk)");
			
			title.setText(temp);
							
			// The loop index is the range itself and indexes the drift array directly; e.g.
			// RetRange 100 and Step 25 give rows at 0, 25, 50, 75 and 100.
			for (int i=0;i<Global.RetRange[setup]+1;i=i+Global.Step){
		
				   // Columns are range, linear drift, drift in MOA, drift in mils and the click
				   // count, negated, using the slot's clicks-per-MOA value.
				   temp = String.format("%5d %7.1f %6.1f %6.1f %6.0f\n",  										   	            			
		   					i,
		   					Global.drift[setup][i] ,
		   					Global.Get_MOA(i,Global.drift[setup][i]) ,
		   					Global.Get_Mils(i,Global.drift[setup][i]) ,
		   					-Global.Get_Clicks(i,Global.drift[setup][i] ,Global.CPMOA[setup])
		   					);				
		   	        		   
		   	        lines = lines.concat(temp);		   			   			   
			}
		
			// Row count matches the loop, e.g. 100/25 + 1 = 5 lines.
			table.setLines(Global.RetRange[setup]/Global.Step + 1);
			table.setText(lines);		 	
	}
	
	/**
	 * Swop page depending on setup slot
	 * @param slot the setup slot, 0 to 3
	 */
	private void swopPage(int slot){		
		// Any slot outside 0 to 3 leaves the current page image as it is.
		switch (slot){
			
			case 3:
				page.setImageResource(R.drawable.page4);
				break;
			case 2:
				page.setImageResource(R.drawable.page3);
				break;
			case 1:				
				page.setImageResource(R.drawable.page2);
				break;
			case 0:
				page.setImageResource(R.drawable.page1);
				break;
				
		} 			
	}
	
	
	private void update(boolean compute){
		
		EditText editText;
		
		// While locked the page turner is hidden, matching onFling, which ignores swipes in that
		// state.
		if (Global.Locked){
        	page.setVisibility(View.INVISIBLE);
		}else{ 
			page.setVisibility(View.VISIBLE);
			swopPage(Global.setup);
        }
		
		backgroundView = (ImageView) findViewById(R.id.imageViewBG);
	    backgroundView.setImageResource(Global.getBG(Global.setup));	    		
		
		editText = (EditText) findViewById(R.id.editBC);
		// Values go back to the fields in display units: coefficient to four decimals, the others
		// rounded to whole numbers.
		editText.setText(String.format("%1.4f",ballisticCoefficient));
		
		editText = (EditText) findViewById(R.id.editMV);
		// ft/s back to m/s, e.g. 820.2 times 0.3048 shows as 250; wind speed below uses 1.60812 to
		// turn mph into km/h.
		editText.setText(String.format("%1.0f",muzzleVelocity
				*Global.iif(Global.METRIC,0.3048f,1)));
		
		editText = (EditText) findViewById(R.id.editWS);
		editText.setText(String.format("%1.0f",windSpeed
				*Global.iif(Global.METRIC,1.60812f,1)));
		
		editText = (EditText) findViewById(R.id.editWA);
		editText.setText(String.format("%1.0f",windAngle));	
		
		// Drawing comes last so the table matches the values just written to the fields.
		drawTable(compute);
	}		
	
	@Override
	protected void onResume() {	  
		  super.onResume();		 		  		  
		  overridePendingTransition(R.anim.fadein, R.anim.fadeout); 
		  // The soft keyboard is kept hidden when the screen returns.
		  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		  // This is the first draw after onCreate and also recomputes on every return to the
		  // screen.
		  update(true);		  
	}	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		
		// Called after super.onBackPressed and before finish, as the last step on leaving this
		// screen.
		Global.fillArrays();		
		finish();
	}
		
}
