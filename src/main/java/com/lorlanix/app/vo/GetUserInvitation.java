/*
 * Gson response model for invitation entries that extends GetCommonMessage and holds the entries
 * under the data key. Each entry's getters return their field through
 * CommonHelper.checkNullString, while setters store the raw value, so reading and writing take
 * different paths.
 */
package com.lorlanix.app.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlanix.app.helper.CommonHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetUserInvitation extends GetCommonMessage implements Serializable {

    /**
     * Starts as an empty list when built through the constructor; setData can replace it with any
     * list, including null.
     */
    @Expose
    @SerializedName("data")
    private List<DataResource> data = new ArrayList<>();

    public List<DataResource> getData() {
        return data;
    }

    public void setData(List<DataResource> data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each entry is tied to an enclosing GetUserInvitation instance.
     */
    public class DataResource {

        @Expose
        @SerializedName("sender_image")
        private String senderImage;

        @Expose
        @SerializedName("sender_name")
        private String senderName;

        @Expose
        @SerializedName("status")
        private String status;

        @Expose
        @SerializedName("is_friend")
        private String isFriend;

        public String getSenderImage() {
            return CommonHelper.checkNullString(senderImage);
        }

        public void setSenderImage(String senderImage) {
            this.senderImage = senderImage;
        }

        public String getSenderName() {
            return CommonHelper.checkNullString(senderName);
        }

        public void setSenderName(String senderName) {
            this.senderName = senderName;
        }

        public String getStatus() {
            return CommonHelper.checkNullString(status);
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getIsFriend() {
            return CommonHelper.checkNullString(isFriend);
        }

        public void setIsFriend(String isFriend) {
            this.isFriend = isFriend;
        }

        /**
         * Declared after the accessors; Gson maps it by the category_id key, not by position, and
         * its getter uses the same checkNullString step as the others.
         */
        @Expose
        @SerializedName("category_id")
        private String categoryId;

        public String getCategoryId() {
            return CommonHelper.checkNullString(categoryId);
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }
    }
}
