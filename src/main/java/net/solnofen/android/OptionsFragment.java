/*
 * Builds the options screen as a fragment whose buttons leave the screen, end the session, open
 * external pages, start the contact screen, or run a two-stage account deletion. onCreateView
 * inflates the layout, looks up each view into a field and attaches a click listener to each
 * button. The delete listeners share the scroll container and the confirmation wrapper fields so
 * they can swap which one is visible. Deletion goes through UserRepository and, only when the
 * server answers true, reuses the same logout path as the logout button. Instance retention is
 * switched on in onCreate, so the fragment object survives configuration changes while
 * onCreateView runs again and rebinds its views.
 */
package net.solnofen.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import net.solnofen.android.activity.ContactActivity;
import net.solnofen.android.activity.OptionsActivity;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.model.ApplicationConstants;
import net.solnofen.android.repository.UserRepository;
import net.solnofen.android.rest.domain.request.RestError;

public class OptionsFragment extends BaseFragment {

    private Button logoutButton;
    private Button privacyPolicyButton;
    private Button termsButton;

    private Button deleteAccountButton;
    private Button deleteAccountCancelButton;
    private Button deleteAccountConfirmButton;
    private LinearLayout deleteConfirmationWrapper;

    private Button contactButton;

    private ScrollView viewContainer;

    private ImageButton backButton;

    public static OptionsFragment newInstance() {
        return new OptionsFragment();
    }

    /**
     * Wraps the URL in an ACTION_VIEW intent so the system chooses the app that shows it; any
     * exception, for example when no app can handle the URL, is swallowed, so the tap simply does
     * nothing instead of crashing.
     */
    private void openUrl(String url){
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {

        }
    }

    /**
     * Shared by the logout button and by a successful account deletion, so both end the session
     * through the same SessionManager singleton call.
     */
    private void logout() {
        SessionManager.getInstance().logout(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this object across rotation, but the view fields are still
        // overwritten each time onCreateView inflates a fresh layout.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.options_fragment, container, false);

        this.backButton = (ImageButton) view.findViewById(R.id.options_fragment_toolbar_button_back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from looking up the host activity or from the back press is only
                // printed, so a tap cannot crash the screen.
                try {
                    getHostActivity(OptionsActivity.class).onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        this.logoutButton = (Button) view.findViewById(R.id.options_fragment_logout_button);
        this.logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        this.privacyPolicyButton = (Button) view.findViewById(R.id.options_fragment_privacy_policy);
        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(ApplicationConstants.getPrivacyPolicyUrl());

            }
        });

        this.termsButton = (Button) view.findViewById(R.id.options_fragment_terms_of_conditions);
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(ApplicationConstants.getTermsOfConditionsUrl());
            }
        });

        // Both panels are looked up before the delete listeners are attached, because all three
        // delete listeners read these fields when clicked.
        this.deleteConfirmationWrapper = (LinearLayout) view.findViewById(R.id.options_fragment_delete_confirmation_wrapper);
        this.viewContainer = (ScrollView) view.findViewById(R.id.options_fragment_view_container);
        this.deleteAccountButton = (Button) view.findViewById(R.id.options_fragment_delete_account_button);
        this.deleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First stage of deletion only: the options list is hidden and the confirmation
                // panel shown, and nothing is sent to the server yet.
                viewContainer.setVisibility(View.GONE);
                deleteConfirmationWrapper.setVisibility(View.VISIBLE);
            }
        });
        this.deleteAccountCancelButton = (Button) view.findViewById(R.id.options_fragment_delete_account_cancel_button);
        this.deleteAccountCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reverses the swap exactly, leaving the account untouched and the options
                // list visible again.
                deleteConfirmationWrapper.setVisibility(View.GONE);
                viewContainer.setVisibility(View.VISIBLE);
            }
        });
        this.deleteAccountConfirmButton = (Button) view.findViewById(R.id.options_fragment_delete_account_confirm_button);
        this.deleteAccountConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the confirm button contacts the server. A true result logs out; false
                // leaves the confirmation panel on screen, and onFail does nothing, so the user
                // gets no feedback in either case.
                UserRepository.getInstance(context).deleteAccount(getBaseActivity(), new ResponseCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        if(data) {
                            logout();
                        }
                    }

                    @Override
                    public void onFail(RestError err) {

                    }
                });
            }
        });

        this.contactButton = (Button) view.findViewById(R.id.options_fragment_contact);
        this.contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = ContactActivity.createIntent(context);
                // The intent built by ContactActivity.createIntent gets FLAG_ACTIVITY_NEW_TASK
                // added before the fragment starts it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        return view;
    }

}
