/*
 * Click listener that calls showHashtag on the SocialActivity it was built with, switching to that
 * page.
 */
package com.dalnetec.social;

import android.view.View;

final class HashtagClickListener implements View.OnClickListener {

	private SocialActivity activity;
	
	HashtagClickListener(final SocialActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.showHashtag();
	}

}
