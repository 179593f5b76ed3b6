/*
 * Returns the raw grant result for one permission, for comparison with
 * PackageManager.PERMISSION_GRANTED.
 */
package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * 런타임 권한 확인
 */
public class PermissionHelper {

    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
