/*
 * Dialog-styled activity that shows a notice with one confirm button, which finishes it.
 * Orientation and full-screen mode come from VigameConfig, and the window is full width, content
 * height and centered. Back presses and touch events are swallowed, so confirm is the only way
 * out.
 */
package brilavan.pay.common.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.brilavan.core.kinetic.adconfig.VigameConfig;

import brilavan.libPay.common.R;

public class VivoAuthDialogActivity extends FragmentActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the window is set up before any
        // content is attached.
        setRequestedOrientation(VigameConfig.getInstance().getOrientation());
        VigameConfig.getInstance().applyFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vivo_auth_dialog);
        findViewById(R.id.vivo_auth_confirm).setOnClickListener(this);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vivo_auth_confirm) {
            finish();
        }
    }

    // Back is ignored; the dialog closes only through its confirm button.
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Skips Activity's default handling, which can finish a dialog-themed activity on a touch
        // outside its window.
        return false;
    }
}
