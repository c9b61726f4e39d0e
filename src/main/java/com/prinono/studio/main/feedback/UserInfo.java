/*
 * Holds twelve string fields, each behind a getter and setter that store and return the value
 * unchanged. The class declares no constructor, so a new instance has every field null until its
 * setter is called. Nothing is validated, trimmed or defaulted.
 */
package com.prinono.studio.main.feedback;

/**
 * What one feedback post sends (FeedBackMoreActivity.buildUploadJson names each field's use).
 */
public class UserInfo {
    /**
     * Every field is a String, birthday and gender included, so its format is whatever the caller
     * puts in.
     */
    private String userId;
    private String nickname;
    private String avatar;
    private String phone;
    private String email;
    private String city;
    private String province;
    private String country;
    private String gender;
    private String birthday;
    private String signature;
    private String token;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
