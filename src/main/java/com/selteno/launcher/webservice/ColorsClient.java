/*
 * Web service client preset to the get-colors endpoint; requests use the inherited sendRequest
 * methods.
 */
package com.selteno.launcher.webservice;

import android.content.Context;

public class ColorsClient extends WebServiceClient
{

    public ColorsClient(Context ctx)
    {
        super(ctx);
        setEndpoint("get-colors");
    }
}
