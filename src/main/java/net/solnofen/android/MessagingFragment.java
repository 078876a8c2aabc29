/*
 * Shows one conversation as a chat screen: messages sit in a single newest-first list that the
 * adapter shares and a reversed RecyclerView draws from the bottom up. Each resume reloads the
 * cached messages from MessageRepository, then fetches newer ones from the server and puts them in
 * front, while scrolling up pages older cached ones onto the end. A send goes through
 * onSendClicked, which checks the unlock rule and the gold message allowance, then through
 * sendMessage, which posts the text and puts the returned last message at index 0. Placeholder
 * rows with negative types carry notices, and some server error codes turn messaging off through a
 * shared flag.
 */
package net.solnofen.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.solnofen.android.activity.GetPremiumActivity;
import net.solnofen.android.activity.MessagingActivity;
import net.solnofen.android.helpers.ConfirmDialog;
import net.solnofen.android.helpers.EndlessScrollListener;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.model.ConversationSummary;
import net.solnofen.android.model.User;
import net.solnofen.android.repository.CommunicationRepository;
import net.solnofen.android.repository.MessageRepository;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.CollectionData;
import net.solnofen.android.rest.domain.response.CommunicationResponse;
import net.solnofen.android.rest.domain.response.MessageResponse;

import org.ocpsoft.prettytime.PrettyTime;

public class MessagingFragment extends BaseFragment {
    private RecyclerView messageRecyclerView;
    private MessageAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ImageButton backButton;
    private Button profileButton;
    private EditText messageInput;
    private ImageButton sendButton;
    /**
     * Index 0 holds the newest message. The adapter holds this same list object, so the list is
     * only cleared and changed in place, never reassigned, and each change is followed by a
     * matching notify call.
     */
    private List<MessageResponse> messages = new ArrayList<>();
    private boolean isLoading = false;
    private String otherUserId = "";
    private boolean isFirstPageLoad = true;
    /**
     * Cleared once a cache page comes back empty, and after that scroll paging stops for this
     * fragment instance.
     */
    private boolean canLoadMore = true;
    /**
     * Read by sendMessage. Turning it off does not disable the input views; it only makes the next
     * send show the locked dialog instead of posting.
     */
    private boolean isMessagingEnabled = true;
    /**
     * Messages parked here are appended to the end of the list after each cache page and after
     * every server fetch, whether it succeeds or fails.
     */
    private List<MessageResponse> pendingMessages = new ArrayList<>();

    /**
     * Formats each row's timestamp as relative text in the device locale.
     */
    PrettyTime prettyTime = new PrettyTime(Locale.getDefault());

    private ConversationSummary conversation;


    public static MessagingFragment newInstance() {
        return new MessagingFragment();
    }

    /**
     * Reads the cache page of messages older than the given creation time, which onLoadMore takes
     * from the last and oldest row. The page is appended at the end, which the reversed layout
     * draws at the top.
     */
    private void loadOlderMessages(Long before) {
        List<MessageResponse> messageResponses =
                MessageRepository.getInstance(context).getMessagesBefore(conversation.getCommunicationResponse().getId(), before);

        if (messageResponses != null && messageResponses.size() > 0) {

            int currentLastPosition = messages.size();
            messages.addAll(messageResponses);
            if (!pendingMessages.isEmpty())
                messages.addAll(pendingMessages);
            // The rows from the old end on are new.
            adapter.notifyItemRangeInserted(currentLastPosition, messages.size() - currentLastPosition);
        } else {
            // A null or empty page means the cache has nothing older, so paging is switched off.
            canLoadMore = false;

        }
    }


    private void showErrorDialog(String text) {
        new ConfirmDialog(context, text, null, getString(R.string.ok), null).show();
    }

