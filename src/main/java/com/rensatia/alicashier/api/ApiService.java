/*
 * Declares the server's HTTP endpoints for Retrofit, which ApiClient turns into a proxy whose
 * methods return Call objects to be enqueued with ApiCallback or ApiCallback2. Most endpoints send
 * form-encoded fields from a map the caller builds, and Gson parses the JSON reply into a model
 * class. The scanpay endpoints instead send a QPRequest as a JSON body and all return QPResponse.
 */
package com.rensatia.alicashier.api;

import com.rensatia.alicashier.model.CollectQR;
import com.rensatia.alicashier.model.ConsumeRecord;
import com.rensatia.alicashier.model.ConsumeRecordsModel;
import com.rensatia.alicashier.model.CountryListModel;
import com.rensatia.alicashier.model.CouponVerifyModel;
import com.rensatia.alicashier.model.DailyStatic;
import com.rensatia.alicashier.model.EmailModel;
import com.rensatia.alicashier.model.LoginModel;
import com.rensatia.alicashier.model.MccListModel;
import com.rensatia.alicashier.model.NetworkModel;
import com.rensatia.alicashier.model.OrdersModel;
import com.rensatia.alicashier.model.Params;
import com.rensatia.alicashier.model.PublicKey;
import com.rensatia.alicashier.model.RegisterModel;
import com.rensatia.alicashier.model.StateModel;
import com.rensatia.alicashier.model.SummaryModel;
import com.rensatia.alicashier.model.UpdateModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {

    @FormUrlEncoded
    @POST("app/login/v2")
    Call<LoginModel> login(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("app/update/v0")
    Call<UpdateModel> checkUpdate(@FieldMap Map<String, String> map);

    /**
     * A path that starts with a slash resolves against the host root and ignores any path in the
     * base URL, while the paths without one are appended to it. With the default base URL both
     * forms give the same address, but they differ if the alicashier.api.url setting includes a
     * path.
     */
    @FormUrlEncoded
    @POST("/app/summary/day/v1")
    Call<SummaryModel> getDailySummary(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("app/summary/day/v2")
    Call<DailyStatic> getDailyStatistics(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("app/orders/v1")
    Call<OrdersModel> getOrders(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("app/bills/v1")
    Call<OrdersModel> getBills(@FieldMap Map<String, String> map);

    /**
     * This is a GET, so the map becomes query parameters instead of a form body.
     */
    @GET("app/getCountryList/v1")
    Call<CountryListModel> getCountryList(@QueryMap Map<String, String> map);

    /**
     * Only the transaction time is sent, as a query parameter.
     */
    @GET("app/getMccList/v1")
    Call<MccListModel> getMccList(@Query("transtime") String transtime);


    @FormUrlEncoded
    @POST("app/getPublicKey/v0")
    Call<PublicKey> getPublicKey(@FieldMap Map<String, String> map);

    /**
     * Takes its two form fields as separate arguments rather than a map, and Retrofit leaves a
     * null argument out of the form.
     */
    @FormUrlEncoded
    @POST("app/logout/v0")
    Call<StateModel> logout(@Field("token") String token, @Field("transtime") String transtime);

    @FormUrlEncoded
    @POST("app/order/associate/v0")
    Call<StateModel> associateOrder(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("app/order/refunds/v0")
    Call<OrdersModel> getRefunds(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("app/feedBack/v1")
    Call<StateModel> sendFeedback(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/app/setQRAmt/v0")
    Call<CollectQR> setQrAmount(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/app/networkQuality/v1")
    Call<NetworkModel> checkNetworkQuality(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/app/paramsDownload/v1")
    Call<Params> downloadParams(@FieldMap Map<String, String> map);


    @FormUrlEncoded
    @POST("app/password/update/v1")
    Call<LoginModel> updatePassword(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("app/loginAuth/v1")
    Call<LoginModel> authenticateLogin(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("app/merchant/entry/v1")
    Call<RegisterModel> registerMerchant(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("app/mailbox/validate/v1")
    Call<EmailModel> validateEmail(@Field("email") String email);

    @FormUrlEncoded
    @POST("coupon/verify/v0")
    Call<CouponVerifyModel> verifyCoupon(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("coupon/consume/v0")
    Call<ConsumeRecord> consumeCoupon(@FieldMap Map<String, String> map);


    /**
     * Asks the server for an uncompressed reply by setting Accept-Encoding to identity, for this
     * call only.
     */
    @FormUrlEncoded
    @Headers("Accept-Encoding: identity")
    @POST("app/uploadExceptionTrans/v0")
    Call<StateModel> uploadExceptionTransaction(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("/app/paramsUpload/v0")
    Call<LoginModel> uploadParams(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("coupon/consumeRecords/v0")
    Call<ConsumeRecordsModel> getConsumeRecords(@FieldMap Map<String, String> map);

    /**
     * The sid value is inserted into the path URL-encoded, and the Gson converter serialises the
     * request object to JSON. The reply type matches ApiCallback2.
     */
    @POST("/scanpay/mer/{sid}/purc/v0")
    Call<QPResponse> purchase(@Path("sid") String sid, @Body QPRequest qpRequest);


    /**
     * Same shape as purchase; only the path segment after sid differs.
     */
    @POST("/scanpay/mer/{sid}/rfdp/v0")
    Call<QPResponse> refund(@Path("sid") String sid, @Body QPRequest qpRequest);

    @POST("/scanpay/mer/{sid}/canc/v0")
    Call<QPResponse> cancelPayment(@Path("sid") String sid, @Body QPRequest qpRequest);

    @POST("/scanpay/mer/{sid}/inqy/v0")
    Call<QPResponse> inquiry(@Path("sid") String sid, @Body QPRequest qpRequest);

    @POST("/scanpay/mer/{sid}/paut/v0")
    Call<QPResponse> preAuth(@Path("sid") String sid, @Body QPRequest qpRequest);


}
