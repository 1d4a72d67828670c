/*
 * Holds the inputs of a fare query: a start stop, an end stop, and adult and child counts. Each
 * setter then notifies every registered listener with a fresh copy of the params and a reason
 * naming that setter. A count of -1 marks a value not yet set, and isDataFull reports whether both
 * stops and both counts are present. Equality and hashing use only the stops and counts, never the
 * listeners.
 */
package ie.evtenia.rpa.luas.data;

import java.util.ArrayList;
import java.util.List;

public class FareCalcParams {
    public interface FareCalcParamsListener {
        void onFareCalcParamsChanged(FareCalcParams params, String reason);
    }

    /**
     * Copies never share this list: the field initializer gives every new instance its own empty
     * list, including instances made by the copy constructor.
     */
    private List<FareCalcParamsListener> mFareCalcParamsListeners = new ArrayList<>();

    private TramStop mFrom;
    private TramStop mTo;
    private int mChildrenCount;
    private int mAdultsCount;

    public FareCalcParams() {
        mFrom = null;
        mTo = null;
        // isDataFull treats any negative count as missing, while 0 is a valid count.
        mChildrenCount = -1;
        mAdultsCount = -1;
    }

    /**
     * Stops are copied through TramStop.copy, so the snapshot shares no stop objects with its
     * source. The new instance starts with no listeners.
     */
    protected FareCalcParams(FareCalcParams params) {
        TramStop from = params.getFrom();
        mFrom = (from == null) ? null : from.copy();
        TramStop to = params.getTo();
        mTo = (to == null) ? null : to.copy();
        mChildrenCount = params.mChildrenCount;
        mAdultsCount = params.mAdultsCount;
    }

    public FareCalcParams copy() {
        return new FareCalcParams(this);
    }

    /**
     * Unlike the copy constructor, this one keeps the caller's stop objects by reference.
     */
    public FareCalcParams(TramStop from, TramStop to, int nbAdults, int nbChildren) {
        mAdultsCount = nbAdults;
        mChildrenCount = nbChildren;
        mFrom = from;
        mTo = to;
    }

    public TramStop getFrom() {
        return mFrom;
    }

    public TramStop getTo() {
        return mTo;
    }

    public int getChildrenCount() {
        return mChildrenCount;
    }

    public int getAdultsCount() {
        return mAdultsCount;
    }

    public void setFrom(TramStop from) {
        mFrom = from;
        notifyFareCalcParamsChanged(copy(), "setFrom");
    }

    public void setTo(TramStop to) {
        mTo = to;
        notifyFareCalcParamsChanged(copy(), "setTo");
    }

    public void setFromAndTo(TramStop from, TramStop to) {
        mFrom = from;
        mTo = to;
        notifyFareCalcParamsChanged(copy(), "setFromAndTo");
    }

    public void setChildrenCount(int count) {
        mChildrenCount = count;
        notifyFareCalcParamsChanged(copy(), "setChildrenCount");
    }

    public void setAdultsCount(int count) {
        mAdultsCount = count;
        notifyFareCalcParamsChanged(copy(), "setAdultsCount");
    }

    @Override
    public String toString() {
        return "FareCalcParams [mFrom=" + ((mFrom == null) ? "null" : mFrom.getAbrev())
                + ", mTo=" + ((mTo == null) ? "null" : mTo.getAbrev())
                + ", mChildrenCount=" + mChildrenCount
                + ", mAdultsCount=" + mAdultsCount
                + "]";
    }

    public boolean isDataFull() {
        // For example, two stops with 1 adult and 0 children is full, while -1 children is not.
        return mFrom != null && mTo != null && mChildrenCount >= 0 && mAdultsCount >= 0;
    }

    public void addListener(FareCalcParamsListener listener) {
        mFareCalcParamsListeners.add(listener);
    }

    /**
     * Removes one matching registration, so a listener added twice is still called once after a
     * single removal.
     */
    public void removeListener(FareCalcParamsListener listener) {
        mFareCalcParamsListeners.remove(listener);
    }

    /**
     * Listeners run synchronously, in the order they were added. A listener must not add or remove
     * listeners inside its callback, because the ArrayList iterator would throw
     * ConcurrentModificationException.
     */
    private void notifyFareCalcParamsChanged(FareCalcParams fareCalcParams,
                                             String change) {

        for (FareCalcParamsListener listener : mFareCalcParamsListeners) {
            listener.onFareCalcParamsChanged(fareCalcParams, change);
        }

    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mAdultsCount;
        result = prime * result + mChildrenCount;
        result = prime * result + ((mFrom == null) ? 0 : mFrom.hashCode());
        result = prime * result + ((mTo == null) ? 0 : mTo.hashCode());
        return result;
    }

    /**
     * A copy equals its source while TramStop.equals holds for the copied stops, since listeners
     * take no part here.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FareCalcParams other = (FareCalcParams) obj;
        if (mAdultsCount != other.mAdultsCount)
            return false;
        if (mChildrenCount != other.mChildrenCount)
            return false;
        if (mFrom == null) {
            if (other.mFrom != null)
                return false;
        } else if (!mFrom.equals(other.mFrom))
            return false;
        if (mTo == null) {
            if (other.mTo != null)
                return false;
        } else if (!mTo.equals(other.mTo))
            return false;
        return true;
    }
}
