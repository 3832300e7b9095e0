/*
 * Holds settings parsed from JSON through Gson key names, on top of the shared TmeCustomSettings
 * base. Store content sits in the nested StoreData. There, each category key maps to a list of
 * groups, and each group carries a list of StoreItem entries. Callers pick a Category, then either
 * flatten its groups with getAll or walk them with iterate. Other fields carry store ordering,
 * suggestions, details of the target package for applying content, timeout values and home-screen
 * cross-promotion entries.
 */
package com.selteno.launcher.model;

import com.android.launcher3.dramerio.model.StoreItem;
import com.google.gson.annotations.SerializedName;
import com.selteno.launcher.model.promo.PromoGroup;
import com.dramerio.tmelib.TmeCustomSettings;

import java.util.ArrayList;
import java.util.List;

public class CustomSettings extends TmeCustomSettings {

	public static class StoreData {

		public enum Category {
			themes, livewallpapers, wallpapers, lockers, keyboards;

			/**
			 * Matches the exact, case-sensitive constant name. Any other string yields null rather
			 * than an exception, including null, because valueOf throws and the Throwable catch
			 * swallows it.
			 */
			public static Category from(String name) {
				Category ret = null;
				try {
					ret = Category.valueOf(name);
				} catch (Throwable e) {
				}
				return ret;
			}

			/**
			 * Maps the numeric StoreItem type code to a category, e.g. type 4 gives wallpapers;
			 * codes outside 1 to 5 return null.
			 */
			public static Category from(StoreItem item) {
				switch (item.type) {
				case 1:
					return themes;
				case 2:
					return livewallpapers;
				case 3:
					return lockers;
				case 4:
					return wallpapers;
				case 5:
					return keyboards;
				}
				return null;
			}
		}

		/**
		 * Callback for iterate; returning false stops the walk over the remaining groups of that
		 * category.
		 */
		public interface CategoryIterator {
			boolean onCategory(ThemeCategory category);
		}

		@SerializedName("themes")
		public ArrayList<ThemeCategoryLauncher> themes;

		@SerializedName("livewallpapers")
		public ArrayList<ThemeCategoryLiveWallpaper> liveWallpapers;

		@SerializedName("wallpapers")
		public ArrayList<ThemeCategoryWallpaper> wallpapers;

		@SerializedName("lockers")
		public ArrayList<ThemeCategoryLocker> lockers;

		@SerializedName("keyboards")
		public ArrayList<ThemeCategoryLocker> keyboards;

		/**
		 * Concatenates the items of every group, in order, into a new list, keeping duplicates and
		 * skipping groups whose list is null. A null argument gives an empty list, so the result
		 * is never null.
		 */
		public ArrayList<StoreItem> getAll(ArrayList<? extends ThemeCategory> categories) {
			ArrayList<StoreItem> ret = new ArrayList<StoreItem>();
			if (categories != null) {
				for (ThemeCategory category : categories) {
					if (category.list != null) {
						ret.addAll(category.list);
					}
				}
			}
			return ret;
		}

		public ArrayList<StoreItem> getAllThemes() {
			return getAll(themes);
		}

		public ArrayList<StoreItem> getAllLiveWallpapers() {
			return getAll(liveWallpapers);
		}

		public ArrayList<StoreItem> getAllWallpapers() {
			return getAll(wallpapers);
		}

		public ArrayList<StoreItem> getAllLockers() {
			return getAll(lockers);
		}

		public ArrayList<StoreItem> getAllKeyboards() {
			return getAll(keyboards);
		}
		
		/**
		 * Dispatches to the matching getAll helper. A null category makes the switch throw
		 * NullPointerException, so a result from Category.from must be checked first.
		 */
		public ArrayList<StoreItem> getAll(Category category) {
			switch (category) {
			case themes:
				return getAllThemes();
			case livewallpapers:
				return getAllLiveWallpapers();
			case wallpapers:
				return getAllWallpapers();
			case lockers:
				return getAllLockers();
			case keyboards:
				return getAllKeyboards();
			}
			return null;
		}
		
