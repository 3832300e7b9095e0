package com.dramerio.genericthemelibrary.views;

import android.support.v4.app.Fragment;

/**
 * A screen shown by a FragmentNavigator.
 */
public class NavigableFragment extends Fragment {

    /**
     * Called by the navigator on back. Return true to let the navigator go back (pop the back
     * stack or leave the activity); false when the fragment handled back itself.
     */
    public boolean onBackPressed() {
        return true;
    }
}
