// Stand-in for androidx.core's PermissionChecker (not served here): the members the SDK calls, on the platform API.
package androidx.core.content;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionChecker {
    public static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;

    public static int checkSelfPermission(Context context, String permission) {
        // Ignores app-op denials, which androidx's PermissionChecker also reports.
        return context.checkSelfPermission(permission);
    }
}
