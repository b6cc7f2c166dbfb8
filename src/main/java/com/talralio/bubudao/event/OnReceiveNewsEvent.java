/*
 * Carries a received news payload as a JSON object plus an int type from sender to receivers; the
 * shorter constructors leave type at 0 and the empty one leaves news null.
 */
package com.talralio.bubudao.event;

import org.json.JSONObject;

/**
 * 收到消息通知事件
 */
public class OnReceiveNewsEvent {
    private JSONObject news;
    private int type;

    public OnReceiveNewsEvent() {
    }

    public OnReceiveNewsEvent(JSONObject news) {
        this.news = news;
    }

    public OnReceiveNewsEvent(JSONObject news, int type) {
        this.news = news;
        this.type = type;
    }

    public JSONObject getNews() {
        return news;
    }

    public int getType() {
        return type;
    }
}
