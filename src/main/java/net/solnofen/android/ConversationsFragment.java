/*
 * Shows the signed-in user's conversations as two lists: a horizontal row of matches that have no
 * messages yet, and a vertical list of conversations that have messages. When there are no stored
 * conversations, a placeholder is shown instead. Once the communication sync manager reports
 * synced, loadConversations clears both lists, reads stored conversations and fetches each other
 * user, then routes every completed summary through addSummary, which picks the list and toggles
 * list and title visibility. The inner adapter binds rows and loads avatars through Glide. Row
 * taps open messaging or profiles through the host MainActivity, and a block, unblock and report
 * dialog updates or removes rows on success.
 */
package net.solnofen.android;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.solnofen.android.activity.MainActivity;
import net.solnofen.android.helpers.CommunicationSyncManager;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.model.ApplicationConstants;
import net.solnofen.android.model.ConversationSummary;
import net.solnofen.android.model.MatchesAdapter;
import net.solnofen.android.model.User;
import net.solnofen.android.repository.CommunicationRepository;
import net.solnofen.android.repository.UserRepository;
import net.solnofen.android.rest.domain.enums.UserReaction;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.CommunicationResponse;
import net.solnofen.android.rest.domain.response.UserResponse;

public class ConversationsFragment extends BaseFragment implements View.OnClickListener {
    private TextView matchTitle;
    private TextView messagesTitle;
    /**
     * Built in onCreate but replaced by showReactionDialog on every call, so the instance from
     * onCreate is never what gets shown.
     */
    AlertDialog.Builder dialogBuilder;
    public ConversationsAdapter adapter;
    public MatchesAdapter matchesAdapter;
    private RecyclerView conversationsList;
    private RecyclerView matchesList;

    private User currentUser;
    /**
     * Handed to MatchesAdapter in onCreate and cleared by loadConversations before each reload.
     */
    private List<ConversationSummary> matches = new ArrayList<ConversationSummary>();
    /**
     * ConversationsAdapter keeps this exact list object as its summaries, so clearing or editing
     * it here changes what the adapter shows.
     */
    private List<ConversationSummary> conversationSummaries = new ArrayList<ConversationSummary>();
    private Button emptyListButton;
    RelativeLayout noConversationWrapper;

