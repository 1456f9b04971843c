/*
 * Shows a chat thread as one list whose first row is a header and whose other rows are messages.
 * setMessages rebuilds the list with a plain Object placeholder at index 0, followed by the
 * MegafonChat items. getItemViewType maps the placeholder to type 0 and each message to type 1,
 * and onCreateViewHolder and onBindViewHolder switch on that type. The shared loading flag decides
 * what the header says and whether it can be clicked. setClickListener must be called before the
 * header holder is built, because the holder copies the listener only in its constructor.
 */
package se.priratia.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import se.priratia.clean.presentation.megafon.entity.MegafonChat;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;

public class MegafonChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Mixed list: once setMessages has run, index 0 is the header placeholder and every other
     * entry is a MegafonChat. Until then it is empty, so the list shows no rows at all.
     */
    private List<Object> messages = new ArrayList<>();
    /**
     * Starts true, so the header first offers to load more messages.
     */
    private boolean loading = true;
    private View.OnClickListener clickListener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is read back from the item itself, so the placeholder binds as the header and
        // message positions are cast to MegafonChat without further checks.
        switch (getItemViewType(position)) {
            case 0:
                MegafonChatTopViewHolder megafonChatTopViewHolder = (MegafonChatTopViewHolder) holder;
                megafonChatTopViewHolder.updateState(loading);
                break;
            case 1:
                MegafonChatViewHolder megafonChatViewHolder = (MegafonChatViewHolder) holder;
                megafonChatViewHolder.bind((MegafonChat) messages.get(position));
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        switch (viewType) {
            case 0:
                return new MegafonChatTopViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.megafon_chat_message_top, parent, false));
            default:
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.megafon_chat_message, parent, false);

                return new MegafonChatViewHolder(v);
        }
    }

    /**
     * notifyDataSetChanged rebinds every row, which is how the header picks up the new flag.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setMessages(List<MegafonChat> messages) {

        // A null list leaves the current rows as they were.
        if (messages == null) return;

        this.messages.clear();
        // Placeholder item for the top row
        this.messages.add(new Object());
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a MegafonChat, here only the placeholder, becomes type 0, and
        // onCreateViewHolder treats every other type as a message row.
        if (messages.get(position) instanceof MegafonChat) {
            return 1;
        } else {
            return 0;
        }
    }

    public class MegafonChatViewHolder extends RecyclerView.ViewHolder {
        private final TextView messageView;
        private final TextView yourMessageView;
        private final TextView dateView;
        private final TextView yourDateView;
        private final ImageView statusIcon;

        public MegafonChatViewHolder(@NonNull View itemView) {
            super(itemView);

            messageView = itemView.findViewById(R.id.chat_conversation_row_message);
            yourMessageView = itemView.findViewById(R.id.chat_conversation_row_message_yours);
            dateView = itemView.findViewById(R.id.chat_conversation_row_date);
            yourDateView = itemView.findViewById(R.id.chat_conversation_row_date_yours);
            statusIcon = itemView.findViewById(R.id.chat_conversation_row_message_statusicon);
        }

        /**
         * Both layouts live in one item view, and every visibility is set on each bind because a
         * recycled holder may have shown the other side before.
         */
        private void setOwnLayout(boolean isOwn) {
            yourMessageView.setVisibility(isOwn ? View.VISIBLE : View.GONE);
            statusIcon.setVisibility(isOwn ? View.VISIBLE : View.GONE);
            messageView.setVisibility(isOwn ? View.GONE : View.VISIBLE);
            dateView.setVisibility(isOwn ? View.GONE : View.VISIBLE);
            yourDateView.setVisibility(isOwn ? View.VISIBLE : View.GONE);
        }

        public void bind(MegafonChat msg) {
            if (msg.isOwn()) {
                setOwnLayout(true);
                yourMessageView.setText(msg.getText());
                yourDateView.setText(CalendarUtil.format2(msg.getDate(), CalendarUtil.DateFormat.DATE_TIME));
                // Own messages show a blue check when read and a gray one otherwise; the other
                // side's layout hides the icon.
                statusIcon.setImageResource(msg.isRead() ? R.drawable.bock_blue : R.drawable.bock_gray_one);

            } else {
                setOwnLayout(false);
                messageView.setText(msg.getText());
                dateView.setText(CalendarUtil.format2(msg.getDate(), CalendarUtil.DateFormat.DATE_TIME));
            }
        }
    }


    public class MegafonChatTopViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private int primaryColor;
        private int greyColor;

        private String startText;
        private String loadMoreText;

        public MegafonChatTopViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tvTitle);
            // The listener is copied here once, so a later setClickListener call does not reach
            // header holders that already exist.
            titleView.setOnClickListener(clickListener);

            primaryColor = itemView.getContext().getResources().getColor(R.color.aec_primary_900);
            greyColor = itemView.getContext().getResources().getColor(R.color.grey_light);

            startText = itemView.getContext().getResources().getString(R.string.conversation_start);
            loadMoreText = itemView.getContext().getResources().getString(R.string.load_more_messages);
        }

        /**
         * While loading is true the header reads as a load-more action in the primary color and
         * accepts clicks. Once it is false the header shows the start-of-conversation text in
         * light grey and ignores clicks.
         */
        public void updateState(boolean loading) {

            titleView.setText(loading ? loadMoreText : startText);

            if (loading) {
                titleView.setClickable(true);
                titleView.setTextColor(primaryColor);
            } else {
                titleView.setClickable(false);
                titleView.setTextColor(greyColor);
            }
        }
    }
}
