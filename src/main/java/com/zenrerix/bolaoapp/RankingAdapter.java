/*
 * Shows the members of a Group as ranking cards and lets the user act on a card. onBindViewHolder
 * fills each card from mDataset's user list by row index and colours the current user's row. A tap
 * stores the chosen user in Global.otherParticipant, opens VisualizarPalpitesActivity and advances
 * a shared counter that paces interstitial ad loads and displays. A long press, which is attached
 * only for the group owner, asks for confirmation and then calls deleteUser, which posts the
 * removal and returns to MainActivity on success. DownloadImageFromInternet fetches a bitmap off
 * the main thread and sets it on an ImageView.
 */
package com.zenrerix.bolaoapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.ViewHolder> {
    /**
     * Every row indexes straight into getUsers(), so item count, binding, taps and the delete
     * request all depend on this list staying in the same order. Its your_position picks the
     * highlighted row.
     */
    private Group mDataset;
    /**
     * Starts activities, builds the AlertDialog and shows toasts, so it is the Activity handed in
     * by RankingFragment.
     */
    private Context mCtx;
    /**
     * The same instance is loaded and shown across taps, so a load from one tap can be displayed
     * on a later one.
     */
    private InterstitialAd mInterstitialAd;


    public RankingAdapter(Context ctx, Group dataset, InterstitialAd mInterstitialAd) {

        mDataset = dataset;
        mCtx = ctx;
        this.mInterstitialAd = mInterstitialAd;
    }


    @Override
    public RankingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the card itself.
        View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ranking_cards, parent, false);
        return new ViewHolder(cardView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mName;
        public TextView mScore;
        public TextView position;
        public ImageView image;



        /**
         * Listeners are set once per holder and holders are rebound to other rows, so each handler
         * reads the current row with getAdapterPosition when the event fires.
         */
        public ViewHolder(View v) {
            super(v);
            mScore = v.findViewById(R.id.score_label);
            mName = v.findViewById(R.id.name_label);
            image = v.findViewById(R.id.medal_image);
            position = v.findViewById(R.id.position_label);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final int position = getAdapterPosition();

                    // The Intent has no extras; the chosen participant reaches the next screen
                    // only through Global.otherParticipant.
                    Global.otherParticipant = mDataset.getUsers().get(position);
                    Intent k = new Intent(mCtx, VisualizarPalpitesActivity.class);
                    mCtx.startActivity(k);
                    // Counter trace: 0 loads, 1 does nothing, 2 loads, 3 shows if loaded, 4 loads,
                    // 6 loads and then checks isLoaded, so an ad is shown at most on counts 3, 6,
                    // 9 and so on.
                    if (Global.globalShow2 % 2 == 0) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mInterstitialAd.loadAd(adRequest);
                    }

                    // The != 0 test stops the first tap from trying to show, because 0 % 3 is also
                    // 0.
                    if (Global.globalShow2 % 3 == 0 && Global.globalShow2 != 0) {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {
                            Log.d("TAG", "The interstitial wasn't loaded yet.");
                        }

                    }
                    // Incremented after both checks, so each tap is judged by the count before it.
                    Global.globalShow2++;
                }
            });
            // Only the group owner may remove participants
            if (Global.user.getEmail().equals(Global.selectedGroup.getIdOwner())) {
                v.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Captured as final so the dialog's positive button passes this same index
                        // to deleteUser.
                        final int position = getAdapterPosition();

                        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                        builder.setCancelable(true);
                        builder.setTitle("Excluir Usuário");
                        // Names the user at the pressed row, who is the one deleteUser will send.
                        builder.setMessage("Tem certeza que deseja excluír " + mDataset.getUsers().get(position).getName() + " do grupo? Esta ação não é reversível");
                        builder.setPositiveButton("SIM",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Nothing is removed from the list here; the screen is
                                        // refreshed only when the server answers OK and
                                        // MainActivity is restarted.
                                        deleteUser(position);



                                    }
                                });

                        builder.setNegativeButton("NÃO",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Toast.makeText(mCtx, "Nenhum usuário foi exluído.", Toast.LENGTH_SHORT).show();

                                    }
                                });
                        AlertDialog alert11 = builder.create();
                        alert11.show();

                        // Consumed, so the touch does not go on to a tap that opens the bets.
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Builds a form POST to /group/user/delete on the shared queue. The response is handled on the
     * main thread: status OK shows a success toast and restarts MainActivity, any other status or
     * a JSON error shows the retry toast, and a transport error shows "Network Error".
     */
    public void deleteUser(final int position) {

        RequestQueue requestQueue = Global.getRequestQueue(mCtx);

        String url = Global.host + "/group/user/delete";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // When the response names no charset, Volley decodes the body as ISO-8859-1.
                    // Turning the text back into those same bytes and decoding them as UTF-8
                    // restores accented characters sent as UTF-8.
                    byte[] bytes = response.getBytes(StandardCharsets.ISO_8859_1);
                    String respUTF8 = new String(bytes, StandardCharsets.UTF_8);
                    Log.d("RESPONSE: ", respUTF8);

                    JSONObject obj = new JSONObject(respUTF8);
                    // A body that is not JSON, or that has no "status" key, ends in the catch
                    // below, which shows the retry message.
                    String status = obj.getString("status");
                    if (status.equals("OK")) {
                        Toast.makeText(mCtx, "Usuário deletado com sucesso.", Toast.LENGTH_LONG).show();
                        Intent a = new Intent(mCtx, MainActivity.class);
                        // CLEAR_TOP closes the activities above an existing MainActivity in the
                        // task instead of stacking a new copy on top of them.
                        a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mCtx.startActivity(a);

                    } else {
                        Toast.makeText(mCtx, "Problema ao deletar usuário. Tente novamente mais tarde.", Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mCtx, "Problema ao deletar usuário. Tente novamente mais tarde.", Toast.LENGTH_LONG).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override

            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mCtx, "Network Error", Toast.LENGTH_LONG).show();


            }

        }) {

            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            // Volley calls this when it builds the request body, so the user at position is read
            // at send time, not when deleteUser was called.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // If encoding throws, the empty string is sent as id_group.
                String id_group = "";
                try {
                    id_group = URLEncoder.encode(Global.selectedGroup.getId(), "utf-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                params.put("id_group", id_group);
                params.put("id_user_to_delete", mDataset.getUsers().get(position).getEmail());

                return params;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Every call sends the logged-in user as the serialized Global.jsonUser in a User
                // header.
                headers.put("User", Global.jsonUser);
                return headers;

            }

        };

        requestQueue.add(stringRequest);

    }
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.mScore.setText(mDataset.getUsers().get(position).getName());
        holder.mName.setText(mDataset.getUsers().get(position).getScore() + " pts");

        // Java adds left to right, so position + 1 is computed before the concatenation: row 0
        // shows "1°", not "01°".
        holder.position.setText(position + 1 + "°");

        // Picasso loads the image asynchronously into the recycled ImageView, so a late load does
        // not land on a card that now shows another row.
        Picasso.get().load(mDataset.getUsers().get(position).getProfile_image()).into(holder.image);

        // your_position is 1-based and position is 0-based; with your_position 3, row index 2 is
        // highlighted.
        if (position == mDataset.getYour_position() - 1) {
            holder.mName.setTextColor(Color.parseColor("#A32D2D"));
            holder.mScore.setTextColor(Color.parseColor("#A32D2D"));

        } else {
            // Recycled holders keep their old colours, so the non-matching branch has to reset
            // them to gray.
            holder.mName.setTextColor(Color.GRAY);
            holder.mScore.setTextColor(Color.GRAY);
        }


    }

    @Override
    public int getItemCount() {
        return mDataset.getUsers().size();

    }

    /**
     * Static, so it keeps no reference to the adapter; it holds only the target view.
     */
    public static class DownloadImageFromInternet extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownloadImageFromInternet(ImageView imageView) {
            this.imageView = imageView;

        }

        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used; any others passed to execute are ignored.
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
            // Runs on the main thread; a null result clears the image.
            imageView.setImageBitmap(result);
        }
    }
}
