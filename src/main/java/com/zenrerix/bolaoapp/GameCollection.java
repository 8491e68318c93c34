/*
 * Keeps a list of games and builds per-group views of it: getGamesInGroup filters by exact group
 * name, and createPalpitesFromGames turns each matching game into a Palpite for the current user.
 */
package com.zenrerix.bolaoapp;

import java.util.ArrayList;

public class GameCollection {
    ArrayList<Game> games = new ArrayList<>();

    ArrayList<Game> getGamesInGroup(String group){

        ArrayList<Game> gamesInGroup = new ArrayList<Game>();
        for(int j = 0; j < games.size(); j++){
            if(games.get(j).getGroup_game().equals(group)){
                gamesInGroup.add(games.get(j));
            }
        }
        return gamesInGroup;
    }

    ArrayList<Palpite> createPalpitesFromGames(String group){
        ArrayList<Game> gamesPalpite = getGamesInGroup(group);
        ArrayList<Palpite> palpites = new ArrayList<Palpite>();
        for(int i = 0; i < gamesPalpite.size(); i++){
            Palpite p = new Palpite(Global.user.getEmail(), ""+gamesPalpite.get(i).getFifa_id(), gamesPalpite.get(i).getGroup_game());
            // Both goals are set to 1000; teams, images and time are copied from the game, whose
            // fifa id becomes the Palpite's game string.
            p.setGoals1(1000);
            p.setGoals2(1000);
            p.setTeam1(gamesPalpite.get(i).getTeam1());
            p.setTeam2(gamesPalpite.get(i).getTeam2());
            p.setImage1(gamesPalpite.get(i).getTeam1_image());
            p.setImage2(gamesPalpite.get(i).getTeam2_image());
            p.setHora_data(gamesPalpite.get(i).getHora());
            palpites.add(p);
        }
        return palpites;
    }
}
