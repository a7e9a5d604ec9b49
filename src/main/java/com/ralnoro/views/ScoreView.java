/*
 * Shows the stored score history in a list and lets the user clear it or go back home. InitView
 * inflates the layout, binds a ResultCursorAdapter over the cursor from DBHandler and wires both
 * buttons to onClick. Clearing asks for confirmation first. On yes, every stored row is deleted
 * and the adapter's existing cursor is requeried, so the list empties in place.
 */
package com.ralnoro.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.ralnoro.activity.App;
import com.ralnoro.activity.MDPracticeDrivingTestActivity;
import com.ralnoro.activity.R;
import com.ralnoro.database.DBHandler;
import com.ralnoro.views.adapter.ResultCursorAdapter;

public class ScoreView extends ViewController implements View.OnClickListener{
	
	MDPracticeDrivingTestActivity activity = MDPracticeDrivingTestActivity.getInstance();

	public ScoreView() {
		super();
		mi_resID = R.layout.score_layout;
	}
	
	@Override
	public void onClick(View v) {
		
		if(v.getId() ==R.id.button_clear){
			// The dialog is cancelable, so back or a tap outside dismisses it without deleting
			// anything.
			AlertDialog dialog = new AlertDialog.Builder(activity).create();
			dialog.setMessage(App.getStr(R.string.high_score_clear_confirmation_text));
			dialog.setCancelable(true);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, App.getStr(R.string.button_yes), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					// The delete must come before the requery so the refreshed cursor sees the
					// emptied table; the requery refreshes the cursor the adapter already holds
					// instead of swapping in a new one.
					DBHandler.getDataStorageHandle(activity).deleteAll();
					ListView view = (ListView)findViewById(R.id.list);
					((CursorAdapter) view.getAdapter()).getCursor().requery();
				}});

			// Cancel does nothing beyond the dialog's own dismissal.
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, App.getStr(R.string.button_cancel_text), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
				}});
			
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.show();
		}else
		if(v.getId() ==R.id.button_back){
			activity.popTillHomeView();
		}
	}
	
	@Override
	public void InitView() {

		mMainView  = activity.getLayoutInflater().inflate(mi_resID,null);
			
		ListView listview = (ListView)findViewById(R.id.list);
		// The adapter reads score rows from this cursor, and the clear handler later requeries
		// this same cursor.
		listview.setAdapter(
				new ResultCursorAdapter(
						activity,DBHandler.getDataStorageHandle(activity).getData()));
		findViewById(R.id.button_clear).setOnClickListener(this);
		findViewById(R.id.button_back).setOnClickListener(this);
		restoreView();
	}

	@Override
	public void restoreView() {
		MDPracticeDrivingTestActivity.getInstance().setContentView(mMainView);		

	}

	@Override
	public void goToPreviousScreen() {
		// Pops only this screen, unlike the back button, which unwinds to home.
		MDPracticeDrivingTestActivity.getInstance().popScreen();


	}

	@Override
	public boolean CreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean HandleOptionsItemSelected(MenuItem item) {
		return false;
	}


}
