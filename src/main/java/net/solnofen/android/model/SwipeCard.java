/*
 * Binds one user profile to a swipeable card in a SwipePlaceHolderView, using PlaceHolderView
 * annotations to inflate the card layout, bind its views and route swipe and click events. When
 * the card is resolved it shows the profile's first image, its name with age, and its location.
 * While the card is dragged it shows the like or dislike overlay. A completed swipe or a tap hands
 * the profile back to the owning SwipeFragment.
 */
package net.solnofen.android.model;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.annotations.Click;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.View;
import com.mindorks.placeholderview.annotations.swipe.SwipeCancelState;
import com.mindorks.placeholderview.annotations.swipe.SwipeIn;
import com.mindorks.placeholderview.annotations.swipe.SwipeInState;
import com.mindorks.placeholderview.annotations.swipe.SwipeOut;
import com.mindorks.placeholderview.annotations.swipe.SwipeOutState;

import net.solnofen.android.R;
import net.solnofen.android.SwipeFragment;
import net.solnofen.android.rest.domain.response.ImageResponse;
import net.solnofen.android.rest.domain.response.UserResponse;

@Layout(R.layout.swipe_card_view)
public class SwipeCard {
    private Context mContext;
    private UserResponse mProfile;
    private SwipePlaceHolderView mSwipeView;
    private SwipeFragment mFragment;
    /**
     * These annotated fields are filled by the library from the inflated layout, so they are still
     * null while the constructor runs.
     */
    @View(R.id.swipe_card_avatar_imageview)
    private ImageView profileImageView;
    @View(R.id.swipe_card_name_textview)
    private TextView nameAgeTxt;
    @View(R.id.swipe_card_location_textview)
    private TextView locationNameTxt;
    @View(R.id.swipe_card_frame)
    private FrameLayout cardViewFrame;

    @View(R.id.swipe_card_overlay_text_like)
    private TextView overlayTextLike;
    @View(R.id.swipe_card_overlay_text_dislike)
    private TextView overlayTextDislike;

    /**
     * The fragment is the only receiver of this card's like, dislike and tap results.
     */
    public SwipeCard(Context context, UserResponse profile, SwipePlaceHolderView swipeView, SwipeFragment fragment) {
        mContext = context;
        mProfile = profile;
        mSwipeView = swipeView;
        mFragment = fragment;

        if (mProfile.getImages() != null && mProfile.getImages().size() > 0) {
            String str = mProfile.getImages().get(0).getUrl();
        }
    }

    @Resolve
    private void onResolved(){
        if (mProfile.getImages() != null && mProfile.getImages().size() > 0) {
            // Loads through the application context, so the request is not tied to one activity.
            // no_image shows while the image loads. With no images, the view keeps what the layout
            // gives it.
            Glide.with(mContext.getApplicationContext()).load(mProfile.getImages().get(0).getUrl()).placeholder(R.drawable.no_image)
                    .into(profileImageView);
        }
        // Produces text of the form name, comma, space, age.
        nameAgeTxt.setText(mProfile.getName() + ", " + mProfile.getAge());
        // A null or empty location leaves the text view as the layout defines it.
        if (mProfile.getLocation() != null && !mProfile.getLocation().equals("")) {
            locationNameTxt.setText(mProfile.getLocation());
        }
    }

    @SwipeCancelState
    private void onSwipeCancelState(){
        // Runs when a drag is released without completing, so both overlays hide again.
        overlayTextDislike.setVisibility(android.view.View.GONE);
        overlayTextLike.setVisibility(android.view.View.GONE);
    }

    @SwipeIn
    private void onSwipeIn(){
        // A completed swipe-in reports the profile as liked (true); onSwipedOut reports the same
        // profile with false.
        mFragment.reactToCard(true, mProfile);
    }

    @SwipeInState
    private void onSwipeInState(){
        overlayTextDislike.setVisibility(android.view.View.GONE);
        overlayTextLike.setVisibility(android.view.View.VISIBLE);
    }

    @SwipeOutState
    private void onSwipeOutState(){
        overlayTextDislike.setVisibility(android.view.View.VISIBLE);
        overlayTextLike.setVisibility(android.view.View.GONE);
    }

    @SwipeOut
    private void onSwipedOut(){
        mFragment.reactToCard(false, mProfile);
    }

    @Click(R.id.swipe_card_frame)
    void showProfileDetail(){
        // Tapping the card frame passes only the profile's ID to the fragment.
        mFragment.openMainTab(mProfile.getId());
    }
}
