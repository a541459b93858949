// Stand-in for the ksoap2 class of the same name: writes a SoapObject request and reads the response body into SoapObjects.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the operation element declares its namespace as the default one, so its children are qualified too. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    public String toXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
        write(sb, (SoapObject) bodyOut, true);
        return sb.append("</v:Body></v:Envelope>").toString();
    }

    private void write(StringBuilder sb, SoapObject o, boolean top) {
        String tag = dotNet || !top ? o.name : "n0:" + o.name;
        sb.append('<').append(tag);
        if (top) sb.append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(o.namespace)).append('"');
        sb.append('>');
        for (int i = 0; i < o.values.size(); i++) {
            Object v = o.values.get(i);
            if (v instanceof SoapObject) {
                write(sb, (SoapObject) v, false);
            } else {
                String n = o.names.get(i);
                sb.append('<').append(n).append('>').append(v == null ? "" : escape(String.valueOf(v)))
                        .append("</").append(n).append('>');
            }
        }
        sb.append("</").append(tag).append('>');
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser p = Xml.newPullParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(in, null);
        while (p.next() != XmlPullParser.END_DOCUMENT) {
            if (p.getEventType() == XmlPullParser.START_TAG && ENV.equals(p.getNamespace()) && "Body".equals(p.getName())) {
                if (p.nextTag() != XmlPullParser.START_TAG) throw new XmlPullParserException("empty SOAP Body");
                // A fault is thrown here as an IOException; ksoap2's own envelope stores a
                // SoapFault in bodyIn and leaves the throwing to getResponse.
                if (ENV.equals(p.getNamespace()) && "Fault".equals(p.getName())) {
                    Object fault = read(p);
                    String text = fault instanceof SoapObject && ((SoapObject) fault).names.contains("faultstring")
                            ? ((SoapObject) fault).getPropertyAsString("faultstring") : String.valueOf(fault);
                    throw new IOException("SOAP fault: " + text);
                }
                bodyIn = read(p);
                return;
            }
        }
        throw new XmlPullParserException("no SOAP Body in the response");
    }

    /** Reads the element at the parser: one with child elements (or with nothing in it) becomes a SoapObject, a leaf its text. */
    private static Object read(XmlPullParser p) throws IOException, XmlPullParserException {
        SoapObject o = new SoapObject(p.getNamespace(), p.getName());
        StringBuilder text = new StringBuilder();
        boolean children = false;
        while (p.next() != XmlPullParser.END_TAG) {
            if (p.getEventType() == XmlPullParser.START_TAG) {
                children = true;
                String n = p.getName();
                o.addProperty(n, read(p));
            } else if (p.getEventType() == XmlPullParser.TEXT) {
                text.append(p.getText());
            }
        }
        // Leaf elements come back as plain Strings in this stub, where ksoap2 gives SoapPrimitive
        // objects.
        return children || text.toString().trim().isEmpty() ? o : text.toString();
    }
}
