/*
 * Loads and shows GDT reward videos, starting a new load for an ad-slot code only when no ad in
 * videoAds already has that code. loadOrQueue reads each held ad's code by reflection and either
 * loads now or parks the request in pendingAds. loadNextPending drains that queue after a close, a
 * lost bid, a missing price or a load error. Each load's listener reports load results to its own
 * AdParam, while show-time events go to currentAd, which openVideo sets. openVideo also sends the
 * win notice and drops the ad from videoAds before showing it.
 */
package com.norneVio.ADAgents;

import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.util.AdError;
import com.brilavan.ad.common.AdCoordinator;
import com.brilavan.ad.common.AdEvent;
import com.brilavan.ad.common.AdParam;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.common.param.Utils;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GdtRewardVideoAgent extends GdtBiddingReporter {

	/**
	 * Set by onVideoComplete, onReward or the repeat-show error, and reset by openVideo; onADClose
	 * reads it to choose success or failure.
	 */
	private boolean videoComplete = false;
	/**
	 * Shared by every listener, so show-time callbacks reach the ad opened last, not the ad whose
	 * load created that listener.
	 */
	AdParam currentAd;
	/**
	 * SDK ads keyed by AdParam id; an entry stays until it is shown, lost, or fails to load.
	 */
	private final SparseArray<RewardVideoAD> videoAds = new SparseArray<RewardVideoAD>();
	/**
	 * Requests waiting for their code to be free, keyed by id; putting the same id again replaces
	 * the earlier entry.
	 */
	private final SparseArray<AdParam> pendingAds = new SparseArray<AdParam>();

	// 通过反射取出广告对象中的第一个字符串字段(广告位code)
	private String extractStringField(RewardVideoAD rewardVideoAD) {
		final String ERROR_MSG = "GDTAgent ";
		try {
			Class<?> clazz = rewardVideoAD.getClass();
			// Returns the value of the first declared field, in getDeclaredFields order, that
			// holds a String; fields of superclasses are not searched, and null comes back if none
			// matches or access fails.
			for (Field field : clazz.getDeclaredFields()) {
				Field f = clazz.getDeclaredField(field.getName());
				f.setAccessible(true);
				Object obj = f.get(rewardVideoAD);
				if (obj instanceof String) {
					return (String) obj;
				}
			}
		} catch (NoSuchFieldException e) {
			Logger.d("ad-gdt", ERROR_MSG + "NoSuchFieldException:" + e.getMessage());
		} catch (IllegalAccessException e) {
			Logger.d("ad-gdt", ERROR_MSG + "IllegalAccessException:" + e.getMessage());
		}
		return null;
	}

	private void loadVideo(final AdParam adParam) {
		if (adParam != null) {
			adParam.updatePauseTime();
		}

		// The listener captures this adParam for load results, while show results go through
		// currentAd.
		RewardVideoAD rewardVideoAD = new RewardVideoAD(AdCoordinator.getAdManager().getApplication(), adParam.getCode(), new RewardVideoADListener() {

			@Override
			public void onADLoad() {
				Logger.d("ad-gdt", "GDTAgent loadVideo onADLoad,id" + adParam.getId());
				RewardVideoAD videoAD = videoAds.get(adParam.getId());
				// request_id is copied into the AdParam extras only when the extra info has a
				// non-empty value for it.
				if (videoAD != null && videoAD.getExtraInfo() != null && !TextUtils.isEmpty((String) videoAD.getExtraInfo().get("request_id"))) {
					adParam.putExtra("request_id",(String)videoAD.getExtraInfo().get("request_id"));
				}
				adParam.onLoadData();
			}

			@Override
			public void onVideoCached() {
				Logger.d("ad-gdt", "GDTAgent Video load success,id" + adParam.getId());
				RewardVideoAD videoAD = videoAds.get(adParam.getId());
				if (videoAD!=null) {
					String url = videoAD.getApkInfoUrl();
					Logger.i("ad-gdt","GDT url"+url);
					// The APK info URL, which may be empty, goes to GdtUtils.reportAdData, which
					// reports on its own thread.
					GdtUtils.reportAdData(adParam, url);
				}

				if (adParam.isBidding()) {
					if (videoAD == null) {
						adParam.onLoadFail("", "videoAD==null");
					} else {
						// The callback is registered before the price is submitted; onSuccess
						// marks the load successful, and onFail sends the loss notice, which also
						// drops the ad from videoAds.
						adParam.setCallback(new AdParam.LoadCallback() {
							@Override
							public void onSuccess() {
								Logger.i("ad-gdt", "video bid onWin");

								adParam.onNativeSuccess();
							}
							@Override
							public void onFail() {
								Logger.i("ad-gdt", "video bid onFail");
								// When the bid is lost, the loss notice also removes the entry
								// from videoAds, which frees the code for the next queued load.
								reportLoss(videoAds, adParam);
								loadNextPending();
							}
						});
						int price = videoAD.getECPM();
						// An eCPM of -1 means no price, so the load fails and the queue moves on.
						if (price != -1) {
							adParam.onBiddingEcpm(videoAD.getECPM());
						} else {
							adParam.onLoadFail("", "请检查一下bid源是否配错");
							loadNextPending();
						}
					}
				} else {
					// Non-bidding ads count as loaded as soon as the video is cached.
					adParam.onNativeSuccess();
				}
			}

			@Override
			public void onADExpose() {
				Logger.d("ad-gdt", "GDTAgent loadVideo onADExpose,id" + currentAd.getId());

				if (currentAd!=null) {
					currentAd.onSelfShow();
				}
			}

			@Override
			public void onReward(Map<String, Object> map) {
				videoComplete = true;
				Logger.d("ad-gdt", "GDTAgent Video onReward," + map.toString() + ",id" + currentAd.getId());
				if (currentAd!=null) {
					currentAd.onReward();
				}
			}

			@Override
			public void onADClick() {
				Logger.d("ad-gdt", "GDTAgent loadVideo onADClick");
				if (currentAd!=null) {
					currentAd.onClick();
				}
			}

			@Override
			public void onVideoComplete() {
				Logger.d("ad-gdt", "GDTAgent loadVideo onVideoComplete" + currentAd.getId());
				videoComplete = true;
			}

			@Override
			public void onADClose() {
				Logger.d("ad-gdt", "GDTAgent loadVideo onADClose" + currentAd.getId() + "videoComplete:" + videoComplete);
				// A close counts as success only if the video completed or a reward arrived;
				// otherwise the open fails and a toast tells the user no reward is given.
				if (videoComplete) {
					if (currentAd!=null) {
						currentAd.onOpenSuccess();
					}
				} else {
					if (currentAd!=null) {
						currentAd.onOpenFailSimple("", "Video is not complete or reward");
					}
					Toast.makeText(AdCoordinator.getAdManager().getApplication(), "视频未播放完成,不能获取奖励", Toast.LENGTH_SHORT).show();
				}
				if (currentAd!=null) {
					currentAd.onCloseAd();
				}

				// openVideo already removed the shown ad from videoAds, so the next pending
				// request can load.
				loadNextPending();

			}

			@Override
			public void onADShow() {
				Logger.d("ad-gdt", "GDTAgent loadVideo onADShow,id" + adParam.getId());
			}

			@Override
			public void onError(AdError adError) {
				Logger.d("GDTAgent", "loadVideo   adError " + adError.getErrorMsg());
				// Error codes 4014 and 4015, or any error while this ad is showing or shown, are
				// handled as show errors; all others are load errors.
				if (adError.getErrorCode() == 4015 || adError.getErrorCode() == 4014 || adParam.getStatus() == AdParam.STATUS_SHOWING || adParam.getStatus() == AdParam.STATUS_SHOWN) {
					// The repeat-show message sets videoComplete, so the later close still reports
					// success instead of failure.
					if (adError.getErrorMsg().contains("同一条广告不允许多次展示")) {
						videoComplete = true;
					} else {
						if (currentAd!=null) {
							currentAd.onOpenFailSimple(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
						}
					}
				} else {
					adParam.onLoadFail(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
					// Removing the ad stops its code from blocking queued requests.
					videoAds.remove(adParam.getId());

					loadNextPending();
				}
			}

		});

		JSONObject json = new JSONObject();
		try {
			// tradeId and sid go into the custom data string sent with server-side verification;
			// the user id is the Android ID.
			json.put("tradeId", adParam.getTradeId());
			json.put("sid", adParam.getSid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Any Throwable while building the options is logged and the load still goes ahead.
		try {
			rewardVideoAD.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder().setUserId(Utils.get_androidid()).setCustomData(json.toString()).build());
		} catch (Throwable e) {
			Logger.e("ServerSideVerificationOptions","ServerSideVerificationOptions 闪退");
		}

		rewardVideoAD.loadAD();
		videoAds.put(adParam.getId(), rewardVideoAD);
	}

	/**
	 * Sends a loss notice and drops the ad from videoAds, but does not start the next pending
	 * load.
	 */
	public void reportAdLoss(final AdParam adParam) {
		reportLoss(videoAds, adParam);
	}

	public void openVideo(final AdParam adParam, AdEvent event) {

		Logger.d("ad-gdt", "GDTAgent openVideo adParam:" + adParam.getId());
		// Reset before each show so that completion from an earlier show cannot count.
		videoComplete = false;
		currentAd = adParam;
		RewardVideoAD rewardVideoAD = videoAds.get(adParam.getId());
		if (rewardVideoAD != null) {
			if (rewardVideoAD.hasShown() || event == null || event.getActivity() == null) {
				if (rewardVideoAD.hasShown()) {
					adParam.onOpenFailSimple("", "rewardVideoAD hasShown");
				} else if (event == null) {
					adParam.onOpenFailSimple("", "container is null");
				} else if (event.getActivity() == null) {
					adParam.onOpenFailSimple("", "container.getActivity is null");
				} else {
					adParam.onOpenFailSimple("", "openVideo  unknow error");
				}
			} else {
				// The win notice is sent and the ad leaves videoAds before showAD, so its code is
				// free for the next load while this one plays.
				reportWin(videoAds, adParam);
				videoAds.remove(currentAd.getId());
				rewardVideoAD.showAD(event.getActivity());
			}
		} else {
			adParam.onOpenFailSimple("", "rewardVideoAD is null");
		}
	}

	/** Loads the oldest pending request, if any, now that the code is free. */
	private void loadNextPending() {
		if (pendingAds.size() > 0) {
			// SparseArray keeps keys sorted, so valueAt(0) is the smallest id; it is the oldest
			// request only if ids grow with each request.
			AdParam ad = pendingAds.valueAt(0);
			pendingAds.remove(ad.getId());
			// loadOrQueue may queue it again if its code is still in use.
			loadOrQueue(ad);
		}
	}

	public void loadOrQueue(final AdParam adParam) {
		Logger.d("ad-gdt", "GDTAgent loadVideo  adParam id =" + adParam.getId());
		if (videoAds.size() >= 1) { // 已有相同code的视频时放入等待队列,否则立即加载
			int num = 0;
			// Each held ad with the same code puts the request into pendingAds again under the
			// same id, which only overwrites it; num just records whether any matched.
			for (int j = 0; j < videoAds.size(); j++) {
				RewardVideoAD rewardVideoAD = videoAds.valueAt(j);
				String s = extractStringField(rewardVideoAD);
				if (adParam.getCode().equals(s)) {
					Logger.d("ad-gdt", "GDTAgent Already have one same code ad,put it to the next load");
					num++;
					pendingAds.put(adParam.getId(), adParam);
				}
			}
			if (num != 0) {
				return;
			} else {
				Logger.d("ad-gdt", "GDTAgent Don't have the same code ad,load it now");
			}
		}
		loadVideo(adParam);
	}

}
