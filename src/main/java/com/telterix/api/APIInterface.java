/*
 * Declares the app's HTTP endpoints for Retrofit, which builds the implementation: each method
 * maps to one request, with the session token in the header named by AUTHORIZATION, path segments
 * from @Path, query strings from @Query and url-encoded form bodies from @Field. Every method
 * returns an RxJava Observable of a Retrofit Response, so no request is sent until subscription.
 * Non-2xx replies arrive as values whose status the caller must check, not as stream errors. The
 * calls cover login and account data, regions and fruit types, purchasing and supply records, news
 * and bank cards.
 */
package com.telterix.api;

import com.telterix.bean.AccountBillDTO;
import com.telterix.bean.AccountDTO;
import com.telterix.bean.AppBannerDTO;
import com.telterix.bean.BankCardCheck;
import com.telterix.bean.BenefitDTO;
import com.telterix.bean.BonusDTO;
import com.telterix.bean.Certified;
import com.telterix.bean.City;
import com.telterix.bean.District;
import com.telterix.bean.FruitTypeDTO;
import com.telterix.bean.IdentityCertificationDTO;
import com.telterix.bean.MemberDescribeDTO;
import com.telterix.bean.MobileDTO;
import com.telterix.bean.NewsDTO;
import com.telterix.bean.Province;
import com.telterix.bean.PurchasingBidDTO;
import com.telterix.bean.PurchasingDTO;
import com.telterix.bean.QiNiuToken;
import com.telterix.bean.RemindDTO;
import com.telterix.bean.RequirementDTO;
import com.telterix.bean.Resetting;
import com.telterix.bean.SupplyDTO;
import com.telterix.bean.TokenDTO;
import com.telterix.bean.TokenExistDTO;
import com.telterix.bean.UserContributionStatisticsDTO;
import com.telterix.bean.UserDTO;
import com.telterix.bean.UserNotificationDTO;
import com.telterix.bean.UserSeniorStatisticsDTO;
import com.telterix.bean.VerifyDTO;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 网络请求
 */
public interface APIInterface {
    /**
     * Header name carried by every method except refreshToken. Each method passes its first String
     * argument under this name, and Retrofit leaves the header out entirely when that argument is
     * null, so calls made before any token exists can pass null.
     */
    String AUTHORIZATION = "token";

    /**
     * Sends mobile, password and cid as an url-encoded form body. Retrofit skips any String field
     * whose value is null, so a null cid yields a body with only mobile and password. The UserDTO
     * body is filled only for a 2xx reply.
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<Response<UserDTO>> login(@Header(AUTHORIZATION) String access,
                                        @Field("mobile") String mobile,
                                        @Field("password") String password,
                                        @Field("cid") String cid);

    /**
     * Same form as login plus the code passed as registerCode, which travels under the field name
     * senior; a null code drops that field from the body.
     */
    @FormUrlEncoded
    @POST("user/register")
    Observable<Response<UserDTO>> register(@Header(AUTHORIZATION) String access,
                                           @Field("mobile") String mobile,
                                           @Field("password") String password,
                                           @Field("cid") String cid,
                                           @Field("senior") String registerCode);

    /**
     * Sends the external oid and channel and yields the same TokenExistDTO type as tokenExist. The
     * int channel is always written as its decimal text, while the String fields may be omitted.
     */
    @FormUrlEncoded
    @POST("user/third/exist")
    Observable<Response<TokenExistDTO>> thirdIsRegister(@Header(AUTHORIZATION) String access,
                                                        @Field("oid") String oid,
                                                        @Field("channel") int channel);

    /**
     * Signs in through an external account; unlike login, no mobile or password is sent, only oid,
     * channel and cid.
     */
    @FormUrlEncoded
    @POST("user/third/login")
    Observable<Response<UserDTO>> thirdLogin(@Header(AUTHORIZATION) String access,
                                             @Field("oid") String oid,
                                             @Field("channel") int channel,
                                             @Field("cid") String cid);

