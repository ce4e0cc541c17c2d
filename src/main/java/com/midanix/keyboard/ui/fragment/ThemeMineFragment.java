/*
 * Lists the keyboard themes available on the device in a two-column grid, reloading them on every
 * resume. A background task copies all add-ons from the keyboard theme factory, marks which one is
 * enabled, stamps each with its package install time and sorts them. Its result then replaces the
 * contents of the list the adapter was built with, on the UI thread. The refresh layout is set up
 * for over-scroll only, with no pull-to-refresh or load-more.
 */
package com.midanix.keyboard.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.theme.KeyboardTheme;
import com.velnenor.theme.KeyboardThemeFactory;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.menny.android.velnenor.AnyApplication;
import com.midanix.keyboard.ui.adapter.ThemeMineAdapter;
import com.midanix.keyboard.util.Utils;

import girly.keyboard.by.ticktock.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ThemeMineFragment extends Fragment {
    private static final String TAG = "ThemeMineFragment";

    private RecyclerView recyclerView;
    private ThemeMineAdapter adapter;
    private FloatingActionButton fab;
    /**
     * The same list instance the adapter was given, so refilling it in place and notifying is
     * enough to update the grid.
     */
    private List<KeyboardTheme> mAllAddOns = new ArrayList<>();
    private TwinklingRefreshLayout refreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_mine);
        fab = (FloatingActionButton) view.findViewById(R.id.theme_fab);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new ThemeMineAdapter(getActivity(), mAllAddOns);
        recyclerView.setAdapter(adapter);

        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refresh_theme_mine);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableOverScroll(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task is made on each resume because an AsyncTask instance can be executed only
        // once.
        KeyboardThemeLoadTask task = new KeyboardThemeLoadTask();
        task.execute();
    }

    /**
     * Builds the sorted theme list off the UI thread in doInBackground and hands it to
     * onPostExecute, which runs on the UI thread.
     */
    class KeyboardThemeLoadTask extends AsyncTask<Void, Void, List<KeyboardTheme>> {
        // Taken on the UI thread: the fragment may be detached by the time the task runs.
        private final Context mContext = getContext();

        @Override
        protected List<KeyboardTheme> doInBackground(Void... params) {
            KeyboardThemeFactory factory = AnyApplication.getKeyboardThemeFactory(mContext);
            List<KeyboardTheme> allAddOns = new ArrayList<KeyboardTheme>(); // making copy
            allAddOns.addAll(factory.getAllAddOns());

            KeyboardTheme enabledAddOn = factory.getEnabledAddOn();
            // Install times and enabled flags are set only when an enabled add-on with a non-empty
            // id exists; otherwise the themes keep their existing values and are sorted on those.
            if (enabledAddOn != null && !TextUtils.isEmpty(enabledAddOn.getId())) {
                for (KeyboardTheme theme : allAddOns) {
                    theme.setFirstInstallTime(Utils.getPackageInstallTime(mContext, theme.getPackageName()));
                    theme.setEnable(enabledAddOn.getId().equals(theme.getId()));
                }
            }

            Collections.sort(allAddOns, new ThemeComparator());
            return allAddOns;
        }

        /**
         * Writes each theme as its install time formatted as a date, the raw milliseconds and the
         * name, one per line, to the debug log.
         */
        void print(List<KeyboardTheme> themes) {
            StringBuilder sb = new StringBuilder();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (KeyboardTheme theme : themes) {
                long time = theme.getFirstInstallTime();
                sb.append(format.format(time)).append(" - ").append(time).append(" - ").append(theme.getName()).append("\n");
            }
            Log.d("Dana", "List:\n" + sb.toString());
        }

        @Override
        protected void onPostExecute(List<KeyboardTheme> keyboardThemes) {
            // The list is cleared and refilled rather than replaced, so the adapter keeps pointing
            // at current data.
            mAllAddOns.clear();
            mAllAddOns.addAll(keyboardThemes);
            adapter.notifyDataSetChanged();
            super.onPostExecute(keyboardThemes);
        }

        class ThemeComparator implements Comparator<KeyboardTheme> {

            @Override
            public int compare(KeyboardTheme source, KeyboardTheme target) {
                if (source.getFirstInstallTime() == 0) {
                    // unknown install times sort first and are equal among themselves
                    return target.getFirstInstallTime() == 0 ? 0 : -1;
                }
                if (target.getFirstInstallTime() == 0) {
                    return 1;
                }
                // A larger install time is more recent and so sorts earlier.
                if (source.getFirstInstallTime() - target.getFirstInstallTime() > 0) {
                    return -1;
                }
                if (source.getFirstInstallTime() - target.getFirstInstallTime() < 0) {
                    return 1;
                }
                return 0;
            }
        }
    }
}
