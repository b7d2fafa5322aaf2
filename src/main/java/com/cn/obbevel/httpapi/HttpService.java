/*
 * Declares the Retrofit endpoints of the booking backend: accounts, saved contacts, orders and
 * tickets, payment signing, points, coupons, news and version checks. Retrofit builds the
 * implementation from the annotations. Each method returns an unexecuted Call that the caller runs
 * with execute or enqueue, and each relative path resolves against the base URL of the Retrofit
 * instance. Form endpoints send their arguments as url-encoded fields named with the server's
 * entry. or searchParam. prefixes. The instance's converter parses replies into Result,
 * ListResult, ListResultII or other model wrappers.
 */
package com.cn.obbevel.httpapi;

import com.cn.obbevel.model.ConfirmResult;
import com.cn.obbevel.model.Contacter;
import com.cn.obbevel.model.Coupons;
import com.cn.obbevel.model.Integration;
import com.cn.obbevel.model.ListResult;
import com.cn.obbevel.model.ListResultII;
import com.cn.obbevel.model.News;
import com.cn.obbevel.model.OrderInfo;
import com.cn.obbevel.model.OrderResult;
import com.cn.obbevel.model.Privilege;
import com.cn.obbevel.model.Result;
import com.cn.obbevel.model.TicketInfo;
import com.cn.obbevel.model.UserInfo;
import com.cn.obbevel.model.Version;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface HttpService {

    /**
     * 注册
     *
     * @param phone
     * @param password
     * @return
     */
    @FormUrlEncoded
    @POST("loginAndroid/addTelephoneUser.action")
    Call<Result<UserInfo>> register(@Field("entry.telephone") String phone, @Field("entry.password") String password);

    /**
     * 登录
     *
     * @param phone
     * @param password
     * @return
     */
    @FormUrlEncoded
    @POST("loginAndroid/getLogin.action")
    Call<Result<UserInfo>> login(@Field("searchParam.telephone") String phone, @Field("searchParam.password") String password);

    /**
     * 常用联系人列表
     *
     * @param userId
     * @return
     */
    @GET("useContactAndroid/list.action?page=1&rows=200")
    Call<ListResult<Contacter>> getCommonContacts(@Query("searchParam.loginId") String userId);

    /**
     * 删除常用联系人
     *
     * @param contacterId
     * @return
     */
    @FormUrlEncoded
    @POST("useContactAndroid/remove.action")
    Call<Result> deleteContacter(@Field("idStr") String contacterId);

    /**
     * 编辑常用联系人
     *
     * @param contacterId
     * @return
     */
    @FormUrlEncoded
    @POST("useContactAndroid/modify.action")
    Call<Result> editContacter(@Field("entry.id") String contacterId, @Field("entry.userName") String username, @Field("entry.idNum") String idNum, @Field("entry.userType") String userType);

    /**
     * 新增常用联系人
     *
     * @param loginId
     * @return
     */
    @FormUrlEncoded
    @POST("useContactAndroid/addUseContact.action")
    Call<Result> addContacter(@Field("entry.userName") String username, @Field("entry.idNum") String idNum, @Field("entry.userType") String userType, @Field("entry.loginId") String loginId);


    /**
     * 获取客票列表
     *
     * @param beginTime
     * @param userId
     * @param page
     * @param rows
     * @param status
     * @return
     */
    @FormUrlEncoded
    @POST("bookTicketAndroid/list.action")
    Call<ListResult<OrderInfo>> getOrderList(@Field("searchParam.ticketDate") String beginTime, @Field("searchParam.loginId") String userId,
                                             @Field("page") int page, @Field("rows") int rows, @Field("searchParam.status") int status);

    /**
     * 获取客票详情
     *
     * @param orderId
     * @param searchDate
     * @return
     */
    @FormUrlEncoded
    @POST("bookTicketAndroid/gainBookDetail.action")
    Call<ListResultII<TicketInfo>> getOrderDetail(@Field("searchParam.bookID") String orderId, @Field("searchParam.searchDate") String searchDate);

    /**
     * 获取加密签名后的订单信息
     *
     * @param orderId
     * @return
     */
    @FormUrlEncoded
    @POST("alipayAndroidAction/encryptAndSign.action")
    Call<Result<String>> getEncryptOrderInfo(@Field("searchParam.bookNum") String orderId, @Field("searchParam.totalAmout") String amount, @Field("searchParam.ticketDate") String ticketDate, @Field("searchParam.loginId") String loginId);


    /**
     * 通用请求
     *
     * @param path
     * @param map
     * @return
     */

    @FormUrlEncoded
    @POST("{path}")
    Call<String> request(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> map);

    /**
     * 重置密码
     *
     * @param telephone
     * @param passwd
     * @return
     */
    @FormUrlEncoded
    @POST("loginAndroid/resetPassword.action")
    Call<Result> resetPassword(@Field("searchParam.telephone") String telephone, @Field("searchParam.password") String passwd);

    /**
     * 检查手机号状态
     *
     * @param telephone
     * @return
     */
    @FormUrlEncoded
    @POST("loginAndroid/checkUser.action")
    Call<Result> checkPhoneIsExist(@Field("entry.telephone") String telephone);

    /**
     * 修改密码
     *
     * @param telephone
     * @return
     */
    @FormUrlEncoded
    @POST("loginAndroid/modifyPwd.action")
    Call<Result> editPassword(@Field("searchParam.telephone") String telephone, @Field("searchParam.oldPwd") String oldpwd, @Field("searchParam.newPwd") String newPwd);

    /**
     * 修改手机号
     *
     * @param oldTelephone
     * @param newTelephone
     * @return
     */
    @FormUrlEncoded
    @POST("loginAndroid/modifyTelephone.action")
    Call<Result> editMobilePhone(@Field("searchParam.oldTelephone") String oldTelephone, @Field("searchParam.newTelephone") String newTelephone);

    /**
     * 获取积分情况
     *
     * @param loginId
     * @return
     */
    @FormUrlEncoded
    @POST("loginAndroid/gainIntegral.action")
    Call<Result<Integration>> getIntegration(@Field("entry.id") String loginId);


    /**
     * 获取优惠券
     *
     * @param loginId
     * @return
     */
    @FormUrlEncoded
    @POST("loginAndroid/gainCoupons.action")
    Call<ListResultII<Coupons>> getCoupons(@Field("entry.id") String loginId);

    /**
     * 获取特权
     *
     * @param loginId
     * @return
     */
    @FormUrlEncoded
    @POST("loginAndroid/gainCoupons.action")
    Call<ListResultII<Privilege>> getPrivileges(@Field("entry.id") String loginId);

    /**
     * 获取新闻
     *
     * @return
     */
    @GET("homeCarouselAndroid/list.action?page=1&rows=5")
    Call<ListResult<News>> getNews();

    /**
     * 获取版本信息
     *
     * @param version
     * @return
     */
    @GET("loginAndroid/updateNewVersion.action?searchParam.versionCode=sdbusstation_Android")
    Call<Result<Version>> getVersionInfo(@Query("searchParam.versionNum") int version);

    /**
     * 确认订票
     *
     * @return
     */
    @FormUrlEncoded
    @POST("bookTicketAndroid/addBookTicket.action")
    Call<ConfirmResult> confirmOrder(@FieldMap Map<String, String> map);

    /**
     * 退票
     *
     * @param refBookId  订单id
     * @param refBliidId 发车时间
     * @param refTnums   票号
     * @param refUserId  用户账号
     * @return
     */
    @FormUrlEncoded
    @POST("bookTicketAndroid/refundTicket.action")
    Call<Result> refundTicket(@Field("searchParam.rBookID") String refBookId, @Field("searchParam.rSeatNo") String refTnums, @Field("searchParam.rBliidDate") String refBliidId, @Field("searchParam.loginId") String refUserId);

    /**
     * 取消订单
     *
     * @param orderNo    订单号
     * @param ticketDate 发车时间
     * @param ticketSeat 票号
     * @return
     */
    @FormUrlEncoded
    @POST("bookTicketAndroid/cancelTicket.action?searchParam.modiMode=1")
    Call<OrderResult> cancelOrder(@Field("searchParam.bookOrderNo") String orderNo, @Field("searchParam.ticketDate") String ticketDate, @Field("searchParam.ticketSeatNo") String ticketSeat);
}
