/*
 * Shows a hub screen whose five image buttons each open a different tool screen, with an animation
 * playing on entry. The fragment is the click listener of all five buttons. onClick builds the
 * matching fragment and passes it to BoostActivity.showFragment, so nothing opens unless the host
 * activity is a BoostActivity. The file-scan button also needs AppUtils.checkStoragePermission to
 * pass first.
 */
package com.selteno.launcher.cleaner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.selteno.launcher.R;
import com.selteno.launcher.activities.BoostActivity;
import com.selteno.launcher.fragments.screenfragment.BoostScreenFragment;
import com.selteno.launcher.fragments.screenfragment.CoolScreenFragment;
import com.selteno.launcher.utilities.AppUtils;
import com.dramerio.genericthemelibrary.views.BaseFragment;

public class CleanerFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view goes into the inherited layout field as well as being returned.
        layout = inflater.inflate(R.layout.fragment_cleaner, container, false);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((ImageView)findViewById(R.id.btn_info)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.btn_battery_boost)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.btn_app_boost)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.btn_file_scan)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.btn_cool)).setOnClickListener(this);

        LottieAnimationView animView = findViewById(R.id.boost_animation_view);
        animView.setAnimation("verify_phone.json");
        // With a repeat count of 3 the animation runs four times in all before it stops.
        animView.setRepeatCount(3);
        animView.playAnimation();
    }

    @Override
    public void onClick(View v) {
        // Stays null for a view id not matched below, and the final check then skips navigation.
        BaseFragment replacementFragment = null;

        if (v.getId() == R.id.btn_info) {
            replacementFragment = new DeviceInfoFragment();
        }
        else if (v.getId() == R.id.btn_battery_boost) {
            replacementFragment = new CleanerExtendFragment();
        }
        else if (v.getId() == R.id.btn_app_boost) {
            replacementFragment = new BoostScreenFragment();
        }
        else if (v.getId() == R.id.btn_file_scan) {
            // When the permission check fails, the click ends here and the current screen stays.
            if (getActivity() instanceof BoostActivity
                    && !AppUtils.checkStoragePermission((BoostActivity)getActivity())) {
                return;
            }

            replacementFragment = new FolderScanFragment();
        }
        else if (v.getId() == R.id.btn_cool) {
            replacementFragment = new CoolScreenFragment();
        }

        // With a host other than BoostActivity the new fragment is built but never shown.
        if (getActivity() instanceof BoostActivity && replacementFragment != null) {
            ((BoostActivity) getActivity()).showFragment(replacementFragment, true);
        }
    }

}
