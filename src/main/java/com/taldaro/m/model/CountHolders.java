/*
 * Holds two empty marker types and two single-int carriers, one for a count and one for a removed
 * comment's position. No behaviour is attached to any of them.
 */
package com.taldaro.m.model;

public class CountHolders {

    public static class ExitConfirmMarker{
    }

    public static class CountInfo {
        public int count;
        public CountInfo(int count) { this.count = count; }
    }

    public static class RegisterConfirmMarker{
    }

    public static class RemovedCommentPosition {
        public int position;
        public RemovedCommentPosition(int position){
            this.position = position;
        }
    }
}
