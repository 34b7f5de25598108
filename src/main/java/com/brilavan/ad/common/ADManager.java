package com.brilavan.ad.common;

import android.app.Activity;

import com.brilavan.core.common.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's side of the ad items: each item's callbacks arrive here from AdParam and go on to the
 * game's listener and to the AdRender bound to, or waiting on, the item's position.
 */
public class ADManager {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final ADManager instance = new ADManager();
    /**
     * Copy-on-write, so a render may add or remove renders while a loop here walks the list.
     */
    private final List<AdRender> renders = new CopyOnWriteArrayList<>();
    private ADListener listener;
    /**
     * Weak, so a finished activity is not held. getActivity then returns null.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private boolean iconDialog;

    /**
     * The game's listener; each method has an empty default.
     */
    public interface ADListener {
        default void changeStatus(AdParam ad) {
        }

        default void onNativeLoaded(AdParam ad) {
        }

        default void onLoadFail(AdParam ad, AdError error) {
        }

        default void onShow(AdParam ad) {
        }

        default void openSuccess(AdParam ad) {
        }

        default void openFail(AdParam ad, AdError error) {
        }

        default void onClicked(AdParam ad) {
        }

        default void onADReward(AdParam ad) {
        }

        default void onRemoveFloatView(String type) {
        }

        default void onDiscard(AdParam ad) {
        }
    }

    public static ADManager getInstance() {
        return instance;
    }

    public void setListener(ADListener listener) {
        this.listener = listener;
    }

    /**
     * The activity ads fall back on while CoreManager has none (the module sets it on activity
     * create).
     */
    public Activity getActivity() {
        return activity.get();
    }

    public void setActivity(Activity activity) {
        // A new reference each time. Passing null clears it.
        this.activity = new WeakReference<>(activity);
    }

    /**
     * A render for a position: it binds and locks the next item of that position that loads.
     */
    public AdRender createRender(String positionName, AdRender.RenderListener renderListener) {
        AdRender render = new AdRender(positionName, renderListener);
        // A render stays in the list, and keeps receiving callbacks, until removeRender is called.
        renders.add(render);
        return render;
    }

    public void removeRender(AdRender render) {
        renders.remove(render);
    }

    public void setADInitState(boolean success, String agent) {
        Logger.d("ad-manager", "init " + agent + " : " + success);
    }

    public void setIconDialog(boolean showing) {
        iconDialog = showing;
    }

    public void changeStatus(AdParam ad) {
        // A loaded item goes to every free render of its position, so two free renders there both
        // receive it.
        if (ad.getStatus() == AdParam.STATUS_LOADED) {
            for (AdRender render : renders) {
                if (render.getAdParam() == null && render.positionName.equals(ad.getPositionName())) {
                    render.onAdLoaded(ad);
                }
            }
        } else if (ad.getStatus() == AdParam.STATUS_CLOSED) {
            for (AdRender render : renders) {
                // The render's param is null for a free render, and isSameAd gets that null.
                if (ad.isSameAd(render.getAdParam())) {
                    render.notifyClose();
                }
            }
        }
        // The listener hears every status change, after the renders.
        if (listener != null) {
            listener.changeStatus(ad);
        }
    }

    public void onNativeLoaded(AdParam ad) {
        if (listener != null) {
            listener.onNativeLoaded(ad);
        }
    }

    public void onLoadFail(AdParam ad, AdError error) {
        // A load failure reaches only free renders of that position. Bound renders keep their
        // item.
        for (AdRender render : renders) {
            if (render.getAdParam() == null && render.positionName.equals(ad.getPositionName())) {
                render.onAdError(error);
            }
        }
        if (listener != null) {
            listener.onLoadFail(ad, error);
        }
    }

    public void onShow(AdParam ad) {
        for (AdRender render : renders) {
            if (ad.isSameAd(render.getAdParam())) {
                render.notifyShow();
            }
        }
        if (listener != null) {
            listener.onShow(ad);
        }
    }

    /**
     * Open success goes only to the listener, never to a render.
     */
    public void openSuccess(AdParam ad) {
        if (listener != null) {
            listener.openSuccess(ad);
        }
    }

    public void openFail(AdParam ad, AdError error) {
        for (AdRender render : renders) {
            if (ad.isSameAd(render.getAdParam())) {
                // An open failure reaches the bound render through onStatusChanged.
                render.onStatusChanged(error);
            }
        }
        if (listener != null) {
            listener.openFail(ad, error);
        }
    }

    public void onClicked(AdParam ad) {
        if (listener != null) {
            listener.onClicked(ad);
        }
    }

    public void onADReward(AdParam ad) {
        if (listener != null) {
            listener.onADReward(ad);
        }
    }

    public void onRemoveFloatView(String type) {
        if (listener != null) {
            listener.onRemoveFloatView(type);
        }
    }

    public void onDiscard(AdParam ad) {
        for (AdRender render : renders) {
            if (ad.isSameAd(render.getAdParam())) {
                // A discarded item cancels every render bound to it.
                render.notifyCancel();
            }
        }
        if (listener != null) {
            listener.onDiscard(ad);
        }
    }
}
