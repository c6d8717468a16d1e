package com.gartedex.streetlamp.cls;

/**
 * Declaration order fixes ordinal(), so add new states at the end if ordinals are ever stored.
 */
public enum PlayerStatus {
    IDLE,   //空闲
    LOADING,    //加载中
    SUCCESS,    //播放成功
    STOPPING,   //停止中
    FAILED, //失败
    EXCEPTION,  //异常
    FINISH  //结束
}
