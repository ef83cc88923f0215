/*
 * A settings screen that keeps a set of checkboxes in step with static fields of Global and saves
 * each change at once with Global.writePrefs. Ticking the metric box also converts the stored zero
 * ranges and target range between units and rebuilds the derived tables with Global.fillArrays.
 * The RESET dialog can delete the pellet database file, copy the current setup into the other
 * three slots, or restore every setting to defaults. The LHS dialog sets Global.LHSmode and
 * refreshes its label, and a third button opens CalibrateActivity. Every widget also shows a hint
 * toast on long press.
 */
package com.pritarel.chairgun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import java.io.File;

public class PrefsActivity extends Activity {
	Button button;
	/**
	 * Reassigned to each checkbox in turn while listeners are wired, and again inside the reset
	 * dialog, so it only holds the box looked up most recently; the listeners themselves never
	 * read it.
	 */
	CompoundButton checkBox;
	/**
	 * Kept as a field because the LHS dialog rewrites this label long after onCreate has returned.
	 */
	TextView lhsText;

	/**
	 * Labels indexed by Global.LHSmode, which must stay in 0..2 to match the three items of the
	 * LHS dialog; any other value would throw when the label is formatted.
	 */
	final String[] lhs = new String[] {
			"Short Ranges (default)",
			"Duplicate Long Ranges",
			"Leave Blank"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is locked to portrait, so no rotation recreates it while a dialog is open.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.prefs);

        lhsText = (TextView)findViewById(R.id.textLHS);
        // With LHSmode 1 the label reads Current Reticle LHS: on one line and "Duplicate Long
        // Ranges", quoted, on the next.
        lhsText.setText(String.format("Current Reticle LHS:\n\"%s\"", lhs[Global.LHSmode]));
		
