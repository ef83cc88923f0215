/*
 * Shows a calculator screen that estimates the best launch angle and the resulting flight (maximum
 * range, terminal velocity and energy, apogee height and range, flight time) for the projectile of
 * the current setup. Weight, velocity and ballistic coefficient start from the Global arrays for
 * Global.setup, and the user can edit them or swipe between setups. Each edit or swipe runs
 * update(), which calls FillEnvelopeArray() to pick the angle and step the trajectory, then
 * formats the shared RangeEnvelope array for display. The first display happens in onResume(), not
 * in onCreate().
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
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

/**
 * Handles its own touch events so that horizontal flings can cycle through the four setups.
 */
public class CalcMaxRangeActivity extends Activity implements OnGestureListener {

  private GestureDetector gDetector;
  /**
   * All three are in pixels or pixels per second, and onFling tests every one of them before it
   * counts a swipe.
   */
  private static final int SWIPE_MIN_DISTANCE = 100;
  private static final int SWIPE_MAX_OFF_PATH = 100;
  private static final int SWIPE_THRESHOLD_VELOCITY = 50;

  EditText editText;
  TextView textView;
  ImageView imageView;
  ImageView page;

  /**
   * Static, so all instances share it; slots hold max range, apogee height, range at apogee,
   * flight time and terminal velocity, in display units.
   */
  private static float[] RangeEnvelope = new float[5];
  float mv; //-- in ft/s
  float wt; //-- in grains
  float bc; //-- dimensionless
  /**
   * Launch angle in whole degrees, chosen by FillEnvelopeArray and shown by update().
   */
  int ang;


  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //-- fix screen orientation
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    setContentView(R.layout.calcmaxrange);
    // Routes touches into onFling through onTouchEvent; this activity is the listener.
    gDetector = new GestureDetector(this);

