// Stand-in for the ManNiu SDK's player listener: task states and the player's other reports.
package com.mn.player;

public interface MNPlayControlLinstener {

    void OnTaskStatus(int nTaskType, int nStatus, float fProgress);

    void onSetSessionCtrl(boolean isSuc, String msg);

    void onDelSessionCtrl(boolean isSuc, String msg);

    void onGotoSessionCtrl(boolean isSuc, String msg);

    void onDownloadTaskStatus(boolean isDownOver, int status, float fProgress, String localFileName);

    void runSpeed(int nYear, int nMonth, int nDay, int nHour, int nMinute, int nSecond, long lNetworkFlowPerSecond);

    void onAudioSwitchChanged(boolean bSwitch);

    void onHoldTalkSwitchChanged(boolean bSwitch);

    void onToborder();

    void onNvrSessionView(String text);

    void onAudioVolume(int volume);

    void onAuthorityChanged(int authority);
}
