/*
 * Three single-field holders wrapping a Book, a type number and a sort choice; each keeps its
 * constructor argument in a public field.
 */
package com.taldaro.container.model2;

import com.taldaro.db.Book;

public class ModelHolders {

    public static class ItemHolder {
        public Book item;

        public ItemHolder(Book item) {
            this.item = item;
        }
    }

    public static class TypeHolder {
        public int type;

        public TypeHolder(int type) {
            this.type = type;
        }
    }

    public static class SortHolder {
        public int sortBy;

        public SortHolder(int sortBy) {
            this.sortBy = sortBy;
        }
    }

}
