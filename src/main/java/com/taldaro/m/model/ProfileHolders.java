/*
 * Value types for profile data. Single-purpose carriers hold a user, a background flag, a
 * location, a tag count or follow counts, next to empty markers whose type alone is the signal.
 * Each constructor stores its arguments unchanged, with no checks.
 */
package com.taldaro.m.model;

import com.taldaro.model.UserProfile;

public class ProfileHolders {

    public static class ProfileUserHolder{
        public UserProfile user;
        public ProfileUserHolder(UserProfile user){
            this.user = user;
        }
    }

    public static class BackgroundHolder {
        public boolean isBackground;
        public BackgroundHolder (boolean isBackground) {
            this.isBackground = isBackground;
        }
    }

    public static class ShowProfileImageMarker{
    }

    public static class SubmitProfileMarker {
    }

    /**
     * Keeps userId and user side by side without checking that they agree. The constructor
     * parameter named from is stored in isFromProfileHome.
     */
    public static class ProfileInfo{
        public String userId;
        public UserProfile user;
        public boolean isMyProfile;
        public boolean isFromProfileHome;
        public ProfileInfo(String userId, UserProfile user, boolean isMyProfile, boolean from){
            this.userId = userId;
            this.user = user;
            this.isMyProfile = isMyProfile;
            this.isFromProfileHome = from;
        }
    }

    /**
     * Coordinates are stored as given, with no range check on latitude or longitude.
     */
    public static class LocationInfo{
        public double lat;
        public double lng;
        public String cityName;
        public LocationInfo(double lat, double lng, String cityName){
            this.lat = lat;
            this.lng = lng;
            this.cityName = cityName;
        }
    }

    public static class TagCountHolder{
        public int tagCount;
        public TagCountHolder(int count){
            this.tagCount = count;
        }
    }

    public static class ProfileChangeMarker{
    }

    /**
     * status is a raw int whose values are not defined here; the two counts are stored without
     * validation.
     */
    public static class FollowInfo{
        public int followingCount;
        public int followerCount;
        public int status;
        public String follow_user_id;
        public FollowInfo(int followingCount, int followerCount, int status, String follow_user_id){
            this.followingCount = followingCount;
            this.followerCount = followerCount;
            this.status = status;
            this.follow_user_id = follow_user_id;
        }
    }
}
