/*
 * When a tab is clicked, selects that tab and marks only the clicked child of the container as
 * selected, clearing every other child.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.ScrollingTabContainerView;

public class TabClickListener implements View.OnClickListener {
    public final ScrollingTabContainerView tabContainer;

    public TabClickListener(ScrollingTabContainerView view) {
        this.tabContainer = view;
    }

    @Override
    public void onClick(View view) {
        ((TabItemView) view).getTab().select();
        int tabCount = this.tabContainer.f.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = this.tabContainer.f.getChildAt(i);
            child.setSelected(child == view);
        }
    }
}
