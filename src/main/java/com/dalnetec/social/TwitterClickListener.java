/*
 * Click listener that calls showTwitter on the SocialActivity it was built with, switching to that
 * page.
 */
package com.dalnetec.social;

import android.view.View;

final class TwitterClickListener implements View.OnClickListener {

	private SocialActivity activity;
	
	TwitterClickListener(final SocialActivity activity) { 
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.showTwitter();
	}
}
