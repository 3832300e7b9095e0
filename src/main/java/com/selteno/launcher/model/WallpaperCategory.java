/*
 * Builds wallpaper category items as StoreItem objects whose type is always 5, with factories for
 * a search entry and a more-apps entry.
 */
package com.selteno.launcher.model;

import com.android.launcher3.dramerio.model.StoreItem;
import com.selteno.launcher.ApplicationManager;
import com.selteno.launcher.R;

public class WallpaperCategory extends StoreItem {

	/**
	 * Fixed category ids; the app-list entry uses -1 instead, which is outside these three.
	 */
	public static final int CATEGORY_SEARCH = 0;
	public static final int CATEGORY_RECOMMENDED = 1;
	public static final int CATEGORY_NEW = 2;
	
	public WallpaperCategory() {
		this.type = 5;
	}
	
	public static WallpaperCategory getSearchCategory() {
		WallpaperCategory newCate = new WallpaperCategory();
		newCate.id = CATEGORY_SEARCH;
		return newCate;
	}
	
	public static WallpaperCategory getAppListCategory() {
		WallpaperCategory newCate = new WallpaperCategory();
		newCate.id = -1;
		newCate.name = ApplicationManager.getAppContext().getString(R.string.more_apps);
		return newCate;
	}
}
