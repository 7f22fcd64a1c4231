/*
 * Payload of a game-center reply: a center id, a search suggestion and the list of sections. Gson
 * fills the public fields by JSON name, and CenterActivity reads all three through the getters.
 */
package com.bravonor.gamesdk.model;

import java.util.List;

public class GameCenterContent {
    public int id;
    public String searchSuggest;
    public List<GameCenterData> gameCenterData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSearchSuggest(String searchSuggest) {
        this.searchSuggest = searchSuggest;
    }

    public void setGameCenterData(List<GameCenterData> gameCenterData) {
        this.gameCenterData = gameCenterData;
    }

    public String getSearchSuggest() {
        return searchSuggest;
    }

    public List<GameCenterData> getGameCenterData() {
        return gameCenterData;
    }

    @Override
    public String toString() {
        // The label printed here is "GameData", not the class name.
        return "GameData{" +
                "id=" + id +
                ", searchSuggest='" + searchSuggest + '\'' +
                ", gameCenterData=" + gameCenterData +
                '}';
    }
}
