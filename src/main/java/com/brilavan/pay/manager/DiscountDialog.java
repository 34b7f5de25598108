/*
 * Builds a full-screen dialog from layout and view resources that are looked up by name at
 * runtime. It has two option buttons and a close button, and the window is neither dimmed nor
 * given a background. The constructor does all of the setup once. It reads a stored payFirst flag
 * to choose which option sits below the other, attaches click handlers that forward to listeners
 * held in fields, and sizes the content, title and close views from the display's width and
 * height. The handlers read the listener fields when a click happens, so listeners can be set at
 * any time before the user clicks.
 */
package com.brilavan.pay.manager;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.SpUtils;

public class DiscountDialog extends Dialog {
    /**
     * Resource ids resolved by name. They are used both to find the option layouts and as anchors
     * for the BELOW rules, and they are 0 when the name is not found.
     */
    private int aisle1Id;
    private int aisle2Id;
    private LinearLayout aisle1Layout;
    private LinearLayout aisle2Layout;
    private LinearLayout contentLayout;
    private ImageView titleImage;
    private ImageView closeButton;
    /**
     * These are the same views as aisle1Layout and aisle2Layout, found through the same id names.
     * These references carry the click handlers and the visibility changes.
     */
    private View aisle1View;
    private View aisle2View;
    /**
     * All three listeners stay null until a setter is called, and each click handler checks for
     * null before forwarding.
     */
    private View.OnClickListener aisle1Listener = null;
    private View.OnClickListener aisle2Listener = null;
    private View.OnClickListener closeListener = null;
    /**
     * With 0, option 2 goes 20dp below option 1, and with 1, option 1 goes 20dp below option 2.
     * Any other value keeps the placement from the inflated layout.
     */
    private int payFirst;

    public DiscountDialog(Context context) {
        super(context);
        this.setupLayout(context);
    }

