/*
 * Lists conversations in the reverse of MegafonConversation's natural ordering and opens one when
 * its row is tapped. setConversations sorts the given list in place, keeps that same list and
 * redraws. Each bound row shows initials, the other user's name, the last message date and a badge
 * for unread messages. Taps pass the id of whatever conversation the row shows at that moment to
 * the NavigateToConversationListener.
 */
package se.priratia.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import se.priratia.clean.presentation.megafon.entity.MegafonConversation;
import se.priratia.listeners.NavigateToConversationListener;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;

public class MegafonConversationsAdapter extends RecyclerView.Adapter<MegafonConversationsAdapter.ConversationViewHolder> {

    private NavigateToConversationListener listener;

    /**
     * Null until setConversations is first called, which getItemCount reports as zero rows.
     */
    private List<MegafonConversation> conversations;

    @Override
    public void onBindViewHolder(@NonNull ConversationViewHolder holder, int position) {

        holder.bind(conversations.get(position));
    }

    @NonNull
    @Override
    public ConversationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.conversation_list_view, parent, false);

        return new ConversationViewHolder(v);
    }

    public void setConversations(List<MegafonConversation> conversations) {

        if (conversations == null) return;

        // Sorting happens on the caller's list itself, so the caller sees the reordered list too.
        Collections.sort(conversations, Collections.reverseOrder());
        this.conversations = conversations;
        notifyDataSetChanged();
    }

    public void setListener(NavigateToConversationListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (conversations == null) return 0;
        return conversations.size();
    }

    public class ConversationViewHolder extends RecyclerView.ViewHolder {
        private final TextView initialsView;
        private final TextView otherUserView;
        private final TextView dateView;
        private final TextView newCountView;
        private final RelativeLayout newMessageContainer;
        private final LinearLayout containerView;
        private MegafonConversation conversation;


        public ConversationViewHolder(@NonNull View itemView) {
            super(itemView);

            initialsView = itemView.findViewById(R.id.tvUserInitials);
            otherUserView = itemView.findViewById(R.id.tvOtherUser);
            dateView = itemView.findViewById(R.id.tvLastMessageDate);
            newCountView = itemView.findViewById(R.id.tvNewMessageCount);
            newMessageContainer = itemView.findViewById(R.id.rlNewMessageContainer);

            containerView = itemView.findViewById(R.id.llConversationContainerView);

            // The lambda reads the conversation field when the tap happens, not when the holder is
            // created, so a recycled row navigates to the conversation it was bound to most
            // recently.
            containerView.setOnClickListener(v -> listener.navigateToConversation(conversation.getId()));
        }

        public void bind(MegafonConversation conversation) {

            this.conversation = conversation;
            initialsView.setText(conversation.getInitials());
            otherUserView.setText(conversation.getOtherUserName());

            if (conversation.getLastMessageDate() == null){
                // A missing date prints the literal text "null" rather than leaving a recycled
                // row's old date in place.
                dateView.setText("null");
            }else {
                dateView.setText(CalendarUtil.format2(conversation.getLastMessageDate(), CalendarUtil.DateFormat.DATE_TIME));
            }

            // A count of 3 shows the badge with "3". Zero or a negative count hides the badge and
            // blanks its text, so a recycled row does not keep an old count.
            if (conversation.getNewMessageCount() > 0) {
                newMessageContainer.setVisibility(View.VISIBLE);
                newCountView.setText(Integer.toString(conversation.getNewMessageCount()));
            } else {
                newMessageContainer.setVisibility(View.GONE);
                newCountView.setText("");
            }
        }
    }
}
