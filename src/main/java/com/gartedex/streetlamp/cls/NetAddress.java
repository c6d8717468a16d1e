/*
 * Holds the server endpoint URLs as public static strings. baseAddr comes from the
 * streetlamp.baseAddr system property, with a built-in fallback, and every other address is
 * baseAddr plus a fixed path.
 */
package com.gartedex.streetlamp.cls;

/**
 * All fields are public and non-final, so any class can reassign them at run time.
 */
public class NetAddress {

    /**
     * Each URL below is concatenated once, when the class initializes. Reassigning baseAddr
     * afterwards changes baseAddr and code that reads it directly, such as cover loading in
     * RepairAdapter, while the derived endpoints keep the old host. getCamera alone ends in a
     * slash, so anything appended to it becomes a new path segment.
     */
    public static String baseAddr=System.getProperty("streetlamp.baseAddr", "https://lamp-service.example");
    //获取token
    public static String getToken=baseAddr+"/lamp/auth/user/getToken";
    //登录接口
    public static String loginAddr=baseAddr+"/lamp/auth/user/login";
    //获取交换箱列表
    public static String getCabinetListAddr=baseAddr+"/lamp/homePage/getCabinetList";
    //获取实时能耗
    public static String getEnergyCount=baseAddr+"/lamp/homePage/getEnergyCount";
    //灯总数和在线灯统计
    public static String getLampCount=baseAddr+"/lamp/homePage/getLampCount";
    //获取节电总数和节电率
    public static String getNotWasteCount=baseAddr+"/lamp/homePage/getNotWasteCount";
    //获取箱体详情
    public static String cabinetRealtime=baseAddr+"/lamp/working/realTime/cabinet";
    //获取箱体下的路灯信息
    public static String cabinetLamps=baseAddr+"/lamp/working/realTime/cabinetLamps";
    //修改密码
    public static String modifyPassword=baseAddr+"/lamp/auth/user/modifyPassword";
    //图片上传
    public static String imgUpload=baseAddr+"/lamp/working/img/imgUpload";
    //上报信息
    public static String addRecords=baseAddr+"/lamp/working/report/add";
    //获取上报列表
    public static String getRepairs=baseAddr+"/lamp/working/report/page";
    //获取当前告警
    public static String getNowAlarm=baseAddr+"/lamp/alarm/alarm/page";
    //获取历史告警
    public static String getHistoryAlarm=baseAddr+"/lamp/alarm/alarm/pageHistory";
    //按名称获取控制柜列表
    public static String getLocalCabinetListAddr=baseAddr+"/lamp/bsaeinfo/controlCabinet/getListByName";
    //获取摄像头取流地址
    public static String getCamera=baseAddr+"/lamp/working/camera/getPreviewUrl/";
    //按照告警id查告警详情
    public static String getAlarmdDetailById=baseAddr+"/lamp/alarm/alarm/detail";
    //注销推送
    public static String unsubscribePush=baseAddr+"/lamp/auth/user/unsubscribe";
    //OAuth2.0登录
    public static String OAuth2Login=baseAddr+"/lamp/oauth/token";
    //获取登录用户信息
    public static String getUserInfo=baseAddr+"/lamp/auth/user/getCurrentUser";
    //订阅推送
    public static String subscribePush=baseAddr+"/lamp/auth/user/subscribe";
    //获取ManNiu云账号
    public static String manNiuYunAccount=baseAddr+"/lamp/working/manNiu/getManNiuAccount";

    public static String roleAttachArea=baseAddr+"/lamp/baseinfo/area/getHomePageTree";

}
