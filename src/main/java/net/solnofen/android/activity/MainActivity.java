/*
 * Runs the app's main screen: four pages (discovery, conversations, likes, settings) switched only
 * by a bottom tab bar, plus an overlay shown when a match arrives. It gets one location fix, using
 * a cached fix under 30 minutes old or else listening to every provider until the first update,
 * and hands it to the application object. MESSAGE and MATCH notifications are consumed here: the
 * other user's profile is loaded, the conversation is added to the conversations page and the
 * badge is refreshed. For non-premium users, opening a profile or conversation may first show an
 * interstitial ad.
 */
package net.solnofen.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import jp.wasabeef.glide.transformations.BlurTransformation;

import net.solnofen.android.ConversationsFragment;
import net.solnofen.android.LikesFragment;
import net.solnofen.android.R;
import net.solnofen.android.SettingsFragment;
import net.solnofen.android.SubApplication;
import net.solnofen.android.SwipeFragment;
import net.solnofen.android.helpers.CommunicationSyncManager;
import net.solnofen.android.helpers.FragmentListAdapter;
import net.solnofen.android.helpers.LocationUtils;
import net.solnofen.android.helpers.NoSwipePager;
import net.solnofen.android.helpers.ResponseCallback;
import net.solnofen.android.helpers.SessionManager;
import net.solnofen.android.model.ConversationSummary;
import net.solnofen.android.model.User;
import net.solnofen.android.repository.CommunicationRepository;
import net.solnofen.android.repository.UserRepository;
import net.solnofen.android.rest.domain.enums.Gender;
import net.solnofen.android.rest.domain.request.RestError;
import net.solnofen.android.rest.domain.response.CommunicationResponse;
import net.solnofen.android.rest.domain.response.UserResponse;
import net.solnofen.android.socket.Notification;
import net.solnofen.android.socket.NotificationType;

/**
 * Acts as the LocationListener for its own location request and as the LoadingView whose handler
 * and panels the pages use.
 */
public class MainActivity extends NotificationActivity implements LocationListener, LoadingView {

    /**
     * Public; tab positions 0 to 3 map one to one onto pager pages, so selecting a tab selects the
     * page with the same index.
     */
    public AHBottomNavigation bottomNavigation;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * Set by requestLocation and cleared by onLocationChanged and onPause; while it is set,
     * requestLocation returns at once, so listeners are not registered twice.
     */
    private LocationManager locationManager;
    private NoSwipePager viewPager;
    private FragmentListAdapter pagerAdapter;
    private Context appContext;
    private InterstitialAd interstitialAd;

    SwipeFragment discoveryFragment;
    ConversationsFragment messagesFragment;
    LikesFragment likesFragment;
    SettingsFragment profileFragment;


    /**
     * Last tab index reported by the tab listener; onCreate selects it at start, when it is still
     * 0, the discovery page.
     */
    private int selectedTab = 0;
    /**
     * Unread count from the last updateNotificationBadge call.
     */
    public int notificationCount = 0;
    /**
     * Looked up in onCreate; showMatchPanel does nothing while it is null.
     */
    public RelativeLayout matchPanel;
    public RelativeLayout loadingPanel;

    /**
     * Seeded with the current time and used only for the chance of showing an ad again.
     */
    Random random = new Random(System.currentTimeMillis());

    /**
     * Created with the activity, so it posts onto the main thread; it runs the location timeout
     * and is the handler returned by getHandler.
     */
    Handler handler = new Handler();

    public static Intent getStartIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    /**
     * Builds the four pages in tab order; the order of the addFragment calls is what makes page 1
     * the conversations page, which onActivityResult relies on.
     */
    private void setupViewPager() {
        viewPager = findViewById(R.id.viewpager);
        // With paging off, pages change only through the tab listener installed in onCreate.
        viewPager.setPagingEnabled(false);

        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager());

        messagesFragment = new ConversationsFragment();
        discoveryFragment = SwipeFragment.newInstance();
        // Location is requested here only when permission is already granted; otherwise
        // requestLocationPermission leads to onRequestPermissionsResult, which starts the request.
        if (LocationUtils.hasLocationPermission(this)) {
            this.requestLocation();
        }
        likesFragment = new LikesFragment();
        profileFragment = SettingsFragment.newInstance();

