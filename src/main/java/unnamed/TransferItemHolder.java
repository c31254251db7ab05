package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one history row, kept in the row's tag by TransferListAdapter.
 */
public class TransferItemHolder {
    public ImageView icon;

    public TextView title;

    public TextView targetDevice;

    public TextView completeText;

    public TextView completeDate;
}
