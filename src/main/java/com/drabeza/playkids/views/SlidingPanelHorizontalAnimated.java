/*
 * Hosts one panel view that the user drags horizontally by a handle strip at the panel's left
 * edge, between an opened offset of 0 and a closed offset that leaves only the handle showing.
 * Touch drags and timed animation frames both go through newPosition, which clamps the shared
 * offset currentX, updates the opened/closed/middle status and requests a layout; onLayout then
 * places the panel, and an optional overlay image, at that offset. onMeasure derives the handle
 * width and limits from how many panel children are visible. Once opened, a Handler-posted timer
 * slides the panel closed after five seconds. Limits, snapping and auto-closing are only set up
 * when isOnRight is true.
 */
package com.drabeza.playkids.views;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabeza.playkids.R;
import com.drabeza.playkids.analytics.AnalyticsManager;

import java.util.HashMap;
import java.util.Map;

public class SlidingPanelHorizontalAnimated extends LinearLayout {

    enum SlidingStatus {
        OPENED, CLOSED, ONMIDDLE
    }

    /**
     * Starts OPENED and afterwards is changed only by newPosition; onMeasure reads it to place
     * currentX whenever the limits are recomputed.
     */
    private SlidingStatus status;

    private ViewGroup panel;

    private boolean isOnRight;

    private int animationDuration;

    private String flurryWhoParameter;

    private Context mContext;

    private boolean overpanelVisible = false;

    private ImageView overpanelImageView;

    /**
     * Horizontal offset of the panel inside this view, in pixels; once limits exist it stays
     * within xLimitLeft (opened) and xLimitRight (closed).
     */
    private int currentX = 0;
    /**
     * startPointX holds the press position for measuring total travel, while lastPointX follows
     * each event to give incremental moves.
     */
    private int startPointX;
    private int lastPointX;
    private int xLimitLeft;
    private int xLimitRight;
    /**
     * Stays -1 until the first limit computation, which is how onMeasure spots its first pass and
     * arms the auto-close timer.
     */
    private int handleWidth = -1;
    private boolean isAnimating = false;
    private boolean isOnMoving = false;
    /**
     * Visible child count seen by the previous onMeasure; limits are recomputed only when this
     * changes, so a first pass with no visible children computes nothing.
     */
    private int lastChildCount = 0;
    private Runnable timerRunnable;

    private Handler handler;

