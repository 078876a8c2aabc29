package net.solnofen.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.solnofen.android.helpers.SessionManager;

/**
 * Screen for a blocked account; its only action is logging out back to the preloader.
 */
public class BlockedAccountFragment extends BaseFragment {

    public static BlockedAccountFragment newInstance() {
        return new BlockedAccountFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has no toolbar menu of its own, unlike AnswerQuestionFragment. Not retained: it holds
        // nothing, and a retained instance would keep the destroyed activity as its context.
        setRetainInstance(false);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.blocked_account_fragment, container, false);
        Button logOutButton = v.findViewById(R.id.blocked_account_fragment_logout_button);
        logOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SessionManager.getInstance().logOutToPreloader(context);
            }
        });
        return v;
    }

}
