// Stand-in for the union network SDK (com.qapp.appunion.sdk): the mini-video dialog.
package com.qapp.appunion.sdk.newapi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qapp.appunion.sdk.newapi.NativeData;

import java.util.List;

/**
 * A dialog playing a mini-video ad: the clicked ad's title, then the liked ads' titles.
 */
public class MiniVideoDialog extends Dialog {
    private final LinearLayout content;

    public MiniVideoDialog(Context context, int theme) {
        super(context, theme);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.BLACK);
        setContentView(content);
    }

    public void setData(NativeData data, List<NativeData> likeList, boolean autoPlay) {
        content.removeAllViews();
        addLine(data.getTittle());
        for (NativeData like : likeList) {
            addLine(like.getTittle());
        }
    }

    private void addLine(String text) {
        TextView line = new TextView(getContext());
        line.setText(text);
        line.setTextColor(Color.WHITE);
        content.addView(line);
    }
}
