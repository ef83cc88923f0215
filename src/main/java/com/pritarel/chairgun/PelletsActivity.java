/*
 * Lists the pellets of one caliber section from a tab-separated pellet database and lets the user
 * pick one for the current setup. loadDB copies the bundled raw resource into a private file on
 * first run and parses it into the parallel Global pel* arrays, with the count in Global.nPellets.
 * prepareList then fills the records list that the adapter shows. A tap copies that pellet's name,
 * BC, weight and caliber into the setup's Global arrays and closes the screen. A long press hands
 * the pellet to a dialog through Global.uInt and Global.uString; the dialog offers Edit, Use and
 * Delete, and writeDB saves the arrays back to the file.
 */
package com.pritarel.chairgun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class PelletsActivity extends ListActivity {
	Button currentButton; 
	/**
	 * Pellet names for the section shown. The adapter wraps this same list object, so prepareList
	 * must clear and refill it in place, not replace it.
	 */
	ArrayList<String> records=new ArrayList<String>();
	ArrayAdapter<String> adapter;
	int nRecords = 0;
	/**
	 * Setup index, read once when the activity is created; every pellet choice is copied into the
	 * Global arrays at this index.
	 */
	int set = Global.setup;
	/**
	 * Caliber section, 1 to 5, that indexes secNames; onCreate replaces the initial 4 with the
	 * setup's own section.
	 */
	int section = 4;
	/**
	 * Index 0 is blank because section 0 marks a deleted pellet, which is never listed.
	 */
	String [] secNames = { " ", "0.177", "0.20", "0.22", "0.25", "BigBore" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.pellets);

		// currentButton is only a temporary holder while each of the five buttons is wired in
		// turn. In every click handler sortButtons runs before section changes, because it reads
		// the old section to whiten that button.
		currentButton = (Button) findViewById(R.id.but177);
		currentButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sortButtons(1);
				section = 1;
				prepareList(section);
				adapter.notifyDataSetChanged();
			}
		});
		currentButton.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(), "List 0.177 Calibre pellets");
				return true;
			}
		});

		currentButton = (Button) findViewById(R.id.but200);
		currentButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sortButtons(2);
				section = 2;
				prepareList(section);
				adapter.notifyDataSetChanged();
			}
		});
		currentButton.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(), "List 0.20 Calibre pellets");
				return true;
			}
		});

		currentButton = (Button) findViewById(R.id.but220);
		currentButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sortButtons(3);
				section = 3;
				prepareList(section);
				adapter.notifyDataSetChanged();
			}
		});
		currentButton.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(), "List 0.22 Calibre pellets");
				return true;
			}
		});

		currentButton = (Button) findViewById(R.id.but250);
		currentButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sortButtons(4);
				section = 4;
				prepareList(section);
				adapter.notifyDataSetChanged();
			}
		});
		currentButton.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(), "List 0.25 Calibre pellets");
				return true;
			}
		});

		currentButton = (Button) findViewById(R.id.butBigBore);
		currentButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sortButtons(5);
				section = 5;
				prepareList(section);
				adapter.notifyDataSetChanged();
			}
		});
		currentButton.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(), "List Big Bore pellets");
				return true;
			}
		});

		TextView tv = (TextView) findViewById(R.id.textView1);
		tv.setText("Long touch on item for options menu\nTap to select.");

		// prepareList scans Global.nPellets entries, so the arrays must be filled first or the
		// list comes up empty.
		loadDB(); // must be before prepareList

		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		this.getListView().setCacheColorHint(0);
		this.getListView().setBackgroundResource(Global.getBG(set));

		section = Global.GetSection(Global.CAL[set]);
		Global.log("Section = " + section);
		sortButtons(section);
		prepareList(section);
		// Built after prepareList so that records already holds the setup's section when the list
		// is first shown.
		adapter = new ArrayAdapter<String>(this, R.layout.newprofile, R.id.txtRet, records);
		setListAdapter(adapter);

		// ----- what to do on long click ----------
		this.getListView().setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes records, and findRecord maps the name back to an array
				// index within the current section, or -1.
				String name = records.get(position);
				Global.uInt = findRecord(name);
				Global.uString = Global.pelName[Global.uInt];
				// Dropping the cached dialog makes showDialog call onCreateDialog again, so the
				// message carries the newly chosen name and not the first one ever shown.
				removeDialog(0);
				showDialog(0);
				return true;
			}
		});
	}

	// ==== dialog to show on long click on item ==========
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Global.uString is read here, when the dialog is built, which is why the long-click
		// handler removes the old dialog first.
		builder.setMessage(String.format("Do what with:\n\"%s\" ?", Global.uString))
				.setCancelable(true).setPositiveButton("Edit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						overridePendingTransition(R.anim.fadein, R.anim.fadeout);
						// Nothing goes in the intent; the chosen pellet is left in Global.uInt and
						// Global.uString, and onResume rebuilds the list on return.
						Intent i = new Intent(PelletsActivity.this, EditPelletActivity.class);
						startActivity(i);
					}
				}).setNeutralButton("Use", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (Global.uInt > -1) {
							// Same copy as a plain tap, but this path also saves the database
							// before closing.
							Global.pelletName[set] = Global.pelName[Global.uInt];
							Global.BC[set] = Global.pelBC[Global.uInt];
							Global.WT[set] = Global.pelWt[Global.uInt];
							Global.CAL[set] = Global.pelCal[Global.uInt];
							Global.fillArray(set);
						}
						overridePendingTransition(R.anim.fadein, R.anim.fadeout);
						writeDB();
						finish();
					}
				}).setNegativeButton("Delete", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Global.pelSec[Global.uInt] = 0; // section 0 is listed nowhere and not written back
						// The list is rebuilt from the arrays, so the pellet vanishes at once.
						// writeDB then leaves it out of the file, while it stays in memory until
						// the next loadDB.
						prepareList(section);
						adapter.notifyDataSetChanged();
						writeDB();
					}
				});
		return builder.create();
	}

	// ----- set header text and load records for current section ------
	private void prepareList(int listtype) {
		// For example, listtype 2 gives the title "ChairGun - 0.20 Pellets".
		this.setTitle(String.format("ChairGun - %s", secNames[listtype] + " Pellets"));
		// load in all pellets in section
		nRecords = 0;
		records.clear();
		// Records keep the order of the Global arrays, which sortDatabase sets.
		for (int i = 0; i < Global.nPellets; i++) {
			if (Global.pelSec[i] == listtype) {
				records.add(Global.pelName[i]);
				nRecords++;
			}
		}
	}

	// ----- write pellet database to file --------------------------------------
	public void writeDB() {
		File dir = this.getDir("pellet_db", Context.MODE_PRIVATE);
		// The file is opened without append, so each save rewrites the whole database.
		File f = new File(dir, "pellets.tsv");
		Global.sortDatabase(); // sort database by record
		try (FileOutputStream fos = new FileOutputStream(f)) {
			for (int i = 0; i < Global.nPellets; i++) {
				// Only sections 1 to 5 are saved, so deleted pellets (section 0) are dropped here.
				if ((Global.pelSec[i] > 0) && (Global.pelSec[i] <= 5)) {
					// WRITE A RECORD, with a decimal point whatever the device's locale, as loadDB reads it
					fos.write(String.format(Locale.US, "%d\t%s\t%1.3f\t%1.3f\t%1.4f\n", Global.pelSec[i], Global.pelName[i].trim() + " ", Global.pelCal[i],
							Global.pelWt[i], Global.pelBC[i]).getBytes());
				}
			}
		} catch (Exception ex) {
			// A failure can leave the file partly written, since opening the stream already
			// truncated it.
			Global.makeToast(getApplicationContext(), "Pellet database not saved:\n" + ex.getMessage());
		}
	}

	// ----- load pellet database from file (see raw resource pellets) ---------
	public void loadDB() {
		File f;
		FileOutputStream fos;
		InputStream fis;

		// =====> create database file if it doesn't exist
		File dir = this.getDir("pellet_db", Context.MODE_PRIVATE);
		f = new File(dir, "pellets.tsv");
		// On first run the bundled resource is copied across in 2048-byte chunks. A failure is
		// silently ignored, and the read below then logs the error.
		if (!f.exists()) {
			Global.log("loading new database copy");
			// Loading new copy of pellet database from the raw pellets resource
			try {
				fis = getResources().openRawResource(R.raw.pellets);
				fos = new FileOutputStream(f);
				byte[] buf = new byte[2048];
				int nread;
				while ((nread = fis.read(buf)) != -1) {
					fos.write(buf, 0, nread);
				}
				fis.close();
				fos.close();
			} catch (Exception e) {
				// bailing out
			}
		}

		Global.log("f.exists() = " + f.exists());
		// The count is reset so that a reload replaces the arrays rather than appending to them.
		Global.nPellets = 0;
		try {
			dir = this.getDir("pellet_db", Context.MODE_PRIVATE);
			f = new File(dir, "pellets.tsv");
			fis = new FileInputStream(f);
			try (BufferedReader br = new BufferedReader(new InputStreamReader(fis))) {
				String rec;
				while ((rec = br.readLine()) != null) {
					rec = Global.formatNicely(rec);
					Global.log(rec);
					// Empty lines and lines starting with ";" are skipped as comments.
					if ((rec.length() != 0) && (!rec.startsWith(";"))) {
						// Each record needs five tab-separated fields. A short line or a bad
						// number throws to the outer catch, which stops reading there but keeps
						// the pellets already counted.
						String[] flds = rec.split("\t");
						// FORMAT IS: section name caliber bullet_weight Bcoeff
						Global.pelSec[Global.nPellets] = Integer.parseInt(flds[0].trim());
						Global.pelName[Global.nPellets] = flds[1].trim();
						Global.pelCal[Global.nPellets] = Float.parseFloat(flds[2].trim());
						Global.pelWt[Global.nPellets] = Float.parseFloat(flds[3].trim());
						Global.pelBC[Global.nPellets] = Float.parseFloat(flds[4].trim());
						Global.nPellets++;
					}
				}
			}
		} catch (Exception e) {
			Global.log("Error: " + e.getMessage());
		}
		// Called even when reading failed, with whatever count was reached.
		Global.getPelletInventory();
	}

	// --------find a record in global arrays, return -1 if !found.----------
	private int findRecord(String rec) {
		for (int i = 0; i < Global.nPellets; i++) {
			// Both name and current section must match, so a name found in two calibers resolves
			// to the one on screen; among duplicates in one section the first index wins.
			if (rec.equals(Global.pelName[i]) && (section == Global.pelSec[i]))
				return i;
		}
		return -1;
	}

	// <<<<<<----- what happens when you touch an item in the list ---------
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// A plain selection changes only the setup, not the database, so nothing is written before
		// finishing; if the name is not found the screen just closes.
		String item = records.get(position);
		int itemIndex = findRecord(item);
		if (itemIndex > -1) {
			Global.pelletName[set] = Global.pelName[itemIndex];
			Global.BC[set] = Global.pelBC[itemIndex];
			Global.WT[set] = Global.pelWt[itemIndex];
			Global.CAL[set] = Global.pelCal[itemIndex];
			Global.fillArray(set);
		}
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}

	// ----- set button colors as needed -----------------------------------
	private void sortButtons(int list) {
		// The first switch whitens the button for the section shown until now, and the second
		// reddens the new one. For example, with section 4 and list 2, 0.25 turns white and 0.20
		// turns red. Values outside 1 to 5 leave the buttons as they are.
		switch (section) {
		case 1:
			((Button) findViewById(R.id.but177)).setTextColor(Color.WHITE);
			break;
		case 2:
			((Button) findViewById(R.id.but200)).setTextColor(Color.WHITE);
			break;
		case 3:
			((Button) findViewById(R.id.but220)).setTextColor(Color.WHITE);
			break;
		case 4:
			((Button) findViewById(R.id.but250)).setTextColor(Color.WHITE);
			break;
		case 5:
			((Button) findViewById(R.id.butBigBore)).setTextColor(Color.WHITE);
			break;
		}
		switch (list) {
		case 1:
			((Button) findViewById(R.id.but177)).setTextColor(Color.RED);
			break;
		case 2:
			((Button) findViewById(R.id.but200)).setTextColor(Color.RED);
			break;
		case 3:
			((Button) findViewById(R.id.but220)).setTextColor(Color.RED);
			break;
		case 4:
			((Button) findViewById(R.id.but250)).setTextColor(Color.RED);
			break;
		case 5:
			((Button) findViewById(R.id.butBigBore)).setTextColor(Color.RED);
			break;
		}
	}

	// ----- resuming, e.g. from the edit screen --------------
	@Override
	protected void onResume() {
		super.onResume();
		// Set listview color, and set current list. sortButtons whitens the list shown until now,
		// so section changes after it.
		sortButtons(Global.GetSection(Global.CAL[set]));
		// The section is reset to the setup's caliber on every resume, so a section picked by
		// button gives way after returning from the edit screen.
		section = Global.GetSection(Global.CAL[set]);
		Global.log("Section = " + section);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		this.getListView().setCacheColorHint(0);
		this.getListView().setBackgroundResource(Global.getBG(set));
		// The list is rebuilt from the Global arrays so that changes made while away show up.
		Global.sortDatabase();
		prepareList(section);
		adapter.notifyDataSetChanged();
		// Keeps the soft keyboard from opening over the list.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		// The database is saved on every back press, even when nothing has changed.
		writeDB();
		finish();
	}

}
