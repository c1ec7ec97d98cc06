/*
 * Click listener that calls showBlog on the SocialActivity it was built with, switching to that
 * page.
 */
package com.dalnetec.social;

import android.view.View;

final class BlogClickListener implements View.OnClickListener {
	
	private SocialActivity activity;
	
	BlogClickListener(final SocialActivity activity) { 
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.showBlog();
	}

}
