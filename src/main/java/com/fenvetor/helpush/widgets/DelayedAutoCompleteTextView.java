package com.fenvetor.helpush.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import com.fenvetor.helpush.helpers.DBHelper;
import com.fenvetor.helpush.model.DetailsModel;

/**
 * @var int autoCompleteDelay : milliseconds delay before autocomplete happens
 * @var ProgressBar loadingIndicator : indicator shown while autocomplete is running
 */

public class DelayedAutoCompleteTextView extends AutoCompleteTextView {

    private static final int MESSAGE_TEXT_CHANGED = 100;

    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 750;

    private int autoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

    private ProgressBar loadingIndicator;

    /**
     * @param context
     * @param attrs
     */
    public DelayedAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @var int delay
     */
    public void setAutoCompleteDelay(int delay) {
        this.autoCompleteDelay = delay;
    }

    /**
     * @override
     * @var CharSequence text
     * @var int keyCode
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // The indicator appears immediately, covering the waiting delay as well as the filtering
        // itself.
        showLoadingIndicator();
        // Dropping the pending message before scheduling a new one debounces typing, so filtering
        // runs only once the text has stayed unchanged for autoCompleteDelay milliseconds.
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text), autoCompleteDelay);
    }

    /**
     * @override
     * @var int count
     */
    @Override
    public void onFilterComplete(int count) {
        // Hidden before the results are shown, including when count is 0.
        hideLoadingIndicator();
        super.onFilterComplete(count);
    }

    /**
     * @var ProgressBar pb
     */
    public void setLoadingIndicator(ProgressBar pb) {
        this.loadingIndicator = pb;
    }

    public void showLoadingIndicator (){
        if (loadingIndicator != null)
            loadingIndicator.setVisibility(View.VISIBLE);
    }

    public void hideLoadingIndicator (){
        if (loadingIndicator != null)
            loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Restores the stored city name, or stores the default one when the text is too short.
     */
    @Override
    public void dismissDropDown() {
        // Text of two or more characters is replaced by the stored city name when the drop-down
        // closes.
        if ((getText().length() > 1))
            this.setText(DBHelper.getInstance().getDetails().getCityName());
        else DBHelper.getInstance().setCityName(DetailsModel.defaultString);
        super.dismissDropDown();
    }

    /**
     * @var Handler mHandler
     */
    private final Handler mHandler = new Handler() { // <= Handler to run the filtering after typing stops
        // The Handler is bound to the looper of the thread that creates this view, so filtering
        // starts on that thread.
        @Override
        public void handleMessage(Message msg) {
            // obtainMessage(what, obj) leaves arg1 at 0, so the keyCode passed on is always 0.
            DelayedAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };
}
