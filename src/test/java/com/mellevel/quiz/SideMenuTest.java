/*
 * Tests that each side-menu entry on Home starts the expected screen. choose passes the row view
 * the adapter builds, as a real tap would, and each choice is followed by next so its started
 * intent is consumed before the following tap.
 */
package com.mellevel.quiz;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SideMenuTest extends QuizHost {

    static void choose(Activity screen, int position) {
        ListView menu = (ListView) screen.findViewById(R.id.menu_items_list);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        HomeActivity home = home();
        // Home's menu must hold seven entries.
        assertEquals(7, ((ListView) home.findViewById(R.id.menu_items_list)).getCount());
        choose(home, 0);
        next(HomeActivity.class);
        choose(home, 1);
        next(PremiumActivity.class);
        choose(home, 2);
        next(LeaderBoardActivity.class);
        assertTrue(prefs.contains("first_time"));
        choose(home, 3);
        // Choosing entry 3 removes the first_time preference before the user guide starts.
        assertFalse(prefs.contains("first_time"));
        next(UserGuideActivity.class);
        choose(home, 4);
        next(AboutQuizActivity.class);
        choose(home, 6);
        next(CouponCodesActivity.class);
        // entry 5, Facebook login, opens no screen of the app: ExtrasTest
    }
}
