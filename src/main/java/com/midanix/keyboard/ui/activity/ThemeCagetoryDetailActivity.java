/*
 * Shows a two-column grid of keyboard themes for one category tag taken from the launching intent,
 * fetched page by page from a remote endpoint. onCreate wires a pull-to-refresh layout and the
 * adapter, then requests the first page; the adapter's OnLoad callback asks for later pages, and
 * pull-to-refresh starts again from page 1. Each response is parsed into ThemeBean objects
 * appended to the shared themes list, and a Handler message then ends the refresh, notifies the
 * adapter and advances the page. The page counter, the isRefreshing flag and the adapter's no-more
 * flag together decide whether a response is applied.
 */
package com.midanix.keyboard.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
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
import com.midanix.keyboard.ui.adapter.ThemeCategoryDetailAdapter;
import com.midanix.keyboard.util.Utils;

import girly.keyboard.by.ticktock.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeCagetoryDetailActivity extends MyBaseActivity {
    private final String TAG = "ThemeCagetoryDetailActivity";
    private TwinklingRefreshLayout refreshLayout;

    private RecyclerView recyclerView;
    private String tag;
    private Toolbar toolbar;
    /**
     * Handed to the adapter at creation, then only cleared and appended to, never reassigned.
     */
    private List<ThemeBean> themes = new ArrayList<ThemeBean>();
    private ThemeCategoryDetailAdapter adapter;
    /**
     * True from a pull-to-refresh until its result is handled, so that response is applied even if
     * the adapter reports no more pages.
     */
    private boolean isRefreshing = false;
    /**
     * One-based number of the next page to request; only the handler advances it, after a result
     * is handled, so it also picks which adapter positions get notified.
     */
    private int page = 1;
    private final int LOAD_ERROR = 2;
    // Ends the refresh and shows the page that was just loaded (on LOAD_ERROR only ends the refresh).
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0){
                refreshLayout.finishRefreshing();
                isRefreshing=false;
                // Assumes ten items per page: while page is 3 this refreshes positions 20 to 29,
                // then page becomes 4 for the next request.
                adapter.notifyItemRangeChanged((page-1)*10,10);
                page++;
            }else if (msg.what==LOAD_ERROR){
                refreshLayout.finishRefreshing();
                isRefreshing=false;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_cagetory);
        initToolbar();
        Intent intent = getIntent();
        // Without a category tag, none of the list, adapter or refresh views are set up and no
        // request is made, so only the layout and toolbar show.
        if (intent==null){
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle==null){
            return;
        }
        tag = bundle.getString("key_theme_category");
        if (TextUtils.isEmpty(tag)){
            return;
        }
        getSupportActionBar().setTitle(tag);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_activity_category);
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        adapter = new ThemeCategoryDetailAdapter(this,themes,onLoad);
        recyclerView.setAdapter(adapter);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_theme_category_detail);
        ProgressLayout header = new ProgressLayout(this);
        header.setColorSchemeResources(R.color.girly_red);
        refreshLayout.setHeaderView(header);
        refreshLayout.setOverScrollRefreshShow(true);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // A refresh resets page, the no-more flag and the list before requesting, so the
                // reply is treated as a fresh first page; without network it only stops the
                // refresh animation.
                if (Utils.isNetworkAvailable(ThemeCagetoryDetailActivity.this)) {
                    page = 1;
                    isRefreshing = true;
                    adapter.setNoMore(false);
                    themes.clear();
                    adapter.notifyDataSetChanged();
                    getThemesByCategory();
                }else{
                    Toast.makeText(ThemeCagetoryDetailActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
                    refreshLayout.finishRefreshing();
                }
            }
        });
        // More pages come from the adapter's OnLoad callback rather than from the layout's own
        // load-more gesture.
        refreshLayout.setEnableLoadmore(false);
        getThemesByCategory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Toolbar home closes the activity; the superclass handler is still called
                // afterwards.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getThemesByCategory(){
        Params params = new Params();
        try {
            // The tag is URL-encoded as UTF-8, so a space becomes "+"; if encoding fails, no
            // request is sent and no handler message follows.
            params.put("tag", URLEncoder.encode(tag,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logger.e(TAG,e.getMessage());
            return;
        }
        params.put("bundle_id","bundle_001");
        params.put("page",String.valueOf(page));
        params.put("version","2.5");
        // The base address is set before every request; the GET then goes to /keyboard/tag with
        // the parameters built above.
        HttpX.init("http://keyboard-api.example");
        HttpX.requestAsync(Method.GET, "/keyboard/tag", params, new IRequestCallback() {
            @Override
            public void onError(String errorMsg) {
                Logger.e(TAG, errorMsg);
                // LOAD_ERROR only ends the refresh; page is not advanced, so the next load asks
                // for the same page again.
                handler.sendEmptyMessage(LOAD_ERROR);
            }

            @Override
            public void onResponse(String url, int statusCode, String content) {
                // Ignore further pages once the last one was reached, unless refreshing.
                if (!isRefreshing && adapter.isNoMore()) return;
                // On the first page, anything already in the list is dropped before the new items
                // are added.
                if (page == 1){
                    themes.clear();
                }
                try {
                    JSONArray jsonArray = new JSONArray(content);
                    // A page shorter than ten items is taken as the last: with 7 items the no-more
                    // flag is set, and later non-refresh responses are ignored.
                    if (jsonArray.length()<10){
                        adapter.setNoMore(true);
                    }
                    if (jsonArray.length()==0){
                        // An empty page still sends message 0, so the refresh ends and page
                        // advances even though nothing was added.
                        handler.sendEmptyMessage(0);
                    }else {
                        for (int i =0;i<jsonArray.length();i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ThemeBean theme = new ThemeBean();
                            theme.setName(jsonObject.getString("name"));
                            theme.setDesc(jsonObject.getString("desc"));
                            if (jsonObject.has("tags")) {
                                JSONArray tagsJson = jsonObject.getJSONArray("tags");
                                // Copies the JSON tags array into a string array of the same
                                // length, entry by entry.
                                theme.setTags(new String[tagsJson.length()]);
                                for (int j = 0; j < theme.getTags().length; j++){
                                    theme.getTags()[j] = tagsJson.getString(j);
                                }
                            }
                            theme.setCoverUrl(jsonObject.getString("cover_url"));
                            if (jsonObject.has("preview_urls")) {
                                // preview_urls arrives as one semicolon-separated string: "a;b;c"
                                // yields three preview entries.
                                String previewUrlsStr = jsonObject.getString("preview_urls");
                                String[] previewUrlArray = previewUrlsStr.split(";");
                                theme.setPreviewUrls(new String[previewUrlArray.length]);
                                for (int k = 0; k < theme.getPreviewUrls().length; k++) {
                                    theme.getPreviewUrls()[k] = previewUrlArray[k];
                                }
                            }
                            if (jsonObject.has("recommend_cover_url")) {
                                theme.setRecommendCoverUrl(jsonObject.getString("recommend_cover_url"));
                            }
                            if (jsonObject.has("downloads")) {
                                theme.setHot(jsonObject.getString("downloads"));
                            }
                            if (jsonObject.has("id")) {
                                theme.setId(jsonObject.getString("id"));
                            }
                            if (jsonObject.has("bundle_id")) {
                                theme.setPkgName(jsonObject.getString("bundle_id"));
                            }
                            if (jsonObject.has("theme_uuid")) {
                                theme.setThemeUuid(jsonObject.getString("theme_uuid"));
                            }
                            if (jsonObject.has("prj_code")) {
                                theme.setPrjCode(jsonObject.getString("prj_code"));
                            }
                            themes.add(theme);
                            // Exactly one message per non-empty page is sent, after its last item
                            // is added, so the adapter is notified once per page.
                            if (i==jsonArray.length()-1){
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                    Logger.i(TAG,"request for:"+url+"  \ngot:"+content);
                } catch (JSONException e) {
                    Logger.e(TAG,"request for:"+url+"  \ngot:"+content);
                    handler.sendEmptyMessage(LOAD_ERROR);
                }
            }
        });
    }
    /**
     * Given to the adapter at construction; each load() call requests whatever page the counter
     * currently holds.
     */
    private ThemeCategoryDetailAdapter.OnLoad onLoad = new ThemeCategoryDetailAdapter.OnLoad() {
        @Override
        public void load() {
            getThemesByCategory();
        }
    };
}
