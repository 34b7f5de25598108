/*
 * Loads client settings from the properties file clientupdate_server.cfg in the app's external
 * files directory, taking the context from CoreManager. getInstance creates one instance and runs
 * load once, so later calls return the same values even if the file changes. load keeps every key
 * in entries, and it also picks out the automated-test flag, the DB flag, and the test city and
 * province. A DB flag of 1 turns on debug logging through DbConfig, LogManager and CoreManager.
 */
package com.brilavan.core.kinetic.config;

import android.text.TextUtils;

import com.brilavan.core.common.log.LogManager;
import com.brilavan.core.common.utils.Logger;
import com.brilavan.core.kinetic.manager.CoreManager;
import com.brilavan.core.kinetic.manager.DbConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ClientConfig {

    /**
     * Created lazily by getInstance.
     */
    private static ClientConfig instance;

    /**
     * Stays null unless the file exists and starts loading.
     */
    private HashMap<String, Object> entries;
    private boolean automatedTest;
    private String testCity;
    private String testProvince;

    /**
     * Stays -1 when the DBflag key is absent.
     */
    private int dbFlag = -1;

    /**
     * When the context or its external directory is null, rPath stays empty and the file is looked
     * up with an empty parent path.
     */
    private void load() {
        FileInputStream in = null;
        String rPath = "";
        if (CoreManager.instance().getContext() == null) {
            Logger.log("ClientConfig", "CoreManager getContext:为空");
        } else {
            if (CoreManager.instance().getContext().getExternalFilesDir(null) == null) {
                Logger.log("ClientConfig", "getExternalFilesDir :为空");
            } else {
                rPath = CoreManager.instance().getContext().getExternalFilesDir(null).getAbsolutePath();
            }
        }
        Logger.log("ClientConfig", "rPath->" + rPath);
        File localFile = new File(rPath, "clientupdate_server.cfg");
        // When the file is missing, every field keeps its default.
        if (localFile.exists()) {
            Logger.log("ClientConfig", "localFile path:" + localFile.getPath());
            Properties p = new Properties();

            try {
                in = new FileInputStream(localFile);
                p.load(new InputStreamReader(in, "UTF-8"));
                entries = new HashMap<>();
                // Properties is a Hashtable, so keys come in hash order rather than file order; an
                // exception here ends the loop and keeps only the values read before it.
                for (Map.Entry<Object, Object> o : p.entrySet()) {
                    Logger.log("ClientConfig", o.getKey() + " -- " + o.getValue());
                    String k = (String) o.getKey();
                    Object v = o.getValue();
                    if (k.equals("isAutomatedTest")) {
                        // parseBoolean is true only for "true" in any case, so "1" or "yes" give
                        // false.
                        automatedTest = Boolean.parseBoolean((String) v);
                    }
                    if (k.equals("isOlConfigDebug")) {
                        boolean isOlConfigDebug = Boolean.parseBoolean((String) v);
                    }
                    if (k.equals("h5Url")) {
                        String h5Url = (String) v;
                    }
                    // A non-numeric value leaves dbFlag unchanged; the other keys are still read.
                    if (k.equals("DBflag")) {
                        try {
                            dbFlag = Integer.parseInt((String) v);
                        } catch (NumberFormatException e) {
                            Logger.log("ClientConfig", "DBflag not a number: " + v);
                        }
                        if (dbFlag == 1) {
                            // Builds a DbConfig with debug forced on and passes its debug state to
                            // both loggers.
                            DbConfig.DbConfigBuilder builder = new DbConfig.DbConfigBuilder();
                            builder.useDefaults();
                            builder.setDebug(true);
                            builder.applyDebug();
                            DbConfig c = builder.build();
                            if (c != null) {
                                LogManager.getInstance().setEnabled(c.isDebug());
                            }
                            CoreManager.instance().setLogEnabled(c.isDebug());
                        }
                    }

                    if (k.equals("testCity")) {
                        testCity = (String) v;
                    }
                    if (k.equals("testProvince")) {
                        testProvince = (String) v;
                    }

                    // Every key, recognized or not, is stored with its raw string value.
                    entries.put(k, v);
                }
            } catch (Exception e) {
                Logger.log("ClientConfig", "=文件加载失败=" + e.toString());
            } finally {
                // The stream is closed whether loading succeeded or failed.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    Logger.log("ClientConfig", "=文件关闭失败=");
                }
            }
        } else {
            Logger.log("ClientConfig", "=文件不存在=");
        }

    }


    public static ClientConfig getInstance() {
        if (instance == null) {
            instance = new ClientConfig();
            instance.load();
        }
        return instance;
    }

    public int getDbFlag() {
        return dbFlag;
    }

    public String getTestCity() {
        return testCity;
    }

    public String getTestProvince() {
        return testProvince;
    }

    public boolean isAutomatedTest() {
        return automatedTest;
    }
}
