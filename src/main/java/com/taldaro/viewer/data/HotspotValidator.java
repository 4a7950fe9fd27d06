/*
 * Validates the comma-separated geometry attributes of hotspot nodes before BookPageData caches
 * them. Every check fails on a null node, and a node passes only when its rectangle splits into
 * exactly four parts.
 */
package com.taldaro.viewer.data;

import java.util.regex.Pattern;

import lib.xmlparser.LObject;

class HotspotValidator {

    /**
     * Also requires a first Icon part made only of digits. For example, Icon "12,x" passes, while
     * "x" or an empty Icon fails.
     */
    static boolean isImageHotspot(LObject lObject) {
        if (lObject == null) {
            return false;
        } else {
            String[] rect = lObject.getValue("Rect") == null ? null : lObject.getValue("Rect").split(",");
            String[] icon = lObject.getValue("Icon") == null ? null : lObject.getValue("Icon").split(",");
            return (rect != null && rect.length == 4 && icon != null && icon.length >= 1 && Pattern.matches("^[0-9]+$", icon[0]));
        }
    }

    /**
     * For cbq, an empty or missing Rect falls back to CheckRect, so Rect "" with CheckRect
     * "1,2,3,4" passes.
     */
    static boolean isRectValid(LObject lObject) {
        if (lObject == null) {
            return false;
        } else {
            String[] rect;

            if ("cbq".equals(lObject.name)) {
                if (lObject.getValue("Rect") != null && !lObject.getValue("Rect").equals("")) {
                    rect = lObject.getValue("Rect").split(",");
                } else {
                    rect = lObject.getValue("CheckRect") == null ? null : lObject.getValue("CheckRect").split(",");
                }
            } else {
                rect = lObject.getValue("Rect") == null ? null : lObject.getValue("Rect").split(",");
            }

            return (rect != null && rect.length == 4);
        }
    }

    /**
     * Parts are not checked as numbers, and split drops trailing empty parts, so "1,2,3," has
     * three parts and fails.
     */
    static boolean hasRect(LObject lObject) {
        if (lObject == null) {
            return false;
        } else {
            String[] rect = lObject.getValue("Rect") == null ? null : lObject.getValue("Rect").split(",");
            return (rect != null && rect.length == 4);
        }
    }
}
