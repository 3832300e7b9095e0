/*
 * Web service client for the get/fonts endpoint; getFonts posts the client's current parameter
 * list and returns the outcome through the callback.
 */
package com.selteno.launcher.webservice;

import android.content.Context;

public class FontsClient extends WebServiceClient
{

    public FontsClient(Context ctx)
    {
        super(ctx);
        setEndpoint("get/fonts");
    }

    public void getFonts(ResponseCallback callback)
    {
        sendRequest(callback);
    }
}
