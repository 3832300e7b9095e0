package com.dramerio.genericthemelibrary.views;

/**
 * A full screen of a FragmentNavigator (store details, previews, cleaner screens).
 */
public class ScreenFragment extends BaseFragment {
}
