package net.solnofen.android.helpers;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The premium comparison dialog: a ConfirmDialog whose body is the comparison layout, whose
 * positive button starts the given intent and whose contentView lets the caller fill the layout in
 * before show().
 */
public class CompareDialog extends ConfirmDialog {

    public CompareDialog(@NonNull Context context,
                         int layoutResId,
                         @Nullable Intent intent,
                         @Nullable String positiveText,
                         ResponseCallback<Boolean> callback) {
        super(context, layoutResId, intent, positiveText, callback);
    }
}
