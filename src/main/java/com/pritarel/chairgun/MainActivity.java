/*
 * Main screen for editing ballistic setups. It keeps four per-setup projectile and scope records
 * plus shared environment values in static fields of Global. Each pass runs one way: validateInput
 * parses each field, converts it to stored units (grains, ft/s, inches, inHg, feet, °C), clamps
 * it, writes it into Global and calls Global.fillArray or fillArrays. update then writes every
 * field back in display units, and showSummary reads the per-range arrays for the muzzle, zero and
 * target columns. Global.setup selects the record, swipes change it, most buttons call
 * validateInput before opening another screen, and onBackPressed can save all setups through
 * writeUserFile before finishing.
 */
package com.pritarel.chairgun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

/**
 * Implements GestureDetector.OnGestureListener so gDetector can report flings to this activity;
 * only onFling acts, and the other callbacks are empty or return false.
 */
public class MainActivity extends Activity implements GestureDetector.OnGestureListener {
	/**
	 * button, editText and textView are scratch references, reassigned to whichever view is being
	 * wired or filled; they carry no state from one call to the next.
	 */
	Button button;
	ImageView backgroundView;
	/**
	 * Page-turner image that shows which of the four setups is current; update hides it while the
	 * profile is locked.
	 */
	ImageView page;
	boolean lastKeyboardVisibility = true;
	TextView textView;
	EditText editText;
	/**
	 * Swipe thresholds checked in onFling: distance and off-axis travel are in pixels, and speed
	 * is in pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MAX_OFF_PATH = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 50;
	/**
	 * Built in onCreate and fed touches from dispatchTouchEvent and onTouchEvent.
	 */
	private GestureDetector gDetector;

	/**
	 * Receives the answer to requestPermissions and stores it in Global.canUseStorage, which the
	 * user-files long-press hint reads. Request code 1 matches the request made in
	 * checkStoragePermission. An empty grantResults array, as when the request is interrupted,
	 * leaves the flag as it was.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
		case 1: { // write external storage
			// Only the first entry is checked, since the request asks for a single permission.
			if (grantResults.length > 0 && permissions[0].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Global.canUseStorage = true;
				} else {
					Global.canUseStorage = false;
				}
			}
			if (grantResults.length > 0) {
				Global.log(String.format("%d Storage write : *** %s ***",grantResults[0],Global.iif(Global.canUseStorage,"YES","NO")));
			}
			break;
		}
		// Code 2 handles the read permission by the same rule, storing the grant in the same flag.
		case 2: { // read external storage
			if (grantResults.length > 0 && permissions[0].equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Global.canUseStorage = true;
				} else {
					Global.canUseStorage = false;
				}
				break;
			}
			if (grantResults.length > 0) {
				Global.log(String.format("%d Storage read : *** %s ***",grantResults[0],Global.iif(Global.canUseStorage,"YES","NO")));
			}
			break;
		}
		}
	}

	/**
	 * Before API 23, storage permission comes with installation, so the flag is set at once. From
	 * API 23 on, a missing grant starts an asynchronous request, and canUseStorage keeps its
	 * earlier value until onRequestPermissionsResult runs.
	 */
	private void checkStoragePermission() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Global.log("checkStoragePermission()");

