/*
 * Wraps a ksoap2 SOAP service that supplies countries, cities, counties, county details and daily,
 * weekly and monthly prayer-time records. Each public fetch method builds a SoapObject for one
 * named operation and adds its id argument, the username and the key from getDiyanetKey. It sends
 * the request in a SOAP 1.1 envelope with dotNet set and reads the property named after the
 * operation plus "Result". The method then copies child properties field by field into model
 * objects. A failure inside the request-and-parse block is printed and returned as null, so
 * callers check for null instead of catching exceptions.
 */
package com.torlavan.diyanet.namazvakit.service;

import android.content.Context;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import com.torlavan.diyanet.namazvakit.helper.DataHelper;
import com.torlavan.diyanet.namazvakit.model.City;
import com.torlavan.diyanet.namazvakit.model.Country;
import com.torlavan.diyanet.namazvakit.model.County;
import com.torlavan.diyanet.namazvakit.model.CountyInfo;
import com.torlavan.diyanet.namazvakit.model.Day;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ServiceHelper {

    static StringBuilder stb = new StringBuilder();

    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String USERNAME = "namazuser";
    private static final String PASS =  "YOUR_PASSWORD";
    /**
     * The endpoint comes from the namazvakit.service.url system property when it is set, otherwise
     * from the built-in default. It is read once, when the class is initialised, so changing the
     * property later has no effect.
     */
    private static final String URL = System.getProperty("namazvakit.service.url", "http://namazvakti.diyanet.gov.tr/wsNamazVakti.svc");
    /**
     * Each call's SOAPAction is this prefix plus the operation name, so it must match the name
     * given to the SoapObject of the same call.
     */
    private static final String SOAP_ACTION_URL = "http://tempuri.org/IwsNamazVakti/";
    /**
     * Passed to every HttpTransportSE as its timeout in milliseconds.
     */
    private static final int TIMEOUT = 10000;
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String PASS_KEY = "YOUR_PASS_KEY";
    /**
     * Not final, and read only through getDiyanetKey.
     */
    private static String diyanetKey = "YOUR_DIYANET_KEY";

    /**
     * Calls Ulkeler and turns each child of UlkelerResult into a Country with both names and a
     * numeric id, in response order.
     */
    public static ArrayList<Country> getCountries() {
        SoapObject request = new SoapObject(NAMESPACE, "Ulkeler");
        request.addProperty("username", USERNAME);
        request.addProperty("password", getDiyanetKey());

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        // Makes ksoap2 serialise the request the way .NET services expect. Every call in this
        // class sets it.
        envelope.dotNet = true;

        ArrayList<Country> list = null;
        try {

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
            androidHttpTransport.call(SOAP_ACTION_URL + "Ulkeler", envelope);
            SoapObject soapResult = (SoapObject) envelope.bodyIn;
            SoapObject soapResponse = (SoapObject) soapResult.getProperty("UlkelerResult");

            // The list is created only after the response has been read, so a transport or cast
            // failure before this point leaves it null.
            list = new ArrayList<>();

            for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
                SoapObject value = (SoapObject) soapResponse.getProperty(i);
                Country country = new Country();
                country.setName(value.getPropertyAsString("UlkeAdi"));
                country.setNameEN(value.getPropertyAsString("UlkeAdiEn"));
                // A non-numeric UlkeID makes Integer.valueOf throw NumberFormatException. The
                // catch below then discards the whole list, not just that entry.
                country.setID(Integer.valueOf(value.getPropertyAsString("UlkeID")));
                list.add(country);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Partial results are dropped: a failure on any entry makes the method return null.
            list = null;
        }

        return list;
    }

    /**
     * The context is needed only to build the DataHelper that reads locally stored city codes.
     * Those codes are merged into the remote list when countryID is 2.
     */
    public static ArrayList<City> getCities(int countryID , Context context) {
        ArrayList<City> listCities = new ArrayList<>();
        ArrayList<City> mCities = new ArrayList<>();
        SoapObject request = new SoapObject(NAMESPACE, "Sehirler");
        DataHelper dataHelper = new DataHelper(context);

        request.addProperty("UlkeID", countryID);
        request.addProperty("username", USERNAME);
        request.addProperty("password", getDiyanetKey());

        // The local codes are loaded before the network call. For any other countryID, mCities
        // stays empty. A parse or IO error here is only printed, and the remote fetch still goes
        // ahead without codes.
        if (countryID == 2){
            try {
                mCities = dataHelper.parseCitiesCode();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;

        try {
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
            androidHttpTransport.call(SOAP_ACTION_URL + "Sehirler", envelope);
            SoapObject soapResult = (SoapObject) envelope.bodyIn;


            // A missing result property comes back from getProperty as an error, or as null
            // followed by a NullPointerException on the loop below. Either way it is caught and
            // the method returns null.
            SoapObject soapResponse = (SoapObject) soapResult.getProperty("SehirlerResult");

            for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
                SoapObject value = (SoapObject) soapResponse.getProperty(i);
                City city = new City();
                city.setName(value.getPropertyAsString("SehirAdi"));
                city.setNameEN(value.getPropertyAsString("SehirAdiEn"));
                city.setID(Integer.valueOf(value.getPropertyAsString("SehirID")));
                // Every city gets the requested countryID, which is what the check below reads.
                city.setCountrID(countryID);
                listCities.add(city);
            }
            // Since every entry carries countryID, this test is equivalent to countryID == 2. An
            // empty response makes get(0) throw IndexOutOfBoundsException, which is caught, so an
            // empty city list comes back as null.
            if (listCities.get(0).getCountrID() == 2){
                // The ids are matched pairwise, costing local size times remote size comparisons.
                // For example, a local city with id 34 and code X gives the remote city with id 34
                // code X. If several local entries share an id, the last one wins. Remote cities
                // without a match keep the code their constructor gave them.
                for (City city: mCities) {
                    for (City listedCity: listCities) {
                        if (listedCity.getID() == city.getID())
                            listedCity.setCode(city.getCode());
                    }
                }
            }
            // Drops spare capacity, since the list is kept by the caller.
            listCities.trimToSize();

        } catch (Exception ex) {
            ex.printStackTrace();
            listCities = null;
        }

        return listCities;
    }

    /**
     * Calls Ilceler with the city id as EyaletSehirID and maps each child of IlcelerResult to a
     * County. It returns null on any failure inside the try, including one bad IlceID.
     */
    public static ArrayList<County> getCounties(int cityID) {
        SoapObject request = new SoapObject(NAMESPACE, "Ilceler");
        request.addProperty("EyaletSehirID", cityID);
        request.addProperty("username", USERNAME);
        request.addProperty("password", getDiyanetKey());

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;

        ArrayList<County> list = null;

        try {
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
            androidHttpTransport.call(SOAP_ACTION_URL + "Ilceler", envelope);
            SoapObject soapResult = (SoapObject) envelope.bodyIn;
            SoapObject soapResponse = (SoapObject) soapResult.getProperty("IlcelerResult");

            list = new ArrayList<>();

            for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
                SoapObject value = (SoapObject) soapResponse.getProperty(i);
                County county = new County();
                county.setName(value.getPropertyAsString("IlceAdi"));
                county.setNameEN(value.getPropertyAsString("IlceAdiEn"));
                county.setID(Integer.valueOf(value.getPropertyAsString("IlceID")));
                list.add(county);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            list = null;
        }

        return list;
    }

    /**
     * Reads IlceBilgisiDetayResult as a single record rather than a list, and fills one CountyInfo
     * from it.
     */
    public static CountyInfo getCountyInfo(int id) {
        SoapObject request = new SoapObject(NAMESPACE, "IlceBilgisiDetay");
        request.addProperty("ilceId", id);
        request.addProperty("username", USERNAME);
        request.addProperty("password", getDiyanetKey());

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;

        CountyInfo countyInfo = null;

        try {
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
            androidHttpTransport.call(SOAP_ACTION_URL + "IlceBilgisiDetay", envelope);
            SoapObject soapResult = (SoapObject) envelope.bodyIn;
            SoapObject soapResponse = (SoapObject) soapResult.getProperty("IlceBilgisiDetayResult");
            countyInfo = new CountyInfo();
            // The county id is taken from the argument, not from the response.
            countyInfo.setCountyId(id);
            // The three numeric fields go through Integer.valueOf. A value with a decimal part,
            // such as 12.5, throws NumberFormatException and the whole result becomes null.
            countyInfo.setGeoCompassDegree(Integer.valueOf(soapResponse.getPropertyAsString("CografiKibleAcisi")));
            countyInfo.setCountyName(soapResponse.getPropertyAsString("IlceAdi"));
            countyInfo.setDistance(Integer.valueOf(soapResponse.getPropertyAsString("KabeyeUzaklik")));
            countyInfo.setCompassDegree(Integer.valueOf(soapResponse.getPropertyAsString("KibleAcisi")));
            countyInfo.setCityName(soapResponse.getPropertyAsString("SehirAdi"));
            countyInfo.setCountryName(soapResponse.getPropertyAsString("UlkeAdi"));

        } catch (Exception ex) {
            ex.printStackTrace();
            countyInfo = null;
        }

        return countyInfo;
    }

    /**
     * Maps each child of HaftalikNamazVaktiResult to a Day, in response order, keeping the time
     * strings as received.
     */
    public static ArrayList<Day> getNamazTimesByWeekly(int countyID) {

        // permitAll lifts StrictMode checks for the calling thread, so the blocking network call
        // below does not raise NetworkOnMainThreadException on the main thread. The relaxed policy
        // stays on that thread after the method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().
                permitAll().build();
        StrictMode.setThreadPolicy(policy);

        SoapObject request = new SoapObject(NAMESPACE, "HaftalikNamazVakti");
        request.addProperty("IlceID", countyID);
        request.addProperty("username", USERNAME);
        request.addProperty("password", getDiyanetKey());

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;

        ArrayList<Day> list = null;

        try {

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
            androidHttpTransport.call(SOAP_ACTION_URL + "HaftalikNamazVakti", envelope);
            SoapObject soapResult = (SoapObject) envelope.bodyIn;
            SoapObject soapResponse = (SoapObject) soapResult.getProperty("HaftalikNamazVaktiResult");

            list = new ArrayList<>();

            for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
                SoapObject value = (SoapObject) soapResponse.getProperty(i);
                Day day = new Day();
                day.setNight(value.getPropertyAsString("Aksam"));
                day.setMoonShapeURL(value.getPropertyAsString("AyinSekliURL"));
                day.setSun(value.getPropertyAsString("Gunes"));
                day.setSunset(value.getPropertyAsString("GunesBatis"));
                day.setSunrise(value.getPropertyAsString("GunesDogus"));
                day.setHegiraDateShort(value.getPropertyAsString("HicriTarihUzun"));
                day.setHegiraDateLong(value.getPropertyAsString("HicriTarihUzun"));
                day.setMidafternoon(value.getPropertyAsString("Ikindi"));
                day.setFasting(value.getPropertyAsString("Imsak"));
                day.setTimeOfMecca(value.getPropertyAsString("KibleSaati"));
                // The short Gregorian date is parsed and reformatted with the dd.MM.yyyy pattern.
                // A day or month written with one digit therefore comes back zero-padded to two
                // digits.
                String date = formatDateString(value.getPropertyAsString("MiladiTarihKisa"));
                day.setChristianEraDateShort(date);
                day.setChristianEraDateLong(value.getPropertyAsString("MiladiTarihUzun"));
                day.setMidday(value.getPropertyAsString("Ogle"));
                day.setIsha(value.getPropertyAsString("Yatsi"));

                list.add(day);
            }
            list.trimToSize();
        } catch (IOException e) {
            e.printStackTrace();
            list = null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            list = null;
        } catch (Exception e){
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Unlike the list methods, this looks up a single NamazVakti child of GunlukNamazVaktiResult
     * by name, and returns one Day or null.
     */
    public static Day getNamazTimeByDay(int id) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().
                permitAll().build();
        StrictMode.setThreadPolicy(policy);


        SoapObject request = new SoapObject(NAMESPACE, "GunlukNamazVakti");
        request.addProperty("IlceID", id);
        request.addProperty("username", USERNAME);
        request.addProperty("password", getDiyanetKey());

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;

        Day day = null;

        try {
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
            androidHttpTransport.call(SOAP_ACTION_URL + "GunlukNamazVakti", envelope);
            SoapObject soapResult = (SoapObject) envelope.bodyIn;
            SoapObject soapResponse = (SoapObject) soapResult.getProperty("GunlukNamazVaktiResult");
            SoapObject value = (SoapObject) soapResponse.getProperty("NamazVakti");

            day = new Day();
            day.setNight(value.getPropertyAsString("Aksam"));
            day.setMoonShapeURL(value.getPropertyAsString("AyinSekliURL"));
            day.setSun(value.getPropertyAsString("Gunes"));
            day.setSunset(value.getPropertyAsString("GunesBatis"));
            day.setSunrise(value.getPropertyAsString("GunesDogus"));
            day.setHegiraDateShort(value.getPropertyAsString("HicriTarihUzun"));
            day.setHegiraDateLong(value.getPropertyAsString("HicriTarihUzun"));
            day.setMidafternoon(value.getPropertyAsString("Ikindi"));
            day.setFasting(value.getPropertyAsString("Imsak"));
            day.setTimeOfMecca(value.getPropertyAsString("KibleSaati"));
            String date = formatDateString(value.getPropertyAsString("MiladiTarihKisa"));
            day.setChristianEraDateShort(date);
            day.setChristianEraDateLong(value.getPropertyAsString("MiladiTarihUzun"));
            day.setMidday(value.getPropertyAsString("Ogle"));
            day.setIsha(value.getPropertyAsString("Yatsi"));

        } catch (IOException e) {
            e.printStackTrace();
            day = null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            day = null;
        } catch (Exception e) {
            e.printStackTrace();
            day = null;
        }
        return day;
    }

    /**
     * Same mapping as the weekly call, except that ":00" is appended to every time field. For
     * example, 05:12 is stored as 05:12:00. The moon-shape URL and both date strings are left
     * unchanged.
     */
    public static ArrayList<Day> getNamazTimesByMonthly(int id) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().
                permitAll().build();
        StrictMode.setThreadPolicy(policy);


        SoapObject request = new SoapObject(NAMESPACE, "AylikNamazVakti");
        request.addProperty("IlceID", id);
        request.addProperty("username", USERNAME);
        request.addProperty("password", getDiyanetKey());

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;

        ArrayList<Day> list = null;
        try {

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);
            androidHttpTransport.call(SOAP_ACTION_URL + "AylikNamazVakti", envelope);
            SoapObject soapResult = (SoapObject) envelope.bodyIn;
            SoapObject soapResponse = (SoapObject) soapResult.getProperty("AylikNamazVaktiResult");

            list = new ArrayList<>();

            // One Day is built per child property, so the list length follows the response rather
            // than any fixed month length.
            for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
                SoapObject value = (SoapObject) soapResponse.getProperty(i);
                Day day = new Day();
                day.setNight(value.getPropertyAsString("Aksam") + ":00");
                day.setMoonShapeURL(value.getPropertyAsString("AyinSekliURL"));
                day.setSun(value.getPropertyAsString("Gunes") + ":00");
                day.setSunset(value.getPropertyAsString("GunesBatis") + ":00");
                day.setSunrise(value.getPropertyAsString("GunesDogus") + ":00");
                day.setHegiraDateShort(value.getPropertyAsString("HicriTarihUzun"));
                day.setHegiraDateLong(value.getPropertyAsString("HicriTarihUzun"));
                day.setMidafternoon(value.getPropertyAsString("Ikindi") + ":00");
                day.setFasting(value.getPropertyAsString("Imsak") + ":00");
                day.setTimeOfMecca(value.getPropertyAsString("KibleSaati") + ":00");
                String date = formatDateString(value.getPropertyAsString("MiladiTarihKisa"));
                day.setChristianEraDateShort(date);
                day.setChristianEraDateLong(value.getPropertyAsString("MiladiTarihUzun"));
                day.setMidday(value.getPropertyAsString("Ogle") + ":00");
                day.setIsha(value.getPropertyAsString("Yatsi") + ":00");

                list.add(day);
            }
            list.trimToSize();
        } catch (IOException e) {
            e.printStackTrace();
            list = null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            list = null;
        } catch (Exception e){
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Returns diyanetKey unless TextUtils.isEmpty finds it null or empty, in which case the fixed
     * literal is sent instead.
     */
    private static String getDiyanetKey() {
        if (!TextUtils.isEmpty(diyanetKey)) {
            return diyanetKey;
        } else {
            return "YOUR_DIYANET_KEY";
        }
    }

    /**
     * Parses and formats with the same pattern and the device's default locale, so the result is
     * the input normalised to dd.MM.yyyy. The formatter is lenient by default, so out-of-range
     * parts roll over: day 32 of January comes back as 1 February.
     */
    public static String formatDateString(String date){
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        Date dateObject = null;

        try {
            // parse reads the date from the start of the text and ignores any trailing characters,
            // such as an appended time.
            dateObject = dateFormat.parse(date);
        }catch (ParseException e){
            // Only the message is logged, and dateObject stays null. The format call below then
            // throws NullPointerException. Inside the fetch methods this is caught, so the whole
            // result becomes null.
            Log.e(ServiceHelper.class.getName(),e.getMessage());
        }

        return dateFormat.format(dateObject);
    }
}
