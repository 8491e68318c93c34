/*
 * Holds one league as an id fixed at construction, plus a name, an int active flag, a league_id
 * and a season set afterwards through setters. Only id and name can be read back.
 */
package com.zenrerix.bolaoapp;

public class League {

    private int id;
    String name;
    private int isActive;
    private int league_id;
    private int season;

    public League(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public void setLeague_id(int league_id) {
        this.league_id = league_id;
    }

    public void setSeason(int season) {
        this.season = season;
    }
}
