/*
 * Collects an email, a message and a list of attached image paths, and posts them as one feedback
 * record. Attachment paths arrive by local broadcast, which replaces the path list and rebuilds
 * the four-column attachment grid. The receiver is registered in onViewCreated and removed in
 * onDetach. Tapping send checks the network and both text fields, disables the button, shows a
 * blocking progress dialog and hands the record to HttpHelper.POST with this fragment as the
 * OkHttp callback. The callbacks post their UI work to the main looper: failure re-enables
 * sending, and success closes the host activity after half a second.
 */
package com.midanix.keyboard.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.midanix.keyboard.model.bean.FeedbackBean;
import com.midanix.keyboard.model.http.HttpHelper;
import com.midanix.keyboard.ui.adapter.FeedbackAttachAdapter;
import com.midanix.keyboard.util.Utils;

import girly.keyboard.by.ticktock.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FeedBackFragment extends Fragment implements View.OnClickListener, Callback {
    private static final String TAG = "Feedback";
    /**
     * The receiver listens for this action, and its intent carries the complete path list under
     * KEY_PICTURES_CHANGED.
     */
    public static final String ACTION_PICTURES_CHANGED = "action_pictures_changed";
    public static final String KEY_PICTURES_CHANGED = "key_pictures_changed";
    public static final int MAX_ATTACH = 8;
    private EditText email;
    private EditText content;
    private Button send;
    /**
     * Holds the current attachment paths, which are passed to the bean on send; each broadcast
     * replaces this list with the one it carries.
     */
    private ArrayList<String> attachImgs = new ArrayList<>();

    private RecyclerView recyclerView;
    private FeedbackAttachAdapter adapter;
    private AlertDialog hintDialog;
    private ProgressDialog postDialog;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The incoming list replaces the current one instead of being merged into it, so every
            // broadcast must carry all selected paths.
            attachImgs = intent.getStringArrayListExtra(KEY_PICTURES_CHANGED);
            // A fresh adapter is built over the replaced list and set on the grid so the
            // thumbnails match it.
            if (null != adapter) {
                adapter = new FeedbackAttachAdapter(getContext(), attachImgs);
                recyclerView.setAdapter(adapter);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        email = (EditText) view.findViewById(R.id.feedback_email);
        content = (EditText) view.findViewById(R.id.feedback_content);
        send = (Button) view.findViewById(R.id.feedback_send);

        recyclerView = (RecyclerView) view.findViewById(R.id.feedback_attach_list);

        send.setOnClickListener(this);
        adapter = new FeedbackAttachAdapter(getContext(), attachImgs);
        // The grid shows four attachment thumbnails per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(adapter);
        // Registration here is undone in onDetach, so broadcasts reach this fragment only between
        // those two calls.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter(ACTION_PICTURES_CHANGED));
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feedback_send) {
            if (!Utils.isNetworkAvailable(getContext())) {
                showHintDialog(R.string.no_network);
                return;
            }

            // Both fields must be non-empty; the email is not checked for format.
            if (email.getText().length() == 0 || content.getText().length() == 0) {
                showHintDialog(R.string.no_content);
                return;
            }
            // Disabling send before the asynchronous post blocks a second submission, and only the
            // failure path turns it back on.
            send.setEnabled(false);
            showPostDialog();
            FeedbackBean data = new FeedbackBean();
            data.setEmail(email.getText().toString());
            data.setContent(content.getText().toString());
            data.setPaths(attachImgs);
            // The result comes back through onFailure or onResponse below, and neither assumes it
            // runs on the main thread.
            HttpHelper.POST.start(data, this);
        }
    }

    private void showHintDialog(int messageId) {
        hintDialog = new AlertDialog.Builder(getContext())
                .setMessage(messageId)
                .setPositiveButton(R.string.feedback_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        hintDialog.show();
    }

    private void showPostDialog() {
        postDialog = new ProgressDialog(getContext());
        postDialog.setProgress(0);
        postDialog.setMessage(getContext().getString(R.string.posting));
        postDialog.setIndeterminate(false);
        // The dialog cannot be dismissed by the back key or an outside touch, so it stays up until
        // a callback dismisses it.
        postDialog.setCancelable(false);
        postDialog.setCanceledOnTouchOutside(false);
        postDialog.show();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // This runs on the network callback thread and is also called from onResponse for non-2xx
        // codes, so all view work is posted to the main looper.
        Log.e(TAG, "Response of post isFailure : " + e);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return; // the screen was left while posting
                }
                postDialog.dismiss();
                Toast.makeText(getContext(), R.string.post_error, Toast.LENGTH_SHORT).show();
                send.setEnabled(true);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Reading the body consumes it, and this log line is its only use.
        Log.d(TAG, "Response : " + response.toString() + "\nResponse body : " + response.body().string());
        // A non-2xx status is routed to the failure path; for example, 500 becomes an IOException
        // with the text HTTP 500.
        if (!response.isSuccessful()) {
            onFailure(call, new IOException("HTTP " + response.code()));
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return; // the screen was left while posting
                }
                final Activity activity = getActivity();
                postDialog.dismiss();
                Toast.makeText(getContext(), R.string.post_success, Toast.LENGTH_SHORT).show();
                // The activity is captured before the delay, so the delayed finish targets the
                // activity that hosted the fragment when the post succeeded.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                }, 500);
            }
        });
    }
}
