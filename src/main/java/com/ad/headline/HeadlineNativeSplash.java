/*
 * Shows a full-screen native splash ad. It inflates a splash layout into a host container, gets
 * one feed ad and its first image, lays the image out by screen orientation, then runs a countdown
 * until the splash ends. loadSplash requests the ad itself, while showNativeAd takes an ad, bitmap
 * and AdParam that are already loaded. Both go through setupView, which refuses to build a second
 * view while one is attached. Every ending goes through finishAd, which reports to the AdParam or,
 * without one, tracks events keyed by codeId, then calls release to clear the view so a new splash
 * can be set up.
 */
package com.ad.headline;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.norneVio.GDTnativeAD.GDTCountDownView;
import com.norneVio.adapter.HeadlineAdapter;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.view.ViewUtils;
import com.brilavan.core.common.picture.PictureLoaderFacade;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.adconfig.VigameConfig;

import java.util.List;

public class HeadlineNativeSplash {
    /**
     * Holds the most recently constructed object, because the constructor assigns itself here;
     * getInstance relies on that.
     */
    private static HeadlineNativeSplash instance;
    private RelativeLayout splashContainer;
    /**
     * Ends the splash both when its countdown finishes and when it is clicked.
     */
    private GDTCountDownView countDownView = null;

    private ImageView adPicture;
    private ImageView adLogo;
    private RelativeLayout bgContainer;

    private ImageView verticalImage;
    private ImageView landscapeImage;
    private ImageView checkImmediatelyImage;
    private ImageView appIconImage;
    private TextView appNameText;

    private String codeId;
    /**
     * Only showNativeAd sets this, and release clears it. While it is null, results are sent
     * through AdParam.trackEvent with codeId instead of the param's callbacks.
     */
    private AdParam adParam = null;

    /**
     * The skip click passes this to finishAd, so true reports open success and false reports open
     * failure. loadSplash, showNativeAd and onAdShow set it, and release resets it.
     */
    public boolean isActive = false;
    /**
     * Captured in setupView. It picks the requested image size in loadNativeAd and the layout
     * branch in showAdView.
     */
    private boolean isPortrait;

    public HeadlineNativeSplash() {
        super();
        instance = this;
    }