    /**
     * Sends the external identity together with the login fields, the nickname and portrait pair
     * that editInfo also sets, and the senior code, all in a single request.
     */
    @FormUrlEncoded
    @POST("user/third/register")
    Observable<Response<UserDTO>> thirdRegister(@Header(AUTHORIZATION) String access,
                                                @Field("oid") String oid,
                                                @Field("channel") int channel,
                                                @Field("mobile") String mobile,
                                                @Field("password") String password,
                                                @Field("nickname") String nickname,
                                                @Field("portrait") String portrait,
                                                @Field("cid") String cid,
                                                @Field("senior") String registerCode);

    @POST("user/logout")
    Observable<Response<Void>> signOut(@Header(AUTHORIZATION) String token);

    /**
     * GET on the same path that validSms POSTs to. The mobile string is percent-encoded into the
     * URL, and Retrofit throws instead of building a request if it is null.
     */
    @GET("third/{mobile}/verify")
    Observable<Response<Void>> sms(@Header(AUTHORIZATION) String access,
                                   @Path("mobile") String mobile);

    /**
     * Posts the code under the field verify and, unlike sms, parses a VerifyDTO from the reply.
     */
    @FormUrlEncoded
    @POST("third/{mobile}/verify")
    Observable<Response<VerifyDTO>> validSms(@Header(AUTHORIZATION) String access,
                                             @Path("mobile") String mobile,
                                             @Field("verify") String verify);

    /**
     * Fetches the current profile as a UserDTO, the same type the login and register calls return.
     */
    @GET("user")
    Observable<Response<UserDTO>> user(@Header(AUTHORIZATION) String access);

    @GET("account")
    Observable<Response<AccountDTO>> account(@Header(AUTHORIZATION) String access);

    /**
     * Sends level and channel as decimal text and returns an AccountBillDTO, the same type
     * recharge returns, so the reply is a bill record rather than an AccountDTO.
     */
    @FormUrlEncoded
    @POST("user/affiliate")
    Observable<Response<AccountBillDTO>> join(@Header(AUTHORIZATION) String access,
                                              @Field("level") int level,
                                              @Field("channel") int channel);

    /**
     * The amount goes as a String, so any formatting the caller applies is sent unchanged, while
     * identity is an int and always present in the body.
     */
    @FormUrlEncoded
    @POST("account/withdraw")
    Observable<Response<Void>> withdraw(@Header(AUTHORIZATION) String access,
                                        @Field("amount") String amount,
                                        @Field("identity") int identity);

    /**
     * Paging here uses pageIndex and pageSize as URL query parameters, and the list comes wrapped
     * in HttpResult. The other paged GET calls below follow both conventions, while the search
     * calls send paging as form fields.
     */
    @GET("user/bonus")
    Observable<Response<HttpResult<List<BonusDTO>>>> pointList(@Header(AUTHORIZATION) String access,
                                                               @Query("pageIndex") int pageIndex,
                                                               @Query("pageSize") int pageSize);

    /**
     * Ten form fields in one request. The field named authorization is part of the form and
     * separate from the token header, and idCard is sent as citizenIdNumber, the same name
     * authentication uses.
     */
    @FormUrlEncoded
    @POST("user/corporate/certification")
    Observable<Response<Void>> certified(@Header(AUTHORIZATION) String access,
                                         @Field("organization") String organization,
                                         @Field("code") String code,
                                         @Field("license") String license,
                                         @Field("authorization") String authorization,
                                         @Field("identity") int identity,
                                         @Field("applicant") String applicant,
                                         @Field("citizenIdNumber") String idCard,
                                         @Field("front") String front,
                                         @Field("reverse") String reverse,
                                         @Field("handheld") String handheld);

    /**
     * Takes only the token and returns the progress as a Certified object.
     */
    @GET("user/progress")
    Observable<Response<Certified>> certifiedState(@Header(AUTHORIZATION) String access);

    /**
     * Posts the code under senior, the same field that register and thirdRegister send.
     */
    @FormUrlEncoded
    @POST("user/senior/binding")
    Observable<Response<Void>> bindInvite(@Header(AUTHORIZATION) String access,
                                          @Field("senior") String code);

    /**
     * Returns one statistics object, while inviteUser below returns the paged per-user list.
     */
    @GET("user/senior")
    Observable<Response<UserSeniorStatisticsDTO>> inviteDetail(@Header(AUTHORIZATION) String access);

