/*
 * Collects app version records from an XML response. Each Version start tag becomes an AppVersion
 * built from its name, minimumVersion and message attributes and is appended to a list that
 * getVersions returns. Parse errors are printed and keep the versions read so far.
 */
package com.dalnetec.location;

import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.dalnetec.response.ResponseBase;
import com.dalnetec.response.XmlResponseHandler;

public final class VersionParser extends ResponseBase
    implements XmlResponseHandler
{

    private final List versions = new ArrayList();

    public VersionParser()
    {
    }

    @Override
    public final void handleResponse(HttpResponse response, Bundle extras)
    {
        super.handleResponse(response, extras);
    }

    @Override
    public final void parse(XmlPullParser parser)
    {
        try
        {
            // Missing attributes reach AppVersion as null.
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
            {
                // Because the loop starts from getEventType rather than next, the current event is
                // checked too, so a Version tag the parser already sits on is not skipped.
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals("Version"))
                {
                    String name = parser.getAttributeValue(null, "name");
                    String minimumVersion = parser.getAttributeValue(null, "minimumVersion");
                    String message = parser.getAttributeValue(null, "message");
                    AppVersion version = new AppVersion(name, minimumVersion, message);
                    versions.add(version);
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
    }

    public final List getVersions()
    {
        // The list itself is returned, so later parse calls append to what callers already hold.
        return versions;
    }
}
