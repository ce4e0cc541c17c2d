/*
 * Shows the server's hot keyboard themes in a two-column grid, ten per page. getHotThemes requests
 * the page held in page, and its callback parses the JSON array into ThemeBean objects. These are
 * appended to hotThemes, the list the adapter displays, and the callback then signals the handler
 * with message 0 on success or LOAD_ERROR on failure. The handler ends the refresh animation, then
 * either redraws the adapter range for that page and advances page, or shows the retry panel.
 * Pull-to-refresh resets page, the list and the adapter's no-more flag before fetching page 1
 * again, while the adapter's OnLoad hook and the retry tip fetch the current page.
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
import com.midanix.keyboard.model.bean.ThemeBean;
import com.midanix.keyboard.model.http.HttpX;
import com.midanix.keyboard.model.http.IRequestCallback;
import com.midanix.keyboard.model.http.Method;
import com.midanix.keyboard.model.http.Params;
import com.midanix.keyboard.ui.adapter.ThemeHotAdapter;
import com.midanix.keyboard.util.Utils;

import girly.keyboard.by.ticktock.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeHotFragment extends Fragment {
    private static final String TAG = "ThemeHotFragment";
    private RecyclerView rvHot;

    private ThemeHotAdapter adapter;
    private List<ThemeBean> hotThemes = new ArrayList<>();
    /**
     * One-based number of the next page to request; it only moves forward in the handler after a
     * successful parse, so a failed load asks for the same page again.
     */
    private int page = 1;
    private TwinklingRefreshLayout refreshLayout;

    /**
     * True only between a pull-to-refresh and its completion message; it lets that response
     * through even when the adapter has been marked as having no more data.
     */
    private boolean isRefreshing = false;
    private final int LOAD_ERROR = 2;
    private RelativeLayout loadingFailedContainer;
    private LinearLayout loadingFailedTip;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme_hot, container, false);
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that builds the fragment, so
     * the network callback's messages update the views on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // loading hot list complete or no more themes
                    refreshLayout.finishRefreshing();
                    isRefreshing = false;
                    // Redraws the ten slots of the page just loaded, e.g. page 3 covers positions
                    // 20 through 29.
                    adapter.notifyItemRangeChanged((page - 1) * 10, 10);
                    page++;
                    break;
                case LOAD_ERROR:
                    // loading failed
                    refreshLayout.finishRefreshing();
                    isRefreshing = false;
                    loadingFailedContainer.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Handed to the adapter so it can trigger a fetch of the page currently held in page.
     */
    private ThemeHotAdapter.OnLoad onLoad = new ThemeHotAdapter.OnLoad() {
        @Override
        public void load() {
            getHotThemes();
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvHot = (RecyclerView) view.findViewById(R.id.recycler_view_hot);

        // Without a network the grid is hidden and a notice shown, and nothing is fetched and no
        // refresh or retry handling is set up.
        if (!Utils.isNetworkAvailable(getContext())) {
            rvHot.setVisibility(View.INVISIBLE);
            view.findViewById(R.id.network_not_available).setVisibility(View.VISIBLE);
            return;
        }

        rvHot.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new ThemeHotAdapter(getContext(), hotThemes, onLoad);
        rvHot.setAdapter(adapter);

        refreshLayout =  (TwinklingRefreshLayout) view.findViewById(R.id.refresh_theme_hot);
        ProgressLayout header = new ProgressLayout(getContext());
        header.setColorSchemeResources(R.color.girly_red);
        refreshLayout.setHeaderView(header);
        refreshLayout.setOverScrollRefreshShow(true);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A refresh starts over from page 1 with an empty list and clears the no-more
                // flag, so paging can continue past where it stopped before.
                if (Utils.isNetworkAvailable(getContext())) {
                    isRefreshing = true;
                    page = 1;
                    hotThemes.clear();
                    adapter.setNoMore(false);
                    adapter.notifyDataSetChanged();
                    getHotThemes();
                } else {
                    Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
                    refreshLayout.finishRefreshing();
                }
            }
        });
        // Only pull-down refresh is driven by the layout; further pages come through the adapter's
        // OnLoad hook.
        refreshLayout.setEnableLoadmore(false);

        getHotThemes();

        loadingFailedContainer = (RelativeLayout) view.findViewById(R.id.loading_failed_container);
        loadingFailedTip = (LinearLayout) view.findViewById(R.id.loading_failed_tip);
        // Retry hides the failure panel and requests the same page, since page was not advanced on
        // failure.
        loadingFailedTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingFailedContainer.setVisibility(View.INVISIBLE);
                getHotThemes();
            }
        });
    }

    void getHotThemes() {
        Params params = new Params();
        params.put("bundle_id", "bundle_001");
        params.put("version", "2.5");
        params.put("page", String.valueOf(page));

        HttpX.init("https://theme-api.example");
        // Both outcomes report back only through the handler, which owns the UI updates and the
        // page counter.
        HttpX.requestAsync(Method.GET, "/keyboard/hot", params, new IRequestCallback() {
            @Override
            public void onError(String err) {
                Logger.e(TAG, err);
                handler.sendEmptyMessage(LOAD_ERROR);
            }

            @Override
            public void onResponse(String request, int respCode, String respString) {
                // Once the last page has been seen, a response that is not part of a refresh is
                // dropped without touching the list or page.
                if (!isRefreshing && adapter.isNoMore()) {
                    // data is no more, get out of here
                    return;
                }
                // The first page replaces whatever the list holds rather than appending to it.
                if (page == 1) {
                    hotThemes.clear();
                }
                // Size before this response's items are added, kept so a parse failure can drop
                // just the partial page.
                int start = hotThemes.size();
                try {
                    JSONArray array = new JSONArray(respString);
                    // A short page marks the end of the data, e.g. 7 items sets no-more and stops
                    // further page requests.
                    if (array.length() < 10) {
                        adapter.setNoMore(true);
                    }

                    // An empty array still needs one completion message, since the loop below
                    // sends it only after its last item.
                    if (array.length() == 0) {
                        handler.sendEmptyMessage(0);
                    }
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject object = array.getJSONObject(i);
                        ThemeBean themeBean = new ThemeBean();
                        // name, desc and cover_url are read with getString and throw JSONException
                        // when absent, which sends the load down the failure path; the other
                        // fields are read only if present.
                        themeBean.setName(object.getString("name"));
                        themeBean.setDesc(object.getString("desc"));

                        if (object.has("tags")) {
                            JSONArray tags = object.getJSONArray("tags");
                            themeBean.setTags(new String[tags.length()]);
                            for (int j = 0; j < themeBean.getTags().length; ++j) {
                                themeBean.getTags()[j] = tags.getString(j);
                            }

                        }

                        themeBean.setCoverUrl(object.getString("cover_url"));

                        if (object.has("preview_urls")) {
                            // Preview URLs arrive as one semicolon-separated string, e.g. "a;b"
                            // becomes two entries.
                            String[] previews = object.getString("preview_urls").split(";");
                            themeBean.setPreviewUrls(new String[previews.length]);
                            for (int j = 0; j < themeBean.getPreviewUrls().length; ++j) {
                                themeBean.getPreviewUrls()[j] = previews[j];
                            }
                        }

                        if (object.has("recommend_cover_url")) {
                            themeBean.setRecommendCoverUrl(object.getString("recommend_cover_url"));
                        }

                        if (object.has("downloads")) {
                            themeBean.setHot(object.getString("downloads"));
                        }

                        if (object.has("id")) {
                            themeBean.setId(object.getString("id"));
                        }

                        if (object.has("bundle_id")) {
                            themeBean.setPkgName(object.getString("bundle_id"));
                        }

                        if (object.has("theme_uuid")) {
                            themeBean.setThemeUuid(object.getString("theme_uuid"));
                        }

                        if (object.has("prj_code")) {
                            themeBean.setPrjCode(object.getString("prj_code"));
                        }

                        hotThemes.add(themeBean);

                        // Completion is signalled once, after the last item is added, so the
                        // handler sees the full page.
                        if (i == array.length() - 1) {
                            handler.sendEmptyMessage(0);
                        }
                    }

                    Logger.i(TAG, "request for:" + request + "  \ngot:" + respString);
                } catch (JSONException e) {
                    Logger.e(TAG, "request for:" + request + "  \ngot:" + respString);
                    hotThemes.subList(start, hotThemes.size()).clear(); // the retry asks for the page again
                    handler.sendEmptyMessage(LOAD_ERROR);
                }
            }
        });
    }
}
