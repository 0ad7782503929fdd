/*
 * A server answer listing the user's chats, each pairing a friend with the chat id and an unread
 * count; the outer list defaults to empty when "data" is absent.
 */
package com.lorlanix.app.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetChatListByUser extends GetCommonMessage {

    @Expose
    @SerializedName("data")
    private List<GetFriendByUserResource> data = new ArrayList<>();

    public List<GetFriendByUserResource> getData() {
        return data;
    }

    /**
     * One chat with a friend: the friend, the chat's id and how many messages are unread.
     */
    public class GetFriendByUserResource {

        @Expose
        @SerializedName("user")
        private User user;

        @Expose
        @SerializedName("chat_id")
        private String chat_id;

        /**
         * A missing "unread" key leaves this at 0.
         */
        @Expose
        @SerializedName("unread")
        private int unread;

        public User getUser() {
            return user;
        }

        public String getChat_id() {
            return chat_id;
        }

        public int getUnread() {
            return unread;
        }
    }
}
