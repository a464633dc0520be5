// Stand-in for the SDK server's share endpoints (share config, share intent and click reports),
// answering from what the request carries.
package stubserver;

final class ShareRoutes {
    private ShareRoutes() {
    }

    static void register() {
        // Sharing is on for a game that names its project; the package asking is the one allowed.
        StubServer.route("/api/share/config", request -> {
            String appId = request.param("developAppId");
            String pkg = request.param("packageName");
            if (pkg.isEmpty()) throw new StubServer.Refusal(400, "{\"code\":400,\"msg\":\"packageName missing\"}");
            return "{\"code\":0,\"msg\":\"ok\",\"data\":{\"status\":" + (appId.isEmpty() ? 0 : 1)
                    + ",\"wxStatus\":true,\"qqStatus\":true,\"packageName\":\"" + pkg
                    + "\",\"qrcode\":\"http://localhost:" + StubServer.HTTP_PORT + "/api/share/qrcode/" + appId + ".png\"}}";
        });
        // No shareSourceType: the popup opened (intent); "1".."5": the button tapped (click).
        StubServer.route("/api/share/report", request -> {
            String source = request.params.get("shareSourceType");
            if (source != null && !source.matches("[1-5]")) {
                throw new StubServer.Refusal(400, "{\"code\":400,\"msg\":\"bad shareSourceType\"}");
            }
            return "{\"code\":0,\"msg\":\"ok\",\"data\":{\"report\":\"" + (source == null ? "intent" : "click")
                    + "\"}}";
        });
    }
}
