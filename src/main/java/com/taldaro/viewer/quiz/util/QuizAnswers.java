/*
 * Converts quiz answers between view state and the flat strings stored for them, and parses those
 * strings back. Each quiz kind has its own format. Plain lists are joined by a newline, and
 * checkbox picks become one-based numbers. Dot-to-dot paths join indexes with commas, connect-dot
 * answers are start:end lists joined by a bar, and crossword answers are index::answer::checked
 * triples joined by a double bar. The shared divider constants tie each writer to its reader, so
 * changing one side alone breaks answers already stored.
 */
package com.taldaro.viewer.quiz.util;

import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.taldaro.viewer.connect.StartDot;
import com.taldaro.viewer.quizitem.CrossWordSlot;
import com.taldaro.viewer.quizitem.QuizMarkView;
import com.taldaro.viewer.connect.SequenceDot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import lib.xmlparser.LObject;

public class QuizAnswers {

    private static final String LINE_SEPARATOR = "\n";
    public static final char CDQ_ANSWER_DIVIDER = '|';
    public static final String S_CDQ_ANSWER_DIVIDER = "|";
    public static final String S_DDQ_ANSWER_DIVIDER = ",";
    public static final String CRQ_WORD_SPLITTER = "||";
    public static final String CRQ_FIELD_SPLITTER = "::";

    /**
     * Marker label sets keyed by option id: the m keys hold six labels each and the s keys hold
     * two to four; decorate looks labels up here by position.
     */
    private static HashMap<String, String[]> OPTION_CHOICES = new HashMap<String, String[]>();

    static {
        if (OPTION_CHOICES == null) {
            OPTION_CHOICES = new HashMap<String, String[]>();
        }

        OPTION_CHOICES.put("m0", new String[]{"1", "2", "3", "4", "5", "6"});
        OPTION_CHOICES.put("m1", new String[]{"1", "2", "3", "4", "5", "6"});
        OPTION_CHOICES.put("m2", new String[]{"\u2474", "\u2475", "\u2476", "\u2477", "\u2478", "\u2479"});
        OPTION_CHOICES.put("m3", new String[]{"a", "b", "c", "d", "e", "f"});
        OPTION_CHOICES.put("m4", new String[]{"\u249C", "\u249D", "\u249E", "\u249F", "\u24A0", "\u24A1"});
        OPTION_CHOICES.put("m5", new String[]{"\u3260", "\u3261", "\u3262", "\u3263", "\u3264", "\u3265"});
        OPTION_CHOICES.put("m6", new String[]{"\u3200", "\u3201", "\u3202", "\u3203", "\u3204", "\u3205"});
        OPTION_CHOICES.put("m7", new String[]{"가", "나", "다", "라", "마", "바"});
        OPTION_CHOICES.put("s0", new String[]{"O", "X"});
        OPTION_CHOICES.put("s1", new String[]{"O", "\u25B3"});
        OPTION_CHOICES.put("s2", new String[]{"O", "X", "\u25B3"});
        OPTION_CHOICES.put("s3", new String[]{">", "<"});
        OPTION_CHOICES.put("s4", new String[]{">", "<", "="});
        OPTION_CHOICES.put("s5", new String[]{"+", "-", "\u00D7", "\u00F7"});
        OPTION_CHOICES.put("s6", new String[]{"\u222A", "\u2229"});
        OPTION_CHOICES.put("s7", new String[]{"T", "F"});
        OPTION_CHOICES.put("s8", new String[]{"\u2713", "\u2717"});
    }

    /**
     * Lists the labels of the checked boxes, joined by a comma and a space, mapping position i in
     * checkBoxes to options[i]. Example: decorate("m3", {false, true, true}) gives "b, c". A null
     * array gives an empty string.
     */
    public static String decorate(String OptionID, boolean[] checkBoxes) {
        StringBuilder answStr = new StringBuilder();
        if (checkBoxes != null) {
            String[] options = OPTION_CHOICES.get(OptionID);
            int len = checkBoxes.length;
            for (int i = 0; i < len; i++) {
                if (checkBoxes[i]) {
                    if (answStr.length() > 0) {
                        answStr.append(", ");
                    }
                    answStr.append(options[i]);
                }
            }
        }
        return answStr.toString();
    }

