// Stand-in for the ksoap2 class of the same name: the SOAP envelope a transport writes and fills in.
package org.ksoap2;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** The body element of the response (the operation's response element). */
    public Object bodyIn;
    /** The request object written into the body. */
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** The whole request envelope as XML text. */
    public abstract String toXml();

    /** Reads a response envelope into bodyIn; a SOAP Fault is thrown as an IOException. */
    public abstract void parse(InputStream in) throws IOException, XmlPullParserException;
}
