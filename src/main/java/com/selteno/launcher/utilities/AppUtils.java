/*
 * Static helpers for the launcher: cached Android version flags, two lists of app package names,
 * runtime permission checks, a guarded start of the cleaner service, external-cache clearing for
 * other installed apps, and toggling this app's own activity components. The two dialog-based
 * permission checks return true at once when the permission is already held or the device is below
 * Android 6.0. Otherwise they show an explanatory dialog and return false, and any grant arrives
 * later through the activity's permission-result callback. Cache clearing first takes the package
 * list from getOtherInstalledPackages, then works through it on a background thread.
 */
package com.selteno.launcher.utilities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.BoostActivity;
import com.selteno.launcher.cleaner.utils.CleanerService;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class AppUtils {


    /**
     * Each flag is evaluated once when the class loads, from the running device's SDK level. For
     * example, on API 26 the first three flags are true, and so is isLollipopOrLater.
     */
    public static final boolean isMarshmallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean isNougatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean isOreoOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;


    /**
     * Package names grouped as social apps, written as exact literal strings that refer to
     * specific packages.
     */
    public static final String[] socialAppPackages = new String[]{

            //Facebook Apps
            "com.facebook.lite",
            "com.facebook.katana",

            //Instagram Apps
            "com.instagram.android",

            "sg.bigo.live",
            "com.cmcm.live",
            "com.zhiliaoapp.musically",
            "in.mohalla.sharechat",

            "com.freesocialtipz.guideforwhatsappmessengerandchatcallwhatsappapplicationforwhatsapptipstricks",

            //Social Media Apps List
            "com.pinterest",
            "info.cloneapp.mochat.in.goast",
            "com.snapchat.android",
            "com.bsb.hike",
            "com.clip",
            "com.SoundDroid.UpdateAadharCardDetails",
            "com.mi.global.bbs",
            "com.parallel.space.lite",
            "com.linkedin.android",
            "com.lik.autooo.ftoliked",
            "sk.forbis.messenger",
            "com.phonegap.helloepfo",
            "com.ansh.hindicalender",
            "com.shaadi.android",
            "com.google.android.apps.plus",
            "com.quora.android",
            "epfo.aplicpuj",
            "com.jeevansathi.android",
            "com.fullfunapps.bhagavadgitaquotes",
            "com.synergetechsolutions.nearbylive",
            "com.sourcecanyon.whatsClone",
            "chat.appfactory360.com.lovechat",
            "com.fsp.android.c",
            "com.facebook.Mentions",
            "com.frind",
            "yapp.likerapp",
            "com.exutech.chacha",
            "com.az.giffapp",
            "com.jaumo",
            "com.bba.vma",
            "com.mobiletracker.location",
            "com.nebula.mamu",
            "com.getlikes.machineliker",
            "com.instagram.stalker",
            "appdev.nixify.satbarautaramaharashtra",
            "com.fsp.android.friendlocator",
            "com.bharatmatrimony",
            "com.mrowlandroid",
            "com.svrlabs.attitude",
            "com.bb.hindicalender",
            "com.shareblast",
            "com.likeappnew.machineliker",
            "com.fullfunapps.successstories",
            "com.tumblr",
            "com.reizapps.whoviewed.facebook",
            "com.dualaccounts.multimessenger",
            "com.newapp.lads.autolikefb",
            "yw.wemet.zulka",
            "com.waplogmatch.social",
            "com.shubh.utsavacharaja",
            "com.futurebits.instamessage.free",
            "com.videochat.livu",
            "com.huwastore.fbautolikes",
            "com.badoo.mobile",
            "com.stupeflix.legend",
            "spiritualstudio.sukhkartadukhharta",
            "com.gme.groupsforwhatsapp",
            "com.genesistech.statussaver",
            "apps.somedev.grampanchayatappinhindi2018",
            "get.followers.plus",
            "go.dev.matchandtalk",
            "com.pitara",
            "com.mobincube.teachers_day_guru_purnima.sc_3L8N81",
            "com.fullfunapps.goodmorninggoodnight",
            "status.raja.whatsappjokes",
            "com.bytesun.tokbiz",
            "com.AngleApp.GoodMorningNightFeeling",
            "com.tamilmatrimony",
            "com.centifreerecharge.app",
            "com.pockybop.sociali",
            "com.AngleApp.BirthdayWishesMessages",
            "com.lazygeniouz.saveit",
            "com.whatsgroup.groupwhatsadd",
            "com.textmeinc.textme",
            "in.yourquote.app",
            "com.fullfunapps.kabirdohesalokbani",
            "com.linkedin.android.lite",
            "appliedlife.pvtltd.SHEROES",
            "com.skymapglobal.ktp_citizen",
            "com.topface.topface",
            "w.girlschat",
            "hellomobile.hello",
            "com.apps.tipsforwhatsapp",
            "com.ogodatingapps.divorceddatingsite",
            "com.Telegram.India",
            "adultroom.luckyvideochat.indianchatomegle.chatroom",
            "com.goldenheavan.gifcollections",
            "ptl.telangana.echallan.traffic",
            "com.ansh.kannadacalender",
            "com.kulfy",
            "com.lovequotesfrontdoor007",
            "com.telugumatrimony",
            "com.mymandir",
            "com.boostfast.likes",
            "io.friendly",
            "com.bloomyapp",
            "com.wEAadhar_5185428",
            "com.video.chat.kiwi",
            "org.wordpress.android",
            "com.IndiaChatMessenger",
            "com.jaumo.lesbian",
            "com.t22appz.smileys",
            "com.ansh.lovewalls",
            "com.sparken.policealert",
            "jokes.chutkule",
            "com.leo.groupchatindia",
            "com.picartstudio.dualwhatsapp",
            "com.glympse.android.glympse",
            "chat.teen",
            "com.girlsaskguys",
            "net.prtm.myfamily",
            "com.imvu.mobilecordova",
            "com.whatisone.afterschool",
            "mobi.jackd.android",
            "com.getfollowersformusically",
            "com.dates4life.dev",
            "stickydevelopers.com.lovechatimages",
            "com.enflick.android.TextNow",
            "com.hornet.android",
            "com.chitchat.dev",
            "com.sabagadev.whoviewedmyprofile",
            "com.cmcm.shorts",
            "com.htc.sense.socialnetwork.facebook",
            "ru.kidcontrol.gpstracker",
            "computer.sampledev.freeyoutubesubs",
            "com.infibond.infi",
            "com.bluelionmobile.qeep.client.android",
            "com.rmsoft.follower.insight",
            "com.GoFundMe.GoFundMe",
            "com.blendr.mobile",
            "socials.com.application",
            "com.internetdesignzone.birthdaymessages",
            "com.chatous.chatous",
            "socil.netw.com",
            "com.FunForMobile.main",
            "com.timehop",
            "com.nextdoor",
            "com.emojifamily.emoji.keyboard.sticker.MiddleFingerGif",
            "soicalmediaen.com.soicalmediaen",
            "com.redcactus.repost",
            "net.activetheory.paperplanes",
            "com.opengarden.firechat",
            "com.dk.omega.chat",
            "it.anydev.android.subscribercount",
            "com.herzick.houseparty",
            "com.tp.emoji.aaa",
            "com.stingjajaws.getfriends1229",
            "io.jmobile.instant",
            "com.globalboosting.socialmanagement",
            "com.keek",
            "com.hearmeout",
            "com.nhn.android.band",
            "com.signal.android",
            "com.teampeanut.peanut",
            "com.adam4adam.radar2.ui",
            "messenger.social.chat.apps",
            "com.africamob.afromojilite",
            "com.textmeinc.freetone",
            "com.black4whitedating.app",
            "com.ripl.android",
            "com.pinger.textfree",
            "com.gpower.insights",
            "com.narvii.amino.manager",
            "com.f2f.Fun.Live",
            "com.musicallyfansboost",
            "com.plus.fb",
            "com.mewe",
            "com.uniformdating",
            "co.lomics.android",
            "com.weareher.her",
            "bibile.inspiration.christian.love.blessed.prayer.pray.free",
            "com.addsnapchatfriends.sfriends",
            "com.stingjajaws.kkfriends0213",
            "com.amolatina",
            "com.getmobipromo.android.air",
            "com.kickstarter.kickstarter",
            "com.skout.android",
            "com.mywickr.wickr2",
            "com.lavendrapp.lavendr",
            "com.socialfan.magicstore",
            "com.areyouinterested.android",
            "com.hi5.app",
            "livevideochat.newomg.strangervideo.chatroom",
            "com.loudtalks",
            "com.appriss.mobilepatrol",
            "com.pinteretip.est",
            "com.wFeaturedContentonMyspace_5366940",
            "com.baretreemedia.emojitap",
            "com.likeme.cheatlike",
            "com.bringsgame.love",
            "com.appspot.scruffapp",
            "com.melonapps.melon",
            "com.mejorapps.fastboostpro",
            "com.meetup",
            "com.rain.liteforfacebook2017",
            "jp.naver.lineplay.android",
            "com.dejami.WedPics",
            "com.waplog.social",
            "com.mindcandy.popjam",
            "com.pinger.textfree.call",
            "com.nintendo.zaaa",
            "com.dating.android",
            "com.textfun.text.free.call",
            "com.zhiliaoapp.lively",
            "com.science.wishboneapp",
            "followers.likes.flaming",
            "com.singlesaroundme.android",
            "com.f2f.Gogo.Live",
            "com.otherdev.twoway.android",
            "com.shejiao.eaglelive",
            "com.teamblind.blind",
            "tv.periscope.android",
            "com.magicjack",
            "com.repost",
            "com.crownformusicallyfollowers",
            "younow.live",
            "com.tozelabs.tvshowtime",
            "com.itonline.anastasiadate",
            "com.asiandate",
            "com.pof.android",
            "com.grindrapp.android",
            "com.chatgum.chat.rooms",
            "me.msqrd.android",
            "com.desichat.socialapp",
            "com.who.viewed.likes.stalks.me.on.my.profile",
            "com.weheartit",
            "com.shareitagain.whatslov.app",
            "com.infostream.seekingarrangement",
            "com.riseproject.supe",
            "com.profile.admires_stalkers_unknown",
            "com.haziim.usernamesforkik",
            "fast.explorer.web.browser",
            "com.boo.chat",
            "com.hootsuite.droid.full",
            "com.glynk.app",
            "com.ilocatemobile.track",
            "com.ghostcodes",
            "biz.trans",
            "com.spark.christianmingle",
            "com.woozworld.woozworld.app",
            "net.lovoo.android",
            "com.skyfireapps.followersinsightapp",
            "com.askfm",
            "com.zhiliaoapp.musicallylite",
            "com.reddit.frontpage",
            "com.stumbleupon.android.app",
            "com.twitter.android",
            "com.vkontakte.android",
            "com.yahoo.mobile.client.android.flickr",
            "ru.ok.android",
            "com.google.android.youtube"
    };


    /**
     * Package names grouped as messaging and SMS apps, kept separate from socialAppPackages.
     */
    public static final String[] messagingAppPackages = new String[]{
            "com.quoord.tapatalkpro.activity",
            "com.groupme.android",
            "com.sgiggle.production",
            "com.moplus.moplusapp",
            "com.google.android.apps.fireball",
            "com.google.android.talk",
            "com.tencent.mm",
            "com.talkray.client",
            "com.yahoo.mobile.client.android.im",
            "com.imo.android.imoim",
            "kik.android",
            "com.glidetalk.glideapp",
            "sh.whisper",
            "com.gogii.textplus",
            "com.textra",
            "com.mysms.android.sms",
            "com.skype.raider",
            "com.oovoo",
            "com.facebook.orca",
            "com.crazystudio.mms6",
            "com.bbm",
            "com.jb.gosms",
            "com.google.android.apps.messaging",
            "com.google.android.apps.hangoutsdialer",
            "com.whatsapp",
            "com.exampledev.SMSBackupRestore",
            "com.viber.voip",
            "com.remind101",
            "com.myyearbook.m",
            "me.dingtone.app.im",
            "com.p1.chompsms",
            "ru.mail",
            "com.unearby.sayhi",
            "com.kakao.talk",
            "com.taggedapp",
            "jp.naver.line.android",
            "org.thoughtcrime.securesms",
            "de.shapeservices.impluslite",
            "org.telegram.messenger",
            "com.concentriclivers.mms.com.android.mms",
            "com.cool.sms",
            "com.wplus_4276906",
            "com.nimbuzz",
            "com.slack",
            "com.talkatone.android"
    };

    /**
     * Passing Integer.MAX_VALUE means the list is not capped. A service counts as running when its
     * fully qualified class name equals that of serviceClass; the package is not compared.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo element : runningServices) {
            // The first match returns at once. An empty list falls through to false.
            if (serviceClass.getName().equals(element.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A false result does not mean the permission was refused; it means the dialog is now showing.
     * The caller has to wait for the activity's onRequestPermissionsResult with request code 101.
     */
    public static boolean checkStoragePermission(final BoostActivity activity) {
        if (!AppUtils.isMarshmallowOrLater)
            return true;

        // The check is made against the write permission, the one the OK button asks for.
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Touching outside the dialog does not close it. Cancellable is left at its default, so
        // the back key still can.
        final Dialog dialog = new Dialog(activity, R.style.CustomDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_permission_view);
        TextView label = dialog.findViewById(R.id.label);
        Resources resources = activity.getResources();
        // The app name is supplied as the single format argument to the title string resource.
        label.setText(String.format(resources.getString(R.string.external_permission_title), resources.getString(R.string.app_name)));
        TextView okBtn = dialog.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            // requestPermissions needs API 23. This listener is only created after the
            // isMarshmallowOrLater check has passed, so the lint warning is suppressed here.
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the system prompt is requested, so the two never
                // show together.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                activity.requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        101);
            }
        });
        TextView cancelBtn = dialog.findViewById(R.id.cancelBtn);
        // Cancel only closes the dialog. It sends no callback, so the caller gets nothing beyond
        // the earlier false return.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        return false;
    }

    /**
     * Works like checkStoragePermission, but for fine location. The caller chooses requestCode,
     * and it is passed unchanged to requestPermissions, so the result comes back on the Launcher
     * under that same code.
     */
    public static boolean checkLocationPermission(final Launcher activity, final int requestCode) {
        if (!AppUtils.isMarshmallowOrLater)
            return true;

        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        final Dialog dialog = new Dialog(activity, R.style.CustomDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_permission_view);
        TextView label = dialog.findViewById(R.id.label);
        Resources resources = activity.getResources();
        // The app name fills the format argument of the location title string.
        label.setText(String.format(resources.getString(R.string.location_permission_title), resources.getString(R.string.app_name)));
        TextView okBtn = dialog.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            // Safe to call here only because the method has already returned true on devices below
            // API 23.
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                activity.requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        requestCode);
            }
        });
        TextView cancelBtn = dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Only request code 113 tells the Launcher about a cancel. For any other code,
                // cancel just closes the dialog and the caller hears nothing.
                if (requestCode == 113)
                    activity.onLocationPermissionDenied();
            }
        });
        dialog.show();
        return false;
    }

    /**
     * The running check uses CleanerService's class name, while the start goes by intent action.
     * Both must point at the same service for the check to stop a second start.
     */
    public static void startCleanerService(Context context) {
        if (!AppUtils.isServiceRunning(context, CleanerService.class)) {
            try {
                Intent serviceIntent = new Intent("com.selteno.launcher.INTENT_ACTION");
                // Limiting the implicit action intent to this app's own package means only a
                // service declared in this app can receive it.
                serviceIntent.setPackage(context.getPackageName());
                // From Android 8.0, startForegroundService is used. The started service must then
                // promote itself to the foreground shortly after it starts.
                if (AppUtils.isOreoOrLater) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns at once. The work runs on AsyncTask's shared executor, so the calling activity can
     * be finishing or gone before the loop ends.
     */
    public static void clearOtherAppCaches(final Activity activity) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                List<PackageInfo> installedPackages =
                        getOtherInstalledPackages(activity);
                for (PackageInfo info : installedPackages) {
                    try {
                        // A restricted context for the other package is enough to find its cache
                        // directory paths. Loading that package's code is not required for this.
                        Context context = activity.createPackageContext(info
                                .packageName, Context.CONTEXT_RESTRICTED);
                        File cacheDir;
                        // Each of the package's external cache directories goes to
                        // FileCleaner.clearDirectory and then to FileCleaner.deleteFile, in that
                        // order.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                            // From API 19 an app may have several external cache directories
                            File[] allCacheDirs = context.getExternalCacheDirs();
                            // The returned array may be null, and the loop skips that case.
                            if (allCacheDirs != null) {
                                for (int i = 0; i < allCacheDirs.length; i++) {
                                    cacheDir = allCacheDirs[i];
                                    FileCleaner.clearDirectory(cacheDir);
                                    FileCleaner.deleteFile(cacheDir);
                                }
                            }
                        } else {
                            // Below API 19 only the single primary external cache directory
                            // exists, and it may be null, for example when storage is not mounted.
                            cacheDir = context.getExternalCacheDir();
                            if (cacheDir != null) {
                                FileCleaner.clearDirectory(cacheDir);
                                FileCleaner.deleteFile(cacheDir);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The ComponentName is built from the caller's own context, so only activities in this app can
     * be toggled. The new state is stored by the package manager itself, not only in this process.
     */
    public static void setComponentEnabled(Context context, Class<? extends Activity> className, boolean enable) {
        PackageManager packageManager = context.getPackageManager();

        int state = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        ComponentName componentName = new ComponentName(context, className);

        // DONT_KILL_APP keeps this app's process alive when one of its own components changes
        // state.
        packageManager.setComponentEnabledSetting(componentName, state,
                PackageManager.DONT_KILL_APP);

    }

    /**
     * Returns every installed package except this app. The result is null when no PackageManager
     * is available.
     */
    private static List<PackageInfo> getOtherInstalledPackages(Context context) {
        List<PackageInfo> packageInfos = null;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            // Flags value 0 asks for basic PackageInfo only, without extra details such as
            // activities or permissions.
            packageInfos = packageManager.getInstalledPackages(0);
            Iterator<PackageInfo> iter = packageInfos.iterator();
            // Removing through the iterator lets the list shrink while it is walked, avoiding
            // ConcurrentModificationException. Only an entry whose package name equals this app's
            // is dropped.
            while (iter.hasNext()) {
                PackageInfo packageInfo = iter.next();
                if (packageInfo.applicationInfo.packageName.equals(context.getPackageName())) {
                    iter.remove();
                }
            }
        }
        return packageInfos;
    }

    /**
     * The call-reminder preference is checked first; when it is off the result is false and no
     * permission is looked at. Because && binds tighter than ||, the rest reads as: below API 23,
     * or both permissions granted. For example, with the preference on and API 26, READ_CONTACTS
     * granted but PROCESS_OUTGOING_CALLS not, the result is false.
     */
    public static boolean hasContactAndCallPermissions(Context context) {
        return AppPreferences.isCallReminderEnabled() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || AppUtils.isMarshmallowOrLater &&
                context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                context.checkSelfPermission(Manifest.permission.PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Same permission test as hasContactAndCallPermissions but without the preference gate.
     * Despite the name, both READ_CONTACTS and PROCESS_OUTGOING_CALLS must be granted on API 23
     * and above. Below API 23 it is always true, since permissions are then granted at install.
     */
    public static boolean checkContactPermissions(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || AppUtils.isMarshmallowOrLater &&
                context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                context.checkSelfPermission(Manifest.permission.PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_GRANTED;
    }

}
