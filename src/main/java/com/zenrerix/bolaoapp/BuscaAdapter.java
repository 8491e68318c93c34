package com.zenrerix.bolaoapp;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class BuscaAdapter extends RecyclerView.Adapter<BuscaAdapter.ViewHolder> {

    // Context
    private Context mCtx;

    private ArrayList<Group> mDataset;

    // Provide a suitable constructor (depends on the kind of dataset)
    public BuscaAdapter(Context ctx, ArrayList<Group> myDataset) {
        mDataset = myDataset;
        mCtx = ctx;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public BuscaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.busca_list, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(BuscaAdapter.ViewHolder holder, final int position) {

        holder.mTitle.setText(mDataset.get(position).getName());
        holder.subTitle.setText("("+mDataset.get(position).getId()+")");

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTitle;
        public TextView subTitle;


        public ViewHolder(View v) {
            super(v);

            mTitle = (TextView) v.findViewById(R.id.name_group_busca);
            subTitle = (TextView) v.findViewById(R.id.subTitle_busca);

            v.setOnClickListener(this);
        }

        // Handles the row being being clicked
        @Override
        public void onClick(View view) {
            Log.d("*****","CLICOU");
            int position = getAdapterPosition(); // gets item position
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            Global.selectedGroup = mDataset.get(position);
            Intent intent = new Intent(mCtx, JoinActivity.class);

            mCtx.startActivity(intent);
        }

    }
}
