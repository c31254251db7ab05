/*
 * Passes every completion to the target's handleAction with the stored action name, whatever the
 * success flag is.
 */
package unnamed;

public class ActionCallback
  implements Callback
{
  public final String actionName;
  public final FileTransferManager target;

  public ActionCallback(FileTransferManager targetParam, String actionNameParam)
  {
    this.target = targetParam;
    this.actionName = actionNameParam;
  }

  @Override
  public void onCompleted(boolean success)
  {
    this.target.handleAction(this.actionName);
  }
}
