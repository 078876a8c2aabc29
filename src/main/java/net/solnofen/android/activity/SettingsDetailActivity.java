/*
 * Shows one setting's detail screen: a SettingType passed in the launch intent is read in onCreate
 * and handed to a SettingsDetailFragment, which the base class places in the fragment container.
 * When the intent carries no setting, the activity closes itself at once.
 */
package net.solnofen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.solnofen.android.SettingsDetailFragment;
import net.solnofen.android.helpers.SettingType;

/**
 * An activity showing the detail screen of a single setting.
 */
public class SettingsDetailActivity extends BaseActivity {

    public SettingType detailItem;
    private Fragment fragment;

    public SettingsDetailActivity() {
    }

    /**
     * Stores the setting under the same extra key that onCreate reads back.
     */
    public static Intent createIntent(Context context, SettingType setting) {
        Intent intent = new Intent(context, SettingsDetailActivity.class);
        intent.putExtra("setting_detail_item", setting);
        return intent;
    }

    /**
     * Builds the fragment once and returns the cached instance on later calls.
     */
    @Override
    protected Fragment createFragment() {
        if (fragment == null) {
            fragment = SettingsDetailFragment.newInstance(detailItem);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before the base onCreate, which creates the fragment or restores it (a restored
        // fragment reads detailItem in its own onCreate, during the base onCreate).
        Bundle arguments = getIntent().getExtras();
        if (arguments != null){
            if (arguments.containsKey("setting_detail_item")){
                detailItem = (SettingType) arguments.get("setting_detail_item");
            }
        }
        super.onCreate(savedInstanceState);

        if (detailItem == null){
            finish();
            return;
        }
    }

}
