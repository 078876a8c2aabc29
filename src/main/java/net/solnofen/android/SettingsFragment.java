/*
 * Shows the signed-in user's profile from the SessionManager cache and lets them edit search
 * range, occupation and notification settings. onCreateView binds every view and installs
 * listeners that copy slider values into the minAge, maxAge and searchDistance fields. It then
 * calls populateUser to fill the views from the cached user, while loadAvatar fetches the user
 * first when none is cached. saveChanges compares those fields and the switches against the cached
 * user and sends only the differing keys through UserRepository. onResume and setUserVisibleHint
 * fill the screen again once the fragment is both resumed and visible.
 */
package net.solnofen.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.util.HashMap;
import java.util.Map;

import net.solnofen.android.activity.EditImagesActivity;
import net.solnofen.android.activity.GetPremiumActivity;
import net.solnofen.android.activity.MainActivity;
import net.solnofen.android.activity.MyAnswersActivity;
import net.solnofen.android.activity.OptionsActivity;
import net.solnofen.android.activity.ProfileDescriptionActivity;
import net.solnofen.android.activity.SettingsDetailActivity;
import net.solnofen.android.helpers.CompareDialog;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.helpers.SettingType;
import net.solnofen.android.model.User;
import net.solnofen.android.repository.UserRepository;
import net.solnofen.android.rest.domain.enums.Gender;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.UserResponse;
import net.solnofen.android.rest.domain.response.UserType;

/**
 * Fragment showing the user's profile and letting them edit search and notification settings.
 */
public class SettingsFragment extends BaseFragment {

    private RangeSeekBar ageRangeBar;
    private RangeSeekBar distanceRangeBar;
    private EditText occupationEditText;
    private ImageButton settingsMenuButton;
    private ImageButton editImagesButton;
    private ImageView editDescriptionButton;
    private Button showMyAnswersButton;
    private Button saveButton;
    private Switch notificationSwitch;
    private Switch notificationMessagesSwitch;
    private ImageView avatarView;
    private TextView descriptionTextView;
    private TextView usernameTextView;
    private Button premiumButton;
    private TextView memberTypeTextView;
    private TextView weightTextView;
    private TextView heightTextView;
    /**
     * Defaults match the 18 to 85 range given to the age bar. populateUser replaces them only when
     * the user's ages fit that range; otherwise the slider listener sets them.
     */
    private int minAge = 18;
    private int maxAge = 85;
    /**
     * Starts at 0 until populateUser copies the user's distance. saveChanges compares this field,
     * not the bar, against the cached distance.
     */
    private int searchDistance;
    private String occupation;
    private TextView goldMessageTextView;
    /**
     * Request code passed when the image editor is started for a result, so the result comes back
     * to this fragment.
     */
    private static int requestCode = 4001;

    public static SettingsFragment newInstance() {return new SettingsFragment();}

    public SettingsFragment(){
    }

