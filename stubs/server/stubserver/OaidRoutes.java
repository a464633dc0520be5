// Stand-in for the OAID certificate server: the certificate for ?pkg= is
// "pkg:sha256(msa-oaid-cert:pkg)", which the MSA stand-in's InitCert checks the same way.
package stubserver;

final class OaidRoutes {
    static final String CERT = "/oaid/cert";

    private OaidRoutes() {
    }

    static void register() {
        StubServer.route(CERT, request -> {
            String pkg = request.param("pkg");
            if (pkg.isEmpty()) throw new StubServer.Refusal(400, "no package");
            return pkg + ":" + StubServer.hex("SHA-256", "msa-oaid-cert:" + pkg);
        });
    }
}
