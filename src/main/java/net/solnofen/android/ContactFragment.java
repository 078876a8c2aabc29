/*
 * Runs a contact form: the submit button is enabled only while the typed message is at least the
 * minimum length from ApplicationConstants. Submitting asks the host ContactActivity's
 * verifyRecaptcha for a token string, adds it to a map that already holds the message, and uploads
 * the map through UserRepository. All outcomes are reported through one AlertDialog.Builder made
 * in onCreate. A successful send clears the text and closes the activity once the dialog's button
 * is tapped.
 */
package net.solnofen.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.HashMap;
import java.util.Map;

import net.solnofen.android.activity.ContactActivity;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.model.ApplicationConstants;
import net.solnofen.android.repository.UserRepository;
import net.solnofen.android.rest.domain.request.RestError;

public class ContactFragment extends BaseFragment {
    private EditText messageEdit;
    private Button submitButton;
    /**
     * Reused for every dialog, so each showMessageDialog call replaces the message and positive
     * button set by the previous one.
     */
    AlertDialog.Builder dialogBuilder;
    private ImageButton backButton;

    public static ContactFragment createFragment() {
        return new ContactFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is already set here by BaseFragment's onCreate, which runs first.
        dialogBuilder = new AlertDialog.Builder(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.contact_fragment, container, false);
        backButton = v.findViewById(R.id.toolbar_menu_button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getHostActivity(ContactActivity.class).onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        messageEdit = v.findViewById(R.id.contact_fragment_message_edittext);
        submitButton = v.findViewById(R.id.contact_fragment_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitMessage();
            }
        });
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button's state changes only after an edit, so until the user types it keeps
                // whatever state the layout gives it. Below the minimum it is disabled and drawn
                // at half opacity.
                if (editable.length() >= ApplicationConstants.getRequiredContactMessageTextLenght()) {
                    submitButton.setEnabled(true);
                    submitButton.setAlpha(1);
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setAlpha((float) 0.5);
                }

            }
        });
        // Replaces the always-hidden soft input mode that BaseFragment's onCreate set, so the
        // layout resizes around the keyboard rather than being covered by it.
        try {
            getHostActivity(ContactActivity.class).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    private void submitMessage() {
        // The length is checked again here because the button state only follows text changes. For
        // example, with a minimum of 20, a 19-character message puts an error on the field and
        // sends nothing.
        if (messageEdit != null && messageEdit.getText().toString().length() >= ApplicationConstants.getRequiredContactMessageTextLenght()) {
            // Final so the token callback can add to it; the message is captured now, so later
            // edits do not change what is sent.
            final Map<String, String> messageMap = new HashMap<>();
            messageMap.put("message", messageEdit.getText().toString());
            try {
                getHostActivity(ContactActivity.class).verifyRecaptcha(new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        messageMap.put("recaptchaToken", s);
                        sendMessage(messageMap);
                    }

                    // If no token is obtained, the generic unexpected-error dialog is shown and
                    // the message is not uploaded.
                    @Override
                    public void onFail(RestError error) {
                        super.onFail(error);
                        showMessageDialog(getResources().getString(R.string.unexpected_error_text), false);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (messageEdit != null) {
            messageEdit.setError(getString(R.string.contact_fragment_message_error_length));
        }
    }

    /**
     * Does nothing if the fragment is detached or the activity is finishing, when showing a dialog
     * would fail. Any exception is swallowed. With finishActivity true, tapping the button closes
     * the host activity.
     */
    private void showMessageDialog(String text, final boolean finishActivity) {
        try {
            if (isAdded() && context != null && !((Activity) context).isFinishing()) {
                dialogBuilder.setMessage(text);
                dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (finishActivity) {
                            try {
                                getHostActivity(ContactActivity.class).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                dialogBuilder.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A false result and a failed request both show the network error dialog and leave the text in
     * the field.
     */
    private void sendMessage(Map<String, String> message) {
        UserRepository.getInstance(context).uploadContacts(message, new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                try {
                    // The field is cleared only once the message is taken; otherwise the text
                    // stays so it can be sent again.
                    if (success) {
                        messageEdit.setText("");
                        showMessageDialog(getString(R.string.contact_fragment_message_message_sent), true);
                    } else {
                        showMessageDialog(getString(R.string.network_error_text), false);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFail(RestError error) {
                try {
                    showMessageDialog(getString(R.string.network_error_text), false);
                } catch (Exception e) {
                }
            }
        });
    }

}
