package unnamed;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Link span drawn in the given colour resource. The code names no page for the link, so a click
 * is only logged.
 */
public class ColorLinkSpan extends ClickableSpan {
    private static final String TAG = "ColorLinkSpan";

    private final int colorRes;

    private final Context context;

    public ColorLinkSpan(int colorRes, Context context) {
        this.colorRes = colorRes;
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(context.getColor(colorRes));
    }

    @Override
    public void onClick(View widget) {
        HwWifiDirectLog.logInfo(TAG, "onClick");
    }
}
