/*
 * Builds and shows themed AlertDialogs: a plain message dialog, and a capture dialog that adds a
 * label and a text box to an inflated layout and passes the typed text to a callback. Both paths
 * follow the same steps: build with the CustomDialog style, add the positive button, add a
 * negative button only for a non-empty cancel label, show the dialog, then recolor the negative
 * button. With a null context nothing is shown and an error is logged.
 */
package cysarel.com.sgbauction.uihelpers;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cysarel.com.sgbauction.R;

public class UIDialogHelper {

    /**
     * Callback for the capture dialog's positive button; it receives the text box contents as they
     * are when the button is clicked.
     */
    public interface OnCaptureDialogClickListener {
        void onClick(String message);
    }

    /**
     * Form with no click listeners, so either button only closes the dialog.
     */
    public static void showDialog(Context context, String title, String message, String okLabel, String cancelLabel) {
        showDialog(context, title, message, okLabel, cancelLabel, null, null);
    }

    public static void showDialog(Context context, String title, String message, String okLabel, String cancelLabel,
                                  DialogInterface.OnClickListener okClick, DialogInterface.OnClickListener cancelClick) {
        if (context != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(okLabel, okClick);
            // An empty cancel label gives a one-button dialog; the auction fragments pass an empty
            // label for their Ok-only messages.
            if (!cancelLabel.isEmpty()) {
                builder.setNegativeButton(cancelLabel, cancelClick);
            }
            AlertDialog alert = builder.create();
            alert.show();
            // The dialog's button views are only available after show(), so the recolor has to
            // follow it.
            Button dialogButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            dialogButton.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
        } else {
            Log.e("UIDialogHelper", "UIDialogHelper context is null");
        }
    }

    public static void showCaptureDialog(Context context, String title, String message, String okLabel, String cancelLabel,
                                         OnCaptureDialogClickListener okClick,
                                         DialogInterface.OnClickListener cancelClick) {
        if (context != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialog);
            builder.setTitle(title);

            // The message goes into this custom layout as a TextView rather than through
            // setMessage, so it sits directly above the text box inside the dialogContent
            // container.
            View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
            LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.dialogContent);

            TextView txtLabel = new TextView(context);
            txtLabel.setText(message);
            txtLabel.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            ));
            txtLabel.setGravity(Gravity.CENTER_VERTICAL);
            layout.addView(txtLabel);

            final EditText textBox = new EditText(context);
            textBox.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            ));
            layout.addView(textBox);

            builder.setView(dialogView);

            builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The text is read when the button is pressed, not when the dialog is built,
                    // so the callback gets what the user typed; an empty box yields an empty
                    // string.
                    okClick.onClick((textBox.getText().toString()));
                }
            });
            if (!cancelLabel.isEmpty()) {
                builder.setNegativeButton(cancelLabel, cancelClick);
            }
            AlertDialog alert = builder.create();
            alert.show();
            Button dialogButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            dialogButton.setTextColor(ContextCompat.getColor(context, R.color.darkGray));
        } else {
            Log.e("UIDialogHelper", "UIDialogHelper context is null");
        }
    }
}
