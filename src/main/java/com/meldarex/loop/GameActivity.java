/*
 * Runs the game's single activity. onCreate sets up sound, the game services helper, the store
 * listener and ads, shows the main menu, and creates the core and both scene presenters. Screens
 * are swapped by inflating a layout into setContentView, and the one showing is kept in screen so
 * store and sign-in callbacks touch only the game screen. Screens that need a sign-in set a
 * pending flag on progressManager and start sign-in instead of opening. Every resume asks the
 * store again for user data, purchase updates and prices, which come back through the
 * PurchaseCallback methods.
 */
package com.meldarex.loop;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.appodeal.ads.Appodeal;
import com.google.gson.Gson;
import com.meldarex.loop.ui.GameCoreLayout;
import com.meldarex.loop.ui.GameGlobalLevelSceneView;
import com.meldarex.loop.ui.MyLevelsLayout;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unnamed.AppPreferences;
import unnamed.BarcodeUtils;
import unnamed.DarkModeEntitlement;
import unnamed.GameCorePresenter;
import unnamed.GameMode;
import unnamed.GameServicesHelper;
import unnamed.LevelByIdTask;
import unnamed.LevelRecord;
import unnamed.NoAdsEntitlement;
import unnamed.PurchaseCallback;
import unnamed.PurchaseEventAdapter;
import unnamed.RequestCodeActivity;
import unnamed.ScenePresenterImpl;
import unnamed.SoundManager;

/**
 * The start of the game and the hub that creates its parts, joins them and switches between its
 * screens.
 */
public class GameActivity extends RequestCodeActivity implements PurchaseCallback {

    public static String debugBuildType = "release";
    public static int versionCode;
    public static String simCountry;
    public static int launchCount;
    /**
     * Set on every resume and cleared on destroy only while it still points here, so it names the
     * last instance that came to the front.
     */
    public static GameActivity currentActivity;
    /**
     * onActivityResult opens a picked image as a level only for results carrying this code.
     */
    public static int galleryRequestCode = 1001;
    private static final int storagePermissionRequestCode = 1002;

