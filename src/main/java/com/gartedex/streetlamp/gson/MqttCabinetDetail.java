package com.gartedex.streetlamp.gson;

public class MqttCabinetDetail {
    private String time;
    private String id;
    /**
     * The field is named body, though its accessors say MqttCabinetDetailBody. Mapping by field
     * name uses body.
     */
    private MqttCabinetDetailBody body;

    public MqttCabinetDetailBody getMqttCabinetDetailBody() {
        return body;
    }

    public void setMqttCabinetDetailBody(MqttCabinetDetailBody mqttCabinetDetailBody) {
        this.body = mqttCabinetDetailBody;
    }
}
