package com.fenvetor.helpush.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

// PLACEHOLDER: replaced by the issue 3 work
public class TimeSetRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public TimeSetRecyclerAdapter(Context context, int itemLayout) { }
    public void checkIsFooterNeeded() { }
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return new RecyclerView.ViewHolder(new View(parent.getContext())) { }; }
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
    @Override public int getItemCount() { return 0; }
}