        checkBox = (CompoundButton)findViewById(R.id.metricCheckbox);
        // The box is synced before its listener is attached, so setting the saved state does not
        // fire the listener and convert the ranges a second time.
        checkBox.setChecked(Global.METRIC);
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is updated first because the branch below reads it to pick the
                // direction of conversion: ticked converts R to m, unticked converts m to R.
                Global.METRIC = isChecked;
                // ZR and TR are stored as whole numbers, rounded to the nearest. For example, 40 R
                // becomes 36.56 and is stored as 37, and converting back gives 40.48, stored as
                // 40.
                if (Global.METRIC) {
                	// Each of the four setup slots has its own zero range, and each is converted
                	// in place.
                	for (int i=0; i<4; i++) {
                		Global.ZR[i] = Math.round(Global.ZR[i]*0.913938f);// R to m
                	}	
                	// With the default TR of 50, metric gives 45.70, stored as 46, and converting
                	// back gives 50.33, stored as 50.
                	Global.TR = Math.round(Global.TR*0.913938f);// R to m
				}
				else {
                	for (int i=0; i<4; i++) {
                		Global.ZR[i] = Math.round(Global.ZR[i]*1.0941662f);	// m to R
    				}
                	Global.TR = Math.round(Global.TR*1.0941662f);	// m to R
    			}
                // Derived tables depend on the ranges just changed, so they are rebuilt before the
                // new values are saved.
                Global.fillArrays();
                Global.writePrefs(getApplicationContext());
            }
        });        

        // Returning true consumes the long press, so a long press only shows the hint and never
        // toggles the box.
        checkBox.setOnLongClickListener(new OnLongClickListener() {		
			@Override
			public boolean onLongClick(View v) {
				String msg = "Metric units if ticked, Imperial if not";
    			Global.makeToast(getApplicationContext(), msg);
				return true;
			}
		});        

        // The remaining boxes follow the same pattern: sync from Global, write the new state back
        // on change and save it, with a hint toast on long press. None of them converts any
        // values.
        checkBox = (CompoundButton)findViewById(R.id.temperatureCheckbox);
        checkBox.setChecked(Global.AlwaysC);
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Global.AlwaysC = isChecked;
                Global.writePrefs(getApplicationContext());
            }
        });        

        checkBox.setOnLongClickListener(new OnLongClickListener() {		
			@Override
			public boolean onLongClick(View v) {
				String msg = "If not ticked then Imperial displays Fahrenheit degrees";
    			Global.makeToast(getApplicationContext(), msg);
				return true;
			}
		});        
		
        checkBox = (CompoundButton)findViewById(R.id.targetCheckbox);
        checkBox.setChecked(Global.ShowTarget);
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Global.ShowTarget = isChecked;
                Global.writePrefs(getApplicationContext());
            }
        });        

        checkBox.setOnLongClickListener(new OnLongClickListener() {		
			@Override
			public boolean onLongClick(View v) {
				String msg = "Show/hide target on reticle view";
    			Global.makeToast(getApplicationContext(), msg);
				return true;
			}
		});        
		
        checkBox = (CompoundButton)findViewById(R.id.cmCheckbox);
        checkBox.setChecked(Global.POIincm);
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Global.POIincm = isChecked;
                Global.writePrefs(getApplicationContext());
            }
        });        

        checkBox.setOnLongClickListener(new OnLongClickListener() {		
			@Override
			public boolean onLongClick(View v) {
				String msg = "If ticked the POI in tables and graphs is always displayed in cm";
    			Global.makeToast(getApplicationContext(), msg);
				return true;
			}
		});        
		
        checkBox = (CompoundButton)findViewById(R.id.mBarCheckbox);
        checkBox.setChecked(Global.PinmBar);
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Global.PinmBar = isChecked;
                Global.writePrefs(getApplicationContext());
            }
        });        

        checkBox.setOnLongClickListener(new OnLongClickListener() {		
			@Override
			public boolean onLongClick(View v) {
				String msg = "If ticked the Ambient Pressure is always displayed in mBar";
    			Global.makeToast(getApplicationContext(), msg);
				return true;
			}
		});        

        checkBox = (CompoundButton)findViewById(R.id.cmDrift);
        checkBox.setChecked(Global.DRIFTincm);
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Global.DRIFTincm = isChecked;
                Global.writePrefs(getApplicationContext());
            }
        });        
		
        checkBox.setOnLongClickListener(new OnLongClickListener() {		
			@Override
			public boolean onLongClick(View v) {
				String msg = "If ticked the Windage (Drift) in tables and graphs is always displayed in cm";
    			Global.makeToast(getApplicationContext(), msg);
				return true;
			}
		});        

		// Opens a chooser whose item index selects which reset runs.
		button = (Button) findViewById(R.id.butRESET);
		button.setOnClickListener(new Button.OnClickListener() {
			
			// The order of these items fixes the case numbers in the switch below.
			final CharSequence[] items = {	"Pellet Database", 
											"All Setups to current", 
											"All settings" 
											};
			
			@Override
			public void onClick(View v) {
     			AlertDialog.Builder builder = new AlertDialog.Builder(PrefsActivity.this);
 				builder.setTitle("Reset ... ").setItems(items, new DialogInterface.OnClickListener() {
 				    public void onClick(DialogInterface dialog, int which) {
 				        // The 'which' argument contains the index position
 				        // of the selected item

 				    	switch (which) {
 						case 0: {

							// getDir returns the app-private directory of this name and creates it
							// if it is absent.
							File dbDir = getDir("pellet_db",Context.MODE_PRIVATE);
							File dbFile = new File(dbDir,"pellets.tsv");

	 				        Global.log("db exists = "+dbFile.exists());
	 				        
	 				        // The pellet count is cleared only when a file was actually deleted;
	 				        // if there was no file the count is left as it is.
	 				        if (dbFile.exists()) {
	 				        	dbFile.delete();
	 				        	Global.nPellets=0;
	 				        }
	 				        Global.log("db exists = "+dbFile.exists());
							}
							break;
							
						case 1:
		 				    // Every per-setup array entry is copied from the current setup index
		 				    // into the other three slots; the current slot is skipped so it is not
		 				    // copied onto itself.
		 				    for (int i=0; i<4 ; i++) {
		 				    	if (i!=Global.setup) {
									Global.MV[i] = Global.MV[Global.setup];
									Global.ZR[i] = Global.ZR[Global.setup];
									Global.SH[i] = Global.SH[Global.setup];
									Global.BC[i] = Global.BC[Global.setup];
									Global.Curve[i] = Global.Curve[Global.setup];
									Global.RetID[i] = Global.RetID[Global.setup];
									Global.MAG[i] = Global.MAG[Global.setup];
									Global.CPMOA[i] = Global.CPMOA[Global.setup];
									Global.WT[i] = Global.WT[Global.setup];
									Global.CAL[i] = Global.CAL[Global.setup];
									Global.pelletName[i] = Global.pelletName[Global.setup];
									Global.GenCalMag[i] = Global.GenCalMag[Global.setup];
								}
							}
							// The copied values change what the derived tables are built from, so
							// they are rebuilt here.
							Global.fillArrays();
		 					break;
		 					
 						case 2:
							// Resets to setup 0 and refills all four slots. MV becomes 780, 790,
							// 800, 810, ZR becomes 40, 39, 38, 37 and SH becomes 1.75, 2.0, 2.25,
							// 2.5. The metric box is cleared first, so its m to R conversion
							// runs before the defaults are set, not on them.
							((CompoundButton)findViewById(R.id.metricCheckbox)).setChecked(false);
							Global.setup =0;

		 				    for (int i=0; i<4 ; i++) {
								Global.MV[i] = 780.0f + i*10;	
								Global.ZR[i] = 40-i; 	
								Global.SH[i] = 1.75f + i*0.25f;					
								Global.BC[i] = 0.021f;				
								Global.Curve[i] = 1;
								Global.RetID[i] = i;
								// Each slot's magnification is looked up by its reticle ID, which
								// was just set to i, so slot i takes CalMag[i].
								Global.MAG[i] = Global.CalMag[Global.RetID[i]];
								Global.CPMOA[i] = 4.0f;
								Global.WT[i] = 8.44f;				
								Global.CAL[i] = 0.177f;			
								Global.pelletName[i] = "JSB Exact";			
								Global.GenCalMag[i] = 10f;				
							}
							// These are settings shared by all four setups rather than per-slot
							// values.
							Global.WS = 5.0f;				
							Global.WA = 90;				
							Global.TMP = 20.0f;			
							Global.PRES = 29.95f;			
							Global.TS = 3.6f;				
							Global.TR = 50;	
							Global.HUMIDITY = 50;
							Global.Step = 5;
							Global.Mode = 0;
							Global.CMode = 0;	
							Global.xmax = 50;
							Global.CurrentGraph = 0;
							Global.dotsSpanned=1f;
							// METRIC is already false after the untick above; setting it again
							// keeps the flag right even when the box was not ticked and no
							// listener ran.
							Global.METRIC = false; 
							Global.AlwaysC = false;	
							Global.ShowALL = false;
							Global.ShowTarget = false;
							Global.Locked = false;
							Global.ShowDrift = 0;
							Global.POIincm = false;
							Global.DRIFTincm = false;										
							Global.PinmBar = false;
							Global.ftts = 25.0f;
							Global.PresetName = "DataSet";

							// setChecked fires a listener only when the state changes. Any box
							// that was ticked therefore runs its listener, which also writes
							// prefs.
							checkBox = (CompoundButton)findViewById(R.id.metricCheckbox);
							// This box was already unticked at the start of this case, so this
							// call changes nothing and fires no listener.
							checkBox.setChecked(false);

							checkBox = (CompoundButton)findViewById(R.id.temperatureCheckbox);
							checkBox.setChecked(false);

							checkBox = (CompoundButton)findViewById(R.id.targetCheckbox);
							checkBox.setChecked(false);

							checkBox = (CompoundButton)findViewById(R.id.cmCheckbox);
							checkBox.setChecked(false);

							checkBox = (CompoundButton)findViewById(R.id.mBarCheckbox);
							checkBox.setChecked(false);

							checkBox = (CompoundButton)findViewById(R.id.cmDrift);
							checkBox.setChecked(false);

							// The tables are rebuilt from the restored defaults once all fields
							// are set.
							Global.fillArrays();

 				    		break;
 				    	}
 				    }
 				});
 				builder.show();
			}}); 
		
		
		button.setOnLongClickListener(new Button.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
    			String msg = "POPUP: Reset variables";
    			Global.makeToast(getApplicationContext(), msg);
				return true;
			}
		});
		
		// Opens a chooser for what the reticle's left side shows.
		button = (Button) findViewById(R.id.butLHS);
		button.setOnClickListener(new Button.OnClickListener() {
			
			final CharSequence[] items = {	"Short Ranges", 
											"Duplicate Long Ranges", 
											"Leave Blank" 
											};

			@Override
			public void onClick(View v) {
 				AlertDialog.Builder builder = new AlertDialog.Builder(PrefsActivity.this);
 				builder.setTitle("Reticle Lefthand Side").setItems(items, new DialogInterface.OnClickListener() {
 				    public void onClick(DialogInterface dialog, int which) {
 				        // The 'which' argument contains the index position
 				        // of the selected item

 				    	switch (which) {
						// The chosen item index is used directly as the new mode, so modes 0, 1
						// and 2 match the labels in lhs.
						case 0:
		 					Global.LHSmode = 0;
		 					break;
		 					
						case 1:
		 					Global.LHSmode = 1;
							break;
		 					
						case 2:
							Global.LHSmode = 2;
							break;
						}
		 				// The label is refreshed on every choice; LHSmode is not saved here.
		 				lhsText.setText(String.format("Current Reticle LHS:\n\"%s\"", lhs[Global.LHSmode]));
 				    }
 				});
 				builder.show();
			}}); 
		
		
		button.setOnLongClickListener(new Button.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
    			String msg = "POPUP: What to display on the lefthand side of the POI reticle";
    			Global.makeToast(getApplicationContext(), msg);
				return true;
			}
		});
		
        button = (Button)findViewById(R.id.butCAL);
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	// The fade is requested before startActivity, matching the transition used when
            	// this screen opened.
            	PrefsActivity.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	        	Intent myIntent2 = new Intent(arg0.getContext(), CalibrateActivity.class);
	        	PrefsActivity.this.startActivity(myIntent2);
            }
        });

        button.setOnLongClickListener(new Button.OnLongClickListener() {		
			@Override
			public boolean onLongClick(View v) {
				String msg = "Calibrate Inclinometer";
    			Global.makeToast(getApplicationContext(), msg);
				return true;
			}
		});        

		
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

	@Override
	protected void onPause() {
		// Finishing on every pause means leaving this screen, including opening the calibration
		// screen, ends it, so the user never comes back to a stale copy.
		super.onPause(); 
		this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}
	
	
	
	@Override
	public void onBackPressed() {
    	super.onBackPressed();
    	this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		// Keeps the soft keyboard hidden for the window as the screen closes.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    	finish();
	}		

	
}