    /**
     * Clicks on the fragment itself do nothing; the empty-list button, rows and avatars each set
     * their own listeners.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps both adapters and their lists across configuration changes,
        // while onCreateView rebuilds the views and reattaches the same adapters.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        dialogBuilder = new AlertDialog.Builder(getContext());
        adapter = new ConversationsAdapter(conversationSummaries);
        // The adapters are created here, while the fragment is attached, because
        // ConversationsAdapter reads string resources in its field initializers.
        matchesAdapter = new MatchesAdapter(context, matches);
        currentUser = SessionManager.getInstance().getCurrentUser(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.conversations_fragment, container, false);
        matchTitle = view.findViewById(R.id.conversations_fragment_match_title_textview);
        messagesTitle = view.findViewById(R.id.conversations_fragment_messages_title_textview);

        conversationsList = view.findViewById(R.id.conversations_fragment_rlistview);
        // If the host cannot be obtained as a MainActivity, the exception is printed and the list
        // keeps no layout manager, so RecyclerView lays out no rows.
        try {
            conversationsList.setLayoutManager(new LinearLayoutManager(getHostActivity(MainActivity.class)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        conversationsList.setAdapter(adapter);

        matchesList = view.findViewById(R.id.conversations_fragment_matches_list);
        try {
            // Horizontal and not reversed, so match avatars scroll sideways in insertion order.
            matchesList.setLayoutManager(new LinearLayoutManager(getHostActivity(MainActivity.class), LinearLayoutManager.HORIZONTAL,
                    false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        matchesList.setAdapter(matchesAdapter);
        noConversationWrapper = view.findViewById(R.id.no_conversation_wrapper);
        emptyListButton = view.findViewById(R.id.conversations_fragment_empty_list_button);
        // Switches the host's bottom navigation to the first tab, leaving the empty conversations
        // screen.
        emptyListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getHostActivity(MainActivity.class).bottomNavigation.setCurrentItem(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Loading waits for the sync manager's callback instead of reading the repository at once,
        // so the list is built from synced data.
        CommunicationSyncManager.getInstance().whenSynced(new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                loadConversations();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips reloading while the page is not visible to the user; setUserVisibleHint calls
        // onResume again once the page becomes visible.
        if (!getUserVisibleHint()) {
            return;
        }
        CommunicationSyncManager.getInstance().whenSynced(new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                loadConversations();
            }
        });
    }

    /**
     * Rebuilds both lists from the repository; each summary reaches the screen only when its
     * other-user fetch succeeds.
     */
    private void loadConversations() {
        // Clearing and notifying first removes stale rows, so summaries added by the fetch
        // callbacks do not duplicate earlier ones.
        conversationSummaries.clear();
        matches.clear();
        adapter.notifyDataSetChanged();
        matchesAdapter.notifyDataSetChanged();
        final List<CommunicationResponse> communications = CommunicationRepository.getInstance(
                context.getApplicationContext()).getConversations();
        // A null or empty result shows the no-conversation placeholder and starts no fetches.
        if (communications != null && communications.size() > 0) {
            showConversations(true);
            for (int i = 0; i < communications.size(); i++) {
                final ConversationSummary summary = new ConversationSummary();
                summary.setCommunicationResponse(communications.get(i));
                // Copied into a final local so the anonymous callback can compare it against the
                // last position.
                final int index = i;
                // Because insertSummary puts each summary at position 0, the final order follows
                // callback order: if A, B and C complete in that order, the list reads C, B, A.
                UserRepository.getInstance(context.getApplicationContext()).fetchIfFresh(
                        communications.get(i).getOtherUserID(context.getApplicationContext()),
                        new ResponseCallback<UserResponse>() {
                            @Override
                            public void onSuccess(UserResponse response) {
                                summary.setOtherUser(response);
                                addSummary(summary);
                            }

                            @Override
                            public void onFail(RestError error) {
                                System.out.println(error);
                                if (index == communications.size() - 1)
                                    adapter.notifyDataSetChanged();
                            }
                        }, false);
            }
        } else {
            showConversations(false);
        }
        // The host registers for socket notifications right after the fetches are started, not
        // after their callbacks run.
        try {
            getHostActivity(MainActivity.class).register();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the conversation list and the no-conversation wrapper, so exactly one of them is
     * visible.
     */
    private void showConversations(boolean show) {
        if (show) {
            conversationsList.setVisibility(View.VISIBLE);
            noConversationWrapper.setVisibility(View.GONE);
        } else {
            conversationsList.setVisibility(View.GONE);
            noConversationWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A match whose last messager is null or an empty string goes to the matches row; every other
     * summary goes to the conversation list. For example, a new match with no messages makes the
     * match row and its title visible, while the conversation list and messages title stay hidden
     * if that adapter is still empty.
     */
    public void addSummary(final ConversationSummary summary) {
        if (summary.getCommunicationResponse().isMatch() && (summary.getCommunicationResponse().getLastMessager() ==
                null ||
                summary.getCommunicationResponse().getLastMessager().equals(""))) {
            matchesAdapter.addConversationSummary(summary);
        } else {
            adapter.insertSummary(summary);
        }

        // Visibility is recomputed after every addition, so each title appears only while its list
        // has at least one item.
        if (matchesAdapter.getItemCount() <= 0) {
            matchesList.setVisibility(View.GONE);
            matchTitle.setVisibility(View.GONE);
        } else {
            matchesList.setVisibility(View.VISIBLE);
            matchTitle.setVisibility(View.VISIBLE);
        }

        if (adapter.getItemCount() <= 0) {
            conversationsList.setVisibility(View.GONE);
            messagesTitle.setVisibility(View.GONE);
        } else {
            conversationsList.setVisibility(View.VISIBLE);
            messagesTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lets callers that already hold both the conversation and the other user add a row without
     * another fetch.
     */
    public void addConversation(CommunicationResponse communication, UserResponse otherUser) {
        final ConversationSummary summary = new ConversationSummary();
        summary.setCommunicationResponse(communication);
        summary.setOtherUser(otherUser);
        addSummary(summary);
    }

    /**
     * Calling onResume here lets a page that becomes visible while already resumed reload, since
     * onResume returns early while the hint is false.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    public class ConversationsAdapter extends RecyclerView.Adapter {

        /**
         * The same list object the fragment passes in, so removals in the dialog callback also
         * change the fragment's conversationSummaries.
         */
        private List<ConversationSummary> summaries;
        /**
         * The dialog handler maps item 0 to block or unblock and item 1 to report, so both arrays
         * must keep this order.
         */
        private CharSequence[] blockOptions = new CharSequence[]{
                getResources().getString(R.string.user_reaction_block),
                getResources().getString(R.string.user_reaction_report)
        };
        private CharSequence[] unblockOptions = new CharSequence[]{
                getResources().getString(R.string.user_reaction_unblock),
                getResources().getString(R.string.user_reaction_report)
        };

        /**
         * Holds one row's views; summary is assigned at the end of binding and is what a row click
         * passes to messaging.
         */
        public class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView avatar;
            public CircleImageView avatarBorder;
            public TextView username;
            public TextView lastMessage;
            public TextView updateTime;
            public RelativeLayout matchFlag;
            public ConversationSummary summary;
            public ImageButton moreOptionsButton;

            public ConversationViewHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.conversations_list_view_avatar);
                avatarBorder = itemView.findViewById(R.id.conversations_list_view_avatarborder);
                username = itemView.findViewById(R.id.conversations_list_view_username);
                lastMessage = itemView.findViewById(R.id.conversations_list_view_last_message);
                updateTime = itemView.findViewById(R.id.conversations_list_view_update_time);
                matchFlag = itemView.findViewById(R.id.conversations_list_view_match_flag);
                moreOptionsButton = itemView.findViewById(R.id.more_options);
                // The whole row is the click target; the avatar and the more-options button get
                // separate listeners during binding.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                try {
                    getHostActivity(MainActivity.class).openMessaging(summary);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        public ConversationsAdapter(List<ConversationSummary> summaries) {
            this.summaries = summaries;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.conversations_list_cell, parent, false);

            return new ConversationViewHolder(itemView);
        }

        /**
         * Binds one row: it refreshes the other user for the top rows, re-reads the stored
         * conversation, then fills text, flags, styling, avatar and listeners.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ConversationSummary summary = summaries.get(position);
            // Only positions 0 to 4 refetch the other user; on success, the updated user is stored
            // and the avatar is reloaded into this holder.
            if (position < 5) {
                UserRepository.getInstance(context.getApplicationContext()).fetchIfFresh(
                        summary.getOtherUser().getId(),
                        new ResponseCallback<UserResponse>() {
                            @Override
                            public void onSuccess(UserResponse response) {
                                summary.setOtherUser(response);
                                loadAvatar((ConversationViewHolder) holder, summary);
                            }

                            @Override
                            public void onFail(RestError error) {
                            }
                        }, true);
            }

            if (summary.getOtherUser() != null) {
                ((ConversationViewHolder) holder).username.setText(summary.getOtherUser().getName());
            }
            if (summary.getCommunicationResponse() == null) {
                return;
            }

            // Re-reading by id makes the row show the repository's latest state, such as a newer
            // last message, rather than the copy captured at load time.
            CommunicationResponse updatedConversation = CommunicationRepository.getInstance(context)
                    .findById(summary.getCommunicationResponse().getId());

            if (updatedConversation != null)
                summary.setCommunicationResponse(updatedConversation);

            // Previews longer than 20 characters are cut to 20 and get "..." appended: a
            // 25-character message shows its first 20 characters plus "...", while a message of
            // exactly 20 characters is shown whole.
            if (summary.getCommunicationResponse().getLastMessager() != null && summary.getCommunicationResponse().getLastMessage() != null) {
                String msg = summary.getCommunicationResponse().getLastMessage();
                String appendToMessage = msg.length() > 20 ? "..." : "";
                msg = msg.length() > 20 ? msg.substring(0, 20) : msg;
                msg += appendToMessage;
                ((ConversationViewHolder) holder).lastMessage.setText(msg);

                ((ConversationViewHolder) holder).updateTime.setText(
                        summary.getCommunicationResponse().getPrettyLastMessageTime());
            }


            // Compares the conversation's starter with the signed-in user's id; this decides which
            // side's reaction the options button reads.
            final boolean isStarter = summary.getCommunicationResponse().getStarter().equals(
                    SessionManager.getInstance().getCurrentUser(
                            ConversationsFragment.this.getContext()
                    ).getUserID()
            );


            if (summary.getCommunicationResponse().isMatch()) {
                ((ConversationViewHolder) holder).matchFlag.setVisibility(View.VISIBLE);
            } else {
                ((ConversationViewHolder) holder).matchFlag.setVisibility(View.GONE);
            }
            // Unread conversations get the avatar border and bold text; INVISIBLE rather than GONE
            // keeps the border's space so read and unread rows line up.
            if (!summary.getCommunicationResponse().isReadByUser()) {
                ((ConversationViewHolder) holder).avatarBorder.setVisibility(View.VISIBLE);
                ((ConversationViewHolder) holder).username.setTypeface(null, Typeface.BOLD);
                ((ConversationViewHolder) holder).lastMessage.setTypeface(null, Typeface.BOLD);
            } else {
                ((ConversationViewHolder) holder).avatarBorder.setVisibility(View.INVISIBLE);
                ((ConversationViewHolder) holder).username.setTypeface(null, Typeface.NORMAL);
                ((ConversationViewHolder) holder).lastMessage.setTypeface(null, Typeface.NORMAL);
            }

            loadAvatar((ConversationViewHolder) holder, summary);

            ((ConversationViewHolder) holder).moreOptionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the current user started the conversation and the starter reaction is
                    // BLOCK, isBlocked is true and the dialog offers unblock; otherwise the
                    // counter reaction is checked instead.
                    boolean isBlocked = isStarter ? summary.getCommunicationResponse().getStarterReaction()
                            == UserReaction.BLOCK : summary.getCommunicationResponse().getCounterReaction() ==
                            UserReaction.BLOCK;
                    showReactionDialog(isBlocked, summary.getOtherUser().getId());
                }
            });

            ((ConversationViewHolder) holder).avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        getHostActivity(MainActivity.class).openProfile(summary.getOtherUser().getId(), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ((ConversationViewHolder) holder).summary = summary;
        }

        /**
         * Uses the other user's first image at thumbnail size with a placeholder while loading;
         * with no images, it sets the placeholder directly.
         */
        private void loadAvatar(ConversationViewHolder holder, ConversationSummary summary) {
            if (summary.getOtherUser().getImages() != null &&
                    !summary.getOtherUser().getImages().isEmpty()) {

                String imageUrl = summary.getOtherUser().getImages().get(0).getUrl();
                Glide.with(context.getApplicationContext())
                        .load(
                                imageUrl
                        ).placeholder(
                        R.drawable.no_image
                ).override(ApplicationConstants.THUMBNAIL_IMAGE_WIDTH, ApplicationConstants.THUMBNAIL_IMAGE_HEIGHT).into(
                        holder.avatar
                );
            } else {
                holder.avatar.setImageResource(R.drawable.no_image);
            }
        }

        /**
         * Offers unblock or block plus report for the other user, sends the chosen reaction, and
         * updates the matching row when the request succeeds.
         */
        private void showReactionDialog(final boolean isBlocked, final String otherUserId) {
            final CharSequence[] options = isBlocked ? unblockOptions : blockOptions;
            // The builder is made again on every call, for the activity showing the list now (the
            // retained instance outlives the one it was created with), so the title, buttons and
            // items always reflect the latest click before the dialog is created.
            dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle(R.string.user_reaction_title)
                    .setCancelable(true)
                    .setNeutralButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                    .setItems(options,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    final UserReaction chosen;
                                    final int messageId;
                                    // Item 0 is block or unblock depending on isBlocked; any other
                                    // index is report, and each choice carries its own success
                                    // message.
                                    if (which == 0) {
                                        if (isBlocked) {
                                            chosen = UserReaction.UNBLOCK;
                                            messageId = R.string.user_unblocked_success;
                                        } else {
                                            chosen = UserReaction.BLOCK;
                                            messageId = R.string.user_blocked_success;

                                        }
                                    } else {
                                        chosen = UserReaction.REPORT;
                                        messageId = R.string.user_report_success;
                                    }
                                    // Sends the reaction for the other user's id; the row update
                                    // and alert happen only in the success callback.
                                    CommunicationRepository.getInstance(context).react(
                                            otherUserId,
                                            chosen,
                                            getBaseActivity(),
                                            new ResponseCallback<CommunicationResponse>() {
                                                @Override
                                                public void onSuccess(CommunicationResponse response) {
                                                    // Finds the row whose conversation id matches the
                                                    // response and stores the new response; breaking
                                                    // right after a removal avoids continuing the
                                                    // for-each over a list it just changed, which would
                                                    // throw ConcurrentModificationException.
                                                    for (ConversationSummary summary : summaries) {
                                                        if (summary.getCommunicationResponse().getId()
                                                                .equals(response.getId())) {
                                                            summary.setCommunicationResponse(response);
                                                            if (chosen.equals(UserReaction.REPORT)) {
                                                                summaries.remove(summaries.indexOf(summary));
                                                                adapter.notifyDataSetChanged();
                                                            }
                                                            break;
                                                        }
                                                    }
                                                    // The success alert is shown whether or not a
                                                    // matching row was found.
                                                    ConversationsFragment.this.showAlert(messageId);
                                                }

                                                // A failed reaction leaves the rows unchanged and
                                                // shows no message.
                                                @Override
                                                public void onFail(RestError error) {
                                                }
                                            }
                                    );
                                    // The dialog closes as soon as the request is sent, without
                                    // waiting for its result.
                                    dialog.dismiss();
                                }
                            });
            dialogBuilder.create().show();
        }

        /**
         * Puts a summary at the top of the list, either moving an existing equal entry or
         * inserting a new one, and makes the list visible.
         */
        public void insertSummary(ConversationSummary summary) {
            ConversationsFragment.this.showConversations(true);
            // indexOf matches through ConversationSummary's equals, so the entry found may be an
            // older object that represents the same conversation.
            int pastSummaryPosition = summaries.indexOf(summary);
            if (pastSummaryPosition >= 0) {
                summaries.set(pastSummaryPosition, summary); // replacing with a newer version
                summaries.remove(pastSummaryPosition);
                // An entry found at position 3 moves to 0 and entries 0 to 2 shift down one;
                // notifyItemChanged(0) then rebinds it so the new content shows.
                summaries.add(0, summary);
                notifyItemMoved(pastSummaryPosition, 0);
                notifyItemChanged(0);
            } else {
                // An unseen summary is always inserted at position 0, so the newest arrival
                // appears first.
                summaries.add(0, summary);
                notifyItemInserted(0);
            }
        }

        /**
         * The count comes straight from the shared list, so addSummary's visibility checks see
         * each insert or removal at once.
         */
        @Override
        public int getItemCount() {
            return summaries.size();
        }
    }
}
