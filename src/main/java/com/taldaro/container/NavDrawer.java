/*
 * A custom drawer view that shows the user's profile header and a group of radio buttons. Checking
 * a button posts a FragmentIndexHolder on the event bus, so a subscriber can switch the main
 * fragment. onFinishInflate binds the child views, loads the cached profile and registers with the
 * bus; onDetachedFromWindow unregisters, so the Subscribe methods only fire between those calls.
 * Bus events for browser login, a profile change and moves to ask or read refresh the header or
 * check a button, which feeds back through onCheckedChanged. The ask and timeline paths need a
 * network connection and show a toast otherwise.
 */
package com.taldaro.container;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taldaro.event.EventBus;
import com.taldaro.device.NetworkUtils;
import com.taldaro.m.model.FragmentHolders;
import com.taldaro.m.model.FragmentHolders.MoveToReadMarker;
import com.taldaro.m.model.FragmentHolders.MoveToAskMarker;
import com.taldaro.m.model.UserHolders.EmptyUserMarker;
import com.taldaro.m.model.ProfileHolders.ProfileUserHolder;
import com.taldaro.model.UserProfile;
import com.taldaro.media.InputValidator;
import com.taldaro.media.ToastHelper;
import com.taldaro.user.UserPrefs;
import com.taldaro.travalloon.R;
import com.taldaro.view.ProfileView;
import com.taldaro.wrapper.Baskia;

import java.util.TimeZone;

