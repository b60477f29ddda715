/*
 * Asks at runtime only for the permissions not yet granted. The user's answer arrives later in the
 * activity's onRequestPermissionsResult, where permissionGranted checks the request code and the
 * first result.
 */
package cysarel.com.sgbauction;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Returns true without prompting when every permission is already granted, including when none
     * are passed. Otherwise it requests only the missing ones under requestId and returns false,
     * which means the answer is pending, not denied.
     */
    public static boolean requestPermission(Activity activity, int requestId, String... permissions) {
        List<String> permissionList = new ArrayList<String>();
        boolean granted = true;
        for (String p:permissions) {
            boolean res = ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
            granted = granted & res;
            if (!res) {
                permissionList.add(p);
            }
        }
        if (granted) {
            return true;
        } else {
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), requestId);
            return false;
        }
    }

    /**
     * Only grantResults[0] is examined, so a multi-permission request counts as granted when its
     * first permission is granted. Empty results, as on a cancelled dialog, give false.
     */
    public static boolean permissionGranted(int requestCode, int permissionCode, int[] grantResults) {
        if (requestCode == permissionCode) {
            return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }
}
