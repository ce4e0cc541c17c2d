/*
 * Fetches theme categories from a remote endpoint and shows them in a grid with pull-to-refresh
 * and a tap-to-retry error panel. When offline, onViewCreated stops early and shows a no-network
 * notice. Otherwise it sets up the grid, the refresh header and the retry tip, then starts the
 * first request. getCategorys parses the JSON array response into categoryBeans, the same list the
 * adapter displays. It reports back through the handler: message 0 ends the refresh and redraws
 * the list, and LOAD_ERROR ends it and shows the failure panel.
 */
package com.midanix.keyboard.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velnenor.utils.Logger;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.midanix.keyboard.model.bean.CategoryBean;
import com.midanix.keyboard.model.http.HttpX;
import com.midanix.keyboard.model.http.IRequestCallback;
import com.midanix.keyboard.model.http.Method;
import com.midanix.keyboard.model.http.Params;
import com.midanix.keyboard.ui.adapter.ThemeCategoryAdapter;
import com.midanix.keyboard.util.Utils;

import girly.keyboard.by.ticktock.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeCategoryFragment extends Fragment  {
    private RecyclerView rvCategory;
    private RelativeLayout loadingFailedContainer;
    private LinearLayout loadingFailedTip;
    private ThemeCategoryAdapter adapter;
    private final String TAG = ThemeCategoryFragment.class.getSimpleName();
    /**
     * The adapter, the refresh handler and the response parser all work on this list, which is
     * cleared and refilled in place and never reassigned.
     */
    private List<CategoryBean> categoryBeans = new ArrayList<>();
    private TwinklingRefreshLayout refreshLayout;
    /**
     * The handler's code for a failed load; code 0 means success.
     */
    private final int LOAD_ERROR = 2;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme_category, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvCategory = (RecyclerView) view.findViewById(R.id.recycler_view_category);
        if (!Utils.isNetworkAvailable(getContext())) {
            // When offline at creation, the grid is hidden and nothing else is set up, so no
            // request is made until the view is built again.
            rvCategory.setVisibility(View.INVISIBLE);
            view.findViewById(R.id.network_not_available).setVisibility(View.VISIBLE);
            return;
        }

        // Screens at least 600dp wide get two columns and narrower ones get one; for example,
        // 720dp gives 2 and 360dp gives 1.
        int cols = Utils.getScreenWidthDp(getActivity()) >= 600 ? 2 : 1;
        rvCategory.setLayoutManager(new GridLayoutManager(getContext(), cols));
        adapter = new ThemeCategoryAdapter(getContext(), categoryBeans);
        rvCategory.setAdapter(adapter);
        // use the refresh
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refresh_theme_category);
        ProgressLayout headView = new ProgressLayout(getContext());
        headView.setColorSchemeResources(R.color.girly_red);
        refreshLayout.setHeaderView(headView);
        // whether support overscroll
        refreshLayout.setOverScrollRefreshShow(true);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {

                // Existing items are cleared and redrawn before the request, so the list is empty
                // while the new data loads.
                if (Utils.isNetworkAvailable(getContext())) {
                    categoryBeans.clear();
                    adapter.notifyDataSetChanged();
                    getCategorys();
                } else {
                    Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
                    // No request is started on this path, so the refresh must be ended here or the
                    // header keeps spinning.
                    refreshLayout.finishRefreshing();
                }
            }
        });

        // Only pull-down refresh is used; loading more at the bottom is turned off.
        refreshLayout.setEnableLoadmore(false);
        // Handler messages are processed only after onViewCreated returns, so
        // loadingFailedContainer is assigned below before any LOAD_ERROR from this request is
        // handled.
        getCategorys();

        loadingFailedContainer = (RelativeLayout) view.findViewById(R.id.loading_failed_container);
        loadingFailedTip = (LinearLayout) view.findViewById(R.id.loading_failed_tip);

        loadingFailedTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  hide the loading failed ui
                loadingFailedContainer.setVisibility(View.INVISIBLE);
                // Hiding the panel and calling getCategorys again retries the load without a pull
                // gesture.
                getCategorys();
            }
        });
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Request callbacks reach the views through this handler, using the message codes 0 and
     * LOAD_ERROR.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    refreshLayout.finishRefreshing();
                    adapter.notifyDataSetChanged();
                    break;
                case LOAD_ERROR:
                    //  show the loading failed ui
                    refreshLayout.finishRefreshing();
                    loadingFailedContainer.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * get theme category
     */
    void getCategorys() {
        // The query parameters are fixed values sent with every request.
        Params params = new Params();
        params.put("bundle_id", "bundle_001");
        params.put("version", "2.5");
        // The base address is set again on each call, before the relative path is requested.
        HttpX.init("http://api.sampleapps.example");
        HttpX.requestAsync(Method.GET, "/keyboard/category", params, new IRequestCallback() {
            @Override
            public void onError(String msg) {
                Logger.e(TAG, msg);
                handler.sendEmptyMessage(LOAD_ERROR);
            }

            @Override
            public void onResponse(String request, int status, String data) {

                // Clearing first drops the results of any earlier request, so a repeated call
                // leaves only one copy of each category.
                categoryBeans.clear();
                try {
                    JSONArray jsonArray = new JSONArray(data);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonTheme = jsonArray.getJSONObject(i);
                        CategoryBean bean = new CategoryBean();
                        // A missing key leaves that bean field unset instead of failing the parse.
                        if (jsonTheme.has("id")) {
                            bean.setId(jsonTheme.getString("id"));
                        }
                        if (jsonTheme.has("tag")) {
                            bean.setTag(jsonTheme.getString("tag"));
                        }
                        if (jsonTheme.has("cover_url")) {
                            bean.setCoverUrl(jsonTheme.getString("cover_url"));
                        }
                        categoryBeans.add(bean);
                        // The success message is sent once, after the last element is added; for
                        // example, with 3 elements it goes out when i is 2.
                        if (i == jsonArray.length() - 1) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                    Logger.i(TAG,"request for:"+request+"  \ngot:"+data);

                } catch (JSONException e) {
                    // A malformed body, or an element that is not an object, ends the loop. Any
                    // beans added before that stay in the list while the error panel is shown.
                    Logger.e(TAG,"request for:"+request+"  \ngot:"+data);
                    handler.sendEmptyMessage(LOAD_ERROR);
                }
            }
        });
    }
}
