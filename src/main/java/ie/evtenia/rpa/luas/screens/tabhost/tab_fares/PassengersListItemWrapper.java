/*
 * Holds one passenger row's count and its title view as that row's tag; the title is looked up on
 * first access and cached.
 */
package ie.evtenia.rpa.luas.screens.tabhost.tab_fares;

import android.view.View;
import android.widget.TextView;

import ie.evtenia.rpa.luas.R;

public class PassengersListItemWrapper {
    private final View base;
    private TextView mTitle;
	private int mCount;
	
	public PassengersListItemWrapper(View base) {
        this.base=base;
    }

	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		mCount = count;
	}

	
	public TextView getTitle() {
		if (mTitle==null) {
			mTitle=base.findViewById(R.id.title);
		}
		
		return(mTitle);
	}
}
