package testsupport;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.rules.ExternalResource;

/** Keeps what a test prints (the Unity stand-in's messages among it), still passing it on to the console. */
public class Printed extends ExternalResource {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Override
    protected void before() throws Exception {
        stdout = System.out;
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
}
