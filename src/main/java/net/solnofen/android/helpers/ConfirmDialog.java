/*
 * Builds an AlertDialog when constructed, showing either an inflated layout or a plain message,
 * with a cancel button and a positive button. The positive button starts the given intent if there
 * is one, otherwise it reports true to the callback. Cancel only dismisses and never reaches the
 * callback. show displays the dialog for a live activity, then restyles its buttons.
 */
package net.solnofen.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import net.solnofen.android.R;

public class ConfirmDialog {

    private Context context;
    private int layoutResId;
    private Intent intent;
    private String positiveText;
    private ResponseCallback<Boolean> callback;
    private String message;

    /**
     * The inflated custom layout, public so callers can find its child views. It is null in
     * message mode or if build failed.
     */
    public View contentView;
    public AlertDialog.Builder dialogBuilder;
    public AlertDialog dialog;

    /**
     * Layout variant. A layoutResId of 0 or less falls back to the message, which is null here.
     */
    public ConfirmDialog(@NonNull Context context,
                         int layoutResId,
                         @Nullable Intent intent,
                         @Nullable String positiveText,
                         ResponseCallback<Boolean> callback) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.intent = intent;
        this.callback = callback;
        this.positiveText = positiveText;
        build();
    }

    /**
     * Message variant. layoutResId stays 0, so build uses the message.
     */
    public ConfirmDialog(@NonNull Context context,
                         @NonNull String message,
                         @Nullable Intent intent,
                         @Nullable String positiveText,
                         ResponseCallback<Boolean> callback) {
        this.context = context;
        this.message = message;
        this.intent = intent;
        this.callback = callback;
        this.positiveText = positiveText;
        build();
    }

    /**
     * Any exception while building is swallowed and leaves dialog null. show then throws inside
     * its own try block and displays nothing.
     */
    private void build() {
        try {
            dialogBuilder = new AlertDialog.Builder(context);

            LayoutInflater inflater = LayoutInflater.from(context);

            // The dialog is cancelable, so back or a touch outside dismisses it, also without
            // calling the callback.
            dialogBuilder.setCancelable(true)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // An intent takes priority: when one is given, the callback is never
                            // invoked.
                            if (intent != null) {
                                context.startActivity(intent);
                            } else if (callback != null) {
                                callback.onSuccess(true);
                            }
                        }
                    });

            if (layoutResId > 0) {
                contentView = inflater.inflate(layoutResId, null);
                dialogBuilder.setView(contentView);
            } else {
                dialogBuilder.setMessage(message);
            }

            dialog = dialogBuilder.create();
        } catch (Exception ignored) {
        }
    }

    public void show() {
        try {
            // The cast expects an Activity; any other context throws inside the try block, so
            // nothing is shown. A finishing activity gets no dialog.
            if (context != null && !((Activity) context).isFinishing()) {
                dialog.show();
                Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                Button neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);

                // The same params object, with weight 10, is given to all three buttons, so each
                // has the same weight in the button row.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)positive.getLayoutParams();
                layoutParams.weight = 10;
                positive.setLayoutParams(layoutParams);
                negative.setLayoutParams(layoutParams);
                neutral.setLayoutParams(layoutParams);

                negative.setTextColor(context.getResources().getColor(R.color.bottom_navigation_inactive_color));
                neutral.setTextColor(context.getResources().getColor(R.color.bottom_navigation_inactive_color));
                positive.setTextColor(context.getResources().getColor(R.color.bottom_navigation_accent_color));
            }
        } catch (Exception ignored) {
        }
    }

}
