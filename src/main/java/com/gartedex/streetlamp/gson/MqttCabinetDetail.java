/*
 * Envelope for a cabinet message: time and id strings around a body with the readings. Only the
 * body has accessors.
 */
package com.gartedex.streetlamp.gson;

public class MqttCabinetDetail {
    private String time;
    private String id;
    private MqttCabinetDetailBody body;

    public MqttCabinetDetailBody getBody() {
        return body;
    }

    public void setBody(MqttCabinetDetailBody body) {
        this.body = body;
    }
}
