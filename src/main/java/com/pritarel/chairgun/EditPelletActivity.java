/*
 * Lets the user edit one pellet record held in the shared Global arrays at index Global.uInt.
 * onCreate copies its name, weight, caliber and BC into fields, update() shows them with derived
 * sectional density, form factor and retained-velocity figures, and validateInput() parses and
 * clamps edits back into those fields. Accept overwrites the record, New appends a copy at
 * Global.nPellets, and Delete sets its section to 0. Each of these then calls writeDB(), which
 * rewrites a tab-separated file holding only pellets whose section lies in 1..5. Cancel, Back and
 * a downward swipe close the screen without writing anything.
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
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class EditPelletActivity extends Activity implements OnGestureListener {
	/**
	 * Always held in grains; validateInput converts metric input to grains and update converts
	 * back to grams only for display.
	 */
	private float pWT;
	/**
	 * Clamped by validateInput to 0.1..1, and used squared in the sectional-density and
	 * form-factor figures.
	 */
	private float pCAL;
	private float pBC;
	private String pName;
	Button b;
	EditText et;
	TextView tv;
	
    private GestureDetector gDetector; 

	/**
	 * Fling distances are compared against MotionEvent coordinates in pixels, and the velocity
	 * threshold in pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE    = 100; 
	private static final int SWIPE_MAX_OFF_PATH    = 100; 
	private static final int SWIPE_THRESHOLD_VELOCITY  = 50;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.editpellet);

		ImageView iv = (ImageView) findViewById(R.id.imageViewBG);
		iv.setImageResource(Global.getBG(Global.setup));	
		
		
		b = (Button) findViewById(R.id.butDelete);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				// The slot stays in the arrays and nPellets is unchanged; a section of 0 just
				// makes writeDB skip it, so the pellet vanishes from the file.
				Global.pelSec[Global.uInt] = 0;
				writeDB();
				finish();
			}
		});
		b.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Delete this pellet");
				return true;
			}
		});

		
		
		b = (Button) findViewById(R.id.butAccept);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				// Text typed without the keyboard's Done or Next counts too.
				validateInput();
				// Write details back to array
				Global.pelName[Global.uInt] = pName;
				Global.pelWt[Global.uInt] = pWT;
				Global.pelCal[Global.uInt] = pCAL;
				Global.pelBC[Global.uInt] = pBC;
				// The section is derived from the caliber, and writeDB keeps only sections 1..5,
				// so the section must be recomputed whenever the caliber changes.
				Global.pelSec[Global.uInt] = Global.GetSection(pCAL);
				
				writeDB();
				finish();
			}
		});
		b.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Accept these details");
				return true;
			}
		});
		
		
		
		b = (Button) findViewById(R.id.butNew);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				validateInput();
				// Write details back to array
				Global.pelName[Global.nPellets] = pName+" (New)";
				Global.pelWt[Global.nPellets] = pWT;
				Global.pelCal[Global.nPellets] = pCAL;
				Global.pelBC[Global.nPellets] = pBC;
				Global.pelSec[Global.nPellets] = Global.GetSection(pCAL);
				
				// Raised before writeDB so that its loop, which stops at nPellets, includes the
				// new slot.
				Global.nPellets++;
				writeDB();
				finish();
			}
		});
		b.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Add New Pellet");
				return true;
			}
		});
		
		

		b = (Button) findViewById(R.id.butCancel);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				finish();
			}
		});
		b.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Abandon any changes");
				return true;
			}
		});
		
		
		
	    et = (EditText) findViewById(R.id.editPelletName);	
	    et.setOnEditorActionListener(new OnEditorActionListener() 
	    {
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) 
	        {
	            // Returning false below lets the keyboard's own Done or Next handling still run
	            // after the values are validated.
	            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) 
	            {
					validateInput();
	            }
	            return false;
	        }
	    });
	    et.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Projectile name");
				return true;
			}
		});

	    
	    
	    et = (EditText) findViewById(R.id.editWT);	
	    et.setOnEditorActionListener(new OnEditorActionListener() 
	    {
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) 
	        {
	            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) 
	            {
					validateInput();
	            }
	            return false;
	        }
	    });
	    et.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Projectile weight");
				return true;
			}
		});

	    
	    
	    et = (EditText) findViewById(R.id.editCAL);	
	    et.setOnEditorActionListener(new OnEditorActionListener() 
	    {
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) 
	        {
	            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) 
	            {
					validateInput();
	            }
	            return false;
	        }
	    });
	    et.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Projectile diameter");
				return true;
			}
		});
	    

	
	    et = (EditText) findViewById(R.id.editBC);	
	    et.setOnEditorActionListener(new OnEditorActionListener() 
	    {
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) 
	        {
	            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) 
	            {
					validateInput();
	            }
	            return false;
	        }
	    });
	    et.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Projectile Ballistic Coefficient");
				return true;
			}
		});
	    
	    // Retrieve current pellet from main globals
	    pName = Global.pelName[Global.uInt];
	    pWT = Global.pelWt[Global.uInt];
	    pCAL = Global.pelCal[Global.uInt];
	    pBC = Global.pelBC[Global.uInt];
	    
		// The activity is its own gesture listener, and onTouchEvent forwards every touch to this
		// detector.
		gDetector = new GestureDetector(this); 
		update();
	}
	
	public void writeDB()
	{
		// Write the pellets to file
		File pelletsDir = getDir("pellet_db",MODE_PRIVATE);
		File pelletsFile = new File(pelletsDir, "pellets.tsv");
		
		// Sorting runs before the loop, so the file follows whatever order sortDatabase leaves the
		// arrays in.
		Global.sortDatabase();
		// FileOutputStream without append truncates the file, so every save rewrites the whole
		// list. On any failure a toast is shown, and the calling button still finishes the
		// activity.
		try (FileOutputStream pw = new FileOutputStream(pelletsFile)) {
			String s;
			for (int i=0; i<Global.nPellets; i++) {
				if (Global.pelSec[i]>0 && Global.pelSec[i]<=5) {
					// One tab-separated line per pellet, in the order section, name, caliber,
					// weight, BC. Caliber comes before weight here, the reverse of the field order
					// on screen. The numbers take a decimal point whatever the device's locale.
					s = String.format(Locale.US, "%d\t%s\t%1.3f\t%1.3f\t%1.4f\n", 
								Global.pelSec[i], 
								Global.pelName[i].trim()+" ",
								Global.pelCal[i], Global.pelWt[i], Global.pelBC[i]);
					pw.write(s.getBytes());
				}
			}
		} catch (Exception ex)
		{
			Global.makeToast(getApplicationContext(), "Pellet database not saved:\n" + ex.getMessage());
		}
		
	}
	
	@Override 
	public boolean onTouchEvent(MotionEvent me) {
	         return gDetector.onTouchEvent(me); 
	}
	
	@Override 
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 
		// dx is the horizontal travel, and dy is positive when the finger moved up.
		float dx = e2.getX() - e1.getX();
		float dy = e1.getY() - e2.getY();
	  
		// Closes only when horizontal drift is under 100 px, vertical travel is at least 100 px at
		// 50 px/s or faster, and the finger ends lower than it started. For example, a start y of
		// 200 and an end y of 400 give dy = -200.
		if (Math.abs(dx) < SWIPE_MIN_DISTANCE && 
		    Math.abs(velocityY) >= SWIPE_THRESHOLD_VELOCITY && 
		    Math.abs(dy) >= SWIPE_MIN_DISTANCE && 
		    dy < 0)
		{
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			finish();
		}
		return true;
	} 
	@Override public boolean onSingleTapUp(MotionEvent e) { return false; }
	@Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }
	@Override public void onLongPress(MotionEvent e) {}
	@Override public void onShowPress(MotionEvent e) {}
	@Override public boolean onDown(MotionEvent e) { return false; }
	
	public void validateInput() {
		EditText editWT = (EditText) findViewById(R.id.editWT);
		try {
			// Metric input is taken as grams and stored as grains, for example 0.55 g times
			// 15.4323 is about 8.49 gr. The result is clamped to 4..500 gr. If parsing fails, the
			// previous value is kept, as it is while the field still holds the rounded weight that
			// update() showed, so an untouched weight doesn't drift (8.44 gr shows as 0.55 g).
			if (!editWT.getText().toString().equals(String.format("%1.2f", pWT * Global.iif(Global.METRIC,  0.06479916f, 1.0f)))) {
				pWT = Float.parseFloat(Global.formatNicely(editWT.getText().toString()))*Global.iif(Global.METRIC,  15.4323f, 1.0f);
				if (pWT >500) pWT=500;
				if (pWT <4) pWT=4;
			}
		} catch (Exception ex) {
			// do nothing
		}
		
		EditText editCAL = (EditText) findViewById(R.id.editCAL);
		try {
			// Each field parses separately, and a parse failure keeps that field's previous value.
			// A caliber of "-0.22" becomes 0.22, and "1.5" is clamped to 1.
			float temp = Float.parseFloat(Global.formatNicely(editCAL.getText().toString()));
			if (temp<0) temp = -temp;
			pCAL = temp;
			if (pCAL >1) pCAL = 1;
			if (pCAL <0.1f) pCAL = 0.1f;
		} catch (Exception ex) {
			// do nothing
		}
		
		EditText editBC = (EditText) findViewById(R.id.editBC);
		try {
			// For example, an entry of 2 becomes 1.1, and 0.001 becomes 0.005.
			pBC = Float.parseFloat(Global.formatNicely(editBC.getText().toString()));
			if (pBC >1.1f) pBC = 1.1f;
			if (pBC <0.005f) pBC = 0.005f;
		} catch (Exception ex) {
			// do nothing
		}
		
		EditText editName = (EditText) findViewById(R.id.editPelletName);
		try {
			pName = Global.formatNicely(editName.getText().toString());
		} catch (Exception ex) {
			// do nothing
		}
		
	
		// Rewrites every field with the clamped values, so typing 1.5 for caliber shows 1.000 and
		// the derived figures are recomputed.
		update();
	}
	
    float Get_Velocity(float v0, float dist, float BC) {
        // Exponential decay over dist/(BC*8000). For example, v0 1000, dist 1 and BC 0.02 give
        // 1000/exp(0.00625), about 993.77.
        return (float) (v0 / Math.exp(dist / (BC*8000.0)));
    }

	public void update() {
	    et = (EditText) findViewById(R.id.editWT);
		// Shown as grams when METRIC and otherwise as grains, to two decimals; 8.44 gr shows as
		// 0.55. validateInput compares against this same string to detect an untouched weight.
		et.setText(String.format("%1.2f", pWT * Global.iif(Global.METRIC,  0.06479916f, 1.0f)));
	    
	    et = (EditText) findViewById(R.id.editCAL);
		et.setText(String.format("%1.3f", pCAL)); 
	    
	    et = (EditText) findViewById(R.id.editBC);
		et.setText(String.format("%1.4f", pBC)); 
	    
	    et = (EditText) findViewById(R.id.editPelletName);
		et.setText(pName); 
		
	    tv = (TextView) findViewById(R.id.textWTu);
		tv.setText(String.format("%s ", Global.iif(Global.METRIC, "Gm", "Gn")));
		
	    tv = (TextView) findViewById(R.id.txtSD);
		// Sectional density is (weight/7000)/caliber². For example, 8.44 and 0.177 give
		// 0.0012057/0.031329, which shows as 0.0385.
		tv.setText(String.format("%1.4f", ((pWT/7000.0f) / (pCAL*pCAL))));
		
	    tv = (TextView) findViewById(R.id.txtFF);
		// Form factor is sectional density divided by BC; 0.0385 with a BC of 0.021 gives about
		// 1.8327.
		tv.setText(String.format("%1.4f", ((pWT/7000.0f) / (pCAL*pCAL) / pBC)));
		
	    tv = (TextView) findViewById(R.id.txtRV);
	    // Velocity kept after distance 1 from 1000, divided by 10, so it reads as a percentage; a
	    // BC of 0.02 shows 99.377.
	    float fRetainedV = Get_Velocity(1000.0f, 1.0f, pBC)/10.0f;
		tv.setText(String.format("%1.3f", fRetainedV));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Keeps the soft keyboard hidden whenever the screen returns, and refreshes the fields
		// from the current values.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		update();
	}
	
	@Override
	public void onBackPressed() {
	    // Back behaves like Cancel: nothing is copied into the Global arrays or written to the
	    // file.
	    super.onBackPressed(); 	    

		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	    finish();
	    return;
	}	
}
