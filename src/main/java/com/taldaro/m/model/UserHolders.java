package com.taldaro.m.model;

import com.taldaro.model.UserProfile3;

/**
 * UserHolder stores the UserProfile3 reference it is given, not a copy.
 */
public class UserHolders {

    public static class UserSelector{

    }

    public static class UserHolder{
        public UserProfile3 user;
        public UserHolder(UserProfile3 user){
            this.user = user;
        }
    }

    public static class EmptyUserMarker {
    }
}
