/*
 * Value types that bundle data so it can travel as one object. ActivityResult packs the three
 * values of an activity result. Others pair a BookInfo with a purchase flag, or carry a URL, a
 * position, a playing flag, a page or a bookmark state. Fields are public and stored exactly as
 * passed.
 */
package com.taldaro.m.model;

import android.content.Intent;

import com.taldaro.container.model.BookInfo;

public class IntentHolders {

    // for result
    public static class ActivityResult {

        /**
         * The constructor takes requestCode, resultCode and data in the same order as
         * Activity.onActivityResult.
         */
        public int requestCode;
        public int resultCode;
        public Intent data;

        public ActivityResult (int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }


    public static class ResultMarker{
    }

    public static class UrlHolder{
        public String url;
        public UrlHolder(String url){
            this.url = url;
        }
    }

    /**
     * Identical in shape to ContentPurchase; only the type and the flag's name tell the two
     * purchase kinds apart.
     */
    public static class ContentVcPurchase {
        public BookInfo content;
        public boolean isVCPurchased;
        public ContentVcPurchase (BookInfo content, boolean vcPurchased) {
            this.content = content;
            this.isVCPurchased = vcPurchased;
        }
    }

    public static class ContentPurchase {
        public BookInfo content;
        public boolean isPurchased;
        public ContentPurchase (BookInfo content, boolean purchased) {
            this.content = content;
            this.isPurchased = purchased;
        }
    }

    public static class PositionInfo{
        public int position;
        public PositionInfo(int position){
            this.position = position;
        }
    }

    public static class PlayingHolder {
        public boolean isPlaying;
        public PlayingHolder (boolean isPlaying) {
            this.isPlaying = isPlaying;
        }
    }

    public static class AudioEndMarker {
    }

    public static class PageHolder {
        public int page;
        public PageHolder(int page){
            this.page = page;
        }
    }

    public static class BookmarkHolder{
        /**
         * Raw int state; which values are valid is not defined here.
         */
        public int bookmarkState;
        public BookmarkHolder(int state){
            this.bookmarkState = state;
        }
    }
}
