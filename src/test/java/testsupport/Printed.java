/*
 * Captures everything written to System.out while a test runs and still passes each byte on to the
 * original stream. It also offers readers for that capture and a polling helper that runs the main
 * looper.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/** Keeps what a test prints (the Unity stand-in's messages among it), still passing it on to the console. */
public class Printed extends ExternalResource {
    /**
     * The buffer is guarded by its own monitor because bytes may be written from several threads
     * while text() reads it.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Override
    protected void before() throws Exception {
        stdout = System.out;
        // Each byte goes to the console first and then to the buffer. The stream flushes
        // automatically and encodes as UTF-8, which matches the decoding in text().
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                synchronized (out) {
                    out.write(b);
                }
            }
        }, true, "UTF-8"));
    }

    @Override
    protected void after() {
        System.setOut(stdout);
    }

    public String text() {
        synchronized (out) {
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The last message Unity's SdkGameObject got for a method, or null. */
    public String unity(String method) {
        // The message is taken from the last occurrence of the key, up to the next ")\n". For
        // example, printing "[unity] SdkGameObject.onInitResult({…})" gives back "{…}".
        String key = "[unity] SdkGameObject." + method + "(";
        String all = text();
        int at = all.lastIndexOf(key);
        return at < 0 ? null : all.substring(at + key.length(), all.indexOf(")\n", at));
    }

    /** Runs the main looper until done holds; false when it still doesn't after about 20 s. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Each of the 300 rounds advances the looper by 50 ms of looper time and then sleeps 20 ms
        // of real time, which lets work on other threads move forward.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
