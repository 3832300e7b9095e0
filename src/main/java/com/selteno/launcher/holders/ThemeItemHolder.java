/*
 * Store card for themes, wallpapers, lockers and similar items. bind loads the preview image,
 * marks the theme that is currently applied, and shows an ad badge for items whose app is missing.
 * onAction, which the GummyButton root invokes, logs analytics and then opens a details or
 * previews screen. Before navigating, a background thread serializes the model to JSON into
 * themeJson and themeJsonString and then posts back through a Handler, so those fields are written
 * before the screens read them. A pre-draw listener, attached and detached with the window,
 * reports the holder to the ItemClickListener whenever the card is drawn within its parent's
 * bounds.
 */
package com.selteno.launcher.holders;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.dramerio.model.StoreItem;
import com.android.launcher3.dramerio.model.ThemePackage;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.android.launcher3.dramerio.utilities.AppUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.squareup.picasso.Picasso;
import com.selteno.launcher.R;
import com.selteno.launcher.adapters.CompositeAdapter;
import com.selteno.launcher.fragments.screenfragment.ThemeDetailsScreenFragment;
import com.selteno.launcher.fragments.screenfragment.ThemePreviewsScreenFragment;
import com.selteno.launcher.fragments.screenfragment.WallpaperDetailsScreenFragment;
import com.selteno.launcher.model.CustomSettings;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;
import com.dramerio.genericthemelibrary.views.FragmentNavigator;
import com.dramerio.genericthemelibrary.views.clip_hierarchy.ClipHierarchyUtils;
import com.dramerio.gummybutton.GummyButton;

import java.util.Arrays;

import org.json.JSONObject;

import util.log.Logger;

/**
 * Store item card. Taps arrive through GummyButton.Action.onAction, not an OnClickListener, so the
 * inflated root must be a GummyButton.
 */
public class ThemeItemHolder extends BaseItemHolder implements GummyButton.Action
{
    /**
     * Maps a model to its funnel key, which may be null. onAction takes the text after the last
     * underscore as the category.
     */
    public interface KeyResolver
    {
        String resolveKey(StoreItem model);
    }


