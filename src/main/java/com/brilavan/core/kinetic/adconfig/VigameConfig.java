/*
 * Loads the app's launch settings once from an XML config and builds the splash screen and
 * age-rating dialog from them. loadConfig picks the config text from a file, a named asset or the
 * default asset, decodes it when it is encoded, and copies each direct child element of the root
 * into configValues by tag name. It then moves each known key into a typed field, and any key that
 * is missing keeps the field's current value or a fixed fallback. All of this state lives in the
 * one instance that getInstance returns, and buildSplashView, applyFullScreen and getProtocolText
 * read those fields, so their results follow whatever loadConfig stored. Tapping the splash age
 * icon calls getProtocolText and then showAgeDialog with the text it returns.
 */
package com.brilavan.core.kinetic.adconfig;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.vi.db.DBUtil;
import com.brilavan.core.common.display.DensityUtils;
import com.brilavan.core.common.utils.CommonUtils;
import com.brilavan.core.common.utils.DataEncoder;
import com.brilavan.core.common.utils.FileUtils;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.R;
import com.brilavan.core.kinetic.privacy.AgreementConfig;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.brilavan.core.kinetic.manager.CoreManager;
import com.brilavan.core.kinetic.store.KineticParamStore;
import com.brilavan.core.kinetic.ui.AutoScaleTextView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VigameConfig {
    /**
     * Created on the first getInstance call and kept for the life of the process, so every caller
     * reads and writes the same settings.
     */
    private static VigameConfig instance;
    private String gameOpenActivity;
    private String splashFile;
    /**
     * Milliseconds value from APPDelayTime; loadConfig passes this field's own value as the
     * fallback, so a value set before loading survives when the key is absent.
     */
    private int appDelayTime;
    private int splashTime;
    private int companyIndex;
    private boolean isSdk = true;
    /**
     * Set by loadConfig to 0 when ScreenOrientation is "landscape" in any letter case and to 1 for
     * every other value, including a missing key.
     */
    private int orientation;
    private boolean debug = false;
    private boolean authInit = true;
    private boolean withSplashAd = true;
    private boolean noSplash = false;
    private boolean blackFirst = false;
    private boolean fixSpecialScreen = true;
    private boolean copyright = false;
    /**
     * Filled from AutoProtocol, with -1 when that key is missing or is not an integer.
     */
    private int autoProtocol;
    private boolean autoFullScreen = true;
    private boolean ignorePermissionActivity;
    private boolean healthEnable = false;
    private boolean healthMsgEnable = true;

    private String copyrightPerson;
    private String copyrightNum;
    private String publicationNum;
    private String publicationPerson;
    private String registeredNum;
    /**
     * ARGB colour used for every health-notice text; loadConfig parses HealthColor as hex and
     * falls back to opaque black, 0xFF000000.
     */
    private int healthColor;
    /**
     * Bottom margin in raw pixels for the health tip block; -1 tells buildSplashView to use 30dp
     * instead.
     */
    private int healthBottom;
    /**
     * Set before any reading starts, so loadConfig runs its body at most once per process, even
     * when the file cannot be read or parsed.
     */
    private boolean configLoaded = false;
    private boolean bcEnabled = false;
    /**
     * ArrayMap exists only from API 19, which is why getConfigString checks the SDK level before
     * touching this map. A tag name that repeats under the root keeps the text of the last such
     * element.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private ArrayMap<String, String> configValues = new ArrayMap<String, String>();

    public String getRegisteredNum() {
        return registeredNum;
    }

    public void setRegisteredNum(String registeredNum) {
        this.registeredNum = registeredNum;
    }

    private String policyUrl = "";
    private String agreementUrl = "";
    /**
     * Stays null until loadConfig reaches the Permissions step; when that key is absent it gets
     * two default permission names.
     */
    private String[] permissions;
    private boolean adTest = false;
    private boolean hideUpdateWin = false;
    private String childrenUrl = "";

    private VigameConfig(){
    }

    /**
     * Creates the instance lazily with no locking, so every caller should reach it from the same
     * thread.
     */
    public static VigameConfig getInstance(){
        if(instance == null){
            instance = new VigameConfig();
        }
        return instance;
    }

    /**
     * Returns the live map itself, so any change a caller makes shows up in later getConfigValue
     * and getConfigString lookups.
     */
    public ArrayMap<String, String> getConfigValues() {
        return configValues;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isSdk(){
        return isSdk;
    }

    public void setIsSdk(boolean sdk){
        isSdk = sdk;
    }

    public String getSplashFile(){return splashFile;}

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getSplashTime() {
        return splashTime;
    }

    public void setSplashFile(String splashFile) {
        this.splashFile = splashFile;
    }

    /**
     * A missing key gives the empty string instead of null, so callers can pass the result
     * straight to string methods.
     */
    public String getConfigValue(String key){
        if(configValues != null && configValues.containsKey(key)){
            return configValues.get(key);
        }else {
            return "";
        }
    }

    public void setSplashTime(int splashTime) {
        this.splashTime = splashTime;
    }

    /**
     * Immersive sticky mode hides the status and navigation bars, and a swipe brings them back
     * only for a moment; below KitKat the call does nothing.
     */
    public void hideSystemBars(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = activity.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public void setWithSplashAd(boolean with){
        withSplashAd = with;
    }

    /**
     * Non-numeric text gives the default, so later settings are still applied.
     */
    private int getConfigInt(String text,int def){
        if(!TextUtils.isEmpty(text)){
            try{
                // For example "3000" gives 3000, while "2.5" or " 3000" with a space also fall
                // back to def, because parseInt takes only an optional sign and digits.
                return Integer.parseInt(text);
            }catch (NumberFormatException e){
            }
        }
        return def;
    }

    /**
     * Only null or empty text gives def; any other text goes to Boolean.parseBoolean, which is
     * true only for "true" in any case, so "1" or "yes" yields false, not def.
     */
    private boolean getConfigBoolean(String text,boolean def){
        if(!TextUtils.isEmpty(text)){
            return Boolean.parseBoolean(text);
        }
        return def;
    }

    /**
     * Below API 19 this always returns def; otherwise a missing key, or a key mapped to null, also
     * gives def.
     */
    private String getConfigString(String key,String def){
        if(Build.VERSION.SDK_INT >= 19){
            if(getConfigValues().containsKey(key) && getConfigValues().get(key) != null){
                return getConfigValues().get(key);
            }else{
                return def;
            }
        }
        return def;
    }

    /**
     * Parsing as a long lets an eight-digit ARGB value fit: "FF000000" gives 4278190080, which the
     * int cast turns into -16777216, the same bits as 0xFF000000. Text with a leading '#' is not a
     * hex digit and gives def.
     */
    private int parseHexOrDefault(String text,int def){
        if(!TextUtils.isEmpty(text)){
            try{
                return (int) Long.parseLong(text,16);
            }catch (NumberFormatException e){
            }
        }
        return def;
    }

    /**
     * Later calls return at once, even if the first attempt read nothing, so settings stay at
     * whatever that first pass stored.
     */
    public void loadConfig(Context context){
        if(configLoaded){
            return;
        }
        configLoaded = true;
        String jStr = null;
        String configFile = null;
        InputStream in = null;
        try{
            // The name stored under this key is first read as a file; if that gives no text, it is
            // tried as an asset name.
            configFile = KineticParamStore.shared().getString("ConfigVigame.xml");
            jStr = FileUtils.readFileText(context,configFile);
            // Empty file text means no file config, so the code falls back to the assets.
            if(TextUtils.isEmpty(jStr)){
                // A stored name other than the default asset name points to an encoded asset;
                // otherwise the default asset is parsed as plain XML.
                if(!TextUtils.isEmpty(configFile) && !configFile.equals("ConfigVigame.xml")){
                    InputStreamReader isr = new InputStreamReader(context.getAssets().open(configFile));
                    // 读文本的 缓冲读对象
                    BufferedReader br = new BufferedReader(isr);
                    StringBuffer sb = new StringBuffer();
                    String line = null;
                    // readLine drops the line breaks, so the encoded asset text is joined into one
                    // unbroken string before it is decoded.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();

                    jStr = new String(DataEncoder.decode(new String(DataEncoder.decode(sb.toString())))); // decoded twice

                    Logger.d("ConfigVigame","config data->"+jStr);
                    in = new ByteArrayInputStream(jStr.getBytes("UTF-8"));
                }else{
                    in = context.getAssets().open("ConfigVigame.xml");
                }
            }else{
                // File text is first decoded twice; if that throws anything, the raw file text is
                // parsed as plain XML instead.
                try{
                    String data = new String(DataEncoder.decode(new String(DataEncoder.decode(jStr))));
                    in = new ByteArrayInputStream(data.getBytes("UTF-8"));
                }catch (Throwable t){
                    in = new ByteArrayInputStream(jStr.getBytes("UTF-8"));
                }
            }

            // Any exception from here to the end is swallowed by the outer catch, so a parse
            // failure leaves every field at its starting value and configLoaded still true.
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(in);
            Element rootEle = doc.getDocumentElement();
            if(rootEle != null){
                NodeList nodeList = rootEle.getChildNodes();
                if(nodeList != null){
                    // Only direct children of the root are read; for a nested element,
                    // getTextContent joins the text of all its descendants into one value.
                    for(int i=0;i < nodeList.getLength();i++){
                        if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE){
                            getConfigValues().put(nodeList.item(i).getNodeName(),nodeList.item(i).getTextContent());
                        }

                    }
                }
                String info = getConfigString("ScreenOrientation","");
                // For example "Landscape" gives 0, while "portrait", an empty value or a missing
                // key all give 1.
                setOrientation(info.equalsIgnoreCase("landscape")?0:1);

                // The current field values serve as fallbacks, so a setter called before
                // loadConfig keeps its value when that key is absent.
                setDebug(getConfigBoolean(getConfigString("Debug",""),debug));
                setGameOpenActivity(getConfigString("GameOpenActivity",""));
                setSplashFile(getConfigString("SplashFile",""));

                setCompany(getConfigString("Company",""));
                setIsSdk(getConfigBoolean(getConfigString("IsSDK",""),isSdk));
                setAuthInit(getConfigBoolean(getConfigString("AuthInit",""),authInit));
                setWithSplashAd(getConfigBoolean(getConfigString("WithSplashAD",""),withSplashAd));
                setNoSplash(getConfigBoolean(getConfigString("NoSplash",""),noSplash));
                setBlackFirst(getConfigBoolean(getConfigString("BlackFirst",""),blackFirst));
                setFixSpecialScreen(getConfigBoolean(getConfigString("FixSpecialScreen",""),fixSpecialScreen));
                setCopyright(getConfigBoolean(getConfigString("Copyright",""),copyright));
                setAutoFullScreen(getConfigBoolean(getConfigString("AutoFullScreen",""),autoFullScreen));
                // The fallback for SplashTime is the fixed value 3000, not the field's earlier
                // value.
                setSplashTime(getConfigInt(getConfigString("SplashTime",""),3000));
                setAppDelayTime(getConfigInt(getConfigString("APPDelayTime",""),getInstance().getAppDelayTime()));  //if not configurated,use default value.
                setDelaySplashAd(getConfigInt(getConfigString("DelaySplashAD",""),0));
                setCompanyIndex(getConfigInt(getConfigString("CompanyIndex",""),0));
                setAutoProtocol(getConfigInt(getConfigString("AutoProtocol",""),-1));
                // Unlike its neighbours, this key falls back to a fixed false rather than to the
                // field's current value.
                setIgnorePermissionActivity(getConfigBoolean(getConfigString("IgnorePermissionActivity",""),false));

                setHealthEnable(getConfigBoolean(getConfigString("HealthEnable",""),healthEnable));
                setHealthMsgEnable(getConfigBoolean(getConfigString("HealthMsgEnable",""),healthMsgEnable));
                setCopyrightPerson(getConfigString("CopyrightPerson",""));
                setCopyrightNum(getConfigString("CopyrightNum",""));
                setPublicationNum(getConfigString("PublicationNum",""));
                setPublicationPerson(getConfigString("PublicationPerson",""));
                setRegisteredNum(getConfigString("RegisteredNum",""));
                // For example HealthColor "FF336699" gives that opaque colour, while a missing or
                // malformed value gives opaque black.
                setHealthColor(parseHexOrDefault(getConfigString("HealthColor",""),0xFF000000));

                // -1 is the value buildSplashView treats as "use the 30dp default margin".
                setHealthBottom(getConfigInt(getConfigString("HealthBottom",""),-1));
                setBcEnabled(getConfigBoolean(getConfigString("IsBC",""),bcEnabled));

                setAdTest(getConfigBoolean(getConfigString("ADTest",""),adTest));
                setHideUpdateWin(getConfigBoolean(getConfigString("HideUpdateWin",""),hideUpdateWin));
                setPolicyUrl(getConfigString("PolicyUrl",""));
                setAgreementUrl(getConfigString("AgreementUrl",""));
                setAgeLimit(getConfigInt(getConfigString("AgeLimit",""),0));
                setAgeDes(getConfigString("AgeDes",""));
                setChildrenUrl(getConfigString("ChildrenUrl",""));
                //设置需要申请的权限
                String tmpstr = getConfigString("Permissions", null);
                // A null result means the key is missing, which selects the built-in list below; a
                // present but empty value leaves permissions as it was.
                if (tmpstr != null) {
                    tmpstr = getConfigString("Permissions", "");
                    if (!TextUtils.isEmpty(tmpstr)) {
                        // The split does not trim spaces, so "A, B" gives "A" and " B".
                        setPermissions(tmpstr.split(","));
                    }
                } else {
                    // Default when the config has no Permissions element at all.
                    setPermissions(new String[]{"READ_PHONE_STATE", "WRITE_EXTERNAL_STORAGE"});
                }

            }


        }catch (Exception e){

        }
    }
    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public void setAppDelayTime(int delay){
        appDelayTime = delay;
    }

    public int getAppDelayTime(){
        return appDelayTime;
    }

    public void setDelaySplashAd(int delay){

    }

    public void setCompanyIndex(int index){
        companyIndex = index;
    }

    public int getCompanyIndex(){
        return companyIndex;
    }

    public void setCompany(String company){

    }

    public void setDebug(boolean debug){
        this.debug = debug;
    }

    public boolean isCopyright() {
        return copyright;
    }

    public void setIgnorePermissionActivity(boolean ignore){
        ignorePermissionActivity = ignore;
    }

    public boolean isIgnorePermissionActivity(){
        return ignorePermissionActivity;
    }

    public void setCopyright(boolean copyright) {
        this.copyright = copyright;
    }

    public boolean isNoSplash() {
        return noSplash;
    }

    public void setNoSplash(boolean noSplash) {
        this.noSplash = noSplash;
    }

    public boolean isFixSpecialScreen() {
        return fixSpecialScreen;
    }

    public void setFixSpecialScreen(boolean fixSpecialScreen) {
        this.fixSpecialScreen = fixSpecialScreen;
    }

    public String getGameOpenActivity() {
        return gameOpenActivity;
    }

    public void setGameOpenActivity(String gameOpenActivity) {
        this.gameOpenActivity = gameOpenActivity;
    }

    public boolean isAutoFullScreen() {
        return autoFullScreen;
    }

    public void setAutoFullScreen(boolean autoFullScreen) {
        this.autoFullScreen = autoFullScreen;
    }

    /**
     * Runs only when autoFullScreen is set; the window flag comes first, then the cutout fix when
     * enabled, then the system bars are hidden.
     */
    public void applyFullScreen(Activity activity){
        if(getInstance().isAutoFullScreen()){
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if(getInstance().isFixSpecialScreen()){
                fixSpecialScreen(activity);
            }
            hideSystemBars(activity);
        }
    }

    /**
     * Applies only on API 28 and above. The short side divided by the long side gives scale; for
     * example 1080x2340 gives about 0.46, below 0.8, so the window may draw into the cutout along
     * the short edges. A screen at 0.8 or above keeps its current cutout mode.
     */
    public void fixSpecialScreen(Activity activity){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            int w = activity.getResources().getDisplayMetrics().widthPixels;
            int h = activity.getResources().getDisplayMetrics().heightPixels;
            Logger.d("fixSpecialScreen","w:"+w + ","+"h:"+h);

            double scale = 0d;
            if(w < h){
                //竖屏
                scale = CommonUtils.divide(w,h,1);
            }else{
                //横屏,要反过来
                scale = CommonUtils.divide(h,w,1);
            }
            Logger.d("fixSpecialScreen","scale:"+scale);
            if(scale < 0.8){
                //异形屏
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                activity.getWindow().setAttributes(lp);
            }
        }
    }

    /**
     * When noTip is set, returns a plain black full-size image. Otherwise, when noSplash is set,
     * returns null and no touch listener is attached. In all other cases it inflates a custom or
     * stock layout, and the stock one is filled from the loaded settings.
     */
    public View buildSplashView(final Context context,final boolean noTip,final boolean hasSlIcon){
        Logger.d("qqqqqq"," createSplashView  ");
        View splashView = null;
        if(noTip){
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            iv.setLayoutParams(params);
            iv.setBackgroundColor(Color.BLACK);
            splashView = iv;
        }else if(!getInstance().isNoSplash()){
            // Mode "0" selects FIT_CENTER, "2" selects CENTER_CROP, and "1" or any other text
            // keeps FIT_XY.
            String splashMode = CommonUtils.getMetaData(context,"unity.splash-mode");
            ImageView.ScaleType st = ImageView.ScaleType.FIT_XY;
            if(splashMode.equals("0")){
                st = ImageView.ScaleType.FIT_CENTER;
            }else if(splashMode.equals("1")){
                st =  ImageView.ScaleType.FIT_XY;
            }else if(splashMode.equals("2")){
                st = ImageView.ScaleType.CENTER_CROP;
            }

            // An app layout named custom_splash_layout takes priority and skips the background and
            // health setup. Only the lsn step further down runs on it, so it finds that view by
            // the same id.
            int customLayoutId = context.getResources().getIdentifier("custom_splash_layout","layout",context.getPackageName());
            if(customLayoutId > 0){
                splashView = View.inflate(context,customLayoutId,null);
            }else{
                int layoutId = R.layout.vigame_splash_layout;
                if(layoutId > 0){
                    splashView = View.inflate(context,layoutId,null);
                    //write splash view components
                    ImageView iv = (ImageView)splashView.findViewById(R.id.vigame_splash_bg);
                    iv.setScaleType(st);
                    // FIT_XY stretches the image to its bounds, so the view is made to fill the
                    // parent for the image to cover the whole screen.
                    if(st == ImageView.ScaleType.FIT_XY){
                        iv.setLayoutParams(new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    // A configured SplashFile asset replaces the built-in drawable; if opening it
                    // fails, the image keeps whatever the layout supplied.
                    if(!TextUtils.isEmpty(getInstance().getSplashFile())){
                        try {
                            InputStream is = context.getAssets().open(getInstance().getSplashFile());
                            Bitmap bmp = BitmapFactory.decodeStream(is);
                            is.close();
                            iv.setImageBitmap(bmp);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }else{
                        int w = context.getResources().getDisplayMetrics().widthPixels;
                        int h = context.getResources().getDisplayMetrics().heightPixels;
                        Logger.d("createSplashView","w:"+w + ","+"h:"+h);
                        double scale = 0;
                        if(w < h){
                            //竖屏
                            scale = CommonUtils.divide(w,h,1);
                        }else{
                            //横屏,要反过来
                            scale = CommonUtils.divide(h,w,1);
                        }
                        Logger.d("createSplashView","scale:"+scale);
                        int resId = 0;
                        // Uses the same short-over-long ratio as fixSpecialScreen: below 0.8, for
                        // example 1080x2340, selects bg_splash_vigame, and at 0.8 or above selects
                        // bg_big_splash_vigame.
                        if(scale < 0.8){
                            //有齿
                            resId = R.drawable.bg_splash_vigame;
                        }else{
                            resId = R.drawable.bg_big_splash_vigame;
                        }

                        if(resId > 0){
                            iv.setImageResource(resId);
                        }
                    }
                    LinearLayout llt = (LinearLayout)splashView.findViewById(R.id.vigame_splash_tip);
                    int margin6 = DensityUtils.dp2px(context,6);
                    int margin30 = DensityUtils.dp2px(context,30);
                    // Text size in sp is 14 in landscape and 12 in portrait or when the
                    // orientation is undefined.
                    int fontSize = 12;
                    int orient = context.getResources().getConfiguration().orientation;
                    if(orient == Configuration.ORIENTATION_LANDSCAPE){
                        fontSize = 14;
                    }else if(orient == Configuration.ORIENTATION_PORTRAIT){
                        fontSize = 12;
                    }

                    if(getInstance().isHealthEnable()){
                        // HealthBottom goes to setMargins as raw pixels, while the -1 fallback
                        // uses 30dp converted to pixels.
                        if(getInstance().getHealthBottom() != -1){
                            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)llt.getLayoutParams();

                            flp.setMargins(margin6,0,margin6,getInstance().getHealthBottom());
                            llt.setLayoutParams(flp);
                        }else{

                            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)llt.getLayoutParams();

                            flp.setMargins(margin6,0,margin6,margin30);
                            llt.setLayoutParams(flp);
                        }

                        // Bold title line at 16sp; its visibility, set further down, decides
                        // whether both message lines appear as well.
                        TextView tv_health = new TextView(context);
                        tv_health.setMaxLines(1);
                        tv_health.setGravity(Gravity.CENTER);
                        tv_health.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        tv_health.setTextColor(context.getResources().getColor(android.R.color.black));
                        tv_health.setText(context.getResources().getString(R.string.vigame_health_title));
                        tv_health.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

                        TextView tv_health_msg1 = new AutoScaleTextView(context);
                        tv_health_msg1.setMaxLines(1);
                        tv_health_msg1.setGravity(Gravity.CENTER);
                        tv_health_msg1.setTextColor(context.getResources().getColor(android.R.color.black));
                        ((AutoScaleTextView) tv_health_msg1).setMaxTextSize(DensityUtils.dp2px(context,14));
                        ((AutoScaleTextView)tv_health_msg1).setMinTextSize(DensityUtils.dp2px(context,8));
                        ((AutoScaleTextView)tv_health_msg1).setMargin(DensityUtils.dp2px(context,6));

                        // shown after a short delay, unless hidden with the title below
                        tv_health_msg1.setVisibility(View.GONE);
                        // The 100 ms post runs after this method has returned, so it copies the
                        // visibility the title gets further down rather than its value at this
                        // point.
                        tv_health_msg1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tv_health_msg1.setVisibility(tv_health.getVisibility());
                            }
                        },100);
                        tv_health_msg1.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);
                        TextView tv_health_msg2 = new AutoScaleTextView(context);
                        tv_health_msg2.setMaxLines(1);
                        tv_health_msg2.setGravity(Gravity.CENTER);
                        tv_health_msg2.setTextColor(context.getResources().getColor(android.R.color.black));
                        ((AutoScaleTextView)tv_health_msg2).setMaxTextSize(DensityUtils.dp2px(context,14));
                        ((AutoScaleTextView)tv_health_msg2).setMinTextSize(DensityUtils.dp2px(context,8));
                        ((AutoScaleTextView)tv_health_msg2).setMargin(DensityUtils.dp2px(context,6));

                        tv_health_msg2.setVisibility(View.GONE);
                        tv_health_msg2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tv_health_msg2.setVisibility(tv_health.getVisibility());
                            }
                        },100);
                        tv_health_msg2.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);


                        TextView tv_copyright_person = new AutoScaleTextView(context);

                        tv_copyright_person.setMaxLines(1);
                        tv_copyright_person.setGravity(Gravity.CENTER);
                        tv_copyright_person.setTextColor(context.getResources().getColor(android.R.color.black));
                        ((AutoScaleTextView)tv_copyright_person).setMaxTextSize(DensityUtils.dp2px(context,14));
                        ((AutoScaleTextView)tv_copyright_person).setMinTextSize(DensityUtils.dp2px(context,8));
                        ((AutoScaleTextView)tv_copyright_person).setMargin(DensityUtils.dp2px(context,6));

                        tv_copyright_person.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tv_copyright_person.setVisibility(View.VISIBLE);
                            }
                        },100);

                        tv_copyright_person.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);

                        TextView tv_publication = new AutoScaleTextView(context);

                        tv_publication.setMaxLines(1);
                        tv_publication.setGravity(Gravity.CENTER);
                        tv_publication.setTextColor(context.getResources().getColor(android.R.color.black));
                        ((AutoScaleTextView)tv_publication).setMaxTextSize(DensityUtils.dp2px(context,14));
                        ((AutoScaleTextView)tv_publication).setMinTextSize(DensityUtils.dp2px(context,8));
                        ((AutoScaleTextView)tv_publication).setMargin(DensityUtils.dp2px(context,6));
                        tv_publication.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tv_publication.setVisibility(View.VISIBLE);
                            }
                        }, 100);
                        tv_publication.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);

                        TextView tv_registered_num = new AutoScaleTextView(context);

                        tv_registered_num.setMaxLines(1);
                        tv_registered_num.setGravity(Gravity.CENTER);
                        tv_registered_num.setTextColor(context.getResources().getColor(android.R.color.black));
                        ((AutoScaleTextView)tv_registered_num).setMaxTextSize(DensityUtils.dp2px(context,14));
                        ((AutoScaleTextView)tv_registered_num).setMinTextSize(DensityUtils.dp2px(context,8));
                        ((AutoScaleTextView)tv_registered_num).setMargin(DensityUtils.dp2px(context,6));
                        tv_registered_num.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tv_registered_num.setVisibility(View.VISIBLE);
                            }
                        }, 100);
                        tv_registered_num.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize);

                        String msg1 = context.getResources().getString(R.string.vigame_health_msg1);
                        tv_health_msg1.setText(msg1);
                        tv_health_msg2.setText(R.string.vigame_health_msg2);
                        int len = 0;
                        float width = 0f;
                        // The full-width space separator makes the joined text non-empty even when
                        // both parts are empty, so this block always runs. Whether the line is
                        // shown is decided by the separate empty checks further down.
                        String person = getInstance().getCopyrightPerson()+"\u3000"+ getInstance().getCopyrightNum();
                        if(!TextUtils.isEmpty(person)){
                            len = person.length();

                            // digits and latin letters count as half width
                            while(--len >= 0){
                                char ch = person.charAt(len);
                                if(Character.isDigit(ch) || (ch >='A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')){
                                    width += 0.5;
                                }else{
                                    width += 1;
                                }
                            }

                            len = msg1.length();
                            // Pads both sides with full-width spaces so the counted width moves
                            // toward msg1's character count. For example "ABC" plus the separator
                            // plus "123" counts 0.5×3 + 1 + 0.5×3 = 4; with a 20-character msg1,
                            // (20 − 4) / 2 + 1 = 9 spaces go on each side.
                            if(len > width){
                                len = (int)((len - width)/2f + 1);
                                if(len > 0){
                                    StringBuffer sb = new StringBuffer();
                                    for(int i=0;i < len;i++){
                                        sb.append("\u3000");
                                    }
                                    tv_copyright_person.setText(sb.toString()+person+sb.toString());
                                }else{
                                    tv_copyright_person.setText(person);
                                }
                            }else{
                                tv_copyright_person.setText(person);
                            }
                        }

                        String publication = getInstance().getPublicationNum()+"\u3000"+getInstance().getPublicationPerson();
                        if(!TextUtils.isEmpty(publication)){
                            len = publication.length();
                            width = 0f;
                            while(--len >= 0){
                                char ch = publication.charAt(len);
                                if(Character.isDigit(ch) || (ch >='A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')){
                                    width += 0.5;
                                }else{
                                    width += 1;
                                }
                            }
                            len = msg1.length();
                            if(len > width){
                                len = (int)((len - width)/2f + 1);
                                if(len > 0){
                                    StringBuffer sb = new StringBuffer();
                                    for(int i=0;i < len;i++){
                                        sb.append("\u3000");
                                    }
                                    publication = sb.toString() + publication + sb.toString();
                                }
                            }
                            tv_publication.setText(publication);
                        }

                        // Unlike the two lines above, there is no separator here, so an empty
                        // registration number skips this block and the line stays unset.
                        String num = getInstance().getRegisteredNum();
                        if(!TextUtils.isEmpty(num)){
                            len = num.length();
                            width = 0f;
                            while(--len >= 0){
                                char ch = num.charAt(len);
                                if(Character.isDigit(ch) || (ch >='A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')){
                                    width += 0.5;
                                }else{
                                    width += 1;
                                }
                            }
                            len = msg1.length();
                            if(len > width){
                                len = (int)((len - width)/2f + 1);
                                Logger.log("CogfigVigame","len:" + len);
                                if(len > 0){
                                    StringBuffer sb = new StringBuffer();
                                    for(int i=0;i < len;i++){
                                        sb.append("\u3000");
                                    }
                                    num = sb.toString() + num + sb.toString();
                                }
                            }
                            tv_registered_num.setText(num);
                        }

                        // The configured colour replaces the black set on each text view while it
                        // was being built.
                        tv_health.setTextColor(getInstance().getHealthColor());
                        tv_health_msg1.setTextColor(getInstance().getHealthColor());
                        tv_health_msg2.setTextColor(getInstance().getHealthColor());
                        tv_copyright_person.setTextColor(getInstance().getHealthColor());
                        tv_publication.setTextColor(getInstance().getHealthColor());
                        tv_registered_num.setTextColor(getInstance().getHealthColor());

                        // The title and both messages are hidden together when the msg1 resource
                        // is empty or HealthMsgEnable is false.
                        int visibility = View.VISIBLE;
                        if(tv_health_msg1.getText().length() <= 0 || !getInstance().isHealthMsgEnable()){
                            visibility = View.GONE;
                        }
                        tv_health.setVisibility(visibility);
                        tv_health_msg1.setVisibility(visibility);
                        tv_health_msg2.setVisibility(visibility);

                        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);

                        llt.removeAllViews();

                        // Age limit 1, 2 or 3 each selects its own rating icon; any other value
                        // hides the icon.
                        final int limit = getInstance().getAgeLimit();
                        final ImageView tip = new ImageView(context);
                        switch (limit) {
                            case 1:
                                tip.setVisibility(View.VISIBLE);
                                tip.setImageDrawable(context.getResources().getDrawable(R.drawable.limit_eight));
                                break;
                            case 2:
                                tip.setVisibility(View.VISIBLE);
                                tip.setImageDrawable(context.getResources().getDrawable(R.drawable.limit_twelve));
                                break;
                            case 3:
                                tip.setVisibility(View.VISIBLE);
                                tip.setImageDrawable(context.getResources().getDrawable(R.drawable.limit_sixteen));
                                break;
                            default:
                                tip.setVisibility(View.GONE);
                        }
                        // createSplashView always passes true, so only direct callers of
                        // buildSplashView can suppress the icon this way.
                        if(!hasSlIcon){
                            tip.setVisibility(View.GONE);
                        }
                        // Passes the age limit as getProtocolText's autoProtocol argument, so that
                        // method's mismatch check never fires here. For example, with limit 2 and
                        // no description, the dialog shows age_limit_tips.
                        tip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String ageMsg = getProtocolText(context, limit);
                                if(!TextUtils.isEmpty(ageMsg)) {
                                    showAgeDialog(context,ageMsg);
                                }
                            }
                        });

                        // The icon box is 40dp wide and 50dp tall, centred horizontally, with 20dp
                        // of space below it.
                        int width2 = DensityUtils.dp2px(context, 40);
                        int height2 = DensityUtils.dp2px(context, 50);
                        LinearLayout.LayoutParams twoParams = new LinearLayout.LayoutParams(width2, height2);
                        twoParams.bottomMargin = DensityUtils.dp2px(context,20);
                        twoParams.gravity = Gravity.CENTER_HORIZONTAL;
                        llt.addView(tip,twoParams);
                        llt.addView(tv_health,textParams);
                        llt.addView(tv_health_msg1,textParams);
                        llt.addView(tv_health_msg2,textParams);
                        if(TextUtils.isEmpty(getInstance().getCopyrightPerson()) && TextUtils.isEmpty(getInstance().getCopyrightNum())){
                            tv_copyright_person.setVisibility(View.GONE);
                        }else{
                            Logger.log("ConfigVigame","--------tv_copyright_person---------");
                            llt.addView(tv_copyright_person,textParams);
                        }
                        if(TextUtils.isEmpty(getInstance().getPublicationNum()) && TextUtils.isEmpty(getInstance().getPublicationPerson())){
                            tv_publication.setVisibility(View.GONE);
                        }else {
                            llt.addView(tv_publication,textParams);
                        }
                        if(!TextUtils.isEmpty(getInstance().getRegisteredNum())){
                            llt.addView(tv_registered_num,textParams);
                        }else{
                            tv_registered_num.setVisibility(View.GONE);
                        }

                    }
                }
                // Runs for both the custom and the stock layout; the lsn text view is shown only
                // when Utils.get_c_lsn returns non-empty text.
                String lsn = Utils.get_c_lsn();
                TextView tv_lsn = (TextView)splashView.findViewById(R.id.vigame_splash_lsn);
                int lsnVis;
                if(!TextUtils.isEmpty(lsn)){
                    tv_lsn.setText(lsn);
                    lsnVis = View.VISIBLE;
                }else{
                    lsnVis = View.GONE;
                }
                tv_lsn.setVisibility(lsnVis);
            }
        }
        // splashView is null only in the noSplash case, which then gets no listener.
        if(splashView != null){

            // three taps in the top-left corner open the debug database
            splashView.setOnTouchListener(new View.OnTouchListener() {
                // Counts ACTION_DOWN events within 200 raw pixels of the top-left corner; the
                // third such tap opens the database. The counter then drops to -1000, so 1003 more
                // corner taps are needed to open it again. Returning true consumes every touch, so
                // views beneath the splash receive none.
                int temp_times = 0;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        float x = event.getX();
                        float y = event.getY();
                        Logger.d("qqqqqq"," temp_times = " + temp_times);
                        if(x < 200 && y < 200){
                            temp_times++;
                            if(temp_times >= 3){
                                temp_times = -1000;
                                try {
                                    DBUtil.openDB(CoreManager.instance().getContext());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Logger.d("qqqqqq"," DB = " + Utils.getDB());
                            }
                        }
                    }
                    return true;
                }
            });
        }

        return splashView;
    }

    /**
     * Only the confirm button closes the dialog, because back and outside touches are turned off.
     * The text scrolls within half the screen height, and the width is set to 80% of the screen
     * after show(); for example 1080 px gives 864 px.
     */
    public void showAgeDialog(Context context,String ageText){
        final Dialog dialog = new Dialog(context, R.style.AgeDialogStyle);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_age, null);
        TextView title = (TextView) dialogView.findViewById(R.id.dialog_age_title);
        String tipTitle = context.getResources().getString(R.string.age_appropriate_tips_title);
        title.setText(tipTitle);


        TextView tip = (TextView) dialogView.findViewById(R.id.dialog_age_content);
        tip.setScrollbarFadingEnabled(false);
        tip.setMaxHeight((int) (context.getResources().getDisplayMetrics().heightPixels * 0.5));
        tip.setMovementMethod(ScrollingMovementMethod.getInstance());
        tip.setText(ageText);
        final TextView button = (TextView) dialogView.findViewById(R.id.dialog_age_confirm);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(v, View.ALPHA, 0f, 1f, 300f);
                animator.start();

                dialog.dismiss();

            }
        });
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }


    public boolean isAuthInit() {
        return authInit;
    }

    public void setAuthInit(boolean authInit) {
        this.authInit = authInit;
    }

    public int getAutoProtocol() {
        return autoProtocol;
    }

    public void setAutoProtocol(int autoProtocol) {
        this.autoProtocol = autoProtocol;
    }


    public int getHealthColor() {
        return healthColor;
    }

    public void setHealthColor(int healthColor) {
        this.healthColor = healthColor;
    }

    public int getHealthBottom() {
        return healthBottom;
    }

    public void setHealthBottom(int healthBottom) {
        this.healthBottom = healthBottom;
    }

    public String getCopyrightPerson() {
        return copyrightPerson;
    }

    public void setCopyrightPerson(String copyrightPerson) {
        this.copyrightPerson = copyrightPerson;
    }

    public String getCopyrightNum() {
        return copyrightNum;
    }

    public void setCopyrightNum(String copyrightNum) {
        this.copyrightNum = copyrightNum;
    }

    public String getPublicationNum() {
        return publicationNum;
    }

    public void setPublicationNum(String publicationNum) {
        this.publicationNum = publicationNum;
    }

    public String getPublicationPerson() {
        return publicationPerson;
    }

    public void setPublicationPerson(String publicationPerson) {
        this.publicationPerson = publicationPerson;
    }

    public boolean isBlackFirst() {
        return blackFirst;
    }

    public void setBlackFirst(boolean blackFirst) {
        this.blackFirst = blackFirst;
    }

    public boolean isHealthEnable() {
        return healthEnable;
    }

    public void setHealthEnable(boolean healthEnable) {
        this.healthEnable = healthEnable;
    }

    public boolean isHealthMsgEnable() {
        return healthMsgEnable;
    }

    public void setHealthMsgEnable(boolean healthMsgEnable) {
        this.healthMsgEnable = healthMsgEnable;
    }

    /**
     * Shorthand for buildSplashView with the age icon allowed.
     */
    public View createSplashView(Context context,boolean noTip){
        return buildSplashView(context,noTip,true);
    }

    /**
     * Fallback description used by getProtocolText when the channel gives no slMsg value.
     */
    public String getDefaultAgeDescription(){
        return AgreementConfig.getAgreement().getSlMessage();
    }

    public void setAgeLimit(int age){
        ;
    }

    public void setAgeDes(String desc){

    }

    public String getChildrenUrl(){
        return childrenUrl;
    }

    public void setChildrenUrl(String childrenUrl) {
        this.childrenUrl = childrenUrl;
    }

    /**
     * A non-empty channel value under "sl" takes priority and is parsed as an int; otherwise the
     * value comes from the agreement config.
     */
    public int getAgeLimit() {
        String lsLimit = MmChnlManager.getValueForKey("sl");
        if(TextUtils.isEmpty(lsLimit)){
            return AgreementConfig.getAgreement().getAgeLimit();
        }
        return Integer.parseInt(lsLimit);
    }

    /**
     * When autoProtocol is 2 and the age limit differs, age_limit_tips is returned at once; for
     * example flag 2 with limit 3. Otherwise the channel slMsg text or the agreement default is
     * returned, and an empty result becomes age_limit_tips only when autoProtocol is 2. Callers
     * may still receive an empty string.
     */
    public String getProtocolText(Context context,int autoProtocol){
        Logger.log("ConfigVigame","flag:"+autoProtocol);
        int limit = getInstance().getAgeLimit();
        if(autoProtocol == 2){
            if(limit != autoProtocol){
                String ageMsg = context.getResources().getString(R.string.age_limit_tips);
                return ageMsg;
            }
        }

        String ageDes = MmChnlManager.getValueForKey("slMsg");
        if(TextUtils.isEmpty(ageDes)){
            ageDes = getInstance().getDefaultAgeDescription();
        }
        Logger.log("Protocol","ageDes:"+ageDes);
        if(TextUtils.isEmpty(ageDes) && autoProtocol == 2){
            String ageMsg = context.getResources().getString(R.string.age_limit_tips);
            return ageMsg;
        }
        return ageDes;
    }

    public String getPolicyUrl() {
        return policyUrl;
    }

    public void setPolicyUrl(String policyUrl) {
        this.policyUrl = policyUrl;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public boolean isBcEnabled() {
        return bcEnabled;
    }

    public void setBcEnabled(boolean bcEnabled) {
        this.bcEnabled = bcEnabled;
    }

    public boolean isAdTest() {
        return adTest;
    }

    public void setAdTest(boolean adTest) {
        this.adTest = adTest;
    }

    public boolean isHideUpdateWin() {
        return hideUpdateWin;
    }

    public void setHideUpdateWin(boolean hideUpdateWin) {
        this.hideUpdateWin = hideUpdateWin;
    }
}