    /**
     * Sends only the fields that differ from the cached user, so an unchanged screen makes no
     * request. Both notification switches call this on every toggle, which also sends any pending
     * edits to age, distance or occupation. Nothing is sent while no user is cached.
     */
    private void saveChanges(){
        // The occupation is read from the text box on every save, so typed text counts without a
        // text listener.
        occupation = occupationEditText.getText().toString();
        boolean reloadMainScreen = false;
        Map<String, String> changes = new HashMap<>();
        User user = SessionManager.getInstance().getCurrentUser(context);
        if (user == null) {
            return;
        }
        // Age and distance changes set reloadMainScreen so the host's discovery list refreshes
        // after a successful update; occupation and notification changes do not.
        if (user.getMinAge() != minAge) {
            changes.put("minAge", String.valueOf(minAge));
            reloadMainScreen = true;
        }
        if (user.getMaxAge() != maxAge) {
            changes.put("maxAge", String.valueOf(maxAge));
            reloadMainScreen = true;
        }
        // A user with no stored occupation always gets the key sent, even when the box is empty,
        // for example "occupation" mapped to "".
        if (user.getOccupation() == null  || !user.getOccupation().equals(occupation) ) {
            changes.put("occupation", occupation);
        }
        if (user.getDistance() != searchDistance) {
            changes.put("searchDistance", String.valueOf(searchDistance));
            reloadMainScreen = true;
        }
        if (user.isNotifEnabled() != notificationSwitch.isChecked()) {
            // Booleans and numbers are sent as strings, so a checked switch becomes "true".
            changes.put("notifEnabled", String.valueOf(notificationSwitch.isChecked()));
        }
        if (user.isNotifEnabledMessages() != notificationMessagesSwitch.isChecked()) {
            changes.put("notifEnabledMessages", String.valueOf(notificationMessagesSwitch.isChecked()));
        }
        if (!changes.isEmpty()) {
            // Copied into a final local so the anonymous callback can capture it.
            final boolean finalReloadMainScreen = reloadMainScreen;
            UserRepository.getInstance(context).updateProfile(getBaseActivity(), changes, new ResponseCallback() {
                public void onUpdated(UserResponse response) {
                    Toast.makeText(context, "Options Updated", Toast.LENGTH_SHORT).show();
                    // Any exception from reaching the host as MainActivity or refreshing it is
                    // printed and swallowed, so a failed refresh does not undo or hide the toast.
                    if (finalReloadMainScreen)
                        try {
                            getHostActivity(MainActivity.class).refreshDiscovery();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                }

                @Override
                public void onFail(RestError error) {
                    Toast.makeText(context, "failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Object response) {
                    // The response is cast to UserResponse, so any other response type throws
                    // ClassCastException here.
                    onUpdated((UserResponse) response);
                }
            });
        }
    }

    /**
     * With retry true and no cached user, fetches the user once, fills the screen with it and
     * calls back with retry false. That second pass cannot loop, and it shows the placeholder if
     * the user is still missing.
     */
    public void loadAvatar(boolean retry){
        User user = SessionManager.getInstance().getCurrentUser(context);
        if (user == null && retry) {
            SessionManager.getInstance().loadUser(context, new ResponseCallback(){
                public void onUserLoaded(UserResponse response){
                    // populateUser reads resources, which needs the fragment attached, so it is
                    // skipped after detach. The avatar pass below still runs.
                    if (isAdded()) populateUser();
                    loadAvatar(false);
                }

                @Override
                public void onSuccess(Object response) {
                    onUserLoaded((UserResponse) response);
                }
            });
        }
        else {
            // The first image's URL is loaded with the no_image placeholder. With no user, no
            // images or no view, the placeholder drawable itself is loaded. The application
            // context ties the load to the app rather than to this fragment.
            RequestBuilder requestBuilder = (user != null && avatarView != null && user.getImages() != null && user.getImages().size() >= 1) ?
                    Glide.with(context.getApplicationContext()).load(user.getImages().get(0).getUrl()).placeholder(R.drawable.no_image)
                    : Glide.with(context.getApplicationContext()).load(R.drawable.no_image);
            requestBuilder.into(avatarView);
        }
    }

    /**
     * Fills every bound view from the cached user and returns without changes when none is cached.
     * Every view except the two range bars is used without a null check, so it must run after
     * onCreateView has bound them.
     */
    public void populateUser(){
        User user = SessionManager.getInstance().getCurrentUser(context);
        if (user == null){
            return;
        }
        if (ageRangeBar != null) {
            ageRangeBar.setRange(18, 85);
            // Both ages must fall within 18 to 85. For example, 20 and 40 move the thumbs and the
            // fields, while a minimum of 16 leaves both at their previous values.
            if (user.getMinAge() >= 18 && user.getMaxAge() <= 85) {
                try {
                    ageRangeBar.setValue((float) user.getMinAge(), (float) user.getMaxAge());
                }catch (IllegalArgumentException e){
                    // values the bar rejects are ignored
                }
                // The fields are updated even when setValue threw, so a later save compares the
                // user's own ages and sends no age change.
                minAge = user.getMinAge();
                maxAge = user.getMaxAge();
            }
            ageRangeBar.setIndicatorTextDecimalFormat("0");
            ageRangeBar.setRangeInterval(1);
        }

        if (user.getDescription() != null) {
            descriptionTextView.setText(user.getDescription());
        }

        // The label stays blank unless a name is present and the age is at least 18; otherwise it
        // reads like "name, 25".
        String username = "";
        if (user.getName() != null && user.getAge() >= 18) {
            username = user.getName() +", "+user.getAge();
        }
        usernameTextView.setText(username);

        if (user.getOccupation() != null) {
            occupationEditText.setText(user.getOccupation());
        }

        // The field takes the user's distance even when it is 0 or less and the bar is not moved,
        // so saveChanges then sees no distance change.
        searchDistance = user.getDistance();
        if (distanceRangeBar != null) {
            if (searchDistance > 0) {
                try {
                    distanceRangeBar.setValue(searchDistance);
                }catch (IllegalArgumentException e){
                    // values the bar rejects are ignored
                }
            }
        }

        // The switches are set before the listeners below are attached, so the first fill does not
        // call saveChanges. On later calls the previous listeners are still attached, and a state
        // change here runs saveChanges.
        notificationSwitch.setChecked(user.isNotifEnabled());
        notificationMessagesSwitch.setChecked(user.isNotifEnabledMessages());

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                saveChanges();
            }
        });

        notificationMessagesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                saveChanges();
            }
        });


        // Weight and height are indexes into the string arrays named by SettingType; a weight of 3
        // shows entry 3. A value outside the array throws ArrayIndexOutOfBoundsException.
        int weight = user.getWeight();
        weightTextView.setText(getResources().getString(R.string.settings_detail_fragment_title_weight)
                + ": " + getResources().getStringArray(SettingType.WEIGHTSETTING.getArrayResId())[weight]);
        int height = user.getHeight();
        heightTextView.setText(getResources().getString(R.string.settings_detail_fragment_title_height)
                + ": " + getResources().getStringArray(SettingType.HEIGHTSETTING.getArrayResId())[height]);

        // Only the PRE user type hides the upgrade button and shows the premium label; every other
        // type, including null, shows the basic label.
        if (UserType.PRE.equals(user.getUserType())){
            premiumButton.setVisibility(View.GONE);
            memberTypeTextView.setText(getResources().getString(R.string.account_type_premium_member));
        }else {
            premiumButton.setVisibility(View.VISIBLE);
            memberTypeTextView.setText(getResources().getString(R.string.account_type_basic_member));
        }

        // A count of 0 or less shows the all-used message instead of a number.
        int goldMessageCount = SessionManager.getInstance().getCurrentUser(context).getGoldMessageLimit();
        if (goldMessageCount > 0) {
            goldMessageTextView.setText(getString(R.string.gold_message_left_count, goldMessageCount));
        }else{
            goldMessageTextView.setText(getString(R.string.gold_message_used_all));
        }
    }

   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add items to the host's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

       View rootView = inflater.inflate(R.layout.settings_fragment, container, false);

        avatarView = (ImageView) rootView.findViewById(R.id.settings_fragment_user_avatar);
        // The avatar view must be bound before this call, because the image is loaded into it.
        loadAvatar(true);

       descriptionTextView = (TextView) rootView.findViewById(R.id.settings_fragment_user_description_tv);
       usernameTextView = (TextView) rootView.findViewById(R.id.settings_fragment_username_textview);
       weightTextView = (TextView) rootView.findViewById(R.id.settings_fragment_weight_textview);
       heightTextView = (TextView) rootView.findViewById(R.id.settings_fragment_height_textview);
       editDescriptionButton = (ImageView) rootView.findViewById(R.id.settings_fragment_edit_description_button);
       View.OnClickListener editDescriptionOnClickListener = new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Intent intent = ProfileDescriptionActivity.createIntent(context);
               // NEW_TASK allows the start from a plain context, which need not be an Activity.
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               context.startActivity(intent);
           }
       };

       editDescriptionButton.setOnClickListener(editDescriptionOnClickListener);
       // The icon and the description text both open the same description editor.
       descriptionTextView.setOnClickListener(editDescriptionOnClickListener);

       editImagesButton = (ImageButton) rootView.findViewById(R.id.settings_fragment_edit_images_button);

       editImagesButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Intent intent = EditImagesActivity.createIntent(context);
               // Started from the fragment rather than the context so the result returns here with
               // requestCode.
               startActivityForResult(intent, requestCode);
           }
       });

       settingsMenuButton = (ImageButton) rootView.findViewById(R.id.settings_fragment_menu_button_settings);
       settingsMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = OptionsActivity.getStartIntent(context);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        occupationEditText = (EditText) rootView.findViewById(R.id.settings_fragment_occupation_edittext);

       ageRangeBar = (RangeSeekBar) rootView.findViewById(R.id.settings_fragment_age_range_bar);
       ageRangeBar.setOnRangeChangedListener(new OnRangeChangedListener() {
           @Override
           public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
               // The floats are truncated, for example 24.7 becomes 24. isFromUser is ignored, so
               // values set in code, such as by populateUser, also update the fields.
               minAge = (int) min;
               maxAge = (int) max;
           }

           @Override
           public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

           }

           @Override
           public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

           }
       });

        distanceRangeBar = (RangeSeekBar) rootView.findViewById(R.id.settings_fragment_distance_range_bar);
        distanceRangeBar.setIndicatorTextDecimalFormat("0");
        // The distance bar spans 50 to 550, and 550 is shown as the everywhere label. The age
        // range is set here and again in populateUser.
        distanceRangeBar.setRange(50, 550);
        ageRangeBar.setRange(18, 85);
        distanceRangeBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // Only the left value is read. For example, 120 shows "120", and 550 shows the
                // everywhere string instead of a number.
                searchDistance = (int)min;
                if (searchDistance == 550) {
                    distanceRangeBar.getLeftSeekBar().setIndicatorText(context.getResources().getString(R.string.options_fragment_distance_range_everywhere));
                } else {
                    distanceRangeBar.getLeftSeekBar().setIndicatorText(String.valueOf(searchDistance));
                }
            }

            @Override public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) { }

            @Override public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) { }
        });

        notificationSwitch = (Switch) rootView.findViewById(R.id.settings_fragment_notification_switch);
        notificationMessagesSwitch = (Switch) rootView.findViewById(R.id.settings_fragment_notification_switch_messages);

        saveButton = (Button) rootView.findViewById(R.id.settings_fragment_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends every pending difference at once, the same path the notification switches
                // use.
                saveChanges();
            }
        });

       showMyAnswersButton = (Button) rootView.findViewById(R.id.settings_fragment_show_my_answers);
       showMyAnswersButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Intent intent = MyAnswersActivity.getStartIntent(context);
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               startActivity(intent);
           }
       });

       RelativeLayout weightContainer = (RelativeLayout) rootView.findViewById(R.id.settings_fragment_weight_container);
       weightContainer.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // The weight and height rows open one detail screen, told which setting to edit by
               // the SettingType passed in.
               Intent intent = SettingsDetailActivity.createIntent(context, SettingType.WEIGHTSETTING);
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               startActivity(intent);
           }
       });

       RelativeLayout heightContainer = (RelativeLayout) rootView.findViewById(R.id.settings_fragment_height_container);
       heightContainer.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Intent intent = SettingsDetailActivity.createIntent(context, SettingType.HEIGHTSETTING);
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               startActivity(intent);
           }
       });

       premiumButton = (Button) rootView.findViewById(R.id.linkToPremium);
       premiumButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Intent intent = GetPremiumActivity.createIntent(context);
               // setFlags replaces any flags already on the intent with NEW_TASK alone. The intent
               // is handed to the dialog with the buy button text rather than started here.
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               CompareDialog compareDialog = new CompareDialog(context, R.layout.dialog_premium_compare, intent, getString(R.string.buy_premium_button_text),null);
               // The limit labels are looked up in the dialog's content view and filled before
               // show, so the dialog opens with the gender-specific text.
               TextView basicLimit = (TextView) compareDialog.contentView.findViewById(R.id.premium_compare_daily_message_limit_basic);
               TextView premiumLimit = (TextView) compareDialog.contentView.findViewById(R.id.premium_compare_daily_message_limit_premium);
               // Without a cached user or gender, the male limits are shown.
               User user = SessionManager.getInstance().getCurrentUser(context);
               if (user != null && Gender.FEMALE.equals(user.getGender())) {
                   basicLimit.setText(getString(R.string.premium_compare_daily_message_limit_basic_female));
                   premiumLimit.setText(getString(R.string.premium_compare_daily_message_limit_premium_female));
               } else {
                   basicLimit.setText(getString(R.string.premium_compare_daily_message_limit_basic_male));
                   premiumLimit.setText(getString(R.string.premium_compare_daily_message_limit_premium_male));
               }
               compareDialog.show();
           }
       });

       memberTypeTextView = (TextView) rootView.findViewById(R.id.settings_fragment_member_type_textview);

       goldMessageTextView = (TextView) rootView.findViewById(R.id.settings_fragment_gold_message_textview);

       // Runs last because populateUser uses the member type, gold message and other views bound
       // just above.
       populateUser();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A page that is resumed but not visible is not filled again. setUserVisibleHint calls
        // back in here when it becomes visible.
        if (!getUserVisibleHint()) return;

        populateUser();
        loadAvatar(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers a page that was already resumed and then becomes visible. Calling onResume
        // directly also runs super.onResume again. Before the page is resumed, the normal onResume
        // does the refresh.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }
}
