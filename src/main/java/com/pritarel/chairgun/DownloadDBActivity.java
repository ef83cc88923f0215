/*
 * Lets the user pick pellets from an online update list and add them to the pellet tables held in
 * Global. A background thread reads the tab-separated list into static arrays and skips entries
 * already held locally. prepareList then shows the names of one calibre section, chosen with five
 * buttons. Tapping a name copies that pellet into Global and hides it from the list. Leaving by
 * the back key or a left swipe sorts Global's pellets and writes them to a private file.
 */
package com.pritarel.chairgun;

import android.app.ListActivity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class DownloadDBActivity extends ListActivity implements GestureDetector.OnGestureListener {

	/**
	 * Limits for the left swipe in onFling: distances in pixels, velocity in pixels per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MAX_OFF_PATH = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 50;

	/**
	 * Capacity of the static download arrays; readDB stops two short of it, so at most 198 entries
	 * are kept.
	 */
	private static final int newPellets = 200;

	/**
	 * Parallel arrays indexed by download entry: entry i has calibre cal[i], weight wt[i], BC
	 * bc[i], section sec[i] and name name[i]. Being static, they outlive this activity, and readDB
	 * refills them from index zero each time.
	 */
	private static float[] cal = new float[newPellets];
	private static float[] wt = new float[newPellets];
	private static float[] bc = new float[newPellets];
	private static int[] sec = new int[newPellets];

	/**
	 * Count of filled entries, from 0 up to newPellets - 2.
	 */
	private static int nUpdatePellets;

	private static String[] name = new String[newPellets];

	ArrayAdapter<String> adapter;

	/**
	 * Backing list for adapter; prepareList rebuilds it in place, so the adapter keeps the same
	 * list object.
	 */
	ArrayList<String> records = new ArrayList<String>();

	Button b;

	int nRecords = 0;

	int set = Global.setup;
	/**
	 * Section on show; values 1 to 5 index secNames and follow the button order. The start value 4
	 * is replaced in onCreate.
	 */
	int section = 4;

	String secNames[] = { " ", "0.177", "0.20", "0.22", "0.25", "BigBore" };
	private GestureDetector gDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		overridePendingTransition(R.anim.fadein, R.anim.fadeout);

		setContentView(R.layout.downloaddb);

		// Initiate widgets (Buttons)
		b = (Button) findViewById(R.id.but177);
		// sortButtons must run before section changes, because it reads section to find the
		// previously highlighted button and turn it white; the other four buttons follow the same
		// order.
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sortButtons(1);
				section = 1;
				prepareList(section);
			}
		});
		// Initiate widgets (Buttons)
		b.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				Global.makeToast(getApplicationContext(), "List 0.177 Calibre pellets");
				return true;
			}
		});
		// Initiate widgets (Buttons)
		b = (Button) findViewById(R.id.but200);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sortButtons(2);
				section = 2;
				prepareList(section);
			}
		});
		// Initiate widgets (Buttons)
		b.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				Global.makeToast(getApplicationContext(), "List 0.20 Calibre pellets");
				return true;
			}
		});
		// Initiate widgets (Buttons)
		b = (Button) findViewById(R.id.but220);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sortButtons(3);
				section = 3;
				prepareList(section);
			}
		});
		// Initiate widgets (Buttons)
		b.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				Global.makeToast(getApplicationContext(), "List 0.22 Calibre pellets");
				return true;
			}
		});
		// Initiate widgets (Buttons)
		b = (Button) findViewById(R.id.but250);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sortButtons(4);
				section = 4;
				prepareList(section);
			}
		});
		// Initiate widgets (Buttons)
		b.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				Global.makeToast(getApplicationContext(), "List 0.25 Calibre pellets");
				return true;
			}
		});
		// Initiate widgets (Buttons)
		b = (Button) findViewById(R.id.butBigBore);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				sortButtons(5);
				section = 5;
				prepareList(section);
			}
		});
		b.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				Global.makeToast(getApplicationContext(), "List Big Bore pellets");
				return true;
			}
		});

		overridePendingTransition(R.anim.fadein, R.anim.fadeout);

		getListView().setCacheColorHint(0);
		getListView().setBackgroundResource(R.drawable.bg4);

		// The opening section follows the calibre of the current setup, Global.setup.
		section = Global.GetSection(Global.CAL[set]);

		Global.log("Section = " + section);

		sortButtons(section);

		// Init the ListView
		adapter = new ArrayAdapter<String>(this, R.layout.newprofile, R.id.txtRet, records);

		setListAdapter(adapter);

		// prepareList calls notifyDataSetChanged, so adapter has to be set before this call.
		prepareList(section);

		getListView();

		// The download runs on its own thread, so a slow network doesn't hold up the screen.
		new Thread(new Runnable() {
			public void run() {
				readDB();
			}
		}).start();

		gDetector = new GestureDetector(this);

	} // on Create

	// Fill the list with the downloaded pellets of the given section
	private void prepareList(int section) {

		// For section 2 the title reads "ChairGun - Update (0.20 Pellets)".
		setTitle(String.format("ChairGun - %s", "Update (" + secNames[section] + " Pellets)"));

		nRecords = 0;
		records.clear();

		for (int i = 0; i < nUpdatePellets; i++) {
			if (sec[i] == section) {
				records.add(name[i]);
				nRecords++;
			}
		}

		// A placeholder row keeps the list from being empty when the section has no downloaded
		// entries.
		if (nRecords == 0)
			records.add("No Records");

		adapter.notifyDataSetChanged();

	} // prepareList

	/**
	 * Returns the index of the first entry whose name equals pelName and whose sec equals the
	 * section on show, or -1 when none does.
	 */
	private int findRecord(String pelName) {
		int found = -1;

		for (int i = 0; i < nUpdatePellets; i++) {
			if (pelName.equals(name[i]) && sec[i] == section) {
				found = i;
				break;
			}
		}
		return (found);
	}

	protected void onListItemClick(ListView l, View v, int pos, long id) {

		String selection = records.get(pos);

		// The row text is a pellet name, so it is mapped back to its array index within the
		// current section.
		int found = findRecord(selection);

		if (found > -1) {
			// The pellet goes into the next free slot of Global's arrays, after which the count is
			// raised.
			Global.pelName[Global.nPellets] = name[found];
			Global.pelBC[Global.nPellets] = bc[found];
			Global.pelWt[Global.nPellets] = wt[found];
			Global.pelCal[Global.nPellets] = cal[found];
			Global.pelSec[Global.nPellets] = sec[found];
			Global.nPellets++;

			sec[found] = 0; // disable this pellet in the download db
			// Rebuilding drops the row, because no button shows section 0; a second tap therefore
			// can't find the entry either.
			prepareList(section);

		}

	} // on Click

	/**
	 * Runs on a background thread. It reads the update list line by line into the static arrays
	 * and then asks the screen thread to refresh the list.
	 */
	private void readDB() {

		nUpdatePellets = 0;

		Global.log("readDB()");

		String error = null;
		BufferedReader in = null;

		try {
			URL updateURL = new URL(pritarel);

			try {
				in = new BufferedReader(new InputStreamReader(updateURL.openStream()));
			} catch (Exception e) {
				Global.log("download error?\n" + e);
			}

			// Run through the update file creating a couple of
			// arrays to hold the important parts

			String inputLine;

			// Each data line holds five tab-separated fields: section, name, calibre, weight and
			// BC.
			while ((inputLine = in.readLine()) != null) {
				inputLine = Global.formatNicely(inputLine);

				Global.log(inputLine);

				if (inputLine.length() == 0 || inputLine.startsWith(";"))
					continue;

				String fields[] = inputLine.split("\t");

				// Example: the line "1\tX\t0.177\t8.44\t0.021" gives s=1, n="X", c=0.177, w=8.44
				// and b=0.021.
				int s = Integer.parseInt(fields[0].trim());
				float c = Float.parseFloat(fields[2].trim());
				String n = fields[1].trim();
				float w = Float.parseFloat(fields[3].trim());
				float b = Float.parseFloat(fields[4].trim());

				// Entries that exactly match a pellet already in Global are not stored, so they
				// never appear in the list.
				if (isUnique(s, c, n, w, b)) {
					sec[nUpdatePellets] = s;
					name[nUpdatePellets] = n;
					cal[nUpdatePellets] = c;
					wt[nUpdatePellets] = w;
					bc[nUpdatePellets] = b;
					nUpdatePellets++;

					Global.log(inputLine + "\n");

					// Once 198 entries are stored, reading stops, even if the list holds more
					// lines.
					if (nUpdatePellets >= (newPellets - 2))
						break;

				}

			}

		} catch (Exception e) {
			// No answer, or a line with too few fields or a bad number: what was read so far is listed.
			error = "The pellet update list could not be read.";
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}

		// The list and any error are shown on the screen's own thread.
		final String message = error;
		runOnUiThread(new Runnable() {
			public void run() {
				// Uses the section on show when the download ends, which may differ from the one
				// at start if a button was tapped meanwhile.
				prepareList(section);
				if (message != null)
					Global.makeToast(getApplicationContext(), message);
			}
		});

	} // readDB

	////////////////////////////////
	// Sort the Buttons
	////////////////////////////////
	private void sortButtons(int curSection) {

		// Clear the previous Button TextColor back to white
		if (section == 1) {
			((Button) findViewById(R.id.but177)).setTextColor(Color.WHITE);
		} else if (section == 2) {
			((Button) findViewById(R.id.but200)).setTextColor(Color.WHITE);
		} else if (section == 3) {
			((Button) findViewById(R.id.but220)).setTextColor(Color.WHITE);
		} else if (section == 4) {
			((Button) findViewById(R.id.but250)).setTextColor(Color.WHITE);
		} else if (section == 5) {
			((Button) findViewById(R.id.butBigBore)).setTextColor(Color.WHITE);
		}

		// Highlight the current Section
		if (curSection == 1) {
			((Button) findViewById(R.id.but177)).setTextColor(Color.RED);
		} else if (curSection == 2) {
			((Button) findViewById(R.id.but200)).setTextColor(Color.RED);
		} else if (curSection == 3) {
			((Button) findViewById(R.id.but220)).setTextColor(Color.RED);
		} else if (curSection == 4) {
			((Button) findViewById(R.id.but250)).setTextColor(Color.RED);
		} else if (curSection == 5) {
			((Button) findViewById(R.id.butBigBore)).setTextColor(Color.RED);
		}

	} // Sort Buttons

	/**
	 * Address of the update list that readDB opens.
	 */
	private static String pritarel = "http://www.airgun-data.example/user/chairgun/update_pellets.tsv";

	////////////////////////////////////////////////////////////
	//
	// isUnique
	//
	// Check to see that the database item isn't already in the
	// local db
	//
	////////////////////////////////////////////////////////////
	private boolean isUnique(int sect, float cal, String pel, float wt, float bc) {
		// A pellet counts as a duplicate only when all five values equal a local entry; floats are
		// compared exactly, so 0.021 and 0.0210 match, but 0.021 and 0.022 don't.
		for (int i = 0; i < Global.nPellets; i++) {
			if (Global.pelSec[i] == sect && Global.pelCal[i] == cal && Global.pelName[i].equals(pel)
					&& Global.pelWt[i] == wt && Global.pelBC[i] == bc)
				return (false);
		}

		return (true);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the activity goes to gDetector, which calls back onFling and the other
		// listener methods.
		return gDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Example: dx = -150, dy = 20 and velocityX = -300 pass all four tests below, so the
		// database is written and the screen closes.
		float dx = e2.getX() - e1.getX();
		float dy = Math.abs(e1.getY() - e2.getY());

		// Swipe to the left to cancel/back
		if (dy < SWIPE_MAX_OFF_PATH && Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY
				&& Math.abs(dx) >= SWIPE_MIN_DISTANCE && dx < 0) {

			overridePendingTransition(R.anim.fadein, R.anim.fadeout);

			writeDB();

			finish(); // swipe to cancel

		}

		// The fling is reported as handled whether or not it was a left swipe.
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

	public void writeDB() {

		// The file lives in the app's private "pellet_db" directory and is overwritten on each
		// save.
		File filesDir = getDir("pellet_db", MODE_PRIVATE);
		File myFile = new File(filesDir, "pellets.tsv");

		Global.sortDatabase();

		try (FileOutputStream fos = new FileOutputStream(myFile)) {

			for (int i = 0; i < Global.nPellets; i++) {
				// Only sections 1 to 5 are saved. A pellet with section 1, name "X", calibre
				// 0.177, weight 8.44 and BC 0.021 is written as "1\tX \t0.177\t8.440\t0.0210";
				// Locale.US keeps the decimal point a dot, and the column order matches what
				// readDB parses.
				if (Global.pelSec[i] > 0 && Global.pelSec[i] <= 5)
					fos.write(String.format(Locale.US, "%d\t%s\t%1.3f\t%1.3f\t%1.4f\n", Global.pelSec[i],
							Global.pelName[i].trim() + " ", Global.pelCal[i], Global.pelWt[i], Global.pelBC[i])
							.getBytes());
			}
		} catch (Exception e) {
			Global.makeToast(getApplicationContext(), "Pellet database not saved:\n" + e.getMessage());
		}

	}

	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);

	}

	/**
	 * Leaving with the back key saves Global's pellets just as a left swipe does.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);

		writeDB();
		finish();
	}

}