    /**
     * Paged like pointList, returning UserContributionStatisticsDTO items.
     */
    @GET("user/contribution")
    Observable<Response<HttpResult<List<UserContributionStatisticsDTO>>>> inviteUser(@Header(AUTHORIZATION) String access,
                                                                                     @Query("pageIndex") int pageIndex,
                                                                                     @Query("pageSize") int pageSize);

    /**
     * Same query paging, returning UserNotificationDTO items.
     */
    @GET("user/notification")
    Observable<Response<HttpResult<List<UserNotificationDTO>>>> msgList(@Header(AUTHORIZATION) String access,
                                                                        @Query("pageIndex") int pageIndex,
                                                                        @Query("pageSize") int pageSize);

    /**
     * Same query paging over AccountBillDTO items, the type join and recharge return singly.
     */
    @GET("account/bill")
    Observable<Response<HttpResult<List<AccountBillDTO>>>> orderList(@Header(AUTHORIZATION) String access,
                                                                     @Query("pageIndex") int pageIndex,
                                                                     @Query("pageSize") int pageSize);


    @POST("third/token/refresh")
    @FormUrlEncoded
    Observable<Response<TokenDTO>> refreshToken(@Field("version") int version);

    /**
     * A POST with no body or fields, returning a QiNiuToken.
     */
    @POST("third/qiniu/upload/refresh")
    Observable<Response<QiNiuToken>> qiniuToken(@Header(AUTHORIZATION) String access);

    /**
     * First step of a region chain: province ids feed city through the path, and city ids feed
     * district through the id query parameter. These three return plain lists with no HttpResult
     * wrapper and no paging.
     */
    @GET("area/province")
    Observable<Response<List<Province>>> province(@Header(AUTHORIZATION) String access);

    /**
     * provinceId fills the {id} segment; an int cannot be null, so this URL always builds.
     */
    @GET("area/province/{id}/city")
    Observable<Response<List<City>>> city(@Header(AUTHORIZATION) String access,
                                          @Path("id") int provinceId);

    /**
     * Unlike city, the parent id goes in the query string, giving a relative URL such as
     * area/district?id=12 for a city id of 12.
     */
    @GET("area/district")
    Observable<Response<List<District>>> district(@Header(AUTHORIZATION) String access,
                                                  @Query("id") int cityId);

    /**
     * fruit and fruitType both yield FruitTypeDTO; fruitType adds a fruit id to its path.
     */
    @GET("fruit")
    Observable<Response<FruitTypeDTO>> fruit(@Header(AUTHORIZATION) String access);

    @GET("fruit/{id}/varity")
    Observable<Response<FruitTypeDTO>> fruitType(@Header(AUTHORIZATION) String access,
                                                 @Path("id") int id);

    // 会员福利
    @GET("account/benefit")
    Observable<Response<HttpResult<List<BenefitDTO>>>> historyBenefit(@Header(AUTHORIZATION) String access,
                                                                      @Query("pageIndex") int pageIndex,
                                                                      @Query("pageSize") int pageSize);

    // 提醒
    @GET("setting/dictionary")
    Observable<Response<RemindDTO>> remind(@Header(AUTHORIZATION) String access);

    /**
     * Takes only the token and returns one MemberDescribeDTO.
     */
    @GET("setting/member/describe")
    Observable<Response<MemberDescribeDTO>> menber(@Header(AUTHORIZATION) String access);

    /*
     *
     * 求购信息
     * */
    @GET("purchasing/{id}/match")
    Observable<Response<HttpResult<List<SupplyDTO>>>> purchasingMatch(
            @Header(AUTHORIZATION) String access,
            @Path("id") int id,
            @Query("pageIndex") int pageIndex,
            @Query("pageSize") int pageSize);

    /**
     * PUT here and DELETE in purchaseCancelCollect target the same path; only the HTTP verb tells
     * the two requests apart, and neither sends a body.
     */
    @PUT("purchasing/{id}/collect")
    Observable<Response<Void>> purchaseCollect(@Header(AUTHORIZATION) String access,
                                               @Path("id") int id);