    /**
     * layoutType picks the card height, and openDetails chooses whether a tap opens the details
     * screen or the previews screen. keyResolver must be non-null, because onAction calls it
     * without a check.
     */
    public static ThemeItemHolder create(Context context, FragmentNavigator navigator, int layoutType, boolean openDetails, KeyResolver keyResolver, ItemClickListener listener)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.theme_list_item, null);

        return new ThemeItemHolder(context, navigator, view, layoutType, openDetails, keyResolver, listener);
    }


    Context context;
    FragmentNavigator navigator;
    int layoutType;
    boolean openDetails;
    KeyResolver keyResolver;

    public CardView card;
    public TextView label;
    public SimpleDraweeView image;
    public ImageView check;
    public View googlePlayBadge;
    public View adText;

    private JSONObject themeJson;
    private String themeJsonString;


    private ThemeItemHolder(Context context, FragmentNavigator navigator, View itemView, int layoutType, boolean openDetails, KeyResolver keyResolver, final ItemClickListener listener)
    {
        super(itemView, listener);

        /*
            Setup GummyButton for custom tap listener
         */
        ((GummyButton) itemView).setAction(this);

        this.context = context;
        this.navigator = navigator;
        this.layoutType = layoutType;
        this.openDetails = openDetails;
        this.keyResolver = keyResolver;

        card = itemView.findViewById(R.id.cardView);
        label = itemView.findViewById(R.id.label);
        image = itemView.findViewById(R.id.imageView);
        check = itemView.findViewById(R.id.check);
        googlePlayBadge = itemView.findViewById(R.id.google_play);
        // The badge and ad text start hidden; bind shows them again only for non-wallpaper items
        // whose app is missing.
        googlePlayBadge.setVisibility(View.GONE);
        adText = itemView.findViewById(R.id.ad_text);
        adText.setVisibility(View.GONE);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) card.getLayoutParams();
        // Types 1 and 2 set fixed card heights from dimension resources; any other type keeps the
        // height from the layout.
        if (layoutType == 1)
        {
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.theme_list_category_item_height);
        }
        else if (layoutType == 2)
        {
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.theme_list_app_item_height);
        }
        card.setLayoutParams(layoutParams);

        // This listener sits on the window's shared ViewTreeObserver, so it fires before every
        // draw while the view is attached, not once. It is added when the card is attached and
        // removed when it is detached, so a card off the screen neither fires nor stays behind.
        final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                // With no listener, every draw goes ahead untouched; every branch returns true, so
                // this listener never cancels a draw.
                if (listener == null)
                {
                    // No listener  - immediately return true
                    return true;
                }

                // The card root must implement ClipHierarchyTarget as well as be a GummyButton, or
                // this cast throws on the first draw.
                final ClipHierarchyUtils.ClipHierarchyTarget target = (ClipHierarchyUtils.ClipHierarchyTarget) itemView;

                // Check if bounds is within parent viewport.
                if (!ClipHierarchyUtils.isWithinParentBounds(target))
                {
                    // Out of bounds - return true and don't notify listener
                    return true;
                }

                // Reported on each pre-draw while the card is in bounds, so the same holder can be
                // reported many times while it stays on screen.
                listener.onItemClick(ThemeItemHolder.this);

                return true;
            }
        };
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(View v)
            {
                v.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v)
            {
                v.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            }
        });
    }

    @Override
    public void bind(CompositeAdapter.CompositeItem item, int position)
    {
        super.bind(item, position);

        StoreItem model = item.getModel();

        // Nothing is updated for a null model, so the card keeps whatever image and badges an
        // earlier bind left.
        if (model != null)
        {
            String imageSmall = model.getSmallPreviewUrl();
            // A missing preview URL is derived through ThemePackage.fromInfo, except for type 4
            // items, and cached in model.imageSmall so later binds of the same model skip the
            // lookup.
            if (imageSmall == null)
            {
                if (model.type != 4)
                {
                    imageSmall = ThemePackage.fromInfo(model).getSmallPreviewUrl();
                }

                if (imageSmall != null)
                {
                    model.imageSmall = imageSmall;
                }
            }

            Logger.log("IMAGE URL = " + imageSmall);

            if (imageSmall != null && imageSmall.length() > 0)
            {
                // Local android.resource URIs go through Picasso, with a placeholder and a 320 by
                // 480 center crop; every other non-empty URL goes to Fresco through loadImage.
                if (imageSmall.startsWith("android.resource"))
                {
                    Picasso.with(context)
                            .load(imageSmall)
                            .placeholder(R.drawable.wp_placeholder)
                            .resize(320, 480)
                            .centerCrop()
                            .into(image);
                }
                else
                {
                    //load image to theme
                    loadImage(imageSmall);
                }
            }
            else
            {
                // Clearing the bitmap stops a recycled card from showing the previous item's
                // preview.
                image.setImageBitmap(null);
            }

            // Only type 1 items can show the check mark. A ThemePackage is matched by its key and
            // any other model by its package name, both compared case-insensitively with
            // AppPreferences.getCurrentTheme(), so a stored value in upper case still matches a
            // lower-case package name.
            if (model.type == 1)
            {
                if (model instanceof ThemePackage)
                {
                    check.setVisibility(((ThemePackage) model).getKey().equalsIgnoreCase(AppPreferences.getCurrentTheme()) ? View.VISIBLE : View.INVISIBLE);
                }
                else if (model.packageName != null)
                {
                    check.setVisibility(model.packageName
                            .equalsIgnoreCase(AppPreferences.getCurrentTheme()) ? View.VISIBLE : View.INVISIBLE);
                }
                else
                {
                    check.setVisibility(View.INVISIBLE);
                }
            }
            else
            {

                check.setVisibility(View.INVISIBLE);
            }

            // For example, a type 1 item with an empty package name always shows the badge and ad
            // text, while a type 4 item never does, whatever its package.
            String packageName = model.getPackageName();

            // If we've provided a package name and the app is installed then we hide the ad text and the google play badge.
            if (model.type != 4 && (TextUtils.isEmpty(packageName) || !AppUtils.isAppInstalled(itemView.getContext(), packageName)))
            {
                googlePlayBadge.setVisibility(View.VISIBLE);
                adText.setVisibility(View.VISIBLE);
            }
            else
            {
                googlePlayBadge.setVisibility(View.GONE);
                adText.setVisibility(View.GONE);
            }
        }
    }


    void loadImage(String path)
    {
        // Progressive rendering lets a progressive JPEG preview sharpen as data arrives; passing
        // the old controller lets Fresco reuse it across rebinds of the same view.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(path))
                .setProgressiveRenderingEnabled(true)
                .build();

        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                .setOldController(image.getController())
                .build();

        image.setController(controller);
    }


    /*
        Used to detect taps
     */
    @Override
    public void onAction(MotionEvent event)
    {
        // item is whatever the latest bind stored; a tap on a card whose model is null does
        // nothing.
        final StoreItem storeItem = item.getModel();

        if (storeItem != null)
        {
            // Hiding the keyboard needs an Activity, so a holder created with any other Context
            // skips this step.
            if (context instanceof Activity)
            {
                hideKeyboard((Activity) context);
            }

            // Action labels exist only for types 1 to 4, so type 5 and type 6 items, and any other
            // type, are logged with an empty action string.
            String act = "";

            if (storeItem.type == 1)
            {
                act = "Preview Theme";

            }
            else if (storeItem.type == 2)
            {
                act = "Preview Live Wallpaper";

            }
            else if (storeItem.type == 3)
            {
                act = "Preview Locker";
            }
            else if (storeItem.type == 4)
            {
                act = "Preview Wallpaper";
            }

            UberAnalytics.getInstance().logActionEvent("Cross Promo Store", act, String.valueOf(storeItem.id));

            // Impression names cover types 1 to 6; any other type logs an event whose name is
            // empty.
            String impression = "";

            if (storeItem.type == 1)
            {
                impression = "themeImpression";
            }
            else if (storeItem.type == 2)
            {
                impression = "liveWallpaperImpression";
            }
            else if (storeItem.type == 3)
            {
                impression = "lockerImpression";
            }
            else if (storeItem.type == 4)
            {
                impression = "wallpaperImpression";
            }
            else if (storeItem.type == 5)
            {
                impression = "keyboardImpression";
            }
            else if (storeItem.type == 6)
            {
                impression = "smsImpression";
            }

            Bundle bundle = new Bundle();

            /*
                Append extra data for tracking
             */
            bundle.putInt("id", storeItem.id);
            bundle.putString("name", storeItem.name);

            // The greedy ".*_" strips everything up to and including the last underscore. A key
            // "home_featured_themes" yields the category "themes", a key with no underscore is
            // kept whole, and a null key gives a null category and a null location.
            final String key = keyResolver.resolveKey(storeItem);
            final String category = key != null ? key.replaceAll(".*_", "") : null;

            bundle.putString("category", category);
            bundle.putString("location", key);

            // The position is read once at tap time and shared by the analytics bundle and the
            // navigation arguments, so both report the same value.
            final int position = getAdapterPosition();
            bundle.putInt("position", position);

            UberAnalytics.getInstance().logEvent(7, impression, bundle, null);

            // Created on the thread that delivers the tap, so that thread needs a Looper; the
            // runnable, with its fragment navigation, is posted back to it once the JSON work
            // finishes.
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // Types 1, 2, 3, 5 and 6 open theme details when openDetails is set and the
                    // previews screen otherwise. Type 4 opens wallpaper details, and any other
                    // type is logged but navigates nowhere.
                    if (Arrays.asList(1, 2, 3, 6, 5).contains(storeItem.type))
                    {
                        Bundle bundle = new Bundle();

                        if (openDetails)
                        {
                            // If toJSON returned null, themeJsonString is null, and the details
                            // screen receives null under KEY_THEME.
                            bundle.putString("KEY_THEME", themeJsonString);
                            bundle.putString("KEY_FUNNEL", key);
                            bundle.putInt("KEY_POSITION_IN_ADAPTER", position);

                            /*
                                Launch details
                             */
                            ThemeDetailsScreenFragment screenFragment = new ThemeDetailsScreenFragment();
                            screenFragment.setArguments(bundle);
                            navigator.showFragment(screenFragment, false);

                        }
                        else
                        {

                            // When Category.from finds no match, the previews screen opens on the
                            // themes category.
                            CustomSettings.StoreData.Category itemCategory = CustomSettings.StoreData.Category.from(storeItem);

                            JSONObject startTheme = storeItem.toJSON();

                            bundle.putString("category", (itemCategory == null ? CustomSettings.StoreData.Category.themes : itemCategory).toString());
                            bundle.putString("start_theme", (startTheme != null ? startTheme.toString() : null));
                            bundle.putInt("start_position", position);
                            bundle.putString("funnel", key);

                            /*
                                Launch previews
                             */
                            ThemePreviewsScreenFragment screenFragment = new ThemePreviewsScreenFragment();
                            screenFragment.setArguments(bundle);
                            navigator.showFragment(screenFragment, false);
                        }
                    }
                    else if (storeItem.type == 4)
                    {
                        Bundle bundle = new Bundle();

                        // Unlike the details branch, this branch passes a missing JSON as an empty
                        // string rather than null.
                        bundle.putString("KEY_THEME", (themeJson != null ? themeJsonString : ""));
                        bundle.putString("KEY_FUNNEL", key);
                        bundle.putInt("KEY_POSITION_IN_ADAPTER", position);

                /*
                    Start details
                 */
                        WallpaperDetailsScreenFragment screenFragment = new WallpaperDetailsScreenFragment();
                        screenFragment.setArguments(bundle);
                        navigator.showFragment(screenFragment, false);
                    }
                }
            };

            // toJSON runs off the tapping thread, and both fields are assigned before
            // handler.post, so the runnable sees them. Each tap starts its own thread, which
            // overwrites the same fields.
            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    super.run();

                    themeJson = storeItem.toJSON();
                    themeJsonString = themeJson != null ? themeJson.toString() : null;

                    handler.post(runnable);
                }
            };

            thread.start();
        }
    }


    /**
     * Uses the focused view's window token, or a new View when nothing has focus. Every Throwable
     * is swallowed, so a failure here never interrupts the tap handling that follows.
     */
    public static void hideKeyboard(Activity context)
    {
        try
        {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // check if no view has focus:
            View currentFocusedView = context.getCurrentFocus();
            if (currentFocusedView == null)
            {
                currentFocusedView = new View(context);
            }
            if (inputManager != null)
            {
                inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
            }
        }
        catch (Throwable e)
        {
        }
    }

    @Override
    public void recycle()
    {

    }
}
