/*
 * Builds the trip dashboard: child sections are added one at a time by a message chain, and it
 * drives the banner parallax, immersive mode and keyboard detection. The saved home and
 * destination are read from DashboardPrefs when the view is created. They are posted on the event
 * bus as a TripHolder once, if both exist, and again when the chain finishes. Parsed destination
 * info binds the banners and is posted as a CityHolder, both when it arrives and again at the end
 * of the chain, so sections added later still get it. A new route from the bus is saved to the
 * prefs and its destination is loaded.
 */
package com.taldaro.dashboard;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.taldaro.container.ContainerActivity;
import com.taldaro.m.model.ViewSettings;
import com.taldaro.media.Navigator;
import com.taldaro.media.OnBackPressedListener;
import com.taldaro.model.DestinationInfo;
import com.taldaro.model.PlaceLocation;
import com.taldaro.tutorial.TutorialPrefs;
import com.taldaro.dashboard.view.ImmersiveLayout;
import com.taldaro.dashboard.view.ListenableScrollView;
import com.taldaro.event.EventBus;
import com.taldaro.read.GalaxyTabS2Prefs;
import com.taldaro.travalloon.R;

public class DashboardFragment extends DestinationInfoFragment implements ListenableScrollView.ScrollListener, View.OnLayoutChangeListener, OnBackPressedListener
{
	private static final int    MESSAGE_DELAY_MS                           = 64;
	private static final int    KEYBOARD_HEIGHT_THRESHOLD                  = 230;

	// Adds the dashboard sections one after another, one message per section
	private Handler             handler                                = new Handler() {
		// MSG_START has no case, so it only starts the chain and adds one extra delay step.
		private static final int MSG_START                                = 0;
		private static final int MSG_HAVEBEEN                             = 1;
		private static final int MSG_NOTICE                               = 2;
		private static final int MSG_WEATHER                              = 3;
		private static final int MSG_CURRENCY                             = 4;
		private static final int MSG_INFOBOX                              = 5;
		private static final int MSG_CONVERTER                            = 6;
		private static final int MSG_INVITE                               = 7;
		private static final int MSG_FINISH                               = 8;

		@Override
		public void handleMessage(Message msg)
		{
			// Once detached, the chain stops, because nothing schedules the next message.
			if (!isAdded())
				return;

			switch (msg.what)
			{
				case MSG_HAVEBEEN:
					fragmentManager.beginTransaction().replace(R.id.dashboard_havebeen, HaveBeenFragment.newInstance(destination)).commit();
					break;

				case MSG_NOTICE:
					fragmentManager.beginTransaction().replace(R.id.dashboard_notice, new NoticeFragment()).commit();
					break;

				case MSG_WEATHER:
					fragmentManager.beginTransaction().replace(R.id.dashboard_weather, DashboardWeatherFragment.newInstance(home, destination)).commit();
					break;

				case MSG_CURRENCY:
					fragmentManager.beginTransaction().replace(R.id.dashboard_currency, CurrencyConverterFragment.newInstance(home, destination)).commit();
					break;

				case MSG_INFOBOX:
					fragmentManager.beginTransaction().replace(R.id.dashboard_infobox, new InformationFragment()).commit();
					break;

				case MSG_CONVERTER:
					fragmentManager.beginTransaction().replace(R.id.dashboard_converter, new UnitConverterFragment()).commit();
					break;

				case MSG_INVITE:
					fragmentManager.beginTransaction().replace(R.id.dashboard_invite, new InvitationFragment()).commit();
					break;

				case MSG_FINISH:
					// With an incomplete route, this opens the destination flow instead of posting
					// a TripHolder.
					if (home == null || destination == null)
					{
						Navigator.destination(getActivity(), home, destination, true);
					}
					else
					{
						if (TutorialPrefs.get(getActivity(), "go_havebeen_popup"))
						{
							Navigator.haveBeen(getActivity());
						}
						EventBus.post(new ViewSettings.TripHolder(home, destination));
					}

					if (cityInfo != null)
					{
						EventBus.post(new ViewSettings.CityHolder(cityInfo));
					}

					// Keyboard detection starts only after every section has been added.
					if (rootView != null)
					{
						rootView.addOnLayoutChangeListener(DashboardFragment.this);
					}
					break;

				default:
					break;
			}

			// Each step schedules the next 64 ms later. Starting at 1, MSG_FINISH is handled no
			// sooner than 8 × 64 = 512 ms after onViewCreated, or 576 ms when starting at 0.
			if (msg.what < MSG_FINISH)
				sendEmptyMessageDelayed(msg.what + 1, MESSAGE_DELAY_MS);
		}
	};

	private BannerController    bannerController;
	private ImmersiveLayout     immersiveLayout;

	private Runnable            statusBarBlack;

	private View                rootView;

	/**
	 * Flipped by each large height change in onLayoutChange, whatever the direction.
	 */
	private boolean             keyboardOpen                           = false;

	private FragmentManager     fragmentManager;

	private DestinationInfo     cityInfo;

	/**
	 * Read from the prefs only in onViewCreated; onDestinationSetup saves a new route to the prefs
	 * but does not change these fields.
	 */
	private PlaceLocation       home;
	private PlaceLocation       destination;

