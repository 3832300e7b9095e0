/*
 * Models a user whose server fields arrive through Gson names, while Facebook and Google profile
 * data are copied in from other User objects. The picture and display-name getters fall back
 * across the account sources in a fixed order, and toMap flattens the social fields into string
 * pairs. The sign-in checks judge state only by which string fields are non-empty, and every
 * string field starts as an empty string.
 */
package com.selteno.launcher.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;
import com.selteno.launcher.ApplicationManager;
import com.selteno.launcher.utilities.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class User {

	/**
	 * Side length in pixels that getAvatar scales and crops to before making the image round.
	 */
	public static final int IMAGE_MAX_SIZE = 300;

	@SerializedName("user_token")
	public String id = "";
	
	@SerializedName("username")
	public String username = "";
	
	@SerializedName("email")
	public String email = "";
	
	@SerializedName("image")
	public String imageUrl = "";
	
	@SerializedName("wp_alert")
	public int wotdAlert = 0;
	
	public String password = "";

	public String fb_id = "";
	public String fb_name = "";
	public String fb_email = "";
	public String fb_gender = "";
	public String fb_birthday = "";
	public String fb_picture_url = "";

	public String google_id = "";
	public String google_name = "";
	public String google_email = "";
	public String google_picture_url = "";

	public ArrayList<String> fbFriends = new ArrayList<String>();
	public ArrayList<String> googleFriends = new ArrayList<String>();

	/**
	 * Returns the stored picture URL when set. Otherwise it builds one from the Facebook id, using
	 * a base read from a system property with a built-in default. It returns an empty string when
	 * neither the URL nor the id exists.
	 */
	public String getFbPictureUrl() {
		if (fb_picture_url != null && fb_picture_url.length() > 0) {
			return fb_picture_url;
		}
		if (fb_id != null && fb_id.length() > 0) {
			return System.getProperty("graph.facebook.com", "https://graph.facebook.com/") + fb_id + "/picture?type=large";
		}
		return "";
	}
	
	/**
	 * Tries the account image, then the Facebook picture, then the Google picture, and finally a
	 * URI to the app's bundled user drawable, so the result is never empty.
	 */
	public String getPictureUrl() {
		if (imageUrl != null && imageUrl.length() > 0) {
			return imageUrl;
		}
		if (getFbPictureUrl().length() > 0) {
			return getFbPictureUrl();
		}
		if (google_picture_url != null && google_picture_url.length() > 0) {
			return google_picture_url;
		}
		return "android.resource://" + ApplicationManager.getAppContext().getPackageName() + "/drawable/ic_user";
	}
	
	/**
	 * Prefers the username, then the Facebook name, then the Google name, which may itself be
	 * empty.
	 */
	public String getName() {
		if (username != null && username.length() > 0) {
			return username;
		}
		if (fb_name.length() > 0) {
			return fb_name;
		}
		return google_name;
	}

	/**
	 * Overwrites only the Facebook fields from the given user and returns this, so calls can be
	 * chained; a null argument leaves everything unchanged.
	 */
	public User copyFacebookInfo(User user) {
		if (user != null) {
			this.fb_id = user.fb_id;
			this.fb_name = user.fb_name;
			this.fb_email = user.fb_email;
			this.fb_gender = user.fb_gender;
			this.fb_birthday = user.fb_birthday;
			this.fb_picture_url = user.fb_picture_url;
		}
		return this;
	}

	public User copyGoogleInfo(User user) {
		if (user != null) {
			this.google_id = user.google_id;
			this.google_name = user.google_name;
			this.google_email = user.google_email;
			this.google_picture_url = user.google_picture_url;
		}
		return this;
	}

	/**
	 * Friend lists become indexed keys, so two Facebook friends give fb_friends[0] and
	 * fb_friends[1].
	 */
	public Map<String, String> toMap() {
		Map<String, String> ret = new HashMap<String, String>();
		ret.put("fb_id", this.fb_id);
		ret.put("fb_name", this.fb_name);
		ret.put("fb_email", this.fb_email);
		ret.put("fb_gender", this.fb_gender);
		ret.put("fb_birthday", this.fb_birthday);
		ret.put("fb_picture_url", this.fb_picture_url);
		ret.put("google_id", this.google_id);
		ret.put("google_name", this.google_name);
		ret.put("google_email", this.google_email);
		ret.put("google_picture_url", this.google_picture_url);
		if (fbFriends != null) {
			int size = fbFriends.size();
			for (int i = 0; i < size; i++) {
				ret.put("fb_friends[" + i + "]", fbFriends.get(i));
			}
		}
		if (googleFriends != null) {
			int size = googleFriends.size();
			for (int i = 0; i < size; i++) {
				ret.put("google_friends[" + i + "]", googleFriends.get(i));
			}
		}
		return ret;
	}
	
	/**
	 * Requires a non-empty server token plus at least one of a credential, Facebook or Google
	 * identity; a token alone is not enough.
	 */
	public boolean isSignedIn() {
		return id != null && id.length() > 0 && (isCredentialsSignedIn() || isFbSignedIn() || isGoogleSignedIn());
	}

	public boolean isFbSignedIn() {
		return fb_id != null && fb_id.length() > 0;
	}

	public boolean isGoogleSignedIn() {
		return google_id != null && google_id.length() > 0;
	}

	public boolean isCredentialsSignedIn() {
		return email != null && email.length() > 0 && username != null && username.length() > 0;
	}

	public void copyBasicInfo(User user) {
		if (user != null) {
			this.id = user.id;
			this.username = user.username;
			this.email = user.email;
			this.imageUrl = user.imageUrl;
			this.wotdAlert = user.wotdAlert;
		}
	}
	
	public void clearFbContents() {
		fb_id = "";
		fb_name = "";
		fb_email = "";
		fb_picture_url = "";
		fbFriends = new ArrayList<String>();
	}
	
	public void clearGoogleContents() {
		google_id = "";
		google_name = "";
		google_email = "";
		google_picture_url = "";
		googleFriends = new ArrayList<String>();
	}
	
	public static Bitmap getAvatar(Bitmap src) {
		src = BitmapUtils.scaleAndCrop(src, IMAGE_MAX_SIZE, IMAGE_MAX_SIZE, true, true);
		return BitmapUtils.toCircle(src);
	}
	
	
	/**
	 * Three or more characters pass.
	 */
	public static boolean isValidUsername(String username) {
		return username != null && username.length() > 2;
	}
		
	/**
	 * Six or more characters pass.
	 */
	public static boolean isValidPassword(String password) {
		return password != null && password.length() > 5;
	}
}
