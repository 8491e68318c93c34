/*
 * Feeds a RecyclerView with rows built from a list of Game objects using palpites_layout. Each row
 * shows both teams, the user's guess, the kickoff time or match state, the result and the points
 * earned. Crest images load through Picasso. Tapping a row stores that game and its position in
 * Global and opens InsertPalpiteActivity.
 */
package com.zenrerix.bolaoapp;

import android.content.Context;
import android.content.Intent;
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

public class PalpiteAdapter extends RecyclerView.Adapter<PalpiteAdapter.ViewHolder> {

    /**
     * The list is held by reference; whoever changes it must call the adapter's notify methods,
     * because RecyclerView does not watch the list.
     */
    private ArrayList<Game> mDataset;
    private Context mCtx;

    // Provide a suitable constructor (depends on the kind of dataset)
    public PalpiteAdapter(Context ctx, ArrayList<Game> myDataset) {
        mDataset = myDataset;
        this.mCtx = ctx;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public PalpiteAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.palpites_layout, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.team1.setText(mDataset.get(position).getTeam1());
        holder.team2.setText(mDataset.get(position).getTeam2());

        holder.data_hora.setText(mDataset.get(position).getHora());

        // A negative home guess means no guess is stored, and both boxes show "_". Only the home
        // value is tested. Example: home -1 gives "_ _", while home 2 and away 1 give "2" and "1".
        if (mDataset.get(position).getHome_palpite() < 0) {
            holder.goals1.setText("_");
            holder.goals2.setText("_");
        } else {
            holder.goals1.setText(mDataset.get(position).getHome_palpite()+"");
            holder.goals2.setText(mDataset.get(position).getAway_palpite()+"");
        }

        String status = mDataset.get(position).getStatus();

        // Both fields are reset on every bind because holders are recycled. Without this, a row
        // reused from a finished match would keep that match's result and points.
        holder.pontos.setText("");
        holder.resultado.setText("-");

        // getStatus() must not be null, since equals is called on it. Any status other than LIVE,
        // HT or FT keeps the time from getHora and "-" as the result.
        if(status.equals("LIVE")) {
            holder.data_hora.setText("AO VIVO");
            // display results
            if (mDataset.get(position).getHome_score() > -1)
                holder.resultado.setText(mDataset.get(position).getHome_score() + "x" + mDataset.get(position).getAway_score());
        }

        if(status.equals("HT")) {
            holder.data_hora.setText("INTERVALO");
            // display results
            if (mDataset.get(position).getHome_score() > -1)
                holder.resultado.setText(mDataset.get(position).getHome_score() + "x" + mDataset.get(position).getAway_score());
        }

        if(status.equals("FT")) {
            holder.data_hora.setText("ENCERRADO");
            // display results

            Log.d("HOME SCORE:", mDataset.get(position).getHome_score()+"");

            // A home score above -1 means a result is known. FT writes it as "2 x 1", with spaces,
            // while LIVE and HT write "2x1".
            if (mDataset.get(position).getHome_score() > -1)
                holder.resultado.setText(mDataset.get(position).getHome_score() + " x " + mDataset.get(position).getAway_score());

            // display points
            if (mDataset.get(position).getScore() < 0) {
                holder.pontos.setText("");
            } else {
                holder.pontos.setText(mDataset.get(position).getScore() + " PTS");
            }
        }

        // Picasso cancels any earlier load into the same ImageView, so a recycled row does not end
        // up showing a crest from its previous game.
        Picasso.get().load(mDataset.get(position).getTeam1_image()).into(holder.team1Image);
        Picasso.get().load(mDataset.get(position).getTeam2_image()).into(holder.team2Image);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * The ViewHolder is an inner class so that onClick can reach mDataset and mCtx.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView team1;
        public TextView team2;
        public TextView goals1;
        public TextView goals2;
        public ImageView team1Image;
        public ImageView team2Image;
        public TextView data_hora;
        public TextView resultado;
        public TextView pontos;

        public ViewHolder(View v) {
            super(v);

            team1 = (TextView) v.findViewById(R.id.name1);
            team2 = (TextView) v.findViewById(R.id.name2);
            goals1 = (TextView) v.findViewById(R.id.gols1);
            goals2 = (TextView) v.findViewById(R.id.gols2);
            team1Image = (ImageView) v.findViewById(R.id.team1image);
            team2Image = (ImageView) v.findViewById(R.id.team2image);
            data_hora = (TextView) v.findViewById(R.id.horario);
            resultado = v.findViewById(R.id.resultado_label);
            pontos = v.findViewById(R.id.pontos_label);

            v.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            Log.d("*****","CLICOU");

            // getAdapterPosition returns NO_POSITION (-1) when the item has been removed or a
            // layout is pending; mDataset.get(-1) would then throw.
            int pos = getAdapterPosition();

            // The tapped game and its position are passed through the shared Global fields rather
            // than Intent extras, so they must be set before startActivity.
            Global.latestPosition = pos;
            Global.currentGame = mDataset.get(pos);

            Intent i = new Intent(mCtx, InsertPalpiteActivity.class);
            mCtx.startActivity(i);
        }
    }

    private class DownloadImageFromInternet extends AsyncTask<String, Void, Bitmap> {

        ImageView imageView;
        public DownloadImageFromInternet(ImageView imageView) {
            this.imageView=imageView;
        }
        /**
         * Downloads url[0] on a background thread and decodes it into a Bitmap. On any exception
         * the result stays null, and onPostExecute then sets that null on the view.
         */
        @Override
        protected Bitmap doInBackground(String... url) {
            String imageURL=url[0];
            Bitmap bimage=null;
            try {
                InputStream in = new java.net.URL(imageURL).openStream();
                bimage = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error Message", e.getMessage());
                e.printStackTrace();
            }
            return bimage;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }
}
