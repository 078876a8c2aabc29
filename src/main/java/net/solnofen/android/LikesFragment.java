package net.solnofen.android;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.solnofen.android.activity.MainActivity;
import net.solnofen.android.helpers.CommunicationSyncManager;
import net.solnofen.android.helpers.EndlessScrollListener;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.model.ApplicationConstants;
import net.solnofen.android.repository.CommunicationRepository;
import net.solnofen.android.repository.UserRepository;
import net.solnofen.android.rest.domain.response.CommunicationResponse;
import net.solnofen.android.rest.domain.response.UserResponse;

/**
 * MainActivity's likes page: one tab lists the people who liked the user, the other the people
 * the user liked, both read from the local communications a page at a time. Tapping a row opens
 * that profile through MainActivity, with reactions allowed only for people who liked the user.
 */
public class LikesFragment extends BaseFragment {

    private static final int PAGE_SIZE = 20;

    private Button likedYouTabButton;
    private Button youLikedTabButton;
    private RecyclerView likesList;
    private TextView emptyText;

    private List<CommunicationResponse> likes = new ArrayList<>();
    private LikesAdapter adapter = new LikesAdapter();

    /**
     * 0 lists the people who liked the user, 1 the people the user liked.
     */
    private int selectedTab = 0;

    /**
     * Empties the list and loads the first page of the given tab; a new scroll listener is set
     * because the old one keeps the count of the list it was paging.
     */
    private void showTab(int tabIndex) {
        selectedTab = tabIndex;
        likedYouTabButton.setAlpha(tabIndex == 0 ? 1 : (float) 0.5);
        youLikedTabButton.setAlpha(tabIndex == 1 ? 1 : (float) 0.5);

        likes.clear();
        likesList.clearOnScrollListeners();
        likesList.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                loadPage();
            }
        });
        loadPage();
    }

    /**
     * Pages by id, newest first: each page holds the communications with an id below the last one
     * shown.
     */
    private void loadPage() {
        long startFrom = likes.isEmpty() ? Long.MAX_VALUE : likes.get(likes.size() - 1).getId();
        CommunicationRepository repository = CommunicationRepository.getInstance(context);
        if (selectedTab == 0) {
            likes.addAll(repository.getLikedProfiles(PAGE_SIZE, startFrom));
        } else {
            likes.addAll(repository.getLikedByUser(PAGE_SIZE, startFrom));
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(likes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void reload() {
        CommunicationSyncManager.getInstance().whenSynced(new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (isAdded() && likesList != null) {
                    showTab(selectedTab);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.likes_fragment, container, false);

        likedYouTabButton = view.findViewById(R.id.likes_fragment_liked_you_tab_button);
        youLikedTabButton = view.findViewById(R.id.likes_fragment_you_liked_tab_button);
        emptyText = view.findViewById(R.id.likes_fragment_empty_text);
        likesList = view.findViewById(R.id.likes_fragment_list);
        likesList.setLayoutManager(new LinearLayoutManager(context));
        likesList.setAdapter(adapter);

        likedYouTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(0);
            }
        });

        youLikedTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(1);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // In the pager every page is resumed with the activity; only the visible one loads here,
        // and setUserVisibleHint loads a page when it becomes visible.
        if (getUserVisibleHint()) {
            reload();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            reload();
        }
    }

    public class LikesAdapter extends RecyclerView.Adapter<LikesAdapter.LikeViewHolder> {

        public class LikeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView avatar;
            public TextView username;
            public String userId;

            public LikeViewHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.likes_list_cell_avatar);
                username = itemView.findViewById(R.id.likes_list_cell_username);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                try {
                    getHostActivity(MainActivity.class).openProfile(userId, selectedTab == 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public LikeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.likes_list_cell, parent, false);
            return new LikeViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final LikeViewHolder holder, int position) {
            final String userId = likes.get(position).getOtherUserID(context);
            holder.userId = userId;
            holder.username.setText("");
            holder.avatar.setImageResource(R.drawable.no_image);

            UserRepository.getInstance(context.getApplicationContext()).fetchIfFresh(userId, new ResponseCallback<UserResponse>() {
                @Override
                public void onSuccess(UserResponse user) {
                    // The holder may have been bound to another row while the user loaded.
                    if (!userId.equals(holder.userId)) {
                        return;
                    }
                    holder.username.setText(user.getName());
                    if (user.hasProfilePicture()) {
                        Glide.with(context.getApplicationContext())
                                .load(user.getImages().get(0).getUrl())
                                .placeholder(R.drawable.no_image)
                                .override(ApplicationConstants.THUMBNAIL_IMAGE_WIDTH, ApplicationConstants.THUMBNAIL_IMAGE_HEIGHT)
                                .into(holder.avatar);
                    }
                }
            }, true);
        }

        @Override
        public int getItemCount() {
            return likes.size();
        }
    }
}
