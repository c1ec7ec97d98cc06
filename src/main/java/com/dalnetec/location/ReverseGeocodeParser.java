/*
 * Reads a reverse geocoding XML response with a pull parser and turns it into an Address. Each
 * start tag decides which of three fields, if any, the following text goes into. Each end tag
 * clears that choice. When the root element closes, the stored city, state and country code are
 * copied into a new Address.
 */
package com.dalnetec.location;

import android.location.Address;

import com.dalnetec.response.ResponseBase;
import com.dalnetec.response.XmlResponseHandler;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Response parser for reverse geocoding 
 */
public final class ReverseGeocodeParser extends ResponseBase implements XmlResponseHandler {
    /**
     * These codes must match the case labels in the TEXT branch below; -1 means that text is
     * ignored.
     */
    private int cityTag = 0;
    private int stateTag = 1;
    private int countryTag = 2;

    private String providerName = "Nominatim";

    private String city;
    private String state;
    private String countryCode;

    private int currentTag = -1;

    private String rootTag = "reversegeocode";

    public Address address;

    /**
     * Parse the response, reading the city, state and country code.  The address
     * is built when the root tag closes.
     */
    @Override
    public final void parse( XmlPullParser xpp ) {
        try {
            while ( xpp.next() != XmlPullParser.END_DOCUMENT ) {
                String tagName;
                switch ( xpp.getEventType() ) {
                    case XmlPullParser.START_TAG:
                        tagName = xpp.getName();
                        // Any tag in the city type set selects the city field, so if several
                        // appear, the text of the last one wins.
                        if ( PlaceTypeSets.cityTypes.contains( tagName ) ) {
                            this.currentTag = this.cityTag;
                        } else if ( "state".equals( tagName ) ) {
                            this.currentTag = this.stateTag;
                        } else if ( "country_code".equals( tagName ) ) {
                            this.currentTag = this.countryTag;
                        } else {
                            // An unknown tag, including a child nested inside a selected tag,
                            // clears the selection so that its text is not stored.
                            this.currentTag = -1;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = xpp.getName();
                        // Text after a closing tag, such as indentation, is not stored.
                        this.currentTag = -1;
                        if ( this.rootTag.equals( tagName ) ) {
                            // A field whose tag never appeared is passed on as null.
                            this.address = new Address( Locale.US );
                            this.address.setCountryCode( this.countryCode );
                            this.address.setLocality( this.city );
                            this.address.setAdminArea( this.state );
                        }
                        break;
                    case XmlPullParser.TEXT:
                        switch ( this.currentTag ) {
                            case -1: break;
                            case 0:
                                this.city = xpp.getText();
                                break;
                            case 1:
                                this.state = xpp.getText();
                                break;
                            case 2:
                                this.countryCode = xpp.getText();
                                break;
                        }
                        break;
                }
            }
        } catch ( XmlPullParserException e ) {
            // A parse or read error ends the loop; address stays null unless the root tag already
            // closed.
            e.printStackTrace();
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }
}
