/*
 * Fetches the mosques near a location with one blocking SOAP 1.1 call made through ksoap2 and
 * turns each result row into a MosqueModel. Because the call does network I/O on the calling
 * thread, it must run off the Android main thread. It returns null when the call or the response
 * structure fails, and otherwise a list that leaves out any row with a missing or unparsable
 * field.
 */
package com.torlavan.diyanet.namazvakit.mosque;

import android.location.Location;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MosquesService {

    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * The endpoint can be overridden with the system property namazvakit.mosque.url.
     */
    private static final String URL = System.getProperty("namazvakit.mosque.url", "https://mosque-service.example/Web/Services/Diyanet/NamazVaktiService/Camiler.svc/basic");
    private static final String SOAP_ACTION = NAMESPACE + "ICamiler/GetAllCamis";
    private static final String METHOD_NAME = "GetAllCamis";
    /**
     * Timeout in milliseconds, passed to HttpTransportSE.
     */
    private static final int TIMEOUT = 10000;

    public static ArrayList<MosqueModel> getNearMosques(Location location) {
        ArrayList<MosqueModel> mosques = new ArrayList<>();

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        // Coordinates are sent as decimal strings, not as numbers.
        request.addProperty("lat", String.valueOf(location.getLatitude()));
        request.addProperty("lon", String.valueOf(location.getLongitude()));
        request.addProperty("passKey","YOUR_PASS_KEY");

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Makes ksoap2 encode the request in the style a .NET SOAP service expects.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE httpTransport = new HttpTransportSE(URL, TIMEOUT);
        httpTransport.debug = true;

        try {
            httpTransport.call(SOAP_ACTION, envelope);

            SoapObject body = (SoapObject) envelope.bodyIn;
            // Expects the body to hold a GetAllCamisResult element whose children are one row
            // each.
            SoapObject rows = (SoapObject) body.getProperty("GetAllCamisResult");

            for (int i = 0; i < rows.getPropertyCount(); i++) {
                SoapObject columns = (SoapObject) rows.getProperty(i);
                MosqueModel mosque = new MosqueModel();
                // A missing property or a parse failure skips only this row; the loop goes on with
                // the next one.
                try {
                    mosque.name = columns.getProperty("Adi").toString();
                    mosque.address = columns.getProperty("Adres").toString();
                    mosque.lat = Double.parseDouble(columns.getProperty("CoorLat").toString());
                    mosque.lng = Double.parseDouble(columns.getProperty("CoorLon").toString());
                    mosque.distance = Double.parseDouble(columns.getProperty("Distance").toString());
                    mosque.id = Integer.parseInt(columns.getProperty("ID").toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    continue;
                }
                mosques.add(mosque);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Null, not an empty list, marks a failed call, so callers must tell failure apart
            // from no results.
            mosques = null;
        }
        return mosques;
    }

}
