/*
 * Maps a one-letter mingle category code (Q, T, S or V, upper-cased with Locale.US) to a drawable,
 * color or string resource, or to an image-name prefix. Unknown codes fall back to the question
 * category's value in every mapper. getCategoryColorRes, getCategoryNameRes,
 * getCategoryNameResInTag and getImagePreface treat null or empty as Q. The other four call
 * toUpperCase directly and so need a non-null code.
 */
package com.taldaro.mingle;

import android.content.Context;
import android.text.TextUtils;

import com.taldaro.travalloon.R;

import java.util.Locale;

public class MingleCategoryUtil {
    public static int getPlaceHolderRes(String category) {
        // Upper-casing with Locale.US makes "q" and "Q" equivalent regardless of the device
        // locale.
        switch (category.toUpperCase(Locale.US)) {
            case "Q":
                return R.drawable.mingle_question_placeholder;
            case "T":
                return R.drawable.mingle_tip_placeholder;
            case "S":
                return R.drawable.mingle_showoff_placeholder;
            case "V":
                return R.drawable.mingle_vallooncard_placeholder;
            default:
                return R.drawable.mingle_question_placeholder;
        }
    }

    /**
     * Returns a resolved color value from the Context's resources, not a resource id.
     */
    public static int getCategoryColorRes(final Context c, final String type){
        int res;
        if(TextUtils.isEmpty(type)) {
            res = c.getResources().getColor(R.color.mingle_category_question);
        } else {
            switch (type.toUpperCase(Locale.US)) {
                case "Q":
                    res = c.getResources().getColor(R.color.mingle_category_question);
                    break;
                case "T":
                    res = c.getResources().getColor(R.color.mingle_category_tip);
                    break;
                case "S":
                    res = c.getResources().getColor(R.color.mingle_category_show_off);
                    break;
                case "V":
                    res = c.getResources().getColor(R.color.mingle_category_vallooncard);
                    break;
                default:
                    res = c.getResources().getColor(R.color.mingle_category_question);

            }
        }

        return res;
    }

    /**
     * Returns a string resource id: "t" or "T" gives mingle_category_tip, and null or empty gives
     * the question name.
     */
    public static int getCategoryNameRes(final String type) {
        int res;
        if(TextUtils.isEmpty(type)) {
            res = R.string.mingle_category_question;
        } else {
            switch (type.toUpperCase(Locale.US)) {
                case "Q":
                    res = R.string.mingle_category_question;
                    break;
                case "T":
                    res = R.string.mingle_category_tip;
                    break;
                case "S":
                    res = R.string.mingle_category_show_off;
                    break;
                case "V":
                    res = R.string.mingle_category_vallooncard;
                    break;
                default:
                    res = R.string.mingle_category_question;
            }
        }

        return res;
    }

    /**
     * Every code, unknown ones included, yields the same drawable, so the switch only adds the
     * non-null requirement.
     */
    public static int getGoodDrawableRes(final String type) {
        switch (type.toUpperCase(Locale.US)) {
            case "Q": return R.drawable.ask_detail_question_good_bg;
            case "T": return R.drawable.ask_detail_question_good_bg;
            case "S": return R.drawable.ask_detail_question_good_bg;
            case "V": return R.drawable.ask_detail_question_good_bg;
            default: return R.drawable.ask_detail_question_good_bg;
        }
    }

    /**
     * As with getGoodDrawableRes, every code maps to the same drawable.
     */
    public static int getGoodEffectRes(final String type) {
        switch (type.toUpperCase(Locale.US)) {
            case "Q": return R.drawable.ask_detail_question_good_on;
            case "T": return R.drawable.ask_detail_question_good_on;
            case "S": return R.drawable.ask_detail_question_good_on;
            case "V": return R.drawable.ask_detail_question_good_on;
            default: return R.drawable.ask_detail_question_good_on;
        }
    }

    /**
     * Only Q, T and S have tag titles, so "V" falls to the default and gets the plain question
     * category name rather than a tag title.
     */
    public static int getCategoryNameResInTag(final String type) {
        if (TextUtils.isEmpty(type)) {
            return R.string.mingle_category_question;
        }

        switch (type.toUpperCase(Locale.US)) {
            case "Q": return R.string.mingle_register_tag_q_category_title;
            case "T": return R.string.mingle_register_tag_t_category_title;
            case "S": return R.string.mingle_register_tag_s_category_title;
            default: return R.string.mingle_category_question;
        }
    }

    /**
     * Needs a non-null code, and unknown codes get the question text.
     */
    public static int getGoodTextRes(final String type) {
        switch (type.toUpperCase(Locale.US)) {
            case "Q": return R.string.mingle_detail_good_question;
            case "T": return R.string.mingle_detail_good_tip;
            case "S": return R.string.mingle_detail_good_showoff;
            case "V": return R.string.mingle_detail_good_vallooncard;
            default: return R.string.mingle_detail_good_question;
        }
    }

    /**
     * The prefix is the lower-case letter plus an underscore, so "T" gives "t_". "V", null and
     * empty all yield "q_".
     */
    public static String getImagePreface(final String type) {
        if (TextUtils.isEmpty(type)) {
            return "q_";
        }

        switch (type.toUpperCase(Locale.US)) {
            case "Q": return "q_";
            case "T": return "t_";
            case "S": return "s_";
            default: return "q_";
        }
    }
}
