/*
 * Lets the user edit their profile description and save it. The text field is prefilled from the
 * session's current user, and the submit button is enabled and fully opaque only while the text
 * reaches the minimum length from ApplicationConstants; a TextWatcher reapplies that rule on every
 * edit. submitDescription checks the length again, sends the text through
 * UserRepository.updateProfile and closes the host activity on success, while failures are only
 * logged. Instance retention is set in onCreate.
 */
package net.solnofen.android;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.solnofen.android.activity.ProfileDescriptionActivity;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.model.ApplicationConstants;
import net.solnofen.android.model.User;
import net.solnofen.android.repository.UserRepository;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.UserResponse;

public class ProfileDescriptionFragment extends BaseFragment {

    private ImageButton backButton;
    private Button submitButton;
    private EditText descriptionEditText;

    /**
     * Repeats the length rule even though the button is disabled below it; text one character
     * shorter than the required length shows a toast and sends nothing.
     */
    private void submitDescription() {
        if(this.descriptionEditText.getText() != null && this.descriptionEditText.getText().toString().length() >= ApplicationConstants.getRequiredProfileDescriptionTextLenght()) {
            Map<String, String> params = new HashMap<>();
            params.put("description", descriptionEditText.getText().toString());

            // Held separately and called from the repository callback below, so the host activity
            // is finished only after a successful update.
            final ResponseCallback<UserResponse> callback = new ResponseCallback<UserResponse>() {
                @Override
                public void onSuccess(UserResponse data) {
                    try {
                        getHostActivity(ProfileDescriptionActivity.class).finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(RestError err) {

                }
            };

            UserRepository.getInstance(context).updateProfile(getBaseActivity(), params, new ResponseCallback<UserResponse>() {
                @Override
                public void onSuccess(UserResponse data) {
                    callback.onSuccess(data);
                }

                @Override
                public void onFail(RestError err) {
                    // A failed update is only logged under the tag "test"; the user sees nothing
                    // and stays on this screen with the text intact.
                    Log.d("test", "failed");
                }
            });
        } else {
            Toast.makeText(context, "Please add some longer text", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_description_fragment, container, false);

        this.backButton = (ImageButton) view.findViewById(R.id.profile_description_fragment_menu_button_back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getHostActivity(ProfileDescriptionActivity.class).onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.descriptionEditText = (EditText) view.findViewById(R.id.profile_description_edittext);

        this.submitButton = (Button) view.findViewById(R.id.profile_description_fragment_submit_button);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitDescription();
            }
        });


        // Only afterTextChanged does work: it enables the button at full opacity once the text
        // reaches the required length, and disables and half-fades it otherwise.
        this.descriptionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() >= ApplicationConstants.getRequiredProfileDescriptionTextLenght()) {
                    submitButton.setEnabled(true);
                    submitButton.setAlpha(1.00f);
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setAlpha(0.5f);
                }
            }
        });

        // Falls back to an empty string when there is no current user or no description, so the
        // length checks below never see null.
        String text = "";
        User currentUser = SessionManager.getInstance().getCurrentUser(context);
        if(currentUser != null && currentUser.getDescription() != null) {
            text = currentUser.getDescription();
        }

        // Sets the initial button state by the same rule as the watcher: enabled at alpha 1 when
        // the prefilled text is long enough, disabled at 0.5 otherwise.
        this.descriptionEditText.setText(text);
        if(text.length() >= ApplicationConstants.getRequiredProfileDescriptionTextLenght()) {
            this.submitButton.setEnabled(true);
            this.submitButton.setAlpha(1.00f);
        } else {
            this.submitButton.setEnabled(false);
            this.submitButton.setAlpha(0.5f);
        }


        try {
            // ADJUST_RESIZE shrinks the window when the keyboard opens so the field and submit
            // button stay reachable; if looking up the host activity throws, the mode is simply
            // not set.
            getHostActivity(ProfileDescriptionActivity.class).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

}
