/*
 * Top-level game-center reply parsed by Gson in CenterActivity, where code 200 means data holds
 * the content.
 */
package com.bravonor.gamesdk.model;

public class GameCenterResponse {
    public int code;
    public String msg;
    public GameCenterContent data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public GameCenterContent getData() {
        return data;
    }

}
