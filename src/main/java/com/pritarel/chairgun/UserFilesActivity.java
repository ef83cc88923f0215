/*
 * Lists the plain files in Global.storagePath, saves the current setups under a typed name, loads
 * a tapped file back into Global and deletes one after a Yes in a confirmation dialog. The records
 * list is shared with the ArrayAdapter, so each change refills it through prepareList and then
 * calls notifyDataSetChanged. Saving goes through MainActivity.writeUserFile, then backup copies
 * every file to Global.storagePathEx. Loading stores each key into Global's per-setup arrays
 * before fillArrays and setUnchanged run, and then the screen finishes.
 */
package com.pritarel.chairgun;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The user's data sets: one file per name in Global.storagePath, in the key=value format that
 * MainActivity.writeUserFile writes. Tap loads a set, the name field and Save store the four
 * setups, a long press deletes.
 */
public class UserFilesActivity extends ListActivity {
	/**
	 * prepareList clears and refills this same list object rather than replacing it, so the
	 * adapter built in onCreate keeps showing it.
	 */
	ArrayList<String> records = new ArrayList<String>();
	/**
	 * Created only after the first prepareList, so prepareList never touches it and each caller
	 * notifies it instead.
	 */
	ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.userfiles);

		Button button = (Button) findViewById(R.id.butADD);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				EditText et = (EditText) findViewById(R.id.userfileName);
				// Trimmed, so a name made only of spaces counts as empty.
				String name = et.getText().toString().trim();
				if (name.length() == 0) {
					Global.makeToast(getApplicationContext(), "Type a name for the userfile first.");
					return;
				}
				// On false, PresetName, the backup and the list are left as they were.
				if (!MainActivity.writeUserFile(name)) {
					Global.makeToast(getApplicationContext(), "Userfile not saved.");
					return;
				}
				// Set before prepareList so the "Current:" line shows the new name.
				Global.PresetName = name;
				backup();
				et.setText("");
				prepareList();
				adapter.notifyDataSetChanged();
			}
		});
		button.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(), "Save all four setups under the name typed");
				return true;
			}
		});

		findViewById(R.id.userfileName).setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				Global.makeToast(getApplicationContext(), "Name for a new userfile");
				return true;
			}
		});

		// A cache hint of 0 lets the setup's background show through while the list scrolls.
		getListView().setCacheColorHint(0);
		getListView().setBackgroundResource(Global.getBG(Global.setup));

		// records must be filled before the adapter is built on it.
		prepareList();
		adapter = new ArrayAdapter<String>(this, R.layout.newprofile, R.id.txtRet, records);
		setListAdapter(adapter);

		// ----- long click asks, then deletes the file ----------
		getListView().setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				final String name = records.get(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(UserFilesActivity.this);
				builder.setMessage(String.format("Delete userfile:\n\"%s\"?", name)).setCancelable(true)
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								new File(Global.storagePath, name).delete();
								prepareList();
								adapter.notifyDataSetChanged();
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				builder.create().show();
				// Returning true consumes the long press, so it does not also count as a tap that
				// would load the file.
				return true;
			}
		});
	}

	// ----- list the files in storagePath and show the current one ------
	private void prepareList() {
		records.clear();
		// listFiles gives null when the directory is missing or unreadable, and the list then
		// stays empty.
		File[] files = Global.storagePath.listFiles();
		if (files != null) {
			for (File f : files) {
				// Subdirectories are left out.
				if (f.isFile())
					records.add(f.getName());
			}
		}
		Collections.sort(records, String.CASE_INSENSITIVE_ORDER);
		TextView tv = (TextView) findViewById(R.id.textView1);
		tv.setText(String.format("Current: %s %s\nTap to load, long touch to delete.", Global.PresetName,
				Global.iif(Global.hasChanged(), "(changed)", "")));
	}

	// ----- read every key writeUserFile writes back into Global ------
	private void loadUserFile(String userfilename) {
		try {
			BufferedReader br = new BufferedReader(new FileReader(new File(Global.storagePath, userfilename)));
			String rec;
			while ((rec = br.readLine()) != null) {
				rec = rec.trim();
				int eq = rec.indexOf('=');
				// Blank lines, ';' comments and lines without a key are skipped.
				if ((rec.length() == 0) || rec.startsWith(";") || (eq < 1))
					continue;
				String key = rec.substring(0, eq);
				String value = rec.substring(eq + 1).trim();
				// The name used for the set is the file's own name, stored after the loop.
				if (key.equals("fName"))
					continue;
				if (key.equals("SETUP")) {
					Global.setup = Integer.parseInt(value);
					continue;
				}
				// Per-setup keys end in the setup number 0 to 3, e.g. MV2.
				int i = key.charAt(key.length() - 1) - '0';
				key = key.substring(0, key.length() - 1);
				if (key.equals("PNAME")) {
					Global.pelletName[i] = value;
					continue;
				}
				float f = Float.parseFloat(Global.formatNicely(value));
				// Keys not matched here are ignored. Curve and RetID are cast from the float, so
				// "3.0" becomes 3.
				if (key.equals("MV"))
					Global.MV[i] = f;
				else if (key.equals("ZR"))
					Global.ZR[i] = f;
				else if (key.equals("BC"))
					Global.BC[i] = f;
				else if (key.equals("SH"))
					Global.SH[i] = f;
				else if (key.equals("WT"))
					Global.WT[i] = f;
				else if (key.equals("Curve"))
					Global.Curve[i] = (int) f;
				else if (key.equals("MAG"))
					Global.MAG[i] = f;
				else if (key.equals("RetID"))
					Global.RetID[i] = (int) f;
				else if (key.equals("CPMOA"))
					Global.CPMOA[i] = f;
				else if (key.equals("CAL"))
					Global.CAL[i] = f;
				else if (key.equals("GENCALMAG"))
					Global.GenCalMag[i] = f;
			}
			br.close();
		} catch (Exception e) {
			// Any read or parse error ends the loop early. Keys already read stay in Global, and
			// the steps below still run.
			Global.log("Error: " + e.getMessage());
		}
		// The file name becomes the preset name even when the read failed.
		Global.PresetName = userfilename;
		Global.fillArrays();
		Global.setUnchanged();
	}

	// ----- copy the user files to storagePathEx, so they outlast the app's own storage ------
	public static void backup() {
		// When Global.canUseStorage is false, nothing is copied.
		if (!Global.canUseStorage)
			return;
		// A failed mkdirs is not checked here; each copy then fails in its own catch.
		Global.storagePathEx.mkdirs();
		File[] files = Global.storagePath.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			// Each file is copied in its own try, so one failure skips only that file. A file of
			// the same name in storagePathEx is overwritten.
			try {
				FileInputStream fis = new FileInputStream(f);
				FileOutputStream fos = new FileOutputStream(new File(Global.storagePathEx, f.getName()));
				byte[] buf = new byte[2048];
				int nread;
				// Only nread bytes are written each time, so a 5000-byte file goes out as 2048,
				// 2048 and 904.
				while ((nread = fis.read(buf)) != -1) {
					fos.write(buf, 0, nread);
				}
				fis.close();
				fos.close();
			} catch (Exception e) {
				Global.log("backup: " + e);
			}
		}
	}

	// <<<<<<----- tap loads the data set and returns to the main screen ---------
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// The load happens before finish, so the screen that comes back already sees the new
		// values in Global.
		loadUserFile(records.get(position));
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		getListView().setCacheColorHint(0);
		getListView().setBackgroundResource(Global.getBG(Global.setup));
		// Keeps the soft keyboard hidden when the screen returns, even though the name field is on
		// it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}

}
