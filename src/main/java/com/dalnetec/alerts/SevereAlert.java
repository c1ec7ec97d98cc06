/*
 * Holds one severe weather alert, filled either from an XML pull parser positioned on a Severe
 * start tag or from a database cursor row, and written out as ContentValues inserted through a
 * ContentResolver. toContentValues and restoreFrom use the same column names, so a row written by
 * applyTo can be read back by restoreFrom. The expires column comes from the inherited getExpiry
 * and is restored into the inherited expiresAt. The XML carries no location, so setLocationId must
 * be called before applyTo or the row is stored with location_id 0.
 */
package com.dalnetec.alerts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;

import com.dalnetec.location.StationResponseHandler;
import com.dalnetec.weather.AlertColumns;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a severe weather alert from the weather cache server.
 */
public final class SevereAlert extends StationResponseHandler {

    private int expireTime = 0;
    private int phenomId = 0;
    private int phenomSubId = 0;
    private String code = null;
    private int issueTime = 0;
    private int level = 0;
    private String signif = "";
    private int significance = 0;
    private String terseMessage = null;
    private String timeZone = null;
    private AlertSeverity alertType = null;
    private int locationId = 0;

    /**
     * Looks up a string resource named from both ids, e.g. phenomId 12 and phenomSubId 3 give
     * severe_id_12_3. A negative phenomId uses the alertType title instead, so alertType must be
     * non-null on that path.
     */
    public static String getLocalizedText(SevereAlert severeAlert, Resources res, String packageName) {
        StringBuilder text = new StringBuilder();

        if (severeAlert.phenomId >= 0) {
            int titleResId = res.getIdentifier("severe_id_" + severeAlert.phenomId + "_" + severeAlert.phenomSubId, "string",
                    packageName);
            // getIdentifier returns 0 when no resource has that name, so an unknown id pair yields
            // an empty string instead of reaching getString with an invalid id.
            if (titleResId == 0) {  //invalid resource ID
                return "";
            }
            text.append(res.getString(titleResId));

        } else {
            // Special cases where phenomenID is less than zero
            text.append(res.getString(severeAlert.alertType.getTitleResId()));
        }

        return text.toString().trim();
    }



    public SevereAlert() {
    }

    /**
     * Reads the attributes of the current Severe start tag, then advances the parser to its
     * matching end tag. Text inside textString elements becomes the terse message. A missing or
     * non-numeric time or phenom attribute makes Integer.parseInt throw NumberFormatException; the
     * severeId is kept as text.
     */
    public SevereAlert(XmlPullParser parser) throws IOException, XmlPullParserException {

        expireTime = Integer.parseInt(parser.getAttributeValue(null, "expireTime"));
        issueTime = Integer.parseInt(parser.getAttributeValue(null, "issueTime"));
        phenomId = Integer.parseInt(parser.getAttributeValue(null, "phenomId"));
        phenomSubId = Integer.parseInt(parser.getAttributeValue(null, "phenomSubId"));
        signif = parser.getAttributeValue(null, "signif");
        // The stored type column is this value's priority, so the signif text decides the type
        // written by toContentValues.
        alertType = AlertSeverity.fromCode(signif);
        code = parser.getAttributeValue(null, "severeId");

        StringBuilder text = new StringBuilder();

        // Scanning starts at the current event, the Severe start tag, so the first pass sets
        // textString to false.
        int eventType = parser.getEventType();
        boolean textString = false;

        // If the document ends without a closing Severe tag, the loop stops and terseMessage stays
        // null.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = parser.getName();

            // getName is null for TEXT events, but the END_TAG test runs first and short-circuits,
            // so equals is only called on tag events.
            if (eventType == XmlPullParser.END_TAG && tagName.equals("Severe")) {
                // the message is only kept once the closing tag has been reached
                terseMessage = text.toString();
                break;
            } else if (eventType == XmlPullParser.START_TAG)
                textString = tagName.equals("textString");
            else if (eventType == XmlPullParser.TEXT && textString)
                text.append(parser.getText());

            eventType = parser.next();
        }
    }

    @Override
    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("location_id", locationId);
        values.put("code", code);
        // expires is the cache expiry from the base class, separate from alert_expires, which is
        // the alert's own expireTime.
        values.put("expires", getExpiry());
        values.put("alert_expires", expireTime);
        values.put("issue_time", issueTime);
        values.put("level", level);
        values.put("significance", significance);
        values.put("terse_message", terseMessage);
        values.put("time_zone", timeZone);
        // Stored as a priority number; restoreFrom maps it back through fromPriority.
        values.put("type", alertType.getPriority());
        values.put("alert_id", phenomId);
        values.put("alert_sub_id", phenomSubId);

        return values;
    }

    public final void setLocationId(int id) {
        locationId = id;
    }

    @Override
    public final void applyTo(ContentResolver cr) {
        cr.insert(AlertColumns.alertsUri, toContentValues());
    }

    @Override
    public final void restoreFrom(ContentResolver contentResolver, Cursor cursor) {
        // The cursor must already be on a row; a freshly queried cursor that was never moved fails
        // here.
        if (cursor.isBeforeFirst()) {
            throw new RuntimeException("Cursor in an invalid state! " + cursor.toString());
        }

        locationId = cursor.getInt(cursor.getColumnIndex("location_id"));
        code = cursor.getString(cursor.getColumnIndex("code"));
        expireTime = cursor.getInt(cursor.getColumnIndex("alert_expires"));
        issueTime = cursor.getInt(cursor.getColumnIndex("issue_time"));
        level = cursor.getInt(cursor.getColumnIndex("level"));
        significance = cursor.getInt(cursor.getColumnIndex("significance"));
        terseMessage = cursor.getString(cursor.getColumnIndex("terse_message"));
        timeZone = cursor.getString(cursor.getColumnIndex("time_zone"));
        alertType = AlertSeverity.fromPriority(cursor.getInt(cursor.getColumnIndex("type")));
        phenomId = cursor.getInt(cursor.getColumnIndex("alert_id"));
        phenomSubId = cursor.getInt(cursor.getColumnIndex("alert_sub_id"));
        expiresAt = cursor.getLong(cursor.getColumnIndex("expires"));
    }

    public final int getExpireTime() {
        return expireTime;
    }

    public final int getIssueTime() {
        return issueTime;
    }

    public final int getPhenomId() {
        return phenomId;
    }

    public final String getCode() {
        return code;
    }

    public final String getTerseMessage() {
        return terseMessage;
    }

    public final AlertSeverity getAlertType() {
        return alertType;
    }
}
