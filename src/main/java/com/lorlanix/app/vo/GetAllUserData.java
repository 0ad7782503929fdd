/*
 * A server answer carrying users; the list starts empty, so getData gives an empty list when
 * "data" is absent.
 */
package com.lorlanix.app.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetAllUserData extends GetCommonMessage {

    @Expose
    @SerializedName("data")
    private List<User> data = new ArrayList<>();

    public List<User> getData() {
        return data;
    }
}
