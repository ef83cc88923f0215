/*
 * Shows a range table for the current setup in one of three modes (point of impact, wind drift,
 * ballistics), with rows spaced by a selectable step. The step and mode live in Global.Step and
 * Global.Mode, so they are shared with the rest of the program and kept when the screen is
 * reopened. Step buttons, mode buttons and horizontal flings all follow one path: recolour the
 * buttons with sortButtons or sortMode, update the Global value, then call drawTable, which
 * rebuilds all three text views from Global's per-range arrays. sortButtons must run before
 * Global.Step changes, because it reads the old step to reset that button.
 */
package com.pritarel.chairgun;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class TableActivity extends Activity implements GestureDetector.OnGestureListener  {
	TextView table;
	TextView title;
	TextView header;
	ImageView imageView;
	Button    button;
	/**
	 * Copied from Global.setup once, when the activity object is created; drawTable indexes the
	 * per-setup arrays with it.
	 */
	int set = Global.setup;
	int width;
	float textSize = 12;
	
	/**
	 * Fling limits, compared in onFling: distances are in pixels from MotionEvent coordinates,
	 * velocity in pixels per second from GestureDetector.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100; 
	private static final int SWIPE_MAX_OFF_PATH = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 50;
	private GestureDetector gDetector;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.table);

	    Display display = getWindowManager().getDefaultDisplay(); 
	    width = display.getWidth();  // deprecated
	    
	    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	    
	    imageView = (ImageView) findViewById(R.id.imageViewBG); 
	    imageView.setImageResource(Global.getBG(set));	   
				
		table  = (TextView) findViewById(R.id.TextView02);
		title  = (TextView) findViewById(R.id.textCalibrationMag);
		header = (TextView) findViewById(R.id.textView3);
		title.setText("Range     POI     POI      POI    POI");	
		
		// A step of 0 would stop the row loops in drawTable from advancing and would divide by
		// zero in setLines, so the step is raised to at least 1 before the first draw.
		if (Global.Step < 1) Global.Step = 1;

		drawTable();
				
		button = (Button) findViewById(R.id.butStep1);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Pressing the button that is already selected does nothing; otherwise the old
				// step button is whitened before Global.Step is overwritten.
				if (Global.Step != 1) {
					sortButtons(1);
					Global.Step = 1;
					drawTable();
				}
			}
		});				
		
		button = (Button) findViewById(R.id.butStep2);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Global.Step != 2) {
					sortButtons(2);
					Global.Step = 2;
					drawTable();
				}
			}
		});      		
		
		button = (Button) findViewById(R.id.butStep5);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Global.Step != 5) {			
					sortButtons(5);
					Global.Step = 5;
					drawTable();
				}
			}
		});      		
		
		button = (Button) findViewById(R.id.butStep10);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Global.Step != 10) {			
					sortButtons(10);
					Global.Step = 10;
					drawTable();
				}
			}
		});   
		
		button = (Button) findViewById(R.id.butStep25);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Global.Step != 25) {			
					sortButtons(25);
					Global.Step = 25;
					drawTable();
				}
			}
		});          		
		
		button = (Button) findViewById(R.id.butMode0);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Global.Mode != 0) {
					sortMode(0);
					Global.Mode = 0;
					drawTable();
				}
			}
		});  
		// Returning true consumes the long press, so Android does not also run the click and
		// switch the mode.
		button.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(), "Show POI Table");
			    return true;
			}});	        							
		
		button = (Button) findViewById(R.id.butMode1);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Global.Mode != 1) {			
					sortMode(1);
					Global.Mode = 1;
					drawTable();
				}
			}
		});          	
		button.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(), "Show Drift (Windage) Table");
			    return true;
			}});	        
		
		button = (Button) findViewById(R.id.butMode2);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Global.Mode != 2) {			
					sortMode(2);
					Global.Mode = 2;
					drawTable();
				}
			}
		});          				
		button.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(), "Show Ballistics Table");
			    return true;
			}});	
						
		// Colours the saved selection at start-up: with newStep equal to Global.Step, sortButtons
		// first whitens that button and then turns it red.
		sortButtons(Global.Step);
		sortMode(Global.Mode);		

		// This activity is the listener, so flings detected from the touch stream arrive in
		// onFling.
		gDetector = new GestureDetector(this);
	    
		Global.makeToast(getApplicationContext(), "Swipe left/right to change Mode");		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) { 		
		return gDetector.onTouchEvent(me);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, 
							float velocityX, float velocityY) { 
		
		float dFlingX = e2.getX() - e1.getX();
		// Only the magnitude of the vertical travel is used, so its sign has no effect.
		float dFlingY = e1.getY() - e2.getY();
		
		// A horizontal swipe needs little vertical drift, enough speed and enough length. Example:
		// 150 px to the left, 30 px vertical, 400 px/s is accepted, and the negative dFlingX steps
		// the mode down.
		if (Math.abs(dFlingY) < SWIPE_MAX_OFF_PATH &&
				Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY && 
				Math.abs(dFlingX) >= SWIPE_MIN_DISTANCE ) { 
			
			// Modes wrap around: left from 0 gives 2, and right from 2 gives 0.
			if (dFlingX < 0) {
				Global.Mode--;
				if (Global.Mode < 0) Global.Mode = 2;
			}	else	{
				Global.Mode++;
				if (Global.Mode > 2) Global.Mode = 0;						
			}
			
			sortMode(Global.Mode);
			drawTable();						

			return true; 
		}			
		
		// The fling is consumed even when it does not qualify as a swipe.
		return true;		
	}

	public boolean onDown(MotionEvent e) { return false; }	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; };
	public void onLongPress(MotionEvent e) {}	
	public void onShowPress(MotionEvent e) { return; }	
	public boolean onSingleTapUp(MotionEvent e) { return false; }		

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // Child views such as the buttons get the event first, and then the detector sees every
        // event too, so a swipe that starts over a button still changes the mode.
        super.dispatchTouchEvent(ev);
        return gDetector.onTouchEvent(ev);		
	}
	
	
	/**
	 * Whitens the button for the current Global.Step and reddens the one for newStep. A value
	 * other than 1, 2, 5, 10 or 25 matches no case and leaves that button's colour unchanged.
	 */
	private void sortButtons(int newStep) {
		if (Global.Step < 1) Global.Step = 1;

		switch (Global.Step) {
		case 1 : { ((Button) findViewById(R.id.butStep1)).setTextColor(Color.WHITE); break;	}	        			
		case 2 : { ((Button) findViewById(R.id.butStep2)).setTextColor(Color.WHITE); break;	}			
		case 5 : { ((Button) findViewById(R.id.butStep5)).setTextColor(Color.WHITE); break;	}			       
		case 10 : { ((Button) findViewById(R.id.butStep10)).setTextColor(Color.WHITE); break;	}			       
		case 25 : { ((Button) findViewById(R.id.butStep25)).setTextColor(Color.WHITE); break;	}			       
		}
		
		switch (newStep) {
		case 1  : {  ((Button) findViewById(R.id.butStep1)).setTextColor(Color.RED); break;  }	        			
		case 2 : {  ((Button) findViewById(R.id.butStep2)).setTextColor(Color.RED); break;  }			
		case 5 : {  ((Button) findViewById(R.id.butStep5)).setTextColor(Color.RED); break;  }			       
		case 10 : {  ((Button) findViewById(R.id.butStep10)).setTextColor(Color.RED); break;  }			       
		case 25 : {  ((Button) findViewById(R.id.butStep25)).setTextColor(Color.RED); break;  }			       
		}
	}
	
	
	/**
	 * Whitens all three mode buttons, then reddens the one for mode, so exactly one is red for
	 * modes 0 to 2.
	 */
	private void sortMode(int mode) {
				
		((Button) findViewById(R.id.butMode0)).setTextColor(Color.WHITE);
		((Button) findViewById(R.id.butMode1)).setTextColor(Color.WHITE);	
		((Button) findViewById(R.id.butMode2)).setTextColor(Color.WHITE);
		
		switch (mode) {
		case 0 : {  ((Button) findViewById(R.id.butMode0)).setTextColor(Color.RED); break;  }
		case 1 : {  ((Button) findViewById(R.id.butMode1)).setTextColor(Color.RED); break;  }						
		case 2 : {  ((Button) findViewById(R.id.butMode2)).setTextColor(Color.RED); break;  }						
		}
	}	
	
	
	/**
	 * Builds three strings: hdr for the two-line header, ttl for the column titles and str for one
	 * row per range. Rows run from 0 to RetRange+1 in steps of Global.Step and read Global's
	 * [set][range] arrays. Example: RetRange 50 and Step 10 give rows 0, 10, 20, 30, 40 and 50.
	 */
	private void drawTable() {
		String str = "";
		String ttl = "";
		String hdr = "";
		float adj;
		
		long time1 = System.currentTimeMillis();
		
		// The old text is cleared before the switch, so a mode that matches no case leaves the
		// views empty.
		title.setText(" ");
		header.setText("");		
		
		Global.log("drawTable()");
		
		switch (Global.Mode) {			
			case 0	: { // Drop
				this.setTitle(String.format("ChairGun - %s","Table (POI mode)" ));
				hdr = String.format("Clicks: %1.4f c/moa\n",Global.CPMOA[set]);
				// The else lines pair as written: n/a is for a first-focal-plane reticle, and the
				// bare newline is for a reticle that is not mil-dot, so the header still has two
				// lines.
				if (Global.MilDot[Global.RetID[Global.setup]]) 
					if (!Global.isFFP[Global.RetID[Global.setup]]) 
						hdr += String.format("True Mil-Dot @ %1.1fx, Mag = %1.1fx\n",Global.CalMag[Global.RetID[set]],Global.MAG[set]); 
					else hdr+= "True Mil-Dot:  n/a\n";
				else	
					hdr += "\n";					
				
				ttl = String.format("Range     POI     POI      POI    POI\n");
				// The units line depends on METRIC and, for imperial, POIincm; the last column is
				// labelled dots or mils according to the reticle type.
				if (Global.METRIC) {   
					if (!Global.isFFP[Global.RetID[Global.setup]])
						ttl += String.format("  (m)    (cm)   (clk)    (moa) %s\n",Global.iif(Global.MilDot[Global.RetID[Global.setup]]," (dot)"," (mil)")); 
					else  ttl += "  (m)    (cm)   (clk)    (moa) (mil)\n";
				}
				else {						
					if(Global.POIincm) {												
						if (!Global.isFFP[Global.RetID[Global.setup]])
							ttl += String.format("(Yard)   (cm)   (clk)    (moa) %s",Global.iif(Global.MilDot[Global.RetID[Global.setup]]," (dot)"," (mil)")); 
						else ttl += "(Yard)   (cm)   (clk)    (moa) (mil)"; 							
					} 
					else {
						ttl += String.format("(Yard)   (in)   (clk)    (moa) %s",Global.iif(((Global.MilDot[Global.RetID[Global.setup]])&&(!Global.isFFP[Global.RetID[Global.setup]]))," (dot)"," (mil)")); 							
					}					
				}
				
				for (int i = 0; i <= (Global.RetRange[set]+1); i+=Global.Step) {
					// Both Get_MilDots and Get_Mils are evaluated before iif chooses one, because
					// Java evaluates all arguments.
					adj = Global.iif(Global.MilDot[Global.RetID[Global.setup]],Global.Get_MilDots(set,i,Global.poi[set][i]),Global.Get_Mils(i, Global.poi[set][i]));					
					// At range 0 the angular columns cannot be computed and print as inf. In
					// imperial mode with POIincm the value is multiplied by 2.54, so 1.50 in
					// prints as 3.81 cm.
					if (i==0) str += String.format("%4d %8.2f     inf      inf    inf\n",i,Global.poi[set][i] * Global.iif(((!Global.METRIC)&&(Global.POIincm)),2.540f,1));
					else str += String.format("%4d %8.2f %7.0f  %7.2f %6.2f\n",i,Global.poi[set][i] * Global.iif(((!Global.METRIC)&&(Global.POIincm)),2.540f,1), Global.Get_Clicks(i, Global.poi[set][i], Global.CPMOA[Global.setup]),Global.Get_MOA(i, Global.poi[set][i]),adj);
				}
				break; 
			}								
			
			case 1  : {   // Drift
				this.setTitle(String.format("ChairGun - %s","Table (Drift mode)"));
				// In metric mode the stored wind speed is multiplied by 1.60812 and labelled km/h;
				// otherwise it is shown unchanged as MPH.
				hdr = String.format("Clicks: %1.4f c/moa Wind: %1.0f %s @ %1.0f deg.\n",Global.CPMOA[Global.setup],Global.WS*Global.iif(Global.METRIC,1.60812f,1),Global.iif(Global.METRIC,"km/h","MPH"),Global.WA);
				if (Global.MilDot[Global.RetID[Global.setup]]) 
					if (!Global.isFFP[Global.RetID[Global.setup]]) 
						hdr += String.format("True Mil-Dot @ %1.1fx, Mag = %1.1fx\n",Global.CalMag[Global.RetID[set]],Global.MAG[set]); 
					else hdr+= "True Mil-Dot:  n/a\n";
				else	
					hdr += "\n";				
				ttl = String.format("Range   Drift   Drift    Drift  Drift\n");				
				if (Global.METRIC) {   
					if (!Global.isFFP[Global.RetID[Global.setup]])
						ttl += String.format("  (m)    (cm)   (clk)    (moa) %s\n",Global.iif(Global.MilDot[Global.RetID[Global.setup]]," (dot)"," (mil)")); 
					else  ttl += "  (m)    (cm)   (clk)    (moa) (mil)\n";
				}
				else {						
					if(Global.DRIFTincm) {												
						if (!Global.isFFP[Global.RetID[Global.setup]])
							ttl += String.format("(Yard)   (cm)   (clk)    (moa) %s",Global.iif(Global.MilDot[Global.RetID[Global.setup]]," (dot)"," (mil)")); 
						else ttl += "(Yard)   (cm)   (clk)    (moa) (mil)"; 							
					} 
					else {
						ttl += String.format("(Yard)   (in)   (clk)    (moa) %s",Global.iif(((Global.MilDot[Global.RetID[Global.setup]])&&(!Global.isFFP[Global.RetID[Global.setup]]))," (dot)"," (mil)")); 							
					}					
				}

				for (int i = 0; i <= (Global.RetRange[set]+1); i+=Global.Step) {
					adj = Global.iif(Global.MilDot[Global.RetID[Global.setup]],Global.Get_MilDots(set,i,Global.drift[set][i]),Global.Get_Mils(i, Global.drift[set][i]));
					// Every column uses Math.abs, so drift is shown as a size with no left or
					// right sign.
					str += String.format("%4d %8.2f %7.0f  %7.2f %6.2f\n",i,Math.abs(Global.drift[set][i]) * Global.iif(((!Global.METRIC)&&(Global.DRIFTincm)),2.540f,1), Math.abs(Global.Get_Clicks(i, Global.drift[set][i], Global.CPMOA[Global.setup])),Math.abs(Global.Get_MOA(i, Global.drift[set][i])),Math.abs(adj));		
				}
				break;
			}		
			
			case 2 : {  // Ballistics			
				this.setTitle(String.format("ChairGun - %s","Table (Ballistics mode)"));
									
				// Metric mode converts grains to grams, so 15.89 grains shows as 1.03 Gram.
				hdr = (Global.METRIC) ? String.format("Projectile Mass = %1.2f Gram\n\n",Global.WT[set]*0.06479916f) : String.format("Projectile Weight = %1.2f Grain\n\n",Global.WT[set]);
				ttl += String.format("Range    Vel.  Energy    Mom.    Time\n");
				ttl += (Global.METRIC) ? "  (m)   (m/s)     (J)  (Gm.s)   (sec)\n" : "(Yard) (ft/s)   (fpe)  (Gn.s)   (sec)";
				
				for (int i = 0; i <= (Global.RetRange[set]+1); i+=Global.Step) {			
					// Energy and momentum are computed per row from that range's velocity and the
					// projectile weight, while time is read directly from Global.time.
					str += String.format("%4d %7.0f %8.2f %7.2f %7.3f\n",i,Global.velocity[set][i],Global.Get_Energy(Global.velocity[set][i],Global.WT[set]),Global.Get_Momentum(Global.velocity[set][i],Global.WT[set]),Global.time[set][i]);	 
				}
				break;
			}										
			
			default: 
		}
		
		header.setText(hdr);
		title.setText(ttl);		
		// One line per row of the loops above. For example, RetRange 50 and Step 5 give 51/5+1 = 11
		// lines, and Step 1 gives 51/1+1 = 52.
		table.setLines ((Global.RetRange[set]+1)/Global.Step + 1);		
		table.setText(str);						
					
		// The time taken by the rebuild is logged.
		long time2 = System.currentTimeMillis();
		
		Global.log("drawTable() "+ (time2-time1) + " ms");
	}					

	protected void onResume () {
		super.onResume ();
		
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);	
		
		// Keeps the soft keyboard hidden whenever the screen comes back.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}		
	
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);

		// The screen is finished explicitly after the back transition.
		this.finish();
	}	
}