    //-- Projectile weight
    editText = (EditText) findViewById(R.id.editWeight);
    editText.setOnEditorActionListener(new OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Done or Next both commit the field, so moving between fields recalculates at once.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
          validateInput();

        // Returning false leaves the keyboard's default action (focus move or close) in place.
        return false;
      }
    });
    editText.setOnFocusChangeListener( new OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Leaving the field also commits it, covering taps elsewhere without a keyboard action.
        if (!hasFocus) validateInput();
      }
    });
    editText.setOnLongClickListener( new OnLongClickListener() {

      @Override
      public boolean onLongClick(View v) {
        // Long press shows a hint naming the field instead of starting a text selection.
        Global.makeToast(getApplicationContext(), "Projectile weight");
        return true;
      }
    });

    //-- Muzzle velocity
    editText = (EditText) findViewById(R.id.editVelocity);
    editText.setOnEditorActionListener(new OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
          validateInput();

        return false;
      }
    });
    editText.setOnFocusChangeListener( new OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) validateInput();
      }
    });
    editText.setOnLongClickListener( new OnLongClickListener() {

      @Override
      public boolean onLongClick(View v) {
        Global.makeToast(getApplicationContext(), "Velocity at muzzle");
        return true;
      }
    });

    //-- Ballistic Coefficient
    editText = (EditText) findViewById(R.id.editBC);
    editText.setOnEditorActionListener(new OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
          validateInput();

        return false;
      }
    });
    editText.setOnFocusChangeListener( new OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) validateInput();
      }
    });
    editText.setOnLongClickListener( new OnLongClickListener() {

      @Override
      public boolean onLongClick(View v) {
        Global.makeToast(getApplicationContext(), "Projectile Ballistic Coefficient");
        return true;
      }
    });

    //-- set the background image
    imageView = (ImageView) findViewById(R.id.imageViewBG);
    // The background matches the current setup and is set again on each update().
    imageView.setImageResource(Global.getBG(Global.setup));

    page = (ImageView) findViewById(R.id.pageTurner);

    // Internal units are ft/s, grains and plain BC whatever the display mode; update() converts
    // for display.
    mv = Global.MV[Global.setup];
    wt = Global.WT[Global.setup];
    bc = Global.BC[Global.setup];

  }

  //************************************************************************************************************
  //                             validate and correct user input
  //************************************************************************************************************
  private void validateInput() {
    EditText edit;
    edit = (EditText) findViewById(R.id.editWeight);
    String s = edit.getText().toString();
    try
    {
      // A parse failure jumps to the empty catch, so wt keeps its previous value and the other
      // fields are still read.
      float ff = Math.abs(Float.parseFloat(Global.formatNicely(s)));
      // In metric mode the field holds grams, so 1.0 g becomes 15.4323 grains before clamping.
      ff *= Global.iif(Global.METRIC, 15.4323f, 1.0f);
      wt = ff;
      // Keeps the weight within 4 to 500 grains; for example 600 becomes 500.
      if (wt < 4.0f) wt = 4.0f;
      if (wt > 500.0f) wt = 500.0f;
    } catch (Exception e) { }

    edit = (EditText) findViewById(R.id.editVelocity);
    s = edit.getText().toString();
    try
    {
      float ff = Math.abs(Float.parseFloat(Global.formatNicely(s)));
      // Metric entry is m/s, so 250 m/s becomes about 820 ft/s, which stays inside the 200 to 4000
      // ft/s clamp.
      ff *= Global.iif(Global.METRIC, 3.28084f, 1.0f);
      mv = ff;
      if (mv < 200.0f) mv = 200.0f;
      if (mv > 4000.0f) mv = 4000.0f;
    } catch (Exception e) { }

    edit = (EditText) findViewById(R.id.editBC);
    s = edit.getText().toString();
    try
    {
      // The coefficient has no unit and is only clamped to 0.005 to 1.1.
      float ff = Math.abs(Float.parseFloat(Global.formatNicely(s)));
      bc = ff;
      if (bc < 0.005f) bc = 0.005f;
      if (bc > 1.1f) bc = 1.1f;
    } catch (Exception e) { }

    // Rewrites all three fields with the clamped values, so an out-of-range entry is replaced on
    // screen.
    update();
  }

  //************************************************************************************************************
  //                            process gesture stuff
  //************************************************************************************************************
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return gDetector.onTouchEvent(event);
  }

  @Override
  public boolean onDown(MotionEvent event) {
    return false;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    final float xdistance = e2.getX() - e1.getX();
    // Measured as start minus end, but only its size is tested, so up and down drift count the
    // same.
    final float ydistance = e1.getY() - e2.getY();
    if (!Global.Locked) {
      // A swipe must move at least 100 px sideways, stay within 100 px vertically and reach 50
      // px/s horizontally; a locked setup ignores swipes.
      if ((Math.abs(ydistance) < SWIPE_MAX_OFF_PATH) && (Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY) && (Math.abs(xdistance) >= SWIPE_MIN_DISTANCE)) {
        // A rightward swipe goes to the previous setup and wraps 0 to 3; a leftward one goes
        // forward and wraps 3 to 0.
        if (xdistance > 0) {
          Global.setup--;
          if (Global.setup < 0) Global.setup = 3;
        } else {
          Global.setup++;
          if (Global.setup == 4) Global.setup = 0;
        }
        // Any user edits are dropped and the new setup's stored projectile is loaded.
        mv = Global.MV[Global.setup];
        wt = Global.WT[Global.setup];
        bc = Global.BC[Global.setup];
        update();
      }
    }
    // The fling is reported as consumed even when it is ignored.
    return true;
  }

  /**
   * Shows the page indicator image for setups 0 to 3; any other value leaves the image unchanged.
   */
  private void swopPage(int n) {
    switch (n)
    {
      case 0: page.setImageResource(R.drawable.page1); break;
      case 1: page.setImageResource(R.drawable.page2); break;
      case 2: page.setImageResource(R.drawable.page3); break;
      case 3: page.setImageResource(R.drawable.page4); break;
    }
  }

  @Override
  public void onLongPress(MotionEvent event) { }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent event) { }

  @Override
  public boolean onSingleTapUp(MotionEvent event) {
    return false;
  }

  //**********************************************************************************************
  //                    Update the on screen entry fields etc
  //**********************************************************************************************
  @SuppressWarnings("deprecation")
  private void update() {
    //-- show / update page
    if (Global.Locked)
      page.setVisibility(View.INVISIBLE);
    else {
      // The page indicator shows only when swiping is allowed.
      page.setVisibility(View.VISIBLE);
      swopPage(Global.setup);
    }
    textView = (TextView) findViewById(R.id.textWeightu);
    textView.setText(String.format("%s ",Global.iif(Global.METRIC, "Gm ", "Gn ")));
    textView = (TextView) findViewById(R.id.textVelocityu);
    textView.setText(String.format("%s ",Global.iif(Global.METRIC, "m/s ", "ft/s ")));
    editText = (EditText) findViewById(R.id.editWeight);
    // Grains go back to grams for display; for example 18 grains shows as "1.17".
    editText.setText(String.format("%1.2f",wt*Global.iif(Global.METRIC, 0.06479916f, 1.0f)));
    editText = (EditText) findViewById(R.id.editVelocity);
    // ft/s goes back to m/s; 820 ft/s shows as "250".
    editText.setText(String.format("%1.0f",mv*Global.iif(Global.METRIC, 0.3048f, 1.0f)));
    editText = (EditText) findViewById(R.id.editBC);
    editText.setText(String.format("%1.4f",bc));
    imageView = (ImageView) findViewById(R.id.imageViewBG);
    imageView.setImageResource(Global.getBG(Global.setup));

    //-- get range envelope etc
    FillEnvelopeArray();

    // RangeEnvelope and ang were filled by FillEnvelopeArray just above, so their values match the
    // fields shown above them.
    String s = String.format(
        "%1.0f %s\n%d degree\n\n" +
            "%1.0f %s\n" +
            "%1.2f %s\n\n" +
            "%1.0f %s\n" +
            "%1.0f %s\n" +
            "\n%1.3f sec.",
        RangeEnvelope[0], Global.iif(Global.METRIC, "m", "Yard"),
        ang,
        RangeEnvelope[4], Global.iif(Global.METRIC, "m/s", "Ft/s"),
        Global.Get_Energy(RangeEnvelope[4], wt), Global.iif(Global.METRIC, "Joule", "Ft.Lb"),
        RangeEnvelope[1], Global.iif(Global.METRIC, "m", "Ft"),
        RangeEnvelope[2], Global.iif(Global.METRIC, "m", "Yard"),
        RangeEnvelope[3]);

    textView = (TextView) findViewById(R.id.textView1);
    textView.setText(s);

    textView = (TextView) findViewById(R.id.textView0);
    // The label lines line up with the value lines built above, blank lines included.
    textView.setText(
        "Maximum Range = \n"+
            "@ Angle = \n\n"+
            "Terminal Velocity = \n"+
            "Terminal Energy = \n\n"+
            "Maximum Height = \n"+
            "@ Range = \n\n"+
            "Flight Time = ");
  }

  //***********************************************************************************************
  @Override
  protected void onResume() {
    super.onResume();
    // Keeps the keyboard closed on entry; this update() gives the screen its first full contents.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    update();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Uses the same fade as on entry.
    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    finish();
  }

  /**
   * Lowers Global.TMP by 0.002121 for each foot of height h; at 1000 ft that is 2.121 lower.
   */
  private float TemperatureAtAlt(float h) {
    return (float) (Global.TMP - (h*0.002121));
  }

  /**
   * Steps the flight in fixed time slices from launch until the height falls to zero or below,
   * then writes every RangeEnvelope slot. Speeds are in ft/s and distances in feet while it runs,
   * and only the stored results are converted for metric mode.
   */
  public void Get_RangeEnvelope(float mv, float bc, int angle) {
    double angleInRadians = ((float)(angle)*0.017453292f);
    float range = 0.0f;
    float delTime;
    float vx, vy; //-- horizontal and vertical velocity
    float newVx, newVy;
    float v = 0.0f;
    float height = 0;
    float tof = 0.0f; //-- time of flight
    float sos; //-- speed of sound
    double bcCorrection;
    float drag;
    float prevHeight = 0.0f;
    float minVy;
    float da;
    // Gravity in ft/s², negative because height is measured upward.
    double g = -32.17416000366211;

    // The speed of sound, air density and BC correction use ground conditions and are computed
    // once per run.
    sos = Global.Get_SoS(Global.TMP);
    da = Global.getDensity(Global.TMP, Global.PRES, Global.HUMIDITY);
    bcCorrection = Global.BCCorrection(Global.TMP, Global.PRES);

    // Each slice covers about 5 ft at muzzle speed; for example 800 ft/s gives 0.00625 s per
    // slice.
    delTime = 5.0f / mv;
    // Caps the falling speed; for example bc 0.025 gives a limit of about -126 ft/s.
    minVy = (float) (Math.sqrt(bc) * -800.0);

    // The launch angle splits the muzzle velocity into horizontal and vertical parts.
    vx = (float) (mv * Math.cos  (angleInRadians ));
    vy = (float) (mv * Math.sin  (angleInRadians ));

    while (true) {
      //-- altitude corrected BC, the result is not applied
      bcCorrection = bc / Global.BCCorrection(TemperatureAtAlt(height), Global.PressureAtAlt(height));
      //-- drag uses the speed from the previous step
      drag = (float) (Global.Interpolate(v/sos, Global.Curve[Global.setup]) * Math.pow(v, 2) / bc * da * 0.0027270768769085407);
      // This speed feeds the direction terms here and becomes next step's drag speed and, on
      // landing, the terminal velocity.
      v = (float) (Math.pow((Math.pow(vx, 2)+Math.pow(vy, 2)), 0.5));
      newVx = vx + (delTime * (-(vx/v)*drag) + delTime * (float) (Math.sin(angleInRadians) * g));
      newVy = delTime * (-(vy/v)*drag) + (float) (Math.cos(angleInRadians) * g) * delTime + vy;
      // Stops vertical speed from dropping below the cap set above.
      if (newVy < minVy) newVy = minVy;

      // Updated only while climbing or level, so after the apex these slots hold the apogee height
      // and its range.
      if (height >= prevHeight) {
        RangeEnvelope[1] = height*Global.iif(Global.METRIC, 0.3048f, 1.0f);
        // Dividing by 3 turns feet into yards, and 0.913938 turns yards into metres.
        RangeEnvelope[2] = (range/3.0f)*Global.iif(Global.METRIC, 0.913938f, 1.0f);
      }
      angleInRadians = (float) Math.atan ( (height- prevHeight)/3.0f );
      // Position advances by the average of old and new velocity over the slice, a trapezoid step.
      range += ((delTime * (vx+newVx))/2.0);
      prevHeight = height;
      height += ((delTime * (vy+newVy))/2.0);
      // The first slice that reaches or passes ground level ends the run and becomes the landing
      // point.
      if (height <= 0.0) {
        RangeEnvelope[0] = (range/3.0f) * Global.iif(Global.METRIC, 0.913938f, 1.0f);
        RangeEnvelope[3] = tof;
        // Results under one unit are shown as zero.
        if (RangeEnvelope[0] < 1.0f) RangeEnvelope[0] = 0.0f;
        if (RangeEnvelope[2] < 1.0f) RangeEnvelope[2] = 0.0f;
        // The speed from this last slice is stored as the terminal velocity.
        RangeEnvelope[4] = v * Global.iif(Global.METRIC, 0.3048f, 1.0f);
        return;
      }
      // Time is added only for slices that stay above ground, so the landing slice is not counted.
      tof += delTime;
      vx = newVx;
      vy = newVy;
    }
  }
  //**********************************************************************************************
  //                        the angle for maximum range
  //**********************************************************************************************
  private int Get_Angle_For_Maximum_Range(float mv, float bc) {
    double a;
    float b;

    // A bigger BC or a lower velocity gives a bigger b, so the result moves toward 45 degrees.
    b = bc * 1.1E07f / (mv*mv);
    a = Math.exp(- Math.pow(b,0.333));
    // For bc 0.025 and mv 800, b is about 0.43 and a about 0.47, giving 23.85, which truncates to
    // 23 degrees.
    return (int)((45.0 * (1.0 - a)));
  }

  //**********************************************************************************************
  //                           solve for maximum range
  //**********************************************************************************************
  public void FillEnvelopeArray() {
    // Must run before the readout is formatted; it sets ang and then fills RangeEnvelope for that
    // angle.
    ang = Get_Angle_For_Maximum_Range(mv, bc);
    Get_RangeEnvelope(mv, bc, ang);
  }

}
