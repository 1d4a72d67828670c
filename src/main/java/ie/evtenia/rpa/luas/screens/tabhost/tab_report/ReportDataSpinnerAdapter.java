/*
 * Shows a list of strings in a spinner and treats position 0 as a hidden placeholder. The closed
 * spinner can display that blank, but it can't be picked from the dropdown. The constructors only
 * pass their arguments to ArrayAdapter, and only getDropDownView differs from it.
 */
package ie.evtenia.rpa.luas.screens.tabhost.tab_report;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class ReportDataSpinnerAdapter extends ArrayAdapter<String> {

    public ReportDataSpinnerAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    public ReportDataSpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public ReportDataSpinnerAdapter(@NonNull Context context, int resource, @NonNull String[] objects) {
        super(context, resource, objects);
    }

    public ReportDataSpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull String[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public ReportDataSpinnerAdapter(@NonNull Context context, int resource, @NonNull List<String> objects) {
        super(context, resource, objects);
    }

    public ReportDataSpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<String> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * Position 0 gets a new zero-height, gone TextView. Other positions pass null instead of
     * convertView, so a recycled hidden placeholder is never reused as a visible row.
     */
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final View view;
        if (position == 0) {
            TextView tv = new TextView(getContext());
            view = tv;
            tv.setVisibility(View.GONE);
            tv.setHeight(0);
            view.setVisibility(View.GONE);
        } else {
            view = super.getDropDownView(position, null, parent);
        }
        return view;
    }
}
