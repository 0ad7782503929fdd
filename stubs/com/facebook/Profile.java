/*
 * Stand-in for the Facebook SDK's Profile (a sign-in service, not rebuilt here): nobody is ever
 * signed in with Facebook.
 */
package com.facebook;

public class Profile {

    public static Profile getCurrentProfile() {
        return null;
    }
}