    @DELETE("purchasing/{id}/collect")
    Observable<Response<Void>> purchaseCancelCollect(@Header(AUTHORIZATION) String access,
                                                     @Path("id") int id);

    /**
     * Same verb pair on the templated path: POST here, DELETE in purchasingDelete.
     */
    @POST("purchasing/{id}/templated")
    Observable<Response<Void>> purchasingSave(@Header(AUTHORIZATION) String access,
                                              @Path("id") int id);

    @DELETE("purchasing/{id}/templated")
    Observable<Response<Void>> purchasingDelete(@Header(AUTHORIZATION) String access,
                                                @Path("id") int id);

    /**
     * Bodyless POST on the stick path; buying and selling also carry a stick flag when publishing.
     */
    @POST("purchasing/{id}/stick")
    Observable<Response<Void>> purchaseTop(@Header(AUTHORIZATION) String access,
                                           @Path("id") int id);

    /**
     * Returns a MobileDTO for one purchasing id; supplyPhone does the same on supply/{id}/reveal.
     */
    @GET("purchasing/{id}/reveal")
    Observable<Response<MobileDTO>> purchasePhone(@Header(AUTHORIZATION) String access,
                                                  @Path("id") int id);

    /**
     * Shares its path with purchaseEnding; this variant sends a reason field and the other sends
     * no body. A null reason is skipped, which leaves a form with no fields.
     */
    @FormUrlEncoded
    @POST("purchasing/{id}/off")
    Observable<Response<Void>> purchasingOff(@Header(AUTHORIZATION) String access,
                                             @Path("id") int id,
                                             @Field("reason") String reason);

    @POST("purchasing/{id}/off")
    Observable<Response<Void>> purchaseEnding(@Header(AUTHORIZATION) String access,
                                              @Path("id") int id);

    /**
     * Fetches one purchasing record by id as a PurchasingDTO.
     */
    @GET("purchasing/{id}")
    Observable<Response<PurchasingDTO>> sellDetail(@Header(AUTHORIZATION) String access,
                                                   @Path("id") int id);

    /**
     * Posts to the same path as publishPurchase but with a different field set, so the method
     * chosen decides which fields the server receives. The two booleans are written as true or
     * false text.
     */
    @FormUrlEncoded
    @POST("purchasing/publish")
    Observable<Response<PurchasingDTO>> buying(@Header(AUTHORIZATION) String access,
                                               @Field("stick") boolean stick,
                                               @Field("title") String title,
                                               @Field("fruitId") int fruitId,
                                               @Field("fruitVarietyId") String fruitVarietyId,
                                               @Field("fruitVarietyName") String fruitVarietyName,
                                               @Field("supplementary") String supplementary,
                                               @Field("province") String province,
                                               @Field("city") String city,
                                               @Field("district") String district,
                                               @Field("shipAddress") String shipAddress,
                                               @Field("deliveryDays") String deliveryDays,
                                               @Field("cover") String cover,
                                               @Field("pictures") String pictures,
                                               @Field("price1") String price1,
                                               @Field("priceUnit") String priceUnit,
                                               @Field("quantity1") String quantity1,
                                               @Field("quantityUnit") String quantityUnit,
                                               @Field("fruitNorms1") String fruitNorms1,
                                               @Field("fruitNorms2") String fruitNorms2,
                                               @Field("fruitNormsUnit") String fruitNormsUnit,
                                               @Field("templated") boolean templated);

    /**
     * Shares supply/publish with publishSupply but uses the price1, quantity1 and fruitNorms field
     * names instead of price, unit and baseline.
     */
    @FormUrlEncoded
    @POST("supply/publish")
    Observable<Response<SupplyDTO>> selling(@Header(AUTHORIZATION) String access,
                                            @Field("stick") boolean stick,
                                            @Field("title") String title,
                                            @Field("cover") String cover,
                                            @Field("pictures") String pictures,
                                            @Field("fruitId") int fruitId,
                                            @Field("fruitVarietyId") String fruitVarietyId,
                                            @Field("fruitVarietyName") String fruitVarietyName,
                                            @Field("deadline") String deadline,
                                            @Field("service") String service,
                                            @Field("supplementary") String supplementary,
                                            @Field("price1") String price1,
                                            @Field("priceUnit") String priceUnit,
                                            @Field("quantity1") String quantity1,
                                            @Field("quantityUnit") String quantityUnit,
                                            @Field("fruitNorms1") String fruitNorms1,
                                            @Field("fruitNorms2") String fruitNorms2,
                                            @Field("fruitNormsUnit") String fruitNormsUnit,
                                            @Field("templated") boolean templated,
                                            @Field("shipAddress") String shipAddress,
                                            @Field("province") String province,
                                            @Field("city") String city,
                                            @Field("district") String district);

