/*
 * Shows a full-screen native splash ad over the current activity with a countdown to dismissal.
 * openSplash initialises the SDK, inflates the splash layout, starts the countdown and requests
 * one native ad; the first ad's image is then fetched, and renderAd draws it, binds the click
 * views and forwards exposure, click and error events. The countdown ending, the skip button and
 * any load failure all lead to onSplashFinished, which reports to adListener when it is set and
 * removes the layout. With no adListener, events go to AdParam.trackEvent with the position id.
 * The most recently constructed renderer is kept as a static instance.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ad.gdt.R;
import com.norneVio.GDTnativeAD.GDTCountDownView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.view.ViewUtils;
import com.brilavan.core.common.picture.PictureLoaderFacade;
import com.brilavan.core.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class GdtSplashRenderer {

    private LinearLayout splashLayout;
    private ImageView landscapeImage;
    private ImageView verticalImage;
    private RelativeLayout splashBg;
    private GDTCountDownView countDownView;

    /**
     * Set at inflate time; it decides which of the two image views receives the picture.
     */
    private boolean screenPortrait;
    private AdParam adListener = null;
    private String posId;
    /**
     * Overwritten by every constructor call, so getInstance returns the most recently built
     * renderer.
     */
    private static GdtSplashRenderer sInstance = null;
    /**
     * True from openSplash until dismiss.
     */
    public boolean opened = false;
    /**
     * Set on exposure and cleared after a successful finish. The skip button passes it as the
     * success flag, so skipping before exposure reports a failure.
     */
    private boolean exposed = false;


    public GdtSplashRenderer() {
        sInstance = this;
    }

    /**
     * 绑定跳过按钮点击事件
     */
    private void bindClickListener() {
        countDownView.setOnClickListener(v -> onSplashFinished(exposed));
    }

    /**
     * 加载闪屏布局
     */
    private void inflateSplashView(Activity activity) {
        screenPortrait = ViewUtils.isPortrait(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent, then added as extra full-size content on top of the
        // activity's existing views.
        splashLayout = (LinearLayout) inflater.inflate(R.layout.gdt_native_rendere_splash_vertical, null);
        activity.addContentView(splashLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        splashBg = splashLayout.findViewById(R.id.tt_native_splash_bg);
        countDownView = splashLayout.findViewById(R.id.countDownView);
        landscapeImage = splashLayout.findViewById(R.id.img_landscape_big);
        verticalImage = splashLayout.findViewById(R.id.img_vertical_big);
        countDownView.setCountDownTimerListener(new GDTCountDownView.CountDownListener() {
            @Override
            public void onStart() {
                Logger.i("ad-gdt", "GDTNativeRendererSplash  Start time Count");
            }

            @Override
            public void onFinish() {
                Logger.i("ad-gdt", "GDTNativeRendererSplash  Countdown time finish");
                // Running out the countdown counts as success whether or not the ad was exposed.
                onSplashFinished(true);
            }
        });
        bindClickListener();
    }

    /**
     * 广告渲染展示
     *
     * @param nativeUnifiedAdData NativeUnifiedADData
     * @param pictureBitmap       SplashAd picture
     */
    private void renderAd(NativeUnifiedADData nativeUnifiedAdData, Bitmap pictureBitmap) {
        // Returns early when a picture arrives after dismiss has cleared the layout, for example
        // when the countdown ended during the image fetch.
        if (splashLayout == null) return;
        // startCountDown is called again here, after the call in openSplash, now that the picture
        // is on screen.
        countDownView.startCountDown();
        countDownView.bringToFront();
        Logger.d("ad-gdt", "GDTNativeRendererSplash  screenPortrait:" + screenPortrait);
        ImageView splash = screenPortrait ? verticalImage : landscapeImage;
        splash.setImageBitmap(pictureBitmap);
        // Hides the placeholder background once the picture is set.
        splashBg.setVisibility(View.INVISIBLE);
        // The container, both image views and the splash container all take clicks, whichever
        // image view is visible.
        List<View> clickViews = new ArrayList<>();
        NativeAdContainer container = splashLayout.findViewById(R.id.native_container);
        clickViews.add(container);
        clickViews.add(verticalImage);
        clickViews.add(landscapeImage);
        clickViews.add(splashLayout.findViewById(R.id.rl_splash_container));
        if (adListener != null) {
            adListener.startSelfShow();
        }
        nativeUnifiedAdData.bindAdToView(AdCoordinator.getAdManager().getCurrentActivity(), container, null, clickViews);
        // 广告交互监听
        nativeUnifiedAdData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                exposed = true;
                if (adListener != null) {
                    adListener.onSelfShow();
                } else {
                    AdParam.trackEvent("gdt", AdParam.AdStatus.SHOW, posId);
                }
            }

            @Override
            public void onADStatusChanged() {

            }

            @Override
            public void onADError(AdError error) {
                if (adListener != null) {
                    // Errors are reported only when an adListener is set; otherwise nothing is
                    // tracked, and the splash stays until the countdown or the skip button ends
                    // it.
                    adListener.onOpenFailSimple(String.valueOf(error.getErrorCode()), error.getErrorMsg());
                }
            }

            @Override
            public void onADClicked() {
                if (adListener != null) {
                    adListener.onClick();
                } else {
                    AdParam.trackEvent("gdt", AdParam.AdStatus.CLICKED, posId);
                }
            }
        });
    }

    /**
     * 开启闪屏逻辑
     *
     * @param splashPostId Splash ad posId
     * @param appId        appId
     * @param appKey       appKey
     */
    public void openSplash(String splashPostId, String appId, String appKey) {
        // Set before anything loads, so the flag is true even for a load that later fails, until
        // onSplashFinished dismisses the splash.
        opened = true;
        Logger.d("ad-gdt", "GDTNativeRendererSplash  Open first splash");
        GdtSdkInitializer.initSdk(appId);
        Activity activity = AdCoordinator.getAdManager().getCurrentActivity();
        // Inflating before the request puts the splash and its countdown on screen while the ad
        // loads.
        inflateSplashView(activity);
        this.posId = splashPostId;

        NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(AdCoordinator.getAdManager().getApplication(), posId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                Logger.i("ad-gdt", "GDTNativeRendererSplash  Renderer splash load success");
                // A null or empty list, or a null first element, ends the splash as a failure.
                if (list == null || list.size() == 0 || list.get(0) == null) {
                    onSplashFinished(false);
                    return;
                }
                AdParam.trackEvent("gdt", AdParam.AdStatus.LOADDATA, splashPostId);
                NativeUnifiedADData unifiedADData = list.get(0);
                // Prefers the main image URL and falls back to the first image-list entry. For
                // example, a null imgUrl with list [u1] gives u1, and a null imgUrl with an empty
                // list gives null.
                String url = unifiedADData.getImgUrl() != null ? unifiedADData.getImgUrl() : unifiedADData.getImgList().size() > 0 && unifiedADData.getImgList().get(0) != null ? unifiedADData.getImgList().get(0) : null;
                if (url == null) {
                    Logger.d("ad-gdt", "GDTNativeRendererSplash  Splash imgUrl is null");
                    onSplashFinished(false);
                    return;
                }
                new PictureLoaderFacade().loadDefault(AdCoordinator.getAdManager().getApplication(), url, new PictureLoaderFacade.LoadListener() {
                    @Override
                    public void onSuccess(String url, Bitmap bitmap) {
                        Logger.d("ad-gdt", "GDTNativeRendererSplash  Splash load success");
                        if (adListener != null) {
                            adListener.onNativeSuccess();
                        } else {
                            AdParam.trackEvent("gdt", AdParam.AdStatus.LOADSUCC, splashPostId);
                        }
                        // The picture can arrive after the countdown has finished; renderAd then
                        // stops at its null-layout check.
                        renderAd(unifiedADData, bitmap);
                    }

                    @Override
                    public void onFailure(String url, String error) {
                        Logger.e("ad-gdt", "GDTNativeRendererSplash  SplashAd picture is null");
                        onSplashFinished(false);
                    }
                });
            }

            @Override
            public void onNoAD(AdError error) {
                Logger.e("ad-gdt", "GDTNativeRendererSplash  Renderer splash no ad,errorCode=" + error.getErrorCode() + ",errorMsg=" + error.getErrorMsg());
                if (adListener != null) {
                    adListener.onLoadFail(error.getErrorCode() + "", error.getErrorMsg());
                } else {
                    AdParam.trackEvent("gdt", AdParam.AdStatus.LOADFAIL, splashPostId);
                }
                onSplashFinished(false);
            }
        });
        // Requests a single ad, which matches the use of list element 0 only.
        nativeUnifiedAD.loadData(1);
        // Starts the countdown at once, so the splash ends on schedule even if the ad never loads.
        countDownView.startCountDown();
        countDownView.bringToFront();
    }

    /**
     * 关闭闪屏
     */
    public void dismiss() {
        opened = false;
        // Clearing the reference makes any later renderAd return early.
        ViewUtils.removeFromParent(splashLayout);
        splashLayout = null;
    }

    /**
     * When an adListener is present, reports open success or failure and then the close. The
     * layout is dismissed in every case.
     */
    private void onSplashFinished(boolean success) {
        if (adListener != null) {
            if (success){
                adListener.onOpenSuccess();
                exposed = false;
            } else {
                adListener.onOpenFailSimple("","");
            }
            adListener.onCloseAd();
        }
        dismiss();
    }


    /**
     * Builds a renderer lazily when none exists; the constructor stores itself in sInstance, so
     * the new object is not assigned here.
     */
    public static GdtSplashRenderer getInstance() {
        if (sInstance == null) {
            new GdtSplashRenderer();
        }
        return sInstance;
    }
}
