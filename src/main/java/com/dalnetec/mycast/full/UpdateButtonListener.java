/*
 * Positive-button handler for the update dialog. The package name from the stored PackageInfo
 * forms the store URI.
 */
package com.dalnetec.mycast.full;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

/**
 * Opens the store page of this package from the update dialog, then finishes the activity like a
 * cancel does.
 */
final class UpdateButtonListener implements DialogInterface.OnClickListener {
	UpdateButtonListener(MyCastActivity activity, PackageInfo packageInfo) {
		this.activity = activity;
		this.packageInfo = packageInfo;
	}

	// Implement OnClickListener
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageInfo.packageName)));
		// Finishing right after the launch leaves the store page in front.
		activity.finish();
	}

	private MyCastActivity activity;
	private PackageInfo packageInfo;
}
