/*
 * Holds the open book's settings in static fields that the rest of the app reads. init reloads
 * only when the book code or base directory changes. It stores the directory and picks the launch
 * mode from it, then prepares image, page and search data. It then reads the book description into
 * these fields and passes the page size to PageLayout. The remaining methods are getters, path
 * builders and setters over that shared state.
 */
package com.taldaro.viewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.taldaro.viewer.data.BookPageData;
import com.taldaro.viewer.data.ContentImages;
import com.taldaro.viewer.data.SearchIndex;
import com.taldaro.viewer.quiz.util.QuizViewHelper;

import java.io.File;

import lib.xmlparser.LObject;

@SuppressLint("SdCardPath")
public class BookConfig {

    public static final int LAUNCH_MODE_WITH_STORE = 1001;
    public static final int LAUNCH_MODE_DEVELOPMENT = 1002;
    /**
     * Starts as development, but updateLaunchMode overwrites it on every init that does not return
     * early.
     */
    public static int LAUNCH_MODE = BookConfig.LAUNCH_MODE_DEVELOPMENT;

    public static boolean BLIND_MODE = false;

    private final static String SHARE_URL_BASE = "http://viewer.example/apps/travel?id=";

    // Every device currently shares the same test directory.
    public final static String TEST_BOOK_DIR = Build.MODEL.equals("Nexus 7") ? "SpindleTest" : "SpindleTest";
    public static String DEV_DIR = "";

    public static String BASE_DIR;


    private static boolean travel = false;
    private static boolean edu = false;
    private static boolean original = false;

    // 책 정보
    public static String BOOK_CODE;
    public static String BOOK_NAME;
    public static String ISBN;
    /**
     * -1 means no cap; pages() applies any other value as an upper bound.
     */
    public static int MAX_PAGE = -1;
    public static String BOOK_AUTHOR;
    /**
     * Set by setBookDescription to false only when the description's firstPagePosition is exactly
     * "right"; null or any other value gives true.
     */
    public static boolean FIRST_PAGE_POSITION = true;
    public static String TYPE;

    // 페이지 정보
    public static int PAGES;
    /**
     * Holds Configuration.ORIENTATION_PORTRAIT, Configuration.ORIENTATION_LANDSCAPE or 0, as
     * returned by parseOrientation.
     */
    public static int ORIENTATION;


    // Audio
    public static String INTRO_AUDIO;
    public static String BGM_AUDIO;
    /**
     * setBookDescription replaces this with the "defaultPronunciation" value, which may be null;
     * the US/UK flags below come from the separate "pronunciation" key.
     */
    public static String DEFAULT_PRONOUNCE = "US"; // default US
    public static boolean US_PRONOUNCE = true;
    public static boolean UK_PRONOUNCE = true;

    // 거래화
    public static String CURRENCY;
    /**
     * setCurrencyUnit only ever raises this to 100 and never sets it back to 1, so a value from an
     * earlier book stays in place.
     */
    public static int CURRENCY_UNIT = 1;

    // 날씨 지역
    public static String WEATHER_CODE;

    // CPT
    public static boolean CPT_SUPPORT = false;

    // 상품번호
    public static String BOOK_PRODUCT_ID;

    // 시작 페이지
    public static int BEGINNING_PAGE;

    // GradeBook SUPPORT
    public static boolean GRADEBOOK_SUPPORT = false;

    // 교재 읽기하는 Reader 사용 가능 여부
    public static boolean READERS = false;

    // 교재 코드
    public static String COLLECTION;

    // CEFR 등급
    public static String CEFR;

    /**
     * setPagingAnimation accepts any int, so for a value other than the two constants both
     * isCurlMode and isSlideMode return false.
     */
    private static int pagingAnimation = BookConfig.PAGING_ANIMATION_CURL;

    public static final int PAGING_ANIMATION_CURL = 1000;
    public static final int PAGING_ANIMATION_SLIDE = 1001;

    public static final boolean PAGE_FROM_LEFT = true;
    public static final boolean PAGE_FROM_RIGHT = false;

    private static void setBaseDir(String baseDir) {
        BASE_DIR = baseDir;
    }

    /**
     * The match ignores case: "en" enables US only, "gb" enables UK only, and null or any other
     * value enables both.
     */
    private static void applyPronunciation(String pronunciation) {
        if (pronunciation != null) {
            if ("en".equalsIgnoreCase(pronunciation)) {
                US_PRONOUNCE = true;
                UK_PRONOUNCE = false;
            } else if ("gb".equalsIgnoreCase(pronunciation)) {
                US_PRONOUNCE = false;
                UK_PRONOUNCE = true;
            } else {
                US_PRONOUNCE = true;
                UK_PRONOUNCE = true;
            }
        } else {
            US_PRONOUNCE = true;
            UK_PRONOUNCE = true;
        }
    }

