/*
 * Reply to a search request: a status code, a message and a SearchSuggestData payload. Unlike
 * GameCenterResponse, it has setters for all three fields, and its toString prints the payload
 * through SearchSuggestData's own toString.
 */
package com.bravonor.gamesdk.model;

public class SearchResponse {
    public int code;
    public String msg;
    public SearchSuggestData data;


    public int getCode() {
        return code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(SearchSuggestData data) {
        this.data = data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public SearchSuggestData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "SearchData{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
