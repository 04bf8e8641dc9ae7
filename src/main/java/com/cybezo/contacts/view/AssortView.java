/*
 * Draws a vertical strip of index keys and turns touches on it into key selections for an
 * OnTouchAssortListener. onDraw divides the view height into 35 equal slots, centres the keys
 * within them and stores the slot height in interval. dispatchTouchEvent reuses that stored
 * interval to map a touch's y back to a key, so touches rely on at least one draw having happened.
 * selectIndex is shared by both methods: touch handling sets it and the redraw shows that key
 * enlarged and bold.
 */
package com.cybezo.contacts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.cybezo.R;
import com.cybezo.baseutils.ConstValues;

public class AssortView extends Button {
    
    /**
     * Null or empty until updateAssortKey is called. While it is empty, nothing is drawn and
     * touches go to Button's normal handling.
     */
    private String[] assort = null;
    private Paint paint = new Paint();
    /**
     * Index into assort of the key being touched, or -1 when no key is touched.
     */
    private int selectIndex = -1;
    /**
     * Height of one slot in pixels, as computed in the last onDraw.
     */
    private int interval ;
    private OnTouchAssortListener onTouch;
    
    public AssortView(Context context) {
        super(context);
    }
    
    public AssortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AssortView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setOnTouchAssortListener(OnTouchAssortListener onTouch){
        this.onTouch = onTouch;
    }
    
    /**
     * Replaces the keys and schedules a redraw. Any selectIndex left from the old keys is not
     * cleared here.
     */
    public void updateAssortKey(String[] key){
        assort = key;
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(assort==null || assort.length==0){
            return;
        }
        
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Always 35 slots, whatever the key count. For example, a height of 700 gives an interval
        // of 20.
        interval = viewHeight/35;
        // Centres the used slots vertically. With interval 20 and 27 keys, 20*8/2 gives a padding
        // of 80.
        int paddTop = interval*(35-assort.length)/2;
        int count = assort.length;
        float fontWidth,x,y;
        for (int i = 0; i < count; i++) {
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setColor(ConstValues.COLOR_TEXT_NORMAL);
            if(i==selectIndex){
                paint.setColor(ConstValues.COLOR_TEXT_SELECTED);
                paint.setFakeBoldText(true);
                paint.setTextSize(getResources().getDimension(R.dimen.text_size_large));
            }else{
                paint.setTextSize(getResources().getDimension(R.dimen.text_size_smailer));
            }
            fontWidth = paint.measureText(assort[i]);
            x = viewWidth/2 - fontWidth/2;
            // Baseline at the bottom of slot i: with padding 80 and interval 20, key 0 is drawn at
            // y 100 and key 1 at y 120.
            y = paddTop+interval*i+interval;
            canvas.drawText(assort[i], x, y, paint);
            // Clears fake bold and size so the selected key's style does not carry over to the
            // next key.
            paint.reset();
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean b ;
        if(assort == null || assort.length == 0){
            b = super.dispatchTouchEvent(event);
        } else {
            // While keys exist, every touch is consumed here and never reaches Button's own
            // handling.
            b=true;
            float y = event.getY();
            int count = assort.length;
            // The top padding is subtracted exactly as onDraw computes it, then divided by interval.
            // For example, interval 20, 27 keys and y 95 give (95-80)/20, index 0.
            int index = (int)Math.floor((y - interval*(35-count)/2)/interval);
            if(index>=0&&index<assort.length){
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    selectIndex = index ;
                    if(onTouch != null){
                    	String key=assort[selectIndex];
                    	// The "@" key is reported as "群组", the same heading AssortPinyinList gives
                    	// group contacts.
                    	if("@".equals(key)){
                    		key="群组";
                    	}
                        onTouch.onTouchAssortListener(key);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Reports only when the finger crosses into a different slot, not on every
                    // move event.
                    if(selectIndex != index){
                        selectIndex = index ;
                        if(onTouch != null){
                        	String key=assort[selectIndex];
                        	if("@".equals(key)){
                        		key="群组";
                        	}
                            onTouch.onTouchAssortListener(key);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if(onTouch != null){
                        onTouch.onTouchAssortUP();
                    }
                    selectIndex = -1;
                    break;
                }
            }else{
                selectIndex = -1;
                if(onTouch != null){
                    onTouch.onTouchAssortUP();
                }
            }
            // Redraws so the highlight follows selectIndex.
            invalidate();
        }

        return b;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
    
    public interface OnTouchAssortListener{
        void onTouchAssortListener(String str);
        void onTouchAssortUP();
    }
}
