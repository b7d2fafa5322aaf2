/*
 * Lets the user pick a destination station from a letter-indexed list and hands the choice back to
 * the caller. initView wires the back button, a side letter bar that scrolls the list to the first
 * station under a touched letter, and a list whose item taps save the chosen name in mdestination
 * and under "destination" in the private "data" preferences. It then enqueues a request for
 * destination ports. parseXMLForDesPorts turns the XML reply into Station objects in list, and
 * initView builds a StationAdapter over list. Pressing back returns mdestination to the caller
 * with result code 2.
 */
package com.cn.obbevel.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obbevel.R;
import com.cn.obbevel.adapter.StationAdapter;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.city.CharacterParser;
import com.cn.obbevel.view.ClearEditText;
import com.cn.obbevel.city.PinyinComparator;
import com.cn.obbevel.city.SideBar;
import com.cn.obbevel.httpHelper.HttpHelper;
import com.cn.obbevel.httpapi.WebService;
import com.cn.obbevel.model.Station;
import com.cn.obbevel.view.StationNameListView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DestinationActivity extends BaseActivity implements View.OnClickListener{
    private ClearEditText et;
    private ImageView mBackImageView;
    /**
     * Stations for the adapter; parseXMLForDesPorts clears and refills it, and filterData reads it
     * as the unfiltered source.
     */
    private  List<Station> list;
    private PinyinComparator pinyinComparator;
    private StationAdapter mStationAdapter;
    private SideBar sideBar;
    private TextView mDialogTextView;
    private CharacterParser characterParser;
    private StationNameListView mStationNameListView;
    /**
     * Raw strings, including whole response bodies, that the network callback and the parser
     * append.
     */
    private List<String> mStationList;
    /**
     * Name of the last tapped station; it stays null until an item is tapped, and null is then
     * what the back button returns.
     */
    private String mdestination;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_main);
        // ADJUST_RESIZE shrinks the layout while the soft keyboard is open, so the filter box and
        // the list stay on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();

    }
    private void initView(){
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        mBackImageView = (ImageView) findViewById(R.id.back) ;
        mBackImageView.setOnClickListener(DestinationActivity.this);

        et = (ClearEditText)findViewById(R.id.filter_edit);
        et.setOnClickListener(DestinationActivity.this);

        mDialogTextView =(TextView)findViewById(R.id.dialog);
        sideBar = (SideBar)findViewById(R.id.sidrbar);
        sideBar.setTextView(mDialogTextView);
        mStationNameListView = (StationNameListView)findViewById(R.id.country_lvcountry);
        mStationNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter finds the first row whose section matches the touched letter's first
                // char; -1 means no station has that section, and the list then stays where it is.
                int position = mStationAdapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                    mStationNameListView.setSelection(position);
                }
            }
        });
        // A ListView keeps only one item click listener, so this one replaces the empty listener
        // set above and is the one that runs.
        mStationNameListView = (StationNameListView) findViewById(R.id.country_lvcountry);
        mStationNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Station in the tapped row supplies the name that is stored here and later
                // returned by the back button.
                mdestination = ((Station)mStationAdapter.getItem(position)).getStationName();
                SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("destination",mdestination);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the main thread does not block on the tap.
                editor.apply();
                Log.d("目的地",mdestination);
            }
        });
        et = (ClearEditText) findViewById(R.id.filter_edit);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                filterData(charSequence.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // enqueue only schedules the request; its callback runs later on the main thread after
        // initView has finished, so list and mStationList have been created by the time it runs.
        getDesPorts();
        list = new ArrayList<Station>();
        mStationList = new ArrayList<>();
        for (int i = 0; i < mStationList.size(); i++) {
            Station station = new Station();
            station.setStationName(mStationList.get(i));
            list.add(station);
            String sortString = characterParser.getSelling(mStationList.get(i)).substring(0,1).toUpperCase();
            // A first letter from A to Z becomes the station's section code. Anything else, such
            // as a digit or a symbol, falls into the "#" section.
            if (sortString.matches("[A-Z]")) {
                station.setStationCode(sortString.toUpperCase());
            } else {
                station.setStationCode("#");
            }
            list.add(station);
        }
        // The side bar lookup and the item taps both go through this adapter.
        mStationAdapter = new StationAdapter(this,list);
        mStationNameListView.setAdapter(mStationAdapter);
        mStationAdapter.notifyDataSetChanged();
    }
    /**
     * Builds a WebService from HttpHelper's Retrofit and requests the destination ports. A
     * successful body is handed to the parser. A parse error shows a message over the partly
     * refilled list; onFailure is empty, so after a network failure list keeps what it held.
     */
    private void getDesPorts(){
        HttpHelper httpHelper = new HttpHelper.WebServiceBuilder().build();
        Retrofit retrofit = httpHelper.getRetrofit();
        WebService webService = retrofit.create(WebService.class);
        Call<String> call = webService.getDesPorts();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                if (result == null) {
                    Toast.makeText(DestinationActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }
                try{
                    Log.i("ParseXMLActivity",result);
                    parseXMLForDesPorts(result);
                    // sorts the parsed stations and hands them to the adapter
                    filterData(et.getText().toString());
                    mStationList.add(result);
                    Log.d("城市",""+mStationList.add(result));
                }catch (XmlPullParserException | IOException e) {
                    Toast.makeText(DestinationActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
                    mStationAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Walks the XML with a pull parser. Each portList start tag creates a new Station, and text
     * under PortID, PortName or PortCode fills that Station's fields. The portList end tag appends
     * the Station to list. list is cleared first, so each reply replaces the earlier stations.
     */
    private void parseXMLForDesPorts(String xmlText) throws XmlPullParserException, IOException {
        Station station = null;
        list.clear();
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xmlPullParser = factory.newPullParser();
        xmlPullParser.setInput(new StringReader(xmlText));
        mStationList.add(xmlText);
        Log.d("我的数据",""+mStationList.add(xmlText));
        int eventType = xmlPullParser.getEventType();
        // strTagName holds the name of the element currently open and is reset on every end tag.
        // Whitespace text between elements therefore matches no field and is skipped.
        String strTagName = "";
        String strTagText = "";
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    strTagName = xmlPullParser.getName();
                    if (strTagName.equals("portList")) {
                        station = new Station();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    strTagName = "";
                    if (xmlPullParser.getName().equals("portList")) {
                        list.add(station);
                    }
                    break;
                case XmlPullParser.TEXT:
                    strTagText = xmlPullParser.getText();
                    if (strTagName.equals("PortID")) {
                        station.setStationID(strTagText);
                    } else if (strTagName.equals("PortName")) {
                        station.setStationName(strTagText);
                    } else if (strTagName.equals("PortCode")) {
                        station.setStationCode(strTagText);
                    }
                    break;
                default:
                    break;
            }
            eventType = xmlPullParser.next();
        }
    }
    /**
     * Rebuilds the visible rows for a search string. Empty text keeps every station. Otherwise a
     * station is kept if its name contains the text or if getSelling of its name starts with it.
     * The result is sorted with pinyinComparator and passed to the adapter.
     */
    private void filterData(String filterStr){
        List<Station> filterDateList = new ArrayList<>();
        if(TextUtils.isEmpty(filterStr)){
            // With empty text the result is list itself, not a copy, so the sort below reorders
            // list as well.
            filterDateList = list;
        }else{
            filterDateList.clear();
            for(Station station:list){
                String name = station.getStationName();
                if(name.indexOf(filterStr)!=-1|| characterParser.getSelling(name)
                        .startsWith(filterStr)){
                    filterDateList.add(station);
                }
            }
        }
        Collections.sort(filterDateList,pinyinComparator);
        mStationAdapter.updateListView(filterDateList);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                Intent intent = getIntent();
                intent.putExtra("destination",mdestination);
                // The caller reads result code 2 and the destination extra. The intent that
                // started this activity is reused to carry them back.
                setResult(2,intent);
                finish();
                break;
        }
    }
}
