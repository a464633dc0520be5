// Stand-in for the game's patch and sub-package download servers: each file is generated from the
// name asked for (?name=...), so a test can tell what was saved.
package stubserver;

final class ShellRoutes {
    static final String PATCH = "/download/patch";
    static final String SUBPACK = "/download/subpack";

    private ShellRoutes() {
    }

    static void register() {
        StubServer.route(PATCH, ShellRoutes::file);
        StubServer.route(SUBPACK, ShellRoutes::file);
    }

    /** Line i of the file for name n is "n:i"; the name's length sets the count (at least 1000). */
    static String file(StubServer.Request request) throws Exception {
        String name = request.params.getOrDefault("name", "");
        if (name.isEmpty()) throw new StubServer.Refusal(404, "no such file");
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < 1000 + name.length(); i++) body.append(name).append(':').append(i).append('\n');
        return body.toString();
    }
}
