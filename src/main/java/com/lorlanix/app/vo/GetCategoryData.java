/*
 * A server answer with categories; data has no default and stays null when "data" is absent.
 */
package com.lorlanix.app.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetCategoryData extends GetCommonMessage {

    @Expose
    @SerializedName("data")
    private List<Category> data;

    public List<Category> getData() {
        return data;
    }
}
