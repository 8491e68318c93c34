/*
 * Holds one user's bet on one game within a group. The user, game and group ids are fixed at
 * construction. The predicted score, the final score, both team names and images and a date-time
 * string are all filled in later through setters. id has no setter, so it stays 0 here.
 */
package com.zenrerix.bolaoapp;

public class Palpite {

    private int id;
    private String id_user;
    private String id_game;
    private String group;
    private int goals1;
    private int goals2;
    /**
     * These start at -1, a value no real goal count takes, until setGoalsEnd1 and setGoalsEnd2
     * store a result. goals1 and goals2 start at 0 instead.
     */
    private int goalsEnd1 = -1;
    private int goalsEnd2 = -1;
    private String team1;
    private String team2;
    private String image1;
    private String image2;
    private String hora_data;

    /**
     * All three ids are kept as strings exactly as given; nothing checks or converts them.
     */
    public Palpite(String id_user, String id_game, String group) {
        this.id_user = id_user;
        this.id_game = id_game;
        this.group = group;
    }

    public int getId() {
        return id;
    }

    public String getId_game() {
        return id_game;
    }

    public int getGoals1() {
        return goals1;
    }

    public void setGoals1(int goals1) {
        this.goals1 = goals1;
    }

    public int getGoals2() {
        return goals2;
    }

    public void setGoals2(int goals2) {
        this.goals2 = goals2;
    }

    public int getGoalsEnd1() {
        return goalsEnd1;
    }

    public void setGoalsEnd1(int goalsEnd1) {
        this.goalsEnd1 = goalsEnd1;
    }

    public int getGoalsEnd2() {
        return goalsEnd2;
    }

    public void setGoalsEnd2(int goalsEnd2) {
        this.goalsEnd2 = goalsEnd2;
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

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public void setHora_data(String hora_data) {
        this.hora_data = hora_data;
    }
}