    /**
     * Maps server error codes to screen changes. The daily-limit code and the deleted-or-blocked
     * code each clear the messaging flag with showDialog false and then show their own message, so
     * only one dialog appears. The message-limit code opens the gold limit dialog, any other code
     * does nothing, and an exception raised while handling is dropped.
     */
    private void handleError(RestError error) {
        try {
            if (error.getErrorCode() == RestError.ErrorCode.DAILY_MAX_MESSAGE_UNMATCHED_USER_REACHED.getErrorCode()) {

                setMessagingEnabled(false, false);
                showErrorDialog(getString(R.string.messaging_fragment_error_messaging_locked));
            }
            if (error.getErrorCode() == RestError.ErrorCode.USER_DELETED_OR_BLOCKED.getErrorCode()) {
                setMessagingEnabled(false, false);
                showErrorDialog(getString(R.string.messaging_fragment_error_user_blocked));
            }
            if (RestError.ErrorCode.MESSAGE_LIMIT_REACHED.getErrorCode() == error.getErrorCode()) {
                showMessageLimitDialog(true);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Enabling turns the input and send button back on and clears the input error. Disabling only
     * clears the flag, and shows the locked dialog when asked.
     */
    private void setMessagingEnabled(boolean enabled, boolean showDialog) {
        this.isMessagingEnabled = enabled;
        if (!this.isMessagingEnabled) {
            if (showDialog)
                showErrorDialog(getString(R.string.messaging_fragment_error_messaging_locked));
        } else {
            messageInput.setEnabled(true);
            messageInput.setError(null);
            sendButton.setEnabled(true);
        }
    }

    /**
     * Runs on every resume. It clears the list in place, marks the conversation read and stores
     * that, shows the cached messages, then asks the server for newer ones unless the conversation
     * is blocked. The newest cached time is sent as the starting point, and it stays 0 when
     * nothing is cached.
     */
    private void loadConversation() {
        messages.clear();
        CommunicationResponse communication = conversation.getCommunicationResponse();
        communication.setReadByUser(true);
        CommunicationRepository.getInstance(context).update(communication);
        Long lastDate = 0l;
        List<MessageResponse> messageResponses = MessageRepository.getInstance(context).getMessages(conversation.getCommunicationResponse().id);
        if (messageResponses != null && messageResponses.size() > 0) {
            messages.addAll(messageResponses);
            // Index 0 is the newest cached message because the list is kept newest first.
            lastDate = messageResponses.get(0).getCreated();
            // The unlock rule reads the messages list, so it can only be evaluated once the cached
            // rows are in it.
            setMessagingEnabled(isMessagingAllowed(),false);


        }
        adapter.notifyDataSetChanged();
        // A blocked conversation shows only what is cached and skips both the fetch and the host
        // registration below.
        if (conversation.getCommunicationResponse().getBlockedStatus()) {
            adapter.notifyDataSetChanged();
            return;
        }
        MessageRepository.getInstance(context).fetchMessages(conversation.getCommunicationResponse().getId(), lastDate, getBaseActivity(), new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                handleMessages((CollectionData<MessageResponse>) response);
            }

            public void handleMessages(CollectionData<MessageResponse> data) {

                MessageResponse[] publicMessages = data.getDataArray();

                if (publicMessages != null) {
                    // Fetched messages are newer than anything cached, so they go in front of the
                    // cached rows.
                    messages.addAll(0, Arrays.asList(publicMessages));
                    isFirstPageLoad = false;
                }
                if (!pendingMessages.isEmpty())
                    messages.addAll(pendingMessages);
                adapter.notifyDataSetChanged();
                // Re-evaluated after the fetch because a newly arrived message from the other side
                // can unlock messaging.
                setMessagingEnabled(isMessagingAllowed(),false);
                updateGoldMessageBanner();

            }

            @Override
            public void onFail(RestError error) {

                // On failure the cached rows stay as they are and only the pending messages are
                // added.
                isFirstPageLoad = false;
                handleError(error);

                messages.addAll(pendingMessages);
                adapter.notifyDataSetChanged();

            }
        });
        try {
            // The host is also registered in onResume; a failure here is only logged.
            getHostActivity(MessagingActivity.class).register();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Posts the input text to the other user in this conversation. The send button stays disabled
     * until the request ends either way, which blocks a second send while one is in flight.
     * hasGoldSent marks a first message that spends one gold message.
     */
    private void sendMessage(boolean hasGoldSent) {

        final String messageText = String.valueOf(messageInput.getText());

        // An empty text or a missing recipient id each ends with a dialog and no request.
        if (messageText.equals(""))
            showErrorDialog(getString(R.string.messaging_empty_form_error));
        else if (otherUserId == null || otherUserId.equals(""))
            showErrorDialog(getString(R.string.error_occured));
        else {
            if(!isMessagingEnabled)
            {
                // Passing the flag back leaves it off and only shows the locked dialog.
                setMessagingEnabled(isMessagingEnabled,true);
                return;
            }

            sendButton.setEnabled(false);
            Map<String, String> data = new HashMap<String, String>();
            data.put("msgTo", otherUserId);
            data.put("communicationId", String.valueOf(conversation.getCommunicationResponse().getId()));
            data.put("content", messageText);

            MessageRepository.getInstance(context).sendMessage(data,getBaseActivity(), new ResponseCallback() {
                @Override
                public void onSuccess(Object response) {
                    onMessageSent((CommunicationResponse) response);
                }

                @Override
                public void onFail(RestError e) {
                    sendButton.setEnabled(true);
                    handleError(e);
                }

                public void onMessageSent(CommunicationResponse communication) {
                    try {
                        // The notice row goes at the end of the list, which is the top of the
                        // reversed view. The local user's gold count drops by one without a server
                        // reload, so 3 becomes 2.
                        if(hasGoldSent)
                        {
                            // -2: "gold message used" notice row
                            PlaceholderMessage placeholderMessage = new PlaceholderMessage(-2);
                            messages.add(placeholderMessage);
                            adapter.notifyItemInserted(messages.indexOf(placeholderMessage));
                            User user = SessionManager.getInstance().getCurrentUser(context);
                            user.setGoldMessageLimit(SessionManager.getInstance().getCurrentUser(context).getGoldMessageLimit()-1);

                        }
                        communication.setReadByUser(true);
                        CommunicationRepository.getInstance(context).update(communication);
                        // The returned communication replaces the stored one, so later reads of
                        // the last messager and the unlock state come from the server's answer.
                        conversation.setCommunicationResponse(communication);


                        // Only the last message of the returned communication is added, at index 0
                        // (the bottom), and the view scrolls there. A null last message shows the
                        // generic error instead.
                        MessageResponse message = communication.getLastMessageData(context);
                        sendButton.setEnabled(true);
                        messageInput.setText("");
                        if (message != null) {
                            messages.add(0, message);
                            adapter.notifyItemInserted(0);
                            messageRecyclerView.smoothScrollToPosition(0);
                        } else
                            showErrorDialog(getString(R.string.error_occured));
                    } catch (Exception ex) {
                        // Any failure while updating the list is logged, and the send button is
                        // re-enabled so the user can try again.
                        ex.printStackTrace();
                        sendButton.setEnabled(true);
                    }
                }
            });
        }
    }
    /**
     * Called after a successful fetch. With exactly one message, a notice row is added based on
     * who sent last: the other user gives type -1 and the current user gives type -2. With no
     * messages in a conversation that is not a match, a non-pre user with no gold left gets the
     * limit dialog, and anyone else gets a count dialog. For example, 3 left shows the count
     * string with 3, and 0 left shows the used-all string. Exceptions are logged.
     */
    private void updateGoldMessageBanner()
    {
        try {
            if(messages.size() ==1 && conversation.getCommunicationResponse().getLastMessager() !=null && conversation.getCommunicationResponse().getLastMessager().equals(conversation.getCommunicationResponse().getOtherUserID(context)))

            {
                // -1: reported message notice row
                PlaceholderMessage placeholderMessage = new PlaceholderMessage(-1);
                messages.add(placeholderMessage);
                adapter.notifyItemInserted(messages.indexOf(placeholderMessage));
               return;

            }

            if(messages.size() ==1  && conversation.getCommunicationResponse().getLastMessager() !=null && conversation.getCommunicationResponse().getLastMessager().equals(SessionManager.getInstance().getCurrentUser(context).getUserID()))

            {
                // -2: "gold message used" notice row
                PlaceholderMessage placeholderMessage = new PlaceholderMessage(-2);
                messages.add(placeholderMessage);
                adapter.notifyItemInserted(messages.indexOf(placeholderMessage));
                return;

            }
            // Any other non-empty list gets no notice, and neither does an empty match.
            if(!messages.isEmpty())
                return;


            if(conversation.getCommunicationResponse().isMatch())
                return;

           int goldMessageLimit =  SessionManager.getInstance().getCurrentUser(context).getGoldMessageLimit();
            if(goldMessageLimit<=0 && ! SessionManager.getInstance().isPreUser(context))
            {
                showMessageLimitDialog(true);

            }
            else {
                ConfirmDialog goldMessageUsageDialog = new ConfirmDialog(context, R.layout.dialog_gold_message_usage, null, getString(R.string.dialog_i_got_it), null);
                TextView goldMessageLeftCountTextView = (TextView) goldMessageUsageDialog.contentView.findViewById(R.id.dialog_gold_message_left_count);
                if(goldMessageLeftCountTextView!=null)
                {
                    goldMessageLeftCountTextView.setText(goldMessageLimit>0?getString(R.string.gold_message_left_count,goldMessageLimit):getString(R.string.gold_message_used_all));
                }
                goldMessageUsageDialog.show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when the server marks the conversation unlocked, when the list is empty, or
     * when any non-placeholder row came from the other side. isSt marks a message sent by the
     * starter, so a row is the other side's when its isSt differs from whether the current user is
     * the starter. For example, when the current user started the conversation, a row with isSt
     * false counts.
     */
    private boolean isMessagingAllowed()
    {
        if(conversation.getCommunicationResponse().isMessagingUnlocked())
        {
            return true;
        }
        boolean meetsRequirement = false;
        String currentUserId = SessionManager.getInstance().getCurrentUser(context).getUserID();
        boolean isStarter =  conversation.getCommunicationResponse().getStarter().equals(currentUserId);
        if(!messages.isEmpty())
        {

            // allowed once the other side has sent a message
            for(MessageResponse response:messages)
            {

                // Placeholder rows are notices, not messages, so they never count.
                if(!(response instanceof PlaceholderMessage) && !(response.isSt() && isStarter||!response.isSt() && !isStarter))
                {
                    meetsRequirement = true;

                }
            }
            if(meetsRequirement)
            {
                return true;
            }
        }
        else
        {
            return true;
        }

        return false;
    }
    /**
     * Handles a tap on send. Empty text shows an error, and a locked conversation turns the flag
     * off and shows the locked dialog. A conversation with no last messager needs a gold message:
     * with a count of 0 or less the limit dialog opens and nothing is sent, otherwise sendMessage
     * runs with hasGoldSent true.
     */
    private void onSendClicked() {

        final String messageText = String.valueOf(messageInput.getText());

        if (messageText.equals(""))
            showErrorDialog(getString(R.string.messaging_empty_form_error));
        else {


            if(!isMessagingAllowed())
            {
                setMessagingEnabled(false,true);
                return;
            }
            boolean hasGoldSent = false;

           if(conversation.getCommunicationResponse().getLastMessager() == null || conversation.getCommunicationResponse().getLastMessager().equals("") ) {
                 if(SessionManager.getInstance().getCurrentUser(context).getGoldMessageLimit()<=0)
                 {
                      showMessageLimitDialog(true);
                      return;
                 }
                 hasGoldSent = true;



           }

            sendMessage(hasGoldSent);

        }


    }

    /**
     * For each text, builds a message from the other user to the current user, stamped with the
     * current time, with isSt set by whether the other user is the starter. Each one is inserted
     * at index 0 so it shows at the bottom. Messaging is enabled afterwards, and because enabled
     * is true the dialog flag has no effect.
     */
    public void addPendingMessages(List<String> pending) {
        User user = SessionManager.getInstance().getCurrentUser(context);
        for (String content : pending) {
            MessageResponse messageResponse = new MessageResponse();
            messageResponse.setContent(content);
            messageResponse.setCreated(new Date().getTime());
            messageResponse.setMsgFrom(otherUserId);
            messageResponse.setMsgTo(user.getUserID());
            messageResponse.setSt(conversation.getCommunicationResponse().getStarter().equals(messageResponse.getMsgFrom()));
            if (messages != null) {
                messages.add(0, messageResponse);
                adapter.notifyItemInserted(0);
                messageRecyclerView.smoothScrollToPosition(0);
            } else {
                pendingMessages.add(messageResponse);

            }
        }
        setMessagingEnabled(true,true);
    }

    /**
     * Shows a dialog only when the current user's gold count is 0 or less. A premium user gets an
     * OK dialog saying all gold messages are used, and anyone else gets one whose button opens the
     * premium purchase screen. With gold left, or with no current user, nothing is shown.
     */
    public void showMessageLimitDialog(boolean hasOtherDialog) {
        User user = SessionManager.getInstance().getCurrentUser(context.getApplicationContext());
        if (user == null)
            return;
        ConfirmDialog dialog;

       if (user.getGoldMessageLimit() <= 0 && user.getIsPremium()) {
            dialog = new ConfirmDialog(context, R.layout.error_message_limit_reached, null, getString(R.string.ok), null);
            TextView messageLimitSubtextTextView = (TextView) dialog.contentView.findViewById(R.id.error_message_limit_subtext);
            if (messageLimitSubtextTextView != null)
                messageLimitSubtextTextView.setText(getString(R.string.gold_message_used_all));

        } else if (user.getGoldMessageLimit() <= 0) {
            Intent getPremiumIntent = GetPremiumActivity.createIntent(context);
            getPremiumIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            dialog = new ConfirmDialog(context, R.layout.error_message_limit_reached, getPremiumIntent, getString(R.string.buy_premium_button_text), null);
        }
        else
        {
            return;

        }



        dialog.show();
    }

    /**
     * A list row that carries a notice instead of a message. Its type (-1 or -2) becomes the row's
     * view type directly, so it must stay apart from 0 and 1, the sent and received types.
     */
    private class PlaceholderMessage extends MessageResponse {
        private int type;

        PlaceholderMessage(int type) {
            // Creation time 0 and empty content let the shared binder handle this row like any
            // other.
            setCreated(0l);
            setContent("");
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the messages list and the flags across a configuration
        // change.
        setRetainInstance(true);
        try {
            // Without a conversation from the host the screen cannot work, so the user is sent
            // through the after-login navigation and the host is closed.
            conversation = getHostActivity(MessagingActivity.class).conversationSummary;
            otherUserId = conversation.getOtherUser().getId();
        } catch (Exception ex) {
            ex.printStackTrace();
            SessionManager.getInstance().navigateAfterLogin(context.getApplicationContext(), true, MessagingActivity.class);


            try {
                getHostActivity(MessagingActivity.class).finish();
            } catch (Exception exception) {
                exception.printStackTrace();
            }


        }

        // The adapter gets the same list object, which is why messages is only ever changed in
        // place.
        adapter = new MessageAdapter(messages);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.messaging_fragment, container, false);
        // A null conversation starts the after-login navigation, but the view is still built and
        // returned.
        if (conversation == null)
            SessionManager.getInstance().navigateAfterLogin(context.getApplicationContext(), true, MessagingActivity.class);

        backButton = (ImageButton) view.findViewById(R.id.messaging_fragment_toolbar_button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getHostActivity(MessagingActivity.class).onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        profileButton = (Button) view.findViewById(R.id.messaging_fragment_toolbar_button_profile);
        if (conversation != null && conversation.getOtherUser() != null)
        profileButton.setText(conversation.getOtherUser().getName());
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getHostActivity(MessagingActivity.class).openProfile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        messageRecyclerView = (RecyclerView) view.findViewById(R.id.messaging_fragment_rlistview);
        messageRecyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {

                // The oldest row's creation time is the paging cursor; once canLoadMore is false
                // nothing more is loaded.
                if (canLoadMore)
                    loadOlderMessages(messages.get(messages.size() - 1).getCreated());
            }
        });

        try {
            layoutManager = new LinearLayoutManager(getHostActivity(MessagingActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reverse layout puts index 0, the newest message, at the bottom of the view.
        layoutManager.setReverseLayout(true);
        messageRecyclerView.setLayoutManager(layoutManager);

        messageRecyclerView.setAdapter(adapter);

        messageInput = (EditText) view.findViewById(R.id.messaging_fragment_message_edittext);
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus)
                    messageInput.setError(null);
            }
        });
        sendButton = (ImageButton) view.findViewById(R.id.messaging_fragment_send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onSendClicked();
            }
        });
        if(conversation != null && conversation.getCommunicationResponse()!=null) {
            
            if(conversation.getCommunicationResponse().isMessagingUnlocked())
            {

            }
        }
         return view;
    }

    /**
     * Reads the fragment's list directly, so the fragment's notify calls must match every change
     * made to that list.
     */
    class MessageAdapter extends RecyclerView.Adapter {

        private List<MessageResponse> messages = new ArrayList<>();

        public MessageAdapter(List<MessageResponse> messages) {
            this.messages = messages;

        }

        // view types: -2 gold message used, -1 reported message, 0 sent, otherwise received
        public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(viewType == -2?R.layout.message_list_cell_gold_used:viewType == -1?R.layout.message_list_cell_abusive:viewType == 0 ? R.layout.message_list_cell_sent : R.layout.message_list_cell_received, parent, false);

            return new MessageViewHolder(view);
        }

        /**
         * Every row, placeholders included, gets its content, a relative time from prettyTime and
         * the same text style.
         */
        public void bindMessageViewHolder(MessageViewHolder holder, int i) {

            holder.contentText.setText(messages.get(i).getContent());
            String timeText = prettyTime.format(new Date(messages.get(i).getCreated()));
            holder.timeText.setText(timeText);

            holder.contentText.setTextAppearance(context, R.style.ReceivedMessageContainer);


        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public int getItemViewType(int position) {

            // The type starts at 1 (received) when the current user is the starter and at 0 (sent)
            // otherwise, then a starter's message flips it with XOR. For example, when the current
            // user is the starter and the message isSt, 1 ^ 1 = 0 gives a sent row, while the
            // other side's message keeps 1 and gives a received row.
            boolean isUserStarter = conversation.getCommunicationResponse().getStarter().equals(SessionManager.getInstance().getCurrentUser(getContext()).getUserID());
            int type = isUserStarter ? 1 : 0;


            // The exact class name is compared, so only PlaceholderMessage itself, and not a
            // further subclass, is read as a notice.
            if (messages.get(position).getClass().getName().equals(PlaceholderMessage.class.getName()))
                type = ((PlaceholderMessage) messages.get(position)).getType();

            else if (messages.get(position).isSt())
                type = 1 ^ type;
            return type;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMessageViewHolder((MessageViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMessageViewHolder(parent, viewType);
        }

        /**
         * Tapping a message's text shows or hides its timestamp.
         */
        public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView contentText;
            public TextView timeText;

            public MessageViewHolder(View itemView) {
                super(itemView);
                contentText = (TextView) itemView.findViewById(R.id.message_list_content_text);
                timeText = (TextView) itemView.findViewById(R.id.message_list_cell_time);
                contentText.setOnClickListener(this);

            }

            @Override
            public void onClick(View view) {
                ViewPropertyAnimator animator;
                // On show the listener is set to null, which clears a hide listener left on this
                // view's animator that would otherwise set the time to GONE when the show
                // animation ends.
                AnimatorListenerAdapter listener = null;
                if (timeText.getVisibility() == View.GONE) {

                    // Before showing, the time starts transparent and one height lower, then
                    // slides up and fades in over 300 ms.
                    timeText.setVisibility(View.VISIBLE);
                    timeText.setAlpha(0.0f);
                    timeText.setTranslationY(timeText.getHeight());

                    animator = timeText.animate().translationY(0.0f).alpha(1.0f).setDuration(300);
                } else {

                    animator = timeText.animate().translationY(timeText.getHeight()).alpha(0.0f).setDuration(300);
                    // GONE is set only when the slide-down fade ends, so the hide animation stays
                    // visible.
                    listener = new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            timeText.setVisibility(View.GONE);
                        }
                    };


                }

                animator.setListener(listener);


            }
        }
    }

    @Override
    public void onResume() {
        // Registers with the host and reloads the conversation each time the screen returns, so
        // the list is rebuilt from the cache and the server.
        super.onResume();
        try {
            getHostActivity(MessagingActivity.class).register();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        loadConversation();

    }

}
