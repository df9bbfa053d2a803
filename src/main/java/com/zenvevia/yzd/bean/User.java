/*
 * Holds a user account record and converts it three ways. Gson serializes and restores the whole
 * object, parseByResponse reads server keys into a fresh User, and getRequestSubmitData builds a
 * prefixed key map for submission. The Gson form and the server-key form use different keys, so a
 * record must be read back with the method that matches its source. The user type is kept as a
 * string code, which isCommoner checks.
 */
package com.zenvevia.yzd.bean;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenvevia.yzd.utils.CheckUtils;
import com.zenvevia.yzd.utils.JsonHelper;
import com.zenvevia.yzd.utils.LogHelper;
import com.zenvevia.yzd.constants.UrlConstants;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class User {
    public static final String TYPE_COMMONER = "0";
    public static final String TYPE_BARON = "2";

    private String mUserId;
    private String mType;
    private String mHeadImageUrl;
    private Date mLoginTime;
    private String mPhone;
    private String mEmail;
    private String mNickname;
    private String mIdCard;
    private String mAccountName;
    private String mIdCardImage1;
    private String mIdCardImage2;
    private String mSex;
    private String mOriginPlace;

    public static String toJsonString(User user) {
        Gson gson = new Gson();
        // Gson keys by field name, so this JSON uses the m-prefixed names, not the server keys
        // read in parseByResponse. The object is serialized twice, once for the log and once for
        // the result.
        LogHelper.d("User.toJsonString", gson.toJson(user));
        return gson.toJson(user);
    }

    /**
     * Reads only JSON in the form toJsonString writes. A malformed string makes Gson throw, and
     * fields absent from the JSON stay null.
     */
    public static User parse(String userJson) {
        Gson gson = new Gson();
        return gson.fromJson(userJson, User.class);
    }

    public static User parseByResponse(JsonObject userJson) {
        // Only account, phone, email, id, nickname, head image and type are filled. ID card, the
        // two images, sex and origin place stay null.
        User user = new User();

        user.mAccountName = JsonHelper.getString(userJson, "u_account");
        user.mPhone = JsonHelper.getString(userJson, "u_phone");
        user.mEmail = JsonHelper.getString(userJson, "u_email");
        user.mUserId = JsonHelper.getString(userJson, "user_id");
        user.mNickname = JsonHelper.getString(userJson, "u_name");

        // 头像
        String headPortrait = JsonHelper.getString(userJson, "u_img");
        if (CheckUtils.isNotEmpty(headPortrait)) {
            // The stored value is the full URL, and getRequestSubmitData later sends it unchanged
            // under u_img.
            user.mHeadImageUrl = UrlConstants.ROOT_IMAGES + headPortrait;
        }

        // 用户类型
        String type = JsonHelper.getString(userJson, "u_grade");
        // Only the code "2" maps to baron. Any other result, even null, becomes commoner.
        if ("2".equals(type)) {
            user.mType = TYPE_BARON;
        } else {
            user.mType = TYPE_COMMONER;
        }

        // The login time is the moment of parsing, not a value from the response.
        user.mLoginTime = new Date();

        return user;
    }

    /**
     * 若此用户是向服务器提交登记信息，则调用此方法进行必要的数据组装。
     *
     * @return 组装好的提交数据，校验错误信息在error字段中。
     */
    public Map<String, Object> getRequestSubmitData(String prefix) {
        // Each field key gets the prefix, so prefix "user." gives "user.u_phone", but "error" does
        // not. Null or empty fields are left out, so the map holds only keys that have values.
        Map<String, Object> data = new HashMap<>();

        put(data, prefix + "u_account", mAccountName);
        put(data, prefix + "u_phone", mPhone);
        put(data, prefix + "u_name", mNickname);
        put(data, prefix + "u_sex", mSex);
        put(data, prefix + "u_jiguan", mOriginPlace);

        put(data, prefix + "u_email", mEmail);
        put(data, prefix + "u_img", mHeadImageUrl);
        put(data, prefix + "identity", mIdCard);
        put(data, prefix + "id_front_img", mIdCardImage1);
        put(data, prefix + "id_rear_img", mIdCardImage2);

        // put drops empty strings, so an empty message leaves no error key in the map.
        put(data, "error", invalidMessage());

        return data;
    }

    private void put(Map<String, Object> data, String key, Object value) {
        // Skips null values and strings that CheckUtils.isEmpty reports as empty, so the map never
        // holds a key whose value is null.
        if (value == null) {
            return;
        }

        // value不为null的情况
        if (value instanceof String) {
            String strValue = (String) value;
            if (CheckUtils.isEmpty(strValue)) {
                // value是空串的情况
                return;
            }
        }

        // 以下有效put
        data.put(key, value);
    }

    private String invalidMessage() {
        String error = "";
        return error;
    }

    public boolean isCommoner() {
        // True only for code "0". A null type, as after a Gson parse with no type in the JSON,
        // gives false.
        return TYPE_COMMONER.equals(mType);
    }


    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getHeadImageUrl() {
        return mHeadImageUrl;
    }

    public void setHeadImageUrl(String headImageName) {
        mHeadImageUrl = headImageName;
    }

    public Date getLoginTime() {
        return mLoginTime;
    }

    public void setLoginTime(Date loginTime) {
        mLoginTime = loginTime;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public String getIdCard() {
        return mIdCard;
    }

    public void setIdCard(String idCard) {
        mIdCard = idCard;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    public String getIdCardImage1() {
        return mIdCardImage1;
    }

    public void setIdCardImage1(String idCardImage1) {
        mIdCardImage1 = idCardImage1;
    }

    public String getIdCardImage2() {
        return mIdCardImage2;
    }

    public void setIdCardImage2(String idCardImage2) {
        mIdCardImage2 = idCardImage2;
    }

    public String getSex() {
        return mSex;
    }

    public void setSex(String sex) {
        mSex = sex;
    }

    public String getOriginPlace() {
        return mOriginPlace;
    }

    public void setOriginPlace(String originPlace) {
        mOriginPlace = originPlace;
    }
}