    /**
     * Filters by the integer state query parameter on top of the usual paging; myPurchase applies
     * the same filter to purchasing records.
     */
    @GET("user/supply")
    Observable<Response<HttpResult<List<SupplyDTO>>>> myGoods(@Header(AUTHORIZATION) String access,
                                                              @Query("state") int state,
                                                              @Query("pageIndex") int pageIndex,
                                                              @Query("pageSize") int pageSize);

    @GET("user/purchasing")
    Observable<Response<HttpResult<List<PurchasingDTO>>>> myPurchase(@Header(AUTHORIZATION) String access,
                                                                     @Query("state") int state,
                                                                     @Query("pageIndex") int pageIndex,
                                                                     @Query("pageSize") int pageSize);

    /**
     * Sends everything, paging included, as form fields in a POST. The filters are Strings, so any
     * left null are dropped from the body, while pageIndex and pageSize are always present.
     */
    @FormUrlEncoded
    @POST("purchasing/search")
    Observable<Response<HttpResult<List<PurchasingDTO>>>>
    purchaseSearch(@Header(AUTHORIZATION) String access,
                   @Field("text") String text,
                   @Field("fruit") String fruit,
                   @Field("variety") String variety,
                   @Field("province") String province,
                   @Field("city") String city,
                   @Field("district") String district,
                   @Field("floor") String floor,
                   @Field("ceiling") String ceiling,
                   @Field("pageIndex") int pageIndex,
                   @Field("pageSize") int pageSize);

    /**
     * The origin region travels alongside the delivery region as separate Strings. fruit is the
     * only int and so the only field here that can never be omitted.
     */
    @FormUrlEncoded
    @POST("purchasing/publish")
    Observable<Response<PurchasingDTO>>
    publishPurchase(@Header(AUTHORIZATION) String access,
                    @Field("title") String title,
                    @Field("fruit") int fruit,
                    @Field("variety") String variety,
                    @Field("requirement") String requirement,
                    @Field("quantity") String quantity,
                    @Field("delivery") String delivery,
                    @Field("deadline") String deadline,
                    @Field("labels") String labels,
                    @Field("location") String location,
                    @Field("specification") String specification,
                    @Field("frequency") String frequency,
                    @Field("province") String province,
                    @Field("city") String city,
                    @Field("district") String district,
                    @Field("originProvince") String originProvince,
                    @Field("originCity") String originCity,
                    @Field("originDistrict") String originDistrict);


    /**
     * Here the id follows bid, while quoteList places it before bid, so the two calls take ids
     * from different positions in the URL and are not interchangeable.
     */
    @GET("purchasing/bid/{id}")
    Observable<Response<PurchasingBidDTO>> offerDetail(@Header(AUTHORIZATION) String access,
                                                       @Path("id") int id);

    @GET("purchasing/{id}/bid")
    Observable<Response<List<PurchasingBidDTO>>> quoteList(@Header(AUTHORIZATION) String access,
                                                           @Path("id") int id);

    /**
     * The picture argument is sent under the plural field name pictures; bid and quantity are
     * text, so no numeric parsing happens on this side.
     */
    @FormUrlEncoded
    @POST("purchasing/{id}/bid/publish")
    Observable<Response<Void>> postQuote(@Header(AUTHORIZATION) String access,
                                         @Path("id") int id,
                                         @Field("bid") String bid,
                                         @Field("quantity") String quantity,
                                         @Field("supplementary") String supplementary,
                                         @Field("pictures") String picture);

