/*
 * Groups small value types, each holding either a few public fields filled from constructor
 * arguments or nothing at all. The empty types carry no data, so the class alone identifies what
 * is being signalled. Nothing here reads, checks or copies the values; holders keep the references
 * they are given.
 */
package com.taldaro.m.model;

import android.widget.TextView;

import com.taldaro.model.PlaceDetails;

public class ContentHolders {

    /**
     * Empty marker; an instance carries no data, so a receiver can tell it apart only by its type.
     */
    public static class ImageMenuMarker {
    }

    public static class DeleteVideoMarker {
    }

    public static class RegisterFinishMarker{
    }

    public static class CancelRegisterMarker {
    }

    public static class SubmitRegisterMarker {
    }

    public static class RefreshMingleMarker {
    }

    public static class PostFlag {
        public boolean isPost;
        public PostFlag (boolean isPost) {
            this.isPost = isPost;
        }
    }

    /**
     * Pairs an id with a count. Which kind of id and count is not defined here.
     */
    public static class CountHolder{
        public int id;
        public int count;
        public CountHolder(int id, int count){
            this.id = id;
            this.count = count;
        }
    }

    public static class TagHolder{
        public String tagText;
        public TagHolder(String title){
            this.tagText = title;
        }
    }

    public static class MingleHolder{
        public int mingleId;
        public MingleHolder(int id){
            this.mingleId = id;
        }
    }

    public static class PlaceDetailHolder {
        public PlaceDetails placeDetail;
        public PlaceDetailHolder (PlaceDetails details) {
            this.placeDetail = details;
        }
    }

    public static class SelectContentsMarker {
    }

    /**
     * The constructor parameter named page is stored in the position field.
     */
    public static class PositionHolder{
        public int id;
        public int position;
        public PositionHolder(int id, int page){
            this.id = id;
            this.position = page;
        }
    }

    // 위치 정보
    public static class GalleryPosition {
        public int galleryId;
        public int position;
        public GalleryPosition (int galleryId, int position) {
            this.galleryId = galleryId;
            this.position = position;
        }
    }

    /**
     * Keeps a reference to the TextView itself, so the view stays reachable for as long as this
     * holder is.
     */
    public static class GoodCountView{
        public TextView goodCount;
        public int count;
        public GoodCountView(TextView tvgoodCount, int count){
            this.goodCount = tvgoodCount;
            this.count = count;
        }
    }

    public static class ImageHolder{
        public String imagePath;
        public ImageHolder(String ip){
            this.imagePath = ip;
        }
    }

    public static class LinkHolder{
        public String link;
        public LinkHolder(String li){
            this.link = li;
        }
    }

    /**
     * Same shape as CountHolder, but as a separate type it can be told apart by class alone.
     */
    public static class LikeCount {
        public int id;
        public int goodCount;
        public LikeCount(int id, int goodCount) {
            this.id = id;
            this.goodCount = goodCount;
        }
    }

    /**
     * Both strings are stored as given; neither is checked for null or format.
     */
    public static class VideoInfo{
        public String videoId;
        public String thumbnailUrl;
        public VideoInfo(String videoId, String thumbnailUrl){
            this.videoId = videoId;
            this.thumbnailUrl = thumbnailUrl;
        }
    }

    /**
     * Holds a path plus a second string stored unchanged alongside it.
     */
    public static class ImageInfo{
        public String path;
        public String imagePreface;
        public ImageInfo(String path, String imagePreface){
            this.path = path;
            this.imagePreface = imagePreface;
        }
    }

}
