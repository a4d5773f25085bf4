/*
 * Lists the stored push times and lets the user add, change or remove them. Each row reads an
 * AlarmModel from the list loaded from DBHelper. A trailing footer row opens a time picker for a
 * new time. After every edit, reload re-reads the database and recomputes whether the footer
 * shows. Additions and changes also call ServiceHelper.updateService to reschedule the alarms,
 * while a removal cancels its own alarm directly. footerNeeded stays false until
 * checkIsFooterNeeded runs, so the owner must call it once after construction for the footer to
 * appear.
 */
package com.fenvetor.helpush.adapter;

import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fenvetor.helpush.R;
import com.fenvetor.helpush.helpers.DBHelper;
import com.fenvetor.helpush.helpers.FormatHelper;
import com.fenvetor.helpush.helpers.ServiceHelper;
import com.fenvetor.helpush.model.AlarmModel;

import java.util.Calendar;
import java.util.List;

/**
 * The stored push times, one row each (tap to change, remove control to delete), and a footer row
 * that adds a time while fewer than MAX_TIMES are stored. Every change is written to DBHelper and
 * the alarms are rescheduled through ServiceHelper.
 */
public class TimeSetRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Caps the list at five times: once five are stored, the footer that adds another is hidden.
     */
    private static final int MAX_TIMES = 5;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final int itemLayout;

    private List<AlarmModel> alarms;

    /**
     * False until checkIsFooterNeeded or reload sets it, so a new adapter shows no footer until
     * then.
     */
    private boolean footerNeeded;

    public TimeSetRecyclerAdapter(Context context, int itemLayout) {
        this.context = context;
        this.itemLayout = itemLayout;
        alarms = DBHelper.getInstance().getAllAlarms();
    }

    public void checkIsFooterNeeded() {
        footerNeeded = alarms.size() < MAX_TIMES;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position past the stored alarms is the footer. For example, with 3 alarms,
        // positions 0–2 are times and position 3 is the footer.
        return position < alarms.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        // With 4 alarms there are 5 rows, the last being the footer. With 5 alarms there are also
        // 5 rows, but no footer.
        return alarms.size() + (footerNeeded ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            View footer = inflater.inflate(R.layout.timeset_footer, parent, false);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Calendar now = Calendar.getInstance();
                    // Passing null means "add"; the picker opens on the current hour and minute.
                    showTimePicker(null, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
                }
            });
            // The footer has nothing to bind, so a bare holder is enough.
            return new RecyclerView.ViewHolder(footer) { };
        }
        final TimeHolder holder = new TimeHolder(inflater.inflate(itemLayout, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured when the holder is made,
                // because reloads shift which alarm this holder shows.
                AlarmModel alarm = alarms.get(holder.getAdapterPosition());
                showTimePicker(alarm, alarm.getAlarmHours(), alarm.getAlarmMinutes());
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = alarms.get(holder.getAdapterPosition()).getId();
                // The row is removed from the database and its scheduled alarm is cancelled by id
                // before the list is re-read.
                DBHelper.getInstance().deleteAlarm(id);
                ServiceHelper.cancelAlarm(context, id);
                reload();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are skipped, since they are not TimeHolders.
        if (holder instanceof TimeHolder) {
            ((TimeHolder) holder).time.setText(alarms.get(position).getFormatedTimeString(context));
        }
    }

    /**
     * Adds a time when alarm is null, else changes that alarm; a time already in the list is
     * refused with a toast.
     */
    private void showTimePicker(final AlarmModel alarm, int hours, int minutes) {
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // The duplicate check runs before any write, so a refused time leaves both the
                // database and the alarms untouched.
                if (FormatHelper.alreadyExists(context, new AlarmModel(hourOfDay, minute))) {
                    Toast.makeText(context, R.string.time_already_set, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (alarm == null) {
                    DBHelper.getInstance().addAlarm(new AlarmModel(hourOfDay, minute));
                } else {
                    DBHelper.getInstance().changeAlarmTime(hourOfDay, minute, alarm.getId());
                }
                // The list is re-read before rescheduling, so the rows and footer match the
                // database ServiceHelper schedules from.
                reload();
                ServiceHelper.updateService(context);
            }
        }, hours, minutes, DateFormat.is24HourFormat(context)).show();
    }

    /**
     * Re-reads the alarms, recomputes the footer and redraws everything, because an edit can
     * change the count and the order.
     */
    private void reload() {
        alarms = DBHelper.getInstance().getAllAlarms();
        checkIsFooterNeeded();
        notifyDataSetChanged();
    }

    private static class TimeHolder extends RecyclerView.ViewHolder {

        final TextView time;
        final View remove;

        TimeHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.timeset_time);
            remove = itemView.findViewById(R.id.timeset_remove);
        }
    }
}
