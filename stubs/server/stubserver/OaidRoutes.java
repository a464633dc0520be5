// Stand-in for the OAID certificate server: the certificate for ?pkg= is
// "pkg:sha256(msa-oaid-cert:pkg)", which the MSA stand-in's InitCert checks the same way.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

final class OaidRoutes {
    static final String CERT = "/oaid/cert";

    private OaidRoutes() {
    }

    static void register() {
        StubServer.route(CERT, request -> {
            String pkg = request.params.getOrDefault("pkg", "");
            if (pkg.isEmpty()) throw new StubServer.Refusal(400, "no package");
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(("msa-oaid-cert:" + pkg).getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return pkg + ":" + sb;
        });
    }
}