	@Override
	public boolean onBackPressed()
	{
		boolean handled = false;

		// Back is consumed only to leave immersive mode; otherwise the caller handles it.
		if (immersiveLayout.isImmersive())
		{
			immersiveLayout.setDefault();
			handled = true;
		}

		return handled;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		try
		{
			// If inflation throws, the trace is printed and rootView keeps its earlier value,
			// which is null on a first inflation.
			rootView = inflater.inflate(R.layout.dashboard, container, false);
		}
		catch (InflateException e)
		{
			e.printStackTrace();
		}
		return rootView;
	}

	@com.squareup.otto.Subscribe
	public void onDestinationSetup(ViewSettings.RouteHolder holder)
	{
		if (holder != null && holder.home != null && holder.destination != null)
		{
			// These keys are the ones read back in onViewCreated and by CurrencyConverterFragment.
			DashboardPrefs.setLocation(getActivity(), holder.home, "home");
			DashboardPrefs.setLocation(getActivity(), holder.destination, "destination");
			PlaceLocation dest = holder.destination;
			loadDestination(dest.cityName, dest.countryCode);
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		rootView.removeOnLayoutChangeListener(this);

		bannerController.release();

		// Dropping pending messages stops the section chain if the view is destroyed partway
		// through.
		handler.removeCallbacksAndMessages(null);

		EventBus.unregister(this);
	}

	@com.squareup.otto.Subscribe
	public void onImmersiveModeChange(ViewSettings.ImmersiveHolder holder)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

		Activity activity = getActivity();
		final View v = activity.findViewById(android.R.id.statusBarBackground);

		if (v != null)
		{
			// The status bar turns black after 320 ms. Leaving immersive mode cancels that pending
			// runnable, so a quick toggle does not leave the bar black.
			if (holder.immersive)
			{
				statusBarBlack = () -> v.setBackgroundColor(Color.BLACK);
				v.postDelayed(statusBarBlack, 320L);
			}
			else
			{
				v.removeCallbacks(statusBarBlack);
				v.setBackgroundColor(getResources().getColor(R.color.primary_dark));
			}
		}
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		// An oldBottom of zero marks the first layout, which has no earlier height to compare.
		if (oldBottom == 0) return;
		if (immersiveLayout == null) return;

		// A height change over 230 pixels counts as the keyboard opening or closing. For example,
		// a bottom going from 1800 to 1200 (600 pixels) flips the state from closed to open.
		if (keyboardOpen && Math.abs(bottom - oldBottom) > KEYBOARD_HEIGHT_THRESHOLD)
		{
			keyboardOpen = false;
			immersiveLayout.setKeyboardState(keyboardOpen);
		}
		else if (!keyboardOpen && Math.abs(bottom - oldBottom) > KEYBOARD_HEIGHT_THRESHOLD)
		{
			keyboardOpen = true;
			immersiveLayout.setKeyboardState(keyboardOpen);
		}
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		// Scrolling moves the banner slower than the content: t = 220 gives offset 200.
		int offset = (int) (t / 1.1f);
		int max = BannerController.BANNER_HEIGHT + 500 - offset;

		// Past BANNER_HEIGHT + 500 the banner and layout stay at their last offset.
		if (max >= 0)
		{
			bannerController.setScrollTop(offset);
			immersiveLayout.setScrollTop(offset);

			immersiveLayout.setTranslationY(-offset);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		fragmentManager = getChildFragmentManager();

		ListenableScrollView scroller = (ListenableScrollView) view.findViewById(R.id.dashboard_scroller);
		scroller.addScrollListener(this);

		immersiveLayout = (ImmersiveLayout) view.findViewById(R.id.dashboard_banner_wrapper);
		// The host activity must be a ContainerActivity, or these casts throw.
		immersiveLayout.setToolbar(((ContainerActivity) getActivity()).getToolbar());
		immersiveLayout.setToolbarBackground(((ContainerActivity) getActivity()).getToolbarBackground());
		immersiveLayout.setSpaceHolder(view.findViewById(R.id.banner_holder));

		bannerController = new BannerController(getActivity(), view);

		int first = GalaxyTabS2Prefs.isGalaxyTabS2() ? 0 : 1;
		// The Handler is bound to this thread's looper, so the first message runs after this
		// method returns, when home and destination are already set.
		handler.sendEmptyMessageDelayed(first, MESSAGE_DELAY_MS);

		home = DashboardPrefs.getLocation(getActivity(), "home");

		destination = DashboardPrefs.getLocation(getActivity(), "destination");

		// The TripHolder is posted only when both saved locations exist.
		if (home != null && destination != null)
		{
			loadDestination(destination.cityName, destination.countryCode);

			EventBus.post(new ViewSettings.TripHolder(home, destination));
		}

		EventBus.register(this);
	}

	@Override
	protected void onDestinationParsed(DestinationInfo info)
	{
		// Runs for every parsed destination, so the banners always show the latest info.
		bannerController.bindBanners(info);

		// MSG_FINISH posts CityHolder too, for the sections added after this ran.
		cityInfo = info;
		EventBus.post(new ViewSettings.CityHolder(info));
	}

	@Override
	public String getScreenName()
	{
		return "Go";
	}
}
