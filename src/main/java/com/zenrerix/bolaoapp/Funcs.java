/*
 * Shared helpers for scoring a predicted result against the real one and for loading server
 * options into Global. calculateScore depends only on its four arguments, apart from logging, and
 * returns 25, 18, 15, 12, 10 or 0. loadOptions and versionNeeded run asynchronously on the request
 * queue taken from the stored context, and loadOptions starts versionNeeded only after it stores
 * the options, so one call to loadOptions fetches both.
 */
package com.zenrerix.bolaoapp;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class Funcs {

    /**
     * Used only to obtain the shared request queue in loadOptions and versionNeeded.
     */
    Context mCtx;

    public Funcs(Context ctx){
        this.mCtx = ctx;
    }

    /**
     * Compares the guess (try1, try2) with the result (real1, real2); the rules are tried in order
     * and the first match wins: exact score 25; same winner with the winner's goals matching 18;
     * same winner with equal goal difference 15; same winner with the loser's goals matching 12;
     * same winner otherwise 10; a draw guessed for a drawn game 10; anything else 0.
     */
    public int calculateScore(int try1, int try2, int real1, int real2){
        int abs = Math.abs(real1-real2);
        // True when the real game had a winner; every winner-based rule requires it, so a drawn
        // game can only score 25, 10 or 0.
        boolean isDifferentDraw = !((real1-real2)==0);
        boolean gamePredictedWinnerDraw = false;
        int votedWinner = 0;
        int votedLoser = 0;
        int votedWinnerPoints = 0;
        int gameWinner = 0;
        int gameLoser = 0;
        int gameWinnerTeam = 0;

        // gameWinnerTeam is 1 or 2 for the side that won and 0 for a draw, the same coding
        // votedWinnerPoints uses for the guess, so comparing them checks the predicted winner; a
        // guessed draw (0) never equals a real winner.
        if(real1 > real2){
            //VENCEDOR DO JOGO TIME = 1
            gameWinner = real1;
            gameLoser = real2;
            gameWinnerTeam = 1;
        }else if(real1 < real2) {
            //VENCEDOR DO JOGO TIME = 2
            gameWinner = real2;
            gameLoser = real1;
            gameWinnerTeam = 2;
        }else{
            gameWinner = real1;
            gameLoser = real2;
            //EMPATOU O JOGO
            gameWinnerTeam = 0;
        }


        //CALCULANDO OS DADOS FORNECIDOS NO PALPITE PELO USUÁRIO

        int triesDiff = Math.abs(try1-try2);
        Log.d("Saldo de gols Palpite: ", ""+triesDiff);
        Log.d("Saldo de gols: ", ""+abs);
        // Traced against a real 3-1: 3-0 scores 18 (winner's 3 matches), 2-0 scores 15 (difference
        // 2), 2-1 scores 12 (loser's 1), 4-0 scores 10 and 1-1 scores 0; against a real 1-1, a
        // guess of 2-2 scores 10.
        if(try1 == try2){
            //EMPATE
            gamePredictedWinnerDraw = true;
            votedWinnerPoints = 0;
        }else if(try1 > try2){
            //TIME 1
            votedWinner = try1;
            votedLoser = try2;
            votedWinnerPoints = 1;
        }else if(try1 < try2){
            //TIME 2
            votedWinner = try2;
            votedLoser = try1;
            votedWinnerPoints = 2;
        }

        //VERIFICANDO SE PLACAR É IDÊNTICO
        if(try1 == real1 && try2 == real2){
            //+25 PONTOS
            return 25;
        }else if((!gamePredictedWinnerDraw) && isDifferentDraw && (votedWinner == gameWinner) && (gameWinnerTeam == votedWinnerPoints)){
            //+18 pontos
            return 18;
        }else if(isDifferentDraw && (gameWinnerTeam == votedWinnerPoints ) && (abs == triesDiff) && (gameWinnerTeam == votedWinnerPoints)){
            //+15 pontos
            return 15;
        }else if((!gamePredictedWinnerDraw) && isDifferentDraw && (votedLoser == gameLoser) && (gameWinnerTeam == votedWinnerPoints)){
            //+12 pontos
            return 12;
        }else if(isDifferentDraw && (gameWinnerTeam == votedWinnerPoints)){
            //+10 pontos
            return 10;
        }else if((gamePredictedWinnerDraw) && !isDifferentDraw){
            //+10 pontos
            return 10;
        }else{
            //PONTOS DEFAULT -> 0.
            return 0;
        }

    }

    /**
     * Fetches /options and, on an OK status, maps each 0/1 flag to a Global boolean (1 is true,
     * any other value false) and copies the two group counts. A network error or other status
     * changes nothing, while a missing key stops the parse part-way, keeping values set before it.
     */
    public void loadOptions(){
        RequestQueue requestQueue = Global.getRequestQueue(mCtx);
        String url = Global.host+"/options";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Re-decodes the body as UTF-8 from the ISO-8859-1 bytes Volley
                            // produced, before parsing.
                            byte[] bytes = response.getBytes(StandardCharsets.ISO_8859_1);
                            String responseUTF8 = new String(bytes, StandardCharsets.UTF_8);
                            Log.d("RESPONSE: ", responseUTF8);
                            JSONObject jsonResponse = new JSONObject(responseUTF8);
                            String status = jsonResponse.getString("status");
                            if(status.equals("OK")){
                                JSONObject json = jsonResponse.getJSONObject("options");
                                if(json.getInt("banner_ads_status") == 1){
                                    Global.banner_ads_status = true;
                                }else{
                                    Global.banner_ads_status = false;
                                }
                                if(json.getInt("list_ads_status") == 1){
                                    Global.adsIsEnabled = true;
                                }else{
                                    Global.adsIsEnabled = false;
                                }

                                if(json.getInt("modal_ads_status") == 1){
                                    Global.modal_ads_status = true;
                                }else{
                                    Global.modal_ads_status = false;
                                }

                                if(json.getInt("group_fase_status") == 1){
                                    Global.isGroupFaseOver = true;
                                }else{
                                    Global.isGroupFaseOver = false;
                                }
                                Global.maxGroup = json.getInt("max_groups");
                                Global.startingGroup = json.getInt("starting_group");

                                Log.d("IMPORTING OPTIONS *** ", "******** IMPORTED");

                                // Reached only after every option parsed, so the version is never
                                // fetched after a failed options load.
                                versionNeeded();

                            }

                        }catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ){};
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches /lastVersionRequired and parses its version string as a float, e.g. "1.5" gives 1.5;
     * unlike loadOptions it parses the body without the UTF-8 re-decode.
     */
    public void versionNeeded(){
        Log.d("GETTING NEEDED VERSION:","BEFORE");

        RequestQueue requestQueue = Global.getRequestQueue(mCtx);
        String url = Global.host+"/lastVersionRequired";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            Log.d("GETTING NEEDED VERSION:",response);
                            Global.versionRequired = Float.valueOf(jsonResponse.getString("version"));

                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ){};
        requestQueue.add(stringRequest);
    }

}
