/*
 * Holds one forecast row's view and looks up its destination, time and status views on first
 * access, keeping them so recycled rows skip repeated findViewById calls. It also keeps the
 * TramInfo last bound to the row.
 */
package ie.evtenia.rpa.luas.screens.tabhost.tab_info;

import android.view.View;
import android.widget.TextView;

import ie.evtenia.rpa.luas.R;
import ie.evtenia.rpa.luas.data.TramInfo;
import ie.evtenia.rpa.luas.ui.LiveStatusView;

public class TramInfoListItemWrapper {

    private final View base;
    private TextView mDestination;
    private TextView mTime;
    private LiveStatusView mHeader;
    private TramInfo mTramInfo;

    public TramInfoListItemWrapper(View base) {
        this.base = base;
    }

    public TramInfo getTramInfo() {
        return mTramInfo;
    }

    public void setTramInfo(TramInfo tramInfo) {
        mTramInfo = tramInfo;
    }

    public LiveStatusView getHeader() {
        if (mHeader == null) {
            mHeader = base.findViewById(R.id.view_status_line);
        }
        return mHeader;
    }

    public TextView getDestination() {
        if (mDestination == null) {
            mDestination = base.findViewById(R.id.tv_destination);
        }
        return mDestination;
    }

    public TextView getTime() {
        if (mTime == null) {
            mTime = base.findViewById(R.id.tv_time);
        }
        return mTime;
    }
}
