package com.gartedex.streetlamp.gson;

/**
 * id is the alarm id the notification opens; title and content are the notification's text.
 */
public class MqttAlarmBody {
    private String id;
    private String title;
    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
