/*
 * Lets a signed-in user type an access code, activates it on the server, and shows the books that
 * code unlocks in a grid under a partner banner that collapses as the grid scrolls. Held codes,
 * their content lists and partner info live in caches reached through inherited helpers. The index
 * of the selected code is stored in ReadPrefs under "redeem_last_code", which the code-list
 * dialog, selectCode, deletion and the download dialog all read or write. On view creation it
 * either reuses cached codes or fetches the user's code list, then selectCode shows the chosen
 * code's content from cache or network. Bus events drive downloads: a ContentVcPurchase opens a
 * BookDownloadDialog for the selected code, and an AccessInfo fetches download XML and posts a
 * download intent.
 */
package com.taldaro.read;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.AppConstants;
import com.taldaro.activation.ActivationApi;
import com.taldaro.activation.ResponseParser;
import com.taldaro.container.billing.DownloadIntents;
import com.taldaro.container.model.BookInfo;
import com.taldaro.container.model.PartnerInfo;
import com.taldaro.container.model2.DownloadModels;
import com.taldaro.event.EventBus;
import com.taldaro.read.lib.BookDownloadDialog;
import com.taldaro.read.logocategory.ContentAdapter;
import com.taldaro.media.InputValidator;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.SocialParser;
import com.taldaro.api.UserApi;
import com.taldaro.m.model.IntentHolders;
import com.taldaro.m.model.UserHolders;
import com.taldaro.session.LaunchStarter;
import com.taldaro.store.CategoryDialog;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.util.MathUtils;
import com.taldaro.util.ShareUtils;
import com.taldaro.device.NetworkUtils;
import com.taldaro.device.ScreenUtils;
import com.taldaro.ui.ResizeAnimation;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;
import java.util.Locale;

public class RedeemFragment extends BaseContentFragment implements View.OnClickListener {

    private static final String INTERNAL_CODE = "INTERNAL";
    private static final String INTERNAL_CODE_V2 = "@internalv2";

    /* Views */
    private TextView accessListView;
    private TextView accessCodeView;
    private TextView enterCodeView;
    private EditText accessCodeInput;
    private ImageView bannerView;
    private View bannerMarginView;
    private RecyclerView contentGrid;
    private ProgressBar progressBar;

    private ContentAdapter redeemAdapter;

    private Context context;
    /**
     * Full banner height, set in onViewCreated from the screen width; minBannerHeight is 0, so
     * scrolling can hide the banner completely.
     */
    private int bannerHeight;
    private int minBannerHeight;
    private String token;
    private String pendingCode = null;