    /**
     * The store's price of dark mode; empty until the store names one.
     */
    public String darkModePrice = "";
    /**
     * Holds the sign-in state and the pending-screen flags; it is created in onCreate and detached
     * in onDestroy, so it is null before onCreate runs.
     */
    public GameServicesHelper progressManager;
    private View screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the lookup fails, the static versionCode keeps its previous value, which is 0 on
            // a first creation.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        simCountry = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimCountryIso();
        SoundManager.getInstance().init(this);
        progressManager = new GameServicesHelper();
        progressManager.attach(this);
        // Store answers reach this activity through PurchaseEventAdapter, which hands them to the
        // PurchaseCallback methods below.
        PurchasingService.registerListener(getApplicationContext(), new PurchaseEventAdapter(this));
        // Only interstitial ads are set up.
        Appodeal.initialize(this, getString(R.string.appodeal_app_key), Appodeal.INTERSTITIAL);
        // The menu goes up first, so screen is set before any sign-in or store callback tests it.
        showMainMenu();
        // A sign-in loads the saved levels into the scenes' presenters, also while the menu shows.
        GameCorePresenter.getInstance(this);
        ScenePresenterImpl.getPresenter(this, GameMode.LIGHT.ordinal());
        ScenePresenterImpl.getPresenter(this, GameMode.DARK.ordinal());
        progressManager.connectIfEnabled();
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
        SoundManager.getInstance().resumeMusic();
        // Asked on every resume, so a purchase made while the game was in the background is still
        // picked up; false requests only the updates since the last request.
        PurchasingService.getUserData();
        PurchasingService.getPurchaseUpdates(false);
        // Prices for both skus are requested here, and the answer arrives in onProductData.
        Set<String> skus = new HashSet<>();
        skus.add(NoAdsEntitlement.NOADS.getSku());
        skus.add(DarkModeEntitlement.DarkMode.getSku());
        PurchasingService.getProductData(skus);
    }

    @Override
    protected void onPause() {
        // Music is paused before the superclass call and resumed after it in onResume.
        SoundManager.getInstance().pauseMusic();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        progressManager.detach();
        SoundManager.getInstance().release();
        // A newer instance may already have resumed and set currentActivity, so only a reference
        // to this instance is cleared.
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }

    public GameServicesHelper getProgressManager() {
        return progressManager;
    }

    private View show(int layoutId) {
        return show(getLayoutInflater().inflate(layoutId, null));
    }

    /**
     * Every screen change goes through here, so screen always matches the content view; the
     * callbacks test it with instanceof.
     */
    private View show(View view) {
        screen = view;
        setContentView(view);
        return view;
    }

    public void showMainMenu() {
        show(R.layout.game_menu);
    }

    public void showGame() {
        GameCoreLayout layout = (GameCoreLayout) getLayoutInflater().inflate(R.layout.game_core, null);
        // The scenes and the options bar are sized before the layout is attached, where the
        // presenters restore the stored mode.
        layout.layoutScenes();
        show(layout);
    }

    /**
     * These screens need the server's user id, so they wait for sign-in: the pending flag makes
     * GameServicesHelper open the screen once signed in.
     */
    public void showLevelBuilder() {
        if (progressManager.isSignedIn()) {
            show(R.layout.level_builder);
        } else {
            progressManager.pendingLevelBuilder = true;
            progressManager.toggleSignIn();
        }
    }

    public void showGlobalLevels(boolean top5) {
        if (progressManager.isSignedIn()) {
            // show returns the inflated root, and the cast assumes global_levels has a
            // GameGlobalLevelSceneView at its root; top5 turns on level numbers.
            GameGlobalLevelSceneView view = (GameGlobalLevelSceneView) show(R.layout.global_levels);
            view.showLevelNumber = top5;
            view.reportEnabled = true;
        } else {
            // Each list has its own pending flag, so after sign-in the helper can open the list
            // that was asked for.
            if (top5) {
                progressManager.pendingTop5Levels = true;
            } else {
                progressManager.pendingGlobalLevels = true;
            }
            progressManager.toggleSignIn();
        }
    }

    public void showMyLevels() {
        if (progressManager.isSignedIn()) {
            ((MyLevelsLayout) show(R.layout.my_levels)).loadLevels();
        } else {
            progressManager.pendingMyLevels = true;
            progressManager.toggleSignIn();
        }
    }

    /**
     * Unlike the other level screens, scanning needs no sign-in.
     */
    public void showQrLevels() {
        show(R.layout.game_qr_scanning);
    }

    /**
     * Plays one of the player's own levels.
     */
    public void playMyLevel(LevelRecord level) {
        // This path sets standaloneMode; fromNetwork and reportEnabled, which the network paths
        // set, are not set here.
        GameGlobalLevelSceneView view = (GameGlobalLevelSceneView) show(R.layout.global_levels);
        view.standaloneMode = true;
        view.currentLevel = level;
    }

    /**
     * Shows one of the player's own levels solved, ready to share.
     */
    public void showPreviewLevel(LevelRecord level) {
        // Relies on playMyLevel having just set screen to the global-levels view, so the cast
        // below holds.
        playMyLevel(level);
        ((GameGlobalLevelSceneView) screen).needsReload = true;
    }

    /**
     * Runs after every sign-in change: the options bar shows the sign-in state.
     */
    public void onSignInChanged() {
        // Only the game screen holds an optionsView, which is reached through the current screen.
        if (screen instanceof GameCoreLayout) {
            ((GameCoreLayout) screen).optionsView.refreshColors();
        }
    }

    public void purchaseNoAds() {
        // The outcome is not returned; it arrives later through the PurchaseCallback methods.
        PurchasingService.purchase(NoAdsEntitlement.NOADS.getSku());
    }

    public void purchaseDarkMode() {
        PurchasingService.purchase(DarkModeEntitlement.DarkMode.getSku());
    }

    public void requestStoragePermission() {
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, storagePermissionRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the helper first, since sign-in flows also return here; the gallery
        // check runs afterwards in either case.
        progressManager.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data does nothing.
        if (requestCode == galleryRequestCode && resultCode == RESULT_OK && data != null) {
            openLevelFromImage(data);
        }
    }

    /**
     * Reads the level code from the picked image and plays that level.
     */
    private void openLevelFromImage(Intent data) {
        Bitmap image = null;
        // try-with-resources closes the stream; a failing open or decode lands in the catch, and
        // image stays null.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            image = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        // An image that could not be read is treated like one without a level code: both end with
        // levelId -1 and the toast.
        int levelId = image == null ? -1 : BarcodeUtils.readBarcodeId(image);
        if (levelId == -1) {
            Toast.makeText(this, R.string.qr_no_level_code, Toast.LENGTH_SHORT).show();
            return;
        }
        // The lookup runs as a task, and onTaskCompleted receives the reply text.
        new LevelByIdTask(this, levelId) {
            @Override
            public void onTaskCompleted(String result) {
                try {
                    // The reply holds the level record, then an object with its creator's id.
                    LevelRecord level = new Gson().fromJson(new JSONArray(result).get(0).toString(), LevelRecord.class);
                    // The level is shown as a network level that can be reported, the same as the
                    // global list.
                    GameGlobalLevelSceneView view = (GameGlobalLevelSceneView) show(R.layout.global_levels);
                    view.fromNetwork = true;
                    view.reportEnabled = true;
                    view.currentLevel = level;
                } catch (JSONException e) {
                    // A reply that is not a JSON array is shown to the player as it came.
                    Toast.makeText(GameActivity.this, result, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public void onUserAvailable(String userId, String marketplace) {
    }

    @Override
    public void onProductData(Map<String, Product> productData) {
        // Only the dark-mode product is read from the answer, and a missing entry leaves
        // darkModePrice as it was.
        Product darkMode = productData.get(DarkModeEntitlement.DarkMode.getSku());
        if (darkMode != null) {
            darkModePrice = darkMode.getPrice();
            // The dark presenter is told only while the game screen is up; otherwise the price
            // waits in darkModePrice.
            if (screen instanceof GameCoreLayout) {
                ScenePresenterImpl.getPresenter(GameMode.DARK).updateDarkModePrice();
            }
        }
    }

    @Override
    public void onUnavailableSkus(Set<String> skus) {
    }

    @Override
    public void onComplete() {
    }

    /**
     * Saves the entitlement the receipt's sku resolves to; the game screen follows a new one.
     */
    @Override
    public void onPurchase(String requestId, Receipt receipt, UserData userData) {
        AppPreferences preferences = AppPreferences.getInstance(this);
        boolean changed = false;
        // Each entitlement is checked on its own, so every receipt goes through both checks, and a
        // sku that matches neither changes nothing.
        if (NoAdsEntitlement.fromSkuAndMarketplace(receipt.getSku(), userData.getMarketplace()) != null
                && !preferences.isRemoveAdsPurchased()) {
            preferences.setRemoveAdsPurchased(true);
            changed = true;
        }
        if (DarkModeEntitlement.fromSkuAndMarketplace(receipt.getSku(), userData.getMarketplace()) != null
                && !preferences.isDarkModePurchased()) {
            preferences.setDarkModePurchased(true);
            changed = true;
        }
        // On other screens only the preference is saved.
        if (changed && screen instanceof GameCoreLayout) {
            GameCoreLayout layout = (GameCoreLayout) screen;
            // The ad layout is updated first, then the colours, and then the dark scene reloads
            // with the purchase already saved.
            layout.optionsView.updateLayoutForAds();
            layout.optionsView.refreshColors();
            ScenePresenterImpl.getPresenter(GameMode.DARK).loadLevelView(true, false);
        }
    }

    @Override
    public void onPurchaseFailed(String sku) {
    }
}
