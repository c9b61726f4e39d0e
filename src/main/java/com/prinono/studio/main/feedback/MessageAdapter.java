/*
 * Feeds the shared message list to a ListView and reuses the rows the list hands back. getView
 * sets the row's alignment, time, text, colour and unread mark every time, so a recycled row keeps
 * nothing from its earlier message. The list is stored by reference, not copied, so after the
 * owner changes it the change shows once notifyDataSetChanged is called.
 */
package com.prinono.studio.main.feedback;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.camera.s9.camera.R;

import java.util.List;

/**
 * The feedback chat, newest first: the user's messages on the right, replies on the left, an
 * unread reply marked until the list is touched.
 */
public class MessageAdapter extends BaseAdapter {

    private final Context context;
    private final List<MessageInfo> messages;

    public MessageAdapter(Context context, List<MessageInfo> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the list order rather than any one
        // message.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.feedback_item_message, parent, false);
        }
        MessageInfo message = messages.get(position);
        ((LinearLayout) convertView).setGravity(message.getType() == 0 ? Gravity.END : Gravity.START);
        ((TextView) convertView.findViewById(R.id.feedback_tv_time)).setText(message.getTime());
        TextView content = convertView.findViewById(R.id.feedback_tv_content);
        content.setText(message.getContent());
        // Type 0 takes the sent colour; any other type takes the reply colour.
        content.setBackgroundColor(context.getResources().getColor(message.getType() == 0 ? R.color.feedback_sent_color : R.color.feedback_reply_color));
        convertView.findViewById(R.id.feedback_unread).setVisibility(message.isRead() ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
