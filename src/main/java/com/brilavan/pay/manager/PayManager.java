/*
 * Runs payments through a set of payment channels (PayBase) and application plugins (PayPlugin)
 * whose class names are read from XML pay files and loaded by reflection.
 * applicationAttachBaseContext must run first: loadConfig fills the class-name lists and the
 * name-to-type map and reads ConfigPay.xml, and loadPlugins creates plugins from those lists.
 * init, reached through activityOnCreate, creates and prepares the channels. payOrder screens an
 * order on an executor before handing it to a channel, and onPayFinish and onInventoryFinish pass
 * results to callbacks, the native layer, tracking and the pay limiter. Game level picks a forced
 * pay type through resolvePayType, and getDefaultPayType reads it.
 */
package com.brilavan.pay.manager;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.libPay.manager.R;
import com.qq.e.base.IInApp;
import com.brilavan.core.common.base.SingletonBase;
import com.brilavan.core.common.module.ServiceRegistry;
import com.brilavan.core.common.task.TaskExecutor;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.utils.ExecutorUtils;
import com.brilavan.core.common.utils.FileUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.common.utils.MainThreadPoster;
import com.brilavan.core.common.utils.PrefsManager;
import com.brilavan.core.common.utils.SpUtils;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.brilavan.core.kinetic.jni.PayManagerNative;
import com.brilavan.core.kinetic.manager.CoreManager;
import com.brilavan.core.kinetic.store.KineticParamStore;
import com.brilavan.track.TrackManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import base.pay.order.model.PayResult;
import base.pay.order.model.UnshippedOrder;

public class PayManager extends SingletonBase {
    /**
     * Plugin class names taken from each pay file's applicationagentname element, without
     * duplicates. The list is static, so every instance shares it, and loadPayFileConfigs clears
     * it before each load.
     */
    private static final List<String> pluginClassNames = new ArrayList<>();

    /**
     * Channel class names taken from each pay file's agentname element, without duplicates. init
     * turns them into channel instances, so they must be loaded before init runs.
     */
    private static final List<String> channelClassNames = new ArrayList<>();

    /**
     * Maps each pay file's typename text to its typevalue number. getPayTypeByName reads it to
     * turn the names in ConfigPay.xml into pay types.
     */
    private final HashMap<String, Integer> payTypeByName = new HashMap();
    /**
     * Set by loadConfig from the Other attribute of the default-operator element, through
     * getPayTypeByName. It stays 0 when the element is missing or the name is unknown.
     */
    public int defaultPayType = 0;
    /**
     * Pay type named by ConfigPay.xml's Market element. When nonzero, getDefaultPayType returns it
     * instead of any forced type below 10.
     */
    public int marketType = 0;
    private final List<PayBase> channels = new ArrayList<>();
    private final List<PayPlugin> plugins = new ArrayList<>();
    /**
     * Orders finished while no InventoryListener was set. setInventoryListener replays them and
     * then empties the list.
     */
    private final List<PayOrder> pendingInventory = new ArrayList<>();
    /**
     * Optional hooks for the exit, more-games, certification and exit-confirm actions. Where one
     * is null, the caller falls through to the next choice or does nothing.
     */
    private Runnable exitGameFallback = null;
    private Runnable openExitGameCallback = null;
    private Runnable moreGameCallback = null;
    private Runnable certificationCallback = null;
    private Runnable exitCallback = null;
    private Runnable exitConfirmCallback = null;
    private Runnable privilegeGameCallback;

    /**
     * Pay type chosen from the game level by resolvePayType. 0 means none has been chosen, and
     * getDefaultPayType then tries to resolve one from pendingLevel.
     */
    private int forcedPayType = 0;
    /**
     * Last level passed to onLevelUpdate. It starts at -1, so getDefaultPayType only resolves from
     * it after a positive level has arrived.
     */
    private int pendingLevel = -1;
    /**
     * Cached copy of the value saved under the "pay_manager_paytype" preference. getPayType2
     * reloads it from preferences while it is 0.
     */
    private int payType; //实际支付的方式
    /**
     * Last value returned by MmChnlManager in onLevelUpdate. A download starts only when the value
     * is nonempty and differs from this one.
     */
    private String marketValue = "";
    /**
     * initialized, configLoaded and pluginsLoaded each make their method run once. Each is set to
     * true at the start of its run inside synchronized(this), so a failed run is not retried.
     */
    private boolean initialized = false;
    private boolean configLoaded = false;
    private boolean pluginsLoaded = false;

    private PayCallback payCallback = null;
    private InventoryListener inventoryListener = null;

    /**
     * setMode cannot change the value once it is 2. isModeEnabled treats any positive value as
     * enabled.
     */
    private int mode = 0; // 是否允许在渠道支付时，渠道发回失败后，自动拉起适合的第三方支付。

    private String logTag = "pay-manager";

