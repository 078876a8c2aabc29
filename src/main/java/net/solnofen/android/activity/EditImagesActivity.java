/*
 * Screen for editing images: createIntent builds a launch intent with no extras, and
 * createFragment gives BaseActivity a new EditImagesFragment each time it is called.
 */
package net.solnofen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.solnofen.android.EditImagesFragment;

public class EditImagesActivity extends BaseActivity {
    public static Intent createIntent(Context context){
        Intent i = new Intent(context, EditImagesActivity.class);

        return i;
    }


    @Override
    protected Fragment createFragment() {
        return EditImagesFragment.newInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
    }
}
