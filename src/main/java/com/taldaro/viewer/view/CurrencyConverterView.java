package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taldaro.cache.AssetLoader;
import com.taldaro.cache.CacheHelper;
import com.taldaro.device.NetworkUtils;
import com.taldaro.viewer.BookConfig;
import com.taldaro.wrapper.VolleyRequests;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 환율 계산 UI 공통클래스 구현
 */
public abstract class CurrencyConverterView extends LinearLayout {

    private static String CURRENCY_API_URL = "http://api.rate-relay.example/cache/proxy." +
            "php?url=http://openexchangerates.org/api/latest." +
            "json?app_id=YOUR_APP_ID";

    /**
     * Reciprocals of each other; both stay 0 until a rate is fetched or restored.
     */
    private float baseToKrw = 0;
    private float krwToBase = 0;

    /**
     * The two rate keys carry no book code. The name keys below are prefixed with it, so book "B1"
     * stores its base name under "B1_last_base_currency_name".
     */
    protected static final String LAST_BASE_TO_KRW = "last_base_to_krw";
    protected static final String LAST_KRW_TO_BASE = "last_krw_to_base";
    protected static final String LAST_BASE_NAME_SUFFIX = "_last_base_currency_name";
    protected static final String LAST_TARGET_NAME_SUFFIX = "_last_target_currency_name";

    // 국가 정보 관련
    public static final String DEFAULT_COUNTRY_INFO_BASE = "currency" + File.separator;

    private Context context; // 액티비티
    /**
     * Null until init(Activity). Until then the save methods do nothing and the getters return
     * null or 0.
     */
    private SharedPreferences prefs; // 값 저장용

    private DecimalFormat decimalFormat; // 숫자 포맷 형식

    private boolean opened = false; // 현재 환율창의 열림/닫힘 상태

    public CurrencyConverterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 기준이 되는 환율 파싱
     *
     * @param currencyJsonData 환율 api의 응답 데이터
     */
    private float parseBaseRate(String currencyJsonData) {
        float rate = 0.0f;
        try {
            JSONObject json = new JSONObject(currencyJsonData);
            JSONObject rates = json.getJSONObject("rates");

            // A missing currency key or malformed JSON leaves the rate at 0.
            rate = (float) rates.getDouble(BookConfig.CURRENCY);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rate;
    }

    /**
     * Shared preferences에 String 값 저장
     *
     * @param suffix 접미어
     * @param bookCode 책 코드
     * @param stringToSave 저장할 값
     */
    protected void saveString(String suffix, String bookCode, String stringToSave) {
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(bookCode + suffix, stringToSave);
            edit.apply();
        }
    }

