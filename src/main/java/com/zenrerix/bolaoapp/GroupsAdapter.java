package com.zenrerix.bolaoapp;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.ViewHolder> {

    // Context
    private Context mCtx;

    private ArrayList<Group> mDataset;

    private boolean mFlag;

    private InterstitialAd mInterstitialAd;

    // Provide a suitable constructor (depends on the kind of dataset)
    public GroupsAdapter(Context ctx, ArrayList<Group> myDataset, boolean flag, InterstitialAd mInterstitialAd) {
        mDataset = myDataset;
        mCtx = ctx;
        mFlag = flag;
        this.mInterstitialAd = mInterstitialAd;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public GroupsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.groups_list, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(GroupsAdapter.ViewHolder holder, final int position) {

        holder.mTitle.setText(mDataset.get(position).getName());
        holder.subTitle.setText(mDataset.get(position).getCampeonato());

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

            mTitle = (TextView) v.findViewById(R.id.name_group);
            subTitle = (TextView) v.findViewById(R.id.campeonato_group);

            v.setOnClickListener(this);
        }

        // Handles the row being being clicked
        @Override
        public void onClick(View view) {
            Log.d("*****","CLICOU");
            int position = getAdapterPosition(); // gets item position

            Global.selectedGroup = mDataset.get(position);
            Intent intent = new Intent(mCtx, SelectedGroupActivity.class);

            mCtx.startActivity(intent);

            // Same cadence as RankingAdapter, counted on Global.globalShow: even counts load,
            // counts divisible by 3 (except 0) show the ad if it is loaded.
            if (Global.globalShow % 2 == 0) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }

            if (Global.globalShow % 3 == 0 && Global.globalShow != 0) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
            Global.globalShow++;
        }

    }
}
