/*
 * Binds a list of ConversationSummary objects into RecyclerView rows that show the other user's
 * name, avatar, a match flag and an unread marker, and opens MessagingActivity for a tapped row.
 * The list given to the constructor is used directly, so the adapter and its caller share it;
 * addConversationSummary changes it and sends the matching notify calls. Each bind first refreshes
 * the summary's communication from CommunicationRepository when a stored copy exists, so rows show
 * the repository's state rather than only the data first passed in.
 */
package net.solnofen.android.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import net.solnofen.android.R;
import net.solnofen.android.activity.MessagingActivity;
import net.solnofen.android.repository.CommunicationRepository;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.rest.domain.response.CommunicationResponse;

/**
 Adapts the conversation summaries for the matches list.
 */
public class MatchesAdapter extends RecyclerView.Adapter<MatchesAdapter.ViewHolder> {

    /**
     * Shared with the constructor's caller; every position indexes into it, and changes made
     * outside this adapter need their own notify call.
     */
    private List<ConversationSummary> mData;

    private Context mContext;

    /**
     * ViewHolder for conversation list items.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Assigned at the end of onBindViewHolder and read by onClick; because holders are
         * recycled, it always points to the summary bound last.
         */
        public ConversationSummary mConversation;

        public ImageView mAvatarImageView;

        public CircleImageView mAvatarImageViewBorder;

        public TextView mUsernameTextView;

        public RelativeLayout mMatchFlag;

        public ViewHolder(View itemView) {
            super(itemView);
            mAvatarImageView = itemView.findViewById(R.id.conversations_list_view_avatar);
            mAvatarImageViewBorder = itemView.findViewById(R.id.conversations_list_view_avatarborder);
            mUsernameTextView = itemView.findViewById(R.id.conversations_list_view_username);
            mMatchFlag = itemView.findViewById(R.id.conversations_list_view_match_flag);
            // The whole row is the click target, and the holder itself is the listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = MessagingActivity.getStartIntent(mContext, mConversation);
            mContext.startActivity(intent);
        }

    }

    public MatchesAdapter(Context mContext, List<ConversationSummary> data) {
        mData = data;
        this.mContext = mContext;
    }

    /**
     * Adds or replaces conversation in the list.
     *
     * @param conversationSummary to add or replace
     */
    public void addConversationSummary(ConversationSummary conversationSummary) {
        // indexOf relies on ConversationSummary.equals, so a summary whose communication id is
        // already listed is found. Example: list [A,B,C] and B' with B's id gives oldIndex 1; B'
        // is moved to the front, giving [B',A,C], and notifyItemMoved(1,0) plus
        // notifyItemChanged(0) animate the move and rebind the row.
        int oldIndex = mData.indexOf(conversationSummary);
        if (oldIndex >= 0) {
            mData.set(oldIndex, conversationSummary);
            mData.remove(oldIndex);
            mData.add(0, conversationSummary);
            notifyItemMoved(oldIndex, 0);
            notifyItemChanged(0);
        } else {
            // An unknown conversation is prepended, so the newest addition is always at the top.
            mData.add(0, conversationSummary);
            notifyItemInserted(0);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ConversationSummary conversationSummary = mData.get(position);

        // The name is set only when the other user is present; otherwise the row keeps any name
        // left by a recycled holder.
        if (conversationSummary.getOtherUser() != null) {
            holder.mUsernameTextView.setText(conversationSummary.getOtherUser().getName());
        }

        // Without a communication the bind stops here: the match flag, unread border and avatar
        // keep whatever the recycled holder last showed, and mConversation is not updated.
        if (conversationSummary.getCommunicationResponse() == null) {
            return;
        }

        CommunicationResponse newCommunication;
        // Looks up the latest stored copy by id. If one is found it replaces the communication
        // inside the shared list item, so binding also updates the data.
        CommunicationRepository communicationRepository = CommunicationRepository.getInstance(mContext);
        newCommunication = communicationRepository.findById(conversationSummary.getCommunicationResponse().getId());
        if (newCommunication != null) {
            conversationSummary.setCommunicationResponse(newCommunication);
        }

        conversationSummary.getCommunicationResponse().getStarter().equals(SessionManager.getInstance().getCurrentUser(mContext).getUserID());

        // GONE takes the flag out of the layout, while the unread border below uses INVISIBLE,
        // which keeps its space.
        if (conversationSummary.getCommunicationResponse().isMatch()) {
            holder.mMatchFlag.setVisibility(View.VISIBLE);
        } else {
           holder.mMatchFlag.setVisibility(View.GONE);
        }

        // Unread rows get the visible border and a bold name; read rows hide the border and
        // restore normal weight, which recycled rows need.
        if (!conversationSummary.getCommunicationResponse().isReadByUser()) {
            holder.mAvatarImageViewBorder.setVisibility(View.VISIBLE);
            holder.mUsernameTextView.setTypeface(null, Typeface.BOLD);
        } else {
            holder.mAvatarImageViewBorder.setVisibility(View.INVISIBLE);
            holder.mUsernameTextView.setTypeface(null, Typeface.NORMAL);
        }


        if (!conversationSummary.getCommunicationResponse().isReadByUser()) {
            holder.mAvatarImageViewBorder.setVisibility(View.VISIBLE);
        } else {
            holder.mAvatarImageViewBorder.setVisibility(View.INVISIBLE);
        }

        // Only the first image becomes the avatar. When there are no images (or no other user) the
        // placeholder is set directly, so a recycled row does not keep another user's picture.
        if(conversationSummary.getOtherUser() != null && conversationSummary.getOtherUser().getImages() != null && !conversationSummary.getOtherUser().getImages().isEmpty()) {
            String urlAvatar = conversationSummary.getOtherUser().getImages().get(0).getUrl();
            // The load is tied to the application context, so it is not bound to an activity's
            // lifecycle.
            Glide
                    .with(mContext.getApplicationContext())
                    .load(urlAvatar)
                    .placeholder(R.drawable.no_image)
                    .override(ApplicationConstants.THUMBNAIL_IMAGE_WIDTH, ApplicationConstants.THUMBNAIL_IMAGE_HEIGHT).into(holder.mAvatarImageView);
        } else {
            holder.mAvatarImageView.setImageResource(R.drawable.no_image);
        }

        // Set last so that a tap opens the conversation with its refreshed communication.
        holder.mConversation = conversationSummary;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = inflater.inflate(R.layout.conversations_matches_cell, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

}
