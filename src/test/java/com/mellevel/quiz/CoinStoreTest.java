/*
 * Tests the coin store against the test server. It lists two products with the larger count first.
 * A purchase credits coins on the server and locally only after a paid purchase is recorded, and
 * is consumed afterwards. Purchases still owned at startup are validated and credited by
 * PurchaseService.
 */
package com.mellevel.quiz;

import android.widget.ListView;
import android.widget.TextView;

import com.mellevel.quiz.billing.IabHelper;
import com.mellevel.quiz.billing.Inventory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class CoinStoreTest extends QuizHost {

    private int coins() {
        // Reads the balance the server holds for the user id the app saved in preferences.
        return server.users.get(prefs.getString("user_id", null)).coins;
    }

    private String row(ListView list, int i, int id) {
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    private boolean owned(String sku) {
        // The one-element array lets the callback hand back its result. It is read straight after
        // the call, so this relies on the callback having run before the query returns.
        Inventory[] inv = new Inventory[1];
        new IabHelper(app, "").queryInventoryAsync((result, i) -> inv[0] = i);
        return inv[0].hasPurchase(sku);
    }

    @Test
    public void storeListsProductsLargestFirstAndCreditsOnlyPaidPurchases() throws Exception {
        ((ListView) home().findViewById(R.id.menu_items_list)).performItemClick(null, 1, 1);
        PremiumActivity store = next(PremiumActivity.class);
        ListView list = store.findViewById(R.id.premium_list);
        // Waits for both rows and a price of "0" on the first, so the rows are complete before
        // they are read.
        waitFor(() -> list.getChildCount() == 2 && "0".equals(row(list, 0, R.id.price_text)));
        assertEquals("500", row(list, 0, R.id.count_text));
        assertEquals("A chest of 500 coins", row(list, 0, R.id.description_text));
        assertEquals("100", row(list, 1, R.id.count_text));

        // With no paid purchase recorded, the buy attempt ends with no purchase in progress and no
        // coins.
        list.getChildAt(0).findViewById(R.id.buy_button).performClick();
        assertFalse(PremiumActivity.isPurchasing);
        assertEquals(0, coins());

        IabHelper.recordPaidPurchase("coins_500");
        list.getChildAt(0).findViewById(R.id.buy_button).performClick();
        // A successful buy shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        waitFor(() -> !PremiumActivity.isPurchasing);
        assertEquals(500, coins());
        assertEquals(500, prefs.getInt("coins_count", 0));
        // The credited item is no longer in the inventory, so it was consumed after the coins were
        // added.
        assertFalse(owned("coins_500"));
    }

    @Test
    public void purchaseServiceValidatesOwnedPurchasesAtStart() throws Exception {
        firstStart();
        IabHelper.recordPaidPurchase("coins_100");
        // The prelaunch screen is opened before the purchase service runs; the test then waits for
        // the item to leave the inventory.
        Robolectric.buildActivity(PrelaunchActivity.class).setup();
        runService(PurchaseService.class);
        waitFor(() -> !owned("coins_100"));
        assertEquals(100, coins());
        assertEquals(100, prefs.getInt("coins_count", 0));
    }
}
