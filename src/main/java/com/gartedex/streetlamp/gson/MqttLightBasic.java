package com.gartedex.streetlamp.gson;

import java.util.List;

/**
 * Lamp status message from MQTT: body is a list of lamps. body stays null when absent.
 */
public class MqttLightBasic {
    private List<MqttLightBasicBody> body;

    public List<MqttLightBasicBody> getBody() {
        return body;
    }
}
