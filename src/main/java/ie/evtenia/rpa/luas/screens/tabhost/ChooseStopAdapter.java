/*
 * Shows a list of TramStop objects as rows inflated from the stop item layout, and keeps a
 * ChooseStopListItemWrapper as each row's tag so getView can fill the row and the click handler
 * can read its stop. A row click either sets the application's current stop, when the dialog id is
 * DIALOG_CHOOSE_STOP, or passes the stop to each registered TramStopsListener. It then dismisses
 * the dialog with that id. The click handler casts the context to Activity.
 */
package ie.evtenia.rpa.luas.screens.tabhost;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ie.evtenia.rpa.luas.R;
import ie.evtenia.rpa.luas.TramScheduleApplication;
import ie.evtenia.rpa.luas.data.TramStop;
import ie.evtenia.rpa.luas.utils.FeatureHelper;
import ie.evtenia.rpa.luas.utils.Log;
import ie.evtenia.rpa.luas.utils.TramDialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter listing the tram stops a user can choose from in a dialog.
 * 
 */
public class ChooseStopAdapter extends ArrayAdapter<TramStop> {
	
	private static final int ITEM_LAYOUT_RESOURCE_ID = R.layout.list_item_stop;
	private Context mContext;
	List<TramStop> mStops;
	private int mDialogId;

	private List<TramStopsListener> mTramStopsListeners = new ArrayList<TramStopsListener>();
	
	public interface TramStopsListener {
		public void onStopSelected(TramStop pStop, int pDialogId);
	}
	
	public ChooseStopAdapter(Context context, List<TramStop> stops, int dialogId) {
		super(context, ITEM_LAYOUT_RESOURCE_ID, stops);
		this.mContext = context;
		this.mStops = stops;
		this.mDialogId = dialogId;
	}
	
	/**
	 * Sets the stops to be listed.
	 * 
	 * @param stops
	 *            is the list of tram stops
	 */
	public void setTramLine (List<TramStop> stops) {
		// getCount and getView read mStops, so rows follow the new list; the list passed to the
		// super constructor is not replaced.
		this.mStops = stops; 
		notifyDataSetChanged();
	}

	/**
	 * Runs once per freshly inflated row, so each row gets exactly one wrapper and one click
	 * listener.
	 */
	public View newView(final View base) {
		base.setTag(new ChooseStopListItemWrapper(base));
		base.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ChooseStopListItemWrapper wrapper = (ChooseStopListItemWrapper) view.getTag();
				TramStop tramStop = wrapper.getStop();
				Log.d(tramStop.getAbrev());
				// the info tab's stop dialog sets the current stop directly, the others notify the
				// listeners
				if(TramDialogs.DIALOG_CHOOSE_STOP == mDialogId) {
					((TramScheduleApplication)mContext.getApplicationContext()).setCurrentStop(tramStop);
				} else {
					notifyTramStopSelected(tramStop, mDialogId);
				}
				((Activity) mContext).dismissDialog(mDialogId);
			}

		});
		return base;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(ITEM_LAYOUT_RESOURCE_ID, null);
			// Recycled convertViews skip this because they already carry their wrapper and
			// listener.
			newView(view);
		}

		ChooseStopListItemWrapper wrapper = (ChooseStopListItemWrapper) view
				.getTag();
		TramStop stop = mStops.get(position);
		// A null entry leaves a recycled row's previous stop and title in place.
		if (stop != null) {
			wrapper.setStop(stop);
			wrapper.getTitle().setText(stop.getName());
			FeatureHelper.setFeatureImage(wrapper.getImage(), stop.isParkRide(), stop.isCycleRide());
		}
		return view;
	}
	
	public void addListener(TramStopsListener pTramStopsListener) {
		// ArrayList keeps duplicates, so a listener added twice is notified twice, and
		// removeListener drops only one copy.
		mTramStopsListeners.add(pTramStopsListener);
	} 
	
	public void removeListener(TramStopsListener pTramStopsListener) {
		mTramStopsListeners.remove(pTramStopsListener);
	}

	/**
	 * Listeners run in the order they were added.
	 */
	private void notifyTramStopSelected(TramStop pStop, int pDialogId) {
		for (TramStopsListener listener : mTramStopsListeners) {
			listener.onStopSelected(pStop,pDialogId);
		}
	}	

	@Override
	public int getCount() {
		return mStops.size();
	}
}
