/*
 * Shows the files in the camera folder and in the two screenshot folders in a four-column grid and
 * lets the user tick which ones stay selected. The caller passes the already chosen paths under
 * KEY_CHOOSED_IMG. A background task lists the folders, marks files whose paths appear in that
 * list, and refills the cameraPics list that the adapter draws from. On finish, the checked paths
 * are broadcast locally as action_pictures_changed and the feedback settings screen is reopened.
 */
package com.midanix.keyboard.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.midanix.keyboard.model.bean.PictureBean;
import com.midanix.keyboard.ui.adapter.PictureChooseAdapter;
import com.midanix.keyboard.util.Utils;

import girly.keyboard.by.ticktock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class PicChooseActivity extends MyBaseActivity {

    /**
     * Intent extra key for the list of chosen absolute paths. PicPreviewActivity reads its list
     * under the same key.
     */
    public static final String KEY_CHOOSED_IMG = "key_choosed_img";

    private final String TAG = "ChooseImages";

    private ArrayList<String> choosedPics;

    private Button btnFinish;

    private RecyclerView recyclerView;
    private PictureChooseAdapter adapter;

    /**
     * The adapter gets this same list instance, so onPostExecute refills it in place; assigning a
     * new list here would leave the adapter drawing the old one.
     */
    private ArrayList<PictureBean> cameraPics = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_choose);
        Intent intent = getIntent();
        if (intent != null){
            choosedPics = intent.getStringArrayListExtra(KEY_CHOOSED_IMG);
        }
        initToolbar();
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            // Up navigation opens the feedback settings page and closes this screen, like
            // chooseFinish but without the broadcast, so ticks made here are not sent.
            Utils.startSettingsActivity(this, SettingsActivity.Settings.FEEDBACK, getString(R.string.navi_feedback));
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        btnFinish = findViewById(R.id.choose_finish);
        recyclerView = findViewById(R.id.recycler_picture_choose);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new PictureChooseAdapter(this, cameraPics);
        recyclerView.setAdapter(adapter);

        new PicLoadTask().execute();
    }

    /**
     * Listeners for action_pictures_changed receive the adapter's checked paths under
     * key_pictures_changed. After that the feedback page opens and this screen closes.
     */
    public void chooseFinish(View view) {
        Intent intent = new Intent("action_pictures_changed");
        intent.putStringArrayListExtra("key_pictures_changed", adapter.getCheckedPics());
        LocalBroadcastManager.getInstance(PicChooseActivity.this).sendBroadcast(intent);

        Utils.startSettingsActivity(this, SettingsActivity.Settings.FEEDBACK, getString(R.string.navi_feedback));
        this.finish();
    }

    class PicLoadTask extends AsyncTask<Void, Void, ArrayList<PictureBean>> {

        @Override
        protected ArrayList<PictureBean> doInBackground(Void... params) {
            ArrayList<PictureBean> pictureBeans = new ArrayList<>();

            // The folders are scanned in this order, so the grid lists camera files first, then
            // DCIM screenshots, then Pictures screenshots, each group in listFiles order.
            File cameraDir = new File(Utils.getCameraDir());
            File dcimScreenshotsDir = new File(Utils.getDcimScreenshotsDir());
            File picturesScreenshotsDir = new File(Utils.getPicturesScreenshotsDir());
            addPics(pictureBeans, cameraDir);
            addPics(pictureBeans, dcimScreenshotsDir);
            addPics(pictureBeans, picturesScreenshotsDir);
            return pictureBeans;
        }

        private void addPics(ArrayList<PictureBean> pictureBeans, File dir) {
            File[] fileArray = dir.listFiles();
            // listFiles returns null for a missing or unreadable directory, and such a folder adds
            // nothing.
            if (fileArray == null) return;
            for (File file : fileArray) {
                PictureBean pictureBean = new PictureBean();
                pictureBean.setPath(file.getAbsolutePath());
                boolean isChoose = false;
                // Each matched path is removed from choosedPics, so it marks only the first file
                // with that path. For example, with choosedPics [a, b] and folder files [b, c], b
                // is checked and removed, c is unchecked, and [a] remains for the later folders.
                for (Iterator<String> iterator = choosedPics.iterator();iterator.hasNext();){
                    String s = iterator.next();
                    if (s.equals(pictureBean.getPath())) {
                        iterator.remove();
                        isChoose = true;
                        break;
                    }
                }
                pictureBean.setCheck(isChoose);
                pictureBeans.add(pictureBean);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<PictureBean> list) {
            // Runs on the main thread, so the shared list is swapped and the adapter is notified
            // there rather than in doInBackground.
            cameraPics.clear();
            cameraPics.addAll(list);
            adapter.notifyDataSetChanged();
            super.onPostExecute(list);
        }


    }
}
