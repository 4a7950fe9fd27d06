/*
 * Offers list helpers: merging and concatenating ArrayLists, converting a list to JSON with Gson,
 * and turning a queue of strings into one text and back. The text format joins elements with three
 * newlines, so serialize and deserialize are inverses only for non-empty elements that contain no
 * such run.
 */
package com.taldaro.util;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ListUtils {

    public static final String SEPARATOR = "\n\n\n";

    private static String join(Queue<String> queue, String separator) {
        if (queue == null || queue.size() == 0)
            return "";
        Iterator<String> iter = queue.iterator();
        StringBuilder builder = new StringBuilder();
        while (iter.hasNext()) {
            builder.append(iter.next());
            if (iter.hasNext())
                builder.append(separator);
        }
        return builder.toString();
    }

    private static Queue<String> split(String data, String separator) {
        // Null or empty input gives null rather than an empty queue, so an empty queue serialized
        // to "" comes back as null.
        if (data == null || data.equals(""))
            return null;
        // String.split treats the separator as a regex and drops trailing empty strings, so
        // "a\n\n\nb" gives [a, b] and a trailing separator adds no element.
        String[] array = data.split(separator);
        return new LinkedList<>(Arrays.asList(array));
    }

    public static <E> ArrayList<E> addExclusively(ArrayList<? extends E> list1, ArrayList<? extends E> list2) {
        // Keeps list1's order and any duplicates it already has, then appends only list2 items not
        // yet present by equals; for example, [a, b] with [b, c, c] gives [a, b, c].
        ArrayList<E> list = new ArrayList<>(list1);
        for (E item : list2) {
            if (!list.contains(item))
                list.add(item);
        }
        return list;
    }

    @SafeVarargs
    public static <E> ArrayList<E> concat(ArrayList<? extends E> ...arrays) {
        ArrayList<E> list = new ArrayList<>();
        // Unlike addExclusively, duplicates are kept and every input list is appended in argument
        // order.
        for(ArrayList<? extends E> item : arrays)
            list.addAll(item);
        return list;
    }

    public static Queue<String> deserialize(String data) {
        return split(data, SEPARATOR);
    }

    public static String serialize(Queue<String> queue) {
        return join(queue, SEPARATOR);
    }

    public static String toJsonString(List<?> list) {
        return new GsonBuilder().create().toJson(list, new TypeToken<ArrayList<?>>() {}.getType());
    }
}
