package com.lorlanix.app.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A user's profile with every category, each marked selected or not for that user.
 */
public class GetUserProfileData extends GetCommonMessage {

    @Expose
    @SerializedName("data")
    private User data;

    @Expose
    @SerializedName("category")
    private List<Category> category;

    public User getData() {
        return data;
    }

    public List<Category> getCategory() {
        return category;
    }
}
