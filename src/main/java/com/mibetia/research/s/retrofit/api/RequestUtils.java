/*
 * Static entry points that each call one RequestUrl endpoint on a RetrofitUtils proxy, pass the
 * Observable through RxHelper.observableIO2Main with the given activity or fragment, and subscribe
 * the caller's observer. BaseDataResponse endpoints all use getRequestUrl. BaseResponse endpoints
 * use getEvaluationRequestUrl, except getToken. BaseResponse calls take a RequestObserver and
 * BaseDataResponse calls take a RequestDataObserver. Map parameters become a JSON body through
 * mapToRequestBody.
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
import com.mibetia.research.s.retrofit.RequestDataObserver;
import com.mibetia.research.s.retrofit.RequestObserver;
import com.mibetia.research.s.retrofit.RetrofitUtils;
import com.mibetia.research.s.retrofit.RxHelper;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class RequestUtils {

    /**
     * 获取token
     */
    public static void getToken(RxAppCompatActivity context,
                                Map<String, Object> params,
                                RequestObserver<GetTokenResp.ResultBean> observer){
        // Unlike the other BaseResponse calls, this one goes to the server URL proxy, not the
        // evaluation one. The map keys are sent unchanged as JSON field names.
        RetrofitUtils.getRequestUrl().getToken(mapToRequestBody(params))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }

    /**
     * 手机验证码登录
     */
    public static void loginByPhoneCode(RxAppCompatActivity context,
                                        Map<String, Object> params,
                                        RequestObserver<LoginPhoneResp.ResultBean> observer){
        // The caller's map becomes the JSON body as is; no keys are checked or added here.
        RetrofitUtils.getEvaluationRequestUrl().loginByPhoneCode(mapToRequestBody(params))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }

    /**
     * 发送手机验证码
     */
    public static void sendPhoneVerCode(RxAppCompatActivity context, String phoneNumber, int codeType, RequestObserver<Boolean> observer){
        // Builds a body such as {"phoneNumber":"...","codeType":2}; codeType is an int, so it is
        // sent as a JSON number, not a string.
        Map<String, Object> params = new HashMap<>();
        params.put("phoneNumber", phoneNumber);
        params.put("codeType", codeType);
        RetrofitUtils.getEvaluationRequestUrl().sendPhoneVerCode(mapToRequestBody(params))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }

    /**
     * 绑定手机号码
     */
    public static void bindPhoneByCode(RxAppCompatActivity context, Map<String, Object> params, RequestObserver<String> observer){
        // Goes to the evaluation URL; on success the observer receives the String result of the
        // BaseResponse.
        RetrofitUtils.getEvaluationRequestUrl().bindPhoneByCode(mapToRequestBody(params))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }

    /**
     * 使用组队码选题
     */
    public static void joinGroup(RxFragment context, String inviteCode, RequestDataObserver<JoinGroupResp.DataBean> observer){
        // inviteCode fills the {inviteCode} path segment and is URL-encoded by Retrofit; a null
        // value is rejected by Retrofit.
        RetrofitUtils.getRequestUrl().joinGroup(inviteCode)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }

    public static void feedBack(RxAppCompatActivity context, Map<String, Object> params, RequestObserver<FeedBackResp.ResultBean> observer){
        // Feedback fields come entirely from the caller's map and reach the evaluation URL as a
        // JSON body.
        RetrofitUtils.getEvaluationRequestUrl().feedBack(mapToRequestBody(params))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }

    /**
     * 更新密码
     */
    public static void updatePwd(RxAppCompatActivity context, String oldPassword, String newPassword, RequestObserver<UpdatePwdResp> observer){
        // Builds a body with oldPassword and newPassword exactly as given; no length or equality
        // checks are made before sending.
        Map<String, Object> params = new HashMap<>();
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        RetrofitUtils.getEvaluationRequestUrl().userUpdatePassword(mapToRequestBody(params))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }

    /**
     * 校验手机验证码并重置密码
     */
    public static void userFindPassword(RxAppCompatActivity context, String password, String phone, String code, RequestObserver<UserFindPasswordResp.ResultBean> observer){
        // All three fields, password, phone and code, go in one request, so the code and the new
        // password are submitted together.
        Map<String, Object> params = new HashMap<>();
        params.put("password", password);
        params.put("phone", phone);
        params.put("code", code);
        RetrofitUtils.getEvaluationRequestUrl().userFindPassword(mapToRequestBody(params))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }

    /**
     * 校验找回密码的校验码并重置密码
     */
    public static void userResetPassword(RxAppCompatActivity context, Map<String, Object> params, RequestObserver<String> observer){
        // Unlike userFindPassword, the caller builds the whole map, so the field names must
        // already match what the endpoint expects.
        RetrofitUtils.getEvaluationRequestUrl().userResetPassword(mapToRequestBody(params))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }

    /**
     * 上传头像
     */
    public static void uploadPhoto(RxFragment context, String photoBase64, RequestDataObserver<String> observer){
        // The string is sent unchanged as the photo field of a JSON body. If it holds base64 data,
        // the body is about 4/3 the image size; 300 KB of image bytes become about 400 KB.
        Map<String, Object> params = new HashMap<>();
        params.put("photo", photoBase64);
        RetrofitUtils.getRequestUrl().uploadPhoto(mapToRequestBody(params))
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }

    /**
     * 用户信息
     */
    public static void getUserInfo(RxFragment context, RequestDataObserver<UserInfoResp.DataBean> observer){
        // Same request as getUserInfoForActivity; the two differ only in the component type,
        // fragment or activity, passed to RxHelper.
        RetrofitUtils.getRequestUrl().userInfo()
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }

    public static void getUserInfoForActivity(RxAppCompatActivity context, RequestDataObserver<UserInfoResp.DataBean> observer){
        RetrofitUtils.getRequestUrl().userInfo()
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }

    /**
     * 我的课题组列表
     */
    public static void topicsStudied(RxFragment context, String param, RequestDataObserver<LearnMineSubjectResp.DataBean> observer){
        // param fills the searchStr query and is URL-encoded by Retrofit; a null param leaves
        // searchStr out of the request.
        RetrofitUtils.getRequestUrl().topicsStudied(param)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }

    /**
     * 学习课题查询
     */
    public static void topicsApp(RxAppCompatActivity context, String paraName, RequestDataObserver<LearnSubjectSearchResp.DataBean> observer){
        // paraName is sent as the name query parameter, URL-encoded by Retrofit; a null value
        // leaves it out.
        RetrofitUtils.getRequestUrl().topicsApp(paraName)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }
    /**
     * 所有可选课题
     */
    public static void allCourseTopic(RxFragment context, RequestDataObserver<TopicsStudiedResp.DataBean> observer){
        // Takes no parameters and reads from the server URL proxy.
        RetrofitUtils.getRequestUrl().allCourseTopic()
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }

    /**
     * 首页课题
     */
    public static void homeTopicsApp(RxFragment context, RequestDataObserver<HomeAllSubjectResp.DataBean> observer){
        // Takes no parameters and reads from the server URL proxy.
        RetrofitUtils.getRequestUrl().homeTopicsApp()
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }

    /**
     * 发贴
     */
    public static void publishTopics(RxFragment context, RequestDataObserver<String> observer){
        // Sends fixed values as query parameters of a POST: type 1, relationId 11, board 5, and
        // the same text for title and content.
        RetrofitUtils.getRequestUrl().publishTopics(1, 11L, 5, "测试app接口", "测试app接口")
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }

    /**
     * 获取应用平台最新版本信息
     */
    public static void getLastVersion(RxFragment context, int type, RequestObserver<CheckVersionResp.ResultBean> observer){
        // This fragment overload and the activity one below send the same request to the
        // evaluation URL and differ only in what they pass to RxHelper.
        RetrofitUtils.getEvaluationRequestUrl().getLastVersion(type)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }

    public static void getLastVersion(RxAppCompatActivity context, int type, RequestObserver<CheckVersionResp.ResultBean> observer){
        RetrofitUtils.getEvaluationRequestUrl().getLastVersion(type)
                .compose(RxHelper.observableIO2Main(context))
                .subscribe(observer);
    }

    /**
     * JSONObject keeps each value's type, so numbers stay numbers and strings are quoted. For
     * example, {codeType=1, phone=x} becomes {"codeType":1,"phone":"x"}, in HashMap order.
     */
    private static RequestBody mapToRequestBody(Map<String, Object> params){
        JSONObject jsonObject = new JSONObject(params);
        // The media type has no charset, so OkHttp encodes the string as UTF-8 and appends ";
        // charset=utf-8" to the Content-Type it sends.
        return RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
    }
}
