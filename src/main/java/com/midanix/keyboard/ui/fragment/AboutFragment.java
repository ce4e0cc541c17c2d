/*
 * Shows an about screen with three text rows, each of which opens a fixed web address in whatever
 * app handles a view intent. onCreateView inflates the layout. onViewCreated finds the rows and
 * registers this fragment as their click listener. onClick maps the tapped view's id to its
 * address.
 */
package com.midanix.keyboard.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import girly.keyboard.by.ticktock.R;

public class AboutFragment extends Fragment implements View.OnClickListener {

    private TextView title;
    private TextView policy;
    private TextView website;
    private TextView facebook;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title = (TextView) view.findViewById(R.id.about_title);
        // Fake bold makes the title look heavier through the paint itself, without switching to a
        // bold typeface.
        title.getPaint().setFakeBoldText(true);

        policy = (TextView) view.findViewById(R.id.about_policy);
        website = (TextView) view.findViewById(R.id.about_website);
        facebook = (TextView) view.findViewById(R.id.about_facebook);

        policy.setOnClickListener(this);
        website.setOnClickListener(this);
        facebook.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The url stays null for any id outside the three cases, so the empty check below makes
        // such clicks do nothing.
        String url = null;
        switch (v.getId()) {
            case R.id.about_policy:
                url = "https://www.sampleapps.example/privacy-policy";
                break;
           case R.id.about_website:
                url="https://www.sampleapps.example/";
                break;
              case R.id.about_facebook:
            url="https://www.facebook.com/SampleAppsPage";
                break;


        }

        if (TextUtils.isEmpty(url)) return;
        // An ACTION_VIEW intent with the address as its data URI lets the system choose a browser
        // or a matching app.
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
        startActivity(intent);
    }
}
