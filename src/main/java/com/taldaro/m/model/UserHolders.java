package com.taldaro.m.model;

import com.taldaro.model.UserProfile;

/**
 * UserHolder stores the UserProfile reference it is given, not a copy.
 */
public class UserHolders {

    public static class LogoutMarker{

    }

    public static class UserHolder{
        public UserProfile user;
        public UserHolder(UserProfile user){
            this.user = user;
        }
    }

    public static class EmptyUserMarker {
    }
}
