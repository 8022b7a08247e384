/*
 * Builds the three menus with a recording A5Community on a Robolectric activity and checks, for
 * each in turn, its icon path, that the icon decodes 128 pixels wide, that repeated getResource
 * calls give the same Bitmap, and that its command calls the matching game method.
 */
package com.brivotor.lib.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brivotor.lib.community.A5Community;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The three menus give their icon and call the game's A5Community. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void eachMenuGivesItsIconAndCallsTheGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<String>();
        A5Community community = new A5Community() {
            public void gotoCommunity() {
                calls.add("community");
            }

            public void gotoMoreGames() {
                calls.add("moreGames");
            }

            public void gotoRecommend() {
                calls.add("recommend");
            }
        };
        A5Menu[] menus = { new A5CommunityMenu(activity, community), new A5MoreGamesMenu(activity, community),
                new A5RecommendMenu(activity, community) };
        String[] paths = { "a5res/a5_menu_community.png", "a5res/a5_menu_more_games.png", "a5res/a5_menu_recommend.png" };
        for (int i = 0; i < menus.length; i++) {
            assertEquals(paths[i], menus[i].getResPath());
            assertEquals(128, menus[i].getResource().getWidth());
            // Identity, not equality: the test requires each menu to hand back one kept bitmap
            // rather than decode it per call.
            assertTrue(menus[i].getResource() == menus[i].getResource());
            menus[i].getCmd().action();
        }
        // The exact order shows each command calls only its own method, once.
        assertEquals(List.of("community", "moreGames", "recommend"), calls);
    }
}
