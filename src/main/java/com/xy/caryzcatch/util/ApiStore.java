/*
 * Wraps one Retrofit endpoint shape in typed calls. getInstance builds a single ApiStore whose
 * Service posts a form to a path chosen by name. Each public method picks that name, its fields
 * and a reader; the private post merges in the stored credentials, unwraps the envelope on an io
 * thread, and then runs the reader on the main thread. as() chooses the reader by target type, and
 * send() is the same path with a subscriber that drops everything.
 */
package com.xy.caryzcatch.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.xy.caryzcatch.model.AddressList;
import com.xy.caryzcatch.model.DollOrderList;
import com.xy.caryzcatch.model.DrawBrilliant;
import com.xy.caryzcatch.model.DrawBrilliantCheck;
import com.xy.caryzcatch.model.DrawLottery;
import com.xy.caryzcatch.model.DrawLotteryDraw;
import com.xy.caryzcatch.model.FastEntrance;
import com.xy.caryzcatch.model.FeedbackResult;
import com.xy.caryzcatch.model.Gift;
import com.xy.caryzcatch.model.GiftConvert;
import com.xy.caryzcatch.model.IPaddress;
import com.xy.caryzcatch.model.InviteModle;
import com.xy.caryzcatch.model.Machine;
import com.xy.caryzcatch.model.MachineInfo;
import com.xy.caryzcatch.model.MachineLog;
import com.xy.caryzcatch.model.OtherUserInfo;
import com.xy.caryzcatch.model.PayModel;
import com.xy.caryzcatch.model.PlayHistory;
import com.xy.caryzcatch.model.QiniuToken;
import com.xy.caryzcatch.model.Recharge;
import com.xy.caryzcatch.model.RechargeHistory;
import com.xy.caryzcatch.model.SeriesList;
import com.xy.caryzcatch.model.ShareGet;
import com.xy.caryzcatch.model.Signing;
import com.xy.caryzcatch.model.SigningResult;
import com.xy.caryzcatch.model.SysNotification;
import com.xy.caryzcatch.model.UpgradeVersion;
import com.xy.caryzcatch.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The app's server API. Every call is a form POST to BASE_URL + "api/" + the method's name, carrying
 * the caller's params plus the stored user_id and token. The answer is {"code":1,"msg":"...","data":...}:
 * code 1 hands data, read into the subscriber's type, to onNext on the main thread; any other code
 * reaches onError as ApiError(code, msg) (100: the session is no longer valid).
 */
public class ApiStore {
    /**
     * Default server; the constructor lets the system property app.server replace it.
     */
    private static final String BASE_URL = "https://api.catch.example/";
    /**
     * The only code value that counts as success; every other value becomes an ApiError.
     */
    private static final int SUCCESS = 1;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ApiStore apiStore;
    /**
     * Shared by as() and storeUser to turn the data element into model objects.
     */
    private final Gson gson = new Gson();
    private final Service service;

    /**
     * Every call goes through this one method: name fills the path segment and fields are sent
     * form-encoded. The RxJava adapter sends non-2xx HTTP replies to onError before unwrap runs.
     */
    private interface Service {
        @FormUrlEncoded
        @POST("api/{name}")
        Observable<ResponseBody> post(@Path("name") String name, @FieldMap Map<String, String> fields);
    }

    /**
     * Unchecked, so unwrap can throw it from inside map and RxJava delivers it to onError.
     */
    public static class ApiError extends RuntimeException {
        private final int errorCode;
        private final String info;

        public ApiError(int errorCode, String info) {
            // The message joins both parts, e.g. ApiError(100, "expired") has the message "100:
            // expired".
            super(errorCode + ": " + info);
            this.errorCode = errorCode;
            this.info = info;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getInfo() {
            return info;
        }
    }

    private ApiStore() {
        String url = System.getProperty("app.server", BASE_URL);
        // Ten seconds to connect and twenty to read or write; a timeout reaches the subscriber's
        // onError.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        service = new Retrofit.Builder()
                .baseUrl(url.endsWith("/") ? url : url + "/")
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Service.class);
    }

