/*
 * Shows one keyboard theme passed in through the launching intent, with a swipeable pager of its
 * preview images and a two-column grid of related themes fetched from the server. onCreate
 * validates the theme, builds the pager header, hands that header to the grid adapter, then starts
 * the related-themes request. The request callback fills the shared mRelatedThemes list and posts
 * messages to a main-looper Handler, which refreshes the grid, the "no more" hint or the failure
 * panel. The bottom button either applies an installed theme or counts a download and opens the
 * market page, and grid scrolling can swap its click action to "scroll to top".
 */
package com.midanix.keyboard.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenor.utils.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.common.android.analyticscenter.AnalyticsManager;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.menny.android.velnenor.AnyApplication;
import com.midanix.keyboard.model.bean.ThemeBean;
import com.midanix.keyboard.model.http.HttpHelper;
import com.midanix.keyboard.model.http.HttpX;
import com.midanix.keyboard.model.http.IRequestCallback;
import com.midanix.keyboard.model.http.Method;
import com.midanix.keyboard.model.http.Params;
import com.midanix.keyboard.ui.adapter.ThemePreviewAdapter;
import com.midanix.keyboard.ui.adapter.ThemePreviewPageAdapter;
import com.midanix.keyboard.util.Utils;

import girly.keyboard.by.ticktock.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Theme preview activity
 */
public class ThemePreviewActivity extends MyBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, okhttp3.Callback {

    private final String TAG = "ThemePreviewActivity";
    /**
     * Boolean extra set to true on the MainActivity intent when an already installed theme is
     * applied.
     */
    public static final String KEY_APPLY = "key_apply";

    private RelativeLayout ll_download;
    private LinearLayout loadingFailedTip;
    private RelativeLayout loadingFailedContainer;
    private ThemePreviewAdapter mThemePreviewAdapter;

    private TextView tv_download;
    /**
     * screenEvent comes from the "key_event" extra; downloadEvent is mapped from it in
     * getThemeBean and stays null for any other value.
     */
    private String screenEvent, downloadEvent;

    private ThemeBean theme = null;
    /**
     * The same list instance is given to the grid adapter, so the request callback clears and
     * refills it in place rather than replacing it.
     */
    private ArrayList<ThemeBean> mRelatedThemes = new ArrayList<>();

    private ViewPager viewPager;
    private LinearLayout dotContainer;

    private ThemePreviewPageAdapter adapter;
    /**
     * One inflated page per preview URL, built once in initHeader and handed to the pager adapter.
     */
    private View[] views;
    private int currentPage = 0;

    private View mHeader;
    /**
     * Number of preview images, which is also the number of pages and pagination dots.
     */
    private int size;
    /**
     * Decided at the end of initHeader and read afterwards by onCreate and onClick to choose
     * between applying and downloading.
     */
    private boolean isInstalled = false;
    private LayoutInflater inflater;

    private TextView noMoreHint;

