/*
 * Search payload: an id and two lists of GameInfo2 entries, one of results and one of suggestions.
 * The id is a String here, while the other model classes use int ids, so the JSON value is read as
 * text. Either list stays null if its key is missing from the JSON.
 */
package com.bravonor.gamesdk.model;

import java.util.List;

public class SearchSuggestData {
    public String id;
    public List<GameInfo2> gameList;
    public List<GameInfo2> suggestList;

    public String getId() {
        return id;
    }

    public void setGameList(List<GameInfo2> gameList) {
        this.gameList = gameList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<GameInfo2> getGameList() {
        return gameList;
    }

    public void setSuggestList(List<GameInfo2> suggestList) {
        this.suggestList = suggestList;
    }

    public List<GameInfo2> getSuggestList() {
        return suggestList;
    }

    @Override
    public String toString() {
        return "SuggestData{" +
                "id='" + id + '\'' +
                ", gameList=" + gameList +
                ", suggestList=" + suggestList +
                '}';
    }
}
