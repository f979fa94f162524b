/*
 * Runs under Robolectric to check the service rules: how PurchaseEventAdapter passes each response
 * status to a PurchaseCallback, entitlement lookup by SKU and marketplace, IntByteConverter's byte
 * layout, how GameServicesHelper.resolveSnapshot handles opened and conflicting saves, and how
 * GameCoreLayout rotates its cross-promotion slots. Tests that need the server start GameServer
 * themselves, and tearDown stops it after each test so the next one gets empty data and a free
 * port. The helpers signedIn, open and save prepare the snapshot tests; save opens a snapshot
 * before writing into it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.google.android.gms.games.snapshot.Snapshot;
import com.meldarex.loop.GameActivity;
import com.meldarex.loop.UiDriver;
import com.meldarex.loop.server.GameServer;
import com.meldarex.loop.ui.GameCoreLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rules the services rest on: PurchaseEventAdapter's status branches, the entitlement
 * lookups, the saved games' byte layout, resolveSnapshot's branches and the cross-promotion slot
 * choice.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    @After
    public void tearDown() {
        // stop() does nothing when no server is running, so it is also safe after tests that never
        // start one.
        GameServer.stop();
    }

    @Test
    public void purchaseEventAdapterHandsOnOnlyWhatEachStatusCalls() {
        // Each callback is recorded as text, so the final assertion checks both which callbacks
        // fire and in what order.
        List<String> calls = new ArrayList<>();
        PurchaseEventAdapter adapter = new PurchaseEventAdapter(new PurchaseCallback() {
            public void onUserAvailable(String userId, String marketplace) {
                calls.add("user " + userId);
            }

            public void onProductData(Map<String, Product> productData) {
                calls.add("products " + productData.keySet());
            }

            public void onUnavailableSkus(Set<String> skus) {
                calls.add("unavailable " + skus);
            }

            public void onComplete() {
                calls.add("complete");
            }

            public void onPurchase(String requestId, Receipt receipt, UserData userData) {
                calls.add("purchase " + receipt.getSku());
            }

            public void onPurchaseFailed(String sku) {
                calls.add("failed " + sku);
            }
        });
        // Responses are sent in a fixed order, and every PurchaseResponse status is sent once with
        // the same receipt. The expected list therefore pins down what each status calls. Its
        // second entry shows that a FAILED user response still calls onUserAvailable, with a null
        // id.
        RequestId id = new RequestId("r");
        UserData user = new UserData("u", "US");
        Receipt receipt = new Receipt("receipt", "sku");
        adapter.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, user));
        adapter.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.FAILED, null));
        adapter.onProductDataResponse(new ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL,
                Map.of("sku", new Product("sku", "1 $")), Set.of("gone")));
        adapter.onProductDataResponse(new ProductDataResponse(id, ProductDataResponse.RequestStatus.FAILED, Map.of(), Set.of()));
        adapter.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                user, Set.of(receipt), false));
        adapter.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.FAILED,
                user, Set.of(), false));
        for (PurchaseResponse.RequestStatus status : PurchaseResponse.RequestStatus.values()) {
            adapter.onPurchaseResponse(new PurchaseResponse(id, status, user, receipt));
        }
        assertEquals(List.of("user u", "user null", "products [sku]", "unavailable [gone]", "complete",
                "user u", "purchase sku", "complete",
                "user u", "purchase sku", "complete", "failed sku", "unavailable [sku]", "failed sku"), calls);
    }

    @Test
    public void theSharedSkuResolvesToBothEntitlementsInTheirMarketplaceOnly() {
        // Both entitlements share one SKU. A null marketplace still finds DarkMode. An upper-cased
        // SKU and a null SKU both give null, so the SKU must match exactly.
        String sku = DarkModeEntitlement.DarkMode.getSku();
        assertSame(NoAdsEntitlement.NOADS, NoAdsEntitlement.fromSkuAndMarketplace(sku, "us"));
        assertSame(DarkModeEntitlement.DarkMode, DarkModeEntitlement.fromSkuAndMarketplace(sku, null));
        assertNull(NoAdsEntitlement.fromSkuAndMarketplace(sku, "DE"));
        assertNull(DarkModeEntitlement.fromSkuAndMarketplace(sku.toUpperCase(), "US"));
        assertNull(DarkModeEntitlement.fromSkuAndMarketplace(null, "US"));
    }

    @Test
    public void aSavedLevelIsFourBigEndianBytes() {
        // 258 is 1 × 256 + 2, so the bytes are 0, 0, 1, 2 with the most significant byte first.
        // fromBytes reads the first four bytes and ignores the trailing 9.
        assertArrayEquals(new byte[]{0, 0, 1, 2}, IntByteConverter.toBytes(258));
        assertEquals(Integer.valueOf(258), IntByteConverter.fromBytes(new byte[]{0, 0, 1, 2, 9}));
        assertNull(IntByteConverter.fromBytes(new byte[0])); // a saved game made empty on first open
    }

    @Test
    public void resolveSnapshotTakesAnOpenedOneAndOfAConflictTheHigherLevel() {
        GameServicesHelper helper = signedIn();
        Snapshot opened = new Snapshot("LIGHT", IntByteConverter.toBytes(3));
        // Status 0 and status 4002 both return the opened snapshot itself, while STATUS_NOT_FOUND
        // with no snapshot gives null.
        assertSame(opened, helper.resolveSnapshot(new SnapshotResults.OpenSnapshotResult(0, opened, null, null), 0));
        assertSame(opened, helper.resolveSnapshot(new SnapshotResults.OpenSnapshotResult(4002, opened, null, null), 0));
        assertNull(helper.resolveSnapshot(new SnapshotResults.OpenSnapshotResult(SnapshotResults.STATUS_NOT_FOUND, null, null, null), 0));

        // LIGHT was saved at 12 against a conflicting 15, and the resolved snapshot holds 15. DARK
        // was saved at 12 against 9, and it keeps 12, which is also what Games then stores. In
        // both cases the higher level wins.
        save(helper, "LIGHT", 12);
        Games.setSnapshotConflict("LIGHT", IntByteConverter.toBytes(15));
        assertArrayEquals(IntByteConverter.toBytes(15), helper.resolveSnapshot(open(helper, "LIGHT"), 0).getSnapshotContents().readFully());
        save(helper, "DARK", 12);
        Games.setSnapshotConflict("DARK", IntByteConverter.toBytes(9));
        assertArrayEquals(IntByteConverter.toBytes(12), helper.resolveSnapshot(open(helper, "DARK"), 0).getSnapshotContents().readFully());
        assertArrayEquals(IntByteConverter.toBytes(12), Games.getSnapshotData("DARK"));
    }

    @Test
    public void aConflictWithANewEmptySavedGameIsReportedToTheServerAndGivesNull() throws Exception {
        // The server must run first so that it can record the error report. The report is checked
        // through await because it may arrive after resolveSnapshot returns.
        GameServer.start();
        GameServicesHelper helper = signedIn();
        Games.setSnapshotConflict("LIGHT", IntByteConverter.toBytes(4));
        assertNull(helper.resolveSnapshot(open(helper, "LIGHT"), 0));
        UiDriver.await(() -> GameServer.requestsForTest().stream()
                .anyMatch(request -> request.startsWith("/saveProgressError?") && request.contains("processSnapshotOpenResult")));
    }

    /**
     * Counts "2:1": the first slot is shown twice, then the second once, then the first again.
     */
    @Test
    public void crossPromotionSlotsTakeTurnsByTheirCountsAndStartOverAfterTheLast() throws Exception {
        GameServer.start();
        UiDriver.levelPrefs().edit().putInt("current_level", 21).commit();
        GameActivity activity = UiDriver.start();
        GameCoreLayout core = UiDriver.play(activity);
        // The test waits until an ad is showing before it changes the cross-promotion settings.
        UiDriver.await(() -> core.adShowing);
        AppPreferences prefs = AppPreferences.getInstance(activity);
        // "2:1" sets the slot counts, and "!:!" separates the two slot URLs, first and second.
        prefs.setCrossPromoConf("2:1");
        prefs.setCrossPromoUrlConf("first!:!second");
        List<String> shown = new ArrayList<>();
        // The counts 2:1 make a cycle of three. A displayed count of 0 shows first and leaves 1; 1
        // shows first and leaves 2; 2 shows second and leaves 3; 3 is past the last slot, so the
        // cycle starts over with first and leaves 1. The last-displayed value is reset on each
        // pass so that passes do not affect one another.
        for (int count = 0; count <= 3; count++) {
            prefs.setCrossPromoDisplayedCount(count);
            prefs.setLastCrossPromoDisplayed(0);
            // Keeping the old adView means the wait below ends only once checkCrossPromo has put a
            // new view in place.
            Object before = UiDriver.field(core, "adView");
            core.checkCrossPromo();
            UiDriver.await(() -> UiDriver.field(core, "adView") != before);
            // Records the shown URL and the count left afterwards, for example "first 1".
            shown.add(UiDriver.field(UiDriver.field(core, "adView"), "url") + " " + prefs.getCrossPromoDisplayedCount());
        }
        assertEquals(List.of("first 1", "first 2", "second 3", "first 1"), shown);
    }

    private static GameServicesHelper signedIn() {
        // The test resets, marks the API as connected, and only then launches, so the helper comes
        // from a new activity that sees the connected flag.
        UiDriver.reset();
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setApiConnected(true);
        return UiDriver.launch().getProgressManager();
    }

    private static SnapshotResults.OpenSnapshotResult open(GameServicesHelper helper, String name) {
        return Games.Snapshots.open(helper.getApiClient(), name, true).await();
    }

    private static void save(GameServicesHelper helper, String name, int level) {
        // Writes the level as four bytes into a freshly opened snapshot and commits it with an
        // empty metadata change.
        Snapshot snapshot = open(helper, name).getSnapshot();
        snapshot.getSnapshotContents().writeBytes(IntByteConverter.toBytes(level));
        Games.Snapshots.commitAndClose(helper.getApiClient(), snapshot, new SnapshotMetadataChange.Builder().build());
    }
}