        pagerAdapter.addFragment(discoveryFragment);
        pagerAdapter.addFragment(messagesFragment);
        pagerAdapter.addFragment(likesFragment);
        pagerAdapter.addFragment(profileFragment);

        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 covers the three other pages, so all four pages stay alive and the fragment
        // fields remain attached while tabs change.
        viewPager.setOffscreenPageLimit(4);

    }

    private void setupTabs() {
        AHBottomNavigationItem swipeNavigationItem = new AHBottomNavigationItem("", R.drawable.tab_swipe);
        AHBottomNavigationItem messagesNavigationItem = new AHBottomNavigationItem("", R.drawable.tab_messages);
        AHBottomNavigationItem likesNavigationItem = new AHBottomNavigationItem("", R.drawable.tab_likes);
        AHBottomNavigationItem profileNavigationItem = new AHBottomNavigationItem("", R.drawable.tab_profile);


        // Items must be added in the same order as the pages in setupViewPager.
        bottomNavigation.addItem(swipeNavigationItem);
        bottomNavigation.addItem(messagesNavigationItem);
        bottomNavigation.addItem(likesNavigationItem);
        bottomNavigation.addItem(profileNavigationItem);
        // Puts a blank badge on tab 1, the conversations tab, until updateNotificationBadge writes
        // the real unread count.
        bottomNavigation.setNotification(" ", 1);

    }

    private void styleBottomNavigation() {

        bottomNavigation.setDefaultBackgroundColor(getResources().getColor(R.color.bottom_navigation_background_color));
        bottomNavigation.setInactiveColor(getResources().getColor(R.color.bottom_navigation_inactive_color));
        bottomNavigation.setAccentColor(getResources().getColor(R.color.bottom_navigation_accent_color));
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_HIDE);
    }

    /**
     * Creates a fresh interstitial and starts loading it, replacing any previous one; with no user
     * or a premium user the field is left as it was. Called on every resume and after each ad
     * closes or is passed over, so openProfile and openMessaging usually find an ad that is
     * loading or loaded.
     */
    private void loadInterstitialAd() {
        User user = SessionManager.getInstance().getCurrentUser(this);
        if (user == null) {
            return;
        }
        if (user.getIsPremium()) {
            return;
        }
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_ad_unit_id));
        // Create ad request
        AdRequest adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial
        interstitialAd.loadAd(adRequest);

    }

    /**
     * Reads the unread count from the repository: a count of 3 shows "3" on tab 1, and a count of
     * 0 shows no number.
     */
    private void updateNotificationBadge() {
        notificationCount = CommunicationRepository.getInstance(appContext).getUnreadCount();
        String msgCount = notificationCount > 0 ? String.valueOf(notificationCount) : "";
        bottomNavigation.setNotification(msgCount, 1);

    }

    /**
     * Tries to get one location fix: it stops at once if the application already has an updated
     * location or a request is pending. It then uses a cached fix under 30 minutes old from GPS,
     * then network, then passive. Otherwise it registers for updates on all three providers and
     * arms a 5 second timer.
     */
    private void requestLocation() {

        boolean updated;
        try {
            // A failed cast to SubApplication is caught and treated as not updated.
            updated = ((SubApplication) this.getApplication()).locationUpdated;
        } catch (Exception ex) {
            ex.printStackTrace();
            updated = false;
        }

        if (updated) {
            return;
        }

        // A non-null manager means an earlier call already got this far; returning keeps listeners
        // from being registered twice.
        if (this.locationManager != null) {
            return;
        }

        this.locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        boolean providerGpsEnabled = false;
        boolean providerNetworkEnabled = false;
        boolean providerPassiveEnabled = false;

        if (locationManager != null) {
            // Each provider check is wrapped on its own, so a failure on one only leaves that
            // provider marked disabled.
            try {
                providerGpsEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {

            }
            try {
                providerNetworkEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {

            }
            try {
                providerPassiveEnabled = this.locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

            } catch (Exception ex) {

            }
        }


        // Without fine location permission nothing is requested and no timeout is scheduled.
        if (ActivityCompat.checkSelfPermission(appContext.getApplicationContext()
                , android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // A cached fix younger than 30 minutes is used directly
            Location location = null;
            if (providerGpsEnabled) {
                location = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {

                    // Cut-off is now minus 30 * 60 * 1000 = 1,800,000 ms; a fix 29 minutes old
                    // passes, one 31 minutes old does not.
                    long t = Calendar.getInstance().getTimeInMillis() - 30 * 60 * 1000;

                    if (location.getTime() > t) {
                        // Passing the cached fix to onLocationChanged reuses the live-update path,
                        // which stores it and tears down the manager.
                        this.onLocationChanged(location);
                        return;
                    }

                }

            }
            // Network is tried only when GPS gave no recent fix, and passive only after both.
            if (providerNetworkEnabled) {
                location = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {

                    long t = Calendar.getInstance().getTimeInMillis() - 30 * 60 * 1000;

                    if (location.getTime() > t) {
                        this.onLocationChanged(location);
                        return;
                    }

                }
            }

            if (providerPassiveEnabled) {
                location = this.locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (location != null) {

                    long t = Calendar.getInstance().getTimeInMillis() - 30 * 60 * 1000;

                    if (location.getTime() > t) {
                        this.onLocationChanged(location);
                        return;
                    }

                }
            }

            long t = Calendar.getInstance().getTimeInMillis() - 30 * 60 * 1000;
            if (location != null) {
                if (location.getTime() > t) {
                    this.onLocationChanged(location);
                    return;
                }
            }

            // Listeners go on every provider with a 2000 ms minimum interval and 0 m minimum
            // distance, and failures for one provider are ignored. Whichever reports first wins,
            // because onLocationChanged removes all of them after the first accepted fix.
            try {
                this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, this);
            } catch (Exception ex) {

            }

            try {
                this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, this);
            } catch (Exception ex) {

            }

            try {

                this.locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 2000, 0, this);

            } catch (Exception ex) {

            }

            // Arms a check in case no provider reports.
            this.scheduleLocationTimeout();

        }

    }

    /**
     * Set by the first fix the application accepts; later callbacks then only unregister the
     * listener.
     */
    private boolean locationReceived = false;

    /**
     * Runs after the timeout; when neither the application nor this activity has a fix yet, it
     * calls requestLocation again.
     */
    private Runnable locationTimeoutTask = new Runnable() {

        @Override
        public void run() {

            boolean updated;
            try {
                updated = ((SubApplication) getApplication()).locationUpdated;
            } catch (Exception ex) {
                ex.printStackTrace();
                updated = false;
            }

            if (!updated && !locationReceived) {
                requestLocation();
            }
        }
    };

    private void scheduleLocationTimeout() {

        // Delay is 1000 * 5 = 5000 ms on the activity handler.
        handler.postDelayed(locationTimeoutTask, 1000 * 5);
    }

    /**
     * Consumes MESSAGE and MATCH notifications by removing them through the iterator and starting
     * their asynchronous work. It returns the same list holding only the other types, so the list
     * passed in must be modifiable.
     */
    @Override
    public List<Notification> filterNotifications(List<Notification> notifications) {
        if (notifications.size() > 0) {
            Notification notification;

            Iterator<Notification> iterator = notifications.iterator();
            while (iterator.hasNext()) {
                notification = iterator.next();
                if (NotificationType.MESSAGE.equals(notification.getType())) {
                    // A MESSAGE notification's data is cast to CommunicationResponse; any other
                    // type throws ClassCastException here.
                    final CommunicationResponse communication = (CommunicationResponse) notification.getData();

                    // The other user's profile is fetched so the conversations page can add the
                    // conversation with that user's details.
                    UserRepository.getInstance(getApplicationContext())
                            .fetchIfFresh(communication.getOtherUserID(appContext)
                                    , new ResponseCallback<UserResponse>() {
                                        @Override
                                        public void onSuccess(final UserResponse response) {
                                            if (MainActivity.this.messagesFragment != null) {
                                                messagesFragment.addConversation(communication, response);
                                            }

                                        }

                                        @Override
                                        public void onFail(RestError error) {
                                            System.out.println(error);
                                        }
                                    }, true);

                    // The badge is refreshed at once, before the profile load completes.
                    updateNotificationBadge();
                } else if (NotificationType.MATCH.equals(notification.getType())) {
                    final CommunicationResponse communication = (CommunicationResponse) notification.getData();

                    String otherUserID;
                    // The other party is whichever of starter and counter is not the current user:
                    // if counter equals the current user's ID, the starter is used, otherwise the
                    // counter. A signed-in user is needed here.
                    if (communication.getCounter().equals(SessionManager.getInstance().getCurrentUser(appContext).getUserID())) {
                        otherUserID = communication.getStarter();
                    }
                    else {
                        otherUserID = communication.getCounter();
                    }

                    UserRepository.getInstance(appContext)
                            .fetchIfFresh(otherUserID,
                                    new ResponseCallback<UserResponse>() {
                                        @Override
                                        public void onSuccess(final UserResponse response) {


                                            // The overlay is shown only once the profile has
                                            // arrived, because it needs that user's images.
                                            MainActivity.this.showMatchPanel(response, communication);

                                            if (MainActivity.this.messagesFragment != null) {
                                                messagesFragment.addConversation(communication, response);
                                            }


                                        }
                                    }, true);

                } else {
                    // Other notification types stay in the list
                    continue;
                }

                // Reached only for MESSAGE and MATCH; the else branch's continue keeps other types
                // in the returned list.
                iterator.remove();
            }
        }
        return notifications;
    }

    /**
     * Request code 1001 must match the check in onRequestPermissionsResult, which starts the
     * location request once permission is granted.
     */
    public void requestLocationPermission() {

        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                1001);
    }

    /**
     * Only records the index; it moves neither the pager nor the tab bar.
     */
    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    /**
     * Opens ProfileActivity, first showing an interstitial to non-premium users when one is
     * loaded. While the application's ready flag is false, any loaded ad is shown and the flag is
     * set. After that, an ad shows by random chance only, and navigation waits for onAdClosed,
     * which also loads the next ad.
     */
    public void openProfile(final String userId, final boolean allowReaction) {
        User user = SessionManager.getInstance().getCurrentUser(getApplicationContext());
        if (user == null) {
            return;
        }



        if (!user.getIsPremium()) {

            boolean advisoryConfirmed = false;

            try {
                advisoryConfirmed = ((SubApplication) this.getApplication()).ready;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Random chance to show the ad again after the first one
            int i = (random.nextInt(10) + 1);
            // i is 1 to 10: i > 9 holds only for 10, a 1 in 10 chance for female users; i > 8
            // holds for 9 and 10, 2 in 10 for male users; other genders never pass.
            boolean load = false;
            if (i > 9 && user.getGender() == Gender.FEMALE
                    || i > 8 && user.getGender() == Gender.MALE) {
                load = true;
            }

            boolean hasLoadedAd = interstitialAd.isLoaded();
            if (hasLoadedAd && (!advisoryConfirmed || load)) {
                // Marks an ad as shown for the whole application, so later calls depend on the
                // random chance.
                try {
                    ((SubApplication) this.getApplication()).ready = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The listener captures this call's userId and allowReaction, so the profile opens
                // only after the ad is dismissed.
                this.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                        startProfileActivity(userId, allowReaction);
                    }
                });
                interstitialAd.show();
                // Returning here keeps the profile from opening behind the ad.
                return;
            }
            // When no ad is shown, a new load starts and replaces the current instance whether or
            // not it had loaded.
            loadInterstitialAd();
        }
        startProfileActivity(userId, allowReaction);
    }

    /**
     * Uses the same ad rules as openProfile, but ends in MessagingActivity for the given
     * conversation instead of a profile.
     */
    public void openMessaging(final ConversationSummary conversationSummary) {

        User user = SessionManager.getInstance().getCurrentUser(getApplicationContext());
        if (user == null) {
            return;
        }

        if (!user.getIsPremium()) {
            boolean advisoryConfirmed = false;

            try {
                advisoryConfirmed = ((SubApplication) this.getApplication()).ready;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Random chance to show the ad again after the first one
            int i = (random.nextInt(10) + 1);
            // Same odds as openProfile: 1 in 10 for female users, 2 in 10 for male users.
            boolean load = false;
            if (i > 9 && user.getGender() == Gender.FEMALE
                    || i > 8 && user.getGender() == Gender.MALE) {
                load = true;
            }

            boolean hasLoadedAd = interstitialAd.isLoaded();
            if (hasLoadedAd && (!advisoryConfirmed || load)) {
                try {
                    ((SubApplication) this.getApplication()).ready = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                this.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                        // The conversation captured from this call opens once the ad is closed.
                        startMessagingActivity(conversationSummary);
                    }
                });
                interstitialAd.show();
                return;
            }
            loadInterstitialAd();
        }
        startMessagingActivity(conversationSummary);
    }

    /**
     * Shows the match overlay for the other user: the first image fills the background blurred and
     * the avatar sharp, and with no images both show the no_image drawable. Click listeners are
     * set again on every call, so the buttons act on the latest user and communication.
     */
    public void showMatchPanel(final UserResponse user, final CommunicationResponse communication) {

        if (this.matchPanel == null) {
            return;
        }

        this.matchPanel.setVisibility(View.VISIBLE);

        // getImages must be non-null; only the first image is used.
        if (!user.getImages().isEmpty()) {
            ImageView imageView = this.matchPanel.findViewById(R.id.its_a_match_panel_background_image);

            // Glide is bound to the application context, so these loads are not tied to this
            // activity's lifecycle.
            Glide.with(appContext.getApplicationContext())
                    .load(user.getImages().get(0).getUrl())
                    .transform(new BlurTransformation(25, 3))
                    .into(imageView);

            final ImageView avatarImageView = this.matchPanel.findViewById(R.id.its_a_match_panel_avatar_image);
            Glide.with(appContext.getApplicationContext())
                    .load(user.getImages().get(0).getUrl())
                    .placeholder(R.drawable.no_image)
                    .into(avatarImageView);
        } else {
            ImageView imageView = this.matchPanel.findViewById(R.id.its_a_match_panel_background_image);

            Glide.with(appContext.getApplicationContext())
                    .load(R.drawable.no_image)
                    .into(imageView);

            final ImageView avatarImageView = this.matchPanel.findViewById(R.id.its_a_match_panel_avatar_image);
            Glide.with(appContext.getApplicationContext())
                    .load(R.drawable.no_image)
                    .into(avatarImageView);
        }

        Button keepSwiping = this.matchPanel.findViewById(R.id.its_a_match_panel_keep_swiping_button);
        keepSwiping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.matchPanel.setVisibility(View.GONE);
            }
        });

        // Builds a ConversationSummary from this match and goes through openMessaging, so the ad
        // rules apply here too.
        Button sendMessage = this.matchPanel.findViewById(R.id.its_a_match_panel_send_message_button);
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.matchPanel.setVisibility(View.GONE);
                ConversationSummary conversationSummary = new ConversationSummary();
                conversationSummary.setOtherUser(user);
                conversationSummary.setCommunicationResponse(communication);
                MainActivity.this.openMessaging(conversationSummary);
            }
        });
    }

    /**
     * Runs the single notification through filterNotifications, which also starts that method's
     * profile loads, conversation updates and badge refresh. Returns true when the notification
     * was MESSAGE or MATCH and so was removed, and false for every other type.
     */
    @Override
    public boolean shouldDisplay(Notification notification) {

        // A new ArrayList is used because filterNotifications removes items through its iterator.
        List<Notification> notifications = new ArrayList<>();
        notifications.add(notification);

        List<Notification> filtered = filterNotifications(notifications);

        if (filtered.isEmpty()) {
            return true;
        }
        return false;

    }

    /**
     * Does nothing before setupViewPager has created the discovery page.
     */
    public void refreshDiscovery() {
        if (discoveryFragment != null) {
            discoveryFragment.resetCards();
        }
    }

    /**
     * Request code 2000 links the profile screen's result codes 2001 to 2004 to onActivityResult.
     */
    public void startProfileActivity(String userId, boolean allowReaction) {

        this.startActivityForResult(ProfileActivity.createIntent(this, userId, allowReaction), 2000);
    }

    /**
     * Request code 3000 makes onActivityResult switch to the conversations page when messaging
     * returns.
     */
    public void startMessagingActivity(final ConversationSummary conversationSummary) {
        this.startActivityForResult(MessagingActivity.getStartIntent(this, conversationSummary), 3000);
    }

    /**
     * Same handler that runs the location timeout.
     */
    @Override
    public Handler getHandler() {
        return this.handler;
    }

    @Override
    public void showLoading() {
        if (this.loadingPanel != null) {
            this.loadingPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (this.loadingPanel != null) {
            this.loadingPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Sets discoveryFragment.openingMessaging when either a true boolean extra under
     * "REACT_USERID" or a profile result code from 2001 to 2004 arrives. The flag is only set
     * here, never cleared.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean navigateToMessage = false;
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("REACT_USERID")) {
                    // Bundle.getBoolean yields false when the key holds some other type.
                    navigateToMessage = bundle.getBoolean("REACT_USERID");
                }
            }

        }

        if (navigateToMessage) {
            this.discoveryFragment.openingMessaging = true;
        }

        // All four profile result codes count the same; other codes leave the flag as read from
        // the extras.
        if (requestCode == 2000) {
            if (resultCode == 2001) {
                navigateToMessage = true;
            } else if (resultCode == 2002) {
                navigateToMessage = true;
            } else if (resultCode == 2003) {
                navigateToMessage = true;
            } else if (resultCode == 2004) {
                navigateToMessage = true;
            }
        }
        if (navigateToMessage) {
            this.discoveryFragment.openingMessaging = true;
        }


        // Returning from messaging always lands on page 1, the conversations page, whatever the
        // result.
        if (requestCode == 3000) {
            if (this.viewPager != null) {
                this.viewPager.setCurrentItem(1);
            }
        }

    }

    /**
     * Back first returns to the discovery tab; only from tab 0 does it fall through to the
     * default, which leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (bottomNavigation.getCurrentItem() != 0) {
            bottomNavigation.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SessionManager.getInstance().navigateAfterLogin(this, false, this.getClass());
        super.onCreate(savedInstanceState);
        // appContext must be set before setupViewPager, because requestLocation reads it for the
        // permission check.
        appContext = getApplicationContext();
        setContentView(R.layout.activity_main);
        // Pages are built before the tab listener is installed, since that listener calls
        // viewPager.setCurrentItem.
        this.setupViewPager();
        getSupportActionBar().hide();

        bottomNavigation = findViewById(R.id.bottom_navigation);
        this.styleBottomNavigation();
        // Styling, then items, then the listener; the items must exist before setCurrentItem
        // below.
        this.setupTabs();

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {

                setSelectedTab(position);

                // Re-tapping the current tab does nothing; a newly chosen tab moves the pager to
                // the same index.
                if (!wasSelected) {
                    {
                        viewPager.setCurrentItem(position);
                    }
                }
                // Returning true accepts the selection so the bar shows the tab as selected.
                return true;
            }
        });


        // Starts on selectedTab, which is 0 here, the discovery page.
        bottomNavigation.setCurrentItem(this.selectedTab);

        this.matchPanel = (RelativeLayout) this.findViewById(R.id.its_a_match_panel_container);
        this.loadingPanel = (RelativeLayout) this.findViewById(R.id.loadingPanel);

        alertDialogBuilder = new AlertDialog.Builder(getApplicationContext());

        // Initializes the mobile ads SDK with the application ID from resources; ads are then
        // loaded from onResume, which runs after onCreate.
        MobileAds.initialize(this, getString(R.string.admob_application_id));

    }

    /**
     * Accepts only the first non-null fix: it is passed to the application's updateLocation, then
     * all updates are removed and the manager is dropped. If updateLocation throws,
     * locationReceived stays false and the listeners stay registered, so a later update is tried
     * again. Any call after an accepted fix only unregisters.
     */
    @Override
    public void onLocationChanged(Location location) {

        if (!locationReceived) {
            if (location != null) {
                try {
                    ((SubApplication) this.getApplication()).updateLocation(location, this.getApplicationContext());
                    locationReceived = true;
                    if (this.locationManager != null) {
                        this.locationManager.removeUpdates(this);
                    }
                    this.locationManager = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            if (this.locationManager != null) {
                this.locationManager.removeUpdates(this);
            }
            this.locationManager = null;
        }
    }

    /**
     * Provider changes only refresh the discovery page's views; no new request is made.
     */
    @Override
    public void onProviderDisabled(String provider) {
        if (this.discoveryFragment != null) {
            this.discoveryFragment.updateViews();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (this.discoveryFragment != null) {
            this.discoveryFragment.updateViews();
        }
    }

    /**
     * Required by LocationListener; status changes are not used.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Walks permissions and grantResults as parallel arrays; a granted fine-location entry for
     * request 1001 starts requestLocation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (requestCode == 1001) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (permission.equals(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        this.requestLocation();
                    }
                }
            }
        }
    }

    /**
     * Stops location updates while the activity is paused; onResume asks again.
     */
    @Override
    public void onPause() {
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
        }
        this.locationManager = null;
        handler.removeCallbacks(locationTimeoutTask);
        super.onPause();
    }


    /**
     * Asks for a location fix again while none has been taken, refreshes the badge once the
     * communication sync reports success, then starts a new ad load every time the screen resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onPause detaches from the socket manager; MATCH and MESSAGE notifications reach this
        // screen again only once it registers on return.
        this.register();
        if (LocationUtils.hasLocationPermission(this)) {
            this.requestLocation();
        }

        CommunicationSyncManager.getInstance().whenSynced(new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void response) {
                updateNotificationBadge();
            }
        });

        this.loadInterstitialAd();


    }

}
