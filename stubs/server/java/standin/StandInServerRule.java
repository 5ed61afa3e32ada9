/*
 * JUnit rule of the stand-in server (StandInServer): starts it before each test and stops it
 * after, so each test sees the data as shipped and only its own requests. Use it as an instance
 * rule (Robolectric runs instance rules inside its sandbox):
 *     @Rule public StandInServerRule server = new StandInServerRule();
 */
package standin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

public class StandInServerRule extends ExternalResource {

    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = new StandInServer(new File(StandInServer.ROOT));
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs the main looper, where Volley and the app's handlers deliver their results, until done
     * holds; fails after 10 s.
     */
    public void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("no answer from the stand-in server within 10 s");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The requests the server received on this path during the test, oldest first. */
    public List<StandInServer.Received> received(String path) {
        return server.received(path);
    }
}
