package com.torlavan.diyanet.namazvakit.mosque;

import android.location.Location;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MosquesService {

    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String URL = System.getProperty("namazvakit.mosque.url", "https://mosque-service.example/Web/Services/Diyanet/NamazVaktiService/Camiler.svc/basic");
    private static final String SOAP_ACTION = NAMESPACE + "ICamiler/GetAllCamis";
    private static final String METHOD_NAME = "GetAllCamis";
    private static final int TIMEOUT = 10000;

    /**
     * This call blocks on the network, so it must run off the main thread. It returns null when
     * the call or the response as a whole fails. A row with a missing or unparsable field is
     * skipped and the other rows are kept.
     */
    public static ArrayList<MosqueModel> getNearMosques(Location location) {
        ArrayList<MosqueModel> unitModels = new ArrayList<>();

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("lat", String.valueOf(location.getLatitude()));
        request.addProperty("lon", String.valueOf(location.getLongitude()));
        request.addProperty("passKey","YOUR_PASS_KEY");

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet switches ksoap2 to the encoding a .NET SOAP service expects.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // TIMEOUT is in milliseconds, so the call waits 10 seconds.
        HttpTransportSE httpTransport = new HttpTransportSE(URL, TIMEOUT);
        httpTransport.debug = true;

        try {
            httpTransport.call(SOAP_ACTION, envelope);

            SoapObject obj = (SoapObject) envelope.bodyIn;
            SoapObject rows = (SoapObject) obj.getProperty("GetAllCamisResult");

            for (int i = 0; i < rows.getPropertyCount(); i++) {
                SoapObject columns = (SoapObject) rows.getProperty(i);
                MosqueModel unitModel = new MosqueModel();
                try {
                    unitModel.name = columns.getProperty("Adi").toString();
                    unitModel.address = columns.getProperty("Adres").toString();
                    unitModel.lat = Double.parseDouble(columns.getProperty("CoorLat").toString());
                    unitModel.lng = Double.parseDouble(columns.getProperty("CoorLon").toString());
                    unitModel.distance = Double.parseDouble(columns.getProperty("Distance").toString());
                    unitModel.id = Integer.parseInt(columns.getProperty("ID").toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    continue;
                }
                unitModels.add(unitModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
            unitModels = null;
        }
        return unitModels;
    }

}
