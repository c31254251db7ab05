/*
 * Returns the overflow menu's popup, read from the presenter on each call, or null when the
 * presenter has no overflow popup helper.
 */
package unnamed;

public class MenuViewProvider extends PopupForwarder {
    public final OverflowMenuPresenter presenter;

    public MenuViewProvider(OverflowMenuPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public DropdownPopup getPopup() {
        MenuPopupHelper helper = presenter.overflowPopup;
        return helper != null ? helper.getPopup() : null;
    }
}
