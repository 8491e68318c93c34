/*
 * Holds one user's list of Palpite guesses within a group, plus an int last_checked counter, with
 * plain getters and setters.
 */
package com.zenrerix.bolaoapp;

import java.util.ArrayList;

public class OtherPalpite {

    private String id_user;
    private String id_group;
    private int last_checked;
    private ArrayList<Palpite> palpites;
    private int id;

    /**
     * This constructor leaves palpites null, so addPalpite throws NullPointerException until
     * setPalpites supplies a list. last_checked starts at 0.
     */
    public OtherPalpite(String user, String group) {

        this.id_user = user;
        this.id_group = group;
        this.last_checked = 0;

    }

    public OtherPalpite(String user, String group, int checked, ArrayList<Palpite> palpites) {
        this.id_user = user;
        this.id_group = group;
        this.last_checked = checked;
        // The list is kept by reference, so later changes the caller makes to it are seen here,
        // and addPalpite changes the caller's list.
        this.palpites = palpites;
    }

    public String getId_user() {
        return id_user;
    }

    public void setId_user(String id_user) {
        this.id_user = id_user;
    }

    public String getId_group() {
        return id_group;
    }

    public void setId_group(String id_group) {
        this.id_group = id_group;
    }

    public int getLast_checked() {
        return last_checked;
    }

    public void setLast_checked(int last_checked) {
        this.last_checked = last_checked;
    }

    public ArrayList<Palpite> getPalpites() {
        return palpites;
    }

    public void setPalpites(ArrayList<Palpite> palpites) {
        this.palpites = palpites;
    }

    public void addPalpite(Palpite p) {
        this.palpites.add(p);
    }
}
