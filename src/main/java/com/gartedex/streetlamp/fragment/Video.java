/*
 * Fragment that shows a cabinet's camera video inside CabinetActivity. On creation it asks the
 * server for the cabinet's realtime data, writes the energy figures into the activity's fields,
 * takes the first camera serial from that data and looks the device up by serial. A successful
 * lookup stores devicesBean, sets isVideoInitFinish and links to the device on a shared background
 * pool. Live video starts only when the user taps the stop/play image, and the playback button
 * opens a separate activity with the same bean. The full and unfull buttons request an orientation
 * change, and onConfigurationChanged then swaps between landscape and portrait layouts. A failure
 * at a step shows noVideoImg.
 */
package com.gartedex.streetlamp.fragment;

import MNSDK.MNJni.MNTaskStatusCode.MNTASK_STATUS_CODE_t;
import MNSDK.MNJni.MNTaskType.MNAV_TASK_TYPE_t;
import MNSDK.MNOpenSDK;
import MNSDK.inface.MNKitInterface.GetDevceBySnCallBack;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.gartedex.streetlamp.CabinetActivity;
import com.gartedex.streetlamp.R;
import com.gartedex.streetlamp.cls.NetAddress;
import com.gartedex.streetlamp.cls.Utility;
import com.gartedex.streetlamp.dialog.IToast;
import com.gartedex.streetlamp.gson.CabinetDetail;
import com.gartedex.streetlamp.util.HttpUtil;
import com.mn.bean.restfull.DeviceInfoBean;
import com.mn.bean.restfull.DevicesBean;
import com.mn.okhttp3.JsonGenericsSerializator;
import com.mn.okhttp3.OkHttpUtils;
import com.mn.okhttp3.callback.GenericsCallback;
import com.mn.player.MNControlAction;
import com.mn.player.MNPlayControl;
import com.mn.player.MNPlayControlLinstener;
import com.mn.tools.AbilityTools;
import com.mn.tools.AuthorityManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Video extends Fragment implements View.OnClickListener {
   /**
    * Set true only after a lookup returns code 2000 with a non-null device, and never reset. The
    * playback and stopplay clicks check it so that devicesBean is filled before they use it.
    */
   private boolean isVideoInitFinish;
   /**
    * Static, so every instance of this fragment shares one pool; it keeps the device link call off
    * the UI and HTTP threads.
    */
   private static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
   /**
    * Filled by the device lookup response and read by the playback intent and by the live start.
    */
   private DevicesBean devicesBean;
   private String deviceSn;
   private MNPlayControl mnPlayControl;
   // Keeps the device lookup's callback alive while the lookup runs; the lookup holds it weakly.
   private GetDevceBySnCallBack devceBySnCallBack;
   /**
    * Decodes Base64 with DEFAULT flags, turns the bytes into text in the platform's default
    * charset and splits it on commas. For example, decoded text "a,b" gives {"a","b"}. Any
    * exception, such as malformed Base64, makes it return null instead of throwing.
    */
   public static String[] decodeFromBase64(String key) {
      try {
         byte[] bytes = Base64.decode(key, Base64.DEFAULT);
         String token = new String(bytes);
         return token.split(",");
      } catch (Exception e) {
         return null;
      } }
   /**
    * Fragment arguments; the "id" entry is sent as the cabinet id in the realtime query.
    */
   Bundle bundle;
   private Button fullBtn;
   private Button unfullBtn;
   private Button playbackBtn;

   private View video;
   /**
    * Cast from getContext() in onCreateView, so the fragment must be hosted by CabinetActivity or
    * the cast throws.
    */
   CabinetActivity cabinetActivity;
   private ImageView noVideoImg;
   private ImageView stopPlay;
   @Nullable
   @Override
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      bundle = getArguments();
      video = inflater.inflate(R.layout.video, container, false);
      // initView must run before initListener, which attaches the listener to the mnPlayControl
      // found here.
      initView();
      initListener();
      cabinetActivity = (CabinetActivity) getContext();
      // Without arguments or HttpUtil.otherAuthorization no request is made, so neither video nor
      // the no-video image is triggered.
      if (bundle != null && HttpUtil.otherAuthorization != null) {
         queryCabinetRealtimeFromServer(NetAddress.cabinetRealtime, bundle.getString("id"));
      }
      return video;
   }

   private void initView() {
      noVideoImg = video.findViewById(R.id.cabinetnovideo);
      playbackBtn = video.findViewById(R.id.playback);
      mnPlayControl = video.findViewById(R.id.mn_play_control);
      // 全屏
      fullBtn = video.findViewById(R.id.full);
      fullBtn.setOnClickListener(this);
      playbackBtn.setOnClickListener(this);
      stopPlay = video.findViewById(R.id.stopplay);
      stopPlay.setOnClickListener(this);
      unfullBtn = video.findViewById(R.id.unfull);
      unfullBtn.setOnClickListener(this);
   }
   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         // 全屏显示
         case R.id.full:
            // Only requests landscape; the layout swap is done in onConfigurationChanged.
            cabinetActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//强制为横屏
            break;
         case R.id.playback:
            // 历史录像
            if (!isVideoInitFinish) {
               IToast.showTextToast(cabinetActivity, "历史视频加载中，请稍等一会儿...");
               return;
            }
            // Returns to portrait before the playback activity opens, so this screen is not left
            // in its landscape layout.
            cabinetActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
            // Implicit intent resolved by this action and category; the device bean travels as the
            // "DevicesBean" extra.
            Intent intent = new Intent("android.intent.action.MNTfCardPlayActivity");
            intent.addCategory("android.intent.category.MNTfCardPlayActivity");
            intent.putExtra("DevicesBean", devicesBean);
            cabinetActivity.startActivity(intent);
            break;
         case R.id.stopplay:
            if (!isVideoInitFinish) {
               IToast.showTextToast(cabinetActivity, "视频加载中，请稍等一会儿...");
               return;
            }
            // Hides the play image once live starts, so it no longer covers the player.
            stopPlay.setVisibility(View.GONE);
            // Live starts whatever the SDK preference mn_P2pPreLink says: the device lookup has
            // already linked to the device.
            mnPlayControl.setDeviceInfo(devicesBean);
            mnPlayControl.startLive(MNControlAction.MNCodeStream.VIDEO_FUL, 0);
            break;
         case R.id.unfull:
            cabinetActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
            break;
      }
   }
   //重写这个方法,当横竖屏切换的时候这个方法会被调用
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Reads the orientation from the current resources rather than newConfig; any value other
      // than landscape or portrait leaves the layout as it is.
      Configuration mConfiguration = this.getResources().getConfiguration();
      int ori = mConfiguration.orientation; //获取屏幕方向
      if (ori == Configuration.ORIENTATION_LANDSCAPE) {//横屏
         setLandscapeView();
      } else if (ori == Configuration.ORIENTATION_PORTRAIT) {//竖屏
         setPortraitView();
      }
   }
   //显示横屏时候的布局
   public void setLandscapeView() {
      // Hides the activity's four other sections and sets FLAG_FULLSCREEN so the player takes the
      // whole screen; the full button gives way to unfull.
      cabinetActivity.part1.setVisibility(View.GONE);
      cabinetActivity.part2.setVisibility(View.GONE);
      cabinetActivity.part3.setVisibility(View.GONE);
      cabinetActivity.part4.setVisibility(View.GONE);
      fullBtn.setVisibility(View.GONE);
      unfullBtn.setVisibility(View.VISIBLE);
      cabinetActivity.getWindow().setFlags(
              WindowManager.LayoutParams.FLAG_FULLSCREEN,
              WindowManager.LayoutParams.FLAG_FULLSCREEN);
   }
   //显示竖屏时候的布局
   public void setPortraitView() {
      // Undoes setLandscapeView: restores the four sections and the full button, removes
      // FLAG_FULLSCREEN from the window attributes and clears FLAG_LAYOUT_NO_LIMITS so the content
      // no longer covers the status bar.
      cabinetActivity.part1.setVisibility(View.VISIBLE);
      cabinetActivity.part2.setVisibility(View.VISIBLE);
      cabinetActivity.part3.setVisibility(View.VISIBLE);
      cabinetActivity.part4.setVisibility(View.VISIBLE);
      fullBtn.setVisibility(View.VISIBLE);
      unfullBtn.setVisibility(View.GONE);
      WindowManager.LayoutParams attrs = cabinetActivity.getWindow().getAttributes();
      attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);//取消全屏设置
      cabinetActivity.getWindow().setAttributes(attrs);
      cabinetActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);//取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
   }
   @Override
   public void onResume(){
      super.onResume();
   }
   @Override
   public void onPause() {
      super.onPause();
   }

   private void queryCabinetRealtimeFromServer(String url, String cabinetId) {
      // OkHttp calls back on a background thread, which is why the view updates below are posted
      // with runOnUiThread.
      HttpUtil.sendOkHttpRequestWithQuery(url, cabinetId, new Callback() {
         @Override
         public void onResponse(Call call, Response response) throws IOException {
            // The body is read once before the status check because an OkHttp response body can be
            // consumed only once.
            String responseText = response.body().string();
            // Status codes other than 200 and 401 and empty bodies are ignored. In those cases no
            // video is connected.
            if (response.code() == 401) {
               HttpUtil.codeIs401(cabinetActivity);
               return;
            } else if (response.code() == 200) {
               if (responseText != null && responseText.length() != 0) {
                  // Parsing stays on the background thread; only the view update is posted to the
                  // UI thread.
                  final CabinetDetail cabinetDetail =  Utility.getCabinetRealtime(responseText);
                  cabinetActivity.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        updateVideo(cabinetDetail);
                     }
                  });
               }
            }
         }

         @Override
         public void onFailure(Call call, IOException e) {
            IToast.showTextToast(cabinetActivity, "获取视频信息失败");
            cabinetActivity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  noVideoImg.setVisibility(View.VISIBLE);
               }
            });
         }
      });
   }
   private void updateVideo(CabinetDetail cabinetDetail) {
      try {
         // Any exception here, such as a null detail, a null cameraIndex giving a null list, or a
         // JSON object instead of an array failing the List cast, ends in the catch and shows
         // noVideoImg.
         String nowElec = String.valueOf(cabinetDetail.getThisEp());
         cabinetActivity.nowElec.setText(nowElec);
         cabinetActivity.totalElec.setText(String.valueOf(cabinetDetail.getEp()));
         // cameraIndex is a JSON array of serials, and only the first is used: "[\"A1\",\"B2\"]"
         // gives deviceSn "A1".
         List<String> snList = (List) JSONArray.parse(cabinetDetail.getCameraIndex());
         // An empty array is reported with a toast and the no-video image, and no lookup is made.
         if (snList.size() == 0) {
            IToast.showTextToast(cabinetActivity, "获取设备SN号失败");
            noVideoImg.setVisibility(View.VISIBLE);
            return;
         }
         deviceSn = snList.get(0);
         connectMnVideo();
      } catch (Exception e) {
         noVideoImg.setVisibility(View.VISIBLE);
      }
   }
   @Override
   public void onDestroy() {
      super.onDestroy();
      // Releases the player when the fragment is destroyed; mnPlayControl is set in initView, so
      // it is non-null here.
      mnPlayControl.releasePlayer();

   }
   public void getDeviceBySn(String sn, String token, final GetDevceBySnCallBack lookupCallBack, final MNPlayControl mnPlayControl) {
      // Returns without calling either callback when the SDK has no context, so no error image is
      // shown in that case.
      if (MNOpenSDK.mContext == null) {
         return;
      }
      devceBySnCallBack = lookupCallBack;
      final WeakReference<GetDevceBySnCallBack> weakReference = new WeakReference<GetDevceBySnCallBack>(lookupCallBack);
      // GET on the SDK domain at /api/v1/devices/{sn}, carrying the SDK app key, app secret and
      // the given access token as query parameters.
      OkHttpUtils.get()
              .url(MNOpenSDK.getDomain() + "/api/v1/devices/" + sn)
              .addParams("app_key", MNOpenSDK.getAppKey())
              .addParams("app_secret", MNOpenSDK.getAppSecret())
              .addParams("access_token", token)
              .build()
              .execute(new GenericsCallback<DeviceInfoBean>(new JsonGenericsSerializator()) {
                 @Override
                 public void onError(Call call, Exception e, int id) {
                    // The weak reference can be cleared once no strong reference remains, so this
                    // path checks it before calling back.
                    if (weakReference != null && weakReference.get() != null) {
                       weakReference.get().onGetDevceBySnFailed(e.getMessage());
                    }
                 }

                 @Override
                 public void onResponse(DeviceInfoBean response, int id) {
                    Log.i("MNKit", "response :" + response);
                    // 2000 is the success code; every other code goes to onGetDevceBySnFailed with
                    // the server message.
                    if (response.getCode() == 2000) {
                       devicesBean = response.getDevice();
                       // A success response without a device returns before the flag is set and
                       // without calling either callback.
                       if (devicesBean == null) {
                          return;
                       }
                       if (devicesBean != null) {
                          // APP端分享设备标记
                          if (devicesBean.getFrom() != null)
                             AuthorityManager.setDevAuthority(devicesBean.getSn(),devicesBean.getAuthority());
                          isVideoInitFinish = true;
                          // Runs the protocol check and the device link on the shared pool; the
                          // second argument to linkToDevice is true when from is non-null.
                          cachedThreadPool.execute(new Runnable() {
                             @Override
                             public void run() {
                                //使用新协议的设备类型
                                AbilityTools.isNewProtocol(devicesBean);
                                // 设置是否是APP端分享的设备
                                MNOpenSDK.linkToDevice(devicesBean.getSn(), devicesBean.getFrom() != null);
                             }
                          });
                       }
                       // In connectMnVideo this success callback is empty, since the state it
                       // needs is already set above.
                       weakReference.get().onGetDevceBySnSuc(response);
                       cabinetActivity.runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                          }
                       });
                    } else if (response.getCode() == 3000) {
                       // Code 3000 and any other code are handled the same way: the message goes
                       // to the failure callback.
                       weakReference.get().onGetDevceBySnFailed(response.getMsg());
                    } else {
                       weakReference.get().onGetDevceBySnFailed(response.getMsg());
                    }
                 }
              });
   }
   private void initListener() {
      // Acts only on realtime P2P task statuses: device offline and connect failure show
      // noVideoImg, and other statuses and task types do nothing.
      mnPlayControl.setPlayControlLinstener(new MNPlayControlLinstener() {
         @Override
         public void OnTaskStatus(int nTaskType, int nStatus, float fProgress) {
            // The SDK reports task type and status as ints, so they are compared with the ordinals
            // of its enums.
            if (nTaskType == MNAV_TASK_TYPE_t.MTT_P2P_REALPLAY.ordinal()) {
               if ((nStatus == MNTASK_STATUS_CODE_t.MNTS_READY.ordinal()) ||
                       (nStatus == MNTASK_STATUS_CODE_t.MNTS_RUNNING.ordinal())) {
               } else if (nStatus == MNTASK_STATUS_CODE_t.MNTS_DEVICE_OFFLINE.ordinal()) {
                  noVideoImg.setVisibility(View.VISIBLE);
               } else if (nStatus == MNTASK_STATUS_CODE_t.MNTS_CONNECT_FAILED.ordinal()) {
                  noVideoImg.setVisibility(View.VISIBLE);
               } else if (nStatus == MNTASK_STATUS_CODE_t.MNTS_STOPPED.ordinal() ||
                       nStatus == MNTASK_STATUS_CODE_t.MNTS_DESTROYED.ordinal() ||
                       nStatus == MNTASK_STATUS_CODE_t.MNTS_CANCELING.ordinal() ||
                       nStatus == MNTASK_STATUS_CODE_t.MNTS_CONNECTING.ordinal()) {

               } else if (nStatus == MNTASK_STATUS_CODE_t.MNTS_PAUSED.ordinal()) {
               }
            } else if (nTaskType == MNAV_TASK_TYPE_t.MTT_P2P_SD_PLAYBACK.ordinal()) {
            } else if (nTaskType == MNAV_TASK_TYPE_t.MTT_CLOUD_ALARM.ordinal()) {
            }
         }

         @Override
         public void onSetSessionCtrl(boolean isGet, String ch) {

         }

         @Override
         public void onDelSessionCtrl(boolean isGet, String ch) {

         }

         @Override
         public void onGotoSessionCtrl(boolean isGet, String ch) {

         }

         @Override
         public void onDownloadTaskStatus(boolean isDownOver, int status, float fProgress, String localFileName) {

         }


         @Override
         public void runSpeed(int nYear, int nMonth, int nDay, int nHour, int nMinute, int nSecond, long lNetworkFlowPerSecond) {

         }

         @Override
         public void onAudioSwitchChanged(boolean bSwitch) {

         }

         @Override
         public void onHoldTalkSwitchChanged(boolean bSwitch) {

         }

         @Override
         public void onToborder() {

         }

         @Override
         public void onNvrSessionView(String text) {

         }

         @Override
         public void onAudioVolume(int i) {

         }

         @Override
         public void onAuthorityChanged(int i) {

         }
      });
   }
   /**
    * Reads mn_P2pPreLink from the SDK's SharedPreferences file named MNOpenSDK.TAG. It returns
    * false when the SDK context is null, the key is absent or the read throws.
    */
   private boolean getP2pPreLinkstate() {
      if (MNOpenSDK.mContext == null) {
         return false;
      }
      boolean p2pPreLink = false;
      try {
         p2pPreLink = MNOpenSDK.mContext.getSharedPreferences(MNOpenSDK.TAG, Context.MODE_PRIVATE).getBoolean("mn_P2pPreLink", false);
      } catch (Exception e) {
         e.printStackTrace();
      }
      return p2pPreLink;
   }

   // 连接视频
   private void connectMnVideo() {
      // 通过设备序列号查找设备
      getDeviceBySn(deviceSn, MNOpenSDK.getAccessToken(), new GetDevceBySnCallBack() {
         @Override
         public void onGetDevceBySnSuc(DeviceInfoBean devicesBean) {
         }
         @Override
         public void onGetDevceBySnFailed(String error) {
            IToast.showTextToast(cabinetActivity, "获取视频设备失败");
            noVideoImg.setVisibility(View.VISIBLE);
         }
      }, mnPlayControl);
   }
}
