package com.gartedex.streetlamp.gson;

/**
 * Cabinet status message from MQTT. id is the cabinet id, the status is in body.
 */
public class MqttCabinetBasic {
    private String id;
    private MqttCabinetBasicBody body;

    public String getId() {
        return id;
    }

    public MqttCabinetBasicBody getBody() {
        return body;
    }
}
