/*
 * Parses an XML geocoding response into SavedLocation results, keeping only place elements whose
 * class is in the boundary set and whose type is in the settlement set. parse walks the document
 * and hands each accepted place to parseAddress. parseAddress reads lat and lon from the place's
 * attributes, then consumes child events, mapping known child tags to Address fields through a
 * state value. Each built location is appended to the inherited results list.
 */
package com.dalnetec.location;

import android.location.Address;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.dalnetec.response.XmlResponseHandler;

public final class GeocodeParser extends PoiParser
    implements XmlResponseHandler
{

    /**
     * There is one state code per Address field that a child tag's text may fill, and -1 means the
     * next text is ignored; they must be compile-time constants because they are switch labels.
     */
    private static final int adminState = 1;
    private static final String classAttribute = "class";
    private static final int cityState = 0;
    private static final int countryCodeState = 3;
    private static final int countryState = 2;
    private static final int postcodeState = 4;
    private static final String placeTag = "place";

    public GeocodeParser()
    {
    }

    private static SavedLocation parseAddress(XmlPullParser parser)
        throws IOException, XmlPullParserException
    {
        Address address = new Address(Locale.US);
        // A missing or non-numeric lat or lon throws here; parse catches it and stops, keeping the
        // places already added.
        address.setLatitude(Double.parseDouble(parser.getAttributeValue(null, "lat")));
        address.setLongitude(Double.parseDouble(parser.getAttributeValue(null, "lon")));
        // No text is stored until a known child tag starts.
        int state = -1;
        String name;
        // read child elements until the closing place tag
        do
        {
            parser.next();
            // getName is null for TEXT events, so only a tag event can end the loop.
            name = parser.getName();
            switch (parser.getEventType())
            {
            case XmlPullParser.START_TAG:
                String tag = parser.getName();
                state = PlaceTypeSets.cityTypes.contains(tag) ? cityState
                        : "state".equals(tag) ? adminState
                        : "country".equals(tag) ? countryState
                        : "country_code".equals(tag) ? countryCodeState : "postcode".equals(tag) ? postcodeState : -1;
                break;

            // Text after a closing tag belongs to no field.
            case XmlPullParser.END_TAG:
                state = -1;
                break;

            case XmlPullParser.TEXT:
                switch (state)
                {
                case cityState:
                    if (TextUtils.isEmpty(address.getLocality()))
                    {
                        // Only the first city-type text is kept: with two city-type child tags,
                        // the second finds locality already set.
                        address.setLocality(parser.getText());
                    }
                    break;

                case adminState:
                    address.setAdminArea(parser.getText());
                    break;

                // Country names (countryState) are not stored. Only the code is kept, in upper case.
                case countryCodeState:
                    // For example "us" is stored as "US".
                    address.setCountryCode(parser.getText().toUpperCase(Locale.US));
                    break;

                case postcodeState:
                    address.setPostalCode(parser.getText());
                    break;

                default:
                    break;
                }
                break;

            default:
                break;
            }
        } while (!placeTag.equals(name));
        // The loop has ended on the first event named place, which is either this place's closing
        // tag or the start tag of another place.
        return new SavedLocation(address);
    }

    @Override
    public final void parse(XmlPullParser parser)
    {
        try
        {
            // Stops at END_DOCUMENT. Nested places are consumed by parseAddress.
            while (parser.next() != XmlPullParser.END_DOCUMENT)
            {
                switch (parser.getEventType())
                {
                case XmlPullParser.START_TAG:
                    if (placeTag.equals(parser.getName()))
                    {
                        String placeClass = parser.getAttributeValue(null, classAttribute);
                        String placeType = parser.getAttributeValue(null, "type");
                        // Places that fail either check are skipped, but the outer loop still
                        // visits their child tags, so an accepted place nested inside one is still
                        // read.
                        if (PlaceTypeSets.placeBoundaryTypes.contains(placeClass) && PlaceTypeSets.settlementTypes.contains(placeType))
                        {
                            SavedLocation location = parseAddress(parser);
                            results.add(location);
                        }
                    }
                    break;

                default:
                    break;
                }
            }
        }
        catch (Exception exception)
        {
            // a malformed response keeps the places parsed so far
        }
    }
}
