// Stand-in for the Easemob UI demo's AlertDialog activity: shows the "msg" extra with an OK button that closes it.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialog extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        TextView msg = new TextView(this);
        msg.setTextColor(Color.BLACK);
        msg.setTextSize(16);
        msg.setText(getIntent().getStringExtra("msg"));
        layout.addView(msg);
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setResult, so a caller waiting for a result gets
                // RESULT_CANCELED, unlike the demo's dialog, whose OK returns RESULT_OK.
                finish();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }
}
