/*
 * Tests UserSession.handleLogin with LoginOnlineResponse objects that Gson builds from JSON, so
 * the session gets the shape of a login answer without any network call. Both tests share the
 * singleton session, so each one sets the state it checks first.
 */
package com.duowan.zaltalix.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.duowan.mcbox.zaltalix.StandIns;
import com.duowan.zaltalix.core.retrofit.model.LoginOnlineResponse;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** How a login answer becomes the session the connection starts from. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    @BeforeClass
    public static void servers() throws IOException {
        StandIns.start();
    }

    /**
     * Builds code 200, the given uid, the token "t" plus uid (1000000005 gives "t1000000005") and
     * activate 1. The servers text is pasted in raw, so callers pass a JSON array.
     */
    private static LoginOnlineResponse answer(long uid, String servers) {
        return new Gson().fromJson("{\"code\":200,\"uid\":" + uid + ",\"token\":\"t" + uid + "\",\"activate\":1,"
                + "\"gameServers\":" + servers + "}", LoginOnlineResponse.class);
    }

    @Test
    public void loginKeepsTheFirstGameServerAsGateAndAnEmptyListKeepsTheOldOne() {
        UserSession session = UserSession.getInstance();
        // Of the two servers, at ports 3014 and 4000, only the first becomes the gate.
        session.handleLogin(answer(1000000005L, "[{\"ip\":\"127.0.0.1\",\"port\":3014},{\"ip\":\"127.0.0.1\",\"port\":4000}]"));
        assertEquals("127.0.0.1", session.getGateHost());
        assertEquals(3014, session.getGatePort());
        assertTrue(session.isConnectable());

        // An empty server list leaves the gate at 3014, while the token is still taken from the
        // new answer.
        session.handleLogin(answer(1000000005L, "[]"));
        assertEquals(3014, session.getGatePort());
        assertEquals("t1000000005", session.getPomeloToken());
    }

    @Test
    public void onlyIdsAboveTheVisitorBaseAreVisitors() {
        UserSession session = UserSession.getInstance();
        // 1000000000 is not a visitor and 1000000001 is, so only ids strictly above that number
        // count.
        session.handleLogin(answer(1000000000L, "[{\"ip\":\"127.0.0.1\",\"port\":3014}]"));
        assertFalse(session.isVisitor());
        session.handleLogin(answer(1000000001L, "[{\"ip\":\"127.0.0.1\",\"port\":3014}]"));
        assertTrue(session.isVisitor());

        // After logout the session can no longer connect.
        session.logout();
        assertFalse(session.isConnectable());
    }
}
