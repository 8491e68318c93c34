package com.zenrerix.bolaoapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Binds MessageAdm items to rows. It keeps the list it is given, so it shares the activity's
 * messageList.
 */
public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder>  {
    private Context mCtx;
    private ArrayList<MessageAdm> mDataset;

    // Provide a reference to the views for each group (custom ViewHolder)
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTitle;
        public TextView subTitle;

        public ViewHolder(View v) {
            super(v);
            mTitle = (TextView) v.findViewById(R.id.message_title);
            subTitle = (TextView) v.findViewById(R.id.message_text);
            v.setOnClickListener(this);

            // The subtitle gets its own listener with the same action as the row. The whole row,
            // text included, opens the message.
            subTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = ViewHolder.this.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // The chosen item is passed through Global.currentMessage, not Intent extras,
                    // so SingleMessageActivity must read it from there.
                    Global.currentMessage = mDataset.get(position);

                    Intent intent = new Intent(mCtx, SingleMessageActivity.class);
                    mCtx.startActivity(intent);
                }
            });
        }

        @Override
        public void onClick(View view) {
            int position = ViewHolder.this.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            Global.currentMessage = mDataset.get(position);

            Intent intent = new Intent(mCtx, SingleMessageActivity.class);
            mCtx.startActivity(intent);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public MessagesAdapter(Context c, ArrayList<MessageAdm> myDataset) {
        mDataset = myDataset;
        mCtx = c;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MessagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.messages_list, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.mTitle.setText(mDataset.get(position).getTitle());
        holder.subTitle.setText(mDataset.get(position).getText());

        // Both branches set the style because holders are recycled. Otherwise a bold unread style
        // would carry over to a read row. A read row takes the normal style of the title's family
        // (a bold base stays bold under NORMAL), and the subtitle takes the title's typeface as its
        // base.
        if (mDataset.get(position).getIsRead()) {
            holder.mTitle.setTypeface(Typeface.create(holder.mTitle.getTypeface(), Typeface.NORMAL));
            holder.subTitle.setTypeface(holder.mTitle.getTypeface(), Typeface.NORMAL);
        } else {
            holder.mTitle.setTypeface(holder.mTitle.getTypeface(), Typeface.BOLD);
            holder.subTitle.setTypeface(holder.mTitle.getTypeface(), Typeface.BOLD);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
