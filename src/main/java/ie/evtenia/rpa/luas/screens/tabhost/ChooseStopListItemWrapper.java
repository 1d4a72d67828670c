package ie.evtenia.rpa.luas.screens.tabhost;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ie.evtenia.rpa.luas.R;
import ie.evtenia.rpa.luas.data.TramStop;

/**
 * Holds the views and the stop of a stop list item.
 * 
 */
public class ChooseStopListItemWrapper {
	/**
	 * Child views are looked up on first request and then cached. Their lookups repeat only while
	 * the result is still null.
	 */
	private final View base;
	private TextView mTitle;
	private ImageView mImage;
	/**
	 * Null until setStop is called. getView sets it for every non-null stop it binds.
	 */
	private TramStop mStop;

	/**
	 * Constructor.
	 * 
	 * @param pBase is the View within which the information must be shown
	 */
	public ChooseStopListItemWrapper(final View pBase) {
		this.base = pBase;
	}

	/**
	 * Gets the Stop presented.
	 * 
	 * @return the TramStop information
	 */
	public TramStop getStop() {
		return mStop;
	}

	/**
	 * Sets the Stop presented.
	 * 
	 * @param pStop
	 *            is the Stop information of the Tram Stop
	 */
	public void setStop(final TramStop pStop) {
		mStop = pStop;
	}

	/**
	 * Gets the TextView for the title.
	 * 
	 * @return the TextView for the title
	 */
	public TextView getTitle() {
		// After the first find, later calls reuse this view, so the row's children must not be
		// swapped out.
		if (mTitle == null) {
			mTitle = base.findViewById(R.id.title);
		}

		return mTitle;
	}

	/**
	 * Gets the image view.
	 * 
	 * @return the ImageView
	 */
	public ImageView getImage() {
		if (mImage == null) {
			mImage = base.findViewById(R.id.image);
		}
		return mImage;
	}
}
