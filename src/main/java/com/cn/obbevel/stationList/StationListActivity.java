/*
 * Loads destination stations from a web service as XML, sorts them by station code, and shows them
 * in a RecyclerView grouped under header rows keyed by the first character of each code, with a
 * side index bar that scrolls to those headers. prepareData sets up the shared lists, views and
 * adapter before getDesPorts starts the request, so the response callback can fill the lists and
 * refresh the adapter. Typing in the search view sets mIsSearch and runs ArrayFilter, which
 * replaces mResultsList; every adapter method reads mResultsList or mDataSourceList depending on
 * that flag. Tapping a station row returns the Station as the activity result and finishes.
 * Touches outside a focused EditText hide the soft keyboard.
 */
package com.cn.obbevel.stationList;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obbevel.R;
import com.cn.obbevel.annotation.HolderViewType;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.callback.OnRecyclerViewItemClickListener;
import com.cn.obbevel.customView.IndexSideBar;
import com.cn.obbevel.httpHelper.HttpHelper;
import com.cn.obbevel.httpapi.WebService;
import com.cn.obbevel.model.Station;

import java.io.IOException;
import java.io.StringReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class StationListActivity extends BaseActivity implements OnRecyclerViewItemClickListener {

    private CustomAdapter mAdapter;
    /**
     * Display rows in order, each a CustomItemObj that is either a header or a station; typed as
     * Object, so reads cast back to CustomItemObj.
     */
    private List<Object> mDataSourceList;
    private RecyclerView mRecyclerView;
    private IndexSideBar mIndexSideBar;
    private List<String> mIndexList;
    /**
     * Maps an index letter to the position of its header row in mDataSourceList, stored as a
     * decimal string and parsed back when the side bar is touched.
     */
    private Map<String, String> mIndexMap;
    private SearchView mSearchView;
    private ArrayFilter mFilter;
    /**
     * Chooses the adapter's source: true reads mResultsList (stations only), false reads
     * mDataSourceList (headers and stations).
     */
    private Boolean mIsSearch;
    /**
     * Filtered stations for search mode; each publishResults replaces this list with a new one.
     */
    private List<Station> mResultsList;
    private LinearLayout mLinearLayout;
    private RelativeLayout mRelativeLayout;

    /**
     * Parsed stations, sorted by code after each load; the source for both the grouped rows and
     * the filter's snapshot.
     */
    private List<Station> mStationlist;
    /**
     * Payload of a header row: the index letter and the row position where that header sits.
     */
    private class IndexObj{

        public int getPos() {
            return mPos;
        }

        public void setPos(int pos) {
            this.mPos = pos;
        }

        public String getContent() {
            return mContent;
        }

        public void setContent(String content) {
            this.mContent = content;
        }

        private String mContent;
        private int mPos;
    }

    /**
     * One display row: mType holds a HolderViewType constant, and mData holds a Station for item
     * rows or an IndexObj for header rows.
     */
    private class CustomItemObj{

        public int getType() {
            return mType;
        }

        public void setType(int type) {
            this.mType = type;
        }

        public Object getData() {
            return mData;
        }

        public void setData(Object data) {
            this.mData = data;
        }

        private int mType;
        private Object mData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_list);
        getTitleTextView().setText("站点列表");

        prepareData();
    }

    /**
     * The collections are created before the listeners and adapter that read them, and the adapter
     * is attached before getDesPorts, whose callback notifies it.
     */
    private void prepareData() {
        mIsSearch = false;
        mStationlist = new ArrayList<>();
        mDataSourceList = new ArrayList<>();
        mIndexList = new ArrayList<>();
        mIndexMap = new HashMap<>();
        mResultsList = new ArrayList<>();

        mSearchView = (SearchView)findViewById(R.id.searchView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mIndexSideBar = (IndexSideBar) findViewById(R.id.indexSideBar);
        mIndexSideBar.setBackgroundColor(Color.rgb(241,241,241));
        mIndexSideBar.setOnLetterTouchedChangeListener(new IndexSideBar.OnLetterTouchedChangeListener() {
            @Override
            public void onTouchedLetterChange(String letter) {
                // The stored position is the header row for the letter, so the list scrolls to the
                // group's heading rather than to its first station.
                int position = Integer.parseInt(mIndexMap.get(letter));
                if(position != -1){
                    mRecyclerView.scrollToPosition(position);
                }
            }
        });


        // Keeps the query field expanded instead of collapsing to an icon, and stops it from
        // taking focus when the screen opens.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setQueryHint("目的地");
        mSearchView.setFocusable(false);
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                // Submitting an empty query leaves search mode; a non-empty query only drops focus
                // and keeps the filtered rows.
                if(s.length() == 0){
                    mSearchView.clearFocus();
                    mIsSearch = false;
                }
                else{
                    mSearchView.clearFocus();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filtering finishes later through publishResults; the notify below redraws at
                // once so the switched mIsSearch takes effect before results arrive. A null
                // constraint makes ArrayFilter return every station.
                if(s.length() > 0){
                    mIsSearch = true;
                    mAdapter.getFilter().filter(s);

                }
                else{
                    mIsSearch = false;
                    mAdapter.getFilter().filter(null);
                }
                mAdapter.notifyDataSetChanged();
                return true;
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                mSearchView.setFocusable(false);
                // Returning false lets the SearchView carry out its default close handling.
                return false;
            }
        });


        mAdapter = new CustomAdapter();
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));

        mLinearLayout = (LinearLayout)findViewById(R.id.main_layout);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.child_layout);

        getDesPorts();
    }

    private void getDesPorts(){

        // The loading indicator is hidden in both onResponse and onFailure.
        showHud("加载中...");
        HttpHelper.WebServiceBuilder httpBuilder = new HttpHelper.WebServiceBuilder();
        Retrofit retrofit = httpBuilder.build().getRetrofit();
        WebService webService = retrofit.create(WebService.class);
        Call<String> call = webService.getDesPorts();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                hideHud();
                // A null body shows a toast with the HTTP status code, and nothing is parsed.
                String result = response.body();
                if (result == null) {
                    Toast.makeText(StationListActivity.this, "服务器异常：" + response.code(), Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    parseXMLForDesPorts(result);

                    Collator instance = Collator.getInstance(Locale.CHINA);
                    //用来进行排序的
                    Collections.sort(mStationlist,
                            new Comparator<Station>() {
                                // Compares station codes with a Chinese-locale Collator and maps
                                // the result to -1, 0 or 1; for example codes "A01" and "B02" give
                                // -1, so "A01" sorts first.
                                Collator collator = Collator
                                        .getInstance(Locale.CHINA);

                                @Override
                                public int compare(Station station1, Station station2) {
                                    // 排序的关键字是站点编码
                                    String code1 = station1.getStationCode();
                                    String code2 = station2.getStationCode();

                                    // Equal codes give 0, so the order stays consistent both ways.
                                    if (collator.compare(code1, code2) > 0) {

                                        return 1;
                                    }
                                    else {

                                        return collator.compare(code1, code2) < 0 ? -1 : 0;
                                    }
                                }
                            }
                    );

                    // Must run after sorting: grouping compares each station's first code
                    // character only with the station just before it.
                    reOrganizeDataSource();
                    // The side bar receives the letters in the order their groups appear in the
                    // list.
                    mIndexSideBar.setIndexList(mIndexList);
                    mAdapter.notifyDataSetChanged();
                } catch (XmlPullParserException e) {
                    // Malformed XML shows a toast; the list and side bar are left unchanged.
                    Toast.makeText(StationListActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure only hides the loading indicator.
                hideHud();
            }
        });
    }

    /**
     * Streams the XML: each portList start tag creates a Station, text under PortID, PortName and
     * PortCode fills its fields, and the portList end tag adds it to mStationlist. The list is
     * cleared first, so each call replaces the previous stations.
     */
    private void parseXMLForDesPorts(String xml) throws XmlPullParserException, IOException{

        mStationlist.clear();
        Station station = null;
        String tagName = "";

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

        // With namespace processing on, getName returns the local tag name without a prefix, which
        // the string comparisons below depend on.
        factory.setNamespaceAware(true);

        XmlPullParser xmlPullParser = factory.newPullParser();

        xmlPullParser.setInput(new StringReader(xml));

        Log.d("车站目的地数据", xml);
        for (int event = xmlPullParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xmlPullParser.next()) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT://0
                    break;
                case XmlPullParser.START_TAG://2
                    tagName = xmlPullParser.getName();
                    if(tagName.equals("portList")){
                        station = new Station();
                    }
                    break;
                case XmlPullParser.END_TAG://3
                    // Resetting the tag name means whitespace text between elements matches no
                    // field and cannot overwrite a value already set.
                    tagName = "";
                    if(xmlPullParser.getName().equals("portList")) {
                        mStationlist.add(station);
                    }
                    break;
                case XmlPullParser.TEXT://4
                    if (tagName.equals("PortID")) {
                        station.setStationID(xmlPullParser.getText());
                    }
                    else if(tagName.equals("PortName")){
                        station.setStationName(xmlPullParser.getText());
                    }
                    else if(tagName.equals("PortCode")){
                        station.setStationCode(xmlPullParser.getText());

                    }
                    break;
                default:
                    break;
            }
        }

        // An empty result hides main_layout and shows child_layout; otherwise the reverse.
        if(mStationlist.size() == 0){
            mLinearLayout.setVisibility(View.GONE);
            mRelativeLayout.setVisibility(View.VISIBLE);
        }
        else{
            mLinearLayout.setVisibility(View.VISIBLE);
            mRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Walks the sorted stations and starts a new group whenever the first character of a code
     * differs from the previous station's. For codes A1, A2, B1 the rows become [header A, A1, A2,
     * header B, B1], with mIndexMap A="0", B="3". Every station code must be non-empty for
     * substring(0, 1).
     */
    private void reOrganizeDataSource(){
        IndexObj indexObj;
        CustomItemObj customItemObj;

        for(int i = 0; i < mStationlist.size(); i++){
            Station station = mStationlist.get(i);
            String strCurIndex = station.getStationCode().substring(0, 1);

            if(i == 0){
                mIndexList.add(strCurIndex);
                // The position is read before the header is added, so it points at the header row
                // itself.
                mIndexMap.put(strCurIndex, "" + mDataSourceList.size());

                //加入首行；
                indexObj = new IndexObj();
                indexObj.setContent(strCurIndex);
                indexObj.setPos(mDataSourceList.size());
                customItemObj = new CustomItemObj();
                customItemObj.setType(HolderViewType.HOLDER_VIEW_TYPE_HEADER);
                customItemObj.setData(indexObj);
                mDataSourceList.add(customItemObj);

                customItemObj = new CustomItemObj();
                customItemObj.setType(HolderViewType.HOLDER_VIEW_TYPE_ITEM);
                customItemObj.setData(station);
                mDataSourceList.add(customItemObj);
            }
            else{
                Station stationPre = mStationlist.get(i - 1);
                String strPreIndex = stationPre.getStationCode().substring(0, 1);
                if (strCurIndex.equals(strPreIndex)){
                    customItemObj = new CustomItemObj();
                    customItemObj.setType(HolderViewType.HOLDER_VIEW_TYPE_ITEM);
                    customItemObj.setData(station);
                    mDataSourceList.add(customItemObj);
                }
                else{
                    mIndexList.add(strCurIndex);
                    // Same as the first-station case: record the group's header position, then add
                    // the header row and this station's row.
                    mIndexMap.put(strCurIndex, "" + mDataSourceList.size());

                    //加入首行；
                    indexObj = new IndexObj();
                    indexObj.setContent(strCurIndex);
                    indexObj.setPos(mDataSourceList.size());
                    customItemObj = new CustomItemObj();
                    customItemObj.setType(HolderViewType.HOLDER_VIEW_TYPE_HEADER);
                    customItemObj.setData(indexObj);
                    mDataSourceList.add(customItemObj);

                    customItemObj = new CustomItemObj();
                    customItemObj.setType(HolderViewType.HOLDER_VIEW_TYPE_ITEM);
                    customItemObj.setData(station);
                    mDataSourceList.add(customItemObj);
                }
            }

        }
    }

    @Override
    public void onClick(int position) {

        Station station;
        // In search mode the position indexes mResultsList; otherwise it indexes mDataSourceList,
        // and the adapter forwards only station rows here.
        if(mIsSearch){
            station = mResultsList.get(position);
        }
        else {

            CustomItemObj customItemObj = (CustomItemObj) mDataSourceList.get(position);
            station = (Station) customItemObj.getData();
        }

        // The launching intent is reused as the result, carrying the chosen Station under the key
        // "station".
        Intent intent = getIntent();
        intent.putExtra("station", station);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The listener's other callbacks have no use in this screen and are left empty.
     */
    @Override
    public void onClickInnerCtrl(int position) {

    }

    @Override
    public void onClickCoupon(int position) {

    }

    private class CustomAdapter extends RecyclerView.Adapter<ItemViewHolder> implements Filterable{


        private OnRecyclerViewItemClickListener mOnItemClickListener;
        public OnRecyclerViewItemClickListener getOnItemClickListener() {
            return mOnItemClickListener;
        }
        public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        //创建过滤器实例
        public Filter getFilter() {
            // One ArrayFilter is created on first use, stored in the activity field mFilter, and
            // reused for every query.
            if (mFilter == null)
                mFilter = new ArrayFilter();
            return mFilter;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            // Both row types use the same one-TextView layout; only the background differs, white
            // for stations and light gray for headers.
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            switch (viewType){
                case HolderViewType.HOLDER_VIEW_TYPE_ITEM:
                    view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                    view.setBackgroundColor(Color.WHITE);
                    break;
                case HolderViewType.HOLDER_VIEW_TYPE_HEADER:
                    view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                    view.setBackgroundColor(Color.LTGRAY);
                    break;
            }
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            // A new listener is attached on each bind, so it acts on the position bound most
            // recently to this view.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mIsSearch){
                        mOnItemClickListener.onClick(position);
                    }
                    else{
                        CustomItemObj customItemObj = (CustomItemObj)mDataSourceList.get(position);
                        // Header rows are not clickable; only station rows pass the click on.
                        if(customItemObj.getType() == HolderViewType.HOLDER_VIEW_TYPE_ITEM){
                            mOnItemClickListener.onClick(position);
                        }
                    }

                }
            });
            // Search rows are always stations and show the name; in grouped mode the row shows the
            // station name or the header letter.
            if(mIsSearch){
                Station station = mResultsList.get(position);
                String strContent = station.getStationName();
                holder.bindData(strContent);
            }
            else {
                CustomItemObj customItemObj = (CustomItemObj) mDataSourceList.get(position);
                String strContent = "";
                switch (customItemObj.getType()) {
                    case HolderViewType.HOLDER_VIEW_TYPE_ITEM: {
                        Station station = (Station)customItemObj.getData();
                        strContent = station.getStationName();
                        break;
                    }
                    case HolderViewType.HOLDER_VIEW_TYPE_HEADER: {
                        IndexObj indexObj = (IndexObj)customItemObj.getData();
                        strContent = indexObj.getContent();
                        break;
                    }

                }
                holder.bindData(strContent);
            }
        }

        @Override
        public int getItemCount() {
            // Search mode counts mResultsList, or 0 when it is null; grouped mode counts all
            // header and station rows.
            return (mIsSearch)? (mResultsList == null ? 0 : mResultsList.size()) : mDataSourceList.size();
        }

        @Override
        public int getItemViewType(int position) {
            int type = HolderViewType.HOLDER_VIEW_TYPE_ITEM;
            // Search results have no headers, so every row is an item row there.
            if(mIsSearch){
                type = HolderViewType.HOLDER_VIEW_TYPE_ITEM;
            }
            else{
                CustomItemObj customItemObj = (CustomItemObj) mDataSourceList.get(position);
                type = customItemObj.getType();
            }


            return type;
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder{
        private TextView mTextView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            // The cast relies on the root of android.R.layout.simple_list_item_1 being a TextView.
            mTextView = (TextView)itemView;
            mTextView.setTextColor(Color.BLACK);
        }

        public void bindData(String strContent){
            mTextView.setText(strContent);
        }
    }
    private class ArrayFilter extends Filter {
        //锁对象
        private final Object mLock = new Object();
        /**
         * Copy of mStationlist taken on the first filtering call and kept for the lifetime of this
         * filter instance.
         */
        private List<Station> mOriginalValues;

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            //第一次，则复制原来的所有Items到mOriginalValues中
            if (mOriginalValues == null) {
                // Filter runs performFiltering on a worker thread, so copies of the shared list
                // are taken under the lock.
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<Station>(mStationlist);
                }
            }
            //根据条件，从mOriginalValues复制数据到ArrayList values，
            // 再赋给FilterResults对象，最后返回FilterResults
            if (prefix == null || prefix.length() == 0) {
                // An empty or null query yields every station in their stored order.
                ArrayList<Station> list;
                synchronized (mLock) {
                    list = new ArrayList<Station>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Both the query and the station name are lower-cased, and contains matches
                // anywhere in the name, not just the start.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<Station> values;
                synchronized (mLock) {
                    values = new ArrayList<Station>(mOriginalValues);
                }

                // Example: the query "Nan" is lower-cased to "nan" and matches "Shanghai Nan" but
                // not "Beijing".
                final int count = values.size();
                ArrayList<Station> newValues = new ArrayList<Station>();

                for (int i = 0; i < count; i++) {
                    final Station station = values.get(i);
                    final String valueText = station.getStationName();
                    // 匹配站点名
                    if (valueText.toLowerCase().contains(prefixString)) {
                        newValues.add(station);
                    }

                }

                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Results replace mResultsList even when empty, and the adapter is refreshed either way,
            // so no row of the previous results stays on screen.
            mResultsList = (List<Station>) results.values;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret;
        // On a finger-down, the keyboard is hidden if the focused view is an EditText and the
        // touch falls outside it; the event is then dispatched normally either way.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            // Other actions go to the window first and fall back to the activity's onTouchEvent
            // when no view consumes them.
            if (getWindow().superDispatchTouchEvent(ev)) {
                ret = true;
            } else {
                ret = onTouchEvent(ev);
            }
        }
        return ret;
    }

    /**
     * Tests whether the touch lies strictly inside the focused EditText's window rectangle. For a
     * field at left 20, top 100, 300 wide and 50 high, a touch at (150, 120) returns false and
     * keeps the keyboard, while (150, 200) returns true. A touch exactly on the border counts as
     * outside, and a focused view that is not an EditText returns false.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
