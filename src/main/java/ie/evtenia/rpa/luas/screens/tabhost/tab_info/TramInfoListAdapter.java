/*
 * Turns a list of TramInfo into forecast rows, each showing a destination, a due time and an
 * optional direction header. Rows are recycled: a new row gets a TramInfoListItemWrapper as its
 * tag, and getView fills that wrapper from mTramInfos. updateData swaps in a new list without
 * touching the list given to the superclass.
 */
package ie.evtenia.rpa.luas.screens.tabhost.tab_info;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ie.evtenia.rpa.luas.R;
import ie.evtenia.rpa.luas.data.TramInfo;

import java.util.List;

class TramInfoListAdapter extends ArrayAdapter<TramInfo> {

    private final static String SPACE = " ";
    private final static int LAYOUT_ID = R.layout.list_item_stop_info;
    private final static int TV_DESTINATION_ID = R.id.tv_destination;

    private final Context mContext;
    /**
     * May be null, in which case getCount reports no rows.
     */
    private List<TramInfo> mTramInfos;

    TramInfoListAdapter(Context context, List<TramInfo> values) {
        super(context, TV_DESTINATION_ID, LAYOUT_ID, values);
        mContext = context;
        mTramInfos = values;
    }

    /**
     * Replaces the reference and redraws the list; the superclass's list stays as it was.
     */
    public void updateData(List<TramInfo> data) {
        mTramInfos = data;
        notifyDataSetChanged();
    }

    // Size follows the list set by updateData, not the one given to the superclass
    @Override
    public int getCount() {
        return mTramInfos == null ? 0 : mTramInfos.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; newView then attaches the wrapper tag that the cast below
            // depends on.
            rowView = inflater.inflate(R.layout.list_item_stop_info, null);
            rowView = newView(rowView);
        }

        TramInfoListItemWrapper wrapper = (TramInfoListItemWrapper) rowView.getTag();
        TramInfo tramInfo = mTramInfos.get(position);
        if (tramInfo != null) {
            wrapper.setTramInfo(tramInfo);
            wrapper.getDestination().setText(tramInfo.getDestination());

            String dueMin = tramInfo.getDueMins();
            // An empty due time hides the time view. A number above 1 gets the plural suffix: "5"
            // becomes "5 " plus tv_mins. Any other number, such as "1" or "0", gets tv_min. A
            // non-numeric value is shown as it is.
            if( TextUtils.isEmpty(dueMin) ) {
                wrapper.getTime().setVisibility(View.GONE);
            } else {
                try {
                    int due = Integer.parseInt(dueMin);
                    if( due > 1 ) {
                        dueMin = dueMin.concat(SPACE).concat(mContext.getString(R.string.tv_mins));
                    } else {
                        dueMin = dueMin.concat(SPACE).concat(mContext.getString(R.string.tv_min));
                    }
                } catch (NumberFormatException e) {
                    // Ignore
                }
                wrapper.getTime().setText(dueMin);
                wrapper.getTime().setVisibility(View.VISIBLE);
            }

            String direction = tramInfo.getDirection();
            // The header must be hidden again when there is no direction, because a recycled row
            // may still show the header from an earlier item.
            if (TextUtils.isEmpty(direction)) {
                wrapper.getHeader().setVisibility(View.GONE);
            } else {
                wrapper.getHeader().setDirection(direction);
                wrapper.getHeader().setLiveStatusTextview(tramInfo.getStatusMessage());
                wrapper.getHeader().setVisibility(View.VISIBLE);
            }
        }
        return rowView;
    }

    /**
     * Tags the row with its wrapper and gives it a click listener that does nothing, which makes
     * the row clickable.
     */
    private View newView(View view) {
        TramInfoListItemWrapper wrapper = new TramInfoListItemWrapper(view);
        view.setTag(wrapper);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }
}
