// Stand-in for the Facebook SDK's AppInviteDialog: a plain dialog naming the app link.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
	public static void show(Activity activity, AppInviteContent content) {
		new AlertDialog.Builder(activity)
				.setTitle("Invite friends")
				.setMessage("Invite your friends to " + content.getApplinkUrl())
				.setPositiveButton("OK", null)
				.show();
	}
}
