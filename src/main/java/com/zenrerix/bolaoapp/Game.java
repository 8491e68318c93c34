/*
 * Data holder for one match: the two teams and their image strings, a time text, round, status,
 * both scores, a home/away guess and a score. Integer results start at -1, so a value that was
 * never set can be told apart from a real 0. fromLiveGame builds an instance from one live-games
 * JSON entry; everything else goes through the getters and setters.
 */
package com.zenrerix.bolaoapp;

import org.json.JSONException;
import org.json.JSONObject;

public class Game {

    private int id;
    private int fifa_id;
    private String team1;
    private String team2;
    private String team1_image;
    private String team2_image;
    private String hora;
    private String round;
    private String status;
    private String game_date;
    private String group_game;
    private String game_stadium;
    /**
     * -1 marks "not set", so a real 0-0 is distinct; fromLiveGame overwrites both scores with the
     * entry's values.
     */
    private int home_score = -1;
    private int away_score = -1;
    /**
     * InsertPalpiteActivity treats a home value above -1 as an existing guess and prefills both
     * fields from it.
     */
    private int home_palpite = -1;
    private int away_palpite = -1;
    /**
     * Stays -1 until setScore is called; fromLiveGame does not set it.
     */
    private int score = -1;

    public Game() {
    }

    public Game(String team1, String team2) {
        this.team1 = team1;
        this.team2 = team2;
    }

    /**
     * One entry of /live-games, as the home screen and LiveGamesActivity read it. A missing key or
     * a wrong type throws JSONException.
     */
    public static Game fromLiveGame(JSONObject entry) throws JSONException {
        // home_team and away_team map to team1 and team2, so for live games team1 is the home
        // side.
        Game game = new Game(entry.getString("home_team"), entry.getString("away_team"));
        game.setTeam1_image(entry.getString("logo_home"));
        game.setTeam2_image(entry.getString("logo_away"));
        game.setRound(entry.getString("round"));
        // date_time is stored as given in hora, without parsing.
        game.setHora(entry.getString("date_time"));
        game.setStatus(entry.getString("status"));
        // getInt also accepts a numeric string such as "2"; a value that cannot be read as a
        // number throws JSONException.
        game.setHome_score(entry.getInt("home_score"));
        game.setAway_score(entry.getInt("away_score"));
        // id and fifa_id are not read from the entry and stay 0.
        return game;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFifa_id() {
        return fifa_id;
    }

    public void setFifa_id(int fifa_id) {
        this.fifa_id = fifa_id;
    }

    public String getTeam1() {
        return team1;
    }

    public void setTeam1(String team1) {
        this.team1 = team1;
    }

    public String getTeam2() {
        return team2;
    }

    public void setTeam2(String team2) {
        this.team2 = team2;
    }

    public String getTeam1_image() {
        return team1_image;
    }

    public void setTeam1_image(String team1_image) {
        this.team1_image = team1_image;
    }

    public String getTeam2_image() {
        return team2_image;
    }

    public void setTeam2_image(String team2_image) {
        this.team2_image = team2_image;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getRound() {
        return round;
    }

    public void setRound(String round) {
        this.round = round;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setGame_date(String game_date) {
        this.game_date = game_date;
    }

    public String getGroup_game() {
        return group_game;
    }

    public void setGroup_game(String group_game) {
        this.group_game = group_game;
    }

    public void setGame_stadium(String game_stadium) {
        this.game_stadium = game_stadium;
    }

    public int getHome_score() {
        return home_score;
    }

    public void setHome_score(int home_score) {
        this.home_score = home_score;
    }

    public int getAway_score() {
        return away_score;
    }

    public void setAway_score(int away_score) {
        this.away_score = away_score;
    }

    public int getHome_palpite() {
        return home_palpite;
    }

    public void setHome_palpite(int home_palpite) {
        this.home_palpite = home_palpite;
    }

    public int getAway_palpite() {
        return away_palpite;
    }

    public void setAway_palpite(int away_palpite) {
        this.away_palpite = away_palpite;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
