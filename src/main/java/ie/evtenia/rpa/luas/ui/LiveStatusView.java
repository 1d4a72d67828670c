/*
 * Compound view that inflates a header and a status line into itself and lets callers set the
 * direction text and the status message.
 */
package ie.evtenia.rpa.luas.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ie.evtenia.rpa.luas.R;

public class LiveStatusView extends LinearLayout {

    private TextView mDirectionTextview;
    private TextView mLiveStatusTextview;

    public LiveStatusView(Context context) {
        super(context);
        init();
    }

    public LiveStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LiveStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor calls this, so the child views exist however the view is created,
     * including from XML.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views as children of this layout, which
        // is where findViewById then searches.
        inflater.inflate(R.layout.view_live_info, this);
        mDirectionTextview = findViewById(R.id.tv_header);
        mLiveStatusTextview = findViewById(R.id.tv_status_message);
        mLiveStatusTextview.setSelected(true);    //required for horizontal scrolling
    }

    public void setDirection(CharSequence direction) {
        mDirectionTextview.setText(direction);
    }

    /**
     * Only the text changes here. The selected state set in init is left as it is.
     */
    public void setLiveStatusTextview(CharSequence liveStatusTextview) {
        mLiveStatusTextview.setText(liveStatusTextview);
    }
}
