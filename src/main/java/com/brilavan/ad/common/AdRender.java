/*
 * Binds one ad to a named position and relays load, failure, status, show, ready, cancel and close
 * events to a RenderListener. bind sets the ad's open type, position name and lock status 1;
 * release unregisters from ADManager, resets the lock to 0 and drops both ad and listener, so
 * later notifications go nowhere.
 */
package com.brilavan.ad.common;

import com.brilavan.core.kinetic.jni.ADNative;

public class AdRender {
	String positionName;
	private AdParam adParam = null;
	private RenderListener listener = null;
	private int sourceIndex = -1;
	private boolean reported = false;

	AdRender(String positionName, RenderListener listener) {
		this.positionName = positionName;
		this.listener = listener;
	}

	public void release() {
		ADManager.getInstance().removeRender(this);

		if (adParam != null) {
			adParam.setLockStatus(0);
		}
		adParam = null;
		listener = null;
	}

	public AdParam getAdParam() {
		return adParam;
	}

	public String getPositionType() {
		return ADNative.nativegetPositionType(positionName);
	}

	public int getIndex() {
		return this.sourceIndex;
	}

	public void notifyClose() {
		if (listener != null) {
			listener.onClose();
		}
		dispose();
	}

	public void dispose() {
		release();
	}

	public void onAdLoaded(AdParam ad) {
		// Acts only on the first call: it binds a non-null ad if none is bound, then reports
		// whether one is bound.
		if (reported) {
			return;
		}

		reported = true;

		if (ad != null && adParam == null) {
			bind(ad);

			if (listener != null) {
				listener.onLoaded();
			}
		}

		if (listener != null) {
			listener.onLoadResult(adParam != null);
		}
	}

	public void onAdError(AdError error) {
		if (listener != null) {
			listener.onFailed(error);
		}
	}

	public void onAdLoadedLate(AdParam ad) {
		// Binds an ad that arrives after onAdLoaded has already reported, without a second
		// onLoadResult.
		if (adParam == null && ad != null) {
			bind(ad);

			if (listener != null) {
				listener.onLoaded();
			}
		}
	}

	public void onStatusChanged(AdError error) {
		if (listener != null) {
			listener.onStatus(error);
		}
	}

	public void onAdReady() {
		if (listener != null) {
			listener.onReady();
		}
	}

	public void notifyCancel() {
		if (listener != null) {
			listener.onCancel();
		}
	}

	public void notifyShow() {
		if (listener != null) {
			listener.onShow();
		}
	}

	public void bind(AdParam ad) {
		// An ad that is already bound is never replaced.
		if (adParam == null) {
			adParam = ad;
			ad.setOpenType(getPositionType());
			adParam.setPositionName(positionName);
			adParam.setLockStatus(1);
		}
	}

	public interface RenderListener {
		void onClose();

		void onCancel();

		void onLoaded();

		void onFailed(AdError error);

		void onLoadResult(boolean success);

		void onStatus(AdError error);

		void onShow();

		void onReady();
	}
}
