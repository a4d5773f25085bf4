/*
 * Onboarding slide that lists alarm times in a vertical RecyclerView. The TimeSetRecyclerAdapter
 * is built with the slide's item layout. checkIsFooterNeeded is called on it before it is
 * attached, so this happens before the list's first layout pass.
 */
package com.fenvetor.helpush.fragments.slides;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetor.helpush.R;
import com.fenvetor.helpush.adapter.TimeSetRecyclerAdapter;

public class TimeSetSlideFragment extends Fragment {

    TimeSetRecyclerAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;

    @Override
    public @Nullable
    View onCreateView
            (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.slide_timeset, container, false);
        initFragmentView(rootView);
        return rootView;
    }

    private void initFragmentView(View rootView) {

        adapter = new TimeSetRecyclerAdapter(getContext(), R.layout.timeset_item_slide);
        adapter.checkIsFooterNeeded();
        // A default LinearLayoutManager lays the items out as a single vertical scrolling column.
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.timeset_recycler);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }
}
