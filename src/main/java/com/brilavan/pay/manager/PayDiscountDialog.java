/*
 * Shows a payment-choice dialog for one item with its price and name, plus two pay buttons
 * ("aisles") whose clicks are forwarded to listeners set after construction. All resources are
 * looked up by name at runtime. If the "pay_style_layout1" layout exists, that layout is used: the
 * aisle order follows a stored payFirst preference, and the content, title and close views are
 * sized in code for landscape or portrait. Otherwise "dialog_payresult" is inflated, both aisles
 * start hidden, and the discount and title views are wired up. setAisle1Listener and
 * setAisle2Listener show or hide each aisle as they store its listener.
 */
package com.brilavan.pay.manager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.libPay.manager.R;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.SpUtils;

import java.text.DecimalFormat;

public class PayDiscountDialog extends Dialog {
    private LinearLayout contentLayout;
    private ImageView titleImage;
    private ImageView closeView;
    private View aisle1View;
    private View aisle2View;
    private TextView nameView;
    private TextView priceView;
    private TextView titleView;
    /**
     * The click wrappers built in initView read these fields when a click happens, so listeners
     * set later still take effect.
     */
    private View.OnClickListener onAisle1Click = null;
    private View.OnClickListener onAisle2Click = null;
    /**
     * 0 places aisle 2 below aisle 1 and 1 places aisle 1 below aisle 2. Any other value keeps the
     * positions from the layout XML.
     */
    private int payFirst;
    private int aisle1Id;
    private int aisle2Id;
    private LinearLayout aisle1Layout;
    private LinearLayout aisle2Layout;
    private TextView youhuiView;
    private ImageView youhuiIcon;

    public PayDiscountDialog(Context context, int price, String name) {
        super(context);
        initView(context, price, name);
    }

    /**
     * getIdentifier returns 0 for a name that is not found, so layoutId > 0 decides which of the
     * two layouts is built.
     */
    void initView(Context context, int price, String name) {
        int layoutId = getContext().getResources().getIdentifier("pay_style_layout1", "layout", getContext().getPackageName());
        // Defaults to 0 when nothing is stored, which gives the aisle-1-first order.
        payFirst = SpUtils.getInt("prefix_payfirst", "payFirst", 0);
        Logger.debug("pay", "payFirst->" + payFirst + ",price->" + price);
        if (layoutId > 0) {
            RelativeLayout mainLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(layoutId, null);

            int contentLayoutId = getContext().getResources().getIdentifier("pay_style_content", "id", getContext().getPackageName());
            int titleLayoutId = getContext().getResources().getIdentifier("pay_style_title", "id", getContext().getPackageName());
            contentLayout = (LinearLayout) mainLayout.findViewById(contentLayoutId);
            titleImage = (ImageView) mainLayout.findViewById(titleLayoutId);
            nameView = (TextView) mainLayout.findViewById(getContext().getResources().getIdentifier("pay_style_name", "id", getContext().getPackageName()));
            priceView = (TextView) mainLayout.findViewById(getContext().getResources().getIdentifier("pay_style_price", "id", getContext().getPackageName()));
            aisle1View = mainLayout.findViewById(getContext().getResources().getIdentifier("pay_style_aisle1", "id", getContext().getPackageName()));
            aisle2View = mainLayout.findViewById(getContext().getResources().getIdentifier("pay_style_aisle2", "id", getContext().getPackageName()));
            closeView = (ImageView) mainLayout.findViewById(getContext().getResources().getIdentifier("pay_style_close", "id", getContext().getPackageName()));

            // These are the same ids used to find aisle1View and aisle2View. They are read again
            // for the BELOW rules and to cast the same views as LinearLayouts.
            aisle1Id = getContext().getResources().getIdentifier("pay_style_aisle1", "id", getContext().getPackageName());
            aisle2Id = getContext().getResources().getIdentifier("pay_style_aisle2", "id", getContext().getPackageName());

            aisle1Layout = (LinearLayout) mainLayout.findViewById(aisle1Id);
            aisle2Layout = (LinearLayout) mainLayout.findViewById(aisle2Id);

            if (payFirst == 0) {
                // The new params replace the aisle's XML params completely: full width, wrap
                // height, 10dp top margin.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.BELOW, aisle1Id);
                layoutParams.topMargin = DensityUtils.dp2px(context, 10);
                aisle2Layout.setLayoutParams(layoutParams);
            } else if (payFirst == 1) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.BELOW, aisle2Id);
                layoutParams.topMargin = DensityUtils.dp2px(context, 10);
                aisle1Layout.setLayoutParams(layoutParams);
            }

