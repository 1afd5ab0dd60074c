package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Answers whether a permission can be relied on at runtime. A permission the manifest never
 * requests is reported as granted, not denied.
 */
public final class PermissionChecker {

	@TargetApi(Build.VERSION_CODES.M)
	public static boolean isPermissionGranted(Activity activity, String permission) {
		// Runtime grants exist only from API 23 (M). Before that, permissions are granted at
		// install time, so this always answers true.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}

		// check for the permission
		if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// permission not granted
		if (!hasRequestedPermission(activity, permission)) {
			// not requested by the package: treated as granted
			return true;
		}
		// requested but not granted
		return false;
	}

	/**
	 * False when the package lookup fails, when the manifest requests no permissions, or when the
	 * name is not in the requested list.
	 */
	private static boolean hasRequestedPermission(Context context, String permission) {
		// check if the package requests the permission
		final String packageName = context.getPackageName();
		try {
			final PackageManager packageManager = context.getPackageManager();
			final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			final String[] requestedPermissions = packageInfo.requestedPermissions;

			if (requestedPermissions != null && requestedPermissions.length > 0) {
				// loop over the permissions
				for (final String requestedPermission : requestedPermissions) {
					// check if the permission has been requested
					if (requestedPermission.equals(permission)) {
						return true;
					}
				}
			}
		} catch (final PackageManager.NameNotFoundException e) {
			return false;
		}

		return false;
	}

}
