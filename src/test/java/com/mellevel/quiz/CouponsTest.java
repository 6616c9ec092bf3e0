/*
 * Tests coupon entry against the test server. A good code adds 100 coins and shows a success
 * dialog that leads home. A reused, unknown or expired code shows its own error and credits
 * nothing. Blank input only toasts. A server error without a code shows the server's message.
 */
package com.mellevel.quiz;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CouponsTest extends QuizHost {

    /**
     * Position 6 is the seventh menu row.
     */
    private CouponCodesActivity coupons() throws InterruptedException {
        ((ListView) home().findViewById(R.id.menu_items_list)).performItemClick(null, 6, 6);
        return next(CouponCodesActivity.class);
    }

    private Dialog apply(CouponCodesActivity screen, String code) throws InterruptedException {
        // The dialog before the tap is kept so the wait ends only when a different one appears,
        // which returns the dialog this code produced even if older ones exist.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) screen.findViewById(R.id.coupon_code)).setText(code);
        screen.findViewById(R.id.text_Apply).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private int coins() {
        return server.users.get(prefs.getString("user_id", null)).coins;
    }

    @Test
    public void goodCodeAddsCoinsAndShowsSuccess() throws Exception {
        Dialog dialog = apply(coupons(), "WELCOME100");
        assertEquals("Congratulations!!", text(dialog, R.id.textView1));
        assertEquals("100 coins added to your account.", text(dialog, R.id.textView3));
        assertEquals(100, coins());
        assertEquals(100, prefs.getInt("coins_count", 0));
        // Closing the success dialog opens the home screen.
        dialog.findViewById(R.id.imageView2).performClick();
        next(HomeActivity.class);
    }

    @Test
    public void usedWrongExpiredAndEmptyCodesShowTheirErrors() throws Exception {
        CouponCodesActivity screen = coupons();
        // The first apply spends the code, so the first error case below meets it as already used;
        // cancel clears that success dialog.
        apply(screen, "WELCOME100").cancel();
        // Each pair is a code and the error text expected for it: reuse, unknown code, expired
        // code.
        String[][] cases = {{"WELCOME100", "You have already used this coupon code"},
                {"NOSUCH", "This coupon code is not valid"}, {"SPRING50", "This coupon code has expired"}};
        for (String[] c : cases) {
            Dialog dialog = apply(screen, c[0]);
            assertEquals("Oops!!", text(dialog, R.id.textView1));
            assertEquals(c[1], text(dialog, R.id.textView2));
            dialog.findViewById(R.id.imageView2).performClick();
            // The close image only dismisses the error dialog.
            assertFalse(dialog.isShowing());
        }
        // Still 100 after three rejected codes, so failures credit nothing.
        assertEquals(100, coins());
        // Unlike the success dialog, closing an error dialog starts no activity.
        assertNull(shadowOf(app).peekNextStartedActivity());

        Dialog last = ShadowDialog.getLatestDialog();
        ((EditText) screen.findViewById(R.id.coupon_code)).setText("  ");
        screen.findViewById(R.id.text_Apply).performClick();
        assertEquals("Please enter coupon code", ShadowToast.getTextOfLatestToast());
        idle(500);
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anErrorWithoutACodeShowsTheServersMessage() throws Exception {
        CouponCodesActivity screen = coupons();
        // Overriding the reply for this endpoint makes the server answer status 0 with only an
        // error text, which the dialog shows in place of a code-specific message.
        server.replies.put("ProcessCoupon.jsp", "{\"status\":0,\"error\":\"Coupons are paused\"}");
        Dialog dialog = apply(screen, "WELCOME100");
        assertEquals("Oops!!", text(dialog, R.id.textView1));
        assertEquals("Coupons are paused", text(dialog, R.id.textView2));
    }
}
