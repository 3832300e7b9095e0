/*
 * Carries one web-service reply parsed by Gson: users, wallpaper and locker lists, categories,
 * apps, fonts, colors and a next-page token. Any key absent from the reply leaves its field null.
 */
package com.selteno.launcher.model;

import com.android.launcher3.dramerio.model.FontItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WSResponse {

	@SerializedName("user")
	public User user;
	
	@SerializedName("image_base_url")
	public String imageBaseUrl;
	
	@SerializedName("wallpaperList")
	public ArrayList<WallpaperTheme> wallpaperList;
	
	@SerializedName("lockerList")
	public ArrayList<WallpaperTheme> lockerList;

	@SerializedName("me")
	public User me;
		
	@SerializedName("categoryList")
	public ArrayList<WallpaperCategory> categoryList;
	
	@SerializedName("wallpaper")
	public WallpaperTheme wallpaper;
	
	@SerializedName("appList")
	public ArrayList<TmeApplication> appList;
	
	@SerializedName("fonts")
	public ArrayList<FontItem> fontList;
	
	@SerializedName("colors")
	public ArrayList<String> colorList;
	
	@SerializedName("next_page_token")
	public String nextPageToken;
	
	/**
	 * Prefixes each wallpaper's small and large image paths with imageBaseUrl, or with nothing
	 * when it is null. For example, base "b/" and path "a.jpg" give "b/a.jpg", and calling twice
	 * prefixes twice. Only wallpaperList is changed.
	 */
	public void updateWallpaperListImagesUrl() {
		if (wallpaperList != null) {
			String baseUrl = "";
			if (imageBaseUrl != null) {
				baseUrl = imageBaseUrl;
			}
			for (int i = 0, j = wallpaperList.size(); i < j; i++) {
				wallpaperList.get(i).imageSmall = baseUrl + wallpaperList.get(i).imageSmall;
				wallpaperList.get(i).imageLarge = baseUrl + wallpaperList.get(i).imageLarge;
			}
		}
	}
}
