/*
 * A category read by Gson from the server's JSON; each field starts with a default (empty strings,
 * selected "N") that stays when the answer lacks that key.
 */
package com.lorlanix.app.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * selected is "Y" when the user picked this category, "N" otherwise.
 */
public class Category implements Serializable {

    @Expose
    @SerializedName("id")
    private String id = "";

    @Expose
    @SerializedName("name")
    private String name = "";

    @Expose
    @SerializedName("image")
    private String image = "";

    @Expose
    @SerializedName("selected")
    private String selected = "N";

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getSelected() {
        return selected;
    }

    /**
     * Takes the string as given; nothing limits it to "Y" or "N".
     */
    public void setSelected(String selected) {
        this.selected = selected;
    }
}
