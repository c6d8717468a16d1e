/*
 * Reads the "action" query parameter from the launching data URI as an alarm id, forwards it with
 * type "push" in an implicit ALARM intent, and then finishes. Any exception, such as a missing URI
 * or no activity for the action, is printed, and the activity still finishes.
 */
package com.gartedex.streetlamp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class HWPushTranslateActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hwpush_translate);
        try {
            Uri uri = getIntent().getData();
            String id = uri.getQueryParameter("action");

            Intent intent = new Intent("android.intent.action.ALARM");
            intent.addCategory("android.intent.category.ALARM");
            intent.putExtra("type", "push");
            intent.putExtra("alarmId", id);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