            // price is in hundredths. For example, 1999 becomes "19.99" and 5 becomes "0.05", each
            // followed by the currency sign. Zero or negative leaves the XML text.
            if (price > 0 && priceView != null) {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                String priceString = decimalFormat.format(price / 100.0) + "元";
                priceView.setText(priceString);
            }

            // name must be non-null, and an empty name skips this block. Horizontal scrolling with
            // a repeat limit of -1 makes a TextView marquee loop forever. Requesting focus starts
            // the scroll.
            if (name.length() > 0 && nameView != null) {
                nameView.setText(name);
                nameView.setHorizontallyScrolling(true);
                nameView.setMarqueeRepeatLimit(-1);
                nameView.setClickable(true);
                nameView.setFocusableInTouchMode(true);
                nameView.requestFocus();
                // Tapping the name takes focus back so the marquee resumes after focus has moved
                // elsewhere.
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nameView.setClickable(true);
                        nameView.setFocusableInTouchMode(true);
                        nameView.requestFocus();
                    }
                });
            }

            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PayDiscountDialog.this.dismiss();
                }
            });

            aisle1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAisle1Click != null) {
                        onAisle1Click.onClick(v);
                    }

                }
            });
            aisle2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAisle2Click != null) {
                        onAisle2Click.onClick(v);
                    }
                }
            });

            // The display size picks the layout: wider than tall uses the landscape sizing,
            // otherwise portrait.
            DisplayMetrics dm = new DisplayMetrics();
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int widthPixels = dm.widthPixels;
            int heightPixels = dm.heightPixels;
            int th = DensityUtils.dp2px(getContext(), 60);
            int width = DensityUtils.dp2px(getContext(), 350);
            Logger.debug("DiscountDialog", "divide width->" + width + ",widthPixels->" + widthPixels + ",heightPixels->" + heightPixels);
            RelativeLayout.LayoutParams layoutParams;
            // Landscape: width is capped at the screen height. At density 2 with a 700x600 px
            // screen, width becomes 600 and th is 120, so content is 480 px wide and 460 px tall.
            if (widthPixels > heightPixels) {
                if (width > heightPixels) {
                    width = heightPixels;
                }

                layoutParams = new RelativeLayout.LayoutParams(width - th, width - th - DensityUtils.dp2px(getContext(), 10));
                layoutParams.bottomMargin = th * -1;
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                contentLayout.setLayoutParams(layoutParams);

                Logger.debug("DiscountDialog", "width->" + width);
                Logger.debug("DiscountDialog", "th->" + th);

                int titleMargin = DensityUtils.dp2px(getContext(), 70);
                // Title width is width minus 70dp on each side: 600 - 280 = 320 px in the same
                // example. It sits above the content, and its negative bottom margin pulls it down
                // onto the content.
                layoutParams = new RelativeLayout.LayoutParams(width - 2 * titleMargin, th);
                layoutParams.bottomMargin = DensityUtils.dp2px(getContext(), -34);
                layoutParams.topMargin = DensityUtils.dp2px(getContext(), 10);
                layoutParams.addRule(RelativeLayout.ABOVE, contentLayoutId);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                titleImage.setLayoutParams(layoutParams);

                int closeImgWidth = DensityUtils.dp2px(getContext(), 40);
                // The close button is a 40dp square placed to the right of the title image, 10dp
                // to its side and 18dp from the top.
                layoutParams = new RelativeLayout.LayoutParams(closeImgWidth, closeImgWidth);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, titleLayoutId);
                layoutParams.leftMargin = DensityUtils.dp2px(getContext(), 10);
                layoutParams.topMargin = DensityUtils.dp2px(getContext(), 18);
                closeView.setLayoutParams(layoutParams);

            } else {
                // Portrait: content fills the width minus 30dp on each side. Its height is the
                // uncapped 350dp width.
                int hm = DensityUtils.dp2px(getContext(), 30);
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
                layoutParams.rightMargin = hm;
                layoutParams.leftMargin = hm;
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                contentLayout.setLayoutParams(layoutParams);

                int titleMargin = DensityUtils.dp2px(getContext(), 70);

                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, th);
                layoutParams.rightMargin = titleMargin;
                layoutParams.leftMargin = titleMargin;
                layoutParams.bottomMargin = DensityUtils.dp2px(getContext(), -22);
                layoutParams.addRule(RelativeLayout.ABOVE, contentLayoutId);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                titleImage.setLayoutParams(layoutParams);
            }


            // Android requires requestWindowFeature before setContentView. Calling it afterwards
            // throws AndroidRuntimeException.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(mainLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            final Window mWindow = getWindow();
            if (mWindow != null) {
                // Dimming and the window background are removed, and the window is made full size,
                // so only the inflated layout's own drawing shows.
                mWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mWindow.getDecorView().setPadding(0, 0, 0, 0);
                mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mWindow.setDimAmount(0.0f);
            }

        } else {
            String packageName = context.getPackageName();
            Window dialogWindow = this.getWindow();
            // Fallback layout: the window wraps its content and is centered.
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            p.width = WindowManager.LayoutParams.WRAP_CONTENT;
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(p);
            ViewGroup mainLayout = (ViewGroup) LayoutInflater.from(context).inflate(context.getResources().getIdentifier("dialog_payresult", "layout", context.getPackageName()), null);
            ((TextView) mainLayout.findViewById(R.id.txt_kfdh)).setText("客服电话：400-0000000");
            setContentView(mainLayout);
            int translucent = context.getResources().getIdentifier("translucent", "color", packageName);
            getWindow().setBackgroundDrawableResource(translucent);
            if (price > 0) {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                TextView priceText = (TextView) findViewById(context.getResources().getIdentifier("txt_price", "id", context.getPackageName()));
                if (priceText != null) {
                    priceText.setText(decimalFormat.format(price / 100.0) + "元");
                }
            }

            if (name.length() > 0) {
                TextView descText = (TextView) findViewById(context.getResources().getIdentifier("txt_desc", "id", context.getPackageName()));
                if (descText != null) {
                    descText.setHorizontallyScrolling(true);
                    descText.setMarqueeRepeatLimit(-1);
                    descText.setClickable(true);
                    descText.setFocusableInTouchMode(true);
                    descText.requestFocus();
                    descText.setText(name);
                }
            }

            // The discount views exist only in this branch. setDiscount shows them.
            youhuiView = (TextView) findViewById(context.getResources().getIdentifier("txt_youhui", "id", context.getPackageName()));
            youhuiIcon = (ImageView) findViewById(context.getResources().getIdentifier("iv_youhui", "id", context.getPackageName()));

            ImageButton cancelButton = (ImageButton) findViewById(context.getResources().getIdentifier("wb_btn_cancel", "id", context.getPackageName()));
            if (cancelButton != null) {
                cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        PayDiscountDialog.this.dismiss();
                    }
                });
            }

            aisle1View = findViewById(context.getResources().getIdentifier("btnWx", "id", context.getPackageName()));
            if (aisle1View != null) {
                aisle1View.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        if (onAisle1Click != null) {
                            onAisle1Click.onClick(v);
                        }

                    }
                });
            }

            // Both aisles start hidden and become visible only when a non-null listener is set for
            // them.
            aisle1View.setVisibility(View.GONE);
            aisle2View = findViewById(context.getResources().getIdentifier("btnZfb", "id", context.getPackageName()));
            if (aisle2View != null) {
                aisle2View.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        if (onAisle2Click != null) {
                            onAisle2Click.onClick(v);
                        }

                    }
                });
            }
            aisle2View.setVisibility(View.GONE);
            // The title view is found only here. In the other branch titleView stays null, so
            // setTitle does nothing there.
            titleView = (TextView) findViewById(context.getResources().getIdentifier("title", "id", context.getPackageName()));
        }
    }

    @Override
    public void setTitle(CharSequence systemTitle) {
        if (systemTitle.length() > 0 && titleView != null) {
            titleView.setText(systemTitle);
        }
    }

    public void setDiscount(float discount) {
        // discount is a fraction, and the cast truncates: 0.15 shows as 15 and 0.155 also shows as
        // 15. Zero or negative leaves the views as they were.
        if (discount > 0) {
            youhuiView.setText("微信," + "支付宝多送" + ((int) (discount * 100)) + "%");
            youhuiView.setVisibility(View.VISIBLE);
            youhuiIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setAisle1Listener(View.OnClickListener listener) {
        // A null listener hides the aisle and a non-null one shows it. Clicks always go through
        // the wrapper installed in initView.
        aisle1View.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        onAisle1Click = listener;
    }

    public void setAisle2Listener(View.OnClickListener listener) {
        aisle2View.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        onAisle2Click = listener;
    }

}
