/*
 * Reads the book's content XML into one static tree and splits each page node of it into per-page
 * hotspot lists: links, quizzes, blur regions, focus groups, exercises, answer notes, reveal
 * sheets and answer sheets, plus one flat list of map bookmarks. init has to run first. It parses
 * the content file according to the launch mode, reads two resource flags that gate map-link and
 * quiz parsing, and then rebuilds every cache from the page list. The getters and has-checks only
 * read these static caches, and the FocusArea overloads filter a page's list with FocusHit hit
 * tests. getQuizType can also parse another downloaded book's content file to report quiz type
 * names by page and question.
 */
package com.taldaro.viewer.data;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.taldaro.AppConstants;
import com.taldaro.cache.XmlParser;
import com.taldaro.db.Book;
import com.taldaro.db.DownloadStore;
import com.taldaro.util.crypto.DocumentCipher;
import com.taldaro.util.crypto.DrmConfig;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.focus.FocusArea;
import com.taldaro.viewer.focus.FocusHit;
import com.taldaro.viewer.info.LocationBookmark;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import lib.xmlparser.LObject;

public class BookPageData {

    /**
     * Root of the parsed content tree, shared by every loader through getPageList. Only launch
     * modes 1001 and 1002 replace it, so other modes rebuild the caches from whatever root is
     * already held.
     */
    private static LObject contentRoot;
    /**
     * Bookmarks use zero-based page numbers (Index minus one), while the SparseArray caches below
     * are keyed by the Index value as written.
     */
    private static ArrayList<LocationBookmark> mapData;

    /**
     * Holds one node per page, the first answersheet child, and only for pages that have at least
     * one.
     */
    private static SparseArray<LObject> answerSheets;
    /**
     * Keyed by the page's parsed Index. Quiz, link, blur, answer-note and reveal-sheet maps get an
     * entry, possibly an empty list, for every page whose Index parses. Exercise and focus maps
     * only get pages with at least one item. A later page with the same Index replaces the earlier
     * entry.
     */
    private static SparseArray<ArrayList<LObject>> quizData;
    private static SparseArray<ArrayList<LObject>> linkData;
    private static SparseArray<ArrayList<LObject>> blurData;
    private static SparseArray<ArrayList<LObject>> exerciseBox;
    private static SparseArray<ArrayList<LObject>> answerQuizData;
    private static SparseArray<ArrayList<LObject>> revealAnswerSheets;
    private static SparseArray<ArrayList<LObject>> focusModes;

    /**
     * collectLinks walks the names in this order, so a page's link list holds all pagelinks first,
     * then all audio, and so on.
     */
    public static final String[] LINK_TYPE = {
        "pagelink", "audio", "video", "image", "widget", "game", "web", "map", "pen"
    };

    /**
     * collectQuizzes walks these names in order, which fixes the order of each page's quiz list.
     */
    public static final String[] QUIZ_TYPE = {
        "mcq", "saq", "woq", "cbq", "cwq", "cdq", "ddq"
    };

    public static final String LINK_PAGE = "pagelink";
    public static final String LINK_AUDIO = "audio";
    public static final String LINK_VIDEO = "video";
    public static final String LINK_IMAGE = "image";
    public static final String LINK_WIDGET = "widget";
    public static final String LINK_GAME = "game";
    public static final String LINK_WEB = "web";
    public static final String LINK_MAP = "map";
    public static final String LINK_PEN = "pen";

    public static final String QUIZ_MCQ = "mcq";
    public static final String QUIZ_SAQ = "saq";
    public static final String QUIZ_WOQ = "woq";
    public static final String QUIZ_CBQ = "cbq";
    public static final String QUIZ_CWQ = "cwq";
    public static final String QUIZ_CDQ = "cdq";
    public static final String QUIZ_DDQ = "ddq";

    public static final String MAP_POI = "poi";
    public static final String MAP_LAT = "lat";
    public static final String MAP_LNG = "lng";

    public static final String BLUR = "blur";
    public static final String ANSWER_NOTE = "answernote";
    public static final String REVEAL_ANSWER_SHEET = "revealanswersheet";
    public static final String QUIZ_FOCUS = "focus";
    public static final String QUIZ_EXERCISE = "exercise";
    public static final String AUDIO_AUTO_PLAY = "autoplay";