    /**
     * Each scroll step changes the margin view's height by half of dy, bounded through
     * MathUtils.range by minBannerHeight and bannerHeight. The banner moves up by the height
     * removed. Example: with bannerHeight 570, a margin of 570 and dy 100, concat is 520, and if
     * range keeps that value the banner is translated by -50.
     */
    private void addScrollListener() {
        contentGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                final int computeVerticalScrollOffset = contentGrid.computeVerticalScrollOffset();
                final int concat = bannerMarginView.getHeight() - (dy / 2);
                final int barHeight = MathUtils.range(minBannerHeight, concat, bannerHeight);
                // At scroll offset 0 the list is at its top, so a partly collapsed banner is
                // restored to full height whatever dy was.
                if (computeVerticalScrollOffset == 0) {
                    ResizeAnimation.height(bannerMarginView, bannerHeight);
                    bannerView.setTranslationY(0);
                } else {
                    ResizeAnimation.height(bannerMarginView, barHeight);
                    bannerView.setTranslationY(-(bannerHeight - barHeight));
                }
            }
        });
    }

    /**
     * Fetches the code list only when the device is online and the user is not browsing; browsing
     * users only get the enter-code prompt.
     */
    private void loadAccessCodes() {
        if (NetworkUtils.isConnected(context)) {
            if (!InputValidator.isBrowsingUser(context)) {
                progressBar.setVisibility(View.VISIBLE);
                UserApi.requestAccessCodeList(context, token, new ApiRequests.ResponseCallback() {
                    @Override
                    public void onError(int error, String desc) {
                        // Error 1011 skips the generic REST error handling and refreshes the views
                        // at index 0 instead.
                        if (error == 1011) {
                            updateRedeemViews(0);
                        } else {
                            ApiRequests.handleRESTError(context, error);
                        }
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(String result) {
                        // After the parsed list is stored, the index the user last chose is
                        // restored.
                        addAccessCodes(SocialParser.parseAccessCodeList(result));
                        int last = ReadPrefs.getLastIndex(context, "redeem_last_code");
                        selectCode(last);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                enterCodeView.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(context, context.getString(R.string.network_connection_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * If codes are already cached, no network call is made. The cache is cleared in onDestroy only
     * when the activity is finishing.
     */
    private void initAccessCodes() {
        if (getAccessCodes().size() > 0) {
            int last = ReadPrefs.getLastIndex(context, "redeem_last_code");
            selectCode(last);
        } else {
            loadAccessCodes();
        }
    }

    /**
     * The dialog opens with the saved index preselected. A choice is saved before it is shown, and
     * a long press asks whether to delete that code.
     */
    private void showAccessCodeList() {
        int index = ReadPrefs.getLastIndex(context, "redeem_last_code");
        CategoryDialog dialog = new CategoryDialog(context, getAccessCodes(), index);
        dialog.setOnSelectListener(new CategoryDialog.CategorySelectListener() {
            @Override
            public void onSelected(final int position) {
                ReadPrefs.setLastIndex(context, "redeem_last_code", position);
                selectCode(position);
            }
        });
        dialog.setOnLongClickListener(new CategoryDialog.CategoryLongClickListener() {
            @Override
            public void onLongClick(int position) {
                confirmDeleteCode(position);
            }
        });
        dialog.show();
    }

    /**
     * Registers a code with the server, together with Build.SERIAL, after loadContentByCode has
     * already saved it locally. Every path dismisses the loading dialog that loadContentByCode
     * showed. The success result is not used.
     */
    private void addAccessCode(String code) {
        if (NetworkUtils.isConnected(context)) {
            UserApi.addCode(context, token, code, Build.SERIAL, new ApiRequests.ResponseCallback() {
                @Override
                public void onError(int error, String desc) {
                    ApiRequests.handleRESTError(context, error);
                    dismissLoadingDialog();
                }

                @Override
                public void onSuccess(String result) {
                    dismissLoadingDialog();
                }
            });
        } else {
            Toast.makeText(context, context.getString(R.string.network_connection_error), Toast.LENGTH_LONG).show();
            dismissLoadingDialog();
        }
    }

    /**
     * Fetches content for a code that is already held but whose list is not cached. The content
     * list and the partner info are cached separately: a null or empty list leaves the grid as it
     * was, and missing partner info leaves the banner as it was.
     */
    private void loadContentFor(final String code) {
        if (NetworkUtils.isConnected(context)) {
            progressBar.setVisibility(View.VISIBLE);
            loadContentList(code, new ActivationApi.ResultListener() {
                @Override
                public void onError(int error, String desc) {
                    reportError(error);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(String xml) {
                    // The support_epub resource flag is passed to the content parser.
                    boolean supportEpub = context.getResources().getBoolean(R.bool.support_epub);
                    ArrayList<BookInfo> contents = ResponseParser.parseContentList(xml, supportEpub);
                    PartnerInfo partnerInfo = ResponseParser.parsePartner(xml);
                    if (contents != null && contents.size() > 0) {
                        cacheContentList(code, contents);
                        updateContentGrid(code);
                    }
                    if (partnerInfo != null) {
                        cacheCodeInfo(code, partnerInfo);
                        updateBannerFor(code);
                    }
                    // The grid is shown after every successful response, because loadCodeAt hid it
                    // before this load. On error it stays hidden.
                    contentGrid.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            Toast.makeText(context, context.getString(R.string.network_connection_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Browsing users are sent to LaunchStarter instead. Locale.US keeps upper-casing independent
     * of the device locale; under a Turkish locale, for example, "i" would become a dotted capital
     * I.
     */
    private void submitAccessCode(String code) {
        if (!InputValidator.isBrowsingUser(context)) {
            // Access code 는 무조건 대문자
            String upper = code.toUpperCase(Locale.US);
            // With signed mode 100, the two reserved inputs are checked before the duplicate
            // check. Every other code follows the same path as the else branch.
            if (AppConstants.getSignedMode(context) == 100) {
                if (upper.equalsIgnoreCase(INTERNAL_CODE)) {
                    EventBus.post(new IntentHolders.UrlHolder("http://admin.publisher.example/data/test/library.php"));
                } else if (upper.equalsIgnoreCase(INTERNAL_CODE_V2)) {
                    EventBus.post(new IntentHolders.UrlHolder("http://sat.publisher.example/backdoor/testpub/"));
                } else {
                    // A code that is already held only shows a toast and makes no server call.
                    if (hasAccessCode(upper)) {
                        Toast.makeText(context, upper + " is already activated.", Toast.LENGTH_LONG).show();
                    } else {
                        loadContentByCode(upper);
                    }
                }
            } else {
                if (hasAccessCode(upper)) {
                    Toast.makeText(context, upper + " is already activated.", Toast.LENGTH_LONG).show();
                } else {
                    loadContentByCode(upper);
                }
            }
            // The input is cleared in every non-browsing case, including duplicates and reserved
            // inputs.
            accessCodeInput.setText(null);
        } else {
            LaunchStarter.start(context);
        }
    }

    /**
     * The dialog cannot be cancelled by touching outside it. The code is looked up by position
     * only when OK is pressed, and a null result skips removal.
     */
    private void confirmDeleteCode(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.delete_access_code)).setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String code = getAccessCode(position);
                if (code != null) {
                    requestAccessCodeRemoval(code);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Removal changes local state only after the server confirms. The saved index is then reset to
     * 0 and the first remaining code is selected, or the empty state is shown if none remain. When
     * offline, no loading dialog is shown.
     */
    private void requestAccessCodeRemoval(final String code) {
        if (NetworkUtils.isConnected(context)) {
            showLoadingDialog();
            UserApi.removeCode(context, token, code, new ApiRequests.ResponseCallback() {
                @Override
                public void onError(int error, String desc) {
                    ApiRequests.handleRESTError(context, error);
                    dismissLoadingDialog();
                }

                @Override
                public void onSuccess(String result) {
                    removeAccessCode(code);
                    ReadPrefs.setLastIndex(context, "redeem_last_code", 0);
                    selectCode(0);
                    dismissLoadingDialog();
                }
            });
        } else {
            Toast.makeText(context, context.getString(R.string.network_connection_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A null or empty URL falls back to a fixed default banner image. The placeholder drawable is
     * shown while an image loads.
     */
    private void loadBanner(String url) {
        if (TextUtils.isEmpty(url)) {
            url = "http://cdn.publisher.example/publisher/image/banner/android_default_banner.jpg";
            Baskia.load(context, bannerView, url, R.drawable.dashboard_banner_placeholder);
        } else {
            Baskia.load(context, bannerView, url, R.drawable.dashboard_banner_placeholder);
        }
    }

    /* Code 정보로 Banner 정보를 얻어올 수 없는 경우 기본 배너를 사용함 */
    private void updateBannerFor(String accessCode) {
        // The view's tag is the URL that onClick opens. A partner with an empty link gets the
        // default tag and default banner even if it has a banner URL.
        PartnerInfo info = getCodeInfoCache().get(accessCode);
        if (info == null || TextUtils.isEmpty(info.link)) {
            bannerView.setTag("http://www.appsite.example/");
            loadBanner(null);
        } else {
            bannerView.setTag(info.link);
            loadBanner(info.banner);
        }
    }

    /**
     * Null or empty codes leave the adapter untouched. The labels are refreshed in every case,
     * using the index of the code.
     */
    private void updateContentGrid(String code) {
        if (!TextUtils.isEmpty(code)) {
            contentGrid.smoothScrollToPosition(0);
            redeemAdapter.setContents(getCachedContentList(code));
            redeemAdapter.notifyDataSetChanged();
        }
        updateRedeemViews(indexOfAccessCode(code));
    }

    public static RedeemFragment newInstance() {
        RedeemFragment fragment = new RedeemFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * After a login event the token is read again and the code list is fetched, so a user who was
     * browsing sees their codes.
     */
    @com.squareup.otto.Subscribe
    public void onBrowserLogin(UserHolders.EmptyUserMarker marker) {
        token = UserPrefs.get(context);
        loadAccessCodes();
    }

    /**
     * The banner opens its tag URL when online and the tag is not empty. The list label opens the
     * code dialog, and the go button submits non-empty input.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_redeem_banner:
                String tag = (String) view.getTag();
                if (NetworkUtils.isConnected(context)) {
                    if (!TextUtils.isEmpty(tag)) {
                        ShareUtils.web(context, tag);
                    }
                } else {
                    Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tv_access_list:
                showAccessCodeList();
                break;
            case R.id.btn_access_code:
                String code = accessCodeInput.getText().toString();
                if (!TextUtils.isEmpty(code)) {
                    submitAccessCode(code);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.read_redeem_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // When the fragment is recreated without the activity finishing, for example on rotation,
        // isFinishing is false. The cache then survives and initAccessCodes reuses it without a
        // network call.
        super.onDestroy();
        /* Fragment가 재 실행 될 때 다시 서버에서 정보를 업데이트함 */
        if (getActivity().isFinishing()) {
            clearAccessCodeCache();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call at the end of onViewCreated, so bus handlers that touch
        // views run only while the views exist.
        EventBus.unregister(this);
    }

    @com.squareup.otto.Subscribe
    @Override
    public void onDownloadRequestFromDialog(DownloadModels.AccessInfo info) {
        // Browsing users cannot download; they are sent to LaunchStarter.
        if (!InputValidator.isBrowsingUser(context)) {
            downloadContent(info.accessCode, info.content);
        } else {
            LaunchStarter.start(context);
        }
    }

    @com.squareup.otto.Subscribe
    @Override
    public void onShowDownloadDialog(IntentHolders.ContentVcPurchase contentVcPurchase) {
        BookInfo content = contentVcPurchase.content;
        // The dialog is tied to the code at the saved index. If that gives no code, no dialog
        // opens.
        String code = getAccessCode(ReadPrefs.getLastIndex(context, "redeem_last_code"));
        if (!TextUtils.isEmpty(code)) {
            new BookDownloadDialog(context, content, content.updated, code).show();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The context is set first, because every later step and callback uses it.
        context = getActivity();
        // The banner keeps a 1200:570 shape, for example 1080 * 570 / 1200 = 513 pixels on a
        // screen 1080 wide, using integer division.
        bannerHeight = getScreenWidth() * 570 / 1200;
        minBannerHeight = 0;
        token = UserPrefs.get(context);
        bannerView = (ImageView) view.findViewById(R.id.iv_redeem_banner);
        bannerView.setOnClickListener(this);
        bannerMarginView = view.findViewById(R.id.redeem_banner_margin);
        // The margin starts at full banner height, which pushes the grid below the banner. The
        // scroll listener then resizes it.
        ResizeAnimation.height(bannerMarginView, bannerHeight);
        int columns = context.getResources().getInteger(R.integer.read_grid_columns);
        GridLayoutManager layoutManager = new GridLayoutManager(context, columns);
        redeemAdapter = new ContentAdapter(context, new ArrayList<BookInfo>());
        contentGrid = (RecyclerView) view.findViewById(R.id.read_redeem_grid);
        contentGrid.setHasFixedSize(true);
        contentGrid.setLayoutManager(layoutManager);
        contentGrid.setAdapter(redeemAdapter);
        accessListView = (TextView) view.findViewById(R.id.tv_access_list);
        accessListView.setText(R.string.redeem_access_list);
        accessListView.setOnClickListener(this);
        accessCodeView = (TextView) view.findViewById(R.id.tv_access_code);
        Button accessGo = (Button) view.findViewById(R.id.btn_access_code);
        accessGo.setText(R.string.redeem_go);
        accessGo.setOnClickListener(this);
        accessCodeInput = (EditText) view.findViewById(R.id.input_access_code);
        accessCodeInput.setHint(R.string.redeem_code);
        // Private IME option asking keyboards that support it to start in English input mode.
        accessCodeInput.setPrivateImeOptions("defaultInputmode=english;");
        enterCodeView = (TextView) view.findViewById(R.id.tv_enter_your_code);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_redeem_progress);
        progressBar.setIndeterminate(true);
        addScrollListener();
        // Codes are initialised before the bus registration, so the first selection does not
        // depend on bus events.
        initAccessCodes();
        EventBus.register(this);
    }

    /**
     * Activates a new code. It is saved only when the response has a non-empty content list and
     * partner info; otherwise the loading dialog is simply dismissed.
     */
    private void loadContentByCode(final String code) {
        if (NetworkUtils.isConnected(context)) {
            showLoadingDialog();
            activateAccessCode(code, new ActivationApi.ResultListener() {
                @Override
                public void onError(int error, String desc) {
                    reportError(error);
                    dismissLoadingDialog();
                }

                @Override
                public void onSuccess(String xml) {
                    boolean supportEpub = context.getResources().getBoolean(R.bool.support_epub);
                    ArrayList<BookInfo> contents = ResponseParser.parseContentList(xml, supportEpub);
                    PartnerInfo partnerInfo = ResponseParser.parsePartner(xml);
                    if (contents == null || contents.size() <= 0 || partnerInfo == null) {
                        dismissLoadingDialog();
                    } else {
                        // The code is saved first so that indexOfAccessCode can find it. The
                        // loading dialog stays up until addAccessCode's server call returns.
                        saveAccessCode(code, contents, partnerInfo);

                        int last = indexOfAccessCode(code);
                        ReadPrefs.setLastIndex(context, "redeem_last_code", last);
                        updateContentGrid(code);
                        updateBannerFor(code);

                        addAccessCode(code);
                    }
                }
            });
        } else {
            Toast.makeText(context, context.getString(R.string.network_connection_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches download XML for the book's bid under the given code. It then wraps the XML in a
     * download intent, which also carries the category id, and posts it on the bus for the
     * receiver to start.
     */
    private void downloadContent(final String accessCode, final BookInfo content) {
        if (NetworkUtils.isConnected(context)) {
            showLoadingDialog();
            downloadXml(accessCode, content.bid, new ActivationApi.ResultListener() {
                @Override
                public void onError(int error, String desc) {
                    reportError(error);
                    dismissLoadingDialog();
                }

                @Override
                public void onSuccess(String xml) {
                    Intent intent = DownloadIntents.getRequestDownloadIntent(xml, content, accessCode, true);
                    intent.putExtra("category_id", content.cid);
                    EventBus.post(new DownloadModels.ContextIntentHolder(intent));
                    dismissLoadingDialog();
                }
            });
        } else {
            Toast.makeText(context, context.getString(R.string.network_connection_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Content and banner are loaded first, then the code labels for the same index.
     */
    private void selectCode(int index) {
        loadCodeAt(index);
        updateRedeemViews(index);
    }

    /**
     * An index with no held code shows the empty grid and the default banner. For a held code with
     * no cached list, the grid is hidden until loadContentFor succeeds.
     */
    private void loadCodeAt(int index) {
        if (hasAccessCodeAt(index)) {
            String code = getAccessCode(index);
            if (!hasContentList(code)) {
                contentGrid.setVisibility(View.GONE);
                loadContentFor(code);
            } else {
                updateContentGrid(code);
                updateBannerFor(code);
            }
        } else {
            updateContentGrid(null);
            updateBannerFor(null);
        }
    }

    /**
     * With codes held, the list label and the current code are shown, but the code label stays
     * hidden when ScreenUtils.getSize returns 2. With no codes, the enter-code prompt and the
     * default banner are shown.
     */
    private void updateRedeemViews(int index) {
        if (hasAccessCodes()) {
            accessListView.setVisibility(View.VISIBLE);
            accessCodeView.setVisibility(ScreenUtils.getSize(context) == 2
                    ? View.GONE : View.VISIBLE);
            accessCodeView.setText(getAccessCode(index));
            enterCodeView.setVisibility(View.GONE);
        } else {
            accessListView.setVisibility(View.GONE);
            accessCodeView.setVisibility(View.GONE);
            enterCodeView.setVisibility(View.VISIBLE);
            loadBanner(null);
        }
    }

    @Override
    public String getScreenName() {
        return "Read-redeem";
    }
}
