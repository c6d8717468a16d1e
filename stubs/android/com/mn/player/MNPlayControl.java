// Stand-in for the ManNiu SDK's player view: startLive shows a plain live placeholder and reports the task states.
package com.mn.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mn.bean.restfull.DevicesBean;

import MNSDK.MNJni.MNTaskStatusCode.MNTASK_STATUS_CODE_t;
import MNSDK.MNJni.MNTaskType.MNAV_TASK_TYPE_t;
import MNSDK.MNOpenSDK;

public class MNPlayControl extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DevicesBean device;
    private MNPlayControlLinstener listener;
    private boolean live;

    public MNPlayControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void setPlayControlLinstener(MNPlayControlLinstener listener) {
        this.listener = listener;
    }

    public void setDeviceInfo(DevicesBean device) {
        this.device = device;
    }

    /**
     * Without a device or a cloud login the connection fails; otherwise the task goes from
     * connecting to running and the placeholder is drawn.
     */
    public void startLive(MNControlAction.MNCodeStream codeStream, int channel) {
        if (device == null || MNOpenSDK.getAccessToken() == null) {
            report(MNTASK_STATUS_CODE_t.MNTS_CONNECT_FAILED);
            return;
        }
        report(MNTASK_STATUS_CODE_t.MNTS_CONNECTING);
        live = true;
        invalidate();
        report(MNTASK_STATUS_CODE_t.MNTS_RUNNING);
    }

    public void releasePlayer() {
        if (live) {
            live = false;
            invalidate();
            report(MNTASK_STATUS_CODE_t.MNTS_STOPPED);
        }
    }

    private void report(MNTASK_STATUS_CODE_t status) {
        if (listener != null) {
            listener.OnTaskStatus(MNAV_TASK_TYPE_t.MTT_P2P_REALPLAY.ordinal(), status.ordinal(), 0f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!live) {
            return;
        }
        canvas.drawColor(Color.rgb(32, 32, 32));
        paint.setColor(Color.WHITE);
        canvas.drawText("LIVE " + device.getSn(), getWidth() / 10f, getHeight() / 2f, paint);
    }
}
