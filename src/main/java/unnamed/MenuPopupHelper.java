/*
 * Builds and shows a MenuPopup for a MenuBuilder anchored to a view. getPopup creates the popup
 * lazily and caches it, copying in the menu, internal dismiss listener, anchor, callback, icon
 * flag and gravity at that moment. setForceShowIcon and setCallback also push their value to an
 * existing popup, while setAnchorView and setGravity only store it. onInternalDismiss clears the
 * cached popup so the next show builds a fresh one, and then calls the caller's dismiss listener.
 * tryShow and tryShowAt return false when nothing is showing and no anchor is set, and checkAnchor
 * turns that case into an IllegalStateException.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class MenuPopupHelper {
    public final MenuBuilder menu;
    public final Context context;
    public final boolean overflowOnly;
    public final int popupStyleAttr;
    public final int popupStyleRes;
    /**
     * Created once per helper and installed on every popup it creates.
     */
    public final PopupWindow.OnDismissListener internalDismissListener =
            new PopupDismissListener(this);
    public boolean forceShowIcon;
    public View anchorView;
    public SelectionCallback callback;
    public MenuPopup popup;
    public PopupWindow.OnDismissListener dismissListener;
    /**
     * START is resolved against the anchor's layout direction in showPopup, so in right-to-left
     * layouts it acts as RIGHT.
     */
    public int gravity = Gravity.START;

    public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView,
            boolean overflowOnly, int popupStyleAttr) {
        this(context, menu, anchorView, overflowOnly, popupStyleAttr, 0);
    }

    public MenuPopupHelper(Context context,
            MenuBuilder menu, View anchorView, boolean overflowOnly,
            int popupStyleAttr, int popupStyleRes) {
        this.context = context;
        this.menu = menu;
        this.anchorView = anchorView;
        this.overflowOnly = overflowOnly;
        this.popupStyleAttr = popupStyleAttr;
        this.popupStyleRes = popupStyleRes;
    }

    public final MenuPopup createPopup() {
        MenuPopup popup;
        Display display = ((WindowManager) this.context
                .getSystemService("window")).getDefaultDisplay();
        Point point = new Point();
        // Both branches fill point with the display size in pixels; API 17 and above goes through
        // DisplaySizeHelper.
        if (Build.VERSION.SDK_INT >= 17) {
            DisplaySizeHelper.getDisplaySize(display, point);
        } else {
            display.getSize(point);
        }
        // A true value picks the cascading popup. Example: a 1080×1920 display gives a minimum of
        // 1080, so any threshold dimension up to 1080 px selects CascadingMenuPopup, and a larger
        // one selects ListPopupHelper.
        boolean isCompactWidth = Math.min(point.x, point.y) >=
                this.context.getResources().getDimensionPixelSize(
                        AbcDimenIds.abc_cascading_menus_min_smallest_width);

        if (isCompactWidth) {
            CascadingMenuPopup popup2 = new CascadingMenuPopup(this.context,
                    this.anchorView, this.popupStyleAttr,
                    this.popupStyleRes, this.overflowOnly);
            popup = popup2;
        } else {
            ListPopupHelper popup2 = new ListPopupHelper(this.context,
                    this.menu, this.anchorView, this.popupStyleAttr,
                    this.popupStyleRes, this.overflowOnly);
            popup = popup2;
        }

        // The cascading popup receives the menu only here; the list variant also gets it in its
        // constructor.
        popup.addMenu(this.menu);
        popup.setOnDismissListener(this.internalDismissListener);

        popup.setAnchorView(this.anchorView);

        popup.onOpenSubMenu(this.callback);

        popup.setForceShowIcon(this.forceShowIcon);
        popup.setGravity(this.gravity);

        return popup;
    }

    /** Dismiss the menu popup. */
    public void dismiss() {
        if (isShowing()) {
            // The popup field is not cleared here; that happens in onInternalDismiss.
            this.popup.dismiss();
        }
    }

    public MenuPopup getPopup() {
        if (popup == null) {
            popup = createPopup();
        }
        return popup;
    }

    /** Return {@code true} if the menu popup is currently showing. */
    public boolean isShowing() {
        return ((this.popup != null) && (this.popup.isShowing()));
    }

    /** Called when the menu popup has been dismissed. */
    public void onInternalDismiss() {
        // Dropping the reference forces getPopup to build a new popup with current settings on the
        // next show.
        this.popup = null;

        PopupWindow.OnDismissListener dismissListener = this.dismissListener;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setForceShowIcon(boolean forceShowIcon) {
        this.forceShowIcon = forceShowIcon;

        // Mutate if needed
        if (popup != null) {
            popup.setForceShowIcon(forceShowIcon);
        }
    }

    /**
     * Set the gravity used to align the menu popup relative to its anchor view.
     * <p>
     * See {@link Gravity} for a list of supported horizontal and vertical
     * gravities.
     *
     * @param gravity a supported horizontal and vertical gravity
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setCallback(SelectionCallback callback) {
        this.callback = callback;

        // An open popup gets the new callback immediately; otherwise it is picked up in
        // createPopup.
        if (this.popup != null) {
            this.popup.onOpenSubMenu(callback);
        }
    }

    /** Show the menu popup anchored at the center of the specified view. */
    public void checkAnchor() {
        // tryShow returns false only when nothing is showing and no anchor is set, so that is the
        // only case that throws.
        if (!tryShow()) {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }
    }

    public final void showPopup(int xOffset, int yOffset,
                                boolean showAtTouch, boolean showAsDropDown) {
        MenuPopup popup = getPopup();
        // Drop-down overlap follows showAsDropDown, which is true only for tryShowAt.
        popup.setOverlapAnchor(showAsDropDown);

        if (showAtTouch) {
            // Only the horizontal part of the resolved gravity matters for the offset.
            final int hgrav = GravityCompat.getAbsoluteGravity(this.gravity,
                    ViewCompat.getLayoutDirection(this.anchorView))
                    & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (hgrav == Gravity.RIGHT) {
                // Example: anchor 200 px wide, touch x 150 with RIGHT gravity gives an offset of
                // −50.
                xOffset -= this.anchorView.getWidth();
            }

            popup.setHorizontalOffset(xOffset);
            popup.setVerticalOffset(yOffset);

            final float scale = this.context.getResources()
                    .getDisplayMetrics().density;
            // The epicenter is a 48 dp square centred on the offset point. Example: density 2.0
            // gives halfSize 48, so the bounds span x−48 to x+48 and y−48 to y+48.
            final int halfSize = (int) (48 * scale / 2);
            final Rect epicenter = new Rect(xOffset - halfSize,
                    yOffset - halfSize, xOffset + halfSize,
                    yOffset + halfSize);
            popup.setEpicenterBounds(epicenter);
        }

        popup.show();
    }

    /**
     * Show the menu popup anchored at the center of the specified view.
     *
     * @return {@code true} if successful, {@code false} otherwise
     */
    public boolean tryShow() {
        // An already showing popup is left as it is and counts as success.
        if (isShowing()) {
            return true;
        }

        if (this.anchorView == null) {
            return false;
        }

        // A plain show uses no offsets, no epicenter and no anchor overlap.
        showPopup(0, 0, false, false);
        return true;
    }

    public boolean tryShowAt(int x, int y) {
        if (isShowing()) {
            return true;
        }

        if (this.anchorView == null) {
            return false;
        }

        // Touch coordinates become offsets, and the popup overlaps the anchor.
        showPopup(x, y, true, true);
        return true;
    }
}
