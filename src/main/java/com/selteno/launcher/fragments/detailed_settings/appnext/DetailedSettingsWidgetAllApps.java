/*
 * Lists actions from the action SDK in a recycler view under title cards, and passes taps and
 * first displays of each card back to the SDK. onActivityCreated requests the actions first, then
 * registers an error callback and builds the recycler view and adapter; the callbacks use the
 * adapter, so it must be set by the time they run. Loaded actions are sorted by name and filtered
 * by a per-action preference on a background thread into mListToFill. The UI thread copies that
 * list into mActionsData and gives it to the adapter only when the content differs. An error also
 * hides the progress bar and shows whatever was collected so far.
 */
package com.selteno.launcher.fragments.detailed_settings.appnext;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.appnext.actionssdk.ActionData;
import com.appnext.actionssdk.ActionSDK;
import com.appnext.actionssdk.callback.OnActionError;
import com.appnext.actionssdk.callback.OnActionsLoaded;
import com.selteno.launcher.R;
import com.selteno.launcher.adapters.widget.WidgetAdapter;
import com.selteno.launcher.fragments.detailed_settings.model.BasicDetailedSettingsFragment;
import com.selteno.launcher.model.display.ActionCard;
import com.selteno.launcher.model.display.ActionDataCard;
import com.selteno.launcher.model.display.TitleCard;
import com.selteno.launcher.utilities.ActionType;
import com.selteno.launcher.utilities.ItemEventListener;
import com.selteno.launcher.widgets.appnext.ActionSdkProvider;
import com.selteno.launcher.widgets.appnext.BackgroundTasks;
import com.selteno.launcher.widgets.appnext.ErrorReporter;
import com.selteno.launcher.widgets.appnext.SmartPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DetailedSettingsWidgetAllApps extends BasicDetailedSettingsFragment implements
        ItemEventListener {
    /**
     * mActionsData is what the adapter shows. mListToFill is built off the UI thread and copied
     * into mActionsData only on the UI thread; it is synchronized so a copy never meets an append.
     */
    private List<ActionCard> mActionsData = new ArrayList<>();
    private List<ActionCard> mListToFill = Collections.synchronizedList(new ArrayList<ActionCard>());

    private WidgetAdapter mActionsAdapter;
    private ProgressBar progressBar;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.setContentView(R.layout.fragment_detailed_settings_widget_all_apps, container);
        return this.mRootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without an activity there is no SDK provider to ask and no views to set up, so nothing
        // is loaded.
        if (this.getActivity() == null) {
            return;
        }

        final ActionSDK actionSDK = ActionSdkProvider.from(this.getActivity()).getSdk();
        actionSDK.loadActions(new OnActionsLoaded() {
            @Override
            public void onActionsLoaded(final ArrayList<ActionData> actions) {

                BackgroundTasks.getInstance().runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been removed while the actions loaded; the result
                        // is then dropped, since filling the list calls getActivity and getString.
                        if(!DetailedSettingsWidgetAllApps.this.isAdded()) {
                            return;
                        }
                        fillActionsList(actions);
                        // Only a real change reaches the UI thread, so a repeat load with the same
                        // actions in the same order does not reset the adapter.
                        if (isDataChanged()) {
                            BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            invisibleProgressBar();
                                            // A new copy made on the UI thread, so the adapter
                                            // never holds the list that background code appends
                                            // to.
                                            mActionsData = new ArrayList<>(mListToFill);
                                            mActionsAdapter.setItems(mActionsData);
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }
        });

        actionSDK.setOnActionErrorCallback(new OnActionError() {
            @Override
            public void actionError(String error, String placement) {
                BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        invisibleProgressBar();
                        // On error the cards gathered so far are shown, possibly none, so the
                        // screen leaves its loading state either way.
                        mActionsData = new ArrayList<>(mListToFill);
                        mActionsAdapter.setItems(mActionsData);
                    }
                });
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        final RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.all_actions_recycler_view);
        recyclerView.setLayoutManager(layoutManager);

        final DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this.getActivity(), R.drawable.action_list_divder));
        recyclerView.addItemDecoration(divider);

        this.mActionsAdapter = new WidgetAdapter(this);
        recyclerView.setAdapter(this.mActionsAdapter);
        // No item animator, so replacing the items or refreshing one card on display does not
        // animate.
        recyclerView.setItemAnimator(null);
    }


    /**
     * Raw Comparator, used only to sort ActionData lists by action name.
     */
    private class ActionNameComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareActions((ActionData) o1, (ActionData) o2);
        }

        /**
         * A null name sorts after every name, so the order stays consistent. Any other failed
         * comparison is logged and returns -1 so the sort still completes.
         */
        public int compareActions(ActionData ax, ActionData ay) {
            try {
                if (ax.getActionName() == null || ay.getActionName() == null) {
                    // Worked case: x has no name and y has one, so 1 - 0 = 1 puts x after y; when
                    // both names are null the result is 0.
                    return (ax.getActionName() == null ? 1 : 0) - (ay.getActionName() == null ? 1 : 0);
                }
                return ax.getActionName().compareTo(ay.getActionName());
            } catch (Throwable t) {
                ErrorReporter.logError(t);
                return -1;
            }
        }

    }

    /**
     * A change means a different length or, at some index, an action not equal to the one shown.
     * The same actions in a new order therefore count as a change.
     */
    private boolean isDataChanged() {
        if (this.mListToFill.size() != this.mActionsData.size()) {
            return true;
        }

        for (int i = 0; i < this.mListToFill.size(); i++) {
            if (!this.mListToFill.get(i).getAction().equals(this.mActionsData.get(i).getAction())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Works like fillActionsList, but it tags cards as Recommended, heads them with the
     * recommended title and appends them without checking for cards already in the list.
     */
    private void fillRecommendedList(final List<ActionData> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Collections.sort(list, new ActionNameComparator());
        boolean filled = false;
        for (ActionData actionData : list) {
            // An action is listed unless its preference, keyed by the action parameter, has been
            // set to false; a missing key counts as true.
            if (SmartPreferences.getInstance(getActivity()).getBoolean(actionData.getActionParam(), true)) {
                if (!filled) {
                    filled = true;
                    mListToFill.add(new TitleCard("title", getString(R.string.recommended_actions)));
                }
                mListToFill.add(new ActionDataCard(actionData,
                        ActionType.Recommended));
            }
        }


    }

    /**
     * Sorts the given list in place, then appends each enabled action whose card is not already in
     * mListToFill. The additional-actions title goes in once, just before the first new card, so a
     * reload that brings no new cards adds no title.
     */
    private void fillActionsList(final List<ActionData> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Collections.sort(list, new ActionNameComparator());
        boolean filled = false;
        for (ActionData actionData : list) {
            if (SmartPreferences.getInstance(getActivity()).getBoolean(actionData.getActionParam(), true)) {
                ActionDataCard card = new ActionDataCard(actionData,
                        ActionType.Action);
                if (!mListToFill.contains(card)) {
                    if (!filled) {
                        filled = true;
                        mListToFill.add(new TitleCard("title", getString(R.string.additional_actions)));
                    }
                    mListToFill.add(card);
                }
            }
        }


    }

    /**
     * progressBar stays null until onActivityCreated looks it up, so a callback that runs before
     * then skips hiding it.
     */
    private void invisibleProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onclick(ActionCard card) {
        try {

            if (card.getType() == ActionType.Action || card.getType() == ActionType.Recommended) {
                ActionSdkProvider.from(getActivity()).getSdk().showAction(card.getAction());
            }

        } catch (Throwable t) {
            ErrorReporter.logError(t);
        }
    }

    @Override
    public void onDisplayed(ActionCard card) {
        if (!(card instanceof ActionDataCard)) {
            return;
        }
        ActionDataCard actionDataCard = (ActionDataCard) card;

        if (!actionDataCard.isDisplayed()) {
            actionDataCard.markDisplayed();
            ActionSdkProvider.from(getActivity()).getSdk().actionDisplayed(actionDataCard.getDisplayedAction());
            this.mActionsAdapter.refreshItem(actionDataCard);
        }
    }

}
