/*
 * Reports the jump event when the force-update dialog is dismissed, then opens either the page set
 * in the owner's jumpPage or the app's own store page.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.common.common.utils.DebugFlags;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.StoreNavigator;

class DismissRedirectListener implements DialogInterface.OnDismissListener {
	final ForceUpdateChecker owner;
	final Activity activity;

	DismissRedirectListener(ForceUpdateChecker owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.reportJumpEvent();
		// A null or empty jumpPage falls back to the app's own store page.
		if (!TextUtils.isEmpty(owner.jumpPage)) {
			DebugFlags.logWithTag(ForceUpdateChecker.getLogTag(), "onDismiss: 跳转指定的页面 " + owner.jumpPage);
			StoreNavigator.openAppPage(activity, owner.jumpPage, DisplayUtils.getAppPackageName(), false);
		} else {
			DebugFlags.logWithTag(ForceUpdateChecker.getLogTag(), "onDismiss:  跳转自己的商店页面 ");
			StoreNavigator.openOwnStorePage(activity);
		}
	}
}
