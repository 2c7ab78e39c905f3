// Stand-in for com.liu.frame's TipsToast: a toast with an icon above its text, both settable after show().
package com.liu.frame.tipstoast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class TipsToast extends Toast {

    private final ImageView icon;
    private final TextView text;

    private TipsToast(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (16 * density);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);
        icon = new ImageView(context);
        icon.setVisibility(ImageView.GONE);
        layout.addView(icon);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, (int) (8 * density), 0, 0);
        layout.addView(text);
        setView(layout);
        setGravity(Gravity.CENTER, 0, 0);
    }

    public static TipsToast makeText(Context context, CharSequence text, int duration) {
        TipsToast toast = new TipsToast(context);
        toast.setText(text);
        toast.setDuration(duration);
        return toast;
    }

    public void setIcon(int resId) {
        icon.setImageResource(resId);
        icon.setVisibility(resId != 0 ? ImageView.VISIBLE : ImageView.GONE);
    }

    @Override
    public void setText(CharSequence s) {
        text.setText(s);
    }
}
