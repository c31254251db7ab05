/*
 * Callback stub whose onQueryComplete wraps non-null restriction data in a result object and
 * passes it to the backport service's isPermissionRevocationEnabled. Null data is dropped, and the
 * service then gets no call.
 */
package unnamed;

import androidx.core.content.UnusedAppRestrictionsBackportService;

public class UnusedAppRestrictionsCallback extends UnusedAppRestrictionsStub {

    public final UnusedAppRestrictionsBackportService service;

    public UnusedAppRestrictionsCallback(UnusedAppRestrictionsBackportService service) {
        this.service = service;
    }

    @Override
    public void onQueryComplete(UnusedAppRestrictionsData data) {
        if (data == null) {
            return;
        }
        UnusedAppRestrictionsResult result = new UnusedAppRestrictionsResult(data);
        this.service.isPermissionRevocationEnabled(result);
    }
}
