package com.lorreno.opensdk.api.client;

import org.json.JSONObject;

/**
 * The answer of an open-API call; parseData reads its "data" object.
 */
public abstract class BaseResponse {

    public abstract void parseData(JSONObject jsonData);
}
