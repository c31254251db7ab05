// Stand-in for the vendor SDK's UserHandleEx: hands on to the framework's hidden UserHandle members.
package com.huawei.android.os;

import android.os.UserHandle;

public final class UserHandleEx {
    public static final UserHandle ALL = UserHandle.ALL;

    private UserHandleEx() {
    }

    public static UserHandle getUserHandle(int userId) {
        return UserHandle.of(userId);
    }

    public static int myUserId() {
        return UserHandle.myUserId();
    }
}
