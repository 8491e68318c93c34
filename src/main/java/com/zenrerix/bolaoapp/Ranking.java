/*
 * Holds one league's ranking, namely its id, name and participants, the current user's position
 * and score, and two int values, last_checked and isCup. All of them are exposed through plain
 * getters and setters with no validation.
 */
package com.zenrerix.bolaoapp;

import java.util.ArrayList;

public class Ranking {

    String leagueId;
    String league_name;
    ArrayList<User> participants;
    int your_pos;
    int your_score;
    int last_checked;
    int isCup;

    /**
     * Only the id is set here. participants stays null until setParticipants is called, and the
     * int fields start at 0.
     */
    public Ranking(String leagueId) {
        this.leagueId = leagueId;
    }

    public String getLeagueId() {
        return leagueId;
    }

    public String getLeague_name() {
        return league_name;
    }

    public void setLeague_name(String league_name) {
        this.league_name = league_name;
    }

    public void setLeagueId(String leagueId) {
        this.leagueId = leagueId;
    }

    public ArrayList<User> getParticipants() {
        return participants;
    }

    public void setParticipants(ArrayList<User> participants) {
        this.participants = participants;
    }

    public int getYour_pos() {
        return your_pos;
    }

    public void setYour_pos(int your_pos) {

        this.your_pos = your_pos;
    }

    public int getYour_score() {
        return your_score;
    }

    public void setYour_score(int your_score) {
        this.your_score = your_score;
    }

    public int getLast_checked() {
        return last_checked;
    }

    public void setLast_checked(int last_checked) {
        this.last_checked = last_checked;
    }

    public int getIsCup() { return this.isCup; }

    public void setIsCup( int isCup ) { this.isCup = isCup; }
}
