/*
 * Posts form-encoded requests to a content API and delivers a status, a message and a parsed
 * WSResponse to a callback. The constructor fills the parameter list with platform, version code,
 * language and package name, and setEndpoint joins a base URL with an endpoint. The sendRequest
 * overloads append extra parameters and start a WebServiceCallTask. That task runs executeRequest
 * off the main thread, reads the JSON envelope, and calls back on the main thread. The parameter
 * list and callback live on the instance, so they are shared by every request the instance sends.
 */
package com.selteno.launcher.webservice;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.launcher3.dramerio.utilities.AppUtils;
import com.google.gson.Gson;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.selteno.launcher.ApplicationManager;
import com.selteno.launcher.R;
import com.selteno.launcher.model.NameValuePair;
import com.selteno.launcher.model.WSResponse;
import com.selteno.launcher.utilities.NetworkManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;

import org.json.JSONObject;

import util.log.Logger;

public class WebServiceClient
{

    public interface ResponseCallback
    {
        void onResponse(String status, String message, WSResponse response);
    }

    /**
     * Only the latest callback is kept; a task finishing after a newer sendRequest reports to the
     * newer callback.
     */
    ResponseCallback callback;
    public Context context;
    public String url = "";
    /**
     * Extra parameters appended by sendRequest stay in this list, so later requests from the same
     * instance send them again.
     */
    public ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    class WebServiceCallTask extends AsyncTask<Void, Void, Void>
    {

        String url;
        List<NameValuePair> params;
        String status = "";
        String message = "";
        WSResponse response = new WSResponse();

        public WebServiceCallTask(String url, List<NameValuePair> params)
        {
            super();
            this.url = url;
            this.params = params;
        }

        @Override
        protected Void doInBackground(Void... paramsvals)
        {

            String jsonResult = executeRequest(this.url, this.params);

            status = "success";
            Logger.debug("*** WS CALL RESPONSE *** " + jsonResult);

            // Default message for an empty result, replaced when the network reports a connection.
            int messageResId = R.string.no_internet_connection;
            if (jsonResult == null || jsonResult.length() == 0)
            {
                status = "error";
                messageResId = NetworkManager.getNetworkStatus(context).isConnected() ? R.string.server_response_empty : messageResId;
                message = ApplicationManager.getInstance().getResources().getString(messageResId);
            } else
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    // A reply without a status key is rejected as invalid even if it parsed as
                    // JSON.
                    if (jsonObject != null && jsonObject.has("status"))
                    {
                        status = jsonObject.getString("status");
                        message = jsonObject.getString("message");

                        // The data value must be a JSON object; if it is not, or Gson fails, the
                        // error is logged and the status and message from the server are kept with
                        // an empty WSResponse.
                        if (jsonObject.has("data"))
                        {
                            try
                            {
                                JSONObject o = jsonObject.getJSONObject("data");
                                String jsonData = o.toString();
                                response = new Gson().fromJson(jsonData, WSResponse.class);
                                response.updateWallpaperListImagesUrl();
                            } catch (Exception ex)
                            {
                                Logger.error(ex.getMessage());
                            }
                        }
                    } else
                    {
                        status = "error";
                        message = ApplicationManager.getInstance().getResources().getString(R.string.invalid_server_response);
                        Logger.error("*** INVALID RESPONSE FORMAT *** ");
                    }

                } catch (Exception ex)
                {
                    status = "error";
                    // Example: the reply {"status":"ok"} has no message, so getString throws;
                    // status becomes error and, with a connection, the message is
                    // invalid_server_response.
                    if (message == null || message.length() == 0)
                    {
                        if (!NetworkManager.getNetworkStatus(context).isConnected())
                        {
                            message = context.getResources().getString(R.string.no_internet_connection);
                        } else if (jsonResult.length() > 0)
                        {
                            message = context.getResources().getString(R.string.invalid_server_response);
                        } else
                        {
                            message = context.getResources().getString(R.string.response_error) + ":\n" + ex.getLocalizedMessage();
                        }
                    }
                    Logger.error("REQUEST RESULT ERROR *** " + ex.getLocalizedMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void results)
        {
            super.onPostExecute(results);
            // AsyncTask runs this on the main thread, so the callback may touch views.
            if (callback != null)
            {
                callback.onResponse(status, message, response);
            }
        }
    }

    public WebServiceClient(Context ctx)
    {
        this.context = ctx;
        addDefaultParams();
    }

    public void sendRequest(String url, List<NameValuePair> params, ResponseCallback callback)
    {
        Logger.debug("REQUEST URL = " + url);
        this.callback = callback;
        if (params != null)
        {
            for (int i = 0; i < params.size(); i++)
            {
                Logger.debug("PARAM " + params.get(i).getName() + " = " + params.get(i).getValue());
            }
        }
        new WebServiceCallTask(url, params).execute();
    }

    public void sendRequest(List<NameValuePair> params, ResponseCallback callback)
    {

        // The list is a public field, so a caller may have cleared it; it is rebuilt with defaults
        // before use.
        if (this.params == null)
        {
            addDefaultParams();
        }

        if (params != null)
        {
            for (NameValuePair param : params)
            {
                this.params.add(param);
            }
        }
        sendRequest(this.url, this.params, callback);
    }

    public void sendRequest(ResponseCallback callback)
    {
        // An empty list adds nothing, so the request carries exactly the instance's current
        // parameters.
        List<NameValuePair> params = new ArrayList<>();
        sendRequest(params, callback);
    }

    public void addDefaultParams()
    {
        // A fresh list drops any parameter added before this call.
        this.params = new ArrayList<NameValuePair>();

        int versionCode = AppUtils.getVersionCode(context);

        addParam("platform", "android");

        addParam("version", String.valueOf(versionCode));

        String language = Locale.getDefault().getLanguage();
        addParam("language", language);

        String identifier = context.getPackageName();
        addParam("identifier", identifier);
    }

    public void addParam(String name, String value)
    {
        if (params != null)
        {
            // A null value is sent as an empty string so every name still appears in the form
            // body.
            params.add(new NameValuePair(name, value != null ? value : ""));
        }
    }

    public void setEndpoint(String endpoint)
    {
        // The endpoint is appended as is, so the base, taken from a system property or the
        // default, must end with a slash; "get-colors" becomes the base followed by get-colors.
        this.url = System.getProperty("content-server.example", "https://content-server.example/api/") + endpoint;
    }

    /**
     * Blocking network call, so it must run off the main thread, as the task does; it returns null
     * on any failure, which the task reports as an empty response.
     */
    public static String executeRequest(String url, List<NameValuePair> params)
    {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        OkHttpClient client = new OkHttpClient();

        url = uriBuilder.build().toString();
        Logger.debug("REQUEST URL *** " + url);

        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null)
        {
            for (NameValuePair param : params)
            {
                formBuilder.add(param.getName(), param.getValue());
            }
        }

        Request request = new Request.Builder()
                .url(url)
                .post(formBuilder.build())
                .build();

        Response response = null;
        try
        {
            // The Firebase Performance wrapper executes the call synchronously while recording it;
            // an IOException leaves response null.
            response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        String jsonResult = null;

        if (response != null)
        {
            try
            {
                // The body is read as a string, so a non-JSON or error page still comes back and
                // fails later in parsing.
                jsonResult = response.body().string();
            } catch (Exception ex)
            {
                Logger.error(ex.getLocalizedMessage());
            }
        }
        return jsonResult;
    }
}
