/*
 * Hosts the fragment from AddImageFragment.newInstance, handed to BaseActivity through
 * createFragment; a new fragment is built on every call, and onCreate only runs the base setup.
 */
package net.solnofen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.solnofen.android.AddImageFragment;

public class AddImageActivity extends BaseActivity {

    @Override
    protected Fragment createFragment() {
        return AddImageFragment.newInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
    }

}
