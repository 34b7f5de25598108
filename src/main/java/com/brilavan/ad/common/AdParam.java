/*
 * Wraps one ad source's string parameter map and tracks its lifecycle, turning load, show, click,
 * open and close callbacks into two status tracks. The first is an integer statusCode, pushed
 * through setStatus to ADNative, ADManager and an optional StatusListener. The second is an
 * AdStatus enum, advanced by updateStatus, that only moves forward and sends JSON events through
 * ADNative.nativeEventChanged. Most getters read from params, so parameters must be set by a
 * constructor, setParams or loadFromJson before type-dependent calls. Flags such as shown, opened
 * and openFailed keep each show or open outcome from being reported twice, and banner sources
 * report some load stages from show callbacks instead.
 */
package com.brilavan.ad.common;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.task.TaskExecutor;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.MainThreadPoster;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.adconfig.AdConfig;
import com.brilavan.core.kinetic.jni.ADNative;
import com.brilavan.core.kinetic.jni.UmengNative;
import com.brilavan.core.kinetic.manager.CoreManager;
import com.brilavan.track.TrackManager;

import java.io.Serializable;
import java.util.HashMap;

import lib.util.ad.helper.AgentUtils;
import lib.price.json.utils.PriceUtils;

import org.json.JSONObject;

public class AdParam implements Serializable {
	/**
	 * Throws and immediately catches an exception, so a call made after destroy() only prints a
	 * stack trace and then carries on; it never stops the caller.
	 */
	private void checkNotDestroyed() {
		if (destroyed) {
			try {
				throw new Exception("ADParam is destoryed,please check the caller");
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * get广告的配置参数
	 * 
	 * @return
	 */
	public HashMap<String, String> getParams() {
		// Returns the field itself, not a copy, so a caller's edits change this ad's parameters
		// directly.
		return this.params;
	}

	/**
	 * 
	 * put一个参数
	 * 
	 * @param key
	 * @param value
	 */
	public void putParam(String key, String value) {
		checkNotDestroyed();
		this.params.put(key, value);
	}

	/**
	 * Integer status codes kept in statusCode, sent to native code and mirrored into params under
	 * "status".
	 */
	public static int STATUS_MAX = 10;

	public static int STATUS_CLOSED = 8;

	public static int STATUS_DISCARDED = 7;

	public static int STATUS_SHOWN = 6;

	public static int STATUS_SHOWING = 5;

	public static int STATUS_FAILED = 4;

	public static int STATUS_LOADED = 3;

	public static int STATUS_REQUESTED = 1;

	private boolean shown = false;

	private boolean opened = false;

	private boolean openFailed = false;

	/**
	 * Current integer status; appliedStatus trails it, and setStatus compares the two to pick
	 * synchronous or queued application.
	 */
	int statusCode;

	private AdError loadError = null;

	private String errorMsg = "";

	private String errorMsg2 = "";

	/**
	 * Set once startSelfShow has run, so the SELFSHOW event (or LOADING for banners) is sent at
	 * most once.
	 */
	boolean selfShowStarted = false;

	private StatusListener statusListener = null;

	/**
	 * Shared by all instances: the elapsed-realtime stamp of the last splash LOADING event, which
	 * trackEvent uses to measure load durations; 0 means no load has started.
	 */
	private static long splashLoadStart = 0;

	LoadCallback loadCallback = null;

	/**
	 * Stamped at construction and again by every updatePauseTime call; it is also the fallback
	 * start point for load durations in buildParams.
	 */
	private long createTime = 0;

	private long lastLoadTime = 0;

	/**
	 * Read by onOpenSuccess: 1 selects the plaque-to-video event, and 2 to 4 select the
	 * award-phase event.
	 */
	private int awardPhase = 0;

	private boolean firstClick = true;

	/**
	 * Counts every click; the third click triggers a one-time click-count report.
	 */
	private int clickCount = 0;

	/**
	 * Created lazily by putExtra and merged last into every buildParams map, so its keys override
	 * computed ones; its "ecpm" entry also takes precedence in getEcpm.
	 */
	private ArrayMap<String, String> extras = null;

	private NativeListener listener = null;

	private CloseListener closeListener = null;

	/**
	 * Backing map for almost all getters; while it is null, getParam returns "" and getIntParam
	 * returns -1.
	 */
	HashMap<String, String> params = null;

	boolean discardReported = false;

	/**
	 * Sum of the intervals between successive updatePauseTime calls.
	 */
	private int pauseTime = 0;

	/**
	 * Updated at the end of setStatusInternal, so it differs from statusCode while an update is
	 * still running or when statusCode was written directly.
	 */
	private int appliedStatus = 0;

	private boolean inactive = false;

	private boolean selfShowEnabled = true;

	/**
	 * Sent to native code as 1 only when it equals 1, otherwise as 0.
	 */
	private int dnAdFlag = -1;

	/**
	 * True until the first onBiddingEcpm call, which flips it so later bid prices are ignored.
	 */
	private boolean biddingEcpmPending = true;

	private boolean destroyed = false;

	public boolean enabled;

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getPauseTime() {
		Logger.d("onAdCacheStatusChanged", " pauseTime = " + this.pauseTime);
		return this.pauseTime;
	}

	/**
	 * 
	 * 获取多渠道广告中的代理
	 * 
	 * @return
	 */
	public String getAgent() {
		return getParam("agent");
	}

	/**
	 * 
	 * 获取广告聚合中的放置位
	 * 
	 * @return
	 */
	public String getPositionName() {
		String pos = getParam("positionName");
		Logger.d("ad_skay", "getPositionName pos = " + pos);
		return pos;
	}

	/**
	 * 
	 * 设置广告位
	 * 
	 * @param p
	 */
	public void setPositionName(String p) {
		// Writes straight into params, so params must already be non-null; unlike putParam, this
		// skips checkNotDestroyed.
		params.put("positionName", p);
	}

	public void setOpenType(String openType) {
		params.put("openType", openType);
	}

	/**
	 * 
	 * 累计暂停时长；首次调用时（非横幅）上报加载状态
	 * 
	 */
	public void updatePauseTime() {
		// update pauseTime.
		if (this.createTime != 0) {
			// Adds the time since the previous stamp; for example, createTime 1000 and a current
			// time of 4000 add 3000 to pauseTime.
			this.pauseTime += (Utils.getElapsedRealtime() - createTime);
		} else {
			// When no stamp exists yet, a non-banner source reports LOADING instead of
			// accumulating time.
			if (false == getAdsourceType().equals("banner")) {
				updateStatus(AdStatus.LOADING);
			}
		}
		// Restamps so the next call measures only the time since this one.
		createTime = Utils.getElapsedRealtime();
	}

	public int getAwardPhase() {
		return awardPhase;
	}

	public void setAwardPhase(int phase) {
		awardPhase = phase;
	}

	/**
	 * 
	 * 全屏类广告打开超时定时器
	 * 
	 */
	public void scheduleTimeout() {
		// Only full-screen kinds that have not yet shown arm a 6000 ms open timeout: plaque,
		// splash, or any video type except exactly "minivideo". For example, "video" arms it,
		// while "minivideo" and "banner" do not.
		String lowerCase = getType().toLowerCase();
		if ((lowerCase.contains("plaque") || lowerCase.contains("splash")
				|| (lowerCase.contains("video") && !lowerCase.equals("minivideo"))) && !shown) {
			postDelayedTimeout(6000);
		}
	}

	public int getSessionId() {
		return getIntParam("sessionId");
	}

	public int getId() {
		return getIntParam("id");
	}

	public int getStatus() {
		return statusCode;
	}

	/**
	 * 
	 * 获取广告的sid
	 * 
	 * @return
	 */
	public String getSid() {
		return getParam("sid");
	}

	/**
	 * 
	 * 获取广告大类型：插屏/横幅
	 * 
	 * @return
	 */
	public String getType() {
		return getParam("type");
	}

	public int getSubStyleOrZero() {
		// Maps the missing-value sentinel -1 to 0; every other value, including other negatives,
		// passes through unchanged.
		if (getIntParam("subStyle") == -1) {
			return 0;
		}
		return getIntParam("subStyle");
	}

	/**
	 * 
	 * 获取广告CODE
	 * 
	 * @return
	 */
	public String getCode() {
		return getParam("code");
	}

	public String getTradeId() {
		return getParam("trade_id");
	}

	/**
	 * 
	 * 获取广告子样式
	 * 
	 * @return
	 */
	public int getSubStyle() {
		return getIntParam("subStyle");
	}

	public String getAdsourceType() {
		String adsource_type = getParam("adsource_type");

		// Falls back to the general type when adsource_type is empty or absent, so banner checks
		// still work for ads that lack the key.
		return TextUtils.isEmpty(adsource_type) ? getType() : adsource_type;
	}

	public String getOpenType() {
		return getParam("openType");
	}

	public String getStrategyName() {
		return getParam("strategyName");
	}

	public String getStrategyType() {
		return getParam("strategyType");
	}

	/**
	 * 
	 * 是否开启竞价
	 * 
	 * @return
	 */
	public boolean isBidding() {
		// Only the value "1" counts as bidding; a missing key gives -1, and a non-numeric value
		// makes Integer.parseInt throw NumberFormatException.
		return getIntParam("bidding") == 1;
	}

	public boolean isFullScreen() {
		// Uses substring matches on the lowercased type: "plaque", "splash", or a type containing
		// "video" but not "minivideo".
		String type = getType().toLowerCase();
		return type.contains("plaque") || ((type.contains("video")) && !type.contains("minivideo"))
				|| type.contains("splash");
	}

	public void reportClickAgain() {
		// Sends a CLICKED event tagged extra "again" straight to native code, bypassing
		// updateStatus's forward-only rule so repeated clicks are still reported.
		ADNative.nativeEventChanged(toJsonWithExtra(AdStatus.CLICKED, "again"));
	}

	public void reportShowAgain() {
		// Sends SELFSHOW before SHOW, in the same order as the first show.
		ADNative.nativeEventChanged(toJsonWithExtra(AdStatus.SELFSHOW, "again"));
		ADNative.nativeEventChanged(toJsonWithExtra(AdStatus.SHOW, "again"));
	}

	/**
	 * Sends splash tracking events for the placement of source pos with code ecpm. LOADING records the
	 * start time, and LOADSUCC/LOADFAIL measure their duration from it.
	 */
	public static void trackEvent(String pos, AdStatus status, String ecpm) {
		String eventId;
		String eventId2;
		long duration;
		// Load outcomes are measured from the last splash LOADING stamp; without a stamp (0 or
		// less), the duration stays 0 and no duration key is added.
		if (status == AdStatus.LOADSUCC) {
			eventId = "dnwx_loaded_ad";
			eventId2 = "reportSuccess";
			if (splashLoadStart <= 0) {
				duration = 0;
			} else {
				duration = Utils.getElapsedRealtime() - splashLoadStart;
			}
		} else if (status == AdStatus.LOADFAIL) {
			eventId = "dnwx_load_fail";
			eventId2 = "reportFail";
			if (splashLoadStart <= 0) {
				duration = 0;
			} else {
				duration = Utils.getElapsedRealtime() - splashLoadStart;
			}
		} else {
			if (status == AdStatus.SHOW) {
				// SHOW first records a SELFSHOW event through a recursive call, so each splash
				// show produces two events.
				trackEvent(pos, AdStatus.SELFSHOW, ecpm);
				eventId = "dnwx_ad";
				eventId2 = "show";
			} else if (status == AdStatus.SELFSHOW) {
				eventId = "dnwx_self_ad";
				eventId2 = "selfShow";
			} else if (status == AdStatus.CLICKED) {
				eventId = "dnwx_clicked_ad";
				eventId2 = "clicked";
			} else if (status == AdStatus.LOADING) {
				// Restarts the shared timer, so a later LOADSUCC or LOADFAIL for any position is
				// measured from this point.
				splashLoadStart = Utils.getElapsedRealtime();
				eventId = "dnwx_load_ad";
				eventId2 = "report";
			} else {
				// Any other status leaves eventId2 empty, so nothing is sent.
				eventId = "";
				eventId2 = "";
			}
			duration = 0;
		}
		Logger.d("splashTrack", "eventId : " + eventId + "，eventId2 : " + eventId2);
		if (eventId2.length() > 0) {
			AdConfig config = CoreManager.instance().getAdConfig();
			if (config != null) {
				AdConfig.Placement p = config.getPlacement(pos, ecpm);
				// Only a placement found for pos and ecpm that has a non-empty sid gets reported.
				if (p != null && !TextUtils.isEmpty(p.getSid())) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("ad_type", "splash");
					params.put("ad_sid", p.getSid());
					params.put("open_type", "splash");
					params.put("ad_pos", "splash");
					params.put("adsource_type", p.getType());
					params.put("ecpm", "" + p.getEcpm());
					// A negative duration becomes 1 so it is still reported. Positive durations
					// are capped at 100000 (for example, 250000 becomes 100000) and stored under a
					// key built from the source name and code.
					if (duration < 0) {
						duration = 1;
					}
					if (duration > 0) {
						if (duration > 100000) {
							duration = 100000;
						}
						params.put(p.getSourceName() + "_" + p.getCode() + "_duration", String.valueOf(duration));
					}
					// Tracking failures are swallowed so they never reach the ad flow.
					try {
						TrackManager.getInstance().event(eventId, params);
					} catch (Throwable th) {
					}
				}
			}
		}
	}

	public void onReward() {
		// Rewards are forwarded only before onOpenSuccess sets opened; after that they are
		// dropped.
		if (!opened) {
			ADManager.getInstance().onADReward(this);
		}
	}

	public void onSelfShow() {
		// Msg ads of the agents AgentUtils.showReportedByView names do not report self-show or show here.
		if (AgentUtils.showReportedByView(getAgent()) && TextUtils.equals(getType(), "msg")) {
			return;
		}

		// The first self-show re-enables selfShowEnabled before calling startSelfShow so the event
		// can go out; onShow then runs on every call but acts only once.
		if (!selfShowStarted) {
			selfShowEnabled = true;
			startSelfShow();
			Logger.a("ADPARAM", "onADShow onSelfShow");
		}

		onShow();
	}

	public void onClick() {
		// Because of the pre-increment, the click-count report fires exactly on the third click
		// and never on later ones.
		if (++clickCount == 3) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("sid", getSid());
			hashMap.put("pos", getPositionName());
			hashMap.put("clickNum", "" + clickCount);
			hashMap.put("type", getType());
			AdReporter.getInstance().reportClickCount(hashMap);
		}
		ADManager.getInstance().onClicked(this);
		// Only the first click reports to AdReporter and advances the status to CLICKED; every
		// click goes to ADManager and evicts this id from NativeAdCache.
		if (firstClick) {
			firstClick = false;

			AdReporter.getInstance().reportClick(getType());

			updateStatus(AdStatus.CLICKED);
		}

		NativeAdCache.getInstance().remove(getId());
	}

	public void onLoadData() {
		// LOADDATA is sent on every call, because updateStatus exempts it from the forward-only
		// rule.
		updateStatus(AdStatus.LOADDATA);
	}

	public void startSelfShow() {
		if (!selfShowStarted && selfShowEnabled) {
			selfShowStarted = true;
			// Banner sources report LOADING at this point instead of SELFSHOW; their load success
			// and self-show come later, from onShow.
			updateStatus(getAdsourceType().equals("banner") ? AdStatus.LOADING : AdStatus.SELFSHOW);
		}
	}

	/**
	 * 
	 * 
	 * 广告显示后的处理与展示统计（只执行一次）
	 * 
	 */
	public void onShow() {
		if (!shown) {
			// shown becomes true before any reporting, so a second call that arrives while this
			// one runs exits at the guard.
			shown = !shown;
			// Banners send LOADSUCC and then SELFSHOW here, in that order, because updateStatus
			// only accepts stages later than the current one.
			if (getAdsourceType().equals("banner")) {
				updateStatus(AdStatus.LOADSUCC);
				updateStatus(AdStatus.SELFSHOW);
			}

			AdReporter.getInstance().reportShow(getType());

			updateStatus(AdStatus.SHOW);
			ADManager.getInstance().onShow(this);
			// Hides any banner or msg ad that this open type covers, as decided by notifyShowDone.
			notifyShowDone();
		}
	}

	/**
	 * 
	 * 广告展示失败后，上报并回调打开失败
	 * 
	 * @param err
	 */
	public void onOpenFail(AdError err) {
		// err must not be null, because its setAdInfo is called below.
		checkNotDestroyed();

		// Only the first failure, and only before opening, is reported; openFailed is set either
		// way, so later failures and timeouts are ignored.
		if (!opened && !openFailed) {
			if (getAdsourceType().toLowerCase().equals("banner")) {
				updateStatus(AdStatus.LOADFAIL);
			}

			err.setAdInfo(getSid(), getAgent(), getType(), getId());
			Logger.d("ad-" + this.getAgent(), "openFail -- " + err.getDescription());
			ADManager.getInstance().openFail(this, err);
		}
		openFailed = true;
	}

	/**
	 * 
	 * 广告展示报错后调用广告失败接口
	 * 
	 * @param code
	 * @param message
	 */
	public void onOpenFailSimple(String code, String message) {
		if (opened || openFailed) {
			return;
		}
		onOpenFailWithError("", "", code, message);
	}

	public void onOpenFailWithError(String network_code, String network_message, String agentCode, String agentMessage) {
		if (opened || openFailed) {
			return;
		}
		onOpenFail(new AdError(network_code, network_message, agentCode, agentMessage));
	}

	public void onOpenSuccess() {
		if (opened) {
			return;
		}

		opened = true;

		String eventName = "";
		String phase = "";
		// Maps awardPhase to an event. Phase 1 gives the plaque-to-video switch event with no
		// phase; phases 2 to 4 give the award-phase event with phase 1 to 3 (for example,
		// awardPhase 3 sends "2"). Any other value sends nothing.
		if (awardPhase == 1) {
			eventName = "ad_plaque_swich_video";
		} else if (awardPhase >= 2 && awardPhase <= 4) {
			phase = String.valueOf(awardPhase - 1);
			eventName = "ad_video_award_phase";
		}

		if (!TextUtils.isEmpty(eventName)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appid", Utils.get_appid());
			params.put("buy_act", Utils.getBuyChannel2());
			params.put("buy_id", Utils.getBuyChannel());
			params.put("lsn", "" + Utils.get_lsn());
			params.put("pid", Utils.get_prjid());
			params.put("ecpm", "" + getEcpm());
			params.put("ad_type", getType());
			params.put("open_type", getOpenType());
			params.put("adsource_type", getType());
			params.put("ad_pos", getPositionName());
			params.put("ad_sid", getSid());
			params.put("ad_status", "" + this.statusCode);
			if (!TextUtils.isEmpty(phase)) {
				params.put("phase", phase);
			}
			params.put("strategyType", getParam("strategyType"));
			UmengNative.event(eventName, params);
		}
		// Moves a LOADED or SHOWING status to SHOWN before telling ADManager.
		reportDiscardedStatus();
		ADManager.getInstance().openSuccess(this);
	}

	public void onOpenTimeout() {
		// Called by postDelayedTimeout; does nothing once the ad has shown, opened or failed, and
		// otherwise fails with network code "-7".
		if (shown || opened || openFailed) {
			return;
		}

		onOpenFailWithError("-7", "open ad timeout", "", "");
	}

	void copyParams(AdParam ad) {
		// Shares the other ad's map rather than copying it, so writing "status" here also changes
		// that key for the other ad.
		params = ad.params;
		putParam("status", this.statusCode + "");
	}

	public boolean loadFromJson(String s) {
		// A map without an "id" key is rejected and params stay unchanged; on success, statusCode
		// and appliedStatus both take the stored status, so no queued update is pending.
		HashMap<String, String> map = PriceUtils.parseToMap(s);
		if (map.containsKey("id")) {
			params = map;
			this.appliedStatus = statusCode = getIntParam("status");
			return true;
		}
		return false;
	}

	public void release() {
		if (listener != null) {
			listener = null;
		}
		if (closeListener != null) {
			closeListener = null;
		}
		if (statusListener != null) {
			statusListener = null;
		}
		// errorMsg set to null is later treated as empty by TextUtils.isEmpty in buildParams.
		this.errorMsg = null;
		this.errorMsg2 = null;
	}

	public AdParam() {
		createTime = Utils.getElapsedRealtime();
	}

	public AdParam(HashMap<String, String> map) {
		params = map;
		appliedStatus = statusCode = getIntParam("status");
		createTime = Utils.getElapsedRealtime();
	}

	/**
	 * 
	 * put一个map的参数
	 * 
	 * @param map
	 */
	void setParams(HashMap<String, String> map) {
		// A null or empty map is ignored, keeping the current params and status.
		if (map != null && map.size() > 0) {
			params = map;
			appliedStatus = statusCode = getIntParam("status");
		}
	}

	/**
	 * 
	 * 
	 * 上报广告加载成功状态
	 */
	public void onLoadSuccess() {
		updateStatus(AdStatus.LOADSUCC);
	}

	public enum AdStatus {
		LOADING, LOADTIMEOUT, LOADDATAFAIL, LOADDATA,
		LOADFAIL, LOADSUCC, SELFSHOW, SHOW, CLICKED, CLOSE, DISCARD
	}

	/**
	 * 
	 * 设置加载的回调接口
	 * 
	 * @param cb
	 */
	public void setCallback(LoadCallback cb) {
		loadCallback = cb;
	}

	public void setCloseListener(CloseListener listener) {
		Logger.d("ad-manager", "setmNativeDataColseListener  id : " + getId() + " " + this);
		this.closeListener = listener;
	}

	public void setNativeListener(NativeListener listener) {
		this.listener = listener;
	}

	public interface LoadCallback {
		void onSuccess();

		void onFail();
	}

	public interface CloseListener {
		void onClose();
	}

	public interface NativeListener {
		void onData(NativeData data);

		void onError(String code, String message);
	}

	/**
	 * Undoes notifyShowDone after a close: full-screen open types restore a visible banner and the
	 * msg ad, while msg restores only the banner. Nothing happens when ads are disabled.
	 */
	void notifyBannerHidden() {
		if (!AdCoordinator.getAdManager().isAdEnabled()) {
			return;
		}
		String openType = getOpenType();
		if (TextUtils.equals("video", openType) || TextUtils.equals("plaque", openType)
				|| TextUtils.equals("splash", openType)) {
			if (ADNative.isBannerVisible()) {
				AdCoordinator.getAdManager().showBanner();
			}
			AdCoordinator.getAdManager().showMsgAd();
		} else if (TextUtils.equals("msg", openType)) { // 关闭消息广告后，如果还有横幅广告，显示横幅广告
			if (ADNative.isBannerVisible()) {
				AdCoordinator.getAdManager().showBanner();
			}
		}
	}

	/**
	 * Full-screen open types (video, plaque, splash) hide both the msg ad and the banner; msg
	 * hides only the banner.
	 */
	void notifyShowDone() {
		if (!AdCoordinator.getAdManager().isAdEnabled()) {
			return;
		}

		String openType = getOpenType();
		if (TextUtils.equals("video", openType) || TextUtils.equals("plaque", openType)
				|| TextUtils.equals("splash", openType)) {
			AdCoordinator.getAdManager().hideMsgAd();
			AdCoordinator.getAdManager().hideBanner();
		} else if (TextUtils.equals("msg", openType)) {
			AdCoordinator.getAdManager().hideBanner();
		}

	}

	public interface StatusListener {
		/**
		 * 广告状态变化时被调用
		 * 
		 * @param status
		 */
		void onStatus(int status);
	}

	private void setError(String network_error_code, String network_error_msg) {
		// Forward-only: once the enum reaches LOADFAIL or a later stage, further errors are
		// ignored.
		if (enumStatus.ordinal() >= AdStatus.LOADFAIL.ordinal()) {
			return;
		}
		enumStatus = AdStatus.LOADFAIL;

		String status = "";
		// errorMsg and errorMsg2 use the message if it is present, otherwise the code tagged
		// "_self_", otherwise a fixed placeholder code.
		if (!TextUtils.isEmpty(network_error_msg)) {
			status = getAgent() + "_" + getType() + "_" + network_error_msg;
			String postfix = getSid() + "_" + network_error_msg;
			this.errorMsg = status;
			this.errorMsg2 = postfix;
		} else if (!TextUtils.isEmpty(network_error_code)) {
			status = getAgent() + "_" + getType() + "_self_" + network_error_code;
			String postfix = getSid() + "_self_" + network_error_code;
			this.errorMsg = status;
			this.errorMsg2 = postfix;
		} else {
			status = getAgent() + "_" + getType() + "_" + "99999999";
			String postfix = getSid() + "_" + "99999999";
			this.errorMsg = status;
			this.errorMsg2 = postfix;
		}

		// Sends LOADFAIL directly instead of through updateStatus, because updateStatus clears
		// errorMsg before building its JSON.
		ADNative.nativeEventChanged(toJson(this.enumStatus));
	}

	public void setStatus(int status) {
		// When no earlier update is in flight (appliedStatus equals statusCode), the change
		// applies synchronously on the caller's thread; otherwise it is queued on TaskExecutor.
		if (appliedStatus == statusCode) {
			setStatusInternal(status);
		} else {
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					setStatusInternal(status);
				}
			});
		}
	}

	void setStatusInternal(int status) {
		this.statusCode = status;
		// Mirrors the code into params, so shared or serialized maps carry the current status.
		putParam("status", "" + statusCode);
		if (statusCode == STATUS_LOADED || statusCode == STATUS_FAILED) {
			Logger.a("ad-manager", "status : " + this.statusCode + "isDnAd : " + dnAdFlag + "id : " + getId());
		}
		ADNative.nativeSetSourceItemStatus2(getId(), statusCode, dnAdFlag == 1 ? 1 : 0);
		ADManager.getInstance().changeStatus(this);
		if (null != statusListener) {
			statusListener.onStatus(statusCode);
		}
		// Set last, so a setStatus call made from the listeners above with a different value is
		// queued rather than nested.
		appliedStatus = statusCode;
	}

	public void postDelayedTimeout(int delay) {
		MainThreadPoster.postDelayed(new Runnable() {
			@Override
			public void run() {
				// On the main thread after delay ms, a banner gets STATUS_FAILED written straight
				// into statusCode, with no native or listener notification, before the timeout
				// check runs.
				if (getType().equals("banner")) {
					statusCode = STATUS_FAILED;
				}
				onOpenTimeout();
			}
		}, delay);
	}

	public void onLoadFail(String network_error_code, String network_error_msg) {
		onLoadFailDetail("", "", network_error_code, network_error_msg);
	}

	public void onLoadFailDetail(String network_code, String network_msg, String network_error_code,
			String network_error_msg) {
		checkNotDestroyed();
		// Captured before setStatus, so the check below sees the status at the moment of failure.
		int origStatus = getStatus();

		// Non-banner ads emit the LOADFAIL event; banners skip it.
		if (!getType().toLowerCase().equals("banner")) {
			setError(network_code, network_error_code);
		}

		// Only a REQUESTED or LOADED ad records loadError, moves to FAILED and notifies ADManager;
		// the listener callback and releaseAd run in every case.
		if (origStatus == STATUS_REQUESTED || origStatus == STATUS_LOADED) {
			loadError = new AdError(network_code, network_msg, network_error_code, network_error_msg);
			loadError.setAdInfo(getSid(), getAgent(), getType(), getId());

			setStatus(STATUS_FAILED);
			Logger.d("ad-" + this.getAgent(), "loadFail -- " + loadError.getDescription());
			ADManager.getInstance().onLoadFail(this, loadError);
		}

		if (null != listener)
			listener.onError(network_error_code, network_error_msg);

		AdCoordinator.getAdManager().releaseAd(this);
	}

	public void onNativeLoaded(NativeData data) {
		// The listener receives the data before ADManager is told, and then success is recorded.
		if (null != listener)
			listener.onData(data);
		ADManager.getInstance().onNativeLoaded(this);
		onNativeSuccess();
	}

	public void onNativeSuccess() {
		int origStatus = getStatus();

		if (!getType().toLowerCase().equals("banner")) {
			onLoadSuccess();
		}

		// Only REQUESTED advances to LOADED; in any other state the code stays, although a
		// non-banner still emits LOADSUCC.
		if (origStatus == STATUS_REQUESTED) {
			this.setStatus(STATUS_LOADED);
		}
	}

	public boolean isInactive() {
		return inactive;
	}

	public void onNativeShown() {
		// Only a LOADED ad arms the open timeout and moves to SHOWING, so repeat calls have no
		// effect.
		if (getStatus() == STATUS_LOADED) {
			scheduleTimeout();
			this.setStatus(STATUS_SHOWING);
		}
	}

	public void reportDiscardedStatus() {
		int origStatus = getStatus();
		// Moves a LOADED or SHOWING ad to SHOWN; any other status is left unchanged.
		if (origStatus == STATUS_LOADED || origStatus == STATUS_SHOWING) {
			this.setStatus(STATUS_SHOWN);
		}
	}

	public void reportDiscard() {
		// Event name is built from strategyType (for example, "plaque" gives "ad_plaque_discard")
		// and is sent at most once per ad.
		if (!discardReported) {
			HashMap<String, String> params = buildParams(AdStatus.DISCARD);
			UmengNative.event("ad_" + this.getStrategyType() + "_discard", params);
		}
		this.discardReported = true;
	}

	public boolean isSameAd(AdParam ap) {
		// Compares ids only, so two ads that both lack an id (-1) count as the same.
		return ap != null && getId() == ap.getId();
	}

	public void close() {
		onCloseAd();
	}

	public void onCloseAd() {
		Logger.d("ad-manager", "setStatusClosed  id : " + getId() + " " + this);
		if (null != closeListener) {
			closeListener.onClose();
			// Cleared after one call, so the close listener fires at most once.
			closeListener = null;
		}
		notifyBannerHidden();
		int origStatus = getStatus();
		int closed = STATUS_CLOSED;
		// Sets CLOSED only once, avoiding a duplicate native status notification.
		if (origStatus != closed) {
			setStatus(closed);
		}
		ADManager.getInstance().onRemoveFloatView(getType());
		AdCoordinator.getAdManager().releaseAd(this);
	}

	public void update(AdParam n) {
		this.setParams(n.params);
	}

	public void destroy() {
		// After this, putParam, setLockStatus and the failure paths only log through
		// checkNotDestroyed.
		destroyed = true;
		if (null != extras) {
			extras.clear();
			extras = null;
		}
		release();
	}

	public int getIntParam(String key) {
		String value = "";
		if (params != null && params.containsKey(key)) {
			value = params.get(key);
		}
		// A missing key or empty value gives -1; any other text goes to Integer.parseInt, which
		// throws for non-numeric strings.
		if (value.length() > 0) {
			return Integer.parseInt(value);
		} else {
			return -1;
		}
	}

	public String getParam(String key) {
		// Returns "" rather than null for a missing key or null params.
		String value = "";
		if (params != null && params.containsKey(key)) {
			value = params.get(key);
		}
		return value;
	}

	public HashMap<String, String> buildParams(AdStatus status) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ad_sid", getSid());
		params.put("ad_pos", getPositionName());

		// 加载结果类状态附带加载耗时，最长 5 分钟
		if (status == AdStatus.LOADFAIL || status == AdStatus.LOADSUCC || status == AdStatus.LOADDATA) {
			long duration = -1;
			// Duration starts from lastLoadTime if it is set, else from createTime. A negative
			// duration becomes 0, and for example 400000 ms is capped at 300000.
			long loadTime = (lastLoadTime != 0 ? lastLoadTime : createTime);

			duration = Utils.getElapsedRealtime() - loadTime;

			if (duration < 0) {
				duration = 0;
			} else {
				long maxDuration = 5 * 60 * 1000;
				if (duration > maxDuration) {
					duration = maxDuration;
				}
			}

			// Key is formed from agent and code, for example agent "x" and code "7" give
			// "x_7_duration".
			String durationStr = getAgent() + "_" + getCode() + "_duration";

			params.put(durationStr, (duration + ""));
			params.put("ad_load_duration", (duration + ""));
		}
		// The status is sent as its enum ordinal, so reordering AdStatus changes the reported
		// values.
		params.put("ad_status", "" + status.ordinal());

		params.put("ad_type", getType());
		params.put("open_type", getOpenType());
		params.put("adsource_type", getType());
		params.put("loop", getParam("loop"));
		if (status == AdStatus.LOADDATA) {
			params.put("event_name", "ad_" + getParam("strategyType") + "_data_default_loaded");
		}

		params.put("strategyType", getParam("strategyType"));
		params.put("strategy_name", getParam("strategyName"));
		params.put("ecpm", "" + getEcpm());
		params.put("bidding", getParam("bidding"));
		String out = getParam("out");
		Logger.a("ad-event", "out :" + out);
		if (!TextUtils.isEmpty(out)) {
			params.put("out", out);
		}
		// subStyle is added only for msg, yuans or banner types, at SELFSHOW or a later stage.
		if ((getType().equals("msg") || getType().equals("yuans") || getType().equals("banner"))
				&& status.ordinal() >= AdStatus.SELFSHOW.ordinal()) {
			params.put("subStyle", getSubStyle() + "");
		}

		NativeData nativeAd = AdCoordinator.getAdManager().getNativeData(this);
		if (nativeAd != null) {
			params.put("stitle", nativeAd.getTitle());
		}
		if (!TextUtils.isEmpty(errorMsg)) {
			params.put("err", errorMsg);
		}

		if (!TextUtils.isEmpty(errorMsg2)) {
			params.put("err2", errorMsg2);
		}

		// Extras are merged last and override any key above, such as a bidding "ecpm".
		if (extras != null) {
			params.putAll(extras);
		}
		return params;
	}

	private String toJson(AdStatus status) {
		HashMap<String, String> params = buildParams(status);
		JSONObject obj = new JSONObject(params);
		return obj.toString();
	}

	private String toJsonWithExtra(AdStatus status, String extraValue) {
		HashMap<String, String> params = buildParams(status);
		params.put("extra", extraValue);
		JSONObject obj = new JSONObject(params);
		return obj.toString();
	}

	/**
	 * Starts at LOADING; updateStatus only moves it forward in enum order.
	 */
	AdStatus enumStatus = AdStatus.LOADING;

	public void updateStatus(AdStatus newStatus) {
		if (AdStatus.LOADDATA == newStatus) {
			ADNative.nativeEventChanged(toJson(newStatus));
			return;
		}

		// Accepts only a later stage, plus a repeated LOADING while still at LOADING. For example,
		// at SHOW a CLICKED passes but SELFSHOW is dropped.
		if ((enumStatus.ordinal() < newStatus.ordinal()
				|| (AdStatus.LOADING == enumStatus && enumStatus.ordinal() == newStatus.ordinal()))) {
			enumStatus = newStatus;
			// Clearing errorMsg means error text travels only with the LOADFAIL event from
			// setError.
			errorMsg = "";
			Logger.d("ad-" + this.getAgent(), this.getType() + "\u5e7f\u544a\u4e0a\u62a5 enumStatus\uff1a" + toJson(enumStatus));
			ADNative.nativeEventChanged(toJson(enumStatus));
		}
	}

	public void onBidFail(int reason) {
		// Failure notifies and reports whatever the current status is.
		if (null != loadCallback) {
			loadCallback.onFail();
		}
		reportBidding(false, reason);
	}

	public void onBidSuccess() {
		int origStatus = getStatus();
		// Only an ad still at REQUESTED notifies the callback and reports success.
		if (origStatus == STATUS_REQUESTED) {
			if (null != loadCallback) {
				loadCallback.onSuccess();
			}
			reportBidding(true, 0);
		}
	}

	private void reportBidding(boolean success, int reason) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ad_sid", getSid());
		params.put("ad_type", getType());
		params.put("adsource_type", getType());
		params.put("strategyType", getParam("strategyType"));
		params.put("strategy_name", getParam("strategyName"));
		params.put("ecpm", "" + getEcpm());
		String name = "";
		if (!success) {
			name = "ad_bidding_fail";
			params.put("fail_reason", reason + "");
		} else {
			name = "ad_bidding_succ";
		}

		UmengNative.event(name, params);
	}

	public void putExtra(String key, String value) {
		if (extras == null) {
			extras = new ArrayMap<String, String>();
		}
		extras.put(key, value);
	}

	public void onBiddingEcpm(int ecpm) {
		// Only the first bid price is stored as an extra, where getEcpm and buildParams pick it
		// up, and sent to native code.
		if (biddingEcpmPending) {
			putExtra("ecpm", ecpm + "");
			ADNative.biddingEcpm(getId(), ecpm);
			biddingEcpmPending = !biddingEcpmPending;
		}
	}

	public int getEcpm() {
		// A bidding ecpm in extras wins over params; a missing params ecpm gives 0.
		if (extras != null && extras.containsKey("ecpm")) {
			return Integer.parseInt(extras.get("ecpm"));
		}
		int ecpm = getIntParam("ecpm");
		return ecpm == -1 ? 0 : ecpm;
	}

	private boolean locked = false;

	public void setLocked(boolean l) {
		locked = l;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLockStatus(int status) {
		checkNotDestroyed();
		// Records the lock in params and informs native code; AdRender sets 1 on bind and 0 on
		// release.
		params.put("lockStatus", "" + status);
		ADNative.nativeLockStatusChange(getId(), status);
	}
}
