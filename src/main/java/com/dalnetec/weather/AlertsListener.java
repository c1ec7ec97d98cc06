/*
 * Callback for objects told when the selected location's alert summary changes.
 */
package com.dalnetec.weather;

import com.dalnetec.alerts.AlertSummary;

public interface AlertsListener
{
    public abstract void onAlertsChanged(AlertSummary summary);
}
