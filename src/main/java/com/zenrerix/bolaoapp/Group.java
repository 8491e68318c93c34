/*
 * Holds the data for one group as the app receives it: identity, owner, access type, image,
 * participant count, the current user's position and score, league data and the member list. Other
 * screens read these fields and compare them directly. GroupOptionsActivity, for example, checks
 * idOwner against the user's email and isPublic against "publico".
 */
package com.zenrerix.bolaoapp;

import java.util.ArrayList;

public class Group {

    private String id;
    private String name;
    private String idOwner;
    private String token;
    private int numberParticipants;
    /**
     * Stored as text; GroupOptionsActivity treats only the exact value "publico" as public and
     * anything else as private, and it calls equals on this value, so it must not be null there.
     */
    private String isPublic;
    private String image;
    private int your_position;
    private int your_score;
    private int isCup;

    private int lastUpdate = 0;

    private int leagueId;
    private String campeonato;

    /**
     * Starts as an empty list whatever constructor runs, so getUsers returns null only if setUsers
     * was given null.
     */
    private ArrayList<User> users = new ArrayList<>();

    /**
     * Only this constructor sets id to an empty string; the other two take id from the caller, and
     * any field they skip keeps the Java default (null for strings, 0 for ints).
     */
    public Group(){
        id="";
        lastUpdate = 0;
    }

    public Group(String id, String name, String idOwner){
        this.id = id;
        this.name = name;
        this.idOwner = idOwner;
    }

    public Group(String id, String name, String idOwner, String isPublic, String image){
        this.id = id;
        this.name = name;
        this.idOwner = idOwner;
        this.isPublic = isPublic;
        this.image = image;
    }

    /**
     * Returns the live list, so a caller that adds to it changes this group's members.
     */
    public ArrayList<User> getUsers() {
        return users;
    }

    public int getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(int lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public int getYour_score() {
        return your_score;
    }

    public void setYour_score(int your_score) {
        this.your_score = your_score;
    }

    /**
     * Leaves out lastUpdate, your_score, isCup, leagueId and campeonato, so two groups that differ
     * only in those fields print the same.
     */
    @Override
    public String toString() {
        return "Group{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", idOwner='" + idOwner + '\'' +
                ", token='" + token + '\'' +
                ", numberParticipants=" + numberParticipants +
                ", isPublic='" + isPublic + '\'' +
                ", image='" + image + '\'' +
                ", your_position=" + your_position +
                ", users=" + users +
                '}';
    }

    /**
     * Stores the given reference instead of copying it, so later changes to the caller's list show
     * up here.
     */
    public void setUsers(ArrayList<User> users) {
        this.users = users;
    }

    public int getLeagueId() {
        return leagueId;
    }

    public void setLeagueId(int leagueId) {
        this.leagueId = leagueId;
    }

    public String getCampeonato() {
        return campeonato;
    }

    public void setCampeonato(String campeonato) {
        this.campeonato = campeonato;
    }

    public int getYour_position() {
        return your_position;
    }

    public void setYour_position(int your_position) {
        this.your_position = your_position;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdOwner() {
        return idOwner;
    }

    public void setIdOwner(String idOwner) {
        this.idOwner = idOwner;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getNumberParticipants() {
        return numberParticipants;
    }

    public void setNumberParticipants(int numberParticipants) {
        this.numberParticipants = numberParticipants;
    }

    public String getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getIsCup() {
        return isCup;
    }

    public void setIsCup(int isCup) {
        this.isCup = isCup;
    }
}
