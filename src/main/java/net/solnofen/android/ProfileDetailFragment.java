/*
 * Shows another user's profile and lets the viewer react to it. A UserResponse arrives through
 * setUser, and bindProfile copies it into the views found in onCreateView: name and age, an
 * optional description, location, occupation, height and weight text, an image gallery and one row
 * per answer. setUser and view creation can come in either order, so both call bindProfile, and it
 * does nothing until the fragment is attached and has both its views and a user. Like, dislike,
 * message and the block or report dialog all hand the action to the ProfileActivity hosting the
 * fragment.
 */
package net.solnofen.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import net.solnofen.android.activity.ProfileActivity;
import net.solnofen.android.helpers.ConfirmDialog;
import net.solnofen.android.helpers.FragmentListAdapter;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.helpers.SettingType;
import net.solnofen.android.model.ProfileAnswerItem;
import net.solnofen.android.model.User;
import net.solnofen.android.repository.CommunicationRepository;
import net.solnofen.android.rest.domain.enums.UserReaction;
import net.solnofen.android.rest.domain.response.AnswerResponse;
import net.solnofen.android.rest.domain.response.CommunicationResponse;
import net.solnofen.android.rest.domain.response.ImageResponse;
import net.solnofen.android.rest.domain.response.UserResponse;

public class ProfileDetailFragment extends BaseFragment {

    /**
     * Id of the shown user, set by setUser; the report dialog looks up the conversation state with
     * it.
     */
    private String userId;

    private TextView usernameView;
    private TextView descriptionView;
    private TextView locationView;
    private RelativeLayout dislikeWrapper;
    private RelativeLayout likeWrapper;
    private RelativeLayout messageWrapper;
    private LinearLayout locationWrapper;
    private LinearLayout occupationWrapper;
    private TextView occupationView;

    private LinearLayout infoWrapper;
    private TextView infoView;

    private LinearLayout answersContainer;

    private ViewPager galleryPager;
    private CircleIndicator galleryIndicator;

    /**
     * Profile being shown; it stays null until setUser runs, and bindProfile does nothing while it
     * is null.
     */
    private UserResponse user;

    /**
     * Holds one entry per answer row currently in answersContainer, in the same order, so
     * refreshAnswer can find rows by question id.
     */
    private List<ProfileAnswerItem> mAnswerItems = new ArrayList<>();

    private ImageButton reportButton;

    private AlertDialog.Builder adb;

    public static ProfileDetailFragment newInstance() {
        return new ProfileDetailFragment();
    }

