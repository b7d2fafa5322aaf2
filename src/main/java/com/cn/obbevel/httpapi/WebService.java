/*
 * Declares GET calls to a station web service: a secret, departure stations, frequent and
 * destination ports, a day's bus list, flow-bus send times and a bus's stops. Each URL fixes
 * unitName, and every call except getSecret also fixes the encrypt value, so only the @Query
 * arguments vary per call. Every reply is raw text, so the Retrofit instance needs a converter
 * that yields String, and callers parse it themselves.
 */
package com.cn.obbevel.httpapi;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WebService {

    /**
     * 获取秘钥
     *
     * @return
     */
    @GET("GroupGetCallWebServicePWD?unitName=总站北区&searchPWD=SEARCH_PWD_PLACEHOLDER")
    Call<String> getSecret();

    /**
     * 获取发车站信息
     *
     * @return
     */
    @GET("MobilGetSendStation?encrypt=ENCRYPT_KEY_PLACEHOLDER&unitName=总站北区")
    Call<String> getStations();

    /**
     * 获取常去站
     *
     * @return
     */
    @GET("MobilGetOftenPort?stationID=1&unitName=总站北区&encrypt=ENCRYPT_KEY_PLACEHOLDER")
    Call<String> getOftenPorts();

    /**
     * 获取目的站信息
     *
     * @return
     */
    @GET("MobilGetArrivalPort?stationID=1&unitName=总站北区&encrypt=ENCRYPT_KEY_PLACEHOLDER&searchMode=2&portCode=\"\"")
    Call<String> getDesPorts();

    /**
     * 获取某天bus数据
     *
     * @param departStation
     * @param departDate
     * @param currentDate
     * @return
     */
    @GET("MobilFindArrivalBliidHaveDiscountRate?stationID=1&unitName=总站北区&encrypt=ENCRYPT_KEY_PLACEHOLDER")
    Call<String> getBusList(@Query("PortID") String departStation, @Query("searchDate") String departDate, @Query("currentDate") String currentDate);


    /**
     * 获取流水班次的信息
     *
     * @param bliid
     * @return
     */
    @GET("MobilGetFlowBliidSendtime?stationID=1&unitName=总站北区&encrypt=ENCRYPT_KEY_PLACEHOLDER")
    Call<String> getFlowBusSendTimeDesc(@Query("Bliid") String bliid, @Query("searchDate") String searchDate);

    /**
     * 获取某个班次经过的站点
     *
     * @param bliid
     * @param ticketDate
     * @return
     */
    @GET("MobileGetBliidStopPort?stationID=1&unitName=总站北区&encrypt=ENCRYPT_KEY_PLACEHOLDER")
    Call<String> getPassStations(@Query("bliid") String bliid, @Query("Ticketdate") String ticketDate);


}
