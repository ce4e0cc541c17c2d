/*
 * Shows keyboard themes as a swipeable carousel of recommended themes, with page dots, above a
 * two-column grid of recent themes loaded page by page. onViewCreated builds the header and grid
 * and starts both HTTP requests. Their callbacks parse JSON arrays into ThemeBean lists that the
 * adapters share, then post message codes to the handler so the views are changed there. Code 0
 * builds the carousel, code 1 ends a refresh and moves the page counter on, and LOAD_ERROR shows
 * the retry panel. Pull-to-refresh and the retry tip clear this state and send both requests
 * again.
 */
package com.midanix.keyboard.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velnenor.utils.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.midanix.keyboard.model.bean.ThemeBean;
import com.midanix.keyboard.model.http.HttpX;
import com.midanix.keyboard.model.http.IRequestCallback;
import com.midanix.keyboard.model.http.Method;
import com.midanix.keyboard.model.http.Params;
import com.midanix.keyboard.ui.adapter.RecommendPageAdapter;
import com.midanix.keyboard.ui.adapter.ThemeNewAdapter;
import com.midanix.keyboard.util.Utils;

import girly.keyboard.by.ticktock.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeNewFragment extends Fragment {

    private final String TAG = "ThemeNewFragment";
    private LayoutInflater inflater;
    private RecommendPageAdapter recommendPageAdapter;
    private RecyclerView recyclerView;
    private ViewPager viewPager;
    private List<ImageView> imageViews;
    private LinearLayout dotsContainer;
    private LinearLayout loadingFailedTip;
    private RelativeLayout loadingFailedContainer;
    private TwinklingRefreshLayout refreshLayout;
    private ThemeNewAdapter themeNewAdapter;
    /**
     * Page number sent with the next recent-themes request; it starts at 1, goes back to 1 on
     * refresh and goes up by one each time the handler gets code 1.
     */
    private int page = 1;
    /**
     * Index of the carousel page shown first, and of the dot enabled with it.
     */
    private int currentPage = 0;
    /**
     * Number of recommended themes, and so of dots; the page listener loops over this many dot
     * children.
     */
    private int recommendSize;
    /**
     * True during a pull-to-refresh, so the recent callback keeps its response even when the
     * adapter is flagged as having no more items.
     */
    private boolean isRefreshing = false;
    private View header;
    /**
     * True while the handler builds the carousel; the recommend callback drops any response that
     * arrives in that time.
     */
    private boolean isInitHeader = false;
    private List<ThemeBean> recommendedThemes = new ArrayList<>();
    private List<ThemeBean> recentThemes = new ArrayList<>();

    /**
     * Handed to ThemeNewAdapter; each load() call requests the page number currently held in page.
     */
    private ThemeNewAdapter.OnLoad onLoad = new ThemeNewAdapter.OnLoad() {
        @Override
        public void load() {
            getRecentTheme();
        }
    };

    private final int LOAD_ERROR = 2;
    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that constructs
     * the fragment. Network callbacks send codes here instead of touching views themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted after the last recommended theme is parsed.
                case 0:
                    if (getContext() == null) {
                        break; // the screen was left before the answer came
                    }
                    isInitHeader = true;
                    initHeader();
                    break;
                case 1:
                    refreshLayout.finishRefreshing();
                    isRefreshing = false;
                    // Pages hold 10 items, so for page 2 positions 11 through 20 are marked
                    // changed. After that, page becomes 3 for the next load.
                    themeNewAdapter.notifyItemRangeChanged((page - 1) * 10 + 1, 10);
                    page++;
                    break;
                case LOAD_ERROR:
                    refreshLayout.finishRefreshing();
                    isRefreshing = false;
                    // The retry panel is shown; its tip re-sends both requests.
                    loadingFailedContainer.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds one dot and one rounded image page per recommended theme, sizes and pads the
     * ViewPager, and links page changes to the dots. Runs only from handler code 0.
     */
    private void initHeader() {
        int dotWidth = Utils.dip2px(8);
        LinearLayout.LayoutParams dotsLayoutParams =
                new LinearLayout.LayoutParams(dotWidth, dotWidth);
        dotsLayoutParams.setMarginStart(dotWidth);
        recommendSize = recommendedThemes.size();
        // Middle index: 5 themes give 2, and 4 themes also give 2.
        currentPage = (recommendSize) >> 1;
        //生成对应数量的小圆点，并将其添加到小圆点容器里
        for (int i = 0; i < recommendSize; ++i) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.pagination);
            imageView.setLayoutParams(dotsLayoutParams);
            // Only the dot at currentPage starts enabled; onPageSelected moves the enabled state
            // after that.
            imageView.setEnabled(i == currentPage);
            dotsContainer.addView(imageView);
        }

        imageViews = new ArrayList<>();
        //生成对应数量的Item，并加载相应的图片
        for (final ThemeBean theme : recommendedThemes) {
            ImageView imageView = new ImageView(getContext());
            // The server gives a relative path, which is joined to the API host here.
            String url = "http://keyboard-api.example" + theme.getRecommendCoverUrl();
            RequestOptions requestOptions =
                    new RequestOptions().fitCenter().placeholder(R.drawable.img_recommend_preload).transform(new RoundedCorners(10));
            Glide.with(getContext()).load(url).apply(requestOptions).into(imageView);
            imageViews.add(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startThemePreview(getContext(), theme,"skin_recommend_");
                }
            });
        }
        recommendPageAdapter = new RecommendPageAdapter(imageViews);
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        int padding = Utils.dip2px(Utils.getFloatDimen(getContext(), R.dimen.new_recommend_pager_padding));
        // Keeps a 542:298 ratio for the visible page width. For example, a 1080 px screen with 40
        // px padding gives 1000 * 298 / 542 = 549 after integer division.
        layoutParams.height = (Utils.getScreenWidth(getActivity()) - 2 * padding) * 298 / 542;
        // Turning off padding clipping lets the neighbouring pages show in the side padding.
        viewPager.setClipToPadding(false);
        viewPager.setPadding(padding, 0, padding, 0);
        viewPager.setPageMargin(Utils.dip2px(Utils.getFloatDimen(getContext(), R.dimen.new_recommend_pager_margin)));
        viewPager.setAdapter(recommendPageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Enables only the dot whose index matches the selected page.
                for (int i = 0; i < recommendSize; ++i) {
                    dotsContainer.getChildAt(i).setEnabled(position == i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(currentPage);
        // A limit equal to the page count keeps every page alive, so images are not loaded again
        // while swiping.
        viewPager.setOffscreenPageLimit(recommendSize);
        // Touches anywhere in the header are sent on to the ViewPager, and parents are told not to
        // intercept them, so a swipe there moves the carousel instead of scrolling the list.
        header.findViewById(com.common.android.R.id.ll_header).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                viewPager.requestDisallowInterceptTouchEvent(true);
                return viewPager.dispatchTouchEvent(event);
            }
        });
        // Lets later recommend responses, such as those after a refresh, rebuild the header.
        isInitHeader = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When offline the method returns before any field is set or request sent, so only the
        // no-network notice is shown.
        if (!Utils.isNetworkAvailable(getContext())) {
            view.findViewById(R.id.refresh_theme_new).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.network_not_available).setVisibility(View.VISIBLE);
            return;
        }
        inflater = LayoutInflater.from(getContext());
        // The header comes from its own layout and is handed to the adapter along with the recent
        // list, which the callbacks change in place.
        header = LayoutInflater.from(getContext()).inflate(R.layout.list_header_new, null);
        viewPager = header.findViewById(R.id.viewPager_header);
        dotsContainer = header.findViewById(R.id.dots_container_header);
        recyclerView = view.findViewById(R.id.recycler_view_new);
        themeNewAdapter = new ThemeNewAdapter(getContext(), recentThemes, onLoad, header);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(themeNewAdapter);
        getRecommendedTheme();
        getRecentTheme();
        refreshLayout = view.findViewById(R.id.refresh_theme_new);
        final ProgressLayout progressLayout = new ProgressLayout(getContext());
        progressLayout.setColorSchemeResources(R.color.girly_red);
        refreshLayout.setHeaderView(progressLayout);
        refreshLayout.setOverScrollRefreshShow(true);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Resets paging and the no-more flag, empties both lists and removes the old pages
                // and dots, so the rebuilt header does not repeat dots and the first recent page
                // replaces the grid.
                if (Utils.isNetworkAvailable(getContext())) {
                    isRefreshing = true;
                    recentThemes.clear();
                    recommendedThemes.clear();
                    themeNewAdapter.setNoMore(false);
                    page = 1;
                    viewPager.removeAllViews();
                    dotsContainer.removeAllViews();
                    themeNewAdapter.notifyDataSetChanged();
                    getRecommendedTheme();
                    getRecentTheme();
                } else {
                    Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
                    // Offline: the spinner is stopped at once and nothing is cleared.
                    refreshLayout.finishRefreshing();
                }
            }
        });
        // The refresh layout's own load-more is off; more pages are loaded through onLoad.
        refreshLayout.setEnableLoadmore(false);

        loadingFailedContainer = view.findViewById(R.id.loading_failed_container);
        loadingFailedTip = view.findViewById(R.id.loading_failed_tip);

        loadingFailedTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the failure panel and sends both requests again.
                loadingFailedContainer.setVisibility(View.INVISIBLE);
                getRecentTheme();
                getRecommendedTheme();
            }
        });
    }

    /**
     * 获取推荐主题
     */
    void getRecommendedTheme() {
        // Sends the GET and fills recommendedThemes in its callback. Code 0 goes to the handler
        // only after the last array element parses, so an empty array or a parse failure leaves
        // the carousel unbuilt. Errors are only logged here; the retry panel is not shown.
        Params param = new Params();
        param.put("bundle_id", "bundle_001");
        param.put("version", "2.5");
        HttpX.init("http://keyboard-api.example");
        HttpX.requestAsync(Method.GET, "/keyboard/recommend", param, new IRequestCallback() {
            @Override
            public void onError(String e) {
                Logger.e(TAG, e);
            }

            @Override
            public void onResponse(String root, int status, String content) {
                // Ignored while initHeader is still using the list, so the list is not cleared
                // under it.
                if (isInitHeader) {
                    return;
                }
                recommendedThemes.clear();
                try {
                    // Every element must have name, desc and cover_url. If one is missing, a
                    // JSONException ends the loop and the themes read so far stay in the list.
                    JSONArray jsonArray = new JSONArray(content);
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        ThemeBean theme = new ThemeBean();
                        theme.setName(json.getString("name"));
                        theme.setDesc(json.getString("desc"));
                        if (json.has("tags")) {
                            JSONArray tagsArray = json.getJSONArray("tags");
                            theme.setTags(new String[tagsArray.length()]);
                            for (int j = 0; j < theme.getTags().length; ++j) {
                                theme.getTags()[j] = tagsArray.getString(j);
                            }
                        }
                        theme.setCoverUrl(json.getString("cover_url"));
                        if (json.has("preview_urls")) {
                            // preview_urls is one semicolon-separated string; "a.png;b.png" gives
                            // two entries.
                            String[] previewUrls = json.getString("preview_urls").split(";");
                            theme.setPreviewUrls(new String[previewUrls.length]);
                            for (int j = 0; j < theme.getPreviewUrls().length; ++j) {
                                theme.getPreviewUrls()[j] = previewUrls[j];
                            }
                        }
                        if (json.has("recommend_cover_url")) {
                            theme.setRecommendCoverUrl(json.getString("recommend_cover_url"));
                        }
                        if (json.has("downloads")) {
                            theme.setHot(json.getString("downloads"));
                        }
                        if (json.has("id")) {
                            theme.setId(json.getString("id"));
                        }
                        if (json.has("bundle_id")) {
                            theme.setPkgName(json.getString("bundle_id"));
                        }
                        if (json.has("theme_uuid")) {
                            theme.setThemeUuid(json.getString("theme_uuid"));
                        }
                        if (json.has("prj_code")) {
                            theme.setPrjCode(json.getString("prj_code"));
                        }
                        recommendedThemes.add(theme);
                        if (i == jsonArray.length() - 1) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                    Logger.i(TAG, "request for:" + root + "  \ngot:" + content);
                } catch (JSONException e) {
                    Logger.e(TAG, "request for:" + root + "  \ngot:" + content);
                }
            }
        });
    }

    /**
     * Requests the recent themes for the current page and adds them to recentThemes. The handler
     * then gets code 1 on success or an empty page, and LOAD_ERROR on a network or parse failure.
     */
    void getRecentTheme() {
        Params param = new Params();
        param.put("bundle_id", "bundle_001");
        param.put("version", "2.5");
        param.put("page", String.valueOf(page));
        HttpX.init("http://keyboard-api.example");
        HttpX.requestAsync(Method.GET, "/keyboard/recent", param, new IRequestCallback() {
            @Override
            public void onError(String e) {
                Logger.e(TAG, e);
                handler.sendEmptyMessage(LOAD_ERROR);
            }

            @Override
            public void onResponse(String root, int status, String content) {
                // Once the last page has been reached, responses are dropped unless a refresh has
                // reset the flag.
                if (!isRefreshing && themeNewAdapter.isNoMore()) {
                    return;
                }
                // Page 1 replaces the list instead of adding to it.
                if (page == 1) {
                    recentThemes.clear();
                }
                try {
                    JSONArray jsonArray = new JSONArray(content);
                    // A page of fewer than 10 items is taken as the last one. For example, 7 items
                    // are still added and noMore is set.
                    if (jsonArray.length() < 10) {
                        themeNewAdapter.setNoMore(true);
                    }
                    // An empty page still sends code 1, so the refresh spinner stops.
                    if (jsonArray.length() == 0) {
                        handler.sendEmptyMessage(1);
                    } else {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            ThemeBean theme = new ThemeBean();
                            theme.setName(json.getString("name"));
                            theme.setDesc(json.getString("desc"));
                            if (json.has("tags")) {
                                JSONArray tagsArray = json.getJSONArray("tags");
                                theme.setTags(new String[tagsArray.length()]);
                                for (int j = 0; j < theme.getTags().length; ++j) {
                                    theme.getTags()[j] = tagsArray.getString(j);
                                }
                            }
                            theme.setCoverUrl(json.getString("cover_url"));
                            if (json.has("preview_urls")) {
                                String[] previewUrls = json.getString("preview_urls").split(";");
                                theme.setPreviewUrls(new String[previewUrls.length]);
                                for (int j = 0; j < theme.getPreviewUrls().length; ++j) {
                                    theme.getPreviewUrls()[j] = previewUrls[j];
                                }
                            }
                            if (json.has("recommend_cover_url")) {
                                theme.setRecommendCoverUrl(json.getString("recommend_cover_url"));
                            }
                            if (json.has("downloads")) {
                                theme.setHot(json.getString("downloads"));
                            }
                            if (json.has("id")) {
                                theme.setId(json.getString("id"));
                            }
                            if (json.has("bundle_id")) {
                                theme.setPkgName(json.getString("bundle_id"));
                            }
                            if (json.has("theme_uuid")) {
                                theme.setThemeUuid(json.getString("theme_uuid"));
                            }
                            if (json.has("prj_code")) {
                                theme.setPrjCode(json.getString("prj_code"));
                            }
                            recentThemes.add(theme);
                            if (i == jsonArray.length() - 1) {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }
                    Logger.i(TAG, "request for:" + root + "  \ngot:" + content);
                } catch (JSONException e) {
                    Logger.e(TAG, "request for:" + root + "  \ngot:" + content);
                    // Unlike the recommend path, a parse failure here shows the retry panel.
                    handler.sendEmptyMessage(LOAD_ERROR);
                }
            }
        });
    }
}