    /**
     * Joins the answers with a newline and adds no trailing separator, so {"a", "b"} gives a
     * newline between a and b, and a null or empty list gives an empty string.
     */
    public static String serialize(ArrayList<String> answers) {
        StringBuilder answStr = new StringBuilder();
        if (answers != null) {
            for (int i = 0, len = answers.size(); i < len; ) {
                answStr.append(answers.get(i));
                i++;
                if (i != answers.size()) {
                    answStr.append(LINE_SEPARATOR);
                }
            }
        }
        return answStr.toString();
    }

    /**
     * Writes the one-based position of every true entry, each followed by a comma, so {true,
     * false, true} gives "1,3," with the trailing comma kept.
     */
    public static String serialize(boolean[] bools) {
        StringBuilder answspec = new StringBuilder();
        if (bools != null) {
            int len = bools.length;
            for (int i = 0; i < len; i++) {
                if (bools[i]) {
                    answspec.append(i + 1);
                    answspec.append(",");
                }
            }
        }
        return answspec.toString();
    }

    /**
     * Writes index:checked for each mark view, separated by commas with none trailing, giving a
     * form such as "0:true,1:false".
     */
    public static String serialize(QuizMarkView[] markviews) {
        StringBuilder answspec = new StringBuilder();
        if (markviews != null) {
            for (int i = 0, len = markviews.length; i < len; ) {
                answspec.append(markviews[i].getIndex());
                answspec.append(":");
                answspec.append(markviews[i].isChecked());
                i++;
                if (i < markviews.length) {
                    answspec.append(",");
                }
            }
        }
        return answspec.toString();
    }

    /**
     * Joins the selected dot indexes in selection order with commas, which deserializeDDQ
     * reverses; the list must not be null.
     */
    public static String serializeDDQ(ArrayList<SequenceDot> selecteddots) {
        StringBuilder answstr = new StringBuilder();
        int len = selecteddots.size();
        for (int i = 0; i < len; ) {
            answstr.append(selecteddots.get(i).getIndex());
            if (++i < len) {
                answstr.append(S_DDQ_ANSWER_DIVIDER);
            }
        }
        return answstr.toString();
    }

    /**
     * String.split drops trailing empty strings, so "1,2," gives {"1", "2"}, while an empty input
     * gives a single empty element.
     */
    public static String[] deserializeDDQ(String ddqAnswer) {
        return ddqAnswer.split(S_DDQ_ANSWER_DIVIDER);
    }

    /**
     * Appends each start dot's non-empty answer, already in start:ends form, with a bar after
     * each, then trims only the final bar.
     */
    public static String serializeCDQ(StartDot[] startdots) {
        StringBuilder answspec = new StringBuilder();
        if (startdots != null && startdots.length > 0) {
            String answstr;
            for (StartDot sdot : startdots) {
                answstr = sdot.getAnswer();
                if (!TextUtils.isEmpty(answstr)) {
                    answspec.append(answstr);
                    answspec.append(S_CDQ_ANSWER_DIVIDER);
                }
            }
        }
        deleteLastCharacter(answspec, CDQ_ANSWER_DIVIDER);
        return answspec.toString();
    }

    /**
     * Builds one start dot's entry as start:end,end, listing only keys set to true in the key
     * order the SparseBooleanArray keeps. Example: start 2 with {1:true, 3:false, 4:true} gives
     * "2:1,4". With no true value the result is "2:", which deserializeCDQ skips because splitting
     * it on the colon yields one field.
     */
    public static String serializeCDQOption(int startDotIndex, SparseBooleanArray selectedEndDot) {
        StringBuilder answspec = new StringBuilder();
        if (selectedEndDot != null && selectedEndDot.size() > 0) {
            answspec.append(startDotIndex);
            answspec.append(":");
            int key;
            Boolean value;
            for (int i = 0; i < selectedEndDot.size(); i++) {
                key = selectedEndDot.keyAt(i);
                // SparseBooleanArray.get returns a primitive boolean that is boxed here, so value
                // is never null.
                value = selectedEndDot.get(key);
                if (value != null && value) {
                    answspec.append(key);
                    answspec.append(",");
                }
            }

            deleteLastCharacter(answspec, ',');
        }
        return answspec.toString();
    }

