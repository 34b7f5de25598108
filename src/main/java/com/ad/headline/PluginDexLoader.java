package com.ad.headline;

import android.content.Context;

import com.brilavan.core.common.utils.Logger;
import com.norneVio.adapter.HeadlineAdapter;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads a plugin (a dex archive) shipped in the app's assets into a class loader of its own, kept
 * for the life of the process; an absent asset loads nothing.
 */
public class PluginDexLoader {
    private static ClassLoader plugin;

    public static void loadAssetPlugin(Context context, String assetName) {
        // Copied into the private "plugin" dir, overwriting any earlier copy with the same name.
        File file = new File(context.getDir("plugin", Context.MODE_PRIVATE), assetName);
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Any IOException, from a missing asset or a failed write, returns without changing
            // the loader.
            Logger.d(HeadlineAdapter.TAG, "no plugin " + assetName);
            return;
        }
        // The app's class loader is the parent, so classes it already has are found there first.
        plugin = new DexClassLoader(file.getPath(), context.getCodeCacheDir().getPath(), null, context.getClassLoader());
    }
}
