/*
 * Marks a receive-side authentication input dialog as confirmed when an input result arrives with
 * a true flag.
 */
package unnamed;

import com.huawei.android.wfdft.ui.ReceiveAuthenticationInputDialog;

public class AuthInputDialogListener implements InputResultCallback {
  public final ReceiveAuthenticationInputDialog dialog;
  
  public AuthInputDialogListener(ReceiveAuthenticationInputDialog paramReceiveAuthenticationInputDialog) {
    this.dialog = paramReceiveAuthenticationInputDialog;
  }
  
  public void onInputResult(String paramString, boolean paramBoolean) {
    // A false flag leaves the dialog untouched, and the entered string is never read.
    if (paramBoolean)
      ReceiveAuthenticationInputDialog.setInputConfirmed(this.dialog, true); 
  }
}