    /**
     * Stays true until init copies the resource flag in. Both collectLinks (map links) and
     * loadMaps read it, so it has to be set before either runs.
     */
    private static boolean mapParsingEnabled = true;
    /**
     * When false, loadQuizSettings leaves quizData empty, so hasQuiz returns false for every page.
     */
    private static boolean quizEnabled = true;

    /**
     * Per-type default for isScorable. Only woq defaults to not scorable, and a type name missing
     * here counts as scorable.
     */
    private static HashMap<String, Boolean> scorableDefaults = new HashMap<String, Boolean>(){{
        put(QUIZ_MCQ, true);
        put(QUIZ_SAQ, true);
        put(QUIZ_WOQ, false);
        put(QUIZ_CBQ, true);
        put(QUIZ_CWQ, true);
        put(QUIZ_CDQ, true);
        put(QUIZ_DDQ, true);
    }};

    /**
     * Walks spindlebook, then pageinfo, then page children of the current root. Returns null when
     * no root has been parsed or pageinfo is missing or empty, and every loader treats that null
     * as a book with no pages.
     */
    private static ArrayList<LObject> getPageList() {
        if (BookPageData.contentRoot != null) {
            LObject pageInfo = BookPageData.contentRoot.getChildObject("spindlebook").getChildObject("pageinfo");
            if (pageInfo != null && pageInfo.size() > 0) {
                return pageInfo.getChildArray("page");
            }
        }
        return null;
    }

    /**
     * Keeps blur nodes whose Rect splits into exactly four parts. Returns an empty list, not null,
     * when there are none.
     */
    private static ArrayList<LObject> collectBlurs(LObject parent) {
        ArrayList<LObject> lobjList = new ArrayList<>();
        ArrayList<LObject> blurs = parent.getChildArray(BLUR);
        if (blurs != null) {
            for (LObject lObject : blurs) {
                if (HotspotValidator.hasRect(lObject)) {
                    lobjList.add(lObject);
                }
            }
        }
        return lobjList;
    }

