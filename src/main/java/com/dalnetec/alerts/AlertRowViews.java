/*
 * Groups the views of one alert entry: a tappable header row and its collapsible detail layout.
 * AlertsActivity fills one of these per alert, and RowClickListener toggles them.
 */
package com.dalnetec.alerts;

import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalnetec.widget.OnLayoutNotificationLayout;

final class AlertRowViews {
	public TableRow rowView = null;
	public OnLayoutNotificationLayout extraLayout = null;
	public TextView expiresLabel = null;
	public TextView expireText = null;
	public TextView issueLabel = null;
	public TextView issueText = null;
	public ImageView moreButton = null;
	public TextView subtitleText = null;
	public TextView terseMessageText = null;
	public ImageView titleImage = null;
	public TextView titleText = null;
}