			if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						1);

			} else {
				Global.log("*** Permission granted already ****");
				Global.canUseStorage = true;
			}
		} else {
			Global.canUseStorage = true;
		}
	}

	/**
	 * Fixes portrait orientation, inflates the layout, asks for storage, then wires every button
	 * and field. Buttons open a screen or a menu on tap and show a hint toast on long press. Each
	 * numeric field calls validateInput on Done or Next and again when it loses focus, so an entry
	 * is taken however the user leaves the field.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.cgmain);
		checkStoragePermission();
		// Runs straight after the permission check, so on first launch the directory may be
		// created before the user has answered the request.
		Global.storagePath.mkdirs();

		button = (Button) findViewById(R.id.butPellets);
		// validateInput runs before the new screen starts, so the pellet screen sees the entries
		// as they were typed.
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				validateInput();
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				Intent intent = new Intent(MainActivity.this, PelletsActivity.class);
				startActivity(intent);
			}
		});
		// Returning true consumes the long press, so no click follows the toast.
		button.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Open Pellet Database");
				return true;
			}
		});

		button = (Button) findViewById(R.id.butRESET);
		button.setOnClickListener(new Button.OnClickListener() {
			// Labels map by position to the switch cases below.
			final CharSequence[] items = { "Incline to 0 deg.", "Environment to NTP", "Windspeed to 0" };

			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("Reset:").setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Index 1 restores standard conditions of 29.95 inHg, altitude 0 ft, 20 °C
						// and 50 % humidity. Whatever the choice, only the current setup is
						// refilled before the redraw.
						switch (item) {
						case 0:
							Global.INC = 0;
							break;
						case 1:
							Global.PRES = 29.95f;
							Global.ALT = 0.0f;
							Global.TMP = 20.0f;
							Global.HUMIDITY = 50;
							break;
						case 2:
							Global.WS = 0.0f;
							break;
						}
						Global.fillArray(Global.setup);
						update();
					}
				});
				builder.show();
			}
		});
		button.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Reset incline, environmental\nor windspeed variables");
				return true;
			}
		});

		button = (Button) findViewById(R.id.butCLICKS);
		button.setOnClickListener(new Button.OnClickListener() {
			// Each label maps by index to a clicks-per-MoA value that is set on the current setup.
			final CharSequence[] items1 = { "1/2 moa", "1/2\" @ 100 Yards", "1/10 mil", "1/4 moa", "1/4\" @ 100 Yards",
					"1/20 mil", "1/8 moa", "1/8\" @ 100 Yards" };

			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("Standard Clicks").setItems(items1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Values are clicks per MoA. A 1/2 MoA click gives 2. One MoA at 100 yards
						// is about 1.047 inch, so a 1/2 inch click gives 2 × 1.047 = 2.094. A 1/10
						// mil click gives 10 clicks per mil, and one mil is about 3.438 MoA, so 10
						// / 3.438 ≈ 2.9088. The other rows are these values doubled or quadrupled.
						switch (item) {
						case 0:
							Global.CPMOA[Global.setup] = 2.0f; // 1/2 moa
							break;
						case 1:
							Global.CPMOA[Global.setup] = 2.094f; // 1/2" @ 100y
							break;
						case 2:
							Global.CPMOA[Global.setup] = 2.9088f; // 1/10 mil
							break;
						case 3:
							Global.CPMOA[Global.setup] = 4.0f; // 1/4 moa
							break;
						case 4:
							Global.CPMOA[Global.setup] = 4.188f; // 1/4" @ 100y
							break;
						case 5:
							Global.CPMOA[Global.setup] = 5.8176f; // 1/20 mil
							break;
						case 6:
							Global.CPMOA[Global.setup] = 8.0f; // 1/8 moa
							break;
						case 7:
							Global.CPMOA[Global.setup] = 8.376f; // 1/8" @ 100y
							break;
						}
						Global.fillArray(Global.setup);
						update();
					}
				});
				builder.show();
			}
		});
		button.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Choose a standard Clicks/MoA ratio");
				return true;
			}
		});

		// Opens the drag-function screen after taking the current entries.
		button = (Button) findViewById(R.id.butCD);
		button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				validateInput();
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				Intent intent = new Intent(MainActivity.this, NewProfileActivity.class);
				startActivity(intent);
			}
		});
		button.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Choose a new drag function");
				return true;
			}
		});

		// Logged after the permission request is made, so on first launch it can show the value
		// from before the user answers.
		Global.log(String.format("canUseStorage = %s", Global.iif(Global.canUseStorage, "True", "False")));
		// Opens user files without calling validateInput first, unlike most buttons.
		button = (Button) findViewById(R.id.butUSERFILES);
		button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				Intent intent = new Intent(MainActivity.this, UserFilesActivity.class);
				startActivity(intent);
			}
		});
		button.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				// The hint wording depends on whether storage permission was granted.
				if (Global.canUseStorage) {
					Global.makeToast(getApplicationContext(), "Save/load a UserFile with backup.");
				} else {
					Global.makeToast(getApplicationContext(),
							"Save/load a UserFile without backup.\n" + "Reset storage permissions in Settings to enable backup if required.");
				}
				return true;
			}
		});

		button = (Button) findViewById(R.id.butRETICLES);
		button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				validateInput();
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				Intent intent = new Intent(MainActivity.this, POIActivity.class);
				startActivity(intent);
			}
		});
		button.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "View POI/Intercepts/Windage and change Reticles");
				return true;
			}
		});

		button = (Button) findViewById(R.id.butGRAPHS);
		button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				validateInput();
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				Intent intent = new Intent(MainActivity.this, GraphsActivity.class);
				startActivity(intent);
			}
		});
		button.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Various Ballistic and Trajectory Graphs");
				return true;
			}
		});

		button = (Button) findViewById(R.id.butTABLES);
		button.setOnClickListener(new Button.OnClickListener() {
			// The initializer runs once, when the listener is built, so onClick rewrites the first
			// label each time to show the setup number current at that moment; a swipe may have
			// changed it since.
			CharSequence[] items2 = { String.format("for Current Setup (#%d)", Global.setup + 1), "for comparison" };

			public void onClick(View arg0) {
				items2[0] = String.format("for Current Setup (#%d)", Global.setup + 1);
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("Display Table:").setItems(items2, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							// Both choices take the entries first, so the table screens work from
							// current values.
							validateInput();
							overridePendingTransition(R.anim.fadein, R.anim.fadeout);
							Intent intent = new Intent(MainActivity.this, TableActivity.class);
							startActivity(intent);
							break;
						case 1:
							validateInput();
							overridePendingTransition(R.anim.fadein, R.anim.fadeout);
							Intent intent2 = new Intent(MainActivity.this, CompareTableActivity.class);
							startActivity(intent2);
							break;
						}
					}
				});
				builder.show();
			}
		});
		button.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Ballistic and Comparative Tables");
				return true;
			}
		});

		button = (Button) findViewById(R.id.butTOOLBOX);
		button.setOnClickListener(new Button.OnClickListener() {
			// Index 5's label is rebuilt on every tap to show the current lock state.
			final CharSequence[] items = { "Preferences", "Calculation Items ...", "Calibration Items ...", "Help Items ...", "Update Pellet DB",
					"Profile lock" };

			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				// The label names the state the tap will switch to: with Locked true it reads
				// "Profile lock OFF".
				items[5] = "Profile lock " + Global.iif(Global.Locked, "OFF", "ON");
				builder.setTitle("Toolbox Items:").setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							// update runs at once, while the preferences screen is still opening;
							// onResume redraws again when this screen returns.
							startActivity(new Intent(MainActivity.this, PrefsActivity.class));
							update();
							break;
						case 1: {
							final CharSequence[] items = { "Kinetic Energy", "Wind Deflection", "Ballistic Coefficient",
									"Optimum Zero Range", "Maximum Range" };
							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							builder.setTitle("Calculation Items ...").setItems(items, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									switch (item) {
									case 0:
										startActivity(new Intent(MainActivity.this, CalcKEActivity.class));
										break;
									case 1:
										startActivity(new Intent(MainActivity.this, WindageActivity.class));
										break;
									case 2:
										startActivity(new Intent(MainActivity.this, CalcBCActivity.class));
										break;
									case 3:
										startActivity(new Intent(MainActivity.this, CalcOZRActivity.class));
										break;
									case 4:
										startActivity(new Intent(MainActivity.this, CalcMaxRangeActivity.class));
										break;
									}
								}
							});
							builder.show();
							break;
						}
						case 2: {
							// When the current setup's reticle id is 14, the menu adds a second
							// item for generic mil-dot calibration; any other reticle gets
							// clicks/MoA calibration only.
							AlertDialog.Builder builder2 = new AlertDialog.Builder(MainActivity.this);
							// do the calibration menu stuff
							if (Global.RetID[Global.setup] == 14) {
								final CharSequence[] items = { "Calibrate clicks/moa", "Calibrate Generic Mil-dot" };
								builder2.setTitle("Calibration Items ...").setItems(items, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int item) {
										switch (item) {
										case 0:
											startActivity(new Intent(MainActivity.this, CalcCPMOAActivity.class));
											break;
										case 1:
											startActivity(new Intent(MainActivity.this, CalcTrueMDActivity.class));
											break;
										}
									}
								});
							} else {
								final CharSequence[] items = { "Calibrate clicks/moa" };
								builder2.setTitle("Calibration Items ...").setItems(items, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int item) {
										switch (item) {
										case 0:
											startActivity(new Intent(MainActivity.this, CalcCPMOAActivity.class));
											break;
										}
									}
								});
							}
							builder2.show();
							break;
						}
						case 3: {
							final CharSequence[] items2 = { "ChairGun Help", "Feedback via eMail", "Norvale Optics Webpage", "Privacy Policy", "About ChairGun" };
							AlertDialog.Builder builder3 = new AlertDialog.Builder(MainActivity.this);
							builder3.setTitle("Help Items ...").setItems(items2, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									switch (item) {
									case 0:
										startActivity(new Intent(MainActivity.this, HelpActivity.class));
										break;
									case 1:
										sendEmail();
										break;
									case 2:
										startActivity(new Intent(MainActivity.this, WebActivity.class));
										break;
									case 3:
										startActivity(new Intent(MainActivity.this, PPActivity.class));
										break;
									case 4:
										startActivity(new Intent(MainActivity.this, AboutActivity.class));
										break;
									}
								}
							});
							builder3.show();
							break;
						}
						case 4:
							startActivity(new Intent(MainActivity.this, UpdateDBActivity.class));
							break;
						case 5:
							// Toggling Locked hides the page turner in update and makes onFling
							// ignore swipes, so the setup cannot be changed by gesture while
							// locked.
							Global.Locked = !Global.Locked;
							update();
							break;
						}
					}
				});
				builder.show();
			}
		});
		button.setOnLongClickListener(new Button.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "ToolBox functions");
				return true;
			}
		});

		// The name field commits on Done or on a plain Enter key (IME_NULL), not on Next. It
		// stores the trimmed text directly, hides the keyboard and redraws without a full
		// validateInput.
		editText = (EditText) findViewById(R.id.editPName);
		editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_NULL)) {
					editText = (EditText) findViewById(R.id.editPName);
					Global.pelletName[Global.setup] = editText.getText().toString().trim();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					update();
				}
				// Returning false leaves the keyboard's own handling of the action in place.
				return false;
			}
		});
		editText.setOnLongClickListener(new EditText.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Projectile name");
				return true;
			}
		});

		editText = (EditText) findViewById(R.id.editWT);
		editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Next is accepted as well as Done, so stepping through the form also commits.
				// Returning false lets focus move on as usual, and the focus loss that follows
				// runs validateInput a second time.
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
					validateInput();
				}
				return false;
			}
		});
		// Focus loss catches the case where the user leaves the field by tapping elsewhere, when
		// no editor action fires.
		editText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean gotFocus) {
				if (!gotFocus) {
					validateInput();
				}
			}
		});
		editText.setOnLongClickListener(new EditText.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Projectile weight");
				return true;
			}
		});

		// Ballistic coefficient and the fields after it follow the same three-listener pattern as
		// weight: editor action, focus loss and a long-press hint.
		editText = (EditText) findViewById(R.id.editBC);
		editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
					validateInput();
				}
				return false;
			}
		});
		editText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean gotFocus) {
				if (!gotFocus) {
					validateInput();
				}
			}
		});
		editText.setOnLongClickListener(new EditText.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Projectile Ballistic Coefficient");
				return true;
			}
		});

		editText = (EditText) findViewById(R.id.editMV);
		editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
					validateInput();
				}
				return false;
			}
		});
		editText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean gotFocus) {
				if (!gotFocus) {
					validateInput();
				}
			}
		});
		editText.setOnLongClickListener(new EditText.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Velocity of projectile at muzzle");
				return true;
			}
		});

		editText = (EditText) findViewById(R.id.editSH);
		editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
					validateInput();
				}
				return false;
			}
		});
		editText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean gotFocus) {
				if (!gotFocus) {
					validateInput();
				}
			}
		});
		editText.setOnLongClickListener(new EditText.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Scope height (measured at muzzle)");
				return true;
			}
		});

		// The zero-range cap is applied inside validateInput, so it uses whatever velocity and BC
		// are stored when the entry is committed.
		editText = (EditText) findViewById(R.id.editZR);
		editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
					validateInput();
				}
				return false;
			}
		});
		editText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean gotFocus) {
				if (!gotFocus) {
					validateInput();
				}
			}
		});
		editText.setOnLongClickListener(new EditText.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Zero Range");
				return true;
			}
		});

		editText = (EditText) findViewById(R.id.editINC);
		editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
					validateInput();
				}
				return false;
			}
		});
		editText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean gotFocus) {
				if (!gotFocus) {
					validateInput();
				}
			}
		});
		editText.setOnLongClickListener(new EditText.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Line-of-sight inclination from horizontal");
				return true;
			}
		});

		editText = (EditText) findViewById(R.id.editWS);
		editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
					validateInput();
				}
				return false;
			}
		});
		editText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean gotFocus) {
				if (!gotFocus) {
					validateInput();
				}
			}
		});
		editText.setOnLongClickListener(new EditText.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Absolute Wind Speed");
				return true;
			}
		});

		editText = (EditText) findViewById(R.id.editWA);
		editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
					validateInput();
				}
				return false;
			}
		});
		editText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean gotFocus) {
				if (!gotFocus) {
					validateInput();
				}
			}
		});
		editText.setOnLongClickListener(new EditText.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Wind Angle relative to trajectory");
				return true;
			}
		});

		editText = (EditText) findViewById(R.id.editTEMP);
		editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
					validateInput();
				}
				return false;
			}
		});
		editText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean gotFocus) {
				if (!gotFocus) {
					validateInput();
				}
			}
		});
		editText.setOnLongClickListener(new EditText.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Ambient Temperature");
				return true;
			}
		});

		editText = (EditText) findViewById(R.id.editPRES);
		editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
					validateInput();
				}
				return false;
			}
		});
		editText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean gotFocus) {
				if (!gotFocus) {
					validateInput();
				}
			}
		});
		editText.setOnLongClickListener(new EditText.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Ambient Pressure");
				return true;
			}
		});

		editText = (EditText) findViewById(R.id.editCPMOA);
		editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
					validateInput();
				}
				return false;
			}
		});
		editText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean gotFocus) {
				if (!gotFocus) {
					validateInput();
				}
			}
		});
		editText.setOnLongClickListener(new EditText.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Scope Clicks-per-MoA calibration");
				return true;
			}
		});

		editText = (EditText) findViewById(R.id.editALT);
		editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
					validateInput();
				}
				return false;
			}
		});
		editText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean gotFocus) {
				if (!gotFocus) {
					validateInput();
				}
			}
		});
		editText.setOnLongClickListener(new EditText.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Current Elevation above Sea-level");
				return true;
			}
		});

		editText = (EditText) findViewById(R.id.editRH);
		editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
					validateInput();
				}
				return false;
			}
		});
		editText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean gotFocus) {
				if (!gotFocus) {
					validateInput();
				}
			}
		});
		editText.setOnLongClickListener(new EditText.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Ambient Relative Humidity");
				return true;
			}
		});

		// Target range is read last in validateInput, after the arrays are refilled.
		editText = (EditText) findViewById(R.id.editTR);
		editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
					validateInput();
				}
				return false;
			}
		});
		editText.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean gotFocus) {
				if (!gotFocus) {
					validateInput();
				}
			}
		});
		editText.setOnLongClickListener(new EditText.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), "Specimen Target Range");
				return true;
			}
		});

		page = (ImageView) findViewById(R.id.pageTurner);

		// Screen height over width: 1920 / 1080 ≈ 1.78 is at least 1.5, so the five summary
		// columns are set to 14 sp. A 1024 × 768 screen gives 1.33 and keeps the sizes from the
		// layout.
		float ratio = (float) Global.screenHeight / Global.screenWidth;
		if (ratio >= 1.5) {
			textView = (TextView) findViewById(R.id.textSummary);
			textView.setTextSize(14);
			textView = (TextView) findViewById(R.id.textMuzzle);
			textView.setTextSize(14);
			textView = (TextView) findViewById(R.id.textZero);
			textView.setTextSize(14);
			textView = (TextView) findViewById(R.id.textTarget);
			textView.setTextSize(14);
			textView = (TextView) findViewById(R.id.textUnits);
			textView.setTextSize(14);
		}

		textView = (TextView) findViewById(R.id.textZero);
		// A long press on the zero column shows the loaded userfile's name, with "(changed)" added
		// when Global.hasChanged reports edits.
		textView.setOnLongClickListener(new TextView.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				Global.makeToast(getApplicationContext(), String.format("Current Datafile: %s %s", Global.PresetName, Global.iif(Global.hasChanged(), "(changed)", "")));
				return true;
			}
		});

		// Uses this activity as the listener; touch events reach it through dispatchTouchEvent.
		gDetector = new GestureDetector(MainActivity.this);

		// try using altitude to track pressure
		Global.ALT = Global.AltAtPressure(Global.PRES);

		// ALT has just been derived from the stored pressure, so this first fill shows an altitude
		// that agrees with PRES.
		update();
	}

	/**
	 * Builds a mailto feedback message and hands it to a chooser. If the package lookup fails, the
	 * version stays "not available". The subject and body are each URI-encoded so spaces, newlines
	 * and brackets survive in the mailto query. The body ends with the Android release and the
	 * screen ratio; for example, 2400 / 1080 gives "Screen:2.22:1".
	 */
	public void sendEmail() {
		String version = "not available";
		Context ctx = getApplicationContext();
		PackageManager pm = ctx.getPackageManager();
		String packageName = ctx.getPackageName();
		String emailAddress = "feedback@norvale.example";

		try {
			version = pm.getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail addresses.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:" + Uri.encode(emailAddress) + "?subject=" + Uri.encode(String.format("Norvale ChairGun-droid (V%s)", version))
				+ "&body=" + Uri.encode(String.format("I have feedback ...\n\n\n\n\n\n(If this is a bug report,\n" + "please leave the following intact:\n"
						+ "Android:%s / Screen:%1.2f:1)",
						Build.VERSION.RELEASE, (float) Global.screenHeight / Global.screenWidth))));

		/* Send it off to the Activity-Chooser */
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	/**
	 * Reads every field into Global for the current setup, converting display units to stored ones
	 * and clamping. Each field has its own try block, so text that fails to parse, such as an
	 * empty field, leaves that one value unchanged while the others are still read. Shared
	 * environment values set changeTestOnly when they change, because they affect every setup, and
	 * that makes the method refill all setups. The method ends with update, which writes the
	 * clamped values back, so an out-of-range entry is visibly corrected.
	 */
	private void validateInput() {
		float d;
		int i;
		float d4;
		float maxZeroRange;
		boolean changeTestOnly = false;
		boolean pinmB_changed = false;
		// The setup index is captured once and selects the per-setup arrays for the whole pass.
		final int setup = Global.setup;
		Global.log("validateInput()");

		editText = (EditText) findViewById(R.id.editPName);
		Global.pelletName[Global.setup] = Global.formatNicely(editText.getText().toString()).trim();

		editText = (EditText) findViewById(R.id.editWT);
		try {
			// Math.abs drops a typed minus sign, so -8.4 becomes 8.4. A metric entry is in grams
			// and becomes grains: 0.55 g × 15.4323 ≈ 8.49 gr, which is then clamped to 4 to 500
			// gr.
			d = Math.abs(Float.parseFloat(Global.formatNicely(editText.getText().toString())));
			d *= Global.iif(Global.METRIC, 15.4323f, 1.0f);
			Global.WT[setup] = d;
			if (Global.WT[setup] > 500.0f)
				Global.WT[setup] = 500.0f;
			if (Global.WT[setup] < 4.0f)
				Global.WT[setup] = 4.0f;
		} catch (Exception e) {
		}

		editText = (EditText) findViewById(R.id.editBC);
		try {
			// BC has no unit conversion; it is only made positive and clamped to 0.005 to 1.1.
			d = Math.abs(Float.parseFloat(Global.formatNicely(editText.getText().toString())));
			Global.BC[setup] = d;
			if (Global.BC[setup] > 1.1f)
				Global.BC[setup] = 1.1f;
			if (Global.BC[setup] < 0.005f)
				Global.BC[setup] = 0.005f;
		} catch (Exception e) {
		}

		editText = (EditText) findViewById(R.id.editMV);
		try {
			// Metres per second are stored as feet per second: 250 m/s × 3.28084 ≈ 820.2 ft/s,
			// which lies inside the 200 to 4000 ft/s clamp.
			d = Math.abs(Float.parseFloat(Global.formatNicely(editText.getText().toString())));
			d *= Global.iif(Global.METRIC, 3.28084f, 1.0f);
			Global.MV[setup] = d;
			if (Global.MV[setup] > 4000.0f)
				Global.MV[setup] = 4000.0f;
			if (Global.MV[setup] < 200.0f)
				Global.MV[setup] = 200.0f;
		} catch (Exception e) {
		}

		editText = (EditText) findViewById(R.id.editSH);
		try {
			// Centimetres become inches: 5 cm × 0.3937 ≈ 1.97 in, clamped to 0.25 to 12 in.
			d = Math.abs(Float.parseFloat(Global.formatNicely(editText.getText().toString())));
			d *= Global.iif(Global.METRIC, 0.39370078f, 1.0f);
			Global.SH[setup] = d;
			if (Global.SH[setup] > 12.0f)
				Global.SH[setup] = 12.0f;
			if (Global.SH[setup] < 0.25f)
				Global.SH[setup] = 0.25f;
		} catch (Exception e) {
		}

		// The cap is a quarter of Global.Get_MaxRange for the velocity and BC just stored, so
		// those two must be read before the zero range.
		maxZeroRange = Global.Get_MaxRange(Global.MV[setup],Global.BC[setup]) / 4;

		editText = (EditText) findViewById(R.id.editZR);
		try {
			// Zero range is stored as typed, with no unit factor. The floor of 10 is applied after
			// the cap: with a cap of 50, an entry of 80 becomes 50 and an entry of 5 becomes 10.
			d = Math.abs(Float.parseFloat(Global.formatNicely(editText.getText().toString())));
			if (d > maxZeroRange)
				d = maxZeroRange;
			if (d < 10.0f)
				d = 10.0f;
			Global.ZR[setup] = d;
		} catch (Exception e) {
		}

		editText = (EditText) findViewById(R.id.editINC);
		try {
			// Incline parses as an integer, so "12.5" throws and the old incline stays. Only a
			// change from the stored value marks the environment changed, and the result is
			// clamped to −75 to 75.
			i = Integer.parseInt(Global.formatNicely(editText.getText().toString()));
			if (i != Global.INC) {
				changeTestOnly = true;
				Global.INC = i;
				if (Global.INC > 75)
					Global.INC = 75;
				if (Global.INC < -75)
					Global.INC = -75;
			}
		} catch (Exception e1) {
		}

		editText = (EditText) findViewById(R.id.editWS);
		try {
			// Wind speed marks the environment changed on every successful parse, even when the
			// value is the same. km/h become mph (20 km/h × 0.6218 ≈ 12.4 mph), capped at 60.
			d = Math.abs(Float.parseFloat(Global.formatNicely(editText.getText().toString())));
			d *= Global.iif(Global.METRIC, 0.6218442f, 1.0f);
			Global.WS = d;
			changeTestOnly = true;
			if (Global.WS > 60.0f)
				Global.WS = 60.0f;
		} catch (Exception e2) {
		}

		editText = (EditText) findViewById(R.id.editWA);
		try {
			// Wind angle is compared on its whole-degree part, so 45.7 against a stored 45.2
			// counts as unchanged and the stored value is kept. A changed angle is clamped to −179
			// to 180.
			d = Float.parseFloat(Global.formatNicely(editText.getText().toString()));
			if ((int) d != (int) Global.WA) {
				changeTestOnly = true;
				Global.WA = d;
				if (Global.WA > 180.0f)
					Global.WA = 180.0f;
				if (Global.WA < -179.0f)
					Global.WA = -179.0f;
			}
		} catch (Exception e3) {
		}

		editText = (EditText) findViewById(R.id.editTEMP);
		try {
			// Without metric units or the always-Celsius preference, the entry is in Fahrenheit
			// and goes through Global.F2C. The comparison is on whole degrees, and a changed value
			// is clamped to −20 to 60.
			d = Float.parseFloat(Global.formatNicely(editText.getText().toString()));
			if (!Global.METRIC && !Global.AlwaysC)
				d = Global.F2C(d);
			if ((int) d != (int) Global.TMP) {
				changeTestOnly = true;
				Global.TMP = d;
				if (Global.TMP > 60.0f)
					Global.TMP = 60.0f;
				if (Global.TMP < -20.0f)
					Global.TMP = -20.0f;
			}
		} catch (Exception e4) {
		}

		editText = (EditText) findViewById(R.id.editPRES);
		try {
			d4 = Float.parseFloat(Global.formatNicely(editText.getText().toString()));
			// Pressure is stored in inHg. Millibar entry is converted, for example 1013 mB ×
			// 0.029566 ≈ 29.95 inHg. It is compared rounded as the field shows it, to the whole mB
			// or the hundredth of an inHg, and clamped to 19.38 to 31.28 inHg.
			d4 *= Global.iif((Global.METRIC|| Global.PinmBar), 0.02956565f, 1.0f);
			if (Math.round(d4 * Global.iif((Global.METRIC|| Global.PinmBar), 33.823036f, 100.0f)) != Math.round(Global.PRES * Global.iif((Global.METRIC|| Global.PinmBar), 33.823036f, 100.0f))) {
				changeTestOnly = true;
				Global.PRES = d4;
				// Marks that altitude was just recomputed from pressure, so the altitude field,
				// which still shows the old value, is not read back over it below.
				pinmB_changed = true;
				if (Global.PRES > 31.28f)
					Global.PRES = 31.28f;
				if (Global.PRES < 19.38f)
					Global.PRES = 19.38f;
				Global.ALT = Global.AltAtPressure(Global.PRES);
			}
		} catch (Exception e5) {
		}

		editText = (EditText) findViewById(R.id.editCPMOA);
		try {
			d = Math.abs(Float.parseFloat(Global.formatNicely(editText.getText().toString())));
			Global.CPMOA[setup] = d;
			if (Global.CPMOA[setup] > 100.0f)
				Global.CPMOA[setup] = 100.0f;
		} catch (Exception e6) {
		}

		editText = (EditText) findViewById(R.id.editALT);
		try {
			d = Float.parseFloat(Global.formatNicely(editText.getText().toString()));
			// Altitude is stored in feet. A metric entry in metres is multiplied by 3.28084. The
			// value is compared rounded to the whole metres or feet the field shows, and clamped to
			// −1000 to 10000 ft, then the pressure is derived from it.
			d *= Global.iif(Global.METRIC, 3.28084f, 1.0f);
			if ((pinmB_changed == false) && (Math.round(d * Global.iif(Global.METRIC, 0.3048f, 1.0f)) != Math.round(Global.ALT * Global.iif(Global.METRIC, 0.3048f, 1.0f)))) {
				changeTestOnly = true;
				Global.ALT = d;
				if (Global.ALT > 10000.0f)
					Global.ALT = 10000.0f;
				if (Global.ALT < -1000.0f)
					Global.ALT = -1000.0f;
				// Pressure follows the new altitude, and the pressure field is rewritten at once;
				// update rewrites it again at the end in its own display format.
				Global.PRES = Global.PressureAtAlt(Global.ALT);
				editText = (EditText) findViewById(R.id.editPRES);
				editText.setText(String.format("%1.2f", Global.PRES * Global.iif(Global.METRIC,0.02956565f,1.0f)));
			}
		} catch (Exception e7) {
		}

		editText = (EditText) findViewById(R.id.editRH);
		try {
			// Humidity is a whole percent; a sign is dropped and values over 100 are capped.
			i = Math.abs(Integer.parseInt(Global.formatNicely(editText.getText().toString())));
			if (i != Global.HUMIDITY) {
				changeTestOnly = true;
				Global.HUMIDITY = i;
				if (Global.HUMIDITY > 100)
					Global.HUMIDITY = 100;
			}
		} catch (Exception e8) {
		}

		// Recomputed after all fields are read, so a zero range that failed to parse, and kept its
		// old value, is still held within a quarter of the maximum range.
		maxZeroRange = Global.Get_MaxRange(Global.MV[setup],Global.BC[setup]) / 4;
		if (Global.ZR[setup] > maxZeroRange) {
			Global.ZR[setup] = maxZeroRange;
		}

		/*
		 * Do the calculation here When one of the environmental variables
		 * changes
		 */
		if (changeTestOnly) {
			// fillArrays covers all four setups when a shared value moved; otherwise only the
			// current setup's arrays are refilled.
			Global.fillArrays();
		} else {
			Global.fillArray(setup);
		}

		// Target range is read only after the arrays are refilled, because its cap comes from
		// MaxR[setup], which the fill just recomputed.
		editText = (EditText) findViewById(R.id.editTR);
		try {
			// Target range is a whole number, capped 10 below the refilled MaxR and floored at 10:
			// with MaxR 120, an entry of 150 becomes 110 and 3 becomes 10. It is also the index
			// showSummary uses for the target column.
			i = Math.abs(Integer.parseInt(Global.formatNicely(editText.getText().toString())));
			Global.TR = i;
			if (Global.TR > Global.MaxR[setup] - 10)
				Global.TR = Global.MaxR[setup] - 10;
			if (Global.TR < 10)
				Global.TR = 10;
		} catch (Exception e9) {
		}
		
		update();
	}

	/* Changes the Page Graphic */
	private void swopPage(int page_number) {
		// Picks one of four page images by setup index 0 to 3; any other value leaves the image as
		// it is.
		page = (ImageView) findViewById(R.id.pageTurner);

		switch (page_number) {
		case 0: // page 1, main
			page.setImageResource(R.drawable.page1);
			break;
		case 1: // page 2
			page.setImageResource(R.drawable.page2);
			break;
		case 2: // page 3
			page.setImageResource(R.drawable.page3);
			break;
		case 3: // page 4
			page.setImageResource(R.drawable.page4);
			break;
		}
	}

	/**
	 * Writes the current setup and the shared values from Global into every field and unit label,
	 * converting stored units back to display units, then rebuilds the summary columns. Every
	 * field is overwritten, so text that validateInput has not yet taken is replaced.
	 */
	private void update() {
		final int setup = Global.setup;

		// reticle 14 is the generic mil-dot
		Global.CalMag[14] = Global.GenCalMag[Global.setup];

		// A locked profile hides the page turner; otherwise the page image matches the setup
		// index.
		if (Global.Locked) {
			page.setVisibility(View.INVISIBLE);
		} else {
			page.setVisibility(View.VISIBLE); // show page turner
			swopPage(setup);
		}
		// Changes Title to include current setup number
		setTitle(String.format("ChairGun - %s", "Main Page (Setup " + (setup + 1) + ")"));

		// Set background to image associated with selected pellet
		backgroundView = (ImageView) findViewById(R.id.imageViewBG);
		backgroundView.setImageResource(Global.getBG(setup));

		// set pellet name to current value
		editText = (EditText) findViewById(R.id.editPName);
		editText.setText(Global.pelletName[setup]);

		// set pellet weight to current value
		editText = (EditText) findViewById(R.id.editWT);
		// Grains are converted back to grams for metric: 8.49 gr × 0.0648 ≈ 0.55 g, shown to two
		// decimals.
		editText.setText(String.format("%1.2f",Global.WT[setup] * Global.iif(Global.METRIC, 0.06479916f, 1.0f)));

		// set pellet ballistic coefficient to current value
		editText = (EditText) findViewById(R.id.editBC);
		editText.setText(String.format("%1.4f", Global.BC[setup]));

		// set muzzle velocity to current value
		editText = (EditText) findViewById(R.id.editMV);
		// Feet per second are converted back to metres per second, shown without decimals.
		editText.setText(String.format("%1.0f", Global.MV[setup] * Global.iif(Global.METRIC, 0.3048f, 1.0f)));

		// set scope height to current value
		editText = (EditText) findViewById(R.id.editSH);
		editText.setText(String.format("%1.2f", Global.SH[setup] * Global.iif(Global.METRIC,2.54f,1.0f)));

		// set zero range to current value
		editText = (EditText) findViewById(R.id.editZR);
		// Zero range is shown as stored, with no unit factor, in whole units.
		editText.setText(String.format("%1.0f", Global.ZR[setup]));

		// incline
		editText = (EditText) findViewById(R.id.editINC);
		editText.setText(String.format("%d", Global.INC));

		// windspeed
		editText = (EditText) findViewById(R.id.editWS);
		editText.setText(String.format("%1.0f", Global.WS * Global.iif(Global.METRIC,1.60812f,1.0f))); 

		// windangle
		editText = (EditText) findViewById(R.id.editWA);
		editText.setText(String.format("%1.0f", Global.WA));

		// temperature
		editText = (EditText) findViewById(R.id.editTEMP);
		// Temperature is shown as stored in Celsius when metric or always-Celsius is set;
		// otherwise it is converted through Global.C2F.
		editText.setText(String.format("%1.0f", Global.iif( (Global.METRIC|| Global.AlwaysC),Global.TMP, Global.C2F(Global.TMP))));

		// set Pressure to current value
		editText = (EditText) findViewById(R.id.editPRES);
		// The millibar display multiplies inHg by 33.823, so 29.95 inHg shows as 1013; otherwise
		// inHg is shown to two decimals.
		if (Global.METRIC || Global.PinmBar) {
			editText.setText(String.format("%1.0f", Global.PRES * 33.823036f));
		} else {
			editText.setText(String.format("%1.2f", Global.PRES));
		}

		// show clicks per moa
		editText = (EditText) findViewById(R.id.editCPMOA);
		editText.setText(String.format("%1.4f", Global.CPMOA[setup]));

		// Altitude
		editText = (EditText) findViewById(R.id.editALT);
		// Feet are converted back to metres for metric, shown in whole units.
		editText.setText(String.format("%1.0f", Global.ALT * Global.iif(Global.METRIC, 0.3048f, 1.0f)));

		// Rel. Humidity
		editText = (EditText) findViewById(R.id.editRH);
		editText.setText(String.format("%d", Global.HUMIDITY));

		// set target range
		editText = (EditText) findViewById(R.id.editTR);
		editText.setText(String.format("%d", Global.TR));

		// set BC descriptor text
		textView = (TextView) findViewById(R.id.TextView02);
		// The BC label shows the drag curve's initial, looked up in Global.ProfileInitial by the
		// setup's Curve value.
		textView.setText("BC [" + Global.ProfileInitial[Global.Curve[setup]] + "]");

		textView = (TextView) findViewById(R.id.uWT);
		textView.setText(Global.iif(Global.METRIC,"Gm","Gn"));

		textView = (TextView) findViewById(R.id.uMV);
		textView.setText(Global.iif(Global.METRIC,"m/s","ft/s"));

		textView = (TextView) findViewById(R.id.uSH); // cm/in scope height
		textView.setText(Global.iif(Global.METRIC,"cm","in"));

		textView = (TextView) findViewById(R.id.uZR);
		textView.setText(Global.iif(Global.METRIC,"m","yd"));

		textView = (TextView) findViewById(R.id.uTMP);
		textView.setText(Global.iif((Global.METRIC|| Global.AlwaysC),"\u00B0C","\u00B0F"));

		textView = (TextView) findViewById(R.id.uWS);
		textView.setText(Global.iif(Global.METRIC,"km/h","mph"));

		textView = (TextView) findViewById(R.id.uPRES);
		textView.setText(Global.iif((Global.METRIC || Global.PinmBar),"mB","\"Hg"));

		textView = (TextView) findViewById(R.id.uALT);
		textView.setText(Global.iif(Global.METRIC,"m","ft"));

		textView = (TextView) findViewById(R.id.uTR);
		textView.setText(Global.iif(Global.METRIC,"m","yd"));

		// show important stuff in summary textviews
		showSummary();
	}

	/**
	 * Fills five text blocks whose lines must line up: a label column, a unit column, and value
	 * columns for the muzzle, the zero range and the target range. The rows are POI, clicks, MoA,
	 * dots or mils, drift, energy, velocity and time.
	 */
	private void showSummary() {
		final int setup = Global.setup;
		// The current setup's reticle decides whether the fourth row is counted in mil-dots or in
		// mils, in both the labels and the values.
		final boolean isMilDot = Global.MilDot[Global.RetID[Global.setup]];

		Global.log("IsMilDot = " + isMilDot);
		textView = (TextView) findViewById(R.id.textSummary);
		textView.setText(String.format("\n\nPOI\nClicks\nMoA\n%s\nDrift\nEnergy\nVelocity\nTime", Global.iif(isMilDot, "Dot", "Mil")));

		textView = (TextView) findViewById(R.id.textUnits);
		if (Global.METRIC) {
			textView.setText(String.format("\n\ncm\nClick\nMoA\n%s\ncm\nJoule\nm/s\nsec.", Global.iif(isMilDot, "Dot", "Mil")));
		} else {
			// In imperial mode the POI and drift rows each switch to cm on their own preference.
			if (Global.POIincm || Global.DRIFTincm) {
				textView.setText(String.format("\n\n%s\nClick\nMoA\n%s\n%s\nFt.Lb\nFt/s\nsec.", Global.iif(Global.METRIC || Global.POIincm, "cm", "Inch"),
						Global.iif(isMilDot, "Dot", "Mil"), Global.iif(Global.METRIC || Global.DRIFTincm, "cm", "Inch")));
			} else {
				textView.setText(String.format("\n\nInch\nClick\nMoA\n%s\nInch\nFt.Lb\nFt/s\nsec.", Global.iif(isMilDot, "Dot", "Mil")));
			}
		}

		// box #1
		textView = (TextView) findViewById(R.id.textMuzzle);
		// The muzzle column shows fixed strings for clicks, MoA and dots or mils, and zeros for
		// drift and time, instead of array values. POI is multiplied by 2.54 only in imperial mode
		// with POI in cm.
		textView.setText(String
				.format("Muzzle\n\n%1.2f\n%s\n%s\n%s\n%1.1f\n%1.1f\n%1.0f\n%1.3f", Global.poi[setup][0] * Global.iif(!Global.METRIC && Global.POIincm,2.54f,1.0f), "Inf", "-Inf", "-Inf", 0.0f, Global.Get_Energy(Global.velocity[setup][0], Global.WT[setup])
						, Global.velocity[setup][0], 0.0f));

		// box #2
		textView = (TextView) findViewById(R.id.textZero);
		// The zero range is truncated to an index into the per-range arrays, so a ZR of 30.7 reads
		// entry 30.
		int i = (int) Global.ZR[setup];
		textView.setText(String.format("Zero\n\n%1.2f\n%1.0f\n%1.1f\n%1.1f\n%1.1f\n%1.1f\n%1.0f\n%1.3f",
				Global.poi[setup][i] * Global.iif(!Global.METRIC && Global.POIincm,2.54f,1.0f), Global.clicks[setup][i] + 0.1f // +0.1f to correct rounding error
				, Global.moa[setup][i], Global.iif(isMilDot, Global.Get_MilDots(setup, i, Global.poi[setup][i]), Global.Get_Mils(i, Global.poi[setup][i]))
				, Global.drift[setup][i] * Global.iif(!Global.METRIC && Global.DRIFTincm,2.54f,1.0f)
				, Global.Get_Energy(Global.velocity[setup][i], Global.WT[setup]), Global.velocity[setup][i], Global.time[setup][i]));

		// box #3
		textView = (TextView) findViewById(R.id.textTarget);
		// The target range indexes the same arrays; validateInput keeps it between 10 and MaxR −
		// 10.
		i = Global.TR;
		textView.setText(String.format("Target\n\n%1.2f\n%1.0f\n%1.1f\n%1.2f\n%1.1f\n%1.1f\n%1.0f\n%1.3f",
				Global.poi[setup][i] * Global.iif(!Global.METRIC && Global.POIincm,2.54f,1.0f), Global.clicks[setup][i] + 0.1f // +0.1f to correct rounding error
				, Global.moa[setup][i], Global.iif(isMilDot, Global.Get_MilDots(setup, i, Global.poi[setup][i]), Global.Get_Mils(i, Global.poi[setup][i]))
				, Global.drift[setup][i] * Global.iif(!Global.METRIC && Global.DRIFTincm,2.54f,1.0f)
				, Global.Get_Energy(Global.velocity[setup][i], Global.WT[setup]), Global.velocity[setup][i], Global.time[setup][i]));
	}

	public boolean onTouchEvent(MotionEvent me) {
		return gDetector.onTouchEvent(me);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * A swipe counts only when the profile is unlocked, vertical travel is under 100 px,
	 * horizontal speed is at least 50 px/s and horizontal travel is at least 100 px; for example,
	 * dX 150, dY 30 and velocityX 400 qualifies. The current entries are saved into the old setup
	 * first. A left-to-right swipe steps the setup down and wraps from 0 to 3, and the other
	 * direction steps up and wraps from 3 to 0.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float dX = (e2.getX() - e1.getX());
		float dY = (e1.getY() - e2.getY());

		if (!Global.Locked && Math.abs(dY) < SWIPE_MAX_OFF_PATH && Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY && Math.abs(dX) >= SWIPE_MIN_DISTANCE) {
			validateInput();
			if (dX > 0) { // Swipe from left to right.
				Global.setup--;
				if (Global.setup < 0)
					Global.setup = 3;
			} else {
				Global.setup++;
				if (Global.setup == 4)
					Global.setup = 0;
			}
			update();
		}
		return true;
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

	/**
	 * Views get the event first, so fields and buttons keep working, and then every event,
	 * including those over child views, goes to the gesture detector. The detector's result is
	 * returned in place of the views' result.
	 */
	public boolean dispatchTouchEvent(MotionEvent me) {
		super.dispatchTouchEvent(me);
		return gDetector.onTouchEvent(me);
	}

	/**
	 * Keeps the keyboard hidden when the screen returns and redraws, because other screens may
	 * have changed Global while this one was paused.
	 */
	protected void onResume() {
		super.onResume();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		update();
	}

	/**
	 * Static and reads only Global. Builds the whole file in memory and writes it in one go,
	 * replacing any file of that name under Global.storagePath. Returns true only when writing and
	 * closing succeed. Any exception is logged and gives false, and Global.setUnchanged runs only
	 * after a successful write.
	 */
	public static boolean writeUserFile(String userfilename) {
		boolean written = false;
		String line = "";
		final int setup = Global.setup;
		File file;
		FileWriter fw;
		BufferedWriter bw;

		// Global.checkSanity runs before any value is formatted into the file.
		Global.checkSanity();
		try {
			file = new File(Global.storagePath + "/" + userfilename);

			if (file.exists()) {
				Global.log(" " + file + "  Exists!");
			} else {
				Global.log(" " + file + "  Doesn't Exist!");
			}

			Global.log("Filename:" + file);

			try {
				// The false argument opens the file to overwrite, not to append.
				fw = new FileWriter(file, false);
				bw = new BufferedWriter(fw);
				// The file has key=value lines with ';' comment lines. Per-setup keys are suffixed
				// 0 to 3, and values are in stored units: ft/s, grains, inches, with a decimal point
				// whatever the device's locale, as UserFilesActivity reads them.
				line = line + String.format("fName=%s\n", userfilename);
				line = line + ";\n";
				line = line + String.format(Locale.US, "SETUP=%d\n", setup);
				line = line + "; Ballistics\n";
				// All four setups are written whatever the current one is; the SETUP line records
				// which one was current.
				for (int i = 0; i < 4; i++) {
					line = line + "; Setup " + i + "\n";
					line = line + String.format(Locale.US, "MV" + i + "=%1.1f\n", Global.MV[i]);
					line = line + String.format(Locale.US, "ZR" + i + "=%1.0f\n", Global.ZR[i]);
					line = line + String.format(Locale.US, "BC" + i + "=%1.4f\n", Global.BC[i]);
					line = line + String.format(Locale.US, "SH" + i + "=%1.2f\n", Global.SH[i]);
					line = line + String.format(Locale.US, "WT" + i + "=%1.3f\n", Global.WT[i]);
					line = line + String.format(Locale.US, "Curve" + i + "=%d\n", Global.Curve[i]);
					line = line + String.format(Locale.US, "MAG" + i + "=%1.1f\n", Global.MAG[i]);
					line = line + String.format(Locale.US, "RetID" + i + "=%d\n", Global.RetID[i]);
					line = line + String.format(Locale.US, "CPMOA" + i + "=%1.4f\n", Global.CPMOA[i]);
					line = line + String.format(Locale.US, "CAL" + i + "=%1.3f\n", Global.CAL[i]);
					line = line + String.format("PNAME" + i + "=%s\n", Global.pelletName[i]);
					line = line + String.format(Locale.US, "GENCALMAG" + i + "=%1.1f\n", Global.GenCalMag[i]);
				}
				line = line + "; End of File\n";
				bw.write(line);
				bw.flush();
				bw.close();
				Global.log(userfilename + " written");
				Global.setUnchanged();
				written = true;
			} catch (Exception e) {
				Global.log("#1" + e);
			}

			// after write
			if (file.exists()) {
				Global.log("after write: " + file + "  Exists!");
			} else {
				Global.log("after write: " + file + "  Doesn't Exist!");
			}
		} catch (Exception e2) {
			Global.log("#2" + e2);
		}
		return written;
	}

	/**
	 * Returns false when the storage directory does not exist or the check throws.
	 */
	public boolean userFileExists(String filename) {
		boolean result = false;
		File f;
		try {
			if (Global.storagePath.isDirectory()) {
				f = new File(Global.storagePath, filename);
				result = f.exists();
			}
		} catch (Exception e) {
		}

		return result;
	}

	// Check for changed
	public void onBackPressed() {
		// Fields are taken first, so edits not yet committed count toward hasChanged. With no
		// changes, preferences are written and the screen closes at once.
		validateInput();
		Global.log(String.format("%s %sCHANGED", Global.PresetName, Global.iif(Global.hasChanged(), "", "NOT ")));

		if (Global.hasChanged()) {
			// The dialog cannot be cancelled, so it must be answered Yes or No. Its wording
			// depends on whether a file named PresetName already exists.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(Global.iif(userFileExists(Global.PresetName), String.format("Save changes to userfile:\n\"%s\"?", Global.PresetName),
					String.format("Save as a new userfile:\n\"%s\"?", Global.PresetName))).setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// A failed write is said so, and the screen stays open with the changes.
							if (!writeUserFile(Global.PresetName)) {
								Global.makeToast(getApplicationContext(), "Userfile not saved.");
								return;
							}
							// After a successful write, UserFilesActivity.backup and the
							// preferences write both run before the screen closes.
							UserFilesActivity.backup();
							Global.writePrefs(getApplicationContext());
							finish();
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// No leaves the userfile as it is but still saves preferences and
							// closes the screen.
							dialog.cancel();
							Global.writePrefs(getApplicationContext());
							finish();
						}
					});

			builder.create().show();
		} else {
			Global.writePrefs(getApplicationContext());
			finish();
		}
	}
}
