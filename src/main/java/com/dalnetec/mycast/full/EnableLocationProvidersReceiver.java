/*
 * Broadcast receiver that turns the enable-providers broadcast into a dialog request on the
 * activity it was built with, gated by a static flag on MyCastActivity.
 */
package com.dalnetec.mycast.full;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalnetec.DCIActivity;

import java.lang.ref.WeakReference;

/**
 * Opens dialog 1 on the enable-providers broadcast, only while showLocationDialog is set.
 */
public class EnableLocationProvidersReceiver extends BroadcastReceiver
{

	/**
	 * Weak, so the registered receiver does not keep the activity alive.
	 */
	private final WeakReference activityRef;

	public EnableLocationProvidersReceiver(DCIActivity activity)
	{
		activityRef = new WeakReference(activity);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The flag is read at delivery time, so clearing it stops the dialog without unregistering
		// the receiver.
		if(MyCastActivity.showLocationDialog)
			((DCIActivity)activityRef.get()).showDialog(1);
	}
}
