/*
 * Retrofit GET of /settings/get that sends each map entry as a query parameter and leaves the
 * answer as raw JSON.
 */
package com.dramerio.tmelib.internal.settings;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

interface SettingsService {
    @GET("/settings/get")
    Call<JsonObject> fetchSettings(@QueryMap Map<String, String> params);
}
