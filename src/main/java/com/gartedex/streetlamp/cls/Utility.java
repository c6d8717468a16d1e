/*
 * Turns JSON text from server responses into the app's gson model objects, with one static method
 * per target type. Each method builds a new Gson, parses the whole string as that type, and
 * returns null if parsing throws. Callers therefore check for null rather than catching
 * exceptions. The methods share no state and can be called in any order.
 */
package com.gartedex.streetlamp.cls;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartedex.streetlamp.gson.Alarm;
import com.gartedex.streetlamp.gson.AlarmDetail;
import com.gartedex.streetlamp.gson.AreaTree;
import com.gartedex.streetlamp.gson.AutoToken;
import com.gartedex.streetlamp.gson.BarDatum;
import com.gartedex.streetlamp.gson.CabinetBasic;
import com.gartedex.streetlamp.gson.CabinetDetail;
import com.gartedex.streetlamp.gson.Camera;
import com.gartedex.streetlamp.gson.Light;
import com.gartedex.streetlamp.gson.LightRate;
import com.gartedex.streetlamp.gson.LocalCabinetBasic;
import com.gartedex.streetlamp.gson.Login;
import com.gartedex.streetlamp.gson.MqttAlarm;
import com.gartedex.streetlamp.gson.MqttCabinetBasic;
import com.gartedex.streetlamp.gson.MqttCabinetDetail;
import com.gartedex.streetlamp.gson.MqttLightBasic;
import com.gartedex.streetlamp.gson.PowerUseSave;
import com.gartedex.streetlamp.gson.Repairs;
import com.gartedex.streetlamp.gson.UserInfo;

import java.util.List;

public class Utility {
    //获取token
    public static AutoToken getAutoTokenResponse(String reponse){
        // Gson.fromJson throws for malformed JSON or for a shape that does not fit AutoToken. The
        // catch prints the trace, and the method falls through to return null.
        try{
            Gson gson=new Gson();
            // A TypeToken for a plain class resolves to that class, so this is the same as passing
            // AutoToken.class.
            AutoToken autoToken=gson.fromJson(reponse,new TypeToken<AutoToken>(){}.getType());
            return autoToken;
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception. A null input also yields null, straight from fromJson,
        // so a null result does not tell the two cases apart.
        return null;
    }
    //处理登录请求的方法
    public static Login handLoginResponse(String reponse){
        try{
            Gson gson=new Gson();
            // Keys absent from the JSON leave the matching Login fields unset by Gson, so a
            // partial response still returns an object rather than null.
            Login login=gson.fromJson(reponse,new TypeToken<Login>(){}.getType());
            return login;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    //获取灯的总数
    public static LightRate getLampCount(String reponse){
        try{
            Gson gson=new Gson();
            LightRate lgRate=gson.fromJson(reponse,new TypeToken<LightRate>(){}.getType());
            return lgRate;
        }catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    //获取节电
    public static PowerUseSave getNotWasteCount(String reponse){
        try{
            Gson gson=new Gson();
            PowerUseSave saveUse=gson.fromJson(reponse,new TypeToken<PowerUseSave>(){}.getType());
            return saveUse;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static BarDatum getEnergyCount(String reponse){
        try{
            Gson gson=new Gson();
            BarDatum barDatum=gson.fromJson(reponse,new TypeToken<BarDatum>(){}.getType());
            return barDatum;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The anonymous TypeToken subclass keeps the element type List<CabinetBasic> at run time. With
     * a bare List.class, Gson would fill the list with generic maps instead of CabinetBasic
     * objects.
     */
    public static List<CabinetBasic> getCabnetLatLng(String reponse){
        try{
            Gson gson=new Gson();
            List<CabinetBasic> positions=gson.fromJson(reponse,new TypeToken<List<CabinetBasic>>(){}.getType());
            return positions;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static CabinetDetail getCabinetRealtime(String reponse){

        try{
            Gson gson=new Gson();
            CabinetDetail cabinetRealtime=gson.fromJson(reponse,new TypeToken<CabinetDetail>(){}.getType());
            return cabinetRealtime;
        }catch (Exception e) {

            e.printStackTrace();
        }
        return null;

    }

    /**
     * Uses the same generic-list parsing as getCabnetLatLng, here with Light elements. A JSON
     * object in place of an array makes fromJson throw, which yields null.
     */
    public static List<Light> getCabinetLamp(String reponse){
        try{
            Gson gson=new Gson();
            List<Light> lights=gson.fromJson(reponse,new TypeToken<List<Light>>(){}.getType());
            return lights;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a single Repairs object, not a list, so the response must be a JSON object at its
     * top level.
     */
    public static Repairs getRepairs(String reponse){
        try{
            Gson gson=new Gson();
            Repairs repairs=gson.fromJson(reponse,new TypeToken<Repairs>(){}.getType());
            return repairs;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Alarm getAlarms(String reponse){

        try{
            Gson gson=new Gson();
            Alarm alarms=gson.fromJson(reponse,new TypeToken<Alarm>(){}.getType());
            return alarms;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static AlarmDetail getAlarmDetail(String reponse){
        try{
            Gson gson=new Gson();
            AlarmDetail alarmDetail=gson.fromJson(reponse,new TypeToken<AlarmDetail>(){}.getType());
            return alarmDetail;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses a JSON array into LocalCabinetBasic elements. An empty array gives an empty list, not
     * null.
     */
    public static List<LocalCabinetBasic> getLookCabinetList(String reponse){
        try{
            Gson gson=new Gson();
            List<LocalCabinetBasic> cabinets=gson.fromJson(reponse,new TypeToken<List<LocalCabinetBasic>>(){}.getType());
            return cabinets;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static MqttCabinetBasic getCabinetStatus(String json){
        try{
            Gson gson=new Gson();
            MqttCabinetBasic cabinetStatus=gson.fromJson(json,new TypeToken<MqttCabinetBasic>(){}.getType());
            return cabinetStatus;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On a parse failure this method returns null without printing a stack trace, so a bad input
     * leaves no log output.
     */
    public static MqttLightBasic getLightStatus(String json){
        try{
            Gson gson=new Gson();
            MqttLightBasic lightStatus=gson.fromJson(json,new TypeToken<MqttLightBasic>(){}.getType());
            return lightStatus;
        }catch (Exception e){
        }
        return null;
    }

    public static MqttCabinetDetail getCabinetDetail(String json){
        try{
            Gson gson=new Gson();
            MqttCabinetDetail cabinetDetail=gson.fromJson(json,new TypeToken<MqttCabinetDetail>(){}.getType());
            return cabinetDetail;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static Camera getCamera(String json){
        try{
            Gson gson=new Gson();
            Camera camera=gson.fromJson(json,new TypeToken<Camera>(){}.getType());
            return camera;
        }catch (Exception e){
        e.printStackTrace();
        }
        return null;
    }

    public static MqttAlarm getMqttAlarm(String json){
        try{
            Gson gson=new Gson();
            MqttAlarm alarm=gson.fromJson(json,new TypeToken<MqttAlarm>(){}.getType());
            return alarm;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static UserInfo getUserInfo(String json){
        try{
            Gson gson=new Gson();
            UserInfo userInfo=gson.fromJson(json,new TypeToken<UserInfo>(){}.getType());
            return userInfo;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the top-level array into AreaTree elements. Any nesting inside each element follows
     * the AreaTree class's own field types.
     */
    public static List<AreaTree> getAreaTree(String json){
        try{
            Gson gson=new Gson();
            List<AreaTree> areaTree=gson.fromJson(json,new TypeToken<List<AreaTree>>(){}.getType());
            return areaTree;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

}
