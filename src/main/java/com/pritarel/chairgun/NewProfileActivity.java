/*
 * Lists the profile descriptions over the current setup's background and lets the user pick one.
 * The chosen list position is stored as Global.Curve for the current setup, and the screen then
 * closes.
 */
package com.pritarel.chairgun;

import android.app.ListActivity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class NewProfileActivity extends ListActivity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getListView().setCacheColorHint(0);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        getListView().setBackgroundResource(Global.getBG(Global.setup));
        setListAdapter(new ArrayAdapter<String>(this, R.layout.newprofile, R.id.txtRet, Global.ProfileDescriptions));
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
        // fillArray runs only when the selection changes, so picking the current profile again
        // just closes the list.
        if (Global.Curve[Global.setup] != position) {
            Global.Curve[Global.setup] = position;
            Global.fillArray(Global.setup);
        }
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
    }

    protected void onResume() {
        super.onResume();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        getListView().setCacheColorHint(0);
        // Reapplies the background on return, since Global.setup may have changed while the screen
        // was hidden.
        getListView().setBackgroundResource(Global.getBG(Global.setup));
    }

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
    }
}