    /**
     * Returns "USD" unless the package name matches exactly: one package maps to "VND" and three
     * others map to an empty string.
     */
    public static String getCurrenyFromPackageName(final Context context) {
        String currency = "USD";
        final String packageName = context.getPackageName();
        if (packageName.equals("com.taldaro.vtn0")) {
            currency = "VND";
        } else if (packageName.equals("com.taldaro.gilbut.gb01") ||
                packageName.equals("com.taldaro.gilbut.gb03") ||
                packageName.equals("com.taldaro.gilbut.gb04")) {
            currency = "";
        }

        return currency;
    }

    /**
     * The result ends with a separator so callers can append file names, e.g. "/books/a" gives
     * "/books/a/pagenotes/".
     */
    public static String getPageNoteDir(String baseDir) {
        return baseDir + File.separator + "pagenotes" + File.separator;
    }

    /**
     * Reads BASE_DIR, so it gives the intended path only after init has stored the base directory.
     */
    public static String getPhotoNoteDir() {
        return BASE_DIR + File.separator + "photonotes" + File.separator;
    }

    public static String getRecordingDir(String baseDir) {
        return baseDir + File.separator + "recording" + File.separator;
    }

    public static String getShareLinkUrl() {
        return SHARE_URL_BASE + BOOK_CODE;
    }

    /**
     * BOOK_CODE is compared here, but it is later set from the description's "bid" value and not
     * from bookCode, so the skip only happens when the two match. Order matters: BASE_DIR must be
     * stored before updateLaunchMode reads it. BookPageData.init must run before
     * setBookDescription, which reads BookPageData.get().
     */
    public static void init(final Context context, String baseDir, String bookCode) {
        if (BOOK_CODE != null && BOOK_CODE.equals(bookCode) && BASE_DIR != null && BASE_DIR.equals(baseDir))
            return;

        setBaseDir(baseDir);
        updateLaunchMode();

        ContentImages.setBaseDirectory();
        ContentImages.initThumbnailList(context);
        ContentImages.initPageList();
        ContentImages.initDecodeOption(context);

        BookPageData.init(context, bookCode);
        SearchIndex.init(bookCode);

        setBookDescription(context);

        QuizViewHelper.init(context);
    }

    public static boolean isCurlMode() {
        return pagingAnimation == PAGING_ANIMATION_CURL;
    }

    public static boolean isEdu() {
        return edu;
    }

    public static boolean isOriginal() {
        return original;
    }

    public static boolean isSlideMode() {
        return pagingAnimation == PAGING_ANIMATION_SLIDE;
    }

    public static boolean isTravle() {
        return travel;
    }

    /**
     * Example: with PAGES 40 and MAX_PAGE 10 this returns 10; with MAX_PAGE -1 it returns 40.
     */
    public static int pages() {
        int pages = PAGES;
        if (MAX_PAGE != -1) {
            pages = Math.min(MAX_PAGE, PAGES);
        }

        return pages;
    }

    /**
     * Reads the "spindlebook" child object. The "bid" and "title" children are dereferenced with
     * no null check, and "author" is optional. The values "totalPage", "width" and "height" go
     * through Integer.parseInt, so a missing or non-numeric value throws NumberFormatException.
     * Only the beginning page has a fallback.
     */
    public static void setBookDescription(final Context context) {
        LObject jb = BookPageData.get().getChildObject("spindlebook");
        String beginningPage = jb.getValue("beginningPageNum");
        String firstPagePosition = jb.getValue("firstPagePosition");
        String defaultPronunciation = jb.getValue("pronunciation");

        TYPE = jb.getValue("target");

        BOOK_CODE = jb.getChildObject("bid").value;
        PAGES = Integer.parseInt(jb.getValue("totalPage"));
        ORIENTATION = parseOrientation(jb);

        BOOK_NAME = jb.getChildObject("title").value;
        BOOK_AUTHOR = jb.getChildObject("author") != null
                ? jb.getChildObject("author").value : null;

        FIRST_PAGE_POSITION = !"right".equals(firstPagePosition);
        INTRO_AUDIO = jb.getValue("introAudio");
        BGM_AUDIO = jb.getValue("bgmAudio");
        DEFAULT_PRONOUNCE = jb.getValue("defaultPronunciation");

        // Null, empty or unparsable text gives page 1, e.g. "abc" gives 1 and "5" gives 5.
        try {
            BEGINNING_PAGE = TextUtils.isEmpty(beginningPage) ? 1 : Integer
                    .parseInt(beginningPage);
        } catch (NumberFormatException e) {
            BEGINNING_PAGE = 1;
        }

        // Resetting first keeps a previous book's type from carrying over. TYPE sets at most one
        // flag, but the package check below can also set edu, so edu may be true together with
        // original or travel.
        original = false;
        travel = false;
        edu = false;
        if ("original".equals(TYPE)) {
            original = true;
        }
        if ("travel".equals(TYPE)) {
            travel = true;
        }
        if ("edu".equals(TYPE)) {
            edu = true;
        }
        // These packages are always treated as edu books, whatever their TYPE.
        if (context.getPackageName().contains("eplis")
                || context.getPackageName().contains("oxford")) {
            edu = true;
        }

        // Area, weather and currency settings are applied only to travel books.
        if (BookConfig.travel) {
            applyAreaSettings(context, jb);
        }

        // The US/UK flags come from the "pronunciation" key. setBookLayout then stores the
        // description's width and height, which PageLayout needs before any layout call.
        applyPronunciation(defaultPronunciation);

        // int width, int height
        PageLayout.setBookLayout(Integer.parseInt(jb.getValue("width")), Integer.parseInt(jb
                .getValue("height")));
    }

