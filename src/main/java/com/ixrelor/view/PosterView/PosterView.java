package com.ixrelor.view.PosterView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import listener.PosterClickListener;

public class PosterView extends ViewPager {

    private final int defaultInterval = 8; // Interval of each slide in seconds

    private int pageCount = 5;
    private Context context = null;
    private List posters = new ArrayList();

    private int firstItem = 0;
    private int lastItem = 0;
    /**
     * Auto-slide interval in seconds; it is converted to milliseconds when posted.
     */
    private int intervalSeconds = defaultInterval;

    public void setPosterViewClickListener (PosterClickListener listener) {
    }

    public void startAutoPlay() {
        autoScrollHandler.removeMessages(0);
        autoScrollHandler.sendEmptyMessageDelayed(0, intervalSeconds*1000);
    }

    public void stopAutoPlay() {
        autoScrollHandler.removeMessages(0);
    }

    /**
     * Handler() binds to the Looper of the thread running this constructor.
     */
    public PosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Assign the handler that re-posts the slide message at each interval
        autoScrollHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 0 slides to the next page and re-posts itself after intervalSeconds*1000
                // ms, e.g. 8 s gives 8000 ms. Other codes are ignored. The field is read when the
                // message arrives, after the assignment.
                switch (msg.what) {
                    case 0: {
                        setCurrentItem(getCurrentItem() + 1);
                        // Delay the next sliding event
                        autoScrollHandler.sendEmptyMessageDelayed(0, intervalSeconds*1000);
                    } break;
                }
            }
        };
    }

    /**
     * Returns 0 rather than throwing when posters is null.
     */
    public int getTotalCount () {
        if (posters != null) {
            return posters.size();
        }
        return 0;
    }

    /**
     * Handler that re-posts the slide message at each interval
     */
    protected Handler autoScrollHandler;

    private abstract class PosterPagerAdapter extends PagerAdapter {}

}