    /**
     * Paged list of PurchasingBidDTO records, the type offerDetail returns singly.
     */
    @GET("user/purchasing/bid")
    Observable<Response<HttpResult<List<PurchasingBidDTO>>>> myOffer(@Header(AUTHORIZATION) String access,
                                                                     @Query("pageIndex") int pageIndex,
                                                                     @Query("pageSize") int pageSize);

    /**
     * Same GET path as supplyCall, but this one parses the reply into a MobileDTO, while
     * supplyCall discards the body.
     */
    @GET("supply/{id}/reveal")
    Observable<Response<MobileDTO>> supplyPhone(@Header(AUTHORIZATION) String access,
                                                @Path("id") int id);

    /**
     * Query-paged PurchasingDTO items, wrapped in HttpResult like the other paged lists.
     */
    @GET("user/purchasing/collection")
    Observable<Response<HttpResult<List<PurchasingDTO>>>> purchaseCollectList(@Header(AUTHORIZATION) String access,
                                                                              @Query("pageIndex") int pageIndex,
                                                                              @Query("pageSize") int pageSize);

    // 供应信息

    @GET("supply/{id}")
    Observable<Response<SupplyDTO>> buyDetail(@Header(AUTHORIZATION) String access,
                                              @Path("id") int id);

    /**
     * PUT here and DELETE in cancelCollect on one path, matching the purchasing pair.
     */
    @PUT("supply/{id}/collect")
    Observable<Response<Void>> collect(@Header(AUTHORIZATION) String access,
                                       @Path("id") int id);

    @DELETE("supply/{id}/collect")
    Observable<Response<Void>> cancelCollect(@Header(AUTHORIZATION) String access,
                                             @Path("id") int id);

    /**
     * POST here and DELETE in supplyDeleteTemplated on the templated path.
     */
    @POST("supply/{id}/templated")
    Observable<Response<Void>> supplySave(@Header(AUTHORIZATION) String access,
                                          @Path("id") int id);

    @DELETE("supply/{id}/templated")
    Observable<Response<Void>> supplyDeleteTemplated(@Header(AUTHORIZATION) String access,
                                                     @Path("id") int id);

    /**
     * Bodyless POST, the supply counterpart of purchaseTop.
     */
    @POST("supply/{id}/stick")
    Observable<Response<Void>> supplyTop(@Header(AUTHORIZATION) String access,
                                         @Path("id") int id);

    /**
     * DELETE on the record path itself, not on a sub-path like the collect or templated calls.
     */
    @DELETE("supply/{id}")
    Observable<Response<Void>> supplyDelete(@Header(AUTHORIZATION) String access,
                                            @Path("id") int id);

    /**
     * Query-paged SupplyDTO items.
     */
    @GET("user/supply/collection")
    Observable<Response<HttpResult<List<SupplyDTO>>>> supplyCollectList(@Header(AUTHORIZATION) String access,
                                                                        @Query("pageIndex") int pageIndex,
                                                                        @Query("pageSize") int pageSize);

    /**
     * Same field layout as purchaseSearch; only the path and the SupplyDTO item type differ.
     */
    @FormUrlEncoded
    @POST("supply/search")
    Observable<Response<HttpResult<List<SupplyDTO>>>>
    supplySearch(@Header(AUTHORIZATION) String access,
                 @Field("text") String text,
                 @Field("fruit") String fruit,
                 @Field("variety") String variety,
                 @Field("province") String province,
                 @Field("city") String city,
                 @Field("district") String district,
                 @Field("floor") String floor,
                 @Field("ceiling") String ceiling,
                 @Field("pageIndex") int pageIndex,
                 @Field("pageSize") int pageSize);


    /**
     * goodsUpdate sends the same fields.
     * method is an int and is always sent.
     */
    @FormUrlEncoded
    @POST("supply/publish")
    Observable<Response<SupplyDTO>>
    publishSupply(@Header(AUTHORIZATION) String access,
                  @Field("title") String title,
                  @Field("labels") String labels,
                  @Field("cover") String cover,
                  @Field("pictures") String pictures,
                  @Field("fruit") int fruit,
                  @Field("variety") String variety,
                  @Field("province") String province,
                  @Field("city") String city,
                  @Field("district") String district,
                  @Field("price") String price,
                  @Field("unit") String unit,
                  @Field("baseline") String baseline,
                  @Field("price2") String price2,
                  @Field("unit2") String unit2,
                  @Field("catties") String catties,
                  @Field("method") int method,
                  @Field("delivery") String delivery,
                  @Field("period") String period,
                  @Field("specification") String specification,
                  @Field("service") String service,
                  @Field("location") String location,
                  @Field("supplementary") String supplementary);

