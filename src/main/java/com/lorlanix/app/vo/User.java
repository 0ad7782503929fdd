/*
 * Gson-mapped account record whose exposed fields are all strings keyed by the names in
 * @SerializedName; it extends GetCommonMessage, so the same object also carries that base class's
 * members. Most fields are initialized to empty strings, while user_id and iBy have no initializer
 * and start as null. Getters fall into two groups: many pass the stored value through
 * CommonHelper.convertNAToBlank, while friend status, user id, the audit fields, category and
 * quickbloxId are returned exactly as stored. Setters store whatever they receive, including null.
 */
package com.lorlanix.app.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlanix.app.helper.CommonHelper;

import java.io.Serializable;

public class User extends GetCommonMessage implements Serializable {

    /**
     * The result comes from convertNAToBlank rather than straight from the field, so code inside
     * this class that reads the field directly sees the unconverted value.
     */
    public String getFb_friend_status() {
        return CommonHelper.convertNAToBlank(fb_friend_status);
    }

    public void setFb_friend_status(String fb_friend_status) {
        this.fb_friend_status = fb_friend_status;
    }

    /**
     * Fields sit among the accessors; Gson matches them by the annotation name, so their place in
     * the class has no effect on mapping.
     */
    @Expose
    @SerializedName("fb_friend_status")
    private String fb_friend_status = "";
    public String getMutual_friends() {
        return CommonHelper.convertNAToBlank(mutual_friends);
    }

    public void setMutual_friends(String mutual_friends) {
        this.mutual_friends = mutual_friends;
    }

    @Expose
    @SerializedName("mutual_friends")
    private String mutual_friends = "";

    public String getFb_token() {
        return CommonHelper.convertNAToBlank(fb_token);
    }

    /**
     * The parameter name differs from the field, but the value is stored in fb_token, which maps
     * to the key fb_token.
     */
    public void setFb_token(String facebook_access_token) {
        this.fb_token = facebook_access_token;
    }

    public String getFacebook_id() {
        return CommonHelper.convertNAToBlank(facebook_id);
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }
    @Expose
    @SerializedName("fb_token")
    private String fb_token = "";
    @Expose
    @SerializedName("facebook_id")
    private String facebook_id = "";

    public String getLoginType() {
        return CommonHelper.convertNAToBlank(loginType);
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    @Expose
    @SerializedName("login_type")
    private String loginType = "";

    public String getIsSingle() {
        return CommonHelper.convertNAToBlank(isSingle);
    }

    public void setIsSingle(String isSingle) {
        this.isSingle = isSingle;
    }

    @Expose
    @SerializedName("is_single")
    private String isSingle = "";

    /**
     * Unlike most neighbouring getters, this returns the stored value unchanged, so a null passed
     * to setFriend_status comes back as null.
     */
    public String getFriend_status() {
        return friend_status;
    }

    public void setFriend_status(String friend_status) {
        this.friend_status = friend_status;
    }

    @Expose
    @SerializedName("friend_status")
    private String friend_status = "";

    /**
     * No initializer, so user_id is null until it is set, unlike the empty-string defaults around
     * it.
     */
    @Expose
    @SerializedName("user_id")
    private String user_id;

    @Expose
    @SerializedName("name")
    private String name = "";

    @Expose
    @SerializedName("email")
    private String email = "";

    @Expose
    @SerializedName("password")
    private String password = "";

    @Expose
    @SerializedName("gender")
    private String gender = "";

    @Expose
    @SerializedName("city")
    private String city = "";

    @Expose
    @SerializedName("latitude")
    private String latitude = "";

    @Expose
    @SerializedName("longitude")
    private String longitude = "";

    @Expose
    @SerializedName("device_id")
    private String deviceId = "";

    @Expose
    @SerializedName("age")
    private String age = "";

    @Expose
    @SerializedName("image")
    private String image = "";

    @Expose
    @SerializedName("access_token")
    private String accessToken = "";

    /**
     * iBy also lacks a default and starts as null; together with iDate, uBy and uDate it forms a
     * group whose getters do no conversion.
     */
    @Expose
    @SerializedName("i_by")
    private String iBy;
    @Expose
    @SerializedName("i_date")
    private String iDate = "";

    @Expose
    @SerializedName("u_by")
    private String uBy = "";

    @Expose
    @SerializedName("u_date")
    private String uDate = "";

    /**
     * category is a plain string here, whereas the notification resource maps its category key to
     * a Category object.
     */
    @Expose
    @SerializedName("category")
    private String category = "";

    @Expose
    @SerializedName("quickblox_id")
    private String quickbloxId = "";

    /**
     * Returned raw, so callers must handle null when no user id has been set.
     */
    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return CommonHelper.convertNAToBlank(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return CommonHelper.convertNAToBlank(email);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return CommonHelper.convertNAToBlank(password);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGender() {
        return CommonHelper.convertNAToBlank(gender);
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCity() {
        return CommonHelper.convertNAToBlank(city);
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLatitude() {
        return CommonHelper.convertNAToBlank(latitude);
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return CommonHelper.convertNAToBlank(longitude);
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDeviceId() {
        return CommonHelper.convertNAToBlank(deviceId);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAge() {
        return CommonHelper.convertNAToBlank(age);
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getImage() {
        return CommonHelper.convertNAToBlank(image);
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAccessToken() {
        return CommonHelper.convertNAToBlank(accessToken);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The four audit getters, getIBy through getUDate, hand back their fields as stored.
     */
    public String getIBy() {
        return iBy;
    }

    public void setIBy(String iBy) {
        this.iBy = iBy;
    }

    public String getIDate() {
        return iDate;
    }

    public void setIDate(String iDate) {
        this.iDate = iDate;
    }

    public String getUBy() {
        return uBy;
    }

    public void setUBy(String uBy) {
        this.uBy = uBy;
    }

    public String getUDate() {
        return uDate;
    }

    public void setUDate(String uDate) {
        this.uDate = uDate;
    }

    /**
     * category and quickbloxId are returned as stored, without the convertNAToBlank step the
     * profile getters above use.
     */
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getQuickbloxId() {
        return quickbloxId;
    }

    public void setQuickbloxId(String quickbloxId) {
        this.quickbloxId = quickbloxId;
    }
}
