/*
 * Cycles an ImageView through drawable resource ids by reposting one Runnable on a Handler every
 * animationIntervalMS. Stopping works by setting the handler to null, and runId stamps each
 * started loop, so an older loop that wakes after a restart sees a mismatch and quits. Detaching
 * from the window clears the sequence and stops the loop.
 */
package net.alberex.android.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A simple animated ImageView. If a sequence of DrawableRes is set, then this view will
 *  display these sequentially.
 */
public class AnimatedImageSequenceView extends ImageView {

    @Nullable
    private Handler animationHandler;

    @DrawableRes
    private int[] imageList = new int[0];
    private long animationIntervalMS = 500;
    private int currentImageIdx = 0;

    private int runId = 0;


    public AnimatedImageSequenceView(Context context) {
        super(context);
    }

    public AnimatedImageSequenceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedImageSequenceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimationInterval(long millisecond) {
        this.animationIntervalMS = millisecond;
    }

    /**
     * An empty array clears the image and stops the loop; a non-empty one restarts from the first
     * image.
     */
    public void setAnimationSequence(@DrawableRes int[] imageList) {
        this.imageList = imageList;

        if (imageList.length > 0) {
            initAnimation();
        }
        else {
            clearAnimationSequence();
        }
    }

    public void clearAnimationSequence() {
        imageList = new int[0];
        animationHandler = null;
        setImageDrawable(null);
    }

    private void initAnimation() {
        // Starting at -1 makes the first step land on index 0. If a loop is already running, only
        // this reset happens and that loop goes on with the new list.
        currentImageIdx = -1;

        if (animationHandler == null) {
            // Example: a sequence starts loop 1 and is cleared, then a new one starts loop 2
            // before loop 1's next tick; loop 1 finds a non-null handler but compares runId 1 with
            // 2 and stops.
            runId++;
            // The no-argument Handler binds to the calling thread's looper, so this has to run on
            // a thread that has one.
            animationHandler = new Handler();
            animationHandler.post(new Runnable() {
                private int runId;

                {
                    runId = AnimatedImageSequenceView.this.runId;
                }

                @Override
                public void run() {
                    // stop once cleared or superseded by a newer animation run
                    if (animationHandler != null && runId == AnimatedImageSequenceView.this.runId) {
                        performAnimationStep();
                        // The interval is read on each tick, so setAnimationInterval takes effect
                        // from the next repost.
                        animationHandler.postDelayed(this, animationIntervalMS);
                    }
                }
            });
        }
    }

    private void performAnimationStep() {
        if (imageList.length == 0) {
            return;
        }

        // Wraps around, so with three images the index runs 0, 1, 2, 0.
        currentImageIdx = (currentImageIdx + 1) % imageList.length;
        setImageResource(imageList[currentImageIdx]);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimationSequence();
    }
}