    /**
     * 支付拉起最佳支付方式
     */
    private PayLauncher payLauncher = new PayLauncher() {
        // Fallback payment used by onPayFinish. It looks up the channel with pay type 13 and pays
        // with it only if that channel is already inited. If the channel is missing or not inited,
        // nothing happens and no result is reported.
        @Override
        public void launch(final PayOrder order) {
            PayBase channel = findChannel(13);
            if (channel != null) {
                if (channel.isInited()) {
                    Logger.i("pay-", "");
                    channel.pay(CoreManager.instance().getActivity(), order);
                }
            }
        }
    };

    /**
     * Written by showProgressDialog and cleared by dismissProgressDialog, both of which run on the
     * executor.
     */
    ProgressDialog progressDialog = null;

    //手游支付分级支付相关管理
    protected PayLimiter payRecord = new PayLimiter();

    /**
     * Returns defaultPayType only if its channel prepares successfully. Example: defaultPayType 5
     * with no channel of type 5 gives 0.
     */
    private int resolveDefaultPayTypeOrZero() {
        int defaultPayType = this.defaultPayType;
        return this.initChannelByType(defaultPayType) ? defaultPayType : 0;
    }

    /**
     * Each line returned by FileUtils.readLines is parsed as a complete XML document. Within one
     * document only the first element of each tag counts. A later document with the same typename
     * overwrites the earlier value. An IO, parser or SAX error stops the loop and keeps what was
     * gathered so far. A non-numeric typevalue throws NumberFormatException out of this method,
     * because only the three listed exceptions are caught.
     */
    private void loadPayFileConfigs(Context context) {
        // Clearing first makes the lists and the map reflect only this load.
        pluginClassNames.clear();
        channelClassNames.clear();
        payTypeByName.clear();

        List<String> contentList = null;
        try {
            contentList = FileUtils.readLines(context, KineticParamStore.shared().getString("wbPayFiles"));
            // With no pay-file content, all three collections stay empty. As a result no channels
            // or plugins are created, and getPayTypeByName returns 0 for every name.
            if (contentList == null || contentList.size() == 0) {

                return;
            }
            Logger.i(logTag,"contentList size :" + contentList.size());
            for (String content : contentList) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                // getBytes uses the platform default charset.
                ByteArrayInputStream bais = new ByteArrayInputStream(content.getBytes());
                Document doc = db.parse(bais);
                Element rootElement = doc.getDocumentElement();
                if(rootElement != null){
                    Element agentElement = (Element) rootElement.getElementsByTagName("agentname").item(0);
                    if (agentElement != null && !channelClassNames.contains(agentElement.getTextContent())) {
                        channelClassNames.add(agentElement.getTextContent());
                    }
                    Element applicationAgentElement = (Element) rootElement.getElementsByTagName("applicationagentname").item(0);
                    if (applicationAgentElement != null && !pluginClassNames.contains(applicationAgentElement.getTextContent())) {
                        pluginClassNames.add(applicationAgentElement.getTextContent());
                    }

                    String payTypeName = "";
                    Element typeNE = (Element) rootElement.getElementsByTagName("typename").item(0);
                    if (typeNE != null) {
                        payTypeName = typeNE.getTextContent();
                    }
                    // A document with a typename but a missing or blank typevalue maps that name
                    // to 1.
                    int payTypeValue = 1;
                    Element typevalueNE = (Element) rootElement.getElementsByTagName("typevalue").item(0);
                    if (typevalueNE != null && typevalueNE.getTextContent() != null && typevalueNE.getTextContent().trim().length() > 0) {
                        payTypeValue = Integer.parseInt(typevalueNE.getTextContent().trim());
                    }

                    // Documents without a typename add nothing to the map, but their class names
                    // are still collected.
                    if (payTypeName.length() > 0)
                        payTypeByName.put(payTypeName, payTypeValue);
                }


            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    /**
     * For an inited channel, this sends fee info to the native side and returns true. The fee info
     * is the channel's fee string once init has finished, or an empty string while init is still
     * pending. For a channel that is not inited, a valid plugin with the same pay type makes it
     * return false without calling init. Otherwise it returns the result of channel.init.
     */
    private boolean prepareChannel(PayBase channel) {

        if (channel.isInited()) {
            if (channel.isInitFinished())
                PayManagerNative.nativeInsertFeeInfo(channel.getPayType(), channel.getFeeInfoString());
            else {
                PayManagerNative.nativeInsertFeeInfo(channel.getPayType(), "");
            }
            return true;
        }
        else {
            // Invalid plugins are removed through the iterator while scanning. The scan stops at
            // the first matching valid plugin, so plugins after it are left unchecked.
            for (Iterator<PayPlugin> iterator = plugins.iterator(); iterator.hasNext(); ) {
                PayPlugin plugin = iterator.next();
                if (plugin.isInvalid()) {
                    iterator.remove();
                } else if ((plugin.getPayType()) == channel.getPayType()) {
                    return false;
                }
            }
            return channel.init(CoreManager.instance().getContext());
        }
    }

    /**
     * Returns true if any channel has pay type 104, 106, 107 or 113. init passes the result to
     * ServiceRegistry.specialPayCallback.
     */
    private boolean hasSpecialChannel(List<PayBase> channels) {
        if (channels == null || channels.size() == 0)
            return false;

        for (int i = 0; i < channels.size(); i++) {
            int payType = channels.get(i).getPayType();
            if (payType == 104 ||
                    payType == 106 ||
                    payType == 107 ||
                    payType == 113)
                return true;

        }

        return false;

    }

    public static PayManager getInstance() {
        // Returns the one shared instance kept by SingletonBase.
        return SingletonBase.getInstance(PayManager.class);
    }

    public interface PayResultListener {

        void onSuccess(PayOrder orderInfo);

        void onFail();

    }

    /**
     * Tracking is posted to the main thread with a 4 * 1000 ms (4 second) delay. The listener and
     * the native notification run on the executor. The native call happens whether the order is
     * delivered to a listener or queued.
     */
    public void onInventoryFinish(final PayOrder order) {
        Logger.d("pay-manager", "onGotInventoryFinish ---- ");
        MainThreadPoster.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportPayTrack(order);
            }
        },4 * 1000);

        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {

                if (inventoryListener != null) {
                    inventoryListener.onInventory(order);
                } else {
                    // Orders queued here wait until setInventoryListener is called.
                    pendingInventory.add(order);
                }
                PayManagerNative.nativeOnGotInventoryFinish(PayOrder.toNative(order));
            }
        });

    }

    /**
     * Only notifies a callback that is set at this moment. setPayCallback later replays channels
     * that are already inited, so a late callback still learns of them.
     */
    public void onChannelInited(PayBase channel) {
        if (payCallback != null) {
            payCallback.onPayBase(channel);
        }
    }

    /**
     * Tracking runs first, on the calling thread, and it only counts successful results. Pay mode
     * 1 notifies the callback and may start the fallback launcher. Pay mode 2 only notifies the
     * callback. Any other mode notifies no callback. The limiter records the order in every mode.
     */
    public void onPayFinish(final PayOrder order) {
        Logger.d("pay-manager", "onPayFinish ---- ");
        reportPayTrack(order);

        if (order.getPayMode() == 1) {
            Runnable event = new Runnable() {
                @Override
                public void run() {
                    if (payCallback != null) {
                        payCallback.onPayResult(order);
                    }

                    // Example: with setMode(1), an order with result 1 and payFlag 1 is retried
                    // through payLauncher on the type-13 channel.
                    if (isModeEnabled() && order.getResultCode() != 0
                            && order.getPayFlag() == 1) {
                        payLauncher.launch(order);
                    }
                }
            };

            ExecutorUtils.execute(event);

        } else if (order.getPayMode() == 2) {

            Runnable event = new Runnable() {
                @Override
                public void run() {
                    if (payCallback != null) {
                        payCallback.onPayResult(order);
                    }

                }
            };

            ExecutorUtils.execute(event);
        }
        // The limiter records the result here. It is also consulted by checkPayLimit in payOrder.
        if (payRecord != null) payRecord.onPayResult(order);

    }


    public interface InventoryListener {
        void onInventory(PayOrder orderInfo);
    }


    public interface PayCallback {
        void onPayResult(PayOrder order);

        void onPayBase(PayBase channel);
    }

    public interface PayLauncher {
        void launch(PayOrder order);
    }


    /**
     * Builds the exit dialog from a layout. The text is English unless the default locale's
     * language is Chinese. The dialog cannot be cancelled by back or outside touches. Confirm runs
     * exitConfirmCallback, or exitCallback if that is unset, and does not dismiss the dialog
     * itself. Cancel only dismisses it.
     */
    public void showExitDialog() {

        LayoutInflater inflater = LayoutInflater.from(CoreManager.instance().getContext());
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.default_vigame_exit_dialog, null);
        ImageView appIcon = (ImageView) view.findViewById(R.id.img_appIcon);
        TextView tittleTv = (TextView) view.findViewById(R.id.tv_tittle);
        TextView descTv = (TextView) view.findViewById(R.id.tv_desc);
        TextView confirmButton = (TextView) view.findViewById(R.id.tv_left_btn);
        TextView cancelButton = (TextView) view.findViewById(R.id.tv_right_btn);

        final Dialog dialog = new Dialog(CoreManager.instance().getContext());


        // The window feature has to be requested before setContentView is called.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(false);


        //隐藏虚拟按键
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Hides the navigation bar in sticky immersive mode while the dialog shows.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        dialog.getWindow().setAttributes(params);

        //根据屏幕大小设置不同的宽度
        int dialogWidth = DensityUtils.dp2px(CoreManager.instance().getContext(), 300);
        if (dialog.getWindow() != null) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            int screenWidth = outMetrics.widthPixels;
            // Example: 300dp at density 3 is 900px. On a 720px-wide screen that is too wide, so
            // the width becomes 720 * 9 / 10 = 648px.
            if (dialogWidth > screenWidth) {
                dialogWidth = screenWidth * 9 / 10;
            }
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        dialog.setContentView(view, lp);

        appIcon.setImageDrawable(getApplication().getPackageManager().getApplicationIcon(getApplication().getApplicationInfo()));

        //英语
        tittleTv.setText("");
        descTv.setText("Are you sure to exit?");
        confirmButton.setText("Yes");
        cancelButton.setText("");


        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        // Only the language part of the locale is compared, so any Chinese region takes this
        // branch.
        if (lang.equals(Locale.CHINESE.getLanguage())) {
            tittleTv.setText("");
            descTv.setText("退出游戏，休息一会？");
            confirmButton.setText("");
            cancelButton.setText("");
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (exitConfirmCallback != null) {
                    exitConfirmCallback.run();
                } else {
                    if (exitCallback == null) return;
                    exitCallback.run();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();

    }

    /**
     * Runs on the executor and first records the order's pay type. The order fails with result
     * code 1 when the limiter rejects the price, the price is 0 or less, no channel matches the
     * type or the match has type 0, or the channel is not inited yet. Each failure goes through
     * onPayFinish, so callbacks and the limiter see it. Otherwise the order is bound to the
     * channel and handed to its pay method.
     */
    public void payOrder(final PayOrder order) {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {

                int payPrice = order.getPrice();
                int payType = order.getPayType();

                setPayType(payType);

                Logger.w("Pay", "mPayAgentRecord:" + payRecord + ",payPrice:" + payPrice);
                // A true result from checkPayLimit means this price is over the limit, so the
                // order is refused before any channel is contacted.
                if (payRecord != null && payRecord.checkPayLimit(payPrice)) {
                    order.setResultCode(1);
                    order.setMessage("");
                    onPayFinish(order);
                    return;
                }

                if (payPrice <= 0) {
                    order.setResultCode(1);
                    order.setMessage("");
                    onPayFinish(order);
                    return;
                }

                PayBase payBase = findChannel(payType);
                if (payBase == null || payBase.getPayType() == 0) {
                    order.setResultCode(1);
                    order.setMessage("支付失败！暂时没有可用的计费方式，请稍后再试！");
                    onPayFinish(order);
                    return;
                }

                order.setPayBase(payBase);
                // Init starts here, but this order still fails; a later order can pay once init
                // has completed.
                if (payBase.isInited() == false) {
                    payBase.init(CoreManager.instance().getContext());
                    order.setResultCode(1);
                    order.setMessage("");
                    onPayFinish(order);
                    return;
                }

                payBase.pay(CoreManager.instance().getActivity(), order);
            }
        });

    }

    /**
     * Only inited channels receive the game info.
     */
    public void reportGameInfo(String userid, String username, int level, String roleid, String role, String serverid, int gender, int voucher, String partyname) {
        for (int i = 0; i < channels.size(); ++i) {
            PayBase channel = channels.get(i);
            if (channel.isInited()) {
                channel.reportUserGameInfo(userid, username, level, roleid, role, serverid, gender, voucher, partyname);
            }
        }
    }

    /**
     * Writes the type to preferences when the stored value is 0 or differs from the new one. Types
     * 10 and 11 add a pending replenish in PayOrderManager on every call, even when the type has
     * not changed.
     */
    public void setPayType(int payType) {
        //判断类型是否已经改变
        int oldPayType = PrefsManager.getInt("pay_manager_paytype", 0);
        //通过SharedPreferences将新类型记录下来
        if (0 == oldPayType || oldPayType != payType) {
            PrefsManager.putInt("pay_manager_paytype", payType);
        }
        this.payType = payType;

        if (11 == payType || 10 == payType) {
            PayOrderManager.getInstance().addPendingReplenish();
        }
    }


    public void setForcedPayType(int forcedPayType) {
        this.forcedPayType = forcedPayType;
    }

    /**
     * Queued orders are replayed to the new listener in the order they arrived. The replay calls
     * the listener directly, so a non-null listener is expected whenever orders are queued.
     */
    public void setInventoryListener(InventoryListener listener) {
        inventoryListener = listener;

        if (pendingInventory != null && pendingInventory.size() > 0) {
            for (PayOrder orderInfo : pendingInventory) {
                inventoryListener.onInventory(orderInfo);
            }

            pendingInventory.clear();
        }
    }

    public void setExitCallback(Runnable exitCallback) {
        this.exitCallback = exitCallback;
    }

    /**
     * Registering a callback immediately reports every channel that is already inited, the same
     * way onChannelInited does for channels inited later.
     */
    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
        if (payCallback != null) {
            for (int i = 0; i < channels.size(); ++i) {
                PayBase channel = channels.get(i);
                if (channel != null) {
                    if (channel.isInited()) {
                        this.payCallback.onPayBase(channel);
                    }
                }
            }
        }
    }

    /**
     * A new level updates pendingLevel at once and resolves its pay type on the executor. The
     * value from MmChnlManager is checked on every call, even when the level is unchanged, and a
     * new nonempty value is downloaded into the app's files directory.
     */
    public void onLevelUpdate(int level) {

        if (pendingLevel != level) {
            pendingLevel = level;


            ExecutorUtils.execute(new Runnable() {
                @Override
                public void run() {
                    int resolvePayType = resolvePayType(level);

                    // The forced type changes only when the resolved type differs from what
                    // getDefaultPayType currently returns. getDefaultPayType may itself resolve
                    // from pendingLevel first.
                    if (resolvePayType != getDefaultPayType()) {
                        setForcedPayType(resolvePayType);
                    }
                }
            });
        }

        String value = MmChnlManager.nativeGetValue("");

        if (value.length() > 0 && !marketValue.equals(value)) {
            marketValue = value;
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() { //开始下载
                    downloadFile(getApplication().getFilesDir().getAbsolutePath(), value);
                }
            });
        }
    }

    /**
     * Once the mode is 2, later calls are ignored.
     */
    public void setMode(int mode) {
        if (this.mode != 2) {
            this.mode = mode;
        }
    }

    /**
     * Shows the dialog on the current activity and keeps it for dismissProgressDialog. When there
     * is no activity, no dialog is shown.
     */
    public void showProgressDialog() {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                Activity currentActivity = CoreManager.instance().getActivity();
                if (currentActivity != null) {
                    if (!Utils.getCountry().equals("")) {
                        progressDialog = ProgressDialog.show(currentActivity, "", "");

                    } else
                        progressDialog = ProgressDialog.show(currentActivity, "", "");
                }
            }
        });
    }

    /**
     * Null arguments are ignored. If the order id is listed under
     * "orders_paysuccess_before_replenish", that entry is removed and nothing is delivered.
     * Otherwise a successful replenish is converted to a PayOrder and goes through
     * onInventoryFinish. A failed replenish does nothing.
     */
    public void onReplenishResult(PayResult paySdkObj, UnshippedOrder vipOrder) {
        if (paySdkObj == null || vipOrder == null) {
            return;
        }


        if (PayOrderManager.getInstance().isRecorded("orders_paysuccess_before_replenish", vipOrder.getOrderId())) {
            PayOrderManager.getInstance().removeRecordedOrder("orders_paysuccess_before_replenish", vipOrder.getOrderId());

        } else if (paySdkObj.isSuccess()) {// 补发支付成功
            PayOrder lastOrder = PayUtils.convertOrder(vipOrder);
            getInstance().onInventoryFinish(lastOrder);
            Logger.i(logTag, "补单 - 返回支付成功");
        }

    }

    /**
     * The result is forwarded to every inited channel. Channels that are not inited are skipped,
     * as in the other activity hooks below.
     */
    public void activityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < channels.size(); ++i) {
            PayBase channel = channels.get(i);
            if (channel.isInited()) {
                channel.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    /**
     * On the first call initialized is false, so no intent is forwarded. Later calls forward the
     * intent of activities that implement IInApp. init does nothing after its first run.
     */
    public void activityOnCreate(Activity activity) {

        if (initialized) {
            if (activity.getIntent() != null && activity instanceof IInApp) {
                activityOnNewIntent(activity.getIntent());
            }
        }

        init(activity);
    }

    public void activityOnDestroy(Activity activity) {
        for (int i = 0; i < channels.size(); ++i) {
            PayBase channel = channels.get(i);
            if (channel.isInited()) {
                channel.onDestroy(activity);
            }
        }
    }

    public void activityOnNewIntent(Intent data) {
        for (int i = 0; i < channels.size(); ++i) {
            PayBase channel = channels.get(i);
            if (channel.isInited()) {
                channel.onNewIntent(data);
            }
        }
    }

    public void activityOnPause(Activity activity) {
        for (int i = 0; i < channels.size(); ++i) {
            PayBase channel = channels.get(i);
            if (channel.isInited()) {
                channel.onPause(activity);
            }
        }

        // The pause hook also notifies PayOrderManager, as activityOnResume does with
        // onResumeCheck.
        PayOrderManager.getInstance().onResumeHook();
    }

    public void activityOnResume(Activity activity) {
        for (int i = 0; i < channels.size(); ++i) {
            PayBase channel = channels.get(i);
            if (channel.isInited()) {
                channel.onResume(activity);
            }
        }

        PayOrderManager.getInstance().onResumeCheck();

    }

    public void activityOnStart(Activity activity) {
        for (int i = 0; i < channels.size(); ++i) {
            PayBase channel = channels.get(i);
            if (channel.isInited()) {
                channel.onStart(activity);
            }
        }
    }

    /**
     * The config must be loaded before plugins are created, because loadPlugins reads the class
     * names that loadConfig gathers. Each created plugin then gets attachBaseContext.
     */
    public void applicationAttachBaseContext(Application app, Context base) {
        loadConfig(app);
        loadPlugins();

        for (int i = 0; i < plugins.size(); ++i) {
            PayPlugin plugin = plugins.get(i);
            plugin.attachBaseContext(app, base);
        }
    }

    /**
     * Only plugins created by loadPlugins in applicationAttachBaseContext receive onCreate.
     */
    public void applicationOnCreate(Application app) {
        for (int i = 0; i < plugins.size(); ++i) {
            PayPlugin plugin = plugins.get(i);
            plugin.onCreate(app);
        }
    }

    /**
     * 数据监控上报
     *
     * @param payOrder
     */
    void reportPayTrack(final PayOrder payOrder) {
        Logger.d("pay-manager", "payTJ ----  result " + payOrder.getResultCode());
        // Only result code 0 is reported. The price is divided by 100f, so a price of 600 is
        // reported as 6.0. Any Throwable from tracking is caught so it cannot disturb payment
        // flow.
        if (payOrder.getResultCode() == 0) {
            try {
                TrackManager.getInstance().pay(payOrder.getPrice() / 100f, payOrder.getProductId(), payOrder.getPayType());
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

    }

    public Application getApplication() {
        return CoreManager.instance().getApplication();
    }

    public Context getContext() {
        return CoreManager.instance().getContext();
    }

    /**
     * Resolves a forced type from pendingLevel lazily while none is set. Examples: marketType 4
     * with forced type 3 returns 4; forced type 11 returns 11 even with a market type; with no
     * market type the forced type is returned, including 0.
     */
    public int getDefaultPayType() {

        if (forcedPayType == 0 && pendingLevel > 0) {
            setForcedPayType(resolvePayType(pendingLevel));
        }

        if (getMarketType() != 0 && forcedPayType < 10) {
            return getMarketType();
        }

        return forcedPayType;

    }

    public int getMarketType() {
        return marketType;
    }

    /**
     * The file name defaults to the part of the path after the last slash, so a path ending in
     * /pack.bin saves pack.bin. A quoted filename in Content-Disposition replaces it. Data is
     * copied in 1024-byte chunks, and any exception is swallowed without reporting.
     */
    public void downloadFile(String fileDir, String path) {
        try {
            URL myURL = new URL(path);
            URLConnection conn = myURL.openConnection();
            conn.connect();
            conn.setConnectTimeout(15 * 1000);

            // 获取文件名
            String fileName = path.substring(path.lastIndexOf("/") + 1);
            //获取文件名，要在第一次连接的时候获得
            String disposition = conn.getHeaderField("Content-Disposition");
            if (disposition != null) {
                // Both groups are greedy, so the last filename=" in the header is used, and the
                // capture runs to the last quote. Example: attachment; filename="data.xml" gives
                // data.xml.
                Pattern pattern = Pattern.compile(".*filename=\"(.*)\"");
                Matcher matcher = pattern.matcher(disposition);
                if (matcher.find()) {
                    // 只保留文件名，防止写到目录之外
                    fileName = new File(matcher.group(1)).getName();
                }
            }


            InputStream is = conn.getInputStream();


            // 获取文件大小
            int fileSize = conn.getContentLength();
            // Throws only when the size is unknown and there is no stream. The exception is
            // swallowed by the catch below.
            if (fileSize <= 0 && is == null) {
                throw new RuntimeException("stream is null");
            }
            // 根据文件保存地址创建文件
            File file = new File(fileDir);
            if (!file.exists()) {
                file.mkdirs();

            }
            // 输出流到文件
            FileOutputStream fos = new FileOutputStream(fileDir + "/" + fileName);
            // 下载
            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);

            }


            is.close();
            fos.close();

        } catch (Exception e) {

        }
    }

    /**
     * Runs once under synchronized(this). Channels are created from channelClassNames, and any
     * class that fails to load, is not a PayBase, or cannot be instantiated is skipped. If
     * loadConfig has not run first, no channels are ever created, because initialized is already
     * true. After channels are prepared, PayOrderManager and SpUtils are initialized, and any
     * specialPayCallback is told whether a special channel exists.
     */
    public void init(Context context) {
        synchronized (this) {

            if (initialized == false) {
                initialized = true;
                payRecord.initPrefs("vigame_pay_record");

                for (String clsName : channelClassNames) {
                    ClassLoader loader = this.getClass().getClassLoader();
                    try {
                        Class<?> cls = PayBase.class;
                        Class<?> type = loader.loadClass(clsName);
                        if (cls.isAssignableFrom(type)) {
                            PayBase channel = (PayBase) (type.newInstance());
                            channels.add(channel);
                        }
                    } catch (Exception e) {
                    }
                }

                boolean hasCert = false;
                for (PayBase channel : channels) {
                    // Channels with attribute 1 are not prepared here. They stay uninitialized
                    // until initChannelByType or payOrder initializes them. Any false result from
                    // prepareChannel is ignored.
                    if (channel.getPayAttribute() != 1) {
                        prepareChannel(channel);
                    } else if (!hasCert) {
                        hasCert = true;
                    }
                }

                PayOrderManager.getInstance().init(context);

                SpUtils.init(getContext());

                if (ServiceRegistry.specialPayCallback != null) {
                    boolean hasSpecial = hasSpecialChannel(channels);
                    ServiceRegistry.specialPayCallback.onResult(hasSpecial);
                }


            }

        }
    }


    public boolean isCertificationed() {
        // Reports true when no certification hook is set.
        return certificationCallback == null;
    }

    public boolean isExitGame() {
        return openExitGameCallback != null || exitGameFallback != null || openExitGameCallback != null;
    }

    public boolean isMoreGame() {
        return moreGameCallback != null;
    }


    /**
     * Falls back to the saved preference while the cached type is 0. It returns 0 if no type was
     * ever saved.
     */
    public int getPayType2() {

        //未记录时从SharedPreferences读取上次设置的支付方式
        if (payType == 0) {
            payType = PrefsManager.getInt("pay_manager_paytype", 0);
        }

        return payType;
    }

    /**
     * Returns the first channel with the given type, in load order, or null when none matches.
     */
    public PayBase findChannel(int payType) {
        PayBase channel = null;
        for (int i = 0; i < channels.size(); ++i) {
            PayBase payBase = channels.get(i);
            if (payBase.getPayType() == payType) {
                return payBase;
            }
        }
        return channel;
    }

    public boolean openAppraise() {
        return openMarket(Utils.get_package_name());
    }

    /**
     * The hook runs on the executor only if certificationCallback is set at that time.
     */
    public void openCertification(CertificationListener listener) {
        setCCertificationListener(listener);

        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (certificationCallback != null) {
                    certificationCallback.run();
                }
            }
        });
    }

    /**
     * Order of precedence: openExitGameCallback, then exitGameFallback, then the built-in exit
     * dialog.
     */
    public void openExitGame() {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (openExitGameCallback == null) {
                    if (exitGameFallback == null) {
                        showExitDialog();
                    } else {
                        exitGameFallback.run();
                    }
                } else {
                    openExitGameCallback.run();
                }

            }
        });

    }

    public boolean openMarket(String appPackageName) {
        return Utils.jumpToAppStoreAlways(CoreManager.instance().getActivity(), appPackageName);
    }

    public void openMoreGame() {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (moreGameCallback != null) {
                    moreGameCallback.run();
                }
            }
        });
    }

    public void setCCertificationListener(CertificationListener listener) {
    }

    public void setOpenExitGameCallback(Runnable callback) {
        this.openExitGameCallback = callback;
    }

    public void setvivoPrivilegeGame(Runnable privilegeGame) {
        // The hook is stored and run at once on the calling thread when it is not null.
        privilegeGameCallback = privilegeGame;
        if (privilegeGameCallback != null) {
            privilegeGameCallback.run();
        }
    }

    /**
     * Runs once under synchronized(this), in the same way init creates channels. Called before
     * loadConfig, it leaves plugins empty for good, because pluginsLoaded is already true.
     */
    public void loadPlugins() {
        synchronized (this) {
            if (pluginsLoaded == false) {
                pluginsLoaded = true;

                for (String clsName : pluginClassNames) {

                    ClassLoader loader = this.getClass().getClassLoader();
                    try {
                        Class<?> cls = PayPlugin.class;
                        Class type = loader.loadClass(clsName);
                        if (cls.isAssignableFrom(type)) {
                            PayPlugin plugin = (PayPlugin) (type.newInstance());
                            plugins.add(plugin);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }


    /**
     * Returns 0 for names missing from the map, including null, and when the map is empty.
     */
    public int getPayTypeByName(String name) {
        if (payTypeByName != null && payTypeByName.size() > 0) {
            if (payTypeByName.get(name) != null)
                return payTypeByName.get(name).intValue();
        }

        return 0;
    }

    public void dismissProgressDialog() {
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The field is read into a local before dismissing and then cleared, so a second
                // call finds null and does nothing.
                ProgressDialog dialog = progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                progressDialog = null;
            }
        });
    }

    //按等级选择可用的支付方式，没有合适的返回0
    public int resolvePayType(int level) {

        // Levels 0 and 1 use the configured default; level 2 checks type 1. Levels 3 to 6 check
        // types 3, 5, 6 and 7. Level 8 reaches the end and checks type 2. Level 11 checks 11, and
        // 12 and 13 check marketType or 13 before falling back to the default. Every other level
        // gives 0. Each check goes through initChannelByType, which can initialize the channel as
        // a side effect.
        if (level == 0 || 1 == level) {
            return resolveDefaultPayTypeOrZero();
        } else if (2 == level) {
            if (initChannelByType(1) == true)
                return 1;
            else
                return 0;
        } else if (8 != level) {

            if (3 == level) {
                if (initChannelByType(3) == true)
                    return 3;
                else
                    return 0;
            } else if (4 == level) {
                if (initChannelByType(5) == true)
                    return 5;
                else
                    return 0;
            } else if (5 == level) {
                if (initChannelByType(6) == true)
                    return 6;
                else
                    return 0;
            } else if (6 == level) {
                if (initChannelByType(7) == true)
                    return 7;
                else
                    return 0;
            } else if (10 != level && 14 != level) {
                // Levels 10 and 14 go to the else branch below. Here 11, 12 and 13 each have a
                // branch, and any other level returns 0.
                if (11 == level) {
                    if (initChannelByType(11) == true)
                        return 11;
                    else
                        return 0;
                } else if (12 == level) {
                    if (initChannelByType(marketType) == true)
                        return marketType;

                    return resolveDefaultPayTypeOrZero();
                } else if (13 == level) {
                    if (initChannelByType(13) == true)
                        return 13;

                    return resolveDefaultPayTypeOrZero();
                } else {
                    return 0;
                }


            } else {
                // 14 不检查渠道，直接返回 10
                if (14 == level)
                    return 10;
                // For level 10, type 10 is returned only if its channel prepares successfully.
                if (initChannelByType(10) == true)
                    return 10;
                else
                    return 0;

            }

        }

        // Only level 8 reaches this point.
        if (initChannelByType(2) == true)
            return 2;
        else
            return 0;
    }

    /**
     * Runs once under synchronized(this). The pay files are loaded first because getPayTypeByName
     * needs their map. ConfigPay.xml then sets marketType and defaultPayType. The DefaultPay tags
     * are tried first and the DefalultPay tags after them. A missing operator element returns
     * early and leaves defaultPayType unchanged. Any exception from the asset or the parser is
     * swallowed.
     */
    public void loadConfig(Context context) {
        synchronized (this) {
            if (configLoaded == false) {
                configLoaded = true;
                loadPayFileConfigs(context);
                try {
                    InputStream stream = context.getAssets().open("ConfigPay.xml");
                    Element rootElement = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream)
                            .getDocumentElement();
                    if (rootElement != null) {
                        Element marketElement = (Element) rootElement.getElementsByTagName("Market").item(0);
                        if (marketElement != null) {
                            // Market text that is not in the pay-file map gives marketType 0.
                            marketType = getPayTypeByName(marketElement.getTextContent());
                        }
                        Element defaultPayElement = (Element) rootElement.getElementsByTagName("DefaultPay").item(0);
                        String operatorName;
                        if (defaultPayElement != null) {
                            Element operatorElement = (Element) defaultPayElement.getElementsByTagName("DefaultOperator").item(0);
                            if (operatorElement == null) {
                                return;
                            }
                            // getAttribute returns an empty string when Other is absent, and that
                            // maps to pay type 0.
                            operatorName = operatorElement.getAttribute("Other");
                        } else {
                            // 兼容拼写为 DefalultPay 的配置标签
                            Element legacyPayElement = (Element) rootElement.getElementsByTagName("DefalultPay").item(0);
                            if (legacyPayElement == null) {
                                return;
                            }
                            Element legacyOperatorElement = (Element) legacyPayElement.getElementsByTagName("DefalultOperator").item(0);
                            if (legacyOperatorElement == null) {
                                return;
                            }
                            operatorName = legacyOperatorElement.getAttribute("Other");
                        }
                        defaultPayType = getPayTypeByName(operatorName);
                    }
                } catch (Exception e) {
                }
            }
        }
    }


    //我们需要判定的是，这个渠道是否初始化成功了
    public boolean initChannelByType(int payType) {

        // Prepares the first channel with this type, which may start its init and sends its fee
        // info to the native side. It returns false when no channel has the type.
        for (int i = 0; i < channels.size(); ++i) {
            PayBase channel = channels.get(i);
            if (channel.getPayType() == payType) {
                return prepareChannel(channel);
            }
        }
        return false;
    }

    public boolean isModeEnabled() {
        // True for any positive mode, including the sticky value 2.
        return mode > 0;
    }


    public interface CertificationListener {
    }


}
