/*
 * Bridges to the MSA OAID SDK entirely through reflection, so the app runs without the SDK classes
 * present. initOaid stores the listener, initializes JLibrary when its classLoader field is unset,
 * locates the IIdentifierListener interface under one of three package names, passes a certificate
 * read from assets to InitCert, then calls InitSdk with a dynamic Proxy backed by
 * OaidInvocationHandler. The handler reads getOAID from the IdSupplier the SDK passes and forwards
 * it to notifyResult, while failures caught in the handler or around InitSdk forward an empty
 * string instead. loadNativeLibrary separately loads the SDK's native library and swallows any
 * error.
 */
package com.brilavan.core.kinetic.oaid;

import android.content.Context;

import com.brilavan.core.common.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 移动安全联盟OAID
 */
public class OaidHelper {
    /**
     * Receives the OAID, or an empty string when it could not be obtained.
     */
    public interface OaidResultListener {
        /**
         * oaid获取结果回调
         *
         * @param aid oaid
         */
        void onResult(String aid);
    }

    /**
     * Replaced on each initOaid call; while null, results are dropped.
     */
    private OaidResultListener listener = null;

    void notifyResult(String oaid) {
        if (listener != null) {
            listener.onResult(oaid);
        }
    }

    /**
     * 初始化oaid
     */
    public void initOaid(Context context, OaidResultListener listener) {
        this.listener = listener;

        try {
            Class<?> clsJLibrary = Class
                    .forName("com.bun.miitmdid.core.JLibrary");
            // classLoader is a static field, so the class object passed to get is ignored.
            Field f_ClassLoader = clsJLibrary.getField("classLoader");
            Object obj_classLoader = f_ClassLoader.get(clsJLibrary);
            // InitEntry runs only while classLoader is unset, so repeated initOaid calls do not
            // initialize JLibrary again.
            if (obj_classLoader == null) {
                Method m_InitEntry = clsJLibrary.getMethod("InitEntry",
                        Context.class);
                m_InitEntry.invoke(clsJLibrary, context);
            }
        } catch (Throwable e) {
            // ignore
        }
        // The three package names are tried in order and the first that loads wins; if none loads,
        // the variable stays null and creating the proxy below throws into the catch that reports
        // an empty result.
        Class<?> cls_IIdentifierListener = null;
        try {
            cls_IIdentifierListener = Class
                    .forName("com.bun.miitmdid.core.IIdentifierListener");
        } catch (Throwable e) {
            try {
                cls_IIdentifierListener = Class
                        .forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            } catch (Throwable e1) {
                try {
                    cls_IIdentifierListener = Class
                            .forName("com.bun.supplier.IIdentifierListener");
                } catch (Throwable e2) {
                    e2.printStackTrace();
                }
            }
        }

        try {
            // The certificate asset is looked up under a name built from the app's package name.
            String cert = loadPemFromAssets(context, context.getPackageName() + "");
            Logger.log("OAIDHelper", "cert ： " + cert);
            // InitCert is static, so it is invoked with a null receiver; any failure is ignored
            // and InitSdk is still attempted.
            boolean temp = ((Boolean) Class
                    .forName("com.bun.miitmdid.core.MdidSdkHelper")
                    .getDeclaredMethod("InitCert", Context.class, String.class)
                    .invoke(null, context, cert)).booleanValue();
            Logger.log("OAIDHelper", "" + temp);
        } catch (Throwable e) {
        }

        try {

            OaidInvocationHandler handler_IIdentifierListener = new OaidInvocationHandler();
            Object proxy_IIdentifierListener = Proxy
                    .newProxyInstance(context.getClassLoader(),
                            new Class<?>[]{cls_IIdentifierListener},
                            handler_IIdentifierListener);

            // InitSdk delivers the result later through the proxy; its return code only selects a
            // log message.
            int errCode = (Integer) Class
                    .forName("com.bun.miitmdid.core.MdidSdkHelper")
                    .getDeclaredMethod("InitSdk", Context.class, boolean.class, cls_IIdentifierListener)
                    .invoke(null, context, true, proxy_IIdentifierListener);

            // Nonzero codes are only logged and the listener is not notified here, so the outcome
            // depends on the callback.
            if (errCode != 0) {
                if(errCode == 1008610){
                    Logger.log("OAIDHelper", "msa sdk init ok  " + errCode);
                }else if (errCode == 1008614){
                    Logger.log("OAIDHelper", "msa sdk error: " + errCode);
                }else {
                    Logger.log("OAIDHelper", "无法获取OAID,请确保应用正确集成OAID: " + errCode);
                }

            }
        } catch (Throwable e) {
            // Reached on reflection failures, including a missing SDK or listener interface, and
            // reports an empty result.
            e.printStackTrace();
            notifyResult("");
        }
    }

    /**
     * Handles every method the SDK calls on the listener proxy.
     */
    class OaidInvocationHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            try {
                Logger.log("OAIDHelper", "invoke method name ： " + method.getName());
                // Any method other than OnSupport, compared case-insensitively, reports an empty
                // result.
                if (!"OnSupport".equalsIgnoreCase(method.getName())) {
                    notifyResult("");
                    return null;
                }
                // IdSupplier is resolved through the same three packages; if the last lookup
                // fails, the exception lands in the outer catch.
                Class<?> cls_IdSupplier = null;
                try {
                    cls_IdSupplier = Class
                            .forName("com.bun.miitmdid.supplier.IdSupplier");
                } catch (ClassNotFoundException e) {
                    try {
                        cls_IdSupplier = Class
                                .forName("com.bun.miitmdid.interfaces.IdSupplier");
                    } catch (ClassNotFoundException e1) {
                        cls_IdSupplier = Class
                                .forName("com.bun.supplier.IdSupplier");
                    }
                }
                Logger.log("OAIDHelper", "invoke cls ： " + cls_IdSupplier);
                // Some SDK callback signatures pass a boolean before the supplier; a leading
                // Boolean shifts the lookup to the second argument.
                Object obj_IdSupplier = args[0];
                if (obj_IdSupplier instanceof Boolean && args.length > 1) {
                    obj_IdSupplier = args[1];
                }
                Logger.log("OAIDHelper", "invoke obj_IdSupplier ： " + obj_IdSupplier);
                String oaid = (String) cls_IdSupplier
                        .getDeclaredMethod("getOAID").invoke(obj_IdSupplier);

                notifyResult(oaid);
            } catch (Exception e) {
                notifyResult("");
            }
            // OnSupport returns nothing, so null is returned.
            return null;
        }
    }

    /**
     * 加载动态库  msaoaidsec
     */
    public static void loadNativeLibrary() {
        try {
            System.loadLibrary("msaoaidsec");
        } catch (Throwable e) {
        }
    }

    /**
     * Reads the asset line by line, appending '\n' after each line, and returns an empty string if
     * the asset cannot be opened or read.
     */
    public String loadPemFromAssets(Context context,  String pemFileName) {
        String pemString = "";
        try {
            InputStream is = context.getAssets().open(pemFileName);

            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String readLine = null;
            StringBuilder sb = new StringBuilder();
            while ((readLine = br.readLine()) != null) {
                sb.append(readLine);
                sb.append('\n');
            }
            pemString = sb.toString();
        } catch (IOException e) {
            Logger.log("OAIDHelper","loadPemFromAssetFile failed");
        }
        return pemString;
    }
}
