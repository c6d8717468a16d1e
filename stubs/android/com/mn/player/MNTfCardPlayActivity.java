// Stand-in for the ManNiu SDK's TF-card playback screen: shows the serial number of the DevicesBean it got.
package com.mn.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mn.bean.restfull.DevicesBean;

public class MNTfCardPlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevicesBean device = (DevicesBean) getIntent().getSerializableExtra("DevicesBean");
        TextView snText = new TextView(this);
        snText.setText(device.getSn());
        setContentView(snText);
    }
}
