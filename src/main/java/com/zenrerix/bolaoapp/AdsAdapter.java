/*
 * Binds AdsClass items to ad cards: each row shows the publisher's name and address, loads the
 * logo and ad image from their URLs with one background task per image, and opens the ad's link
 * when tapped. The adapter keeps the list it was given, so getItemCount and clicks read the
 * caller's list directly. Each ImageView is tagged with the URL it should show, and a finished
 * download paints the image only if the tag still matches, so a recycled row never shows an
 * earlier row's picture.
 */
package com.zenrerix.bolaoapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.ViewHolder> {

    private Context mCtx;

    /**
     * Same list object the activity fills; not copied.
     */
    private ArrayList<AdsClass> mDataset;


    // Provide a suitable constructor (depends on the kind of dataset)
    public AdsAdapter(Context ctx, ArrayList<AdsClass> myDataset) {
        mCtx = ctx;
        mDataset = myDataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AdsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                    int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ads_card, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(AdsAdapter.ViewHolder holder, final int position) {

        holder.mAddress.setText(mDataset.get(position).getPubAddress());
        holder.mName.setText(mDataset.get(position).getPubTitle());

        // Each view is tagged with the URL it now shows, so a late download for a recycled row is dropped.
        holder.imageLogo.setTag(mDataset.get(position).getPubLogo());
        // The logo task gets no progress bar, so only the ad image's download hides the row's
        // progress bar.
        new DownloadImageFromInternet(holder.imageLogo, null)
                .execute(mDataset.get(position).getPubLogo());

        holder.imageAdd.setTag(mDataset.get(position).getAdsImage());
        new DownloadImageFromInternet(holder.imageAdd, holder.progressBar)
                .execute(mDataset.get(position).getAdsImage());
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mAddress;
        public TextView mName;
        public ImageView imageLogo;
        public ImageView imageAdd;
        public ProgressBar progressBar;


        public ViewHolder(View v) {
            super(v);

            mAddress = (TextView) v.findViewById(R.id.address_place);
            mName = (TextView) v.findViewById(R.id.name_place);
            imageLogo = (ImageView) v.findViewById(R.id.logo_image);
            imageAdd = (ImageView) v.findViewById(R.id.ads_image);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar2);
            // Visible from creation and hidden only when this row's ad image download finishes.
            progressBar.setVisibility(View.VISIBLE);

            // Full physical screen width in pixels, taken from system resources rather than from
            // this view's parent.
            int width  = Resources.getSystem().getDisplayMetrics().widthPixels;

            Log.d("WIDTH",""+width);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)imageAdd.getLayoutParams();
            ConstraintLayout cellView = (ConstraintLayout) v.findViewById(R.id.cellLayout);
            // Sizes the ad image as a square of the screen width and the card a quarter-width
            // taller for the text: with width 1080 the image is 1080 px high and the card 270 +
            // 1080 = 1350 px.
            cellView.getLayoutParams().height = (int) (width*0.25) + width;
            params.height = width;
            imageAdd.setLayoutParams(params);

            v.setOnClickListener(this);

        }

        // Handles the row being being clicked
        @Override
        public void onClick(View view) {
            Log.d("*****","CLICOU");
            int position = getAdapterPosition(); // gets item position
            Intent openBrowser = new Intent();
            openBrowser.setAction(Intent.ACTION_VIEW);
            openBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
            // ACTION_VIEW with CATEGORY_BROWSABLE hands the ad's link to an app that can open it,
            // such as a browser.
            openBrowser.setData(Uri.parse(mDataset.get(position).getAdsUrl()));
            mCtx.startActivity(openBrowser);
        }

    }

    private class DownloadImageFromInternet extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;
        ProgressBar progressBar;
        String imageURL;
        public DownloadImageFromInternet(ImageView imageView, ProgressBar progressBar) {
            this.imageView = imageView;
            this.progressBar = progressBar;



        }
        protected Bitmap doInBackground(String... urls) {
            // Stored for onPostExecute, which compares it with the view's current tag.
            imageURL = urls[0];
            Bitmap bimage = null;
            // Any failure, such as an invalid URL or a network error, is caught and leaves bimage
            // null.
            try (InputStream in = new java.net.URL(imageURL).openStream()) {
                bimage = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                Log.e("Error Message", e.getMessage());
                e.printStackTrace();
            }
            return bimage;
        }
        protected void onPostExecute(Bitmap result) {
            // A recycled view now tagged with another URL ignores this result.
            if (!imageURL.equals(imageView.getTag())) {
                return;
            }
            // A null bitmap from a failed download clears the image.
            imageView.setImageBitmap(result);
            if (progressBar !=null) {
                progressBar.setVisibility(View.INVISIBLE);
            }


        }
    }
}
