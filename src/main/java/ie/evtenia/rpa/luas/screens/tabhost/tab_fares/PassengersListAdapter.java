/*
 * Supplies the rows of a passenger count picker from the R.array.passengers strings, labelling
 * each row as a number plus a singular or plural word. Each row view carries a
 * PassengersListItemWrapper tag holding its count. A click reads that count and passes it, with
 * the dialog id given at construction, to every listener.
 */
package ie.evtenia.rpa.luas.screens.tabhost.tab_fares;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ie.evtenia.rpa.luas.R;
import ie.evtenia.rpa.luas.utils.TramDialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the passenger counts from R.array.passengers for the adults or children dialog. Tapping a
 * row reports its count and closes that dialog.
 */
class PassengersListAdapter extends ArrayAdapter<String> {

    private final static int ITEM_LAYOUT_RESOURCE_ID = R.layout.list_item_passengers;
    private final static String SPACE = " ";

    private final Context mContext;
    private int mDialogId;

    public interface PassengersListener {
        void onCountSelected(int count, int id);
    }

    private List<PassengersListener> mPassengersListeners = new ArrayList<PassengersListener>();

    PassengersListAdapter(Context context, int id) {
        // The superclass keeps the string array to report the row count; getView inflates and
        // fills the rows itself.
        super(context, R.id.title, context.getResources().getStringArray(R.array.passengers));
        mContext = context;
        mDialogId = id;
    }

    /**
     * Runs once per newly inflated row; recycled rows keep their tag and click handler, and
     * getView only updates the count.
     */
    public View newView(View v){
        v.setTag(new PassengersListItemWrapper(v));

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedCount = ((PassengersListItemWrapper) v.getTag()).getCount();
                // Listeners run before the dismiss. The cast requires the context to be an
                // Activity, and dismissDialog requires that dialog to be a managed one.
                notifyCountSelected(selectedCount, mDialogId);
                ((Activity)mContext).dismissDialog(mDialogId);
            }
        });
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v==null){
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(ITEM_LAYOUT_RESOURCE_ID, null);
            newView(v);
        }

        PassengersListItemWrapper wrapper = (PassengersListItemWrapper) v.getTag();
        // Each array entry must be an integer string, or parseInt throws; the array is fetched
        // again for every row.
        Integer count = Integer.parseInt(mContext.getResources().getStringArray(R.array.passengers)[position]);
        wrapper.setCount(count);

        String text = "";
        switch (mDialogId){
            case TramDialogs.DIALOG_CHOOSE_ADULTS_COUNT:
            case TramDialogs.DIALOG_CHOOSE_CHILDREN_COUNT:
                // Only a count of exactly 1 uses the singular word; for example, 0 or 3 use
                // tv_persons.
                text = count == 1 ? buildString(count, mContext.getString(R.string.tv_person)) : buildString(count, mContext.getString(R.string.tv_persons));
                break;
        }

        // Any other dialog id leaves the text empty, so the row keeps whatever title it had
        // before.
        if (!TextUtils.isEmpty(text)) {
            wrapper.getTitle().setText(text);
        }

        return v;
    }

    private String buildString(Integer count, String postfix) {
        StringBuilder sb = new StringBuilder(count.toString());
        sb.append(" ").append(postfix);
        return sb.toString();
    }

    public void addListener(PassengersListener passengersListener){
        mPassengersListeners.add(passengersListener);
    }

    public void removeListener(PassengersListener passengersListener){
        mPassengersListeners.remove(passengersListener);
    }

    private void notifyCountSelected(int selectedCount, int id) {
        for (PassengersListener passengersListener : mPassengersListeners) {
            passengersListener.onCountSelected(selectedCount, id);
        }
    }
}
