/*
 * Builds an hours-and-minutes picker from two WheelView widgets found in a supplied layout and
 * turns their selection into a Chinese duration string. Call initDateTimePicker before getTime,
 * unless both wheels are injected through the setters, because getTime reads both wheels. Set
 * screenheight before initializing, since it alone decides the wheel text size.
 */
package com.alravio.xxztc.android.parents.custom.time;

import android.view.View;

import com.alravio.xxztc.android.parents.R;

public class WheelMain {
    private View view;
    private WheelView wv_hours;
    private WheelView wv_mins; 
    private boolean hasSelectTime;
    public int screenheight;

    public WheelMain(View view) {
        super();
        this.view = view;
    }
    
    public WheelView getWv_hours() {
		return wv_hours;
	}

	public void setWv_hours(WheelView wv_hours) {
		this.wv_hours = wv_hours;
	}

	public WheelView getWv_mins() {
		return wv_mins;
	}

	public void setWv_mins(WheelView wv_mins) {
		this.wv_mins = wv_mins;
	}

    /**
     * Looks up the two wheels by resource id, so the view passed to the constructor must contain
     * both R.id.hour and R.id.minute. When hasSelectTime is false, the hour wheel cycles over 0–9
     * starting at 0 and the minute wheel over 0–59 starting at 30; otherwise both are hidden.
     */
    public void initDateTimePicker() {
    	wv_hours = (WheelView) view.findViewById(R.id.hour);
    	wv_mins = (WheelView) view.findViewById(R.id.minute);
    	if (!hasSelectTime){
    		wv_hours.setVisibility(View.VISIBLE);
    		wv_mins.setVisibility(View.VISIBLE);
    		wv_hours.setAdapter(new NumericWheelAdapter(0, 9));
    		wv_hours.setCyclic(true);
    		wv_hours.setLabel("时");
    		wv_hours.setCurrentItem(0);
        
    		wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
    		wv_mins.setCyclic(true);
    		wv_mins.setLabel("分");
    		wv_mins.setCurrentItem(30);
        
    	} else {
    		wv_hours.setVisibility(View.GONE);
    		wv_mins.setVisibility(View.GONE);
    	}
    	// Integer division runs first, so with screenheight 1920 the size is 1920/100=19, times 3
    	// = 57 (or times 2 = 38 when hasSelectTime); a screenheight left at 0 gives size 0.
    	int TEXT_SIZE = hasSelectTime ? screenheight / 100 * 2 : screenheight / 100 * 3; 
    	wv_hours.TEXT_SIZE = TEXT_SIZE;
    	wv_mins.TEXT_SIZE = TEXT_SIZE;
    }

    /**
     * Appends the selected item indexes, dropping the hour part when the hour index is 0: hour 0
     * with minute 30 gives "30分钟", while hour 2 with minute 5 gives "2小时5分钟".
     */
    public String getTime() {
        StringBuffer sb = new StringBuffer();
        if (wv_hours.getCurrentItem()==0) {
        	sb.append((wv_mins.getCurrentItem())).append("分钟");
        } else {
            sb.append((wv_hours.getCurrentItem())).append("小时").append((wv_mins.getCurrentItem()))
            .append("分钟");        	
        }
        return sb.toString();
    }
    
}
