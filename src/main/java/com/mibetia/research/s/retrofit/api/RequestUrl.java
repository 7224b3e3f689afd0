/*
 * Declares the Retrofit service used by both proxies that RetrofitUtils builds, along with shared
 * constants for path prefixes, the client timeout and visitor account values. Every call returns
 * an RxJava Observable of one of two wrappers. SMS code, phone login, phone binding, feedback,
 * token, the three password calls and the version check return BaseResponse. Team joining, user
 * info, topic lists and search, posting and photo upload return BaseDataResponse, which
 * BaseDataObserver unpacks. The base URL a call reaches depends on which RetrofitUtils getter the
 * caller used.
 */
package com.mibetia.research.s.retrofit.api;

import com.mibetia.research.s.bean.CheckVersionResp;
import com.mibetia.research.s.bean.FeedBackResp;
import com.mibetia.research.s.bean.GetTokenResp;
import com.mibetia.research.s.bean.HomeAllSubjectResp;
import com.mibetia.research.s.bean.JoinGroupResp;
import com.mibetia.research.s.bean.LearnMineSubjectResp;
import com.mibetia.research.s.bean.LearnSubjectSearchResp;
import com.mibetia.research.s.bean.LoginPhoneResp;
import com.mibetia.research.s.bean.TopicsStudiedResp;
import com.mibetia.research.s.bean.UpdatePwdResp;
import com.mibetia.research.s.bean.UserFindPasswordResp;
import com.mibetia.research.s.bean.UserInfoResp;
import com.mibetia.research.s.retrofit.BaseDataResponse;
import com.mibetia.research.s.retrofit.BaseResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every endpoint path begins with a slash, so Retrofit resolves it from the host root and drops
 * any path part of the base URL. For example, a base of host/x/ with /user-info requests
 * host/user-info. JSON body endpoints receive an already built RequestBody, so the Gson converter
 * is used only for responses.
 */
public interface RequestUrl {
    /**
     * Each prefix starts and ends with a slash, so a relative segment can be appended directly, as
     * HELP_MATH does.
     */
    String BASE_WEB_URL = "/mooc/";
    String BASE_API_URL = "/moocapi/";
    String BASE_MID = "/mid/";
    /**
     * The concatenation gives the value /mooc/helps/funmathMiddle.
     */
    String HELP_MATH = BASE_WEB_URL + "helps/funmathMiddle";
    /**
     * In seconds; RetrofitUtils applies it to the read, connect and write timeouts of both
     * clients.
     */
    int DEFAULT_TIME = 10;
    String VISITOR_ID = "VISITOR_ID_PLACEHOLDER";
    String VISITOR_ACC = "visitorStu";
    String VISITOR_PWD = "VISITOR_PWD_PLACEHOLDER";


    /**
     * 发送手机验证码
     */
    @Headers({ "Content-Type: application/json","Accept: application/json"})
    @POST("/register/sms/send")
    Observable<BaseResponse<Boolean>> sendPhoneVerCode(@Body RequestBody body);

    /**
     *手机验证码登录
     */
    @Headers({ "Content-Type: application/json","Accept: application/json"})
    @POST("/register/phone/user")
    Observable<BaseResponse<LoginPhoneResp.ResultBean>> loginByPhoneCode(@Body RequestBody body);
    /**
     * 验证码验证
     */
    @Headers({ "Content-Type: application/json","Accept: application/json"})
    @POST("/user/bindPhoneByCode")
    Observable<BaseResponse<String>> bindPhoneByCode(@Body RequestBody body);

    /**
     * 反馈接口 app
     */
    @Headers({ "Content-Type: application/json","Accept: application/json"})
    @POST("/feedback")
    Observable<BaseResponse<FeedBackResp.ResultBean>> feedBack(@Body RequestBody body);

    /**
     * 获取token
     */
    @Headers({ "Content-Type: application/json","Accept: application/json"})
    @POST("/get-token-phone")
    Observable<BaseResponse<GetTokenResp.ResultBean>> getToken(@Body RequestBody body);

    /**
     * 使用组队码选题
     */
    @POST("/topic-teams/{inviteCode}")
    Observable<BaseDataResponse<JoinGroupResp.DataBean>> joinGroup(@Path("inviteCode") String inviteCode);

    /**
     * 用户信息
     */
    @GET("/user-info")
    Observable<BaseDataResponse<UserInfoResp.DataBean>> userInfo();

    /**
     * 我的课题（学习中课题）
     */
    @GET("/topics-studied-app")
    Observable<BaseDataResponse<LearnMineSubjectResp.DataBean>> topicsStudied(@Query("searchStr") String searchStr);

    /**
     * 课题大厅 查询 课题
     */
    @GET("/topics-app")
    Observable<BaseDataResponse<LearnSubjectSearchResp.DataBean>> topicsApp(@Query("name") String name);

    /**
     * 课题大厅-所有可选课题
     */
    @GET("/home/all-course-topic")
    Observable<BaseDataResponse<TopicsStudiedResp.DataBean>> allCourseTopic();

    /**
     * 首页课题
     */
    @GET("/home-topics-app")
    Observable<BaseDataResponse<HomeAllSubjectResp.DataBean>> homeTopicsApp();

    /**
     * 发帖
     */
    @POST("/forum/topics")
    Observable<BaseDataResponse<String>> publishTopics(@Query("type") int type, @Query("relationId") Long relationId, @Query("board") int board, @Query("title") String title, @Query("content") String content);


    /**
     * 获取应用平台最新版本信息
     */
    @GET("/version/getLast")
    Observable<BaseResponse<CheckVersionResp.ResultBean>> getLastVersion( @Query("type") int type);

    /**
     * 根据手机号码重置密码
     */
    @Headers({ "Content-Type: application/json","Accept: application/json"})
    @POST("/user/password/find/update")
    Observable<BaseResponse<UserFindPasswordResp.ResultBean>> userFindPassword(@Body RequestBody body);

    /**
     * 根据原密码重置新密码
     */
    @Headers({ "Content-Type: application/json","Accept: application/json"})
    @POST("/user/password/encrypt/update")
    Observable<BaseResponse<UpdatePwdResp>> userUpdatePassword(@Body RequestBody body);

    /**
     * 根据找回密码的校验码重置密码
     */
    @Headers({ "Content-Type: application/json","Accept: application/json"})
    @POST("/user/password/reset")
    Observable<BaseResponse<String>> userResetPassword(@Body RequestBody body);

    /**
     * 上传头像
     */
    @Headers({ "Content-Type: application/json","Accept: application/json"})
    @POST("/user-photo")
    Observable<BaseDataResponse<String>> uploadPhoto(@Body RequestBody body);
}
