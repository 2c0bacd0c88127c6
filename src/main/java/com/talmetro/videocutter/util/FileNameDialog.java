/*
 * Asks for a file name in a one-line text field prefilled with the default, and passes the typed
 * text to the listener only when OK is pressed; cancel closes the dialog.
 */
package com.talmetro.videocutter.util;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.talmetro.merger.videocutter.R;

public class FileNameDialog {

    public interface NameListener {
        void onName(String name);
    }

    public static void show(Context context, String title, String defaultName, NameListener listener) {
        EditText nameField = new EditText(context);
        nameField.setId(android.R.id.edit);
        nameField.setSingleLine();
        nameField.setText(defaultName);

        new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setView(nameField)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> listener.onName(nameField.getText().toString()))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }
}
