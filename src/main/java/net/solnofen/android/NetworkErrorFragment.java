/*
 * Shows a connection or server error message, chosen by a flag, with a button that retries by
 * opening the preloader screen.
 */
package net.solnofen.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.solnofen.android.activity.PreloaderActivity;

public class NetworkErrorFragment extends BaseFragment {

    TextView errorMessage;
    Button tryAgainButton;
    private boolean isServerError;

    /**
     * The flag also goes in the arguments, so a fragment the system recreates from saved state
     * still shows the right message.
     */
    public static NetworkErrorFragment newInstance(boolean isServer)
    {

        NetworkErrorFragment fragment = new NetworkErrorFragment();
        fragment.isServerError = isServer;
        Bundle args = new Bundle();
        args.putBoolean("isServerError", isServer);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // The flag is read from the arguments and not from the field set in newInstance, so an
        // instance rebuilt by the system gets the same value.
        isServerError = getArguments().getBoolean("isServerError");




        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.network_error_fragment, container,
                false);
        errorMessage = (TextView) view.findViewById(R.id.network_error_message);
        int textId;
        // A true flag picks the server error text and a false one picks the connection error text.
        if (isServerError) {
            textId = R.string.server_error_text;
        } else {
            textId = R.string.connection_error_text;
        }
        errorMessage.setText(getResources().getString(textId));
        tryAgainButton = (Button) view.findViewById(R.id.network_error_try_again);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent intent = PreloaderActivity.createIntent(getHostActivity(Activity.class));
                    // SINGLE_TOP keeps a preloader already at the top of the task from being
                    // launched a second time. Any failure to reach the host is only logged.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getHostActivity(Activity.class).startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;



    }



}
