/*
 * Binds a list of Game objects to rows of games_layout, filling in team names, time, round and
 * both team logos, with Picasso loading the logos. A status of LIVE or HT shows the current score
 * and replaces the time with a live or half-time label; any other status clears the score fields.
 * The list is kept by reference, so the caller's changes appear only after it notifies the
 * adapter. A nested AsyncTask can also download one image URL into an ImageView.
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

public class nextGamesAdapter extends RecyclerView.Adapter<nextGamesAdapter.ViewHolder> {

    /**
     * The caller's own list, stored without copying.
     */
    private ArrayList<Game> mDataset;
    private Context mCtx;
    private boolean import_palpite;





    /**
     * Looks up each row's views once when the row is inflated, so that binding only sets their
     * values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView name1;
        public TextView name2;
        public TextView horario;
        public TextView rodada;
        public ImageView teamImage1;
        public ImageView teamImage2;
        public TextView score1;
        public TextView score2;

        public ViewHolder(View v) {
            super(v);



            name1 = v.findViewById(R.id.name1);
            name2 = v.findViewById(R.id.name2);
            teamImage1 = v.findViewById(R.id.team1image);
            teamImage2 = v.findViewById(R.id.team2image);
            horario = v.findViewById(R.id.horario);
            rodada = v.findViewById(R.id.rodada);
            score1 = v.findViewById(R.id.score1);
            score2 = v.findViewById(R.id.score2);


            // The whole row is registered as the click target.
            v.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {



        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public nextGamesAdapter(Context context,ArrayList<Game> myDataset, boolean palpite) {
        mDataset = myDataset;
        mCtx  = context;
        import_palpite =  palpite;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public nextGamesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.games_layout, parent, false);


        // The row was inflated with the parent to get layout params but not attached, because
        // RecyclerView attaches holders itself.
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        holder.name1.setText(mDataset.get(position).getTeam1());
        holder.name2.setText(mDataset.get(position).getTeam2());

        holder.horario.setText(mDataset.get(position).getHora());
        holder.rodada.setText(mDataset.get(position).getRound());

        // getStatus must not be null here. For example, status "HT" shows both scores and changes
        // the time text to " INTERVALO ".
        if(mDataset.get(position).getStatus().equals("LIVE") || mDataset.get(position).getStatus().equals("HT")){

            holder.score1.setText(""+mDataset.get(position).getHome_score());
            holder.score2.setText(""+mDataset.get(position).getAway_score());

            if(mDataset.get(position).getStatus().equals("LIVE")){

                // Overwrites the time set above. The next bind resets the time first, so a
                // recycled row doesn't keep this label.
                holder.horario.setText(" AO VIVO ");
            }else{
                if(mDataset.get(position).getStatus().equals("HT")){
                    holder.horario.setText(" INTERVALO ");
                }
            }

        }else{

            // Needed because holders are recycled: a row that last showed a live game would
            // otherwise keep its old score.
            holder.score1.setText("");
            holder.score2.setText("");
        }



        // Picasso loads in the background and replaces any earlier request for the same ImageView,
        // so a recycled row doesn't end up with a late logo from another game.
        Picasso.get().load(mDataset.get(position).getTeam1_image()).into(holder.teamImage1);
        Picasso.get().load(mDataset.get(position).getTeam2_image()).into(holder.teamImage2);


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Downloads the image at the first URL passed in. On any exception the result stays null, and
     * setImageBitmap(null) then leaves the view empty.
     */
    public class DownloadImageFromInternet extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownloadImageFromInternet(ImageView imageView) {
            this.imageView = imageView;
        }

        protected Bitmap doInBackground(String... urls) {
            String imageURL = urls[0];
            Bitmap bimage = null;
            try (InputStream in = new URL(imageURL).openStream()) {
                bimage = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                Log.e("Error Message", e.getMessage());
                e.printStackTrace();
            }
            return bimage;
        }

        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }
}
