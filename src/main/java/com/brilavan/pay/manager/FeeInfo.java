package com.brilavan.pay.manager;

import android.content.Context;

import com.brilavan.core.common.utils.FileUtils;
import com.brilavan.core.common.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fee table of a pay channel, read from the asset its channel names: a JSON array of fee lists,
 * each a list of items with an "id" (price, name, ...). The text goes to the native game as is.
 */
public class FeeInfo {
    private String infoString = "";
    private JSONArray lists = new JSONArray();

    public void load(Context context, String fileName) {
        // Keeps the raw text only; init must run before lookups, and getInfoString returns the
        // text unparsed.
        infoString = FileUtils.readFileText(context, fileName);
    }

    public void init() {
        try {
            // Text that is not a JSON array leaves an empty table, so every lookup gives null.
            lists = new JSONArray(infoString);
        } catch (JSONException e) {
            Logger.e("pay-base", "fee info: " + e.getMessage());
            lists = new JSONArray();
        }
    }

    public String getInfoString() {
        return infoString;
    }

    public JSONObject getFeeItem(int id) {
        // Looks only in the first fee list.
        return getFeeItemByIndex(0, id);
    }

    /**
     * The item of that id in the fee list at index, or null.
     */
    public JSONObject getFeeItemByIndex(int index, int id) {
        JSONArray items = lists.optJSONArray(index);
        // An index with no array gives null at once; entries that are not objects are skipped.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // An item without an id reads as -1, so it matches only id -1.
            if (item != null && item.optInt("id", -1) == id) {
                return item;
            }
        }
        return null;
    }
}