    private void bindProfile() {
        // infoView stands in for all the views: it is null until onCreateView has run. This return
        // therefore covers a setUser that comes before the views exist, and one that comes after
        // the host has started finishing.
        if (!isAdded() || context == null || ((Activity) context).isFinishing() || infoView == null || user == null) {
            return;
        }
        // Age is always appended, e.g. age 29 gives "<name>, 29".
        usernameView.setText(user.getName() + ", " + Integer.toString(user.getAge()));

        // Without a description the view keeps whatever text it already had.
        if (user.getDescription() != null) {
            descriptionView.setText(user.getDescription());
        }

        // A null or empty location hides the whole row, not just the text.
        if (user.getLocation() == null || user.getLocation().equals("")) {
            locationWrapper.setVisibility(View.GONE);
        } else {
            locationWrapper.setVisibility(View.VISIBLE);
            locationView.setText(user.getLocation());
        }

        if (user.getOccupation() == null || user.getOccupation().equals("")) {
            occupationWrapper.setVisibility(View.GONE);
        } else {
            occupationWrapper.setVisibility(View.VISIBLE);
            occupationView.setText(user.getOccupation());
        }

        // Height and weight are stored as indexes into the option arrays of the settings screen,
        // with 0 meaning unset; a stored value must be below that array's length.
        List<String> info = new ArrayList<>();
        if (user.getHeight() > 0) {
            // E.g. a height of 3 picks the fourth entry of the height array and puts it into the
            // height format string.
            info.add(getString(R.string.profile_fragment_height_info, getResources().getStringArray(SettingType.HEIGHTSETTING.getArrayResId())[user.getHeight()]));
        }

        if (user.getWeight() > 0) {
            info.add(getString(R.string.profile_fragment_weight_info, getResources().getStringArray(SettingType.WEIGHTSETTING.getArrayResId())[user.getWeight()]));
        }

        // With both values set, the two texts are joined as "<height text>, <weight text>"; with
        // neither set, the row is hidden.
        if (info.isEmpty()) {
            infoWrapper.setVisibility(View.GONE);
        } else {
            String infoStr = TextUtils.join(", ", info);
            infoWrapper.setVisibility(View.VISIBLE);
            infoView.setText(infoStr);
        }


        // Each binding replaces the previous adapter with a new one that holds one image fragment
        // per image; the fragments live in the child fragment manager.
        FragmentListAdapter galleryAdapter = new FragmentListAdapter(getChildFragmentManager());
        for (ImageResponse image : user.getImages()) {
            ProfileImageFragment imageFragment = ProfileImageFragment.newInstance();
            imageFragment.setImageUrl(image.getUrl());
            galleryAdapter.addFragment(imageFragment);
        }
        galleryPager.setAdapter(galleryAdapter);
        // Bound after setAdapter, so the indicator sees the pages just added.
        galleryIndicator.setViewPager(galleryPager);

        // The viewer's own avatar goes to every answer row, alongside the shown user's first
        // image.
        User self = SessionManager.getInstance().getCurrentUser(context.getApplicationContext());
        String userImageUrl = "";
        String selfImageUrl = self.getAvatarURL();
        // The first gallery image serves as the shown user's picture; without one, the rows get no
        // user image URL at all.
        if (user.hasProfilePicture()) {
            userImageUrl = user.getImages().get(0).getUrl();
        }

        // Answer views are rebuilt on each binding, so a second one does not add them twice.
        mAnswerItems.clear();
        answersContainer.removeAllViews();
        // A row that throws while being built is printed and skipped. The remaining answers are
        // still added, and mAnswerItems stays in step with the container.
        for (AnswerResponse a : user.getAnswers()) {
            ViewGroup.LayoutParams params;
            try {
                ProfileAnswerItem item;
                item = new ProfileAnswerItem(context, a);
                if (user.hasProfilePicture()) {
                    item.setUserImageUrl(userImageUrl);
                }
                item.setSelfImageUrl(selfImageUrl);
                params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                mAnswerItems.add(item);
                answersContainer.addView(item, params);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offers block or report, or unblock or report once the viewer has already blocked this user,
     * and passes the choice to the host's react.
     */
    private void showReportDialog() {
        CharSequence[] options = {
                getResources().getString(R.string.user_reaction_block),
                getResources().getString(R.string.user_reaction_report)
        };

        CharSequence[] unblock = {
                getResources().getString(R.string.user_reaction_unblock),
                getResources().getString(R.string.user_reaction_report)
        };

        CommunicationRepository commuRepo = CommunicationRepository.getInstance(context.getApplicationContext());
        CommunicationResponse comm = commuRepo.findByUserId(userId);

        // Without a stored conversation for userId, the user counts as not blocked.
        final boolean blocked = comm != null && comm.getCurrentUserReaction(context.getApplicationContext()).equals(UserReaction.BLOCK);
        if (blocked) {
            options = unblock;
        }

        adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(R.string.user_reaction_title)
                .setCancelable(true)
                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the block or unblock entry, matching the list chosen above;
                        // index 1, report, keeps the default.
                        UserReaction reaction = UserReaction.REPORT;

                        if (which == 0) {
                            if (blocked) {
                                reaction = UserReaction.UNBLOCK;
                            } else {
                                reaction = UserReaction.BLOCK;
                            }
                        }

                        // If the host is not a ProfileActivity or react throws, the error is
                        // printed and the dialog still closes.
                        try {
                            getHostActivity(ProfileActivity.class).react(reaction);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = adb.create();
        alertDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // user and userId survive configuration changes, and the binding in onCreateView rebuilds
        // the new views from them.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // showReportDialog replaces this builder with one for the activity showing the fragment
        // then, since the retained instance outlives the activity it was created with.
        adb = new AlertDialog.Builder(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.profile_fragment_detail, container, false);

        reportButton = (ImageButton) view.findViewById(R.id.profile_fragment_detail_report_button);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportDialog();
            }
        });

        usernameView = (TextView) view.findViewById(R.id.profile_fragment_username_textview);
        descriptionView = (TextView) view.findViewById(R.id.profile_fragment_description_textview);
        dislikeWrapper = (RelativeLayout) view.findViewById(R.id.profile_fragment_dislike_wrapper);
        likeWrapper = (RelativeLayout) view.findViewById(R.id.profile_fragment_like_wrapper);
        messageWrapper = (RelativeLayout) view.findViewById(R.id.profile_fragment_message_wrapper);
        answersContainer = (LinearLayout) view.findViewById(R.id.profile_fragment_detail_answers_container);
        locationView = (TextView) view.findViewById(R.id.profile_fragment_location_textview);
        locationWrapper = (LinearLayout) view.findViewById(R.id.location_wrapper);
        occupationWrapper = (LinearLayout) view.findViewById(R.id.occupation_wrapper);
        occupationView= (TextView) view.findViewById(R.id.profile_fragment_occupation_textview);
        infoWrapper = (LinearLayout) view.findViewById(R.id.profile_info_wrapper);
        infoView = (TextView) view.findViewById(R.id.profile_fragment_info_textview);
        galleryPager = (ViewPager) view.findViewById(R.id.profile_fragment_gallery_viewpager);
        galleryIndicator = (CircleIndicator) view.findViewById(R.id.profile_fragment_gallery_indicator);

        // Like and dislike react as the report dialog does; message likes and opens the
        // conversation. The row shows only where the profile was opened to react.
        View.OnClickListener reactionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ProfileActivity host = getHostActivity(ProfileActivity.class);
                    if (view == messageWrapper) {
                        host.openMessaging(user);
                    } else {
                        host.react(view == likeWrapper ? UserReaction.LIKE : UserReaction.UNLIKE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        likeWrapper.setOnClickListener(reactionListener);
        dislikeWrapper.setOnClickListener(reactionListener);
        messageWrapper.setOnClickListener(reactionListener);
        // Casts without a check, so this fragment needs a ProfileActivity host. When reactions are
        // off, the parent of the like button, which holds the whole reaction row, is hidden.
        if (!((ProfileActivity) getActivity()).allowReaction) {
            ((View) likeWrapper.getParent()).setVisibility(View.GONE);
        }

        // Covers the case where setUser ran before the views existed; if the user comes later,
        // setUser binds instead.
        bindProfile();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Rebinds every row whose answer has the given question id, compared by value, and leaves the
     * others as they are. It does nothing before the views exist.
     */
    public void refreshAnswer(Long questionId) {
        if (answersContainer != null) {
            for (ProfileAnswerItem a : mAnswerItems) {
                if (a.mAnswerResponse.getQuestionId().equals(questionId)) {
                    a.setDataView();
                    a.requestLayout();
                }
            }
        }
    }

    /**
     * Shows the message with an OK button. Confirming closes the host ProfileActivity, and a
     * failure to reach it is only printed.
     */
    public void showError(String message) {
        ConfirmDialog cd;

        cd = new ConfirmDialog(
                context,
                message,
                null,
                getString(R.string.ok),
                new ResponseCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        onConfirmed(result);
                    }

                    public void onConfirmed(Boolean result) {
                        try {
                            getHostActivity(ProfileActivity.class).finish();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        cd.show();
    }

    /**
     * user must be non-null, since its id is read here. Binding happens at once if the views
     * already exist; otherwise onCreateView does it.
     */
    public void setUser(UserResponse user) {
        this.user = user;
        this.userId = user.getId();
        bindProfile();
    }
}
