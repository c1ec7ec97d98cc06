/*
 * Pairs a label view with an icon view; both fields are package-visible and stay null until
 * assigned.
 */
package com.dalnetec;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	TextView label;
    ImageView icon;
}
