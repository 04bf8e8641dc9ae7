/*
 * Date field built from a text view and a two-state ViewSwitcher. Child 0 shows while a date is
 * set, and tapping it clears the date. Child 1 shows while no date is set, and tapping it acts
 * like tapping the text. OnDateTimeChangedListener reports taps with a date to preselect and
 * reports user clears. Callers write a chosen date back through the setText overloads, which
 * format it as yyyy-MM-dd.
 */
package com.cybezo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cybezo.R;

import org.joda.time.DateTime;

public class DateTimeSet extends FrameLayout {
    private Context mContext;
    private TextView datetime;
    private ViewSwitcher tag_switcher;
    private OnDateTimeChangedListener mListener;

    public DateTimeSet(Context context) {
        super(context);
        init(context);
    }

    public DateTimeSet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DateTimeSet(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected void init(Context context) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.date_time_set, this);
        datetime = (TextView) view.findViewById(R.id.datetime);
        datetime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDateTimeClick();
            }
        });
        tag_switcher = (ViewSwitcher) view.findViewById(R.id.tag_switcher);
        tag_switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tag_switcher.getDisplayedChild() == 0) {
                    cleanText();
                } else {
                    onDateTimeClick();
                }

            }
        });
        String time = datetime.getText().toString();
        // The initial switcher state follows the inflated text, where empty text or the not-set
        // string counts as unset.
        if (time == null || "".equals(time) || mContext.getResources().getString(R.string.notset).equals(time)) {
            tag_switcher.setDisplayedChild(1);
        } else {
            tag_switcher.setDisplayedChild(0);
        }
    }


    public void setText(int y, int m, int d) {
        try {
            // Month is 1-based as in Joda. Out-of-range parts throw inside the try and are
            // ignored, leaving the previous text and switcher state.
            DateTime dateTime = new DateTime(y, m, d, 23, 59);
            datetime.setText(dateTime.toString("yyyy-MM-dd"));
            tag_switcher.setDisplayedChild(0);
        } catch (Exception e) {

        }
    }

    public void setText(long timesap) {
        try {
            // The value is milliseconds since the epoch, converted in the default time zone.
            DateTime dateTime = new DateTime(timesap);
            datetime.setText(dateTime.toString("yyyy-MM-dd"));
            tag_switcher.setDisplayedChild(0);
        } catch (Exception e) {

        }
    }

    public void setText(String timeString) {
        try {
            DateTime dateTime = DateTime.parse(timeString);
            // Parsing and then reformatting keeps only the date part, so any time of day in the
            // string is dropped; unparseable text changes nothing.
            setText(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth());
        } catch (Exception e) {
        }
    }

    /**
     * Writes the raw text without touching the switcher, so the switcher state is left as it was.
     */
    public void updateText(String timeString) {
        datetime.setText(timeString);
    }

    public void cleanText() {
        datetime.setText(mContext.getResources().getString(R.string.notset));
        tag_switcher.setDisplayedChild(1);
        if (mListener != null) {
            mListener.clearTimeset();
        }
    }

    /**
     * Performs the same reset as cleanText without notifying the listener, for resets made by code
     * rather than by the user.
     */
    public void cleanTextNoListener() {
        datetime.setText(mContext.getResources().getString(R.string.notset));
        tag_switcher.setDisplayedChild(1);
    }

    public String getText() {
        return datetime.getText().toString();
    }

    protected void onDateTimeClick() {
        String time = datetime.getText().toString();
        DateTime dateTime;
        // When the text is unset or either of the two literal status texts, the preselected date
        // is seven days from now. Any other text goes to DateTime.parse, which expects the ISO
        // form that setText writes; a parse failure here is not caught.
        if (mContext.getResources().getString(R.string.notset).equals(time) || "已过期".equals(time) || "已截止".equals(time)) {
            dateTime = DateTime.now();
            dateTime = dateTime.plusDays(7);
        } else {
            dateTime = DateTime.parse(time);
        }
        if (mListener != null) {
            mListener.onClicked(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth());
        }
    }

    public void setOnDateTimeChangedListener(OnDateTimeChangedListener listener) {
        mListener = listener;
    }

    public interface OnDateTimeChangedListener {
        void onClicked(int y, int m, int d);

        void clearTimeset();
    }
}