		/**
		 * Visits each non-null group with a non-empty list, in stored order, so empty groups never
		 * reach the callback. A null iterator or a missing list does nothing, while a null
		 * category throws from the switch.
		 */
		public void iterate(Category category, CategoryIterator it) {
			if (it == null) {
				return;
			}
			switch (category) {
			case themes: {
				if (themes == null) {
					break;
				}
				for (ThemeCategoryLauncher cate : themes) {
					if (cate != null && cate.list != null && cate.list.size() != 0) {
						if (!it.onCategory(cate)) {
							// This break leaves only the for loop; the break after the loop then
							// leaves the case.
							break;
						}
					}
				}
				break;
			}
			case livewallpapers: {
				if (liveWallpapers == null) {
					break;
				}
				for (ThemeCategoryLiveWallpaper cate : liveWallpapers) {
					if (cate != null && cate.list != null && cate.list.size() != 0) {
						if (!it.onCategory(cate)) {
							break;
						}
					}
				}
				break;
			}
			case wallpapers: {
				if (wallpapers == null) {
					break;
				}
				for (ThemeCategoryWallpaper cate : wallpapers) {
					if (cate != null && cate.list != null && cate.list.size() != 0) {
						if (!it.onCategory(cate)) {
							break;
						}
					}
				}
				break;
			}
			case lockers: {
				if (lockers == null) {
					break;
				}
				for (ThemeCategoryLocker cate : lockers) {
					if (cate != null && cate.list != null && cate.list.size() != 0) {
						if (!it.onCategory(cate)) {
							break;
						}
					}
				}
				break;
			}
			case keyboards: {
				if (keyboards == null) {
					break;
				}
				for (ThemeCategoryLocker cate : keyboards) {
					if (cate != null && cate.list != null && cate.list.size() != 0) {
						if (!it.onCategory(cate)) {
							break;
						}
					}
				}
				break;
			}
			}
		}
		
		public ArrayList<PromoGroup> getMoreAppsCategories() {
			return moreAppsCategories;
		}
		
		@SerializedName("games")
		public ArrayList<PromoGroup> moreAppsCategories;
	}

	@SerializedName("store-data")
	public StoreData storeData;

	@SerializedName("store-order")
	public List<String> storeOrder;

	@SerializedName("suggestions")
	public List<String> suggestions;

	@SerializedName("apply_support_packages")
	public List<String> applySupportPackages;

	@SerializedName("apply_to_package")
	public String applyToPackage;

	@SerializedName("apply_to_name")
	public String applyToName;

	@SerializedName("apply_to_package_install_url")
	public String applyToPackageInstallUrl;

	/**
	 * These four timeouts are plain longs with no unit shown here; a key absent from the JSON
	 * leaves its field at 0.
	 */
	@SerializedName("boosterInitialTimeout")
	public long boosterInitialTimeout;

	@SerializedName("boosterRecurringTimeout")
	public long boosterRecurringTimeout;

	@SerializedName("handInitialTimeout")
	public long handInitialTimeout;

	@SerializedName("handRecurringTimeout")
	public long handRecurringTimeout;

	/**
	 * One home-screen cross-promotion entry, naming a package, its market URL and a list of
	 * icon-and-text contents.
	 */
	public static class HomeScreenCrossPromo {

		public static class Content {
			@SerializedName("icon")
			public String icon;
			
			@SerializedName("text")
			public String text;
		}

		@SerializedName("type")
		public String type;
		
		@SerializedName("package_name")
		public String package_name;
		
		@SerializedName("market_url")
		public String market_url;
		
		@SerializedName("contents")
		public List<Content> contents;
	}

	@SerializedName("cross-promo-homescreen")
	public List<HomeScreenCrossPromo> homeScreenPromos;
}
