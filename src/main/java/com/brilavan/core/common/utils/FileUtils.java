package com.brilavan.core.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads asset files by name and appends text records to files.
 */
public class FileUtils {

    /**
     * The non-blank lines of an asset; empty for an empty name or a missing asset.
     */
    public static List<String> readLines(Context context, String name) {
        List<String> lines = new ArrayList<>();
        if (TextUtils.isEmpty(name)) {
            return lines;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines holding only whitespace are dropped, but kept lines are not trimmed.
                if (line.trim().length() > 0) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            Logger.d("FileUtils", "no asset " + name);
        }
        return lines;
    }

    /**
     * The whole text of an asset; "" for an empty name or a missing asset.
     */
    public static String readFileText(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(name), StandardCharsets.UTF_8)) {
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
        } catch (IOException e) {
            Logger.d("FileUtils", "no asset " + name);
            // Any read failure discards the partial text, so the caller gets either all of it or
            // "".
            return "";
        }
        return sb.toString();
    }

    /**
     * Appends text to a file, creating the file and its folders when missing.
     */
    public static void writeText(String path, String text) {
        File file = new File(path);
        File dir = file.getParentFile();
        // A failed mkdirs is not checked. The FileWriter then fails, and that error is only
        // logged.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // true opens the file in append mode, so repeated calls add to the file instead of
        // replacing it.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(text);
        } catch (IOException e) {
            Logger.e("FileUtils", "write " + path + " failed: " + e.getMessage());
        }
    }
}
