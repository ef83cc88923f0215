/*
 * Runs the rangefinder screen. The user picks a target size from ten buttons and enters the
 * magnification and the number of dots the target spans, either as text or with the vertical seek
 * bar. The results are drawn by the MDRFDraw overlay. All values live in Global fields. This
 * activity writes and clamps them, and MDRFDraw reads them when the overlay is invalidated. Every
 * input path ends in update(), which copies the Global values back into the seek bar and text
 * fields and invalidates the overlay. sortTargetSize must run before Global.ftts is overwritten,
 * because it reads the old value to find the button to un-highlight.
 */
package com.pritarel.chairgun;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

public class MDRFActivity extends Activity implements OnGestureListener {

    /**
     * Captured from Global.setup when the instance is created. MAG reads and writes in this class
     * go through this index, while the isFFP checks read Global.setup directly.
     */
    int setupIndex = Global.setup;

    ImageView rangefinderImage;
    VerticalSeekBar verticalSeekbar;

    /**
     * Reused as a scratch handle for each target-size button in turn, so after onCreate it points
     * at whichever button was last looked up.
     */
    Button button;
    EditText editText;
    TextView textView;

    /**
     * Swipe limits in pixels and pixels per second, read only by onFling.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MAX_OFF_PATH = 100;
    private static final int SWIPE_THRESHOLD_VELOCITY = 50;

    private GestureDetector gDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locked to portrait because MDRFDraw lays out its drawing from a 320x480 portrait
        // reference.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.mdrf);

        rangefinderImage = (ImageView) findViewById(R.id.imageViewRangefinder);
        rangefinderImage.setImageResource(Global.getBG(setupIndex));

        // An out-of-range magnification is reset to the reticle's CalMag rather than clamped. For
        // example, with bounds 4 to 16, a stored 20 becomes CalMag, not 16.
        if (Global.MAG[setupIndex] > Global.MaxMag[Global.RetID[setupIndex]] || Global.MAG[setupIndex] < Global.MinMag[Global.RetID[setupIndex]] ) {
            Global.MAG[setupIndex] = Global.CalMag[Global.RetID[setupIndex]];
        }
        // Keeps dotsSpanned inside 0.1 to 5, the same range the seek bar mapping can produce.
        if (Global.dotsSpanned > 5) {
            Global.dotsSpanned = 5;
        }
        if (Global.dotsSpanned < 0.1f) {
            Global.dotsSpanned = 0.1f;
        }


        // Every target-size button has the same pattern. A click moves the red highlight, stores
        // the size in Global.ftts and refreshes. A long click only shows a toast.
        button = (Button) findViewById(R.id.but10);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                // Must come before the Global.ftts assignment, because sortTargetSize uses the
                // still-old Global.ftts to whiten the previously selected button.
                sortTargetSize(10f);
                Global.ftts = 10f;
                update();
            }
        });
        // Returning true consumes the long press, so the click handler does not also run and
        // change the selection.
        button.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                Global.makeToast(getApplicationContext(), "Mil-Dot FT Target Size = 10");
                return true;
            }
        });
        button = (Button) findViewById(R.id.but15);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                sortTargetSize(15f);
                Global.ftts = 15f;
                update();
            }
        });
        button.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                Global.makeToast(getApplicationContext(), "Mil-Dot FT Target Size = 15");
                return true;
            }
        });
        button = (Button) findViewById(R.id.but20);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                sortTargetSize(20f);
                Global.ftts = 20f;
                update();
            }
        });
        button.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                Global.makeToast(getApplicationContext(), "Mil-Dot FT Target Size = 20");
                return true;
            }
        });
        button = (Button) findViewById(R.id.but25);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                sortTargetSize(25f);
                Global.ftts = 25f;
                update();
            }
        });
        button.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                Global.makeToast(getApplicationContext(), "Mil-Dot FT Target Size = 25");
                return true;
            }
        });
        button = (Button) findViewById(R.id.but30);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                sortTargetSize(30f);
                Global.ftts = 30f;
                update();
            }
        });
        button.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                Global.makeToast(getApplicationContext(), "Mil-Dot FT Target Size = 30");
                return true;
            }
        });
        button = (Button) findViewById(R.id.but35);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                sortTargetSize(35f);
                Global.ftts = 35f;
                update();
            }
        });
        button.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                Global.makeToast(getApplicationContext(), "Mil-Dot FT Target Size = 35");
                return true;
            }
        });
        button = (Button) findViewById(R.id.but40);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                sortTargetSize(40f);
                Global.ftts = 40f;
                update();
            }
        });
        button.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                Global.makeToast(getApplicationContext(), "Mil-Dot FT Target Size = 40");
                return true;
            }
        });
        button = (Button) findViewById(R.id.but45);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                sortTargetSize(45f);
                Global.ftts = 45f;
                update();
            }
        });
        button.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                Global.makeToast(getApplicationContext(), "Mil-Dot FT Target Size = 45");
                return true;
            }
        });
        button = (Button) findViewById(R.id.but50);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                sortTargetSize(50f);
                Global.ftts = 50f;
                update();
            }
        });
        button.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                Global.makeToast(getApplicationContext(), "Mil-Dot FT Target Size = 50");
                return true;
            }
        });
        button = (Button) findViewById(R.id.but108);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                sortTargetSize(108f);
                Global.ftts = 108f;
                update();
            }
        });
        button.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                Global.makeToast(getApplicationContext(), "Mil-Dot FT Target Size = 108");
                return true;
            }
        });

        // Magnification field. Any edit is committed through validateInput, which re-reads both
        // text fields together.
        editText = (EditText) findViewById(R.id.editMAG);
        editText.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done and Next both commit the typed value.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    validateInput();
                }
                // Returning false leaves the event unconsumed, so the keyboard's default Done or
                // Next behaviour still happens after validation.
                return false;
            }
        });
        // Losing focus also commits, so a value is applied even when the user taps elsewhere
        // instead of pressing Done.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateInput();
                }
            }
        });
        editText.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                Global.makeToast(getApplicationContext(),"Scope Magnification");
                return true;
            }
        });
        textView = (TextView) findViewById(R.id.textCalibrationMag);
        // The calibration note is shown only when the reticle is not flagged isFFP. Otherwise the
        // label is blanked.
        if (!Global.isFFP[Global.RetID[Global.setup]]) {
            textView.setText(String.format("(Calibrated @ %1.1fx)", Global.CalMag[Global.RetID[Global.setup]]));
        } else {
            textView.setText("");
        }
        // Dots-spanned field, wired the same way as the magnification field.
        editText = (EditText) findViewById(R.id.editSpanned);
        editText.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    validateInput();
                }
                return false;
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateInput();
                }
            }
        });
        editText.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                Global.makeToast(getApplicationContext(),"Number of Dots spanned");
                return true;
            }
        });

        // Touches reach this detector through onTouchEvent, which forwards them to the gesture
        // callbacks below.
        gDetector = new GestureDetector(this);

        verticalSeekbar = (VerticalSeekBar) findViewById(R.id.verticalSeekbar);
        verticalSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seek bar steps map to tenths of a dot. For example, progress 0 gives 0.1 and
                // progress 12 gives 1.3.
                Global.dotsSpanned = (float) (progress+1)/10;
                update();
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // On first show, the old and new sizes are the same. The second switch in sortTargetSize
        // runs last, so the current button ends up red.
        sortTargetSize(Global.ftts);
        update();
    }

    /**
     * Paints the button for the currently stored Global.ftts white, then the button for
     * currentTargetSize red. Both switches truncate the float to int, and a size matching no case
     * leaves the buttons unchanged.
     */
    private void sortTargetSize(float currentTargetSize) {
        switch ((int) Global.ftts) {
            case 10:
                button = (Button) findViewById(R.id.but10);
                button.setTextColor(Color.WHITE);
                break;
            case 15:
                button = (Button) findViewById(R.id.but15);
                button.setTextColor(Color.WHITE);
                break;
            case 20:
                button = (Button) findViewById(R.id.but20);
                button.setTextColor(Color.WHITE);
                break;
            case 25:
                button = (Button) findViewById(R.id.but25);
                button.setTextColor(Color.WHITE);
                break;
            case 30:
                button = (Button) findViewById(R.id.but30);
                button.setTextColor(Color.WHITE);
                break;
            case 35:
                button = (Button) findViewById(R.id.but35);
                button.setTextColor(Color.WHITE);
                break;
            case 40:
                button = (Button) findViewById(R.id.but40);
                button.setTextColor(Color.WHITE);
                break;
            case 45:
                button = (Button) findViewById(R.id.but45);
                button.setTextColor(Color.WHITE);
                break;
            case 50:
                button = (Button) findViewById(R.id.but50);
                button.setTextColor(Color.WHITE);
                break;
            case 108:
                button = (Button) findViewById(R.id.but108);
                button.setTextColor(Color.WHITE);
                break;
        }
        switch ((int) currentTargetSize) {
            case 10:
                button = (Button) findViewById(R.id.but10);
                button.setTextColor(Color.RED);
                break;
            case 15:
                button = (Button) findViewById(R.id.but15);
                button.setTextColor(Color.RED);
                break;
            case 20:
                button = (Button) findViewById(R.id.but20);
                button.setTextColor(Color.RED);
                break;
            case 25:
                button = (Button) findViewById(R.id.but25);
                button.setTextColor(Color.RED);
                break;
            case 30:
                button = (Button) findViewById(R.id.but30);
                button.setTextColor(Color.RED);
                break;
            case 35:
                button = (Button) findViewById(R.id.but35);
                button.setTextColor(Color.RED);
                break;
            case 40:
                button = (Button) findViewById(R.id.but40);
                button.setTextColor(Color.RED);
                break;
            case 45:
                button = (Button) findViewById(R.id.but45);
                button.setTextColor(Color.RED);
                break;
            case 50:
                button = (Button) findViewById(R.id.but50);
                button.setTextColor(Color.RED);
                break;
            case 108:
                button = (Button) findViewById(R.id.but108);
                button.setTextColor(Color.RED);
                break;
        }
    }