    private final int LOAD_ERROR = 2;
    /**
     * Bound to the main looper so the network callback can trigger view updates by message instead
     * of touching views directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent only after the last JSON entry is parsed, so the grid redraws once per
                // response.
                case 1:
                    if (mThemePreviewAdapter != null) {
                        mThemePreviewAdapter.notifyDataSetChanged();
                    }
                    break;

                // Sent from the finally block after every response, including a JSON parse
                // failure, to toggle the header hint by whether any related theme survived.
                case 0:
                    if (mRelatedThemes.size() > 0) {
                        noMoreHint.setVisibility(View.GONE);
                    } else {
                        noMoreHint.setVisibility(View.VISIBLE);
                    }
                    break;
                // Sent by the request's error callback; the panel is hidden again when its tip is
                // tapped to retry.
                case LOAD_ERROR:
                    loadingFailedContainer.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_preview);

        // getThemeBean also sets screenEvent and downloadEvent as a side effect, so it must run
        // before onResume sends its analytics event.
        theme = getThemeBean();
        if (theme == null) {
            Log.e(TAG, "Argument theme bean is null, this should not happen!!");
            finish();
            return;
        } else if (theme.getPreviewUrls() == null || theme.getPreviewUrls().length <= 0 || (theme.getPreviewUrls().length == 1 && TextUtils.isEmpty(theme.getPreviewUrls()[0]))) {
            Log.e(TAG, "Argument theme bean is not null, but no preview image exists!!");
            finish();
            return;
        }

        // initHeader must come first: it creates mHeader for the grid adapter and sets
        // isInstalled, which the button label check below depends on.
        initHeader(theme);
        initRecycleView();
        getRelatedThemes(theme);

        tv_download = (TextView) findViewById(R.id.preview_download_tv);
        if (isInstalled) {
            tv_download.setText(R.string.apply);
            findViewById(R.id.download_icon).setVisibility(View.GONE);
        }

        ll_download = (RelativeLayout) findViewById(R.id.preview_download);
        ll_download.setOnClickListener(this);

        findViewById(R.id.back_button).setOnClickListener(this);
    }

    private void initHeader(ThemeBean theme) {
        Log.i(TAG, "preview theme:" + theme.toString());
        inflater = LayoutInflater.from(this);
        mHeader = inflater.inflate(R.layout.theme_preview_header, null);

        viewPager = (ViewPager) mHeader.findViewById(R.id.pager_theme_preview);
        dotContainer = (LinearLayout) mHeader.findViewById(R.id.dots_container);
        noMoreHint = (TextView) mHeader.findViewById(R.id.no_more_hint);

        // Names longer than eight characters are cut, e.g. a 12-character name becomes its first 8
        // characters plus "...".
        String title = theme.getName().length() > 8 ? theme.getName().substring(0, 8) + "..." : theme.getName();
        ((TextView) findViewById(android.support.v4.R.id.title)).setText(title);

        size = theme.getPreviewUrls().length;

        // init dots
        int dotWidth = Utils.dip2px(8);
        LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(dotWidth, dotWidth);
        // One LayoutParams instance is shared by every dot, so all dots get the same size and
        // start margin.
        ps.setMarginStart(dotWidth);

        for (int i = 0; i < size; i++) {
            ImageView imView = new ImageView(this);
            imView.setImageResource(R.drawable.pagination);
            imView.setLayoutParams(ps);
            // Only the dot for the current page is enabled; onPageSelected keeps this true as
            // pages change.
            imView.setEnabled(i == currentPage);
            dotContainer.addView(imView);
        }

        // init pager
        int padding = Utils.dip2px(Utils.getFloatDimen(ThemePreviewActivity.this, R.dimen.preview_pager_padding) / 2);
        int width = Utils.getScreenWidth(ThemePreviewActivity.this) - 2 * padding;
        // Pages use a 5:8 width-to-height ratio, e.g. a 1000 px wide page becomes 1600 px tall.
        int height = width * 8 / 5;

        viewPager.setPageMargin(Utils.dip2px(Utils.getFloatDimen(ThemePreviewActivity.this, R.dimen.preview_pager_margin)));
        viewPager.setClipToPadding(false);
        viewPager.setPadding(padding, 0, padding, 0);
        viewPager.getLayoutParams().height = height;

        views = new View[size];
        for (int i = 0; i < size; i++) {
            View view = inflater.inflate(R.layout.list_item_pager, null);
            ImageView imgItemPager = (ImageView) view.findViewById(R.id.img_item_pager);
            // Each image takes the pager's computed height so the fitted preview fills the page.
            imgItemPager.getLayoutParams().height = viewPager.getLayoutParams().height;
            // Preview URLs in the bean are paths that are joined onto the API host here.
            String url = "http://keyboard-api.example" + theme.getPreviewUrls()[i];
            RequestOptions options = (new RequestOptions()).fitCenter().placeholder(R.drawable.img_themeinfo_preload).transform(new RoundedCorners(10));
            Glide.with(this).load(url).apply(options).into(imgItemPager);
            views[i] = view;
        }
        adapter = new ThemePreviewPageAdapter(views);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(currentPage);
        // Allowing as many offscreen pages as there are previews keeps every page attached, so
        // images are not reloaded on swipes.
        viewPager.setOffscreenPageLimit(size);
        dotContainer.getChildAt(currentPage).setEnabled(true);

        // Touches on the area around the pager are forwarded to it, so swiping anywhere in that
        // area turns pages.
        mHeader.findViewById(R.id.ll_preview).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });

        // Checked against the theme's package name; onCreate reads this right after initHeader
        // returns.
        isInstalled = Utils.isThemeInstalled(this, theme.getPkgName());
    }

    private void initRecycleView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_theme_preview);
        recyclerView.removeAllViews();
        // The header view is passed to the adapter so the pager scrolls as part of the grid.
        mThemePreviewAdapter = new ThemePreviewAdapter(this, mRelatedThemes, mHeader);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mThemePreviewAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // 查找第一条完全显示的item
                int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
                // Once the first fully visible item is past the second position, the button turns
                // grey and scrolls the grid back to the top instead of downloading; scrolling back
                // restores the pink tint and onClick.
                if(pos > 1){
                    ll_download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rv.scrollToPosition(0);
                        }
                    });
                    Utils.setTint(ll_download.getBackground(), Color.parseColor("#d5d5d5"));
                }else{
                    ll_download.setOnClickListener(ThemePreviewActivity.this);
                    Utils.setTint(ll_download.getBackground(), Color.parseColor("#FC598F"));
                }
            }
        });

        TwinklingRefreshLayout mRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_theme_new);
        ProgressLayout headerView = new ProgressLayout(this);
        headerView.setColorSchemeResources(R.color.girly_red);
        mRefreshLayout.setHeaderView(headerView);
        mRefreshLayout.setOverScrollRefreshShow(true);
        // Pull-to-refresh and load-more are both switched off; the layout is kept only for its
        // overscroll behaviour.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadmore(false);
        loadingFailedContainer = (RelativeLayout) findViewById(R.id.loading_failed_container);
        loadingFailedTip = (LinearLayout) findViewById(R.id.loading_failed_tip);
        loadingFailedTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the failure panel before retrying; a second failure shows it again through
                // the handler.
                loadingFailedContainer.setVisibility(View.INVISIBLE);
                getRelatedThemes(theme);
            }
        });
    }

    private ThemeBean getThemeBean() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return null;
        }

        // The switch on the next line needs a non-null string, so callers are expected to always
        // pass "key_event".
        screenEvent = bundle.getString("key_event");
        switch (screenEvent) {
            case "skin_recommend_":
                downloadEvent = "skinCT_recommend_";
                break;
            case "skin_recent_":
                downloadEvent = "skinCT_recent_";
                break;
            case "skin_hot_":
                downloadEvent = "skinCT_hot_";
                break;
            case "skin_cate_":
                downloadEvent = "skinCT_cate_";
                break;
        }

        // Anything other than a ThemeBean under this key yields null, which makes onCreate log and
        // finish.
        Serializable skObj = bundle.getSerializable("key_theme_preview");
        if (skObj instanceof ThemeBean) {
            return (ThemeBean) skObj;
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen event name is the event prefix followed by the theme's project code.
        if (!TextUtils.isEmpty(screenEvent)) {
            AnalyticsManager.getInstance(ThemePreviewActivity.this).sendScreenEvent(screenEvent + theme.getPrjCode());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageSelected(int position) {
        // Exactly one dot ends up enabled, the one whose index matches the selected page.
        for (int i = 0; i < size; i++) {
            dotContainer.getChildAt(i).setEnabled(position == i);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.preview_download:
                // Without a package name the theme can be neither applied nor found in the market,
                // so the click does nothing.
                if (TextUtils.isEmpty(theme.getPkgName())) {
                    Log.d(TAG, "pkgName of theme is empty!!");
                    break;
                }
                if (isInstalled) {
                    // Enables the installed theme by its UUID, then opens MainActivity flagged to
                    // apply it.
                    AnyApplication.getKeyboardThemeFactory(getApplicationContext()).setAddOnEnabled(theme.getThemeUuid(), true);
                    startActivity((new Intent(this, MainActivity.class)).putExtra(KEY_APPLY, true));
                } else {
                    // The download event is sent before the count request and the market launch,
                    // whether or not a project code exists.
                    AnalyticsManager.getInstance(ThemePreviewActivity.this).sendScreenEvent(downloadEvent + theme.getPrjCode());
                    String url = "/keyboard/add_downloads/";
                    String param = "prj_code";
                    if (!TextUtils.isEmpty(theme.getPrjCode())) {

                        // Builds the API host plus the add-downloads path with the project code as
                        // the prj_code query parameter; this activity itself receives the OkHttp
                        // callbacks.
                        final String countDownloadUrl = String.format("%s%s?%s=%s", "http://keyboard-api.example", url, param, theme.getPrjCode());
                        Log.d(TAG, "countDownloadUrl:" + countDownloadUrl);
                        HttpHelper.GET.start(countDownloadUrl, this);
                    } else {
                        Log.e(TAG, "Prj_code is empty, please contact with backend!!!");
                    }

                    // The market opens even when the download count could not be sent.
                    Utils.toMarket(this, theme.getPkgName());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e(TAG, "Response of post isFailure : " + e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The download count response is only logged; reading the body consumes it.
        Log.d(TAG, "Response : " + response.toString() + "\nResponse body : " + response.body().string());
    }

    /**
     * Requests themes related to the given theme's package name; results arrive asynchronously and
     * are delivered to the UI only through mHandler.
     */
    void getRelatedThemes(ThemeBean theme) {
        Params args = new Params();
        args.put("bundle_id", "bundle_001");
        args.put("version", "2.5");
        args.put("theme", theme.getPkgName());

        // Sets the base host before every request, so the relative path below resolves against it.
        HttpX.init("http://keyboard-api.example");
        HttpX.requestAsync(Method.GET, "/keyboard/related", args, new IRequestCallback() {
            @Override
            public void onError(final String error) {
                Logger.e(TAG, error);
                mHandler.sendEmptyMessage(LOAD_ERROR);
                return;
            }

            @Override
            public void onResponse(final String url, int code, final String result) {
                // Clearing first means a retry or a repeated response replaces the old results
                // rather than appending to them.
                mRelatedThemes.clear();
                try {
                    // name, desc and cover_url are read with getString and must exist, or a
                    // JSONException ends parsing; every other field is optional and checked with
                    // has first.
                    JSONArray ja = new JSONArray(result);
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject j = ja.getJSONObject(i);
                        ThemeBean tb = new ThemeBean();
                        tb.setName(j.getString("name"));
                        tb.setDesc(j.getString("desc"));
                        if (j.has("tags")) {
                            JSONArray jar = j.getJSONArray("tags");
                            tb.setTags(new String[jar.length()]);
                            for (int k = 0; k < tb.getTags().length; k++) {
                                tb.getTags()[k] = jar.getString(k);
                            }
                        }
                        tb.setCoverUrl(j.getString("cover_url"));
                        if (j.has("preview_urls")) {
                            // Preview URLs arrive as one string separated by semicolons, e.g.
                            // "a.png;b.png" gives two entries.
                            String[] urls = j.getString("preview_urls").split(";");
                            tb.setPreviewUrls(new String[urls.length]);
                            for (int k = 0; k < tb.getPreviewUrls().length; k++) {
                                tb.getPreviewUrls()[k] = urls[k];
                            }
                        }
                        if (j.has("recommend_cover_url")) {
                            tb.setRecommendCoverUrl(j.getString("recommend_cover_url"));
                        }
                        if (j.has("downloads")) {
                            tb.setHot(j.getString("downloads"));
                        }
                        if (j.has("id")) {
                            tb.setId(j.getString("id"));
                        }
                        if (j.has("bundle_id")) {
                            // The server's bundle_id becomes the package name used for the
                            // installed check and for the market.
                            tb.setPkgName(j.getString("bundle_id"));
                        }
                        if (j.has("theme_uuid")) {
                            tb.setThemeUuid(j.getString("theme_uuid"));
                        }
                        if (j.has("prj_code")) {
                            tb.setPrjCode(j.getString("prj_code"));
                        }

                        // Themes already installed on the device are left out of the related list.
                        if (!Utils.isThemeInstalled(ThemePreviewActivity.this, tb.getPkgName())) {
                            mRelatedThemes.add(tb);
                        }
                        // The redraw message is posted after the last entry, so an empty array
                        // never triggers it; only the hint update in finally runs.
                        if (i == ja.length() - 1) {
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                    Logger.i(TAG, "request for:" + url + "  \ngot:" + result);
                } catch (JSONException e) {
                    Logger.e(TAG, "request for:" + url + "  \ngot:" + result);
                } finally {
                    // Runs whether parsing succeeded or not, so the hint reflects however many
                    // themes were added before any error.
                    mHandler.sendEmptyMessage(0);
                }
            }
        });

    }

}
