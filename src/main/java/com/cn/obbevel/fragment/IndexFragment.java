/*
 * Home search screen: the user picks a destination station and an outing date, then starts a route
 * query. Each picker is launched with its own request code, and onActivityResult stores the
 * returned Station or date string in the fields. inquiry forwards both fields to
 * BusInfoListActivity. In parallel, onCreateView initializes ImageLoader and fetches news items.
 * Their image paths are turned into full URLs for ImageCycleView, which calls back here to load
 * each image and to open a news item when it is tapped.
 */
package com.cn.obbevel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cn.obbevel.BuildConfig;
import com.cn.obbevel.R;
import com.cn.obbevel.base.BaseFragment;
import com.cn.obbevel.busInfo.BusInfoListActivity;
import com.cn.obbevel.calendar.CalendarActivity;
import com.cn.obbevel.home.NewsDetailActivity;
import com.cn.obbevel.httpHelper.HttpHelper;
import com.cn.obbevel.httpapi.HttpService;
import com.cn.obbevel.model.ListResult;
import com.cn.obbevel.model.News;
import com.cn.obbevel.model.Station;
import com.cn.obbevel.stationList.StationListActivity;
import com.cn.obbevel.view.ImageCycleView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class IndexFragment extends BaseFragment implements View.OnClickListener {

    private View mView;
    /**
     * These request codes let onActivityResult tell the station result from the date result.
     */
    private static final int REQUEST_STATION_LIST = 1;
    private static final int REQUEST_CALENDAR = 2;

    private EditText mDestinationEditText;
    /**
     * Null until a station comes back from StationListActivity; inquiry refuses to continue while
     * it is null.
     */
    Station mDesStation;
    private RelativeLayout mRelativeLayout;
    private EditText mOutingDateEditText;
    private ImageView select_time;
    /**
     * A yyyy-MM-dd string, set to today in onCreateView and passed to both the calendar and the
     * bus list.
     */
    String mOutingDate;
    private Button btn_inquiry;
    private String mdestinationString;
    private ImageCycleView mImageCycleView;

    /**
     * Replaced on each banner response. Its order matches filePathList, so a click position maps
     * straight to an item here.
     */
    private ArrayList<News> mBannerList = new ArrayList<>();
    private ArrayList<String> filePathList;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_index, null);
        mDestinationEditText = (EditText) mView.findViewById(R.id.destination);
        mDestinationEditText.setOnClickListener(this);
        mOutingDateEditText = (EditText) mView.findViewById(R.id.kalendar);
        mOutingDateEditText.setOnClickListener(this);
        mRelativeLayout = (RelativeLayout) mView.findViewById(R.id.index_banner1);
        Date date = new Date();
        // The field text adds a "(今天)" label, while mOutingDate keeps the plain date for passing
        // on.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        mOutingDate = df.format(date);
        mOutingDateEditText.setText(df.format(date) + " (今天)");
        select_time = (ImageView) mView.findViewById(R.id.select_time);
        select_time.setOnClickListener(this);
        btn_inquiry = (Button) mView.findViewById(R.id.btn_inquiry);
        btn_inquiry.setOnClickListener(this);
        mImageCycleView = (ImageCycleView) mView.findViewById(R.id.index_lunbo);
        // Reads the saved destination from the "data" preferences, defaulting to an empty string.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        mdestinationString = sharedPreferences.getString("destination", "");

        // Initialized here, before the banner request starts, because displayImage below depends
        // on it.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // Empty or failed URLs show the loading placeholder. Images are cached in memory, decoded
        // as RGB_565, and faded in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.pre_loading)
                .showImageOnFail(R.mipmap.pre_loading)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        getViewPagerResponseData();

        return mView;
    }

    /**
     * 获取轮播图数据
     */
    private void getViewPagerResponseData() {
        Retrofit retrofit = new HttpHelper.HttpServiceBuilder().build().getRetrofit();
        HttpService httpService = retrofit.create(HttpService.class);
        Call<ListResult<News>> call = httpService.getNews();
        call.enqueue(new Callback<ListResult<News>>() {
            @Override
            public void onResponse(Call<ListResult<News>> call, Response<ListResult<News>> response) {
                // A null body leaves the banner as it was. Failures below are ignored as well.
                ListResult<News> result = response.body();
                if (result == null) {
                    return;
                }
                // The same JSON round trip as elsewhere turns the body's data into a typed
                // List<News>.
                Gson gson = new Gson();
                String strBody = gson.toJson(result.getBody().getData());
                Log.d("数据", strBody);
                Type listType = new TypeToken<List<News>>() {
                }.getType();
                mBannerList = gson.fromJson(strBody, listType);
                filePathList = new ArrayList<>();
                // Each URL is the server base URL followed by the file path, and index i here is
                // index i in mBannerList.
                for (int i=0 ; i < mBannerList.size() ; i++) {
                    filePathList.add(BuildConfig.SERVER_URL + mBannerList.get(i).getFile().getFilePath());
                }
                mImageCycleView.setImageResources(filePathList, mAdCycleViewListener);
            }

            @Override
            public void onFailure(Call<ListResult<News>> call, Throwable t) {

            }
        });
    }

    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onImageClick(int postion, View imageView) {
            // The position indexes mBannerList, which matches the order of URLs handed to the
            // cycle view.
            News news = mBannerList.get(postion);
            Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
            intent.putExtra("content", news.getContent());
            startActivity(intent);
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // ImageCycleView hands each image load to this callback, which uses the shared
            // options.
            imageLoader.displayImage(imageURL, imageView, options);
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.destination: {
                mDestinationEditText.clearFocus();
                destination();
                break;
            }
            case R.id.kalendar: {
                mDestinationEditText.clearFocus();
                kalendar();
                break;
            }
            case R.id.btn_inquiry: {
                inquiry();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 线路查询
     */
    private void inquiry() {
        // Only the station is checked, because mOutingDate already starts as today's date.
        if (mDesStation == null) {
            Toast.makeText(getActivity(), "请选择目的站点", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getActivity(), BusInfoListActivity.class);
            // Passed as a Serializable, the same way StationListActivity's result is read back
            // with getSerializableExtra.
            intent.putExtra("station", mDesStation);
            intent.putExtra("date", mOutingDate);
            startActivity(intent);
        }
    }

    /**
     * 跳转目的站点页面
     */
    private void destination() {
        Intent intent = new Intent(getActivity(), StationListActivity.class);
        startActivityForResult(intent, REQUEST_STATION_LIST);
    }

    /**
     * 跳转选择时间页面
     */
    private void kalendar() {
        Intent intent = new Intent(getActivity(), CalendarActivity.class);
        // The currently chosen date goes to the calendar so it can start from it.
        intent.putExtra("outingDate", mOutingDate);
        startActivityForResult(intent, REQUEST_CALENDAR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no result intent, neither picker updates anything.
        if (data != null) {
            if (requestCode == REQUEST_STATION_LIST) {
                // The station is applied only on RESULT_OK. The calendar branch below accepts any
                // result that carries data.
                if (resultCode == Activity.RESULT_OK) {
                    mDesStation = (Station) data.getSerializableExtra("station");
                    mDestinationEditText.setText(mDesStation.getStationName());
                }
            } else if (requestCode == REQUEST_CALENDAR) {
                // The field is reassigned before the null check; the text is updated only when a
                // date came back.
                mOutingDate = data.getStringExtra("outingDate");
                if (mOutingDate != null) {
                    Date date = new Date();
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    String currentDate = df.format(date);
                    // Matching today's formatted date brings back the "(今天)" label; any other date
                    // is shown on its own.
                    if (mOutingDate.equals(currentDate)) {
                        mOutingDateEditText.setText(mOutingDate + " (今天)");
                    } else {
                        mOutingDateEditText.setText(mOutingDate);
                    }
                }
            }
        }
    }
}