    // ON TOUCH
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result becomes the activity's touch result.
        return gDetector.onTouchEvent(event);
    }

    // ON DOWN
    public boolean onDown(MotionEvent e) {
        return false;
    }

    // ON FLING
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Swipe is detected but no action is taken for it
        if (Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH) {
            if (Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY) {
                if (Math.abs(e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE) {
                } else {
                }
            }
        }
        // Returning true reports every fling as handled.
        return true;
    }

    // ON LONG PRESS
    public void onLongPress(MotionEvent e) {
    }

    // ON SCROLL
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    // ON SHOW PRESS
    public void onShowPress(MotionEvent e) {
    }

    // ON SINGLE TAP
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Parses both text fields, stores them into Global with their limits applied, then refreshes.
     * A field that fails to parse jumps to its catch block, so its Global value is left unchanged.
     */
    private void validateInput() {
        EditText editText;
        editText = (EditText) findViewById(R.id.editMAG);
        try {
            // Math.abs turns a negative entry positive, so "-8" is stored as 8 before the range
            // checks.
            float tempMag = Math.abs(Float.parseFloat(Global.formatNicely(editText.getText().toString())));
            Global.MAG[setupIndex] = tempMag;
            // Clamps to the reticle's bounds. For example, with MaxMag 16, an entry of 20 is
            // stored as 16, and with MinMag 4, an entry of 2 becomes 4.
            if (tempMag > Global.MaxMag[Global.RetID[setupIndex]]) {
                Global.MAG[setupIndex] = Global.MaxMag[Global.RetID[setupIndex]];
            }
            if (tempMag < Global.MinMag[Global.RetID[setupIndex]]) {
                Global.MAG[setupIndex] = Global.MinMag[Global.RetID[setupIndex]];
            }
        } catch (Exception e) {
        }

        editText = (EditText) findViewById(R.id.editSpanned);
        try {
            // Same treatment as magnification, with fixed bounds. For example, 7 becomes 5 and
            // 0.05 becomes 0.1.
            float tempDotsSpanned = Math.abs(Float.parseFloat(Global.formatNicely(editText.getText().toString())));
            Global.dotsSpanned = tempDotsSpanned;
            if (tempDotsSpanned > 5) {
                Global.dotsSpanned = 5;
            }
            if (tempDotsSpanned < 0.1f) {
                Global.dotsSpanned = 0.1f;
            }
        } catch (Exception e) {
        }

        // update() rewrites both fields from Global, so text that could not be parsed is replaced
        // by the last valid value.
        update();
    }

    private void update() {

        // For isFFP reticles, the magnification field and its two labels are made invisible.
        if (Global.isFFP[Global.RetID[Global.setup]]) {
            textView = (TextView) findViewById(R.id.TextView01);
            textView.setVisibility(TextView.INVISIBLE);
            textView = (TextView) findViewById(R.id.textView1);
            textView.setVisibility(TextView.INVISIBLE);
            editText = (EditText) findViewById(R.id.editMAG);
            editText.setVisibility(TextView.INVISIBLE);
        }

        // This is the inverse of the seek bar mapping: 0.1 gives 0, 5.0 gives 49, rounded to the
        // nearest step so that 1.3 stays 1.3.
        int progress = Math.round((Global.dotsSpanned - 0.1f) * 10);
        // setProgress can fire onProgressChanged, which recomputes dotsSpanned and calls update()
        // again. The rounding snaps values to tenths, so 1.34 gives progress 12 and is rewritten
        // as 1.3, and the round trip then reproduces the same progress.
        verticalSeekbar.setProgress(progress);

        rangefinderImage = (ImageView) findViewById(R.id.imageViewRangefinder);
        editText = (EditText) findViewById(R.id.editSpanned);
        // Both fields are shown with one decimal place, matching the 0.1 resolution of the seek
        // bar.
        editText.setText(String.format("%1.1f", Global.dotsSpanned));
        editText = (EditText) findViewById(R.id.editMAG);
        editText.setText(String.format("%1.1f", Global.MAG[setupIndex]));

        // Invalidating makes MDRFDraw.onDraw run again with the Global values just set.
        MDRFDraw drawView = (MDRFDraw) findViewById(R.id.overlay);
        drawView.invalidate();
    }

    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Keeps the soft keyboard hidden when the screen comes back.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Refreshes on return, so values changed by another screen, such as MAG after a reticle
        // change, are shown.
        update();
    }

    public void onBackPressed() {
        super.onBackPressed();
        // Applies the fade animation to the closing transition.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
    }
}