public class NavDrawer extends NavDrawerBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private ImageView backgroundImage;
    private ImageView settingButton;
    private ProfileView profileImage;
    private TextView nameText;
    private RadioButton readRadio;
    private RadioButton askRadio;
    /**
     * Set once in the constructor and used for preferences, image loading and toasts;
     * onAttachedToWindow calls getContext() instead.
     */
    private Context context;

    public NavDrawer(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Fills the header from values cached in UserPrefs, then calls the inherited loadUserInform
     * and refreshTimelineCount. It runs at inflate time and again after an EmptyUserMarker event.
     */
    private void loadProfile()
    {
        Baskia.load(context, backgroundImage, UserPrefs.get(context, "background_image"), R.drawable.profile_default_bg);
        Baskia.load(context, profileImage, UserPrefs.get(context, "profile_image"), R.drawable.person_image_empty);
        setVerifyImage(UserPrefs.get(context, "verify_badge"));
        nameText.setText(UserPrefs.get(context, "name"));
        loadUserInform();
        refreshTimelineCount();
    }

    /**
     * Clears bold from both labels, so setNavigationTypeface can bold at most one of them.
     */
    private void resetTypefaces()
    {
        readRadio.setTypeface(null, Typeface.NORMAL);
        askRadio.setTypeface(null, Typeface.NORMAL);
    }

    /**
     * Hides the ask button only when both conditions hold: the default time zone ID is exactly
     * "Europe/London" and InputValidator.isKorean() is false. Any other time zone keeps the button
     * visible.
     */
    private void hideAskIfNotKorean()
    {
        if ((TimeZone.getDefault().getID().equals("Europe/London")) && (!InputValidator.isKorean()))
        {
            askRadio.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty badge leaves the current border and badge as they are; this method never
     * clears them.
     */
    private void setVerifyImage(final String verifyBadge)
    {
        if (!TextUtils.isEmpty(verifyBadge))
        {
            profileImage.setBorder(R.drawable.nav_user_crown);
            profileImage.setBadge(verifyBadge);
        }
    }

    /**
     * Timeline is not supported on offline.
     */
    @Override
    protected void openTimeline()
    {
        if (NetworkUtils.isConnected(context))
        {
            super.openTimeline();
        }
        else
        {
            ToastHelper.networkError(context);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // When the drawer is attached while offline, the read button is forced on. The listener is
        // already set by onFinishInflate, so this posts the READ fragment index.
        if (!NetworkUtils.isConnected(getContext()))
        {
            readRadio.setChecked(true);
        }
    }

    /**
     * Rebuilds the whole header from UserPrefs through loadProfile.
     */
    @com.squareup.otto.Subscribe
    public void onBrowserLogin(final EmptyUserMarker marker)
    {
        loadProfile();
    }

    @com.squareup.otto.Subscribe
    public void onChangeProfile(final ProfileUserHolder holder)
    {
        // Updates the images and name from the event's user and caches that user. Unlike
        // onUserInformReady, it touches neither the verify badge nor the sign-in date.
        Baskia.load(context, backgroundImage, holder.user.backgroundImage, R.drawable.profile_default_bg);
        Baskia.load(context, profileImage,    holder.user.profileImage,    R.drawable.person_image_empty);
        nameText.setText(holder.user.name);
        UserProfile.store(context, holder.user);
    }

    /**
     * Changes the Fragment.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        final int id = compoundButton.getId();
        // Only the newly checked button acts; the unchecked callback for the previously selected
        // button is ignored.
        if (isChecked)
        {
            switch (id)
            {
                case R.id.rbtn_read:
                {
                    setNavigationTypeface(NavParams.READ);
                    EventBus.post(new FragmentHolders.FragmentIndexHolder(NavParams.READ));
                    break;
                }
                case R.id.rbtn_ask:
                {
                    // When offline, the ask button stays checked, but no fragment event is posted
                    // and its label is not bolded.
                    if (NetworkUtils.isConnected(context))
                    {
                        setNavigationTypeface(NavParams.MINGLE);
                        EventBus.post(new FragmentHolders.FragmentIndexHolder(NavParams.MINGLE));
                    }
                    else
                    {
                        ToastHelper.networkError(context);
                    }
                    break;
                }
                case R.id.rbtn_dashboard:
                case R.id.rbtn_watch:
                {
                    // Dashboard and watch share one branch and post their index without calling
                    // setNavigationTypeface, so the bold state of the read and ask labels is left
                    // as it was.
                    EventBus.post(new FragmentHolders.FragmentIndexHolder(id == R.id.rbtn_dashboard ? NavParams.DASHBOARD : NavParams.WATCH));
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // The background and profile images both open the profile; ids without a case are ignored.
        switch (view.getId())
        {
            case R.id.iv_nav_setting:
            {
                openSettings();
                break;
            }
            case R.id.iv_nav_timeline:
            {
                openTimeline();
                break;
            }
            case R.id.iv_nav_profile_bg:
            case R.id.iv_nav_profile_image:
            {
                openProfile();
                break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Pairs with the EventBus.register call in onFinishInflate and ends delivery to the
        // Subscribe methods.
        EventBus.unregister(this);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        backgroundImage = (ImageView) findViewById(R.id.iv_nav_profile_bg);
        backgroundImage.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.tv_nav_user_name);
        profileImage = (ProfileView) findViewById(R.id.iv_nav_profile_image);
        profileImage.setOnClickListener(this);

        readRadio = (RadioButton) findViewById(R.id.rbtn_read);
        readRadio.setOnCheckedChangeListener(this);
        askRadio = (RadioButton) findViewById(R.id.rbtn_ask);
        askRadio.setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rbtn_dashboard)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rbtn_watch)).setOnCheckedChangeListener(this);
        findViewById(R.id.iv_nav_timeline).setOnClickListener(this);

        settingButton = (ImageView) findViewById(R.id.iv_nav_setting);
        settingButton.setOnClickListener(this);

        // The views must be bound before loadProfile writes into them, and before register,
        // because the subscriber methods use askRadio and readRadio.
        loadProfile();
        hideAskIfNotKorean();
        EventBus.register(this);
    }

    @com.squareup.otto.Subscribe
    public void onMoveToAsk(final MoveToAskMarker marker)
    {
        // clearCheck unchecks the current button first, so setChecked(true) still fires
        // onCheckedChanged and posts MINGLE even when ask was already checked. The group is
        // cleared only if the parent really is a RadioGroup.
        final ViewParent radioGroup = askRadio.getParent();
        if (radioGroup != null && radioGroup instanceof RadioGroup)
        {
            ((RadioGroup)radioGroup).clearCheck();
        }

        askRadio.setChecked(true);
    }

    @com.squareup.otto.Subscribe
    public void onMoveToRead(final MoveToReadMarker marker)
    {
        // The group is looked up through askRadio's parent. Clearing it first lets readRadio's
        // check fire the listener again, provided readRadio sits in that same group.
        final ViewParent radioGroup = askRadio.getParent();
        if (radioGroup != null && radioGroup instanceof RadioGroup)
        {
            ((RadioGroup)radioGroup).clearCheck();
        }

        readRadio.setChecked(true);
    }

    /**
     * Unread timeline state is ignored; the override has no body.
     */
    @Override
    public void onTimelineReady(final boolean hasUnreadItems)
    {
    }

    @Override
    public void onUserInformReady(UserProfile profile)
    {
        // Records the sign-in date for the profile id, refreshes the images and badge, and caches
        // the profile; the name text is not updated here.
        updateSignInDate(profile.id);

        Baskia.load(context, backgroundImage, profile.backgroundImage, R.drawable.profile_default_bg);
        Baskia.load(context, profileImage,    profile.profileImage,    R.drawable.person_image_empty);
        setVerifyImage(profile.verify_badge);
        UserProfile.store(context, profile);
    }

    /**
     * Clears both labels, then bolds read for READ or ask for MINGLE; any other index leaves both
     * labels normal.
     */
    public void setNavigationTypeface(int index)
    {
        resetTypefaces();

        switch (index)
        {
            case NavParams.READ:
            {
                readRadio.setTypeface(null, Typeface.BOLD);
                break;
            }
            case NavParams.MINGLE:
            {
                askRadio.setTypeface(null, Typeface.BOLD);
                break;
            }
        }
    }
}
