/*
 * Shows a call prompt whose phone number is taken from the text of the inflated layout, and dials
 * that number directly once the CALL_PHONE permission is held. Tapping call either dials at once
 * or asks for the permission first. In that case onRequestPermissionsResult dials after a grant or
 * shows a toast after a denial. Both dialing paths end in call(), which starts the call activity
 * through the stored context and then dismisses the dialog.
 */
package com.gartedex.streetlamp.dialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.gartedex.streetlamp.R;

public class CallDialog extends DialogFragment {

    TextView textView;
    RelativeLayout ok, cancel;
    /**
     * Read once from the layout text when the view is created; call() prepends "tel:" to it.
     */
    String phoneNum;

    OnDialogButtonClickListener listener;
    Context context;

    /**
     * Keeps the given context; onAttach replaces it with the host once the dialog is attached.
     */
    public CallDialog(Context context) {
        this.context = context;
    }

    /**
     * The framework re-creates the dialog through this one, after a rotation or a restore; the
     * context is then the host it is attached to.
     */
    public CallDialog() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    public interface OnDialogButtonClickListener {
        void onDialogButtonClick(boolean positive);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View alertDialogLayout = inflater.inflate(R.layout.alertdialog_call, null, false);
        //内容
        textView = alertDialogLayout.findViewById(R.id.tellphone);
        phoneNum = textView.getText().toString();

        //OK
        ok = alertDialogLayout.findViewById(R.id.call);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //没有拨号权限时先申请权限
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 must match the case in onRequestPermissionsResult, which is
                    // where dialing resumes after the user answers.
                    requestPermissions(
                            new String[]{Manifest.permission.CALL_PHONE},
                            1);
                } else {
                    call();
                }
            }
        });

        //取消
        cancel = alertDialogLayout.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CallDialog.super.dismiss();
            }
        });
        return alertDialogLayout;
    }


    /**
     * Builds a URI of "tel:" plus the shown number and starts an ACTION_CALL activity. A
     * SecurityException, thrown when the permission is missing at that moment, is only logged, and
     * the dialog then stays open because the dismiss is skipped.
     */
    private void call() {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            String data = "tel:" + phoneNum;
            intent.setData(Uri.parse(data));
            context.startActivity(intent);
            CallDialog.super.dismiss();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1:
                // An empty result array, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call();
                } else {
                    // Permission Denied
                    IToast.showTextToast(getContext(), "获取权限失败");
                }
                break;
            default:
                break;
        }
    }
}
