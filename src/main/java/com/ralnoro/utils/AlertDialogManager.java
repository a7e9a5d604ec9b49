/*
 * Shows a simple alert dialog with a title and a message.
 */
package com.ralnoro.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogManager
{
    public void showAlertDialog(Context context, String title, String message, Boolean status)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .create();
        // Setting Dialog Title
        alertDialog.setTitle(title);
        // Setting Dialog Message
        alertDialog.setMessage(message);
        // Setting OK Button
		if(status != null) {
			// An OK button is added only when status is non-null, and status is not used
			// otherwise. The empty listener only lets the button dismiss the dialog.
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
        alertDialog.show(); }
}
