/*
 * Shows a screen that works out a far zero range from a kill-zone diameter and shows the
 * point-blank and zero ranges of the current setup. Entering a diameter runs getZeroRange(), which
 * rezeroes the setup's trajectory in Global through Get_Trajectory, and update() then reads the
 * recomputed Global arrays. The Accept button, shown only when zr or kz differs from the values
 * loaded in initialise(), stores zr in Global.ZR, rebuilds the arrays with fillArray and closes
 * the screen. Swiping between setups reloads through initialise().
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

public class CalcOZRActivity extends Activity implements OnGestureListener {

  private GestureDetector gDetector;
  private static final int SWIPE_MIN_DISTANCE = 100;
  private static final int SWIPE_MAX_OFF_PATH = 100;
  private static final int SWIPE_THRESHOLD_VELOCITY = 50;

  EditText editText;
  TextView textView;
  ImageView imageView;
  ImageView page;
  Button acceptButton;

  /**
   * Far zero range and kill-zone diameter being edited; startZR and startKZ keep the loaded values
   * to detect a change.
   */
  float zr;
  float kz;
  float startZR, startKZ;

  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //-- fix screen orientation
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    setContentView(R.layout.calcozr);

    //-- Accept button
    acceptButton = (Button) findViewById(R.id.butAccept);
    acceptButton.setOnClickListener(new OnClickListener() { @Override public void onClick(View view) {
      // Commits the new zero to the current setup; fillArray then rebuilds that setup's data from
      // it.
      Global.ZR[Global.setup] = zr;
      Global.log("before fillarray: zr = "+zr+" ZR[setup] = "+Global.ZR[Global.setup]);
      Global.fillArray(Global.setup);
      Global.log("after fillarray: ZR[setup] = "+Global.ZR[Global.setup]+" peak = "+Global.peak[Global.setup]);
      // Closes only after the rebuild, so the calling screen sees the new zero.
      finish();
    }});
    acceptButton.setOnLongClickListener( new OnLongClickListener() {

      @Override
      public boolean onLongClick(View v) {
        Global.makeToast(getApplicationContext(), "Accept new far zero range");
        return true;
      }
    });

    //-- Kill zone diameter
    editText = (EditText) findViewById(R.id.editKZ);
    editText.setOnEditorActionListener(new OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Done or Next on the diameter field recomputes the zero range at once.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
          validateInput();

        // Returning false keeps the keyboard's default action.
        return false;
      }
    });
    editText.setOnFocusChangeListener( new OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus also commits the diameter.
        if (!hasFocus) validateInput();
      }
    });
    editText.setOnLongClickListener( new OnLongClickListener() {

      @Override
      public boolean onLongClick(View v) {
        Global.makeToast(getApplicationContext(), "Kill-Zone diameter");
        return true;
      }
    });

    //-- Page turner
    page = (ImageView) findViewById(R.id.pageTurner);

    //-- we need this to detect gestures (aka swipes)
    gDetector = new GestureDetector(this) ;

    //-- use this to put sensible values into variables etc
    initialise();
  }

  //************************************************************************************************************
  // process gesture stuff
  //************************************************************************************************************
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Passes every touch to the gesture detector, which calls onFling.
    return gDetector.onTouchEvent(event);
  }

  //-- do stuff once a fling swipe gesture has been detected
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    final float xdist  = e2.getX() - e1.getX();     //-- get the horizontal distance
    final float ydist  = e1.getY() - e2.getY();     //-- get the vertical distance
    //-- only proceed if we have a good horizontal swipe
    if (!Global.Locked) {
      // Same swipe rules as the range calculator: at least 100 px sideways, under 100 px
      // vertically, at least 50 px/s, and ignored when locked.
      if ((Math.abs(ydist ) < SWIPE_MAX_OFF_PATH) && (Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY) && (Math.abs(xdist ) >= SWIPE_MIN_DISTANCE)) {
        //-- page left
        if (xdist  > 0) {
          // A rightward swipe steps back and wraps 0 to 3; a leftward one steps forward and wraps
          // 3 to 0.
          Global.setup--;
          if (Global.setup < 0) Global.setup = 3;
          //-- page right
        } else {
          Global.setup++;
          if (Global.setup == 4) Global.setup = 0;
        }
        // Loads the new setup and resets the start values, which hides the Accept button again.
        initialise();
      }
    }
    return true;
  }

  //***********************************************************************************************************
  @Override
  public boolean onDown(MotionEvent event) { return false; }
  @Override
  public void onLongPress(MotionEvent event) { }
  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }
  @Override
  public void onShowPress(MotionEvent event) { }
  @Override
  public boolean onSingleTapUp(MotionEvent event) { return false; }

  //***********************************************************************************************************
  //                             validate and correct user input
  //***********************************************************************************************************
  private void validateInput() {
    EditText edit;
    edit = (EditText) findViewById(R.id.editKZ);
    String s = edit.getText().toString();
    try
    {
      // A parse failure leaves kz unchanged, but zr is still recomputed below.
      float ff = Math.abs(Float.parseFloat(Global.formatNicely(s)));
      kz = ff;
    } catch (Exception e) { }
    // This rezeroes the Global trajectory for the current setup as a side effect, so update()
    // shows data for the new zero.
    zr = getZeroRange(kz);
    update();
  }

  //-- load the current setup and remember the starting values
  private void initialise() {
    // Rebuilds the current setup's Global arrays so that peak and ZR are read from fresh data.
    imageView = (ImageView) findViewById(R.id.imageViewBG);
    imageView.setImageResource(Global.getBG(Global.setup));
    Global.fillArray(Global.setup);
    textView = (TextView) findViewById(R.id.textKZu);
    textView.setText(String.format("%s ",Global.iif(Global.METRIC, "cm", "inch")));
    textView = (TextView) findViewById(R.id.textView0);
    textView.setText(
        "Near Point Blank Range = \n"+
            "Near Zero Range = \n"+
            "Apogee Range = \n"+
            "Far Zero Range = \n"+
            "Far Point Blank Range = ");
    // The loaded diameter is twice the stored peak, so the trajectory just fits the kill zone.
    kz = Global.peak[Global.setup]*2.0f;
    zr = Global.ZR[Global.setup];
    Global.log("zr = "+zr+" ZR = "+Global.ZR[Global.setup]);
    // Saves the loaded pair; update() compares against it to show or hide Accept.
    startZR = zr;
    startKZ = kz;
    update();
  }

  //************************************************************************************************************
  //                            swop page image
  //************************************************************************************************************
  private void swopPage(int n) {
    switch (n)
    {
      case 0: page.setImageResource(R.drawable.page1); break;
      case 1: page.setImageResource(R.drawable.page2); break;
      case 2: page.setImageResource(R.drawable.page3); break;
      case 3: page.setImageResource(R.drawable.page4); break;
    }
  }

  //************************************************************************************************************
  //                             Update the range text boxes etc...
  //************************************************************************************************************
  @SuppressWarnings("deprecation")
  private void update() {
    //-- show / update page
    if (Global.Locked)
      page.setVisibility(View.INVISIBLE);
    else {
      page.setVisibility(View.VISIBLE);
      swopPage(Global.setup);
    }
    //-- we show the accept button if the new calculated zero range
    //-- is *not* the same as the existing data
    acceptButton = (Button) findViewById(R.id.butAccept);
    textView = (TextView) findViewById(R.id.textCalibrationMag);
    // Exact float comparison: any recomputed zr or typed kz that differs even slightly shows the
    // button.
    if (zr == startZR && kz == startKZ) {
      acceptButton.setVisibility(View.INVISIBLE);
      textView.setVisibility(View.INVISIBLE);
    } else {
      acceptButton.setVisibility(View.VISIBLE);
      textView.setVisibility(View.VISIBLE);
    }
    Global.log("zr = "+zr+" startZR = "+startZR);
    Global.log("kz = "+kz+" startKZ = "+startKZ);
    Global.log("nzr = "+Global.NZR[Global.setup]+" fzr = "+Global.FZR[Global.setup]);


    //-- calculate the POINT BLANK RANGES for : -- given the specified KZ
    float nearPbr = Global.NZR[Global.setup]; //-- near pbr start
    // Takes the first range before the apogee range where the impact point is within one peak
    // below the line; with no such range it stays at the near zero.
    for (int r = 0; r < Global.peakR[Global.setup]; r++) {
      if ( Global.poi[Global.setup][r] >= -Global.peak[Global.setup] ) {
        nearPbr = r;
        break;
      }
    }
    // Never shown beyond the near zero range.
    if (nearPbr > Global.NZR[Global.setup])
      nearPbr = Global.NZR[Global.setup];

    // Scans onward from the far zero for the first range whose impact point drops more than one
    // peak below the line.
    float farPbr = (int) Global.FZR[Global.setup];
    for (int r = (int) farPbr; r < Global.MaxR[Global.setup]; r++) {
      if ( Global.poi[Global.setup][r] < -Global.peak[Global.setup] ) {
        // The last range still within the zone is the one before the crossing.
        farPbr = r - 1;
        break;
      }
    }
    // Never shown short of the far zero; also covers the case where no crossing is found before
    // MaxR.
    if (farPbr < Global.FZR[Global.setup]) {
      farPbr = Global.FZR[Global.setup];
    }

    Global.log(String.format("update: kz = %1.1f\nzr = %1.0f",kz, zr));
    editText = (EditText) findViewById(R.id.editKZ);
    String u = Global.iif(Global.METRIC, "m", "Yard");
    // The diameter is shown in the field's unit (cm or inch), the ranges in metres or yards.
    editText.setText(String.format("%1.1f",kz));
    textView = (TextView) findViewById(R.id.textView1);
    textView.setText(String.format(
        "%1.0f %s\n%1.0f %s\n%1.0f %s\n%1.0f %s\n%1.0f %s",
        nearPbr, u,
        Global.NZR[Global.setup], u,
        Global.peakR[Global.setup], u,
        zr, u,
        farPbr, u
    ));
  }

  /**
   * Returns a zero range in whole range steps and leaves the current setup's Global trajectory
   * computed for the returned range.
   */
  private float getZeroRange(float theKillZone) {
    int i;
    float z = 0;
    float kr, qm = -99999.0f;

    // Half the diameter is the allowed rise above the line; a negative input counts the same as a
    // positive one.
    kr = Math.abs(theKillZone/2.0f);
    // Walks out from range 1 while Get_MOA of the stored impact point keeps rising, and stops at
    // its maximum.
    for (i=1; i<502; i++) {
      z = Global.Get_MOA(i, Global.poi[Global.setup][i]);
      if (z > qm) {
        qm = z;
        Global.log(" j = " + i + " q = " + z);
      } else {
        // Steps back to the last range where the value was still rising.
        i--; //-- re-adjust range index
        break;
      }
    }
    // With no kill zone the setup is zeroed at that maximum range.
    if (kr == 0.0) {
      //-- zero range was simply supplied as zero, so zero the projectile
      Global.Get_Trajectory(Global.setup, Global.MV[Global.setup], Global.BC[Global.setup], i, Global.SH[Global.setup], 0.0f, 0.0f, Global.Curve[Global.setup], 0, 0);
      Global.log(" peakR = " + Global.peakR[Global.setup]);
    } else {
      // Tries each larger zero range until the trajectory's peak reaches half the kill zone.
      while (i<502) {
        Global.Get_Trajectory(Global.setup, Global.MV[Global.setup], Global.BC[Global.setup], i, Global.SH[Global.setup], 0.0f, 0.0f, Global.Curve[Global.setup], 0, i+20);
        Global.log(" i = " + i + " kr = " + kr + " peak = " + Global.peak[Global.setup]);
        // For kz 4 (kr 2), if zeroing at 31 gives a peak of 2.05 but 30 gives 1.9, the loop stops
        // at 31 and steps back to 30.
        if (Global.peak[Global.setup] >= kr) {
          i--;
          Global.log("before gt: i = " + i + " kr = " + kr + " peak = " + Global.peak[Global.setup]);
          // Recomputes at the accepted range so that Global matches the returned value, not the
          // overshoot.
          Global.Get_Trajectory(Global.setup, Global.MV[Global.setup], Global.BC[Global.setup], i, Global.SH[Global.setup], 0.0f, 0.0f, Global.Curve[Global.setup], 0, 0);
          Global.log("After gt: NZR = " + Global.NZR[Global.setup] + " FZR = " + Global.FZR[Global.setup] + " ZR = " + i + " peakR = " + Global.peakR[Global.setup]+" peak = "+ Global.peak[Global.setup]);
          return i;
        }
        i++;
      }
    }
    // Reached when the peak never gets to kr before range 502, or when kr is zero.
    return i;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Keeps the keyboard hidden when the screen appears, then refreshes the readout.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    update();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Uses the same fade transition as on entry.
    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    finish();
  }

}
