package com.gartedex.streetlamp.gson;

/**
 * Alarm message from MQTT; the alarm itself is in body.
 */
public class MqttAlarm {
    private MqttAlarmBody body;

    public MqttAlarmBody getBody() {
        return body;
    }
}
