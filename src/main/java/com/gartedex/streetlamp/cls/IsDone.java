/*
 * Enum pairing two statuses with hex color strings, read through the value field or value().
 */
package com.gartedex.streetlamp.cls;

public enum IsDone {
    Yellow("#ff8501"),Grreen("#10daad");
    public final String value;
    private IsDone(String value){
        this.value=value;
    }
    public String value(){
        return value;
    }

}