    /**
     * Synchronized so two threads calling at once cannot build two clients.
     */
    public static synchronized ApiStore getInstance() {
        if (apiStore == null) {
            apiStore = new ApiStore();
        }
        return apiStore;
    }

    /**
     * Builds the form, then chains the request: unwrap turns the reply into the data element or
     * throws, and read turns that element into T. Failures from either step, or from the network,
     * end at subscriber.onError.
     */
    private <T> void post(String name, Map<String, String> params, Func1<JsonElement, T> read, Subscriber<? super T> subscriber) {
        Map<String, String> fields = new HashMap<>();
        // Credentials go in first, so a caller param with the key user_id or token replaces the
        // stored value.
        fields.put("user_id", SharedPreferenceUtil.getInstance().getUserId());
        fields.put("token", SharedPreferenceUtil.getInstance().getToken());
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null values are left out of the form rather than sent as empty, e.g. gameStart
                // with playAgain null sends only device_id, user_id and token.
                if (e.getValue() != null) fields.put(e.getKey(), e.getValue());
            }
        }
        // map(unwrap) sits above subscribeOn and observeOn, so it runs on the io thread together
        // with the request; map(read) sits below observeOn, so readers such as storeUser run on
        // the main thread.
        service.post(name, fields)
                .map(this::unwrap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(read)
                .subscribe(subscriber);
    }

    /**
     * Shortcut for the common case where the reader only turns data into the given type.
     */
    private <T> void post(String name, Map<String, String> params, Type type, Subscriber<? super T> subscriber) {
        post(name, params, this.<T>as(type), subscriber);
    }

    /**
     * Fire and forget: the answer and any failure are ignored.
     */
    private void send(String name, Map<String, String> params) {
        // The identity reader passes data through unchanged, since nothing reads it.
        post(name, params, data -> data, new Subscriber<JsonElement>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(JsonElement data) {
            }
        });
    }

    /**
     * Reads the whole body and closes it through try-with-resources, even when it throws. A
     * non-success code throws ApiError with msg, or "" when msg is missing or JSON null. A reply
     * with no code key, or a body that is not a JSON object, fails during parsing and also reaches
     * onError.
     */
    private JsonElement unwrap(ResponseBody body) {
        try (ResponseBody b = body) {
            JsonObject answer = JsonParser.parseString(b.string()).getAsJsonObject();
            int code = answer.get("code").getAsInt();
            if (code != SUCCESS) {
                JsonElement msg = answer.get("msg");
                throw new ApiError(code, msg == null || msg.isJsonNull() ? "" : msg.getAsString());
            }
            JsonElement data = answer.get("data");
            // A missing data key becomes JsonNull, so readers always get an element and never Java
            // null.
            return data == null ? JsonNull.INSTANCE : data;
        } catch (IOException e) {
            // Wrapped as unchecked so map can rethrow it; it reaches onError.
            throw Exceptions.propagate(e);
        }
    }

    /**
     * The choice is by identity, so only exactly JSONObject.class and String.class take the
     * special branches; any other type, including generic list types, goes to Gson.
     */
    @SuppressWarnings("unchecked")
    private <T> Func1<JsonElement, T> as(Type type) {
        return data -> {
            if (type == JSONObject.class) {
                try {
                    // Non-object data, such as null, true or an array, becomes an empty JSONObject
                    // instead of failing, so callers get an object to read from.
                    return (T) new JSONObject(data.isJsonObject() ? data.toString() : "{}");
                } catch (JSONException e) {
                    throw Exceptions.propagate(e);
                }
            }
            if (type == String.class) {
                // JSON null gives "", a string or number gives its text (5 gives "5"), and an
                // object or array gives its JSON text.
                return (T) (data.isJsonNull() ? "" : data.isJsonPrimitive() ? data.getAsString() : data.toString());
            }
            // For Boolean, Integer and Long this turns data such as true, 12 or 1500000000 into
            // the boxed value; JsonNull data is read by Gson as null.
            return gson.fromJson(data, type);
        };
    }

    /**
     * Takes alternating keys and values, so keyValues must have an even length; e.g. ("page", "2",
     * "genre", null) gives {page=2, genre=null}, and post later drops genre.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    /**
     * The caller's map goes in last, so its entries replace the fixed pairs; in creatOrdor a
     * caller key sh_ids would replace the joined ids.
     */
    private static Map<String, String> params(Map<String, String> params, String... keyValues) {
        Map<String, String> map = params(keyValues);
        map.putAll(params);
        return map;
    }

    private static String ids(String[] ids) {
        // Joins with commas and no spaces, e.g. {"3", "7"} gives "3,7"; an empty array gives "".
        return TextUtils.join(",", ids);
    }

    // ---------------------------------------------------------------- user

    /**
     * Stores the user JSON in SharedPreferenceUtil (user_id, token, username, balances ...) before onNext.
     */
    public void login(Map<String, String> params, HttpSubscriber<UserInfo> subscriber) {
        // storeUser runs as the reader, so the prefs are updated on the main thread before onNext
        // sees the user.
        post("login", params, this::storeUser, subscriber);
    }

    public void getUserInfo(HttpSubscriber<UserInfo> subscriber) {
        post("getUserInfo", null, this::storeUser, subscriber);
    }

    /**
     * The raw JSON is stored before parsing, so the prefs hold every field even though UserInfo
     * reads only two.
     */
    private UserInfo storeUser(JsonElement data) {
        SharedPreferenceUtil.getInstance().upData(data.toString());
        return gson.fromJson(data, UserInfo.class);
    }

    public void uploadUMToken(String deviceToken) {
        // The result is ignored; a failed upload is not retried here.
        send("uploadUMToken", params("device_token", deviceToken));
    }

    public void upDataNickname(Map<String, String> params, HttpSubscriber<JSONObject> subscriber) {
        // These JSONObject calls never see null data as a failure, since as() turns it into an
        // empty object.
        post("upDataNickname", params, JSONObject.class, subscriber);
    }

    public void upDataGender(Map<String, String> params, HttpSubscriber<JSONObject> subscriber) {
        post("upDataGender", params, JSONObject.class, subscriber);
    }

    public void upDataHeard(Map<String, String> params, HttpSubscriber<JSONObject> subscriber) {
        post("upDataHeard", params, JSONObject.class, subscriber);
    }

    public void upDataLocationArea(Map<String, String> params, HttpSubscriber<JSONObject> subscriber) {
        post("upDataLocationArea", params, JSONObject.class, subscriber);
    }

    /**
     * Stores the upload token with Contact.setQiniuToken and hands it to onNext.
     */
    public void getQiNiuToken(HttpSubscriber<String> subscriber) {
        // Runs on the main thread like every reader, so the token is set before onNext gets it.
        post("getQiNiuToken", null, data -> {
            String token = gson.fromJson(data, QiniuToken.class).getQiniu_token();
            Contact.setQiniuToken(token);
            return token;
        }, subscriber);
    }

    public void get_link_url(HttpSubscriber<IPaddress> subscriber) {
        post("get_link_url", null, IPaddress.class, subscriber);
    }

    public void upgradeVersion(HttpSubscriber<UpgradeVersion> subscriber) {
        post("upgradeVersion", null, UpgradeVersion.class, subscriber);
    }

    public void getOtherUserInfo(Map<String, String> params, HttpSubscriber<OtherUserInfo> subscriber) {
        post("getOtherUserInfo", params, OtherUserInfo.class, subscriber);
    }

    public void submitReport(Map<String, String> params, HttpSubscriber<String> subscriber) {
        post("submitReport", params, String.class, subscriber);
    }

    public void submitFeedback(Map<String, String> params, HttpSubscriber<Boolean> subscriber) {
        // Boolean replies are read by Gson, so a data value of true or false reaches onNext as
        // that Boolean.
        post("submitFeedback", params, Boolean.class, subscriber);
    }

    // ---------------------------------------------------------------- sign-in, invitation, codes, notices

    public void getSignInfo(HttpSubscriber<Signing> subscriber) {
        post("getSignInfo", null, Signing.class, subscriber);
    }

    public void signUp(HttpSubscriber<SigningResult> subscriber) {
        post("signUp", null, SigningResult.class, subscriber);
    }

    public void show_invite(HttpSubscriber<InviteModle> subscriber) {
        post("show_invite", null, InviteModle.class, subscriber);
    }

    public void fill_in_invite(Map<String, String> params, HttpSubscriber<Boolean> subscriber) {
        post("fill_in_invite", params, Boolean.class, subscriber);
    }

    public void exchangeCode(String code, HttpSubscriber<Boolean> subscriber) {
        post("exchangeCode", params("code", code), Boolean.class, subscriber);
    }

    public void shareGet(HttpSubscriber<ShareGet> subscriber) {
        post("shareGet", null, ShareGet.class, subscriber);
    }

    public void sysNotification(String page, HttpSubscriber<List<SysNotification>> subscriber) {
        // A TypeToken is needed because a Class object cannot carry the element type of
        // List<SysNotification>.
        post("sysNotification", params("page", page), new TypeToken<List<SysNotification>>() {
        }.getType(), subscriber);
    }

    public void shareDraw(String id, HttpSubscriber<Boolean> subscriber) {
        post("shareDraw", params("id", id), Boolean.class, subscriber);
    }

    // ---------------------------------------------------------------- machines and games

    public void fastEntrance(HttpSubscriber<FastEntrance> subscriber) {
        post("fastEntrance", null, FastEntrance.class, subscriber);
    }

    public void getSeriesList(Map<String, String> params, HttpSubscriber<SeriesList> subscriber) {
        post("getSeriesList", params, SeriesList.class, subscriber);
    }

    public void getDollMachineList(HttpSubscriber<Machine> subscriber, String page, String genre, String seriesId) {
        // This overload filters by genre and series_id; either one left null is omitted from the
        // form.
        post("getDollMachineList", params("page", page, "genre", genre, "series_id", seriesId), Machine.class, subscriber);
    }

    public void getDollMachineList(HttpSubscriber<Machine> subscriber, String page, String operateId) {
        // This overload filters by operate_id instead of genre and series.
        post("getDollMachineList", params("page", page, "operate_id", operateId), Machine.class, subscriber);
    }

    public void fastSelect(Map<String, String> params, HttpSubscriber<Machine> subscriber) {
        post("fastSelect", params, Machine.class, subscriber);
    }

    public void getMachineInfo(String deviceId, HttpSubscriber<MachineInfo> subscriber) {
        post("getMachineInfo", params("device_id", deviceId), MachineInfo.class, subscriber);
    }

    /**
     * playAgain is null for a fresh start and "1" for another round on the same machine.
     */
    public void gameStart(String deviceId, String playAgain, HttpSubscriber<MachineLog> subscriber) {
        // With playAgain null the play_again field is not sent at all, because post skips null
        // values.
        post("gameStart", params("device_id", deviceId, "play_again", playAgain), MachineLog.class, subscriber);
    }

    public void gameOver(String deviceId) {
        // Sent without waiting; a failure is neither reported nor retried.
        send("gameOver", params("device_id", deviceId));
    }

    public void quitRoom(String deviceId) {
        // Fire and forget, like gameOver.
        send("quitRoom", params("device_id", deviceId));
    }

    public void repairs(Map<String, String> params, HttpSubscriber<Boolean> subscriber) {
        post("repairs", params, Boolean.class, subscriber);
    }

    public void getPlayHistory(String page, HttpSubscriber<PlayHistory> subscriber) {
        post("getPlayHistory", params("page", page), PlayHistory.class, subscriber);
    }

    public void add_game_video(Map<String, String> params, HttpSubscriber<String> subscriber) {
        post("add_game_video", params, String.class, subscriber);
    }

    public void feedBack(Map<String, String> params, HttpSubscriber<Boolean> subscriber) {
        post("feedBack", params, Boolean.class, subscriber);
    }

    public void getFeedResule(String logId, HttpSubscriber<FeedbackResult> subscriber) {
        post("getFeedResule", params("log_id", logId), FeedbackResult.class, subscriber);
    }

    // ---------------------------------------------------------------- gifts, addresses, orders

    public void getGiftList(String page, HttpSubscriber<List<Gift>> subscriber) {
        post("getGiftList", params("page", page), new TypeToken<List<Gift>>() {
        }.getType(), subscriber);
    }

    /**
     * type "1" prepares shipping the dolls, "2" exchanging them for diamonds.
     */
    public void giftConvert(String[] shIds, String type, HttpSubscriber<GiftConvert> subscriber) {
        // The ids go as one comma-joined field, e.g. sh_ids=3,7.
        post("giftConvert", params("sh_ids", ids(shIds), "type", type), GiftConvert.class, subscriber);
    }

    public void changePostCost(String[] shIds, String addressId, HttpSubscriber<Integer> subscriber) {
        // data is read as an Integer through Gson.
        post("changePostCost", params("sh_ids", ids(shIds), "address_id", addressId), Integer.class, subscriber);
    }

    public void creatOrdor(String[] shIds, Map<String, String> params, HttpSubscriber<String> subscriber) {
        // The joined ids go in first, then the caller's params.
        post("creatOrdor", params(params, "sh_ids", ids(shIds)), String.class, subscriber);
    }

    public void getDollOrderList(Map<String, String> params, HttpSubscriber<List<DollOrderList>> subscriber) {
        post("getDollOrderList", params, new TypeToken<List<DollOrderList>>() {
        }.getType(), subscriber);
    }

    public void getAddressList(HttpSubscriber<List<AddressList>> subscriber) {
        post("getAddressList", null, new TypeToken<List<AddressList>>() {
        }.getType(), subscriber);
    }

    public void addAddressReceived(Map<String, String> params, HttpSubscriber<JSONObject> subscriber) {
        post("addAddressReceived", params, JSONObject.class, subscriber);
    }

    public void modifyAddressReceived(Map<String, String> params, HttpSubscriber<JSONObject> subscriber) {
        post("modifyAddressReceived", params, JSONObject.class, subscriber);
    }

    public void deleteAddressReceived(Map<String, String> params, HttpSubscriber<JSONObject> subscriber) {
        post("deleteAddressReceived", params, JSONObject.class, subscriber);
    }

    // ---------------------------------------------------------------- shop, payments, draws

    public void getGoodsList(String type, HttpSubscriber<Recharge> subscriber) {
        post("getGoodsList", params("type", type), Recharge.class, subscriber);
    }

    public void pointRecharge(HttpSubscriber<Recharge.GoodsListBean.ItemBean> subscriber) {
        post("pointRecharge", null, Recharge.GoodsListBean.ItemBean.class, subscriber);
    }

    public void ky_pay(HttpSubscriber<PayModel> subscriber, String gId) {
        post("ky_pay", params("g_id", gId), PayModel.class, subscriber);
    }

    /**
     * onNext gets the pay time in seconds; an unpaid order answers ApiError code 2.
     */
    public void payResult(String orderNum, HttpSubscriber<Long> subscriber) {
        // data is read as a Long through Gson.
        post("payResult", params("order_num", orderNum), Long.class, subscriber);
    }

    public void getRechargeHistory(String page, HttpSubscriber<RechargeHistory> subscriber) {
        post("getRechargeHistory", params("page", page), RechargeHistory.class, subscriber);
    }

    public void clearAllRechargeHistory(HttpSubscriber<JSONObject> subscriber) {
        post("clearAllRechargeHistory", null, JSONObject.class, subscriber);
    }

    public void drawBrilliantCheck(HttpSubscriber<List<DrawBrilliant>> subscriber) {
        post("drawBrilliantCheck", null, new TypeToken<List<DrawBrilliant>>() {
        }.getType(), subscriber);
    }

    /**
     * Claims today's diamonds of the card gId, or of every card when gId is null.
     */
    public void drawBrilliant(String gId, HttpSubscriber<DrawBrilliantCheck> subscriber) {
        // A null gId leaves g_id out of the form, because post skips null values.
        post("drawBrilliant", params("g_id", gId), DrawBrilliantCheck.class, subscriber);
    }

    public void getLottery_draw(HttpSubscriber<DrawLottery> subscriber) {
        post("getLottery_draw", null, DrawLottery.class, subscriber);
    }

    public void getLottery_draw_draw(HttpSubscriber<DrawLotteryDraw> subscriber) {
        post("getLottery_draw_draw", null, DrawLotteryDraw.class, subscriber);
    }
}
