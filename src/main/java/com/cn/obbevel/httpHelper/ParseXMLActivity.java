/*
 * Fetches stations, destination ports, a bus list and a flow-bus time description from the station
 * web service as XML strings, and parses them with XmlPullParser into the activity's lists and
 * description field. Each get method builds a fresh string-based Retrofit, enqueues one call, and
 * on a non-null body passes the text to its matching parse method. The parse methods share one
 * scheme: remember the current start tag, copy TEXT events into the current record by that tag,
 * and store the record when its wrapper tag closes. onCreate creates the lists and starts only the
 * flow-bus description request.
 */
package com.cn.obbevel.httpHelper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.cn.obbevel.httpapi.WebService;
import com.cn.obbevel.model.BusInfo;
import com.cn.obbevel.model.Station;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ParseXMLActivity extends AppCompatActivity {
    /**
     * Shared by parseXML (stations) and parseXMLForDesPorts (ports); the first appends, the second
     * clears before filling.
     */
    private List<Station> mStationList;
    /**
     * Holds only buses that were marked sellable; it is never cleared here, so repeated parses
     * append.
     */
    private List<BusInfo> mBusInfolist;
    /**
     * Last description parsed from the flow-bus reply; stays null until that request parses
     * successfully.
     */
    private String mFlowBusSendTimeDesc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists must exist before any callback appends to them.
        mStationList = new ArrayList<>();
        mBusInfolist = new ArrayList<>();
        getFlowBusSendTimeDesc();
    }


    private void getData() {
        // A new HttpHelper per request, so each call gets its own OkHttpClient and Retrofit.
        Retrofit retrofit = new HttpHelper.WebServiceBuilder().build().getRetrofit();
        WebService webService = retrofit.create(WebService.class);
        Call<String> call = webService.getStations();

        // Callbacks run on the main thread through HttpHelper's executor, so the toast and the
        // list writes happen there.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit leaves body null for non-2xx replies, so the toast then shows that
                // status code.
                String result = response.body();
                if (result == null) {
                    Toast.makeText(ParseXMLActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    // Stations added before a parse exception stay in mStationList, since the
                    // catch blocks take no action.
                    parseXML(result);
                } catch (XmlPullParserException e) {
                } catch (IOException e) {

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Namespace awareness makes getName return the local name, so prefixed tags still match.
     * Example:
     * <busStationList><StationID>12</StationID><StationName>A</StationName></busStationList>
     * yields one Station with ID 12 and name A, added when busStationList closes.
     */
    private void parseXML(String xmlText) throws XmlPullParserException, IOException {
        XmlPullParserFactory fac = XmlPullParserFactory.newInstance();
        fac.setNamespaceAware(true);
        XmlPullParser xmlPullParser = fac.newPullParser();
        xmlPullParser.setInput(new StringReader(xmlText));
        int eventType = xmlPullParser.getEventType();
        String tagName = "";
        // Starting with a Station object means a StationID text that appears before any
        // busStationList sets fields on a record that is never added.
        Station station = new Station();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                break;
                case XmlPullParser.START_TAG:
                    // tagName holds the innermost open tag; it is reset on every END_TAG, so
                    // whitespace text between elements matches no field.
                    tagName = xmlPullParser.getName();
                    if (xmlPullParser.getName().equals("busStationList")) {
                        station = new Station();
                    }
                break;
                case XmlPullParser.TEXT:
                    if (tagName.equals("StationID")) {
                        station.setStationID(xmlPullParser.getText());
                    } else if (tagName.equals("StationName")) {
                        station.setStationName(xmlPullParser.getText());
                    }
                break;
                case XmlPullParser.END_TAG:
                    tagName = "";
                    if (xmlPullParser.getName().equals("busStationList")) {
                        mStationList.add(station);
                    }
                break;
            }
            eventType = xmlPullParser.next();
        }
    }

    /**
     * Same request pattern as getData, but for destination ports; the raw XML is logged at info
     * level before it is parsed.
     */
    private void getDesPorts() {
        Retrofit retrofit = new HttpHelper.WebServiceBuilder().build().getRetrofit();
        WebService webService = retrofit.create(WebService.class);
        Call<String> call = webService.getDesPorts();

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                if (result == null) {
                    Toast.makeText(ParseXMLActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    Log.i("ParseXMLActivity", result);
                    parseXMLForDesPorts(result);
                } catch (XmlPullParserException e) {
                } catch (IOException e) {

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Each portList element becomes a Station whose ID, name and code come from PortID, PortName
     * and PortCode.
     */
    private void parseXMLForDesPorts(String xmlText) throws XmlPullParserException, IOException {
        // Cleared first so that ports replace, rather than follow, any stations already loaded.
        mStationList.clear();
        XmlPullParserFactory fac = XmlPullParserFactory.newInstance();
        fac.setNamespaceAware(true);
        XmlPullParser xmlPullParser = fac.newPullParser();
        xmlPullParser.setInput(new StringReader(xmlText));
        int eventType = xmlPullParser.getEventType();
        String tagName = "";
        Station station = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                break;
                case XmlPullParser.START_TAG:
                    tagName = xmlPullParser.getName();
                    // A new Station is created only here; PortID, PortName or PortCode text must
                    // sit inside a portList, because station starts as null.
                    if (tagName.equals("portList")) {
                        station = new Station();
                    }
                break;
                case XmlPullParser.TEXT:
                    if (tagName.equals("PortID")) {
                        station.setStationID(xmlPullParser.getText());
                    } else if (tagName.equals("PortName")) {
                        station.setStationName(xmlPullParser.getText());
                    } else if (tagName.equals("PortCode")) {
                        station.setStationCode(xmlPullParser.getText());
                    }
                break;
                case XmlPullParser.END_TAG:
                    tagName = "";
                    if (xmlPullParser.getName().equals("portList")) {
                        mStationList.add(station);
                    }
                break;
            }
            eventType = xmlPullParser.next();
        }
    }

    private void getBusList() {
        Retrofit retrofit = new HttpHelper.WebServiceBuilder().build().getRetrofit();
        WebService webService = retrofit.create(WebService.class);
        Date today = new Date();
        // Formats the current device time in the default time zone with a 24-hour clock, so 3 pm
        // gives hour 15.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sendTime = formatter.format(today);
        // The first two arguments are fixed literals; only sendTime changes with the clock.
        Call<String> call = webService.getBusList("1", "2018-02-01", sendTime);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                if (result == null) {
                    Toast.makeText(ParseXMLActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    parseXMLForBusList(result);
                } catch (XmlPullParserException e) {
                } catch (IOException e) {

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Builds a BusInfo for each MobilportBliidListHaveDiscount element and, when that element
     * closes, adds it only if showBus is true.
     */
    private void parseXMLForBusList(String xmlText) throws XmlPullParserException, IOException {
        XmlPullParserFactory fac = XmlPullParserFactory.newInstance();
        fac.setNamespaceAware(true);
        XmlPullParser xmlPullParser = fac.newPullParser();
        xmlPullParser.setInput(new StringReader(xmlText));
        int eventType = xmlPullParser.getEventType();
        String tagName = "";
        String tagText = "";
        // showBus is not reset for each bus, so a bus with no BliidIsCanSellTicket tag inherits
        // the previous bus's value; because it starts false, such a bus is dropped if it comes
        // first.
        Boolean showBus = false;
        BusInfo busInfo = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                break;
                case XmlPullParser.START_TAG:
                    tagName = xmlPullParser.getName();
                    // The field setters below assume their tags sit inside this element, since
                    // busInfo starts as null.
                    if (tagName.equals("MobilportBliidListHaveDiscount")) {
                        busInfo = new BusInfo();
                    }
                break;
                case XmlPullParser.TEXT:
                    // The text is read once and then routed by the enclosing tag name.
                    tagText = xmlPullParser.getText();
                    if (tagName.equals("SendStationName")) {
                        busInfo.setStartStationName(tagText);
                    } else if (tagName.equals("PortName")) {
                        busInfo.setEndStationName(tagText);
                    } else if (tagName.equals("BusKindName")) {
                        busInfo.setBusType(tagText);
                    } else if (tagName.equals("BliidIsCanSellTicket")) {
                        // Buses whose tickets are not for sale are left out of the list
                        if (tagText.equals("不可售")) {
                            showBus = false;
                        } else {
                            showBus = true;
                        }
                    }else if (tagName.equals("Bliid")) {
                        busInfo.setBusNo(tagText);
                    } else if (tagName.equals("BliidSendTime")) {
                        busInfo.setSendTime(tagText);
                    } else if (tagName.equals("BliidCheckWindowID")) {
                        busInfo.setCheckWindowID(tagText);
                    } else if (tagName.equals("PortPrice")) {
                        busInfo.setTicketPrice(tagText);
                    } else if (tagName.equals("BliidCanSellNum")) {
                        // The count must be decimal digits; other text makes parseInt throw
                        // NumberFormatException, which the XmlPullParserException and IOException
                        // catches in getBusList do not handle.
                        busInfo.setLeftTickets(Integer.parseInt(tagText));
                    } else if (tagName.equals("BliidIsFlow")) {
                        // Any text other than exactly "0" marks the bus as flow: "1" gives true
                        // and "0" gives false.
                        busInfo.setFlow(!tagText.equals("0"));
                    } else if (tagName.equals("BliidStartNum")) {
                        busInfo.setStartSeatNo(tagText);
                    }
                break;
                case XmlPullParser.END_TAG:
                    tagName = "";
                    if (xmlPullParser.getName().equals("MobilportBliidListHaveDiscount")) {
                        // The sellable check happens at close time, so the BliidIsCanSellTicket
                        // tag may appear anywhere inside the bus element.
                        if (showBus) {
                            mBusInfolist.add(busInfo);
                        }
                    }
                break;
            }
            eventType = xmlPullParser.next();
        }
    }

    /**
     * Asks for the flow-bus send-time description for code "GHZZ" and today's date in yyyy-MM-dd
     * form.
     */
    private void getFlowBusSendTimeDesc() {
        Retrofit retrofit = new HttpHelper.WebServiceBuilder().build().getRetrofit();
        WebService webService = retrofit.create(WebService.class);
        Call<String> call = webService.getFlowBusSendTimeDesc("GHZZ", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                if (result == null) {
                    Toast.makeText(ParseXMLActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    // Overwritten only on a successful parse; a malformed document leaves the
                    // previous value and shows a toast, while an IOException changes nothing.
                    mFlowBusSendTimeDesc = parseXMLForFlowBusSendTimeDesc(result);
                } catch (XmlPullParserException e) {
                    Toast.makeText(ParseXMLActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Returns the last text found inside any element named string, or an empty string when there
     * is none; for example <string>X</string> returns X.
     */
    private String parseXMLForFlowBusSendTimeDesc(String xmlText) throws XmlPullParserException, IOException {
        XmlPullParserFactory fac = XmlPullParserFactory.newInstance();
        fac.setNamespaceAware(true);
        XmlPullParser xmlPullParser = fac.newPullParser();
        xmlPullParser.setInput(new StringReader(xmlText));
        int eventType = xmlPullParser.getEventType();
        String tagName = "";
        String desc = "";
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                break;
                case XmlPullParser.START_TAG:
                    tagName = xmlPullParser.getName();
                break;
                case XmlPullParser.TEXT:
                    if (tagName.equals("string")) {
                        desc = xmlPullParser.getText();
                    }
                break;
                case XmlPullParser.END_TAG:
                    // Clearing the tag keeps whitespace after </string> from replacing desc with
                    // blank text.
                    tagName = "";
                break;
            }
            eventType = xmlPullParser.next();
        }

        return desc;
    }
}