    /**
     * Counterpart of purchasingMatch: given a supply id it returns paged PurchasingDTO items,
     * while purchasingMatch returns SupplyDTO items for a purchasing id.
     */
    @GET("supply/{id}/match")
    Observable<Response<HttpResult<List<PurchasingDTO>>>> supplyMatch(@Header(AUTHORIZATION) String access,
                                                                      @Path("id") int id,
                                                                      @Query("pageIndex") int pageIndex,
                                                                      @Query("pageSize") int pageSize);


    /**
     * supplyOffWithReason and supplyOff post to the same path. This one sends a "reason" field, while
     * supplyOff sends an empty body.
     */
    @FormUrlEncoded
    @POST("supply/{id}/off")
    Observable<Response<Void>> supplyOffWithReason(@Header(AUTHORIZATION) String access,
                                                   @Path("id") int id, @Field("reason") String reason);

    /**
     * Unlike publishSupply, it takes the record id in the path and posts to an update sub-path,
     * returning a SupplyDTO.
     */
    @FormUrlEncoded
    @POST("supply/{id}/update")
    Observable<Response<SupplyDTO>> goodsUpdate(@Header(AUTHORIZATION) String access,
                                                @Path("id") int id,
                                                @Field("title") String title,
                                                @Field("labels") String labels,
                                                @Field("cover") String cover,
                                                @Field("pictures") String pictures,
                                                @Field("fruit") int fruit,
                                                @Field("variety") String variety,
                                                @Field("province") String province,
                                                @Field("city") String city,
                                                @Field("district") String district,
                                                @Field("price") String price,
                                                @Field("unit") String unit,
                                                @Field("baseline") String baseline,
                                                @Field("price2") String price2,
                                                @Field("unit2") String unit2,
                                                @Field("catties") String catties,
                                                @Field("method") int method,
                                                @Field("delivery") String delivery,
                                                @Field("period") String period,
                                                @Field("specification") String specification,
                                                @Field("service") String service,
                                                @Field("location") String location,
                                                @Field("supplementary") String supplementary);


    /**
     * Returns RequirementDTO items, the type myCollect also uses, filtered by state with query
     * paging.
     */
    @GET("user/requirement")
    Observable<Response<HttpResult<List<RequirementDTO>>>> goodsList(@Header(AUTHORIZATION) String access,
                                                                     @Query("state") int state,
                                                                     @Query("pageIndex") int pageIndex,
                                                                     @Query("pageSize") int pageSize);

    /**
     * All seven values are Strings, so any left null are left out of the form rather than rejected
     * here.
     */
    @FormUrlEncoded
    @POST("account/bill/present/receive")
    Observable<Response<Void>> gift(@Header(AUTHORIZATION) String access,
                                    @Field("no") String no,
                                    @Field("province") String province,
                                    @Field("city") String city,
                                    @Field("district") String district,
                                    @Field("address") String address,
                                    @Field("contact") String contact,
                                    @Field("receiver") String receiver);

    /**
     * A form-encoded PUT; a null nickname or portrait is left out of the body, so either can be
     * sent alone.
     */
    @FormUrlEncoded
    @PUT("user/profile")
    Observable<Response<Void>> editInfo(@Header(AUTHORIZATION) String access,
                                        @Field("nickname") String nickname,
                                        @Field("portrait") String portrait);

    /**
     * Query-paged RequirementDTO items, the same type as goodsList.
     */
    @GET("user/requirement/collection")
    Observable<Response<HttpResult<List<RequirementDTO>>>> myCollect(@Header(AUTHORIZATION) String access,
                                                                     @Query("pageIndex") int pageIndex,
                                                                     @Query("pageSize") int pageSize);

