/*
 * Watches touches on a source view and, once the tracked pointer is dragged outside the view's
 * bounds plus the touch slop, cancels the view's own touch handling and redirects later events to
 * the list of a showing dropdown popup. onTouch branches on the forwarding flag. Until forwarding
 * starts, tryStartForwarding decides whether to begin. After that, forwardToPopup moves each event
 * into the list's coordinates. Forwarding ends on up, on cancel, or when the list declines an
 * event, and then the popup is dismissed. Subclasses supply the popup and may veto the start. Tap
 * and long-press timers are posted on down and cleared when the gesture ends or leaves the view.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class ForwardingTouchListener implements View.OnTouchListener, View.OnAttachStateChangeListener {
    /**
     * Id of the pointer that went down first. Only that pointer's movement is tested, and it is
     * reset to -1 on detach.
     */
    public int activePointerId;
    public boolean forwarding;
    public final int longPressTimeout;
    public Runnable longPressTimer;
    public final View source;
    public final int tapTimeout;
    public Runnable tapTimer;
    /**
     * Scratch buffer shared by both coordinate conversions. Each call overwrites it.
     */
    public final int[] tmpLocation = new int[2];
    public final float touchSlop;

    public ForwardingTouchListener(View view) {
        this.source = view;
        view.setLongClickable(true);
        view.addOnAttachStateChangeListener(this);
        this.touchSlop = (float) ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        this.tapTimeout = ViewConfiguration.getTapTimeout();
        // Midpoint of the tap and long-press timeouts. For example, a 100 ms tap timeout and a 400
        // ms long press give 250 ms.
        this.longPressTimeout = (this.tapTimeout + ViewConfiguration.getLongPressTimeout()) / 2;
    }

    public final void clearPendingCallbacks() {
        if (this.longPressTimer != null) {
            this.source.removeCallbacks(this.longPressTimer);
        }
        if (this.tapTimer != null) {
            this.source.removeCallbacks(this.tapTimer);
        }
    }

    /**
     * Returns true only when the popup and its list are both shown, the list accepts the event,
     * and the action is neither up (1) nor cancel (3), so a finished gesture always ends
     * forwarding.
     */
    public final boolean forwardToPopup(MotionEvent event) {
        View src = this.source;
        DropdownPopup popup = getPopup();
        if (popup == null || !popup.isShowing()) {
            return false;
        }
        // getListView must return a DropDownView here, or the cast throws.
        DropDownView popupListView = (DropDownView) popup.getListView();
        if (popupListView == null || !popupListView.isShown()) {
            return false;
        }
        // A history-free copy is shifted to screen coordinates and then into the list's own
        // coordinates, so the caller's event is left unchanged. The copy is recycled after use.
        MotionEvent dstEvent = MotionEvent.obtainNoHistory(event);
        toGlobalCoords(src, dstEvent);
        toLocalCoords(popupListView, dstEvent);
        boolean handled = popupListView.onForwardedEvent(dstEvent, this.activePointerId);
        dstEvent.recycle();
        int action = event.getActionMasked();
        return handled && action != 1 && action != 3;
    }

    /**
     * Local bounds are widened by the slop on every side. For width 200 and slop 8, an x from -8
     * up to, but not including, 208 counts as inside.
     */
    public static boolean isTouchInView(View view, float x, float y, float slop) {
        float negativeSlop = -slop;
        return x >= negativeSlop && y >= negativeSlop
                && x < (view.getRight() - view.getLeft()) + slop
                && y < (view.getBottom() - view.getTop()) + slop;
    }

    /**
     * Adds the view's screen origin. toLocalCoords subtracts it. Both always return true.
     */
    public final boolean toGlobalCoords(View view, MotionEvent event) {
        int[] coord = this.tmpLocation;
        view.getLocationOnScreen(coord);
        event.offsetLocation((float) coord[0], (float) coord[1]);
        return true;
    }

    public final boolean toLocalCoords(View view, MotionEvent event) {
        int[] coord = this.tmpLocation;
        view.getLocationOnScreen(coord);
        event.offsetLocation((float) (-coord[0]), (float) (-coord[1]));
        return true;
    }

    /**
     * Returns true only for a move of the tracked pointer outside the slop-widened bounds. A
     * disabled source never starts forwarding.
     */
    public final boolean tryStartForwarding(MotionEvent rawItem) {
        View src = this.source;
        if (src.isEnabled()) {
            int pointerIndex;
            switch (rawItem.getActionMasked()) {
                case 0:
                    this.activePointerId = rawItem.getPointerId(0);
                    // Both runnables are created once and reused for later gestures.
                    if (this.tapTimer == null) {
                        this.tapTimer = new TapTimeoutRunnable(this);
                    }
                    src.postDelayed(this.tapTimer, (long) this.tapTimeout);
                    if (this.longPressTimer == null) {
                        this.longPressTimer = new LongPressRunnable(this);
                    }
                    src.postDelayed(this.longPressTimer, (long) this.longPressTimeout);
                    break;
                case 1:
                case 3:
                    clearPendingCallbacks();
                    break;
                case 2:
                    pointerIndex = rawItem.findPointerIndex(this.activePointerId);
                    // A negative index means the tracked pointer is not in this event, so the move
                    // is ignored.
                    if (pointerIndex >= 0) {
                        if (!isTouchInView(src, rawItem.getX(pointerIndex), rawItem.getY(pointerIndex), this.touchSlop)) {
                            clearPendingCallbacks();
                            // Stops ancestors from intercepting, so the rest of the gesture
                            // reaches this listener.
                            src.getParent().requestDisallowInterceptTouchEvent(true);
                            return true;
                        }
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Always returns true, which onTouch relies on to turn forwarding off when the popup declines
     * an event.
     */
    public boolean dismissPopup() {
        DropdownPopup popup = getPopup();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        return true;
    }

    // Cancels the source view's own touch handling and starts forwarding to the popup.
    public void onLongPress() {
        clearPendingCallbacks();
        View src = this.source;
        // Proceeds only for an enabled source that is not long-clickable and when the subclass
        // agrees to start.
        if (src.isEnabled() && !src.isLongClickable()) {
            if (!onForwardingStarted()) {
                return;
            }
            src.getParent().requestDisallowInterceptTouchEvent(true);
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, 3, 0.0f, 0.0f, 0);
            src.onTouchEvent(event);
            event.recycle();
            this.forwarding = true;
        }
    }

    public abstract DropdownPopup getPopup();

    public abstract boolean onForwardingStarted();

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns true while forwarding now or just before, so the event that ends forwarding is
        // still consumed.
        boolean wasForwarding = this.forwarding;
        boolean forwarding;
        if (wasForwarding) {
            forwarding = forwardToPopup(motionEvent) || !dismissPopup();
        } else {
            forwarding = tryStartForwarding(motionEvent) && onForwardingStarted();
            if (forwarding) {
                long now = SystemClock.uptimeMillis();
                // Action 3 is a cancel sent to the source, so it abandons the gesture it was
                // tracking before the events move to the popup.
                MotionEvent event = MotionEvent.obtain(now, now, 3, 0.0f, 0.0f, 0);
                this.source.onTouchEvent(event);
                event.recycle();
            }
        }
        this.forwarding = forwarding;
        return forwarding || wasForwarding;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Resets state so that a later attach starts without stale forwarding.
        this.forwarding = false;
        this.activePointerId = -1;
        if (this.tapTimer != null) {
            this.source.removeCallbacks(this.tapTimer);
        }
    }
}
