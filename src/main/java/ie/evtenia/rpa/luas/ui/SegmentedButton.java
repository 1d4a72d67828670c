/*
 * Builds one equal-width Button per name and keeps no list of them: setPushedButtonIndex finds
 * them again as the child views in order. The listener field is shared by every button's click
 * handler, and a tap restyles the row before that listener runs.
 */
package ie.evtenia.rpa.luas.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ie.evtenia.rpa.luas.R;

/**
 * A row of buttons of which one is pushed; a tap pushes the button and tells the listener its index.
 */
public class SegmentedButton extends LinearLayout {

    public interface OnClickListenerSegmentedButton {
        void onClick(int index);
    }

    /**
     * Stays null until setOnClickListener is called; taps still push buttons without it.
     */
    private OnClickListenerSegmentedButton mListener;

    public SegmentedButton(Context context) {
        super(context);
    }

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addButtons(String[] names) {
        for (int i = 0; i < names.length; i++) {
            // The loop variable keeps changing, so each click handler captures its own final copy
            // of the index.
            final int index = i;
            Button button = new Button(getContext());
            button.setText(names[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is restyled first, so the listener already sees the tapped button as
                    // pushed.
                    setPushedButtonIndex(index);
                    if (mListener != null) {
                        mListener.onClick(index);
                    }
                }
            });
            // A width of 0 with weight 1 makes every button take an equal share of the row's
            // width.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * Pushes the button at index and releases the others; with no such button nothing is pushed.
     */
    public void setPushedButtonIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            View button = getChildAt(i);
            boolean pushed = i == index;
            // Selected state is set along with the colors, so tests and callers can read which
            // button is pushed from isSelected.
            button.setSelected(pushed);
            button.setBackgroundColor(getResources().getColor(pushed ? R.color.purple : R.color.gray_main));
            ((Button) button).setTextColor(getResources().getColor(pushed ? R.color.white : R.color.gray_main_text));
        }
    }

    /**
     * This overloads View's setOnClickListener with a different parameter type; it does not
     * replace the row's own click listener.
     */
    public void setOnClickListener(OnClickListenerSegmentedButton listener) {
        mListener = listener;
    }
}
