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

/**
 * Collects one AppVersion per Version element, built from its name, minimumVersion and message
 * attributes.
 */
public final class VersionParser extends ResponseBase
    implements XmlResponseHandler
{

    private final List versions = new ArrayList();

    public VersionParser()
    {
    }

    @Override
    public final void handleResponse(HttpResponse httpresponse, Bundle bundle)
    {
        super.handleResponse(httpresponse, bundle);
    }

    @Override
    public final void parse(XmlPullParser xmlpullparser)
    {
        try
        {
            // In XmlPullParser, event 1 is END_DOCUMENT and 2 is START_TAG. Missing attributes
            // reach AppVersion as null.
            for (int eventType = xmlpullparser.getEventType(); eventType != 1; eventType = xmlpullparser.next())
            {
                if (eventType == 2 && xmlpullparser.getName().equals("Version"))
                {
                    String name = xmlpullparser.getAttributeValue(null, "name");
                    String minimumVersion = xmlpullparser.getAttributeValue(null, "minimumVersion");
                    String message = xmlpullparser.getAttributeValue(null, "message");
                    AppVersion appversion = new AppVersion(name, minimumVersion, message);
                    versions.add(appversion);
                }
            }
        }
        catch (IOException ioexception)
        {
            // After a read or parse error, versions keeps what was read before it.
            ioexception.printStackTrace();
        }
        catch (XmlPullParserException xmlpullparserexception)
        {
            xmlpullparserexception.printStackTrace();
        }
    }

    public final List getVersions()
    {
        // Returns the live list, not a copy.
        return versions;
    }
}
