package com.brilavan.core.kinetic.report;

import com.brilavan.core.kinetic.privacy.DataReporter;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Reports the params of an ad when it is opened: they go as one JSON body into the SDK data
 * upload queue.
 */
public class ParamReporter {

    public static void reportParams(HashMap<String, String> params) {
        // Every value goes into the JSON as a string, numbers included; the body is queued here,
        // not sent.
        DataReporter.getReporter().addReport(new JSONObject(params).toString());
    }
}