    /**
     * Rebuilds linkData from scratch. A page whose Index does not parse is logged and left out, so
     * getLinkData returns null for it.
     */
    private static void loadLinks() {
        ArrayList<LObject> pageNodes = BookPageData.getPageList();
        BookPageData.linkData = new SparseArray<>();
        if (pageNodes != null) {
            for (LObject pageNode : pageNodes) {
                try {
                    int nPage = Integer.parseInt(pageNode.getValue("Index"));
                    BookPageData.linkData.put(nPage, collectLinks(pageNode));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds mapData. When map parsing is disabled or there are no pages, it ends up as an empty
     * list rather than null.
     */
    private static void loadMaps() {
        ArrayList<LObject> pages = BookPageData.getPageList();
        mapData = new ArrayList<>();
        if (pages != null && mapParsingEnabled) {
            for (LObject page : pages) {
                ArrayList<LObject> maps = page.getChildArray(LINK_MAP);
                // The one-based Index becomes zero-based here, so Index 5 gives page 4 and Index 1
                // page 0. An unparseable Index (-1) gives -2, which the check below skips.
                int pageNumber = BookPageData.parseIndex(page) - 1;
                if (pageNumber >= 0 && maps != null && maps.size() > 0) {
                    for (LObject map : maps) {
                        // Only map entries with a poi child become bookmarks. The poi's own value
                        // and its lat and lng attributes go into the bookmark together with the
                        // zero-based page.
                        LObject poi = map.getChildObject(MAP_POI);
                        if (poi != null) {
                            LocationBookmark loc = new LocationBookmark(poi.value, poi.getValue(MAP_LAT), poi.getValue(MAP_LNG), pageNumber);
                            mapData.add(loc);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gathers every link type except map when map parsing is off, keeping only nodes that pass
     * isImageHotspot. For example, Rect "10,20,30,40" with Icon "3" is kept, but Icon "a" or a
     * three-part Rect is dropped.
     */
    private static ArrayList<LObject> collectLinks(LObject parent) {
        ArrayList<LObject> lobjList = new ArrayList<>();
        for (String name : BookPageData.LINK_TYPE) {
            if (!LINK_MAP.equalsIgnoreCase(name) || mapParsingEnabled) {
                ArrayList<LObject> links = parent.getChildArray(name);
                if (links != null) {
                    for (LObject lObject : links) {
                        if (HotspotValidator.isImageHotspot(lObject)) {
                            lobjList.add(lObject);
                        }
                    }
                }
            }
        }
        return lobjList;
    }

    /**
     * Performs the same spindlebook, pageinfo, page walk as getPageList, but on a given tree, so
     * another book's file can be read without touching contentRoot.
     */
    private static ArrayList<LObject> getPageListOf(LObject document) {
        if (document != null) {
            LObject pageInfo = document.getChildObject("spindlebook").getChildObject("pageinfo");
            if (pageInfo != null && pageInfo.size() > 0) {
                return pageInfo.getChildArray("page");
            }
        }
        return null;
    }

    /**
     * Returns -1 when Index is missing or not an integer, since Integer.parseInt throws
     * NumberFormatException for null as well.
     */
    private static int parseIndex(LObject page) {
        int index = -1;
        try {
            index = Integer.parseInt(page.getValue("Index"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * Returns the shared parsed tree itself, or null if init has not parsed one.
     */
    public static LObject get() {
        return contentRoot;
    }

    public static ArrayList<LObject> getAnswerQuizData(int page) {
        if (answerQuizData == null) return null;
        return answerQuizData.get(page);
    }

    public static LObject getAnswerSheet(int page) {
        return (answerSheets == null) ? null : answerSheets.get(page);
    }

    /**
     * Collects audio paths for a page and returns an empty list, never null, when the page has no
     * links. For non-epub books every audio link counts. For epub books only links whose autoplay
     * value is "on" count.
     */
    public static ArrayList<String> getAutoPlayAudio(boolean isEpub, int page) {
        ArrayList<String> audioPaths = new ArrayList<>();
        if (BookPageData.linkData == null || BookPageData.linkData.get(page) == null || BookPageData.linkData.get(page).size() <= 0) {
            return audioPaths;
        }

        for (LObject link : BookPageData.linkData.get(page)) {
            if (link == null || !LINK_AUDIO.equals(link.name)) {
                continue;
            }

            if (isEpub && !"on".equals(link.getValue(AUDIO_AUTO_PLAY))) {
                continue;
            }

            // Only the single file child returned by getChildObject is used here, unlike the
            // language overload, which scans every file child.
            LObject audioFile = link.getChildObject("file");
            if (audioFile != null) {
                audioPaths.add(audioFile.getValue("Path"));
            }
        }
        return audioPaths;
    }

    public static ArrayList<LObject> getBlurData(int page) {
        return (blurData == null) ? null : blurData.get(page);
    }

    /**
     * Returns the live map, so callers share it with this class and see it replaced on the next
     * setExerciseBox.
     */
    public static SparseArray<ArrayList<LObject>> getExerciseBox() {
        return BookPageData.exerciseBox;
    }

    public static ArrayList<LObject> getFocusMode(int page) {
        return (focusModes == null) ? null : focusModes.get(page);
    }

    public static ArrayList<LObject> getLinkData(int page) {
        return (linkData == null) ? null : linkData.get(page);
    }

    public static ArrayList<LocationBookmark> getMapData() {
        return BookPageData.mapData;
    }

    public static ArrayList<LObject> getQuizData(int page) {
        return (quizData == null) ? null : quizData.get(page);
    }

    /**
     * Uses the cached quizData when it is loaded and bid is the open book. Otherwise it looks the
     * book up in the download store and reparses its content file, and it returns null when the
     * store has no such book. The cached path reflects the quiz flag, while loadQuizTypes does not
     * read it.
     */
    public static SparseArray<SparseArray<String>> getQuizType(Context context, String bid) {
        SparseArray<SparseArray<String>> data;
        if (BookPageData.quizData != null && BookConfig.BOOK_CODE != null && BookConfig.BOOK_CODE.equals(bid)) {
            data = BookPageData.toUpperCaseNames(BookPageData.quizData);
        } else {
            Book book = DownloadStore.getInstance(context).get(bid);
            data = (book != null) ? BookPageData.loadQuizTypes(book) : null;
        }
        return data;
    }

    public static ArrayList<LObject> getRevealAnswerSheet(int page) {
        return (revealAnswerSheets == null) ? null : revealAnswerSheets.get(page);
    }

    /**
     * Keeps quiz nodes that pass isRectValid, so a cbq with an empty Rect can still qualify
     * through its CheckRect.
     */
    private static ArrayList<LObject> collectQuizzes(LObject parent) {
        ArrayList<LObject> lobjList = new ArrayList<>();
        for (String type : BookPageData.QUIZ_TYPE) {
            ArrayList<LObject> quizzes = parent.getChildArray(type);
            if (quizzes != null) {
                for (LObject lObject : quizzes) {
                    if (HotspotValidator.isRectValid(lObject)) {
                        lobjList.add(lObject);
                    }
                }
            }
        }
        return lobjList;
    }

    /**
     * True only when the page's stored answersheet node reports a size above zero.
     */
    public static boolean hasAnswerSheet(int page) {
        return answerSheets != null
            && answerSheets.get(page) != null
            && answerSheets.get(page).size() > 0;
    }

    public static boolean hasQuiz(int page) {
        return quizData != null
            && quizData.get(page) != null
            && quizData.get(page).size() > 0;
    }

    /**
     * Checks the page's focus groups and returns true at the first one FocusHit reports as having
     * a reveal group. Returns false for a page with no focus entry.
     */
    public static boolean hasRevealAnswerGroup(int page) {
        ArrayList<LObject> fm = getFocusMode(page);
        if (fm == null || fm.size() <= 0) return false;

        for (LObject group : fm) {
            if (FocusHit.hasRevealGroup(group)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasRevealAnswerSheet(int page) {
        ArrayList<LObject> sheets = getRevealAnswerSheet(page);
        return (sheets != null && sheets.size() > 0);
    }

    /**
     * Expects init to have run, since quizData is read without a null check. A page with no entry
     * passes null on, and that yields false.
     */
    public static boolean hasScorable(int page) {
        return hasScorable(BookPageData.quizData.get(page));
    }

    /**
     * Keeps revealanswersheet nodes whose Rect has four parts.
     */
    private static ArrayList<LObject> collectRevealAnswers(LObject parent) {
        ArrayList<LObject> lObjList = new ArrayList<>();
        ArrayList<LObject> revealAnswers = parent.getChildArray(BookPageData.REVEAL_ANSWER_SHEET);
        if (revealAnswers != null) {
            for (LObject lObject : revealAnswers) {
                if (HotspotValidator.hasRect(lObject)) {
                    lObjList.add(lObject);
                }
            }
        }
        return lObjList;
    }

    /**
     * Parses the content file and then rebuilds every cache. The order matters: the root must
     * exist before any loader calls getPageList, and loadLinkSettings sets mapParsingEnabled
     * before loadMaps reads it.
     */
    public static void init(Context context, String bookCode) {
        String contentBase = ContentImages.CONTENT_BASE;
        String infoPath = contentBase + "info" + File.separator + "content.xml";
        switch (BookConfig.LAUNCH_MODE) {
            case 1001:
                // Changes the extension through DrmConfig and then falls into the next case, so
                // 1001 and 1002 parse the file the same way.
                infoPath = DrmConfig.changeExtension(infoPath);
                // falls through to parse the content file
            case 1002:
                // An encrypted file is decoded with the book code before parsing. Otherwise the
                // file is parsed straight from its path.
                if (DocumentCipher.isEncrypted(infoPath)) {
                    contentRoot = new XmlParser().parseFromBytes(DocumentCipher.decode(bookCode, infoPath));
                } else {
                    contentRoot = new XmlParser().parseFromSDCard(infoPath);
                }
                break;
            default:
                break;
        }

        // Links and quizzes are loaded together with their resource flags. The other loaders need
        // no settings.
        BookPageData.loadLinkSettings(context);
        BookPageData.loadQuizSettings(context);

        BookPageData.setBlurData();
        BookPageData.setFocusMode();
        BookPageData.setExerciseBox();
        BookPageData.setAnswerQuizData();
        BookPageData.setRevealAnswerSheets();
        BookPageData.loadAnswerSheets();
        BookPageData.loadMaps();
    }

    /**
     * A quiz is scorable when its type default allows it and its Scorable attribute is not exactly
     * "false". For example, woq is false even with Scorable "true", mcq with Scorable "false" is
     * false, and an unlisted type with no Scorable is true.
     */
    public static boolean isScorable(LObject quiz) {
        String name = quiz.name;
        boolean isScorable = (scorableDefaults.get(name) == null) || scorableDefaults.get(name);
        return !(quiz.getValue("Scorable") != null && quiz.getValue("Scorable").equals("false")) && isScorable;
    }

    /**
     * Rebuilds answerQuizData from answernote children with four-part Rects, one list per page
     * whose Index parses.
     */
    public static void setAnswerQuizData() {
        ArrayList<LObject> pageNodes = BookPageData.getPageList();
        BookPageData.answerQuizData = new SparseArray<>();
        if (pageNodes != null) {
            for (LObject pageNode : pageNodes) {
                try {
                    int nPage = Integer.parseInt(pageNode.getValue("Index"));
                    BookPageData.answerQuizData.put(nPage, collectAnswerNotes(pageNode));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds blurData, giving each page with a parseable Index a list that may be empty.
     */
    public static void setBlurData() {
        ArrayList<LObject> pageNodes = BookPageData.getPageList();
        blurData = new SparseArray<>();
        if (pageNodes != null) {
            for (LObject pageNode : pageNodes) {
                try {
                    int nPage = Integer.parseInt(pageNode.getValue("Index"));
                    blurData.put(nPage, collectBlurs(pageNode));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Index is parsed only for pages that have exercises, so a page without exercises is skipped
     * even if its Index is bad, and nothing is logged.
     */
    public static void setExerciseBox() {
        ArrayList<LObject> pageNodes = BookPageData.getPageList();
        exerciseBox = new SparseArray<>();
        if (pageNodes != null) {
            for (LObject pageNode : pageNodes) {
                ArrayList<LObject> exercises = BookPageData.collectExercises(pageNode);
                if (exercises != null && exercises.size() > 0) {
                    try {
                        int nPage = Integer.parseInt(pageNode.getValue("Index"));
                        exerciseBox.put(nPage, exercises);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Like setExerciseBox, this stores only pages with at least one focus node that has a
     * four-part Rect.
     */
    public static void setFocusMode() {
        ArrayList<LObject> pageNodes = BookPageData.getPageList();
        focusModes = new SparseArray<>();
        if (pageNodes != null) {
            for (LObject pageNode : pageNodes) {
                ArrayList<LObject> modes = collectFocusModes(pageNode);
                if (modes != null && modes.size() > 0) {
                    try {
                        int nPage = Integer.parseInt(pageNode.getValue("Index"));
                        focusModes.put(nPage, modes);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds revealAnswerSheets, giving each page with a parseable Index a list that may be
     * empty.
     */
    public static void setRevealAnswerSheets() {
        ArrayList<LObject> pageNodes = BookPageData.getPageList();
        BookPageData.revealAnswerSheets = new SparseArray<>();
        if (pageNodes != null) {
            for (LObject pageNode : pageNodes) {
                try {
                    int nPage = Integer.parseInt(pageNode.getValue("Index"));
                    BookPageData.revealAnswerSheets.put(nPage, collectRevealAnswers(pageNode));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null for pages without exercises, because only pages with exercises are stored.
     */
    public static ArrayList<LObject> getExerciseBox(int page) {
        return exerciseBox == null ? null : exerciseBox.get(page);
    }

    /**
     * Stops at the first scorable quiz. A null or empty list gives false.
     */
    public static boolean hasScorable(ArrayList<LObject> quizzes) {
        if (quizzes != null) {
            for (LObject quiz : quizzes) {
                if (BookPageData.isScorable(quiz)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the page's focus groups that have a reveal group and contain the area according to
     * FocusHit. The page's list is iterated directly, so this expects the page to have focus
     * entries.
     */
    public static ArrayList<LObject> getFocusMode(int page, FocusArea area) {
        if (focusModes == null) return null;

        ArrayList<LObject> ret = new ArrayList<>();
        ArrayList<LObject> lObjList = focusModes.get(page);
        for (LObject lObject : lObjList) {
            if (FocusHit.hasRevealGroup(lObject) && FocusHit.isFocusInRect(area, lObject)) {
                ret.add(lObject);
            }
        }
        return ret;
    }

    /**
     * Keeps links that FocusHit reports as supported and as lying inside the area. The page's list
     * is iterated directly, so the page needs an entry.
     */
    public static ArrayList<LObject> getLinkData(int page, FocusArea area) {
        if (linkData == null) return null;

        ArrayList<LObject> ret = new ArrayList<>();
        ArrayList<LObject> lObjList = linkData.get(page);
        for (LObject lObject : lObjList) {
            if (FocusHit.isLinkSupported(lObject) && FocusHit.isLinkInRect(area, lObject)) {
                ret.add(lObject);
            }
        }
        return ret;
    }

    /**
     * Filters the page's quizzes by the quiz hit test alone. When quizzes are disabled the map is
     * empty, so the page needs an entry.
     */
    public static ArrayList<LObject> getQuizData(int page, FocusArea area) {
        if (quizData == null) return null;

        ArrayList<LObject> ret = new ArrayList<>();
        ArrayList<LObject> lObjList = quizData.get(page);
        for (LObject lObject : lObjList) {
            if (FocusHit.isQuizInRect(area, lObject)) {
                ret.add(lObject);
            }
        }
        return ret;
    }

    /**
     * Reveal sheets use the link rectangle test, not a sheet-specific one.
     */
    public static ArrayList<LObject> getRevealAnswerSheet(int page, FocusArea area) {
        if (revealAnswerSheets == null) return null;

        ArrayList<LObject> ret = new ArrayList<>();
        ArrayList<LObject> lObjList = revealAnswerSheets.get(page);
        for (LObject lObject : lObjList) {
            if (FocusHit.isLinkInRect(area, lObject)) {
                ret.add(lObject);
            }
        }
        return ret;
    }

    /**
     * Runs the same test as the filtering overload but stops at the first sheet that contains the
     * area. It relies on the page having an entry.
     */
    public static boolean hasRevealAnswerSheet(int page, FocusArea area) {
        ArrayList<LObject> sheets = getRevealAnswerSheet(page);
        for (LObject sheet : sheets) {
            if (FocusHit.isLinkInRect(area, sheet)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the flag before loadLinks so that map links follow the current resource value.
     */
    private static void loadLinkSettings(Context context) {
        BookPageData.mapParsingEnabled = context.getResources().getBoolean(R.bool.enable_map_link_parsing);
        loadLinks();
    }

    /**
     * Sets the flag, then rebuilds quizData. When the flag is off, quizData is left as an empty
     * map, not null.
     */
    private static void loadQuizSettings(Context context) {
        BookPageData.quizEnabled = context.getResources().getBoolean(R.bool.enable_quiz);

        ArrayList<LObject> pageNodes = BookPageData.getPageList();
        BookPageData.quizData = new SparseArray<>();
        if (pageNodes != null && BookPageData.quizEnabled) {
            for (LObject pageNode : pageNodes) {
                try {
                    int nPage = Integer.parseInt(pageNode.getValue("Index"));
                    BookPageData.quizData.put(nPage, collectQuizzes(pageNode));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps exercise nodes whose Rect has four parts. Returns an empty list when none qualify.
     */
    private static ArrayList<LObject> collectExercises(LObject parent) {
        ArrayList<LObject> lobjList = new ArrayList<>();

        ArrayList<LObject> quizzes = parent.getChildArray(BookPageData.QUIZ_EXERCISE);
        if (quizzes != null) {
            for (LObject lObject : quizzes) {
                if (HotspotValidator.hasRect(lObject)) {
                    lobjList.add(lObject);
                }
            }
        }

        return lobjList;
    }

    /**
     * Keeps answernote nodes whose Rect has four parts.
     */
    private static ArrayList<LObject> collectAnswerNotes(LObject parent) {
        ArrayList<LObject> lObjList = new ArrayList<>();
        ArrayList<LObject> answerNotes = parent.getChildArray(BookPageData.ANSWER_NOTE);
        if (answerNotes != null) {
            for (LObject lObject : answerNotes) {
                if (HotspotValidator.hasRect(lObject)) {
                    lObjList.add(lObject);
                }
            }
        }
        return lObjList;
    }

    /**
     * Returns the Path of the first file, among autoplay audio links, whose Language matches lang
     * ignoring case. It returns null when nothing matches. For example, files with Language "EN"
     * and "fr" and a lang of "en" return the EN path. Unlike the list overload, autoplay "on" is
     * required for every book.
     */
    public static String getAutoPlayAudio(int page, @NonNull String lang) {
        if (BookPageData.linkData == null || BookPageData.linkData.get(page) == null || BookPageData.linkData.get(page).size() <= 0) {
            return null;
        }

        for (LObject link : BookPageData.linkData.get(page)) {
            if (link == null || !BookPageData.LINK_AUDIO.equals(link.name)) {
                continue;
            }

            if (!"on".equals(link.getValue(BookPageData.AUDIO_AUTO_PLAY))) {
                continue;
            }

            ArrayList<LObject> files = link.getChildArray("file");
            if (files == null || files.size() <= 0) continue;

            for (LObject file : files) {
                if (lang.equalsIgnoreCase(file.getValue("Language"))) {
                    return file.getValue("Path");
                }
            }
        }

        return null;
    }

    /**
     * The local list named focusModes shadows the static cache; this method only builds and
     * returns a new list.
     */
    private static ArrayList<LObject> collectFocusModes(LObject parent) {
        ArrayList<LObject> lObjList = new ArrayList<>();

        ArrayList<LObject> focusModes = parent.getChildArray(BookPageData.QUIZ_FOCUS);
        if (focusModes != null) {
            for (LObject lObject : focusModes) {
                if (HotspotValidator.hasRect(lObject)) {
                    lObjList.add(lObject);
                }
            }
        }

        return lObjList;
    }

    /**
     * Turns page-to-quiz lists into page-to-(question Index to upper-case type name). For example,
     * page 3 holding mcq Index 1 and saq Index 2 becomes 3 mapped to {1: "MCQ", 2: "SAQ"}. A
     * repeated question Index keeps the later type.
     */
    private static SparseArray<SparseArray<String>> toUpperCaseNames(SparseArray<ArrayList<LObject>> quizData) {
        if (quizData == null) return null;

        SparseArray<SparseArray<String>> typeArray = new SparseArray<>();
        int size = quizData.size();

        for (int h = 0; h < size; h++) {
            // SparseArray keys come back in ascending order, which lets the cheaper append be used
            // below.
            int pageNumber = quizData.keyAt(h);
            ArrayList<LObject> quizzes = quizData.get(pageNumber);

            SparseArray<String> quizType = new SparseArray<>();
            // The catch is outside the inner loop, so one quiz with an unparseable Index drops the
            // whole page from the result.
            try {
                for (LObject quiz : quizzes) {
                    int questionNumber = Integer.parseInt(quiz.getValue("Index"));
                    quizType.put(questionNumber, quiz.name.toUpperCase());
                }
                typeArray.append(pageNumber, quizType);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return typeArray;
    }

    /**
     * Rebuilds answerSheets, storing only the first answersheet node of each page that has one.
     */
    private static void loadAnswerSheets() {
        ArrayList<LObject> pageNodes = BookPageData.getPageList();
        BookPageData.answerSheets = new SparseArray<>();
        if (pageNodes != null) {
            for (LObject pageNode : pageNodes) {
                ArrayList<LObject> answerSheets = pageNode.getChildArray("answersheet");
                if (answerSheets != null && answerSheets.size() > 0) {
                    try {
                        int nPage = Integer.parseInt(pageNode.getValue("Index"));
                        BookPageData.answerSheets.put(nPage, answerSheets.get(0));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds the book's directory from its storage, BID and XML URL, parses its content file, and
     * collects quizzes per page exactly as loadQuizSettings does, but ignoring the quiz flag. The
     * extension is changed here regardless of launch mode, and decoding is keyed by the book's
     * BID.
     */
    private static SparseArray<SparseArray<String>> loadQuizTypes(Book book) {
        String contentRootPath = AppConstants.getBookDir(book.STORAGE, book.BID, book.XML_URL) + File.separator;
        String quizInfoPath = contentRootPath + "info" + File.separator + "content.xml";
        quizInfoPath = DrmConfig.changeExtension(quizInfoPath);

        LObject document;
        if (DocumentCipher.isEncrypted(quizInfoPath)) {
            document = new XmlParser().parseFromBytes(DocumentCipher.decode(book.BID, quizInfoPath));
        } else {
            document = new XmlParser().parseFromSDCard(quizInfoPath);
        }

        SparseArray<ArrayList<LObject>> quizArray = new SparseArray<>();
        // A null document gives a null page list, which leaves the result empty rather than
        // failing.
        ArrayList<LObject> pageNodes = BookPageData.getPageListOf(document);
        if (pageNodes != null) {
            for (LObject pageNode : pageNodes) {
                try {
                    int nPage = Integer.parseInt(pageNode.getValue("Index"));
                    quizArray.put(nPage, BookPageData.collectQuizzes(pageNode));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        return BookPageData.toUpperCaseNames(quizArray);
    }
}
