package com.tech.best.ringtones2016;

import com.tech.best.request.RURL;

import org.junit.After;
import org.junit.Before;

import java.io.File;

import ringserver.RingtoneServer;

/**
 * Starts the server stand-in on this machine and points the app at it, as a run does: after the
 * application has started and before MainActivity does.
 */
public abstract class ServerTestBase extends AppTestBase {
    protected RingtoneServer server;

    protected File data() {
        return new File("stubs/server/data");
    }

    @Before
    public void startServer() throws Exception {
        server = new RingtoneServer(0, data());
        RURL.newInstance(url("api/"), url("storage/"), "en_US", "test-device");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected String url(String path) {
        return "http://localhost:" + server.port() + "/" + path;
    }
}
