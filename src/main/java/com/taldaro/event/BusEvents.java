/*
 * Plain event classes for the bus, most keyed by a book id string. Each one just stores its
 * constructor arguments in public fields for subscribers to read.
 */
package com.taldaro.event;

import android.content.Context;

import com.taldaro.db.Book;

public class BusEvents {
    /**
     * msg is an int code whose values are defined by whoever posts and handles the event.
     */
    public static class MessageEvent {
        public int msg;

        public MessageEvent(int msg) {
            this.msg = msg;
        }
    }

    public static class BidMessage {
        public String bid;

        public BidMessage(String bid) {
            this.bid = bid;
        }
    }

    public static class BidUpdate {
        public String bid;

        public BidUpdate(String bid) {
            this.bid = bid;
        }
    }

    public static class BidLoad {
        public String bid;

        public BidLoad(String bid) {
            this.bid = bid;
        }
    }

    public static class BidListUpdate {
        public String bid;

        public BidListUpdate(String bid) {
            this.bid = bid;
        }

        /**
         * Copies only the book's BID, and a null book throws NullPointerException.
         */
        public BidListUpdate(Book book) {
            this.bid = book.BID;
        }

        /**
         * Leaves bid null, so subscribers that read bid must handle null.
         */
        public BidListUpdate() { }
    }

    public static class BidRemove {
        public String bid;

        public BidRemove(String bid) {
            this.bid = bid;
        }
    }

    public static class BidCancel {
        public String bid;

        public BidCancel(String bid) {
            this.bid = bid;
        }
    }

    public static class BidClose {
        public String bid;

        public BidClose(String bid) {
            this.bid = bid;
        }
    }

    /**
     * The two constructors fill separate fields. The context-and-bid form leaves item null, and
     * the Book form leaves context and bid null, so a subscriber has to check which one is set.
     */
    public static class ItemResume {
        public String bid;
        public Book item;
        public Context context;

        public ItemResume(Context context, String bid) {
            this.context = context;
            this.bid = bid;
        }

        public ItemResume(Book item) {
            this.item = item;
        }
    }

    public static class ItemPending {
        public Book item;

        public ItemPending(Book item) {
            this.item = item;
        }
    }

    public static class ItemStart {
        public Book item;

        public ItemStart(Book item) {
            this.item = item;
        }
    }

    /**
     * Carries a Context, so the context is kept alive for as long as the event object is
     * referenced.
     */
    public static class ItemContextEvent {
        public Book item;
        public Context context;

        public ItemContextEvent(Context context, Book item) {
            this.context = context;
            this.item = item;
        }
    }

    /**
     * Pairs a package name string with the Context to act on it.
     */
    public static class PackageEvent {
        public String packageName;
        public Context context;

        public PackageEvent(Context context, String packageName) {
            this.context = context;
            this.packageName = packageName;
        }
    }
}
