/*
 * One section of the game center: an id, title, style code, icon, showmore value and the games it
 * holds. Gson fills the public fields by matching JSON key names, so renaming a field changes
 * which key it reads.
 */
package com.bravonor.gamesdk.model;

import java.util.List;

public class GameCenterData {
    public int id;
    public String title;
    public int styleCode;
    public String icon;
    public int showmore;
    /**
     * Stays null if the JSON has no "gameList" key.
     */
    public List<GameInfo2> gameList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGameList(List<GameInfo2> gameList) {
        this.gameList = gameList;
    }

    public String getTitle() {
        return title;
    }

    public void setShowmore(int showmore) {
        this.showmore = showmore;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getShowmore() {
        return showmore;
    }

    public void setStyleCode(int styleCode) {
        this.styleCode = styleCode;
    }

    public int getStyleCode() {
        return styleCode;
    }

    public String getIcon() {
        return icon;
    }

    public List<GameInfo2> getGameList() {
        return gameList;
    }

    @Override
    public String toString() {
        // The nested games print through each GameInfo2's own toString.
        return "GameCenterData{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", styleCode=" + styleCode +
                ", icon='" + icon + '\'' +
                ", showmore=" + showmore +
                ", gameList=" + gameList +
                '}';
    }
}
