/*
 * Shows the chosen picture paths in a full-screen pager, starting at the page given by
 * KEY_POSITION, and the toolbar title tracks the page as position/count. The delete menu item
 * removes the current picture from the list the adapter shares. It then broadcasts the shortened
 * list as action_pictures_changed, the same message PicChooseActivity sends, so one receiver can
 * follow both screens.
 */
package com.midanix.keyboard.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.midanix.keyboard.ui.adapter.PicturePreviewPageAdapter;

import girly.keyboard.by.ticktock.R;

import java.util.ArrayList;

public class PicPreviewActivity extends MyBaseActivity implements ViewPager.OnPageChangeListener {

    public static final String KEY_POSITION = "key_position";
    private final String TAG = "PreviewImages";

    private ArrayList<String> imgs;
    private LinearLayout dotContainer;
    private PicturePreviewPageAdapter adapter;
    private int size;
    private int currentPage;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_preview);
        Intent intent = getIntent();
        if (intent == null) return;
        // Without the path list, onCreate returns before the toolbar and pager are set up, and the
        // delete action later finds imgs null and does nothing.
        imgs = intent.getStringArrayListExtra(PicChooseActivity.KEY_CHOOSED_IMG);
        if (imgs == null) return;
        // Falls back to the first page when no position was passed.
        currentPage = intent.getIntExtra(KEY_POSITION, 0);
        size = imgs.size();
        Log.e("Alex", "images.size=" + size + "    position=" + currentPage);
        initToolbar();
        initPager();
    }

    private void initPager() {
        viewPager = findViewById(R.id.pager_pic_preview);
        adapter = new PicturePreviewPageAdapter(PicPreviewActivity.this, imgs);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // The listener is added before this call, so a jump to a later page reaches onPageSelected;
        // staying on the first page fires none, so the title is set here once as well.
        viewPager.setCurrentItem(currentPage);
        onPageSelected(viewPager.getCurrentItem());

        // Touches on the surrounding layout are forwarded to the pager, so swipes outside the
        // pager's bounds still turn pages.
        findViewById(R.id.ll_pic_preview).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pic_preview_delete_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.preview_delete:
                // Nothing left to delete
                if (imgs == null || imgs.isEmpty()) break;

                // Removes the picture shown now, because currentPage follows the pager through
                // onPageSelected.
                imgs.remove(currentPage);
                // The adapter holds this same list, so this notification is what makes the pager
                // drop the page.
                adapter.notifyDataSetChanged();
                // Once the last picture is gone the title reads 0/0. Otherwise the pager's current
                // item is read again because the removal may have moved it. For example, the pager
                // on index 1 after one of 4 pictures is deleted gives 2/3.
                if (imgs.size() == 0){
                    currentPage = 0;
                    getSupportActionBar().setTitle(currentPage + "/" + imgs.size());
                }else {
                    currentPage = viewPager.getCurrentItem();
                    getSupportActionBar().setTitle((currentPage + 1 )+ "/" + imgs.size());
                }

                // The whole remaining list is broadcast, so receivers replace their selection
                // instead of applying a single removal.
                Intent intent = new Intent("action_pictures_changed");
                intent.putStringArrayListExtra("key_pictures_changed", imgs);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //region pager's Listener
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The title is 1-based: position 0 of 5 pictures reads 1/5.
        currentPage = position;
        getSupportActionBar().setTitle((currentPage + 1 )+ "/" + imgs.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    //endregion
}
