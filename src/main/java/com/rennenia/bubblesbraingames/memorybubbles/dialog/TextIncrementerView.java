/*
 * Counts a TextView up from 0 to a score in steps of one hundredth of the score, each posted on a
 * Handler after delay milliseconds, then shows the exact score and plays a scale animation.
 * animateText starts or restarts the count. setContext must be called first, because the final
 * step loads the animation through that field.
 */
package com.rennenia.bubblesbraingames.memorybubbles.dialog;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.rennenia.bubblesbraingames.R;

public class TextIncrementerView extends TextView {

    private Context context;

    private float currentNumber = 0.0f;
    private float score;
    private long delay = 10;

    private Handler handler = new Handler();

    private Runnable incrementer = new Runnable() {

        public void run() {
            // For a score of 250 each step is 2.5, so about 100 ticks at the default 10 ms. A
            // score of 0 ends on the first tick.
            currentNumber += score / 100f;
            TextIncrementerView.this.setText("" + (int) currentNumber);
            if (currentNumber < score) {
                handler.postDelayed(incrementer, delay);
            } else {
                TextIncrementerView.this.setText("" + (int) score);
                startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_anim));
            }
        }
    };

    public TextIncrementerView(Context context) {
        super(context);
    }

    public TextIncrementerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateText(int score) {
        this.score = score;
        this.currentNumber = 0;
        this.setText("0");
        // Drops any pending tick, so a restart does not run two counts at once.
        handler.removeCallbacks(incrementer);
        handler.postDelayed(incrementer, delay);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
