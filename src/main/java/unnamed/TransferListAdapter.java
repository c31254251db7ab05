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
    public List transfers;

    public TransferListAdapter(Context context1) {
        context = context1;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm" in the default time zone. Text that does not parse yields an empty
     * string.
     */
    public final String formatDateString(String string) {
        @SuppressLint({"HwHardCodeDateFormat"}) SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = simpleDateFormat.parse(string);
        } catch (ParseException e) {
            HwWifiDirectLog.logError("WiFiDirectTransferAdapter", "dateFormat failed");
        }
        if (date == null) {
            return "";
        }
        return formatTimestamp(date.getTime());
    }

    /**
     * A timestamp from today shows only the time, in the user's 12/24-hour setting. Other days
     * show a numeric date with the year.
     */
    public final String formatTimestamp(Long l) {
        Date date = new Date(l);
        java.text.DateFormat dateFormat = DateFormat.getTimeFormat(context);
        CharSequence formatDateTime = DateUtils.formatDateTime(context, l,
                DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        CharSequence format = dateFormat.format(date);
        if (!DateUtils.isToday(l)) {
            format = formatDateTime;
        }
        return format.toString();
    }

    public void setTransfers(List list) {
        transfers = list;
    }

    @Override
    public int getCount() {
        if (transfers == null || transfers.size() == 0) {
            return 0;
        }
        return transfers.size();
    }

    @Override
    public Object getItem(int i) {
        // A null list or an out-of-range position yields a new empty TransferFile instead of null.
        if (transfers == null || i >= transfers.size() || i < 0) {
            return new TransferFile();
        }
        return transfers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the ID, so IDs do not stay with an item when the list changes.
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View view2 = view;
        TransferItemHolder viewData = new TransferItemHolder();
        // Returns the recycled view unchanged, possibly null, when there is no data or no context.
        if (transfers == null || i >= transfers.size() || context == null) {
            return view2;
        }
        if (view == null) {
            // The context must be an Activity for this cast. The row is inflated without a parent.
            view2 = ((Activity) context).getLayoutInflater().inflate(R.layout.wifi_direct_transfer_item, null);
            viewData.icon = (ImageView) view2.findViewById(R.id.transfer_icon);
            viewData.title = (TextView) view2.findViewById(R.id.transfer_title);
            viewData.targetDevice = (TextView) view2.findViewById(R.id.targetdevice);
            viewData.completeText = (TextView) view2.findViewById(R.id.complete_text);
            viewData.completeDate = (TextView) view2.findViewById(R.id.complete_date);
            view2.setTag(viewData);
        } else {
            Object tag = view.getTag();
            if (tag instanceof TransferItemHolder) {
                viewData = (TransferItemHolder) tag;
            }
        }
        TransferFile transferFile = (TransferFile) transfers.get(i);
        // A null entry leaves a recycled row showing its previous contents.
        if (transferFile != null) {
            viewData.icon.setImageResource(transferFile.getIconResId());
            viewData.title.setText(transferFile.getTitle());
            viewData.targetDevice.setText(transferFile.getTargetDevice());
            viewData.completeText.setText(transferFile.getCompleteText());
            viewData.completeDate.setText(formatDateString(transferFile.getCompleteDate()));
        }
        return view2;
    }
}
