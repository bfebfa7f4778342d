/*
 * Packs each call's arguments into a form and hands it to one Novate client built from the
 * base_url string resource, which delivers the answer to the caller's callback. params and post
 * are package-static, so apiPay, apiPicket, apiPlay and apiPy reuse the same form building with
 * their own clients. Only the getHotelList forms return the Subscription; the other methods drop
 * it. The two picture uploads use Novate's multipart upload instead of post.
 */
package com.dravano.lohas.base;

import android.content.Context;

import com.dravano.lohas.R;
import com.dravano.lohas.domain.AppConfig;
import com.dravano.lohas.domain.City;
import com.dravano.lohas.domain.CityCode;
import com.dravano.lohas.domain.CityForeign;
import com.dravano.lohas.domain.Comment;
import com.dravano.lohas.domain.Feedback;
import com.dravano.lohas.domain.HotelDetail;
import com.dravano.lohas.domain.HotelFilterBean;
import com.dravano.lohas.domain.HotelListBean;
import com.dravano.lohas.domain.UserBean;
import com.dravano.lohas.domain.Version;
import com.tamic.novate.Novate;
import com.tamic.novate.callback.ResponseCallback;
import com.tamic.novate.callback.RxListCallback;
import com.tamic.novate.callback.RxResultCallback;
import com.tamic.novate.callback.RxStringCallback;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;

/**
 * The backend's main calls. Each posts its arguments, under the names the callers give them, to
 * the path of its own name under the base URL.
 */
public class api {
    /**
     * Built once per api instance and never replaced, so every call of this object goes through
     * the same client and base URL.
     */
    private final Novate novate;

    public api(Context context) {
        novate = new Novate(context.getString(R.string.base_url));
    }