    /**
     * Parses the bar-joined connect-dot string into a map from start index to its set of end dots.
     * Example: "0:1,3|2:4" gives {0: {1, 3}, 2: {4}}. Tokens that do not split into exactly two
     * fields are skipped. A token with a non-numeric index has its stack trace printed and is
     * dropped, and the other tokens are still read.
     */
    public static HashMap<Integer, SparseBooleanArray> deserializeCDQ(String cdqAnswerContent) {
        HashMap<Integer, SparseBooleanArray> answArray = new HashMap<Integer, SparseBooleanArray>();
        StringTokenizer tokens = new StringTokenizer(cdqAnswerContent, S_CDQ_ANSWER_DIVIDER);
        while (tokens.hasMoreTokens()) {
            String rawAnswer = tokens.nextToken();
            String[] tokenData = rawAnswer.split(":");
            if (tokenData != null && tokenData.length == 2) {
                try {
                    int startDotIndex = Integer.valueOf(tokenData[0]);
                    String[] endDotsIndex = tokenData[1].split(",");
                    SparseBooleanArray bAnsw = new SparseBooleanArray();
                    for (String eDot : endDotsIndex) {
                        bAnsw.put(Integer.valueOf(eDot), true);
                    }
                    answArray.put(startDotIndex, bAnsw);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return answArray;
    }

    /**
     * Reads the item's comma-separated Answer value as integers; an empty value gives an empty
     * list, and a non-numeric token throws NumberFormatException.
     */
    public static ArrayList<Integer> getCDQCorrectAnswer(LObject item) {
        String rawAnswer = item.getValue("Answer");
        StringTokenizer answTokens = new StringTokenizer(rawAnswer, ",");
        ArrayList<Integer> al = new ArrayList<Integer>();
        if (answTokens.countTokens() > 0) {
            al = new ArrayList<Integer>();
            while (answTokens.hasMoreTokens()) {
                al.add(Integer.valueOf(answTokens.nextToken()));
            }
        }
        return al;
    }

    /**
     * Removes at most one character, and only when it equals deleteChar; a null or empty builder
     * is left alone.
     */
    public static void deleteLastCharacter(StringBuilder str, char deleteChar) {
        if (str != null && str.length() > 0) {
            char lastChar = str.charAt(str.length() - 1);
            if (lastChar == deleteChar) {
                str.deleteCharAt(str.length() - 1);
            }
        }
    }

    /**
     * Splits a crossword answer into {index, answer, checked} triples. StringTokenizer treats each
     * character of the splitter as a delimiter and skips empty tokens, so a double bar acts as one
     * break. Pieces without exactly three fields are dropped. Example:
     * "3::cat::true||5::dog::false" gives two triples.
     */
    public static ArrayList<String[]> deserializeCWQ(String answer) {
        StringTokenizer tokens = new StringTokenizer(answer, CRQ_WORD_SPLITTER);
        ArrayList<String[]> answWords = new ArrayList<String[]>();
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            String[] data = token.split(CRQ_FIELD_SPLITTER);
            if (data != null && data.length == 3) {
                answWords.add(data);
            }
        }

        return answWords;
    }

    /**
     * Writes index::answer::checked for each slot that has a non-empty answer, joined by the
     * double bar; slots without an answer are left out, so the indexes may have gaps.
     */
    public static String serializeCWQ(CrossWordSlot[] slots) {
        StringBuilder answBuilder = new StringBuilder();
        String answstr;
        for (CrossWordSlot s : slots) {
            answstr = s.getAnswer();
            if (!TextUtils.isEmpty(answstr)) {
                if (answBuilder.length() > 0) {
                    answBuilder.append(CRQ_WORD_SPLITTER);
                }
                answBuilder.append(s.getIndex());
                answBuilder.append(CRQ_FIELD_SPLITTER);
                answBuilder.append(answstr);
                answBuilder.append(CRQ_FIELD_SPLITTER);
                answBuilder.append(s.isChecked());
            }
        }
        return answBuilder.toString();
    }
}
