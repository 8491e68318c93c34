/*
 * Fills RecyclerView rows (palpite_other) from another player's Palpite list. Each row shows the
 * team names, the guessed goals and the final result. Crests come from bundled mipmap resources
 * whose names imageIdFromUrl derives from each image URL. Tapping a row scores the guess with
 * Funcs.calculateScore and shows the points in a toast, or a "not finished" message when there is
 * no final result yet.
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
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class PalpiteOtherAdapter extends RecyclerView.Adapter<PalpiteOtherAdapter.ViewHolder> {

    private ArrayList<Palpite> mDataset;
    private Context mCtx;

    // Provide a suitable constructor (depends on the kind of dataset)
    public PalpiteOtherAdapter(Context ctx, ArrayList<Palpite> myDataset) {
        mDataset = myDataset;
        mCtx = ctx;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public PalpiteOtherAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.palpite_other, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.team1.setText(mDataset.get(position).getTeam1());
        holder.team2.setText(mDataset.get(position).getTeam2());

        // A goals1 value of 1000 marks a missing guess, and both boxes then show "_". Only goals1
        // is tested.
        if (mDataset.get(position).getGoals1()==1000) {
            holder.goals1.setText("_");
            holder.goals2.setText("_");
        } else {
            holder.goals1.setText(mDataset.get(position).getGoals1()+"");
            holder.goals2.setText(mDataset.get(position).getGoals2()+"");
        }

        // In this layout data_hora shows the final result, and goalsEnd1 above -1 means the match
        // has ended. Example: 3 and 0 give "3 x 0", while -1 gives "- x -".
        if (mDataset.get(position).getGoalsEnd1() > -1) {
            holder.data_hora.setText(""+mDataset.get(position).getGoalsEnd1() + " x " +mDataset.get(position).getGoalsEnd2());
        } else  {
            holder.data_hora.setText("- x -");
        }

        int image1 = imageIdFromUrl(mDataset.get(position).getImage1());
        int image2 = imageIdFromUrl(mDataset.get(position).getImage2());

        // getIdentifier returns 0 when no mipmap has the derived name, and that 0 is what gets
        // passed here.
        holder.team1Image.setImageResource(image1);
        holder.team2Image.setImageResource(image2);
    }

    /**
     * Maps an image URL to a mipmap id whose name is a base name with "3" appended. Two fixed URLs
     * map to the base names "eng" and "unk". Any other URL uses its last path segment, cut at the
     * first '.'. url must not be null.
     */
    public int imageIdFromUrl(String url) {

        int id = 0;
        String escudo = "";

        if (url.equals("https://upload.wikimedia.org/wikipedia/en/thumb/b/be/Flag_of_England.svg/1200px-Flag_of_England.svg.png")) {
            escudo = "eng";
            id = mCtx.getResources().getIdentifier(escudo + "3", "mipmap", mCtx.getPackageName());
            return id;

        }
        else if (url.equals("http://www.clker.com/cliparts/g/P/O/a/u/l/soccer-no-shadow-hi.png")) {
            escudo = "unk";
            id = mCtx.getResources().getIdentifier(escudo + "3", "mipmap", mCtx.getPackageName());
            return id;
        }
        else {
            String sub = url;
            String[] splitted = sub.split("/");

            // split drops trailing empty strings, so a URL ending in "/" yields its last non-empty
            // segment.
            sub = splitted[splitted.length-1];

            Log.d("IMAGE NAME: ", sub);

            // The name is cut at the first dot, so "abc.svg.png" becomes "abc" and the lookup is
            // for "abc3". A segment with no '.' makes indexOf return -1, and substring then throws
            // StringIndexOutOfBoundsException.
            sub = sub.substring(0, sub.indexOf('.'));

            Log.d("IMAGE NAME: ", sub);

            id = mCtx.getResources().getIdentifier(sub + "3", "mipmap", mCtx.getPackageName());
            return id;
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView team1;
        public TextView team2;
        public TextView goals1;
        public TextView goals2;
        public ImageView team1Image;
        public ImageView team2Image;
        public TextView data_hora;

        public ViewHolder(View v) {
            super(v);

            team1 = (TextView) v.findViewById(R.id.name1);
            team2 = (TextView) v.findViewById(R.id.name2);
            goals1 = (TextView) v.findViewById(R.id.score1);
            goals2 = (TextView) v.findViewById(R.id.score2);
            team1Image = (ImageView) v.findViewById(R.id.team1image);
            team2Image = (ImageView) v.findViewById(R.id.team2image);
            data_hora = (TextView) v.findViewById(R.id.data_hora);

            v.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            Funcs f = new Funcs(mCtx);
            int pos = getAdapterPosition();
            Palpite p = mDataset.get(pos);

            // A goalsEnd1 above -1 means a final result exists. The guess and that result go to
            // calculateScore. Example toast: "(A x B) - 3 pontos".
            if (p.getGoalsEnd1()>-1) {
                int score = f.calculateScore(p.getGoals1(), p.getGoals2(), p.getGoalsEnd1(), p.getGoalsEnd2());

                Toast.makeText(mCtx, "("+p.getTeam1()+" x "+p.getTeam2()+") - "+score+" pontos", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mCtx, "Partida ainda não finalizada.", Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Fetches url[0] off the main thread and decodes it as a Bitmap. If anything fails it returns
     * null, and onPostExecute sets that null on the view.
     */
    private class DownloadImageFromInternet extends AsyncTask<String, Void, Bitmap> {

        ImageView imageView;
        public DownloadImageFromInternet(ImageView imageView) {
            this.imageView=imageView;
        }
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
