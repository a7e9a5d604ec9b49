package com.ralnoro.views.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.ralnoro.activity.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Lists the stored scores, one row each with the score in percent and the date it was added.
 */
public class ResultCursorAdapter extends CursorAdapter {

	public ResultCursorAdapter(Context context, Cursor c) {
		// Observes the cursor, so the list follows a requery after the scores are cleared.
		super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.score_row, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.score)).setText(cursor.getInt(cursor.getColumnIndexOrThrow("score")) + "%");
		// added_on holds epoch milliseconds as text
		long addedOn = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("added_on")));
		((TextView) view.findViewById(R.id.added_on)).setText(DateFormat.getDateTimeInstance().format(new Date(addedOn)));
	}
}