    /**
     * Looks up this app's own ApplicationInfo to get the icon that the portrait layout shows
     * beside the app name.
     */
    private Bitmap getAppIconBitmap(Activity activity) {
        PackageManager pm = null;
        ApplicationInfo appInfo = null;
        try {
            pm = activity.getPackageManager();
            appInfo = pm.getApplicationInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Icons that are not BitmapDrawables (adaptive, vector and the like) are drawn onto an
        // ARGB_8888 bitmap at their intrinsic size.
        Drawable d = pm.getApplicationIcon(appInfo);
        if (!(d instanceof BitmapDrawable)) {
            Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
            return bitmap;
        }

        return ((BitmapDrawable) d).getBitmap();
    }

    /**
     * A skip ends the splash at once, and isActive decides whether that counts as opened or
     * failed.
     */
    private void bindCountDownClick () {
        countDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAd(isActive);
            }
        });
    }

    /**
     * Only the first image URL is fetched, and loadNativeAd has already checked that it exists. On
     * success the layout continues in showAdView; on failure the splash ends as failed.
     */
    private void loadSplashImage(final Activity activity, final TTNativeAd ad) {
        Logger.d(HeadlineAdapter.TAG, "HeadlineNativeSplash 开始加载图片");
        PictureLoaderFacade.getShared().loadDefault(activity, ad.getImageList().get(0).getImageUrl(),
             new PictureLoaderFacade.LoadListener() {
                @Override
                public void onSuccess(String s, Bitmap bitmap) {
                    showAdView(activity, ad, bitmap);
                    Logger.d(HeadlineAdapter.TAG, "HeadlineNativeSplash 加载图片成功");
                }

                @Override
                public void onFailure(String s, String s1) {
                    Logger.e(HeadlineAdapter.TAG, "HeadlineNativeSplash Ad picture is null");
                    finishAd(false);
                }
            });
    }

    /**
     * Returns without doing anything once release has nulled the container, for example when the
     * image arrives after the splash has already ended.
     */
    private void showAdView(final Activity activity, final TTNativeAd ad, Bitmap bitmap) {
        if (splashContainer == null) {
            return;
        }

        // Starts the countdown and lifts the skip control above the image views, so it stays on
        // top once it is made visible below.
        countDownView.startCountDown();
        countDownView.bringToFront();

        // Example: in portrait, a 1200x600 image, or a square one, goes to the centred boxed
        // layout, while a 1080x1920 image, or any image in landscape, fills landscapeImage.
        if (isPortrait && !(bitmap.getHeight() > bitmap.getWidth())) {
            splashContainer.setBackgroundResource(R.drawable.vigame_splash_bg);
            WindowManager wm = activity.getWindowManager();

            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            // Example: a screen 1080 px wide gives width 972, and a 1200x600 image gives height
            // 972*600/1200 = 486. Integer division keeps the aspect ratio while rounding down.
            int width = dm.widthPixels * 9 / 10;
            int height = width * bitmap.getHeight() / bitmap.getWidth();

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            verticalImage.setLayoutParams(params);
            verticalImage.setImageBitmap(bitmap);
            checkImmediatelyImage.setVisibility(View.VISIBLE);

            appIconImage.setImageBitmap(getAppIconBitmap(activity));
            appNameText.setText(getAppName(activity));
        } else {
            landscapeImage.setImageBitmap(bitmap);
        }

        // Hides the placeholder splash view that setupView added, now that the ad image is in
        // place.
        bgContainer.setVisibility(View.INVISIBLE);

        adLogo.setVisibility(View.VISIBLE);
        adPicture.setVisibility(View.VISIBLE);
        countDownView.setVisibility(View.VISIBLE);

        // splashContainer is passed as both the click view and the creative view, so a tap
        // anywhere on the splash reports a click. onAdShow marks the splash active and reports the
        // impression.
        ad.registerViewForInteraction(splashContainer, splashContainer,
                new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        onClickAd(adParam);
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        onClickAd(adParam);
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        showAd(adParam);
                        Logger.d(HeadlineAdapter.TAG, "HeadlineNativeSplash 展示成功");
                    }
                });
    }

    /**
     * Requests exactly one feed ad, sized 1080x1920 in portrait and 1920x1080 in landscape. codeId
     * is stored so later trackEvent calls can name it.
     */
    private void loadNativeAd(final Activity activity, final String codeId) {
        AdSlot.Builder builder;
        if (isPortrait) {
            builder = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920);
        } else {
            builder = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1920, 1080);
        }

        AdSlot adSlot = builder
                .setAdCount(1)
                .build();
        this.codeId = codeId;

        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(activity);
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            public void onError(int errCode, String errMsg) {
                Logger.e(HeadlineAdapter.TAG, "HeadlineNativeSplash load natvie splash Ad error.Msg=" + errMsg);
                finishAd(false);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // LOADDATA is tracked for every response, before the list is checked.
                AdParam.trackEvent("headline", AdParam.AdStatus.LOADDATA, codeId);
                if (list == null || list.isEmpty() || list.get(0) == null) {
                    Logger.e(HeadlineAdapter.TAG, "HeadlineNativeSplash Ad data is null");
                    finishAd(false);
                    return;
                }
                Logger.d(HeadlineAdapter.TAG, "HeadlineNativeSplash natvie splash Ad load success");
                TTNativeAd ad = list.get(0);
                // An ad with no usable image URL returns here without loading a picture and
                // without tracking LOADSUCC.
                if (ad.getImageList() == null || ad.getImageList().size() <= 0 || ad.getImageList().get(0).getImageUrl() == null) {
                    return;
                }

                loadSplashImage(activity, ad);
                // LOADSUCC is only tracked when there is no AdParam. It is recorded once the image
                // download has started, not after it succeeds.
                if (adParam == null) {
                    AdParam.trackEvent("headline", AdParam.AdStatus.LOADSUCC, codeId);
                }
            }
        });

    }

    /**
     * Sends the click to the AdParam when one exists, and otherwise tracks a CLICKED event for
     * codeId.
     */
    private void onClickAd(AdParam param) {
        Logger.i(HeadlineAdapter.TAG, "HeadlineNativeSplash clickedAD");
        if (param != null) {
            param.onClick();
        } else {
            AdParam.trackEvent("headline", AdParam.AdStatus.CLICKED, codeId);
        }
    }

    /**
     * With an AdParam, anyWay picks between onOpenSuccess and onOpenFailSimple, and both are
     * followed by onCloseAd. Without one, LOADFAIL is tracked whatever anyWay is. In every case
     * release runs last.
     */
    private void finishAd(boolean anyWay) {
        if (adParam != null) {
            if(anyWay) {
                adParam.onOpenSuccess();
            }
            else {
                adParam.onOpenFailSimple("", "");
            }
            adParam.onCloseAd();
        } else {
            AdParam.trackEvent("headline", AdParam.AdStatus.LOADFAIL, codeId);
        }
        release();
    }

    /**
     * Returns false while a splash view already exists, so the caller does not start a second
     * splash. Otherwise it builds the view tree, caches the child views and wires up the
     * countdown.
     */
    private boolean setupView(Activity act, AdEvent event) {
        if (splashContainer != null) {
            return false;
        }
        isPortrait = ViewUtils.isPortrait(act);
        splashContainer = (RelativeLayout) act.getLayoutInflater().inflate(R.layout.tt_native_splash, null);
        // With an event, the view goes through it. Otherwise it fills the coordinator's "splash"
        // layout.
        if (event != null) {
            event.addAdView(splashContainer, "splash");
        } else {
            ViewGroup adContainer = AdCoordinator.getAdManager().getAdLayout("splash");
            adContainer.addView(splashContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        bgContainer = splashContainer.findViewById(R.id.tt_native_splash_bg);
        // The placeholder view comes from VigameConfig and stays visible in bgContainer until
        // showAdView hides it.
        View view = VigameConfig.getInstance().createSplashView(AdCoordinator.getAdManager().getCurrentActivity(), false);
        Logger.d(HeadlineAdapter.TAG, "rootContanier = " + (splashContainer == null) + "--+view1 = " + (view == null));
        bgContainer.addView(view);

        adPicture = splashContainer.findViewById(R.id.iv_ad_picture);
        adLogo = splashContainer.findViewById(R.id.iv_ad_logo);
        countDownView = splashContainer.findViewById(R.id.skip_view);
        landscapeImage = splashContainer.findViewById(R.id.img_landscape_big);
        verticalImage = splashContainer.findViewById(R.id.img_vertical_big);
        checkImmediatelyImage = splashContainer.findViewById(R.id.img_check_immediately);
        appIconImage = splashContainer.findViewById(R.id.img_app_icon);
        appNameText = splashContainer.findViewById(R.id.tv_app_name);
        countDownView.setCountDownTimerListener(new GDTCountDownView.CountDownListener() {
            @Override
            public void onFinish() {
                Logger.i(HeadlineAdapter.TAG, "HeadlineNativeSplash Countdown time finish");
                finishAd(true);
            }

            @Override
            public void onStart() {
                Logger.i(HeadlineAdapter.TAG, "HeadlineNativeSplash Start time Count");
            }
        });

        bindCountDownClick();
        // The countdown starts at setup but stays hidden, together with the logo and picture,
        // until showAdView makes them visible.
        countDownView.startCountDown();
        countDownView.bringToFront();
        countDownView.setVisibility(View.INVISIBLE);
        adLogo.setVisibility(View.INVISIBLE);
        adPicture.setVisibility(View.INVISIBLE);
        return true;
    }

    /**
     * A null or empty id ends the splash through finishAd(false) before returning false, which
     * also releases the view.
     */
    private boolean validateIds(String codeId, String appId) {
        if (codeId == null || codeId.length() == 0 || appId == null || appId.length() == 0) {
            finishAd(false);
            return false;
        }
        return true;
    }

    /**
     * Uses the same package lookup as getAppIconBitmap, but returns the label shown beside the
     * icon.
     */
    private String getAppName(Activity context) {
        PackageManager pm = null;
        ApplicationInfo appInfo = null;
        try {
            pm = context.getPackageManager();
            appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pm.getApplicationLabel(appInfo).toString();
    }

    /**
     * Marks the splash active, so a later skip counts as a successful open, then reports the show.
     */
    private void showAd(AdParam param) {
        Logger.i(HeadlineAdapter.TAG, "HeadlineNativeSplash showAD");
        isActive = true;
        if (param != null) {
            param.onSelfShow();
        } else {
            AdParam.trackEvent("headline", AdParam.AdStatus.SHOW, codeId);
        }
    }

    /**
     * Creates the object lazily; the constructor's self-assignment fills instance.
     */
    public static HeadlineNativeSplash getInstance() {
        if (HeadlineNativeSplash.instance == null) {
            new HeadlineNativeSplash();
        }
        return HeadlineNativeSplash.instance;
    }

    /**
     * Used when the ad and bitmap are already loaded, so no download happens. If setup fails, the
     * failure goes straight to param, because adParam is not set and the existing splash is left
     * alone.
     */
    void showNativeAd(AdEvent event, TTNativeAd ad, AdParam param, Bitmap bitmap) {
        if (setupView(event.getActivity(), event)) {
            isActive = true;
            adParam = param;
            showAdView(event.getActivity(), ad, bitmap);
        } else {
            param.onOpenFailSimple("", "init ui failed");
            param.onCloseAd();
        }
    }

    /**
     * The order is: build the view, check the ids, initialise the SDK with appId, then request the
     * ad.
     */
    public void loadSplash(String codeId, String appId, String viewid) {
        Logger.d("SHLogUtil", "头条开屏");
        if (!setupView(AdCoordinator.getAdManager().getCurrentActivity(), null)) {
            return;
        }
        isActive = true;
        Logger.d(HeadlineAdapter.TAG, "HeadlineNativeSplash appId=" + appId + " codeId=" + codeId);
        if (!validateIds(codeId, appId)) {
            if (adParam != null) {
                adParam.onOpenFailSimple("", "AppId or code is empty");
                adParam.onCloseAd();
            }
            return;
        }

        // The SDK is initialised with appId before loadNativeAd creates its TTAdNative.
        HeadlineInitializer.getInstance().init(appId);
        loadNativeAd(AdCoordinator.getAdManager().getCurrentActivity(), codeId);
    }

    /**
     * Resets the flags, detaches the view and stops the countdown. Nulling splashContainer last
     * lets setupView succeed again on the next splash.
     */
    public void release() {
        isActive = false;
        adParam = null;
        ViewUtils.removeFromParent(splashContainer);

        if (countDownView != null) {
            countDownView.stopCountDown();
        }
        splashContainer = null;
    }
}