    /**
     * Called only from the constructor. When the layout is missing, every view field stays null,
     * which is why the listener setters check the views before changing visibility.
     */
    void setupLayout(final Context cont) {
        // getIdentifier returns 0 when nothing matches, so a missing layout leaves the dialog empty.
        int resDialogView = cont.getResources().getIdentifier("pay_style_layout1_fail", "layout", cont.getPackageName());
        // Defaults to 0 when nothing is stored, so option 1 is placed first.
        payFirst = SpUtils.getInt("prefix_payfirst", "payFirst", 0);
        if (resDialogView != 0) {
            RelativeLayout dialogLayout = (RelativeLayout) LayoutInflater.from(cont).inflate(resDialogView, null);
            int contentId = cont.getResources().getIdentifier("pay_style_fail_content", "id", cont.getPackageName());
            int titleId = cont.getResources().getIdentifier("pay_style_fail_title", "id", cont.getPackageName());
            this.contentLayout = (LinearLayout) dialogLayout.findViewById(contentId);
            this.titleImage = (ImageView) dialogLayout.findViewById(titleId);
            this.aisle1View = dialogLayout.findViewById(cont.getResources().getIdentifier("pay_style_fail_aisle1", "id", cont.getPackageName()));
            this.aisle2View = dialogLayout.findViewById(cont.getResources().getIdentifier("pay_style_fail_aisle2", "id", cont.getPackageName()));
            this.closeButton = (ImageView) dialogLayout.findViewById(cont.getResources().getIdentifier("pay_style_fail_close", "id", cont.getPackageName()));
            // The ids are kept in fields because the BELOW rules further down need the raw ids,
            // not just the views.
            this.aisle1Id = this.getContext().getResources().getIdentifier("pay_style_fail_aisle1", "id", this.getContext().getPackageName());
            this.aisle2Id = this.getContext().getResources().getIdentifier("pay_style_fail_aisle2", "id", this.getContext().getPackageName());
            this.aisle1Layout = (LinearLayout) dialogLayout.findViewById(this.aisle1Id);
            this.aisle2Layout = (LinearLayout) dialogLayout.findViewById(this.aisle2Id);
            RelativeLayout.LayoutParams layoutParams2;
            // New params replace the view's params from XML, so only the width, the BELOW rule and
            // the 20dp top margin remain on the moved option.
            if (this.payFirst == 0) {
                layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams2.addRule(RelativeLayout.BELOW, this.aisle1Id);
                layoutParams2.topMargin = DensityUtils.dp2px(cont, 20.0F);
                this.aisle2Layout.setLayoutParams(layoutParams2);
            } else if (this.payFirst == 1) {
                layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams2.addRule(RelativeLayout.BELOW, this.aisle2Id);
                layoutParams2.topMargin = DensityUtils.dp2px(cont, 20.0F);
                this.aisle1Layout.setLayoutParams(layoutParams2);
            }

            this.closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The fade starts, and then the close listener runs before dismiss, so the
                    // listener still sees the dialog showing.
                    ObjectAnimator objectAnim = ObjectAnimator.ofFloat(v, View.ALPHA, new float[]{0.0F, 1.0F});
                    objectAnim.setDuration(300L);
                    objectAnim.start();
                    if (DiscountDialog.this.closeListener != null) {
                        DiscountDialog.this.closeListener.onClick(v);
                    }

                    // Dismisses after every close click, whether or not a close listener is set.
                    DiscountDialog.this.dismiss();
                }
            });
            // Option clicks do not dismiss the dialog, so the listener has to dismiss it if that
            // is needed.
            this.aisle1View.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (DiscountDialog.this.aisle1Listener != null) {
                        DiscountDialog.this.aisle1Listener.onClick(v);
                    }

                }
            });
            this.aisle2View.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (DiscountDialog.this.aisle2Listener != null) {
                        DiscountDialog.this.aisle2Listener.onClick(v);
                    }

                }
            });
            RelativeLayout.LayoutParams layoutParams;
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int widthPixels = dm.widthPixels;
            int heightPixels = dm.heightPixels;
            // th (60dp) is the title height, and divide (340dp) is the base size for the content,
            // which the landscape branch clamps to the screen height.
            int th = DensityUtils.dp2px(cont, 60.0F);
            int divide = DensityUtils.dp2px(cont, 340.0F);
            Logger.info("DiscountDialog", "divide width->" + divide + ",widthPixels->" + widthPixels + ",heightPixels->" + heightPixels);
            // Landscape branch. Example at density 2 with a 720px-high screen: divide is 680px, th
            // is 120px, and the content is 560x540px. On a 600px-high screen, divide is clamped to
            // 600, so the content is 480x460px.
            if (widthPixels > heightPixels) {
                if (divide > heightPixels) {
                    divide = heightPixels;
                }

                final int width = divide - th;
                layoutParams = new RelativeLayout.LayoutParams(width, width - DensityUtils.dp2px(cont, 10.0F));
                layoutParams.bottomMargin = -th;
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                this.contentLayout.setLayoutParams(layoutParams);
                Logger.info("DiscountDialog", "width->" + divide);
                Logger.info("DiscountDialog", "th->" + th);
                int mm = DensityUtils.dp2px(cont, 70.0F);
                // The title width is divide minus 140dp, for example 680 - 280 = 400px at density
                // 2, and its height is th.
                layoutParams = new RelativeLayout.LayoutParams(divide - mm * 2, th);
                layoutParams.bottomMargin = DensityUtils.dp2px(cont, -34.0F);
                layoutParams.topMargin = DensityUtils.dp2px(cont, 10.0F);
                // The title is anchored above the content. The negative 34dp bottom margin pulls
                // it down into the content's top edge.
                layoutParams.addRule(RelativeLayout.ABOVE, contentId);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                this.titleImage.setLayoutParams(layoutParams);
                int close_pxw = DensityUtils.dp2px(cont, 40.0F);
                layoutParams = new RelativeLayout.LayoutParams(close_pxw, close_pxw);
                // The close button sits beside the title.
                layoutParams.addRule(RelativeLayout.RIGHT_OF, titleId);
                // The close button is a 40dp square. Only this branch positions it; in portrait it
                // keeps its params from XML.
                layoutParams.leftMargin = DensityUtils.dp2px(cont, 10.0F);
                layoutParams.topMargin = DensityUtils.dp2px(cont, 18.0F);
                this.closeButton.setLayoutParams(layoutParams);
            } else {
                // Portrait branch. The content fills the width minus 30dp on each side, and its
                // height is the unclamped 340dp.
                int p = DensityUtils.dp2px(cont, 30.0F);
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, divide);
                layoutParams.rightMargin = p;
                layoutParams.leftMargin = p;
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                this.contentLayout.setLayoutParams(layoutParams);
                // The title fills the width minus 70dp on each side and overlaps the content by
                // 22dp.
                p = DensityUtils.dp2px(cont, 70.0F);
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, th);
                layoutParams.rightMargin = p;
                layoutParams.leftMargin = p;
                layoutParams.bottomMargin = DensityUtils.dp2px(cont, -22.0F);
                layoutParams.addRule(RelativeLayout.ABOVE, contentId);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                this.titleImage.setLayoutParams(layoutParams);
            }

            // The no-title feature must be requested before setContentView.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The content view is set only after the window feature request above, as that
            // ordering requires.
            this.setContentView(dialogLayout, lp);
            Window window = this.getWindow();
            if (window != null) {
                // Clearing the dim flag, with a zero dim amount and a transparent background,
                // leaves only the layout visible.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                View decor = window.getDecorView();
                decor.setPadding(0, 0, 0, 0);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Together with the zero decor padding, this makes the window cover the whole
                // screen so the match-parent layout can centre its content.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setDimAmount(0.0F);
            }
        }

    }

    /**
     * The close listener runs before the dismiss call, and null is allowed.
     */
    public void setCloseListener(View.OnClickListener listener) {
        this.closeListener = listener;
    }

    public void setAisle1Listener(View.OnClickListener listener) {
        // A null listener hides the button, and a non-null one shows it.
        int btn1visible = listener == null ? View.GONE : View.VISIBLE;
        // The view is null when the layout did not resolve, and in that case only the listener is
        // stored.
        if (this.aisle1View != null) {
            this.aisle1View.setVisibility(btn1visible);
        }
        this.aisle1Listener = listener;
    }

    public void setAisle2Listener(View.OnClickListener listener) {
        // Follows the same show-or-hide rule as setAisle1Listener.
        int btn2visible = listener == null ? View.GONE : View.VISIBLE;
        if (this.aisle2View != null) {
            this.aisle2View.setVisibility(btn2visible);
        }
        this.aisle2Listener = listener;
    }
}
