/*
 * Click listener that calls showFacebook on the SocialActivity it was built with, switching to
 * that page.
 */
package com.dalnetec.social;

import android.view.View;

final class FacebookClickListener implements View.OnClickListener {
	
	private SocialActivity activity;
	
	FacebookClickListener(final SocialActivity activity) { 
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.showFacebook();
	}
	
}
