// Stand-in for the game's patch and sub-package download servers: each file is generated from the
// name asked for (?name=...), so a test can tell what was saved. A name ending in a size ("map-300k")
// asks for a file of that many KB, sent at 100 KB a second as over a slow line.
package stubserver;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ShellRoutes {
    static final String PATCH = "/download/patch";
    static final String SUBPACK = "/download/subpack";
    private static final Pattern SIZED = Pattern.compile(".*-(\\d+)k");
    private static final int CHUNK = 10 * 1024;

    private ShellRoutes() {
    }

    static void register() {
        StubServer.route(PATCH, ShellRoutes::file);
        StubServer.route(SUBPACK, ShellRoutes::file);
    }

    /** Line i of the file for name n is "n:i"; the name's length sets the count (at least 1000), or its size. */
    static String file(StubServer.Request request) throws Exception {
        String name = request.param("name");
        if (name.isEmpty()) throw new StubServer.Refusal(404, "no such file");
        Matcher sized = SIZED.matcher(name);
        long size = sized.matches() ? Long.parseLong(sized.group(1)) * 1024 : 0;
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < 1000 + name.length() || body.length() < size; i++) body.append(name).append(':').append(i).append('\n');
        if (size == 0) return body.toString();
        byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
        request.exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = request.exchange.getResponseBody()) {
            for (int at = 0; at < out.length; at += CHUNK) {
                stream.write(out, at, Math.min(CHUNK, out.length - at));
                stream.flush();
                Thread.sleep(100);
            }
        }
        return null;
    }
}
