/*
 * Lets the user mark which installed apps are hidden and saves only the changes. onCreateView
 * shows a loading dialog and builds the app list on a background thread. It then overlays the
 * hidden state stored in the database, snapshots the result and posts the adapter setup back to
 * the thread that created the view. The hide button compares the adapter's list with that
 * snapshot, saves the changed entries, restarts HiddenAppsActivity and may open the tutorial.
 * Leaving the screen reloads the launcher's app data.
 */
package com.selteno.launcher.fragments.detailed_settings.hidden_apps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.dramerio.dialog.LoadingDialog;
import com.android.launcher3.dramerio.model.AppSettingsInfo;
import com.android.launcher3.dramerio.utilities.AppPreferences;
import com.android.launcher3.dramerio.utilities.AppUtils;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.HiddenAppsActivity;
import com.selteno.launcher.activities.HiddenAppsTutorialActivity;
import com.selteno.launcher.adapters2.HideableAppSelectionAdapter;
import com.selteno.launcher.fragments.detailed_settings.model.BasicDetailedSettingsFragment;
import com.dramerio.db.Database;
import com.dramerio.gummybutton.GummyButton;
import com.dramerio.genericthemelibrary.analytics.UberAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DetailedSettingsHiddenAppsSelectionFragment extends BasicDetailedSettingsFragment {

    /**
     * Baseline built from the loaded entries before the user edits anything, used to detect which
     * entries changed.
     */
    private List<AppSettingsInfo> appSettingsInfosUnmodified = new ArrayList<>();
    /**
     * The objects handed to the adapter; the hide button reads their hidden state when saving.
     */
    private List<AppSettingsInfo> appSettingsInfosInAdapter = new ArrayList<>();

    private LoadingDialog mProgressDialog;

    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setContentView(R.layout.fragment_detailed_settings_hidden_apps_selection, container);
        setTitle(R.string.detailed_settings_hidden_apps_selection_settings);

        mProgressDialog = LoadingDialog.showLoading(getContext(), getResources().getString(R.string.loading));

        final RecyclerView recyclerView = mRootView.findViewById(R.id.hideable_apps_selection_recycler_view);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));

        // Created on the thread running onCreateView, so runnables posted to it from the loader
        // thread touch the RecyclerView and the dialog on that thread.
        final Handler handler = new Handler();
        final Runnable updateAdapter = new Runnable() {
            @Override
            public void run() {

                final HideableAppSelectionAdapter hideableAppsAdapter = new HideableAppSelectionAdapter(appSettingsInfosInAdapter);

                recyclerView.setAdapter(hideableAppsAdapter);

                // The dialog is dismissed only after the adapter is set, so it covers the whole
                // load.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {

                    mProgressDialog.dismiss();
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                super.run();

                appSettingsInfosInAdapter = AppUtils.getAppSettingsInfoList(getContext());
                // Apps filtered out by removeOwnApps never reach the adapter, so they cannot be
                // hidden from this screen.
                appSettingsInfosInAdapter = AppUtils.removeOwnApps(getContext(), appSettingsInfosInAdapter);

                AppSettingsInfo.AppComparator sortComparator = new AppSettingsInfo.AppComparator(getContext());
                Collections.sort(appSettingsInfosInAdapter, sortComparator);

                Database.loadAll(AppSettingsInfo.class).subscribe(new SingleObserver<List<AppSettingsInfo>>() {
                    @Override
                    public void onSuccess(List<AppSettingsInfo> appSettingsInfoList) {

                        appSettingsInfosUnmodified = new ArrayList<>();

                        // Each entry takes the stored settings of every database row with the same
                        // id, so with duplicate rows the last match wins. Entries with no row keep
                        // the values getAppSettingsInfoList gave them.
                        for (AppSettingsInfo appSettingsInfoInAdapter : appSettingsInfosInAdapter) {

                            for (AppSettingsInfo appSettingsInfo : appSettingsInfoList) {


                                if (appSettingsInfoInAdapter.get_id().equals(appSettingsInfo.get_id())) {

                                    appSettingsInfoInAdapter.copy(appSettingsInfo);
                                }
                            }

                            // The baseline entry is built after the stored settings are copied in,
                            // so it reflects what is saved. It is a new AppSettingsInfo, separate
                            // from the object the adapter holds.
                            appSettingsInfosUnmodified.add(new AppSettingsInfo(appSettingsInfoInAdapter));
                        }

                        // Adapter creation and dialog dismissal happen only on success; onError
                        // just prints the trace.
                        handler.post(updateAdapter);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
            }
        }.start();

        GummyButton cancelHideAppsSelectionButton = mRootView.findViewById(R.id.cancel_hide_button);
        GummyButton hideAppsSelectionButton = mRootView.findViewById(R.id.hide_button);

        cancelHideAppsSelectionButton.setAction(new GummyButton.Action() {
            @Override
            public void onAction(MotionEvent event) {

                // Guarded because the button can be tapped after onDetach has cleared the
                // listener.
                if (mListener != null) {

                    mListener.onHiddenAppsSelectionCanceledPressed();
                }
            }
        });

        hideAppsSelectionButton.setAction(new GummyButton.Action() {
            @Override
            public void onAction(MotionEvent event) {

                final List<AppSettingsInfo> appSettingsInfos = new ArrayList<>();

                // Entries are matched by package and activity name. Only those whose hidden flag
                // differs from the baseline are saved, each stamped with the current time. For
                // example, if app A was visible and is now hidden while app B is unchanged, only A
                // is passed to saveAll.
                for (AppSettingsInfo outer : appSettingsInfosUnmodified) {

                    for (AppSettingsInfo inner : appSettingsInfosInAdapter) {

                        if (outer.getPackageName().equals(inner.getPackageName()) && outer.getActivityName().equals(inner.getActivityName())) {

                            //they are the same app so just check if a change was made
                            if (outer.isHidden() != inner.isHidden()) {

                                inner.setLastHiddenTime(System.currentTimeMillis());

                                appSettingsInfos.add(inner);
                            }

                            // Stops at the first match, so each baseline entry adds at most one
                            // entry to the save list.
                            break;
                        }
                    }
                }

                // Runs even when nothing changed, in which case an empty list is passed to
                // saveAll.
                Database.saveAll(appSettingsInfos).subscribe(new SingleObserver<List<AppSettingsInfo>>() {
                    @Override
                    public void onSuccess(List<AppSettingsInfo> appSettingsInfos) {

                        Toast.makeText(getContext(), R.string.detailed_settings_hidden_apps_selection_saved, Toast.LENGTH_SHORT).show();

                        // After a successful save, HiddenAppsActivity is restarted and the current
                        // activity finished, so the lists load again. One the settings were opened
                        // from is restarted in place rather than stacked twice.
                        mListener.onHiddenAppsSelectionCanceledPressed();

                        //Refresh screen to hide and show apps
                        Intent intent = new Intent(getContext(), HiddenAppsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();

                        //Track the hide
                        int hiddenApps = 0;

                        for (AppSettingsInfo appInAdapter : appSettingsInfosInAdapter) {

                            if (appInAdapter.isHidden()) {

                                hiddenApps++;
                            }
                        }

                        Bundle bundle = new Bundle();
                        bundle.putInt("hideApps", hiddenApps);
                        UberAnalytics.getInstance().logEvent(7, "appsHidden", bundle, null);

                        // The first hide of at least one app shows the tutorial once, over the hidden apps.
                        if (hiddenApps > 0 && !AppPreferences.isHiddenAppsTutorialShown()) {
                            // The flag is set before the activity starts, so the tutorial opens
                            // only on the first save that leaves at least one app hidden.
                            AppPreferences.setHiddenAppsTutorialShown(true);
                            startActivity(new Intent(getContext(), HiddenAppsTutorialActivity.class));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), R.string.detailed_settings_hidden_apps_selection_not_saved, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
            }
        });

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle bundle = new Bundle();
        bundle.putString("screenName", "settings_hiddenApps_select");
        UberAnalytics.getInstance().logEvent(7, "screenView", bundle, null);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Runs on every pause, whether or not anything was saved, so the launcher reloads its apps
        // each time the screen is left.
        refreshLauncherApps();
    }

    /**
     * Reloads the launcher's app data so that changed hidden states take effect.
     */
    private void refreshLauncherApps() {
        try {
            final Context context = getContext().getApplicationContext();
            final LauncherAppState app = LauncherAppState.getInstance();

            // Gives LauncherAppState an application context when it has none, before getModel is
            // called on it.
            if (app.getContext() == null) {
                LauncherAppState.setApplicationContext(context);
            }

            final LauncherModel model = app.getModel();

            model.invalidate(true, true);

            model.startLoader(-1001, 0);

            Launcher launcher = Launcher.getLauncher();
            if (launcher != null) {
                // Reloads the desktop only when a Launcher instance exists. Without one, the model
                // reload above still runs.
                launcher.reloadDesktop();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing at attach time exposes a host without the interface immediately, rather than at
        // the first cancel.
        if (context instanceof OnFragmentInteractionListener) {

            mListener = (OnFragmentInteractionListener) context;
        } else {

            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onHiddenAppsSelectionCanceledPressed();
    }
}
