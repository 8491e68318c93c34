/*
 * Fills games_layout rows for a RecyclerView from a list of Game objects. The adapter stores the
 * list it is given, so getItemCount and each bind read whatever that list holds at that moment.
 * Each bind writes the team names, time and round. For LIVE or HT games it also fills the scores
 * and replaces the time with a live label, then loads both team images with Picasso. A nested
 * AsyncTask offers a separate way to fetch one image into an ImageView off the main thread.
 */
package com.zenrerix.bolaoapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class LiveGamesAdapter extends RecyclerView.Adapter<LiveGamesAdapter.ViewHolder> {
    private ArrayList<Game> mDataset;

    private boolean import_palpite = false;

    private Context mCtx;

    /**
     * Dataset is stored as given, so later changes to that list show up after the RecyclerView
     * rebinds.
     */
    public LiveGamesAdapter(Context mCtx, ArrayList<Game> Dataset, boolean import_palpite){
        this.mDataset = Dataset;
        this.mCtx = mCtx;

        this.import_palpite = import_palpite;
    }

    //VIEW HOLDER FOR THE ADAPTER
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView name1;
        public TextView name2;
        public ImageView teamImage1;
        public ImageView teamImage2;
        public TextView horario;
        public TextView rodada;
        public TextView score1;
        public TextView score2;


        /**
         * Each view is looked up once, when the row is inflated, so a bind only sets values.
         */
        public ViewHolder(View v){
            super(v);
            name1 = v.findViewById(R.id.name1);
            name2 = v.findViewById(R.id.name2);

            teamImage1 = v.findViewById(R.id.team1image);
            teamImage2 = v.findViewById(R.id.team2image);
            horario = v.findViewById(R.id.horario);
            rodada = v.findViewById(R.id.rodada);

            score1 = v.findViewById(R.id.score1);
            score2 = v.findViewById(R.id.score2);

            v.setOnClickListener(this);


        }

        @Override
        public void onClick(View view) {

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // attachToRoot is false because the RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.games_layout, parent,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position){

        holder.name1.setText(mDataset.get(position).getTeam1());
        holder.name2.setText(mDataset.get(position).getTeam2());


        // The time is written first so a live label below can overwrite it. A row that gets no
        // label keeps the kickoff time.
        holder.horario.setText(mDataset.get(position).getHora());
        holder.rodada.setText(mDataset.get(position).getRound());
        // Scores and the live label appear only for LIVE or HT. Otherwise the row shows the time and
        // blank scores, so a recycled row does not keep the previous game's.
        if(mDataset.get(position).getStatus().equals("LIVE") ||
                mDataset.get(position).getStatus().equals("HT")){
            holder.score1.setText(""+mDataset.get(position).getHome_score());
            holder.score2.setText(""+mDataset.get(position).getAway_score());

            if(mDataset.get(position).getStatus().equals("LIVE"))
                holder.horario.setText(" AO VIVO ");
            else if(mDataset.get(position).getStatus().equals("HT"))
                holder.horario.setText(" INTERVALO ");

        }else{
            holder.score1.setText("");
            holder.score2.setText("");
        }

        // Picasso loads the image asynchronously and replaces any earlier request on the same
        // ImageView, so a recycled row does not get the previous game's image.
        Picasso.get().load(mDataset.get(position).getTeam1_image()).into(holder.teamImage1);
        Picasso.get().load(mDataset.get(position).getTeam2_image()).into(holder.teamImage2);
    }

    @Override
    public int getItemCount(){
        return mDataset.size();
    }

    public class DownloadImageFromInternet extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownloadImageFromInternet(ImageView imageView){
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used, and any others passed to execute are ignored.
            String imageURL = urls[0];
            Bitmap bimage = null;
            // try-with-resources closes the stream whether or not decoding succeeds.
            try (InputStream in = new URL(imageURL).openStream()) {
                bimage = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                Log.e("Error Message", e.getMessage());
                e.printStackTrace();
            }
            // The result is null if the download or the decoding fails, and onPostExecute then
            // clears the image.
            return bimage;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread after doInBackground finishes, so the view can be changed
            // here.
            imageView.setImageBitmap(result);
        }
    }
}
