/*
 * Gson response model that extends GetCommonMessage and carries a list of notification resources
 * under the data key. Each resource pairs a User and a Category with an invitation id and a status
 * string, and itself extends GetCommonMessage.
 */
package com.lorlanix.app.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetNotificationByUser extends GetCommonMessage implements Serializable {

    /**
     * Initialized to an empty list, so an instance built through its constructor starts with an
     * empty list rather than null; setData can still replace it with null.
     */
    @Expose
    @SerializedName("data")
    private List<GetNotificationByUserResource> data = new ArrayList<>();

    public List<GetNotificationByUserResource> getData() {
        return data;
    }

    public void setData(List<GetNotificationByUserResource> data) {
        this.data = data;
    }

    /**
     * Inner, non-static class, so each resource holds a reference to an enclosing
     * GetNotificationByUser.
     */
    public class GetNotificationByUserResource extends GetCommonMessage implements Serializable {

        @Expose
        @SerializedName("user")
        private User user;

        @Expose
        @SerializedName("category")
        private Category category;

        @Expose
        @SerializedName("invitation_id")
        private String invitation_id;

        @Expose
        @SerializedName("status")
        private String status;

        /**
         * The getters in this class return fields unchanged, and no field here has an initializer,
         * so any value never set reads back as null.
         */
        public String getInvitation_id() {
            return invitation_id;
        }

        public void setInvitation_id(String invitation_id) {
            this.invitation_id = invitation_id;
        }

        public Category getCategory() {
            return category;
        }

        public void setCategory(Category category) {
            this.category = category;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
