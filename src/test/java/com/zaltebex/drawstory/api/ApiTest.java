/*
 * Signs one device in against the local GameServer. It then checks that the app stored a player
 * marked as the user, with the same id as the session's player id.
 */
package com.zaltebex.drawstory.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zaltebex.drawstory.DrawStoryTestRunner;
import com.zaltebex.drawstory.TestSupport;
import com.zaltebex.drawstory.model.entities.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(DrawStoryTestRunner.class)
public class ApiTest {

    @Test
    public void signInStoresThePlayer() throws Exception {
        Player player = TestSupport.signIn("api-device-1");

        assertNotNull(player);
        assertTrue(player.getIsUser());
        assertEquals(TestSupport.playerId(), player.getId().longValue());
    }
}