    /**
     * Each check is independent. JPY, IDR, VND and CNY set the unit to 100, and any other code
     * leaves the current value. A null currency throws, but applyAreaSettings always passes a
     * non-null value.
     */
    public static void setCurrencyUnit(String currency) {

        if (currency.equals("JPY")) {
            CURRENCY_UNIT = 100;
        }
        if (currency.equals("IDR")) {
            CURRENCY_UNIT = 100;
        }
        if (currency.equals("VND")) {
            CURRENCY_UNIT = 100;
        }
        if (currency.equals("CNY")) {
            CURRENCY_UNIT = 100;
        }
    }

    /**
     * With ORIENTATION 0 neither case matches, so the activity's requested orientation is left as
     * it is.
     */
    public static void setOrientation(Activity activity) {
        switch (BookConfig.ORIENTATION) {
            case Configuration.ORIENTATION_PORTRAIT:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }

    /**
     * Stores a cap one above page, e.g. page 9 limits pages() to 10.
     */
    public static void setPageRange(int page) {
        MAX_PAGE = page + 1;
    }

    public static void setPagingAnimation(int animation) {
        pagingAnimation = animation;
    }

    /**
     * Development mode only when BASE_DIR equals DEV_DIR; every other directory counts as the
     * store mode.
     */
    private static void updateLaunchMode() {
        if (BASE_DIR != null && BASE_DIR.equals(DEV_DIR)) {
            BookConfig.LAUNCH_MODE = BookConfig.LAUNCH_MODE_DEVELOPMENT;
        } else {
            BookConfig.LAUNCH_MODE = BookConfig.LAUNCH_MODE_WITH_STORE;
        }
    }


    public static String getPageNoteDir() {
        return BASE_DIR + File.separator + "pagenotes" + File.separator;
    }

    public static String getRecordingDir() {
        return BASE_DIR + File.separator + "recording" + File.separator;
    }

    // ========== PRIVATE

    /**
     * @param jb Book object.
     * @return One of 0, {@link android.content.res.Configuration#ORIENTATION_LANDSCAPE},
     * {@link android.content.res.Configuration#ORIENTATION_PORTRAIT}
     */
    private static int parseOrientation(LObject jb) {
        // Returns 0 when the "orientation" value is missing or is neither "landscape" nor
        // "portrait"; the comparison ignores case.
        int orientation = 0;
        final String attr = jb.getValue("orientation");

        if (attr != null) {
            if ("landscape".equalsIgnoreCase(attr)) {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            } else if ("portrait".equalsIgnoreCase(attr)) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }
        }

        return orientation;
    }

    /**
     * Weather and currency are overwritten only when the area object supplies them, otherwise the
     * static values from an earlier book remain. An absent or empty currency then falls back to
     * the package-based default before the unit is derived.
     */
    private static void applyAreaSettings(final Context context, final LObject jb) {
        final LObject jArea = jb.getChildObject("area");

        if (jArea != null && jArea.getValue("weatherName") != null) {
            WEATHER_CODE = jArea.getValue("weatherName");
        }

        if (jArea != null && jArea.getValue("fxName") != null) {
            CURRENCY = jArea.getValue("fxName");
        }

        if (CURRENCY == null || CURRENCY.equals("")) {
            CURRENCY = getCurrenyFromPackageName(context);
        }
        setCurrencyUnit(CURRENCY);
    }
}