    /**
     * Builds the form from name, value pairs.
     */
    static Map<String, Object> params(Object... pairs) {
        // LinkedHashMap keeps the order of the pairs, so fields enter the form in the order each
        // call lists them. Sending the same name twice keeps the first position and the last
        // value.
        Map<String, Object> map = new LinkedHashMap<>();
        // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException on
        // the last name, and a name that is not a String throws ClassCastException. No pairs gives
        // an empty map. For example, params("token", "t", "page", 2) gives {token=t, page=2}.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Posts the name, value pairs as a form to path; shared by the api classes.
     */
    static Subscription post(Novate novate, String path, ResponseCallback callback, Object... pairs) {
        // The Subscription from rxPost is passed back so that callers who keep it can cancel the
        // request.
        return novate.rxPost(path, params(pairs), callback);
    }

    public void openTimes(String token, RxStringCallback callback) {
        // Sends the token alone.
        post(novate, "openTimes", callback, "token", token);
    }

    public void getVesion(RxResultCallback<Version> callback) {
        // Posts an empty form, and the callback is typed for a Version.
        post(novate, "getVesion", callback);
    }

    public void getThirdList(int type, RxStringCallback callback) {
        // type is an int, so it is put into the form as an Integer, not a String.
        post(novate, "getThirdList", callback, "type", type);
    }

    public void getCityCode(String city, RxResultCallback<CityCode> callback) {
        post(novate, "getCityCode", callback, "city", city);
    }

    public void appConfig(RxResultCallback<AppConfig> callback) {
        post(novate, "appConfig", callback);
    }

    public void userInfo(String token, RxResultCallback<UserBean> callback) {
        post(novate, "userInfo", callback, "token", token);
    }

    public void sendCode(String phone, String type, RxStringCallback callback) {
        // Shares the sendCode path with the overload below, which adds the slider check's fields
        // after phone and type.
        post(novate, "sendCode", callback, "phone", phone, "type", type);
    }

    /**
     * With the slider check's session id, token and signature, and its scene.
     */
    public void sendCode(String phone, String type, String sessionid, String token, String sig, String scene,
                         RxStringCallback callback) {
        post(novate, "sendCode", callback, "phone", phone, "type", type, "sessionid", sessionid, "token", token,
                "sig", sig, "scene", scene);
    }

    public void login(String phone, String code, String device_token, RxResultCallback<UserBean> callback) {
        // device_token goes along with the phone and code in the same form.
        post(novate, "login", callback, "phone", phone, "code", code, "device_token", device_token);
    }

    /**
     * unionid is always sent empty by the callers.
     */
    public void loginThird(String openid, String type, String nickname, String avatar, String unionid, String phone,
                           String code, String device_token, RxResultCallback<UserBean> callback) {
        // Fields go in the order openid, type, nickname, avatar, unionid, phone, code,
        // device_token.
        post(novate, "loginThird", callback, "openid", openid, "type", type, "nickname", nickname, "avatar", avatar,
                "unionid", unionid, "phone", phone, "code", code, "device_token", device_token);
    }

    public void bindThird(String openid, String type, String nickname, String avatar, String token,
                          RxResultCallback<UserBean> callback) {
        // Unlike loginThird, this carries the user's token instead of a phone and code.
        post(novate, "bindThird", callback, "openid", openid, "type", type, "nickname", nickname, "avatar", avatar,
                "token", token);
    }

    public void userLogout(String token, RxStringCallback callback) {
        post(novate, "userLogout", callback, "token", token);
    }

    public void updatePhone(String phone, String code, String token, RxStringCallback callback) {
        post(novate, "updatePhone", callback, "phone", phone, "code", code, "token", token);
    }

    public void editInfo(String token, String nickname, int sex, String sign, RxResultCallback<UserBean> callback) {
        // sex is an int and is put as an Integer, next to the string fields.
        post(novate, "editInfo", callback, "token", token, "nickname", nickname, "sex", sex, "sign", sign);
    }

    /**
     * Uploads the picture at localFilePath as the multipart field "file"; the subscriber gets the
     * answer's ResponseBody.
     */
    public void avatar(String localFilePath, String token, Subscriber<Object> subscriber) {
        // The token is the only form part sent with the file. The subscriber takes the place of a
        // typed callback, so parsing the answer is left to it.
        novate.rxUploadWithPart("avatar", params("token", token), "file", localFilePath, subscriber);
    }

    /**
     * Uploads the picture at localFilePath as the multipart field "file".
     */
    public void feedBackImage(String localFilePath, RxResultCallback<Feedback.norBean> callback) {
        // The form map is empty, so the file is the only part, and no token is sent.
        novate.rxUploadWithPart("feedBackImage", params(), "file", localFilePath, callback);
    }

    public void feedback(String token, String type, String content, String image, RxResultCallback<Object> callback) {
        // image is a plain string field here, separate from the upload done by feedBackImage.
        post(novate, "feedback", callback, "token", token, "type", type, "content", content, "image", image);
    }

    public void getBaseInfo(String type, RxResultCallback<Comment> callback) {
        post(novate, "getBaseInfo", callback, "type", type);
    }

    public void getQuestion(RxListCallback<List<Comment>> callback) {
        // The answer is typed as a list of Comment, through RxListCallback.
        post(novate, "getQuestion", callback);
    }

    public void myOrder(RxListCallback<List<Comment>> callback) {
        post(novate, "myOrder", callback);
    }

    public void getCoupon(RxStringCallback callback) {
        post(novate, "getCoupon", callback);
    }

    public void FuzzySearch(String keyword, RxStringCallback callback) {
        // Posts only the keyword and leaves the parsing of the answer to the string callback.
        post(novate, "FuzzySearch", callback, "keyword", keyword);
    }

    /**
     * Domestic hotel cities for the city picker: the hot ones and all of them grouped by initial.
     */
    public void getChCity(RxResultCallback<City> callback) {
        post(novate, "getChCity", callback);
    }

    /**
     * Foreign hotel cities for the city picker, each with its country.
     */
    public void getForeignCity(RxResultCallback<CityForeign> callback) {
        post(novate, "getForeignCity", callback);
    }

    /**
     * Hotel search without a pinned hotel. flag is always "0" at the callers.
     */
    public Subscription getHotelList(String checkIn, String checkOut, String belong, int count, int page,
                                     String keyword, String order_type, String lat, String lng, String sore_type,
                                     String price_type, String star_type, String theme_type, String device_type,
                                     String position_type, String flag, int search_type, int city_id,
                                     int region_id, int position_id, String brand_type, String token,
                                     RxResultCallback<HotelListBean> callback) {
        // Twenty-two fields in a fixed order; ints such as count, page and the ids go in as
        // Integer values.
        return post(novate, "getHotelList", callback, "checkIn", checkIn, "checkOut", checkOut, "belong", belong,
                "count", count, "page", page, "keyword", keyword, "order_type", order_type, "lat", lat, "lng", lng,
                "sore_type", sore_type, "price_type", price_type, "star_type", star_type, "theme_type", theme_type,
                "device_type", device_type, "position_type", position_type, "flag", flag,
                "search_type", search_type, "city_id", city_id, "region_id", region_id, "position_id", position_id,
                "brand_type", brand_type, "token", token);
    }

    /**
     * Hotel search with the pinned hotel's id ("0" for none) and the hotel/home-stay switch.
     */
    public Subscription getHotelList(String checkIn, String checkOut, String belong, int count, int page,
                                     String keyword, String order_type, String lat, String lng, String sore_type,
                                     String price_type, String star_type, String theme_type, String device_type,
                                     String position_type, String flag, int search_type, int city_id,
                                     int region_id, int position_id, String brand_type, String token,
                                     String hotel_id, int is_residence, RxResultCallback<HotelListBean> callback) {
        // The same fields as the form above, with hotel_id and is_residence added at the end.
        return post(novate, "getHotelList", callback, "checkIn", checkIn, "checkOut", checkOut, "belong", belong,
                "count", count, "page", page, "keyword", keyword, "order_type", order_type, "lat", lat, "lng", lng,
                "sore_type", sore_type, "price_type", price_type, "star_type", star_type, "theme_type", theme_type,
                "device_type", device_type, "position_type", position_type, "flag", flag,
                "search_type", search_type, "city_id", city_id, "region_id", region_id, "position_id", position_id,
                "brand_type", brand_type, "token", token, "hotel_id", hotel_id, "is_residence", is_residence);
    }

    /**
     * As the form above, plus the pinned hotel's coordinates after the user's own.
     */
    public Subscription getHotelList(String checkIn, String checkOut, String belong, int count, int page,
                                     String keyword, String order_type, String lat, String lng, String hotel_lat,
                                     String hotel_lng, String sore_type, String price_type, String star_type,
                                     String theme_type, String device_type, String position_type, String flag,
                                     int search_type, int city_id, int region_id, int position_id,
                                     String brand_type, String token, String hotel_id, int is_residence,
                                     RxResultCallback<HotelListBean> callback) {
        // hotel_lat and hotel_lng come right after lat and lng, so the field order differs from
        // both other overloads from that point on.
        return post(novate, "getHotelList", callback, "checkIn", checkIn, "checkOut", checkOut, "belong", belong,
                "count", count, "page", page, "keyword", keyword, "order_type", order_type, "lat", lat, "lng", lng,
                "hotel_lat", hotel_lat, "hotel_lng", hotel_lng, "sore_type", sore_type, "price_type", price_type,
                "star_type", star_type, "theme_type", theme_type, "device_type", device_type,
                "position_type", position_type, "flag", flag, "search_type", search_type, "city_id", city_id,
                "region_id", region_id, "position_id", position_id, "brand_type", brand_type, "token", token,
                "hotel_id", hotel_id, "is_residence", is_residence);
    }

    public void getConditions(String belong, String keyword, int city_id, int region_id, int position_id,
                              int search_type, RxResultCallback<HotelFilterBean> callback) {
        // Shares belong, keyword, the city, region and position ids and search_type with
        // getHotelList, but sends no dates or paging.
        post(novate, "getConditions", callback, "belong", belong, "keyword", keyword, "city_id", city_id,
                "region_id", region_id, "position_id", position_id, "search_type", search_type);
    }

    public void getHotelMessage(String token, String belong, int hotel_id, String lat, String lng,
                                RxResultCallback<HotelListBean.SimpleHotelBean> callback) {
        // hotel_id is an int here, while the collect and detail calls below take it as a String.
        post(novate, "getHotelMessage", callback, "token", token, "belong", belong, "hotel_id", hotel_id,
                "lat", lat, "lng", lng);
    }

    public void addCollect(String type, String token, String belong, String hotel_id, String checkIn,
                           String checkOut, String price, RxStringCallback callback) {
        // Fields go in the order type, token, belong, hotel_id, checkIn, checkOut, price; all are
        // strings.
        post(novate, "addCollect", callback, "type", type, "token", token, "belong", belong, "hotel_id", hotel_id,
                "checkIn", checkIn, "checkOut", checkOut, "price", price);
    }

    public void collectDel(String token, String hotel_id, RxStringCallback callback) {
        post(novate, "collectDel", callback, "token", token, "hotel_id", hotel_id);
    }

    public void getHotelInfo(String token, String belong, String hotel_id, String checkIn, String checkOut,
                             RxResultCallback<HotelDetail> callback) {
        post(novate, "getHotelInfo", callback, "token", token, "belong", belong, "hotel_id", hotel_id,
                "checkIn", checkIn, "checkOut", checkOut);
    }

    public void isCollect(String token, String hotel_id, String belong, RxResultCallback<Comment> callback) {
        post(novate, "isCollect", callback, "token", token, "hotel_id", hotel_id, "belong", belong);
    }

    public void getCollect(String token, String type, String lat, String lng, int page,
                           RxResultCallback<HotelListBean> callback) {
        // page is the only int field; type, lat and lng go as strings.
        post(novate, "getCollect", callback, "token", token, "type", type, "lat", lat, "lng", lng, "page", page);
    }

    public void getFootHistory(String token, int page, String lat, String lng,
                               RxResultCallback<HotelListBean> callback) {
        post(novate, "getFootHistory", callback, "token", token, "page", page, "lat", lat, "lng", lng);
    }

    public void remindRevise(String token, String hotel_id, String belong, int is_push, RxStringCallback callback) {
        // is_push is an int, put as an Integer.
        post(novate, "remindRevise", callback, "token", token, "hotel_id", hotel_id, "belong", belong,
                "is_push", is_push);
    }

    public void updateCollectDate(String token, String hotel_id, String checkIn, String checkOut, String belong,
                                  RxStringCallback callback) {
        // Sends the collected hotel's new check-in and check-out dates, with belong last.
        post(novate, "updateCollectDate", callback, "token", token, "hotel_id", hotel_id, "checkIn", checkIn,
                "checkOut", checkOut, "belong", belong);
    }
}
