/*
 * One game entry, shared by the game-center sections and the search results. Gson fills the public
 * fields by JSON name, so each field name must match its key exactly. Because the class is
 * Serializable, an entry can be put into an Intent extra or a Bundle as a whole. The field
 * game_type keeps its underscore for the JSON key "game_type", while its accessors are named
 * getGameType and setGameType. The gameTags field is a plain array, not a List, and toString
 * prints its contents element by element.
 */
package com.bravonor.gamesdk.model;

import java.io.Serializable;
import java.util.Arrays;

public class GameInfo2 implements Serializable {

    public int id;
    public String name;
    public String icon;
    public String gameUrl;
    public String version;
    public String deviceOrientation;
    public int playNum;
    public String pic;
    public String subtitle;
    public String gameDesc;
    /**
     * Holds null if the JSON has no "gameTags" key; toString then prints "null".
     */
    public String[] gameTags;
    public int classify;
    public String gameDate;
    /**
     * The underscore matches the JSON key; renaming it to gameType would stop Gson from filling
     * it.
     */
    public int game_type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGameTags(String[] gameTags) {
        this.gameTags = gameTags;
    }

    public String getName() {
        return name;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameType(int game_type) {
        this.game_type = game_type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setDeviceOrientation(String deviceOrientation) {
        this.deviceOrientation = deviceOrientation;
    }

    public String getDeviceOrientation() {
        return deviceOrientation;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getPlayNum() {
        return playNum;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPic() {
        return pic;
    }

    public void setGameDesc(String gameDesc) {
        this.gameDesc = gameDesc;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setGameDate(String gameDate) {
        this.gameDate = gameDate;
    }

    public String getGameDesc() {
        return gameDesc;
    }

    public String[] getGameTags() {
        return gameTags;
    }

    public int getClassify() {
        return classify;
    }

    public String getGameDate() {
        return gameDate;
    }

    public int getGameType() {
        return game_type;
    }

    @Override
    public String toString() {
        // The label printed here is "GameInfo", not the class name; Arrays.toString is used so the
        // tag values appear instead of the array's identity.
        return "GameInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", gameUrl='" + gameUrl + '\'' +
                ", version='" + version + '\'' +
                ", deviceOrientation='" + deviceOrientation + '\'' +
                ", playNum=" + playNum +
                ", pic='" + pic + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", gameDesc='" + gameDesc + '\'' +
                ", gameTags=" + Arrays.toString(gameTags) +
                ", classify=" + classify +
                ", gameDate='" + gameDate + '\'' +
                ", game_type=" + game_type +
                '}';
    }
}
