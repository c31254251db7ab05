/*
 * Relays data-set events from an observed source to the chooser view's d, so that a change or an
 * invalidation reaches whatever is bound there.
 */
package unnamed;

import android.database.DataSetObserver;

import androidx.appcompat.widget.ActivityChooserView;

public class ActivityChooserDataObserver extends DataSetObserver {

    public final ActivityChooserView chooserView;

    public ActivityChooserDataObserver(ActivityChooserView activityChooserView) {
        this.chooserView = activityChooserView;
    }

    @Override
    public void onChanged() {
        // The superclass is notified first, then the event is forwarded.
        super.onChanged();
        this.chooserView.d.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        this.chooserView.d.notifyDataSetInvalidated();
    }
}
