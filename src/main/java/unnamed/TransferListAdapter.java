/*
 * Adapts a list of TransferFile records for a list view, one row per record showing icon, title,
 * target device, completion text and completion time. setTransfers stores the caller's list
 * reference. getCount and getItem tolerate a null list or a bad position. getView inflates the row
 * layout the first time and caches the child views in a TransferItemHolder kept as the row's tag,
 * reusing it for recycled rows. Completion dates are stored as text, parsed back and re-rendered
 * in the device's own format.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.common.TransferFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TransferListAdapter extends BaseAdapter {
    public Context context;
    /**
     * getView casts each element to TransferFile.
     */
    public List transfers;

    public TransferListAdapter(Context context) {
        this.context = context;
    }

    public final String formatDateString(String dateText) {
        // Parses with the default locale. An unparseable string is logged and gives an empty
        // result.
        @SuppressLint({"HwHardCodeDateFormat"}) SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = simpleDateFormat.parse(dateText);
        } catch (ParseException e) {
            HwWifiDirectLog.logError("WiFiDirectTransferAdapter", "dateFormat failed");
        }
        if (date == null) {
            return "";
        }
        return formatTimestamp(date.getTime());
    }

    public final String formatTimestamp(Long timeMillis) {
        Date date = new Date(timeMillis);
        java.text.DateFormat dateFormat = DateFormat.getTimeFormat(context);
        CharSequence dateText = DateUtils.formatDateTime(context, timeMillis,
                DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        CharSequence displayText = dateFormat.format(date);
        // Today's entries show only the time of day in the user's 12- or 24-hour format. Older
        // entries show the numeric date with the year.
        if (!DateUtils.isToday(timeMillis)) {
            displayText = dateText;
        }
        return displayText.toString();
    }

    public void setTransfers(List transfers) {
        this.transfers = transfers;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (transfers == null || transfers.size() == 0) {
            return 0;
        }
        return transfers.size();
    }

    @Override
    public Object getItem(int position) {
        if (transfers == null || position >= transfers.size() || position < 0) {
            // An out-of-range position returns a new, empty TransferFile instead of throwing.
            return new TransferFile();
        }
        return transfers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        TransferItemHolder viewData = new TransferItemHolder();
        // Returns convertView unchanged, which may be null, when there is no data, no context or
        // the position is past the end.
        if (transfers == null || position >= transfers.size() || context == null) {
            return rowView;
        }
        if (convertView == null) {
            // The context must be an Activity for this cast. Inflating with a null parent means
            // the root layout's own layout parameters are not applied.
            rowView = ((Activity) context).getLayoutInflater().inflate(R.layout.wifi_direct_transfer_item, null);
            viewData.icon = (ImageView) rowView.findViewById(R.id.transfer_icon);
            viewData.title = (TextView) rowView.findViewById(R.id.transfer_title);
            viewData.targetDevice = (TextView) rowView.findViewById(R.id.targetdevice);
            viewData.completeText = (TextView) rowView.findViewById(R.id.complete_text);
            viewData.completeDate = (TextView) rowView.findViewById(R.id.complete_date);
            rowView.setTag(viewData);
        } else {
            // A recycled row reuses the holder stored in its tag, so findViewById runs only when a
            // row is first created.
            Object tag = convertView.getTag();
            if (tag instanceof TransferItemHolder) {
                viewData = (TransferItemHolder) tag;
            }
        }
        TransferFile transferFile = (TransferFile) transfers.get(position);
        if (transferFile != null) {
            viewData.icon.setImageResource(transferFile.getIconResId());
            viewData.title.setText(transferFile.getTitle());
            viewData.targetDevice.setText(transferFile.getTargetDevice());
            viewData.completeText.setText(transferFile.getCompleteText());
            // The stored completion text must follow yyyy-MM-dd HH:mm. Otherwise the date field is
            // shown empty.
            viewData.completeDate.setText(formatDateString(transferFile.getCompleteDate()));
        }
        return rowView;
    }
}