    /**
     * Shared preferences에 float 값 저장
     *
     * @param key 키
     * @param valueToSave 저장할 값
     */
    protected void saveFloat(String key, float valueToSave) {
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putFloat(key, valueToSave);
            edit.apply();
        }
    }

    /**
     * 마지막으로 사용한 환율 변환 대상 국가명 얻기
     *
     * @param bookCode 책 코드
     * @return 마지막 대상 환율 국가명
     */
    protected String getLastTargetCurrency(String bookCode) {
        if (prefs != null) {
            return prefs.getString(bookCode + LAST_TARGET_NAME_SUFFIX, BookConfig.CURRENCY);
        } else {
            return null;
        }
    }

    /**
     * 환율 변환 기준의 국가명 얻기
     *
     * @param bookCode 책 코드
     * @return 마지막 기준 환율 국가명
     */
    protected String getLastBaseCurrency(String bookCode) {
        if (prefs != null) {
            return prefs.getString(bookCode + LAST_BASE_NAME_SUFFIX, "KRW");
        } else {
            return null;
        }
    }

    /**
     * Shared preferences에서 float 값 읽어오기
     *
     * @param key 키
     */
    protected float getSavedFloat(String key) {
        if (prefs != null) {
            return prefs.getFloat(key, 0.f);
        } else {
            return 0.f;
        }
    }

    protected float getBaseToKrw() {
        return baseToKrw;
    }

    protected float getKrwToBase() {
        return krwToBase;
    }

    /**
     * 지원하는 통화 목록 얻어오기
     *
     * @return 지원하는 통화 정보가 담긴 JSONArray 객체
     */
    protected JSONArray getCountryList() {
        String fullPath = String.format("%scountries.json", DEFAULT_COUNTRY_INFO_BASE);
        JSONArray countryList = null;
        try {
            // Returns null if the asset does not parse as a JSON array.
            countryList = new JSONArray(AssetLoader.read(context, fullPath));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return countryList;
    }

    /**
     * 에니메이션과 함께 환율 계산기 view 닫기
     *
     * @param withAnimation 애니메이션 적용여부
     */
    public void hide(boolean withAnimation) {
        // The base class only tracks the open flag here and in show(); isOpened() reports it.
        opened = false;
    }

    /**
     * 컨테이너 Activity 지정
     *
     * @param activity 컨테이너가 되는 activity 객체
     */
    public void init(Activity activity) {
        // Preferences belong to the given activity, so saved rates and names are scoped to it.
        prefs = activity.getPreferences(Context.MODE_PRIVATE);

        // Groups by three with at most two fraction digits: 1234567.891 gives "1,234,567.89", and
        // 1500.0 gives "1,500". This must run before convertAndFormat or formatAmount.
        decimalFormat = new DecimalFormat("###,###.##");
    }

    /**
     * 현재 환율 계산기의 열림/닫힘 상태값
     */
    public boolean isOpened() {
        return opened;
    }

    /**
     * 환율 계산기 view 열기
     *
     * @param position 위치 지정
     */
    public void show(int position) {
        opened = true;
    }

    /**
     * 로컬에 저장되어있는 가장 최근 환율 정보 불러오기
     */
    protected void loadSavedRates() {
        baseToKrw = getSavedFloat(LAST_BASE_TO_KRW);
        krwToBase = getSavedFloat(LAST_KRW_TO_BASE);
    }

    /**
     * 환율 정보를 최신화 시키는 listener
     */
    public interface OnCurrencyReadyListener {
        void onCurrencyReady(float currency);
    }

    /**
     * 최신 환율 정보 요청
     *
     * @param listener 최신화시키는 listener
     */
    protected void requestCurrencyRate(final OnCurrencyReadyListener listener) {
        // The currency code is passed as an encoded symbols parameter inside the proxied url.
        String requestUrl = String.format("%s%%26symbols=%s", CURRENCY_API_URL, BookConfig.CURRENCY);

        VolleyRequests.request(getContext(), 0, requestUrl, response -> {
            float parsedRate = response != null ? parseBaseRate(response) : 0;
            if (parsedRate != 0) {
                krwToBase = parsedRate;
                // Example: a parsed rate of 0.0008 gives baseToKrw 1250. The listener receives
                // baseToKrw before both values are saved.
                baseToKrw = 1 / krwToBase;
                if (listener != null)
                    listener.onCurrencyReady(baseToKrw);
                saveFloat(LAST_BASE_TO_KRW, baseToKrw);
                saveFloat(LAST_KRW_TO_BASE, krwToBase);
            }
        });
    }

    /**
     * 환율 정보를 최신화하고 로컬에 저장
     *
     * @param baseName 기준이 되는 국가명
     * @param targetName 변환 대상이 되는 국가명
     * @param listener 자동으로 최신 환율 정보로 세팅하는 listener
     */
    protected void fetchConversionRate(final String baseName,
                                       final String targetName, final OnCurrencyReadyListener listener) {
        String requestUrl = String.format("%s&base=%s&symbols=%s", CURRENCY_API_URL, baseName,
                targetName);
        // Encoding "&" keeps base and symbols inside the proxied url parameter instead of making
        // them parameters of the outer request. The encoded string is also the cache key.
        String transformedRequest = requestUrl.replace("&", "%26");

        // A cached response is reused for up to 259,200,000 ms, which is 72 hours.
        String currencyData = CacheHelper.get(context, transformedRequest, 259200000L);

        if (currencyData == null) {
            if (NetworkUtils.isConnected(context)) {
                fetchRateFromUrl(transformedRequest, baseName, targetName, listener);
            } else {
                Toast.makeText(context, R.string.network_connection_error, Toast
                        .LENGTH_LONG).show();
            }
        } else {
            storeRate(currencyData, BookConfig.BOOK_CODE, baseName, targetName);
            if (listener != null)
                listener.onCurrencyReady(getBaseToKrw());
        }
    }

    /**
     * 요청한 URL 경로로부터 환율 정보 가져오기
     *
     * @param requestUrl 환율 정보 경로
     * @param baseName 기준 국가명
     * @param targetName 변환 대상 국가명
     * @param listener 자동으로 최신 환율정보로 세팅하는 listener
     */
    protected void fetchRateFromUrl(final String requestUrl, final String baseName, final String
            targetName, final OnCurrencyReadyListener listener) {
        VolleyRequests.request(getContext(), 0, requestUrl, response -> {
            if (response != null) {
                // The cache is written under the same encoded URL that fetchConversionRate looks
                // up.
                CacheHelper.set(context, requestUrl, response);
                storeRate(response, BookConfig.BOOK_CODE, baseName, targetName);
                if (listener != null)
                    listener.onCurrencyReady(baseToKrw);
            }
        });
    }

    /**
     * 지정된 환율 값으로 세팅
     *
     * @param response 환율 api 호출 응답 결과
     * @param bookCode 책 코드
     * @param baseName 기준 국가명
     * @param targetName 변환 대상 국가명
     */
    protected void storeRate(String response, final String bookCode,
                             final String baseName, final String targetName) {
        // Parses by targetName rather than BookConfig.CURRENCY, then saves both rates and both
        // currency names under this book code.
        float parsedRate = parseRate(response, targetName);
        if (parsedRate == 0) {
            return;
        }
        krwToBase = parsedRate;
        baseToKrw = 1 / krwToBase;
        saveFloat(LAST_BASE_TO_KRW, baseToKrw);
        saveFloat(LAST_KRW_TO_BASE, krwToBase);
        saveString(LAST_BASE_NAME_SUFFIX, bookCode, baseName);
        saveString(LAST_TARGET_NAME_SUFFIX, bookCode, targetName);
    }

    /**
     * 금액  변환 및 포맷된 숫자를 담고 있는 문자열 반환
     *
     * @param amount 값에 따라 결과값을 반환
     * @param rate 환율 정보
     * @return 문자열 형태로 반환된 값
     */
    protected String convertAndFormat(String amount, float rate) {
        String formattedValue = "";
        if (amount != null && amount.length() > 0) { // 환율 적용
            try {
                // 콤마 제거
                float money = Float.parseFloat(amount.replace(",", ""));
                money = money * rate;
                //콤마 넣어주기
                formattedValue = decimalFormat.format(money);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return formattedValue;
    }

    /**
     * 숫자 입력시에 자릿수별로 콤마 넣어주기
     *
     * @param amount 입력받은 값이 문자열 형태로 담겨있다.
     * @return 3자리마다 콤마가 찍힌 문자열
     */
    protected String formatAmount(String amount) {
        String formattedValue = "";
        if (amount != null && amount.length() > 0) {

            try {
                // 콤마 제거
                float money = Float.parseFloat(amount.replace(",", ""));
                //콤마 넣어주기
                formattedValue = decimalFormat.format(money);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return formattedValue;
    }

    /**
     * 환율 api 응답 데이터로부터 지정된 국가명의 환율 정보 추출
     *
     * @param currencyJsonData 환율 api 응답 데이터
     * @param targetCurrency 제공 국가명
     * @return 지정된 국가의 환율 정보
     */
    protected float parseRate(String currencyJsonData, String targetCurrency) {
        float rate = 0.0f;
        try {
            JSONObject json = new JSONObject(currencyJsonData);
            JSONObject rates = json.getJSONObject("rates");

            rate = (float) rates.getDouble(targetCurrency);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rate;
    }
}
