/*
 * Lets the current user pick one value of a weight or height setting from a list and saves it to
 * the profile. The setting type comes from newInstance or, in onCreate, from the host activity.
 * onCreateView inflates the screen with saving disabled, and populateOptions adds one row per
 * entry of the setting's string array and marks the stored value. Rows report taps through
 * selectOption, and the save button compares the pick with the stored value: it closes at once
 * when nothing changed and otherwise sends an update first.
 */
package net.solnofen.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.solnofen.android.activity.SettingsDetailActivity;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.helpers.SettingType;
import net.solnofen.android.model.SettingsDetailsItem;
import net.solnofen.android.model.User;
import net.solnofen.android.repository.UserRepository;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.UserResponse;

public class SettingsDetailFragment extends BaseFragment {


    public SettingType settingType;

    private LinearLayout optionsList;

    private List<SettingsDetailsItem> items = new ArrayList<>();

    /**
     * Index of the row currently picked, changed by selectOption.
     */
    private int selectedIndex;
    /**
     * Index stored for the user when the rows were built; saveSelection skips the request while
     * the pick still equals it.
     */
    private int savedIndex;

    private TextView titleView;
    private Button saveButton;
    private ImageButton backButton;

    public static SettingsDetailFragment newInstance(SettingType settingType) {
        SettingsDetailFragment fragment = new SettingsDetailFragment();
        fragment.settingType = settingType;
        return fragment;
    }

    private void populateOptions() {
        // Without a setting type or a logged-in user, no rows are added and save stays disabled.
        if (settingType == null) {
            return;
        }

        User user = SessionManager.getInstance().getCurrentUser(context);
        if (user == null) {
            return;
        }

        saveButton.setEnabled(true);
        titleView.setText(settingType.getTitleResId());

        SettingsDetailsItem item;
        String[] options = getResources().getStringArray(settingType.getArrayResId());

        // A retained instance gets new views: the rows of the old ones go.
        items.clear();
        // Each row gets its position as its index, and selectOption relies on this to look rows up
        // in items.
        for (int i = 0; i < options.length; i++) {
            item = new SettingsDetailsItem(context, this, options[i], i);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            optionsList.addView(item, params);
            items.add(item);
        }

        // The stored weight or height is itself an option index, e.g. a stored height of 2 marks
        // the third row. Any other setting type returns before savedIndex is set.
        int index = 0;
        switch (settingType) {
            case WEIGHTSETTING:
                selectOption(user.getWeight());
                index = user.getWeight();
                break;
            case HEIGHTSETTING:
                selectOption(user.getHeight());
                index = user.getHeight();
                break;
            default:
                return;
        }
        savedIndex = index;
    }

    private void saveSelection() {
        // Nothing changed, so the screen reports success and closes without sending a request.
        if (savedIndex == selectedIndex) {
            try {
                Toast.makeText(context, getResources().getString(R.string.settings_updated), Toast.LENGTH_SHORT).show();
                getHostActivity(SettingsDetailActivity.class).finish();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }


        Map<String, String> body = new HashMap<>();
        // Sends the setting's label with the index as text, e.g. picking the third weight row maps
        // the weight label to "2".
        body.put(settingType.getLabel(), String.valueOf(selectedIndex));
        UserRepository.getInstance(context).updateProfile(getBaseActivity(), body, new ResponseCallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse result) {
                onUpdated(result);
            }

            public void onUpdated(UserResponse user) {
                try {
                    Toast.makeText(context, getResources().getString(R.string.settings_updated), Toast.LENGTH_SHORT).show();
                    getHostActivity(SettingsDetailActivity.class).finish();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(RestError error) {

                try {
                    // TODO handle
                    Toast.makeText(context, "failed", Toast.LENGTH_SHORT).show();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Marks only the row whose index equals index. An index that matches no row leaves every row
     * unmarked but is still stored for saving.
     */
    public void selectOption(int index) {
        this.selectedIndex = index;
        for (SettingsDetailsItem i : items) {
            (items.get(i.mAnswerIndex)).setSelectedStatus(i.mAnswerIndex == index);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // The host's setting type replaces any type passed to newInstance. If the host is not a
        // SettingsDetailActivity, the error is printed and the earlier value stays.
        try {
            settingType = ((SettingsDetailActivity) requireHostActivity()).detailItem;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_details_fragment, container, false);

        optionsList = (LinearLayout) view.findViewById(R.id.settings_detail_options_list);
        saveButton = (Button) view.findViewById(R.id.settings_detail_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSelection();
            }
        });

        backButton = (ImageButton) view.findViewById(R.id.go_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getHostActivity(SettingsDetailActivity.class).onBackPressed();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        titleView = (TextView) view.findViewById(R.id.settings_detail_fragment_title);

        // Save stays off until populateOptions finds a setting type and a user.
        saveButton.setEnabled(false);

        populateOptions();

        return view;
    }
}
