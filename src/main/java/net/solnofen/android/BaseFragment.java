package net.solnofen.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import net.solnofen.android.activity.LoadingView;

/**
 * Common base for the screens: it keeps the Context it is attached to and provides helpers to reach
 * the host activity. showLoading and hideLoading do nothing here.
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;

    public void showLoading() {

    }

    public void hideLoading() {

    }

    public void showAlert(int message) {

        try {
            // Skips the dialog if the fragment is detached or the activity is closing. Any failure
            // while building the dialog is swallowed.
            if (!(isAdded() && context != null && !((Activity) context).isFinishing())) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(message)
                    .setCancelable(true)
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
        }
    }

    /**
     * Throws when the fragment is not attached. The activityClass argument is not checked, so a
     * wrong type only fails when the caller uses the result.
     */
    protected <T> T getHostActivity(Class<T> activityClass) throws Exception {
        //noinspection unchecked
        if (this.getActivity() == null) {
            throw new Exception();
        }
        return (T) this.getActivity();
    }

    protected <T> T requireHostActivity() throws Exception {
        //noinspection unchecked
        if (this.getActivity() == null) {
            throw new Exception();
        }
        return (T) this.getActivity();
    }

    /**
     * Casts the activity directly, so the host must implement LoadingView, and the result is null
     * if the fragment is not attached.
     */
    public LoadingView getBaseActivity() {
        return (LoadingView) getActivity();
    }

    /** A retained instance is attached to each new activity: its dialogs and views go there. */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses use this field in their own onCreate after calling super.
        this.context = getContext();
        // Keep the soft keyboard hidden
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

}
