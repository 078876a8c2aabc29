package net.solnofen.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Shown when the server no longer accepts this version of the app; its only action opens the
 * app's store page.
 */
public class ForcedUpdateFragment extends BaseFragment {

    public static ForcedUpdateFragment newInstance() {
        return new ForcedUpdateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.forced_update_fragment, container, false);
        Button updateButton = v.findViewById(R.id.forced_update_fragment_update_button);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName()));
                // A device without a store app has nothing to open the link with.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return v;
    }

}