    /**
     * Also a form-encoded PUT, sending content and contact.
     */
    @FormUrlEncoded
    @PUT("feedback")
    Observable<Response<Void>> feedback(@Header(AUTHORIZATION) String access,
                                        @Field("content") String content,
                                        @Field("contact") String contact);

    /*
     * 资讯
     * */
    @FormUrlEncoded
    @POST("news/search")
    Observable<Response<HttpResult<List<NewsDTO>>>>
    newSearch(@Header(AUTHORIZATION) String access,
              @Field("text") String text,
              @Field("pageIndex") int pageIndex,
              @Field("pageSize") int pageSize);

    /**
     * Single news item by id; newSearch above is the paged POST search.
     */
    @GET("news/{id}")
    Observable<Response<NewsDTO>>
    newsDetail(@Header(AUTHORIZATION) String access,
               @Path("id") int id);

    /**
     * Requests the same path as supplyPhone with a Void result, so only the status is available.
     */
    @GET("supply/{id}/reveal")
    Observable<Response<Void>>
    supplyCall(@Header(AUTHORIZATION) String access,
               @Path("id") int id);

    /**
     * Bodyless POST on the on sub-path; no form annotation is needed since no fields are sent.
     */
    @POST("supply/{id}/on")
    Observable<Response<Void>> supplyOn(@Header(AUTHORIZATION) String access,
                                        @Path("id") int id);

    @POST("supply/{id}/off")
    Observable<Response<Void>> supplyOff(@Header(AUTHORIZATION) String access,
                                         @Path("id") int id);

    // 充值
    @FormUrlEncoded
    @POST("account/recharge")
    Observable<Response<AccountBillDTO>> recharge(@Header(AUTHORIZATION) String access,
                                                  @Field("amount") int amount,
                                                  @Field("channel") int channel);

    // 轮播图
    @GET("setting/banner")
    Observable<Response<List<AppBannerDTO>>> banner(@Header(AUTHORIZATION) String access);

    //验证token是否存在
    @POST("third/token/exist")
    Observable<Response<TokenExistDTO>> tokenExist(@Header(AUTHORIZATION) String token);

    /**
     * Sends a DELETE for one entry id. The calls below on user/identity/certification list all
     * entries with GET, fetch the default entry, and add one with a form POST of number,
     * cardholder, citizenIdNumber and mobile.
     */
    @DELETE("user/identity/certification/{id}")
    Observable<Response<Void>> deleteCard(@Header(AUTHORIZATION) String token,
                                          @Path("id") int id);

    //获取银行卡列表
    @GET("user/identity/certification")
    Observable<Response<List<IdentityCertificationDTO>>> myBankCard(@Header(AUTHORIZATION) String token);

    //获取默认银行卡
    @GET("user/identity/certification/default")
    Observable<Response<IdentityCertificationDTO>> myBankCardDefault(@Header(AUTHORIZATION) String token);

    //用户添加提现银行卡
    @POST("user/identity/certification")
    @FormUrlEncoded
    Observable<Response<Void>> authentication(@Header(AUTHORIZATION) String token,
                                              @Field("number") String number,
                                              @Field("cardholder") String cardholder,
                                              @Field("citizenIdNumber") String citizenIdNumber,
                                              @Field("mobile") String mobile);

    //卡号查询银行
    @FormUrlEncoded
    @POST("third/bank/card/check")
    Observable<Response<BankCardCheck>> bankCardType(@Header(AUTHORIZATION) String token,
                                                     @Field("number") String number);

    //重置密码
    @FormUrlEncoded
    @POST("user/{mobile}/resetting")
    Observable<Response<Resetting>> resetting(@Header(AUTHORIZATION) String token,
                                              @Path("mobile") String mobile,
                                              @Field("password") String password);
    /**
     * Puts the mobile in the path and the code under verify, the same pairing validSms uses; the
     * Void result leaves only the status to check.
     */
    @FormUrlEncoded
    @POST("user/{mobile}/binding")
    Observable<Response<Void>> changePhone(@Header(AUTHORIZATION) String token,
                                              @Path("mobile") String mobile,
                                              @Field("verify") String verify);
}
