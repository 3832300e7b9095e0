/*
 * Retrofit interface that sends a GET to the cross-promo path with the map as query parameters and
 * reads back a placement list.
 */
package com.dramerio.tmelib.internal.placements;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import java.util.List;
import java.util.Map;

interface CrossPromoService {
  @GET("/cross-promo/get")
  Call<List<Placement>> fetchPlacements(@QueryMap Map<String, String> params);
}