    /**
     * The panel becomes this view's first child and starts opened at offset 0; the Handler is tied
     * to the constructing thread's looper, which runs both the timer and the animation frames.
     */
    public SlidingPanelHorizontalAnimated(Context context,
            ViewGroup viewToSlide, int animationDuration, boolean isOnRight) {
        super(context);

        this.panel = viewToSlide;
        this.animationDuration = animationDuration;
        this.mContext = context;
        this.status = SlidingStatus.OPENED;
        this.isOnRight = isOnRight;

        this.addView(viewToSlide);


        handler = new Handler();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int childCount = getVisibleChildCount();
        if (lastChildCount != childCount) {

            boolean firstTime = handleWidth < 0;
            // The handle gets an equal share with the visible children: a 400 px panel with 3
            // visible children gives a 100 px handle and a closed offset of 300.
            handleWidth = panel.getMeasuredWidth() / (childCount + 1);

            if (isOnRight) {

                xLimitLeft = 0;
                xLimitRight = panel.getMeasuredWidth() - handleWidth;

                // An ONMIDDLE status leaves currentX where the drag put it.
                if (status == SlidingStatus.CLOSED) {
                    currentX = xLimitRight;
                } else if (status == SlidingStatus.OPENED) {
                    currentX = xLimitLeft;
                }

                // Arms the auto-close only on the very first computation, so the panel shows
                // opened briefly and then slides shut.
                if (firstTime) {
                    closeAfterTime();
                }

            }
        }

        lastChildCount = childCount;

        // Sizes this view to the panel alone, so sliding moves the panel inside a fixed frame
        // instead of resizing it.
        setMeasuredDimension(panel.getMeasuredWidth(), panel.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both children are placed by hand at currentX; the overlay takes its drawable's intrinsic
        // size, so it needs a drawable set before layout.
        panel.layout(currentX, 0, currentX + panel.getMeasuredWidth(), panel.getMeasuredHeight());
        if (overpanelImageView != null) {
            overpanelImageView.layout(currentX, 0, currentX
                    + overpanelImageView.getDrawable().getIntrinsicWidth(), overpanelImageView
                    .getDrawable().getIntrinsicHeight());
        }
    }

    private int getVisibleChildCount() {
        int size = panel.getChildCount();
        int count = 0;
        for (int i = 0; i < size; i++) {
            View child = panel.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getActionMasked();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
        case MotionEvent.ACTION_DOWN:

            // Hit area is the handle strip at the panel's current offset, spanning the full
            // height.
            Rect handleRect = new Rect();
            handleRect.left = currentX;
            handleRect.right = currentX + handleWidth;
            handleRect.top = 0;
            handleRect.bottom = this.getMeasuredHeight();

            // A press outside the handle starts no drag, yet the method still returns true below,
            // so the whole gesture is consumed here.
            if (handleRect.contains(x, y)) {
                startPointX = (int) event.getX();
                lastPointX = startPointX;
                setOnMoving(true);
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (isOnMoving()) {

                // Moves by the distance since the previous event, not since the press, so the
                // panel follows the finger incrementally.
                int deltaMove = x - lastPointX;

                newPosition(deltaMove);

                lastPointX = x;
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:

            if (isOnMoving()) {
                setOnMoving(false);

                // The release point may differ from the last move, so that remainder is applied
                // before deciding where to snap.
                int deltaMove = x - lastPointX;

                newPosition(deltaMove);

                lastPointX = x;

                // Total travel from the press point decides between a tap and a drag and gives the
                // drag's direction.
                int delta = x - startPointX;

                if (isOnRight) {
                    int deltaClosing = xLimitRight - currentX;
                    int deltaOpening = xLimitLeft - currentX;

                    // A tap (almost no movement) only gives a small bounce hint
                    if (Math.abs(delta) <= 3) {
                        if (status == SlidingStatus.CLOSED) {
                            // Closed: nudges left by 7.5% of the panel's width, toward opening; a
                            // TranslateAnimation changes only the drawing, not currentX.
                            TranslateAnimation anim = new TranslateAnimation(
                                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                    TranslateAnimation.RELATIVE_TO_SELF,
                                    -0.075f,
                                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                            anim.setInterpolator(new BounceInterpolator());
                            anim.setDuration(125);
                            this.panel.setAnimation(anim);
                            anim.start();

                        } else if (status == SlidingStatus.OPENED) {
                            // Opened: nudges right, toward closing.
                            TranslateAnimation anim = new TranslateAnimation(
                                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                    TranslateAnimation.RELATIVE_TO_SELF, 0.075f,
                                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                            anim.setInterpolator(new BounceInterpolator());
                            anim.setDuration(125);
                            this.panel.setAnimation(anim);
                            anim.start();

                        }
                    } else if (delta > 0) {

                        // Dragged toward closed: it closes only after leaving the opened offset by
                        // more than half a handle; with a 100 px handle, stopping at 40 gives 40 ≤
                        // 50, so it slides back by -40.
                        if (Math.abs(deltaOpening) > (handleWidth / 2)) {
                            startSliding(deltaClosing);

                        } else {
                            startSliding(deltaOpening);
                        }
                    } else {

                        // Dragged toward opened: the mirror rule, measured from the closed offset.
                        if (Math.abs(deltaClosing) > (handleWidth / 2)) {
                            startSliding(deltaOpening);

                        } else {
                            startSliding(deltaClosing);
                        }
                    }

                }

            }
            break;
        }

        // Always true, so this view keeps receiving the move and up events of every gesture.
        return true;
    }

    private void newPosition(int deltaX) {

        int x = currentX + deltaX;

        SlidingStatus oldStatus = this.status;

        // Strictly between the limits the offset is taken as is and marked ONMIDDLE; at or past a
        // limit it is clamped there, and the side flag picks which limit counts as opened.
        if (x > xLimitLeft && x < xLimitRight) {
            currentX = x;
            status = SlidingStatus.ONMIDDLE;

        } else
        if (x <= xLimitLeft) {
            currentX = xLimitLeft;
            status = isOnRight ? SlidingStatus.OPENED : SlidingStatus.CLOSED;

        } else if (x >= xLimitRight) {
            status = !isOnRight ? SlidingStatus.OPENED : SlidingStatus.CLOSED;
            currentX = xLimitRight;
        }

        // Reaching closed cancels any pending auto-close.
        if (status == SlidingStatus.CLOSED && timerRunnable != null) {
            handler.removeCallbacks(timerRunnable);
        }

        // Only a change into OPENED arms the timer and logs, so further moves that stay opened do
        // neither.
        if (oldStatus != status && status == SlidingStatus.OPENED) {

            closeAfterTime();

            // The analytics event is sent only when a screen parameter was set, passed under key
            // tela together with the product mask taken from the PRODUCT string resource.
            if (flurryWhoParameter != null) {
                Map<String, String> param = new HashMap<String, String>();
                param.put("tela", flurryWhoParameter);

                int currentProductMask = AnalyticsManager.getCurrentProductMask(mContext
                        .getResources().getString(R.string.PRODUCT));

                AnalyticsManager.logEvent("Abriu Controles Avan\ufffdados", param, AnalyticsManager.TYPE_FLURRY,
                        currentProductMask, AnalyticsManager.PRODUCT_PLAYKIDS);
            }

        }

        checkToChangeOverpanel();

        // Makes onLayout move the panel to the new currentX.
        this.requestLayout();

    }

    private void checkToChangeOverpanel() {

        // The overlay shows only while the panel is fully closed and the overlay has been enabled;
        // in every other case it is GONE.
        if ((status == SlidingStatus.CLOSED) && overpanelVisible) {
            if (overpanelImageView != null) {
                overpanelImageView.setVisibility(View.VISIBLE);
            }
        } else {
            if (overpanelImageView != null) {
                overpanelImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each call removes the earlier posted runnable before replacing timerRunnable, so the panel
     * closes five seconds after its latest opening.
     */
    private void closeAfterTime() {
        if (timerRunnable != null) {
            handler.removeCallbacks(timerRunnable);
        }
        timerRunnable = new Runnable() {

            @Override
            public void run() {
                // If the panel was dragged away from opened in the meantime, the timer does
                // nothing; the closing distance is worked out when it fires.
                if (SlidingStatus.OPENED == status && isOnRight) {
                    int deltaClosing = xLimitRight - currentX;

                    startSliding(deltaClosing);
                }
            }
        };

        handler.postDelayed(timerRunnable, 5000);
    }

    private void startSliding(int totalDelta) {

        // A request made while isAnimating is true is dropped.
        if (!isAnimating) {
            handler.post(new SlidingAnimation(totalDelta));
        }
    }

    class SlidingAnimation implements Runnable {
        int deltaXAnim;
        int timeBetweenFrames;
        int totalFrames;

        public SlidingAnimation(int totalDelta) {

            // Duration scales with the share of the panel width to travel: with 500 ms, a 300 px
            // slide on a 400 px panel gives t 375, 12 frames, 31 ms apart, 25 px each.
            int t = (int) (animationDuration * ((float) Math.abs(totalDelta) / panel
                    .getMeasuredWidth()));
            // At 33 fps any t below about 31 ms would give zero frames and divide by zero below;
            // 35 ms keeps at least one frame.
            t = Math.max(t, 35);

            float fps = 33.0f;

            totalFrames = (int) ((t / 1000.0f) * fps);

            timeBetweenFrames = (int) (t / (float) totalFrames);

            deltaXAnim = (int) (totalDelta / (float) totalFrames);

        }

        @Override
        public void run() {
            // Runs totalFrames plus one steps, so the slide can overshoot; newPosition clamps it
            // at the limit, and the last run clears isAnimating.
            if (totalFrames >= 0) {
                isAnimating = true;
                newPosition(deltaXAnim);
                totalFrames--;
                handler.postDelayed(this, timeBetweenFrames);

            } else {
                isAnimating = false;
            }
        }
    }

    public void setChildVisibility(int childIndex, int visibility) {
        // A visibility change alters the visible count, so the next onMeasure recomputes the
        // handle width and limits.
        if (childIndex >= 0 && childIndex < panel.getChildCount()) {
            panel.getChildAt(childIndex).setVisibility(visibility);
            this.requestLayout();
        }
    }

    public void changeChildSelection(int childIndex, boolean selected) {
        // Out-of-range indexes are ignored, as in setChildVisibility.
        if (childIndex >= 0 && childIndex < panel.getChildCount()) {
            panel.getChildAt(childIndex).setSelected(selected);
            this.requestLayout();
        }
    }

    /**
     * The overlay is added as a second child and stays hidden until the panel is closed and
     * setOverpanelVisible(true) has been called.
     */
    public void setOverpanel(ImageView overpanel) {
        overpanel.setVisibility(View.GONE);
        this.overpanelImageView = overpanel;
        this.addView(overpanel);
    }

    public void setOverpanelVisible(boolean visible) {
        // Applies the new flag at once against the current status.
        overpanelVisible = visible;
        checkToChangeOverpanel();
    }

    public synchronized boolean isOnMoving() {
        return isOnMoving;
    }

    public synchronized void setOnMoving(boolean swiping) {
        this.isOnMoving = swiping;
    }

    public String getFlurryWhoParameter() {
        return flurryWhoParameter;
    }

    public void setFlurryWhoParameter(String flurryWhoParameter) {
        this.flurryWhoParameter = flurryWhoParameter;
    }

}
