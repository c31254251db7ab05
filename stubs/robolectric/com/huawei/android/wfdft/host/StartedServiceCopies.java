// Stand-in for Android's hand-over of a started service's intent, a Robolectric shadow registered in robolectric.properties.
package com.huawei.android.wfdft.host;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;
import android.os.UserHandle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** As Android: a started service gets a copy of the intent, not the sender's objects. */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class StartedServiceCopies extends ShadowContextImpl {
    @Implementation
    protected ComponentName startService(Intent service) {
        return super.startService(parceled(service));
    }

    @Implementation
    protected ComponentName startServiceAsUser(Intent service, UserHandle user) {
        return super.startServiceAsUser(parceled(service), user);
    }

    /** The intent as the started component gets it: written to a parcel and read back. */
    public static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(RuntimeEnvironment.getApplication().getClassLoader());
            return copy;
        } catch (RuntimeException e) {
            return new Intent(intent);
        } finally {
            parcel.recycle();
        }
    }
}
