/*
 * Lists every keyboard add-on returned by the application's keyboard factory, one per row in a
 * vertical RecyclerView. The list is fetched again in onViewCreated each time the view is built.
 * It is then handed to LanguageAdapter together with the host activity.
 */
package com.midanix.keyboard.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.keyboards.KeyboardAddOnAndBuilder;
import com.menny.android.velnenor.AnyApplication;
import com.midanix.keyboard.ui.adapter.LanguageAdapter;

import girly.keyboard.by.ticktock.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageFragment extends Fragment {
    private static final String TAG = "LanguageFragment";
    private RecyclerView recyclerView;
    private LanguageAdapter adapter;
    /**
     * The list starts empty and is reassigned, not filled, with the factory's list in
     * onViewCreated.
     */
    private List<KeyboardAddOnAndBuilder> languages = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_language, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView= (RecyclerView) view.findViewById(R.id.recycler_view_language);
        // Uses a single-column vertical layout, one language per row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // init language data
        languages = AnyApplication.getKeyboardFactory(getContext()).getAllAddOns();
        adapter = new LanguageAdapter(getActivity(), languages);
        recyclerView.setAdapter(adapter);
    }
}
