/*
 * Checks that Base64Codec.encode matches the JDK's standard Base64 encoder and that decode gives
 * back the same bytes. It also checks that decode returns null for the two malformed strings.
 */
package com.sy.check.plugin.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class Base64CodecTest {
    @Test
    public void roundTripsBytesAndRejectsMalformedText() {
        byte[] data = {0, 1, 2, (byte) 0xfe, (byte) 0xff, 'a'};
        String text = Base64Codec.encode(data);
        assertEquals(java.util.Base64.getEncoder().encodeToString(data), text);
        assertArrayEquals(data, Base64Codec.decode(text));
        assertNull(Base64Codec.decode("abc"));
        assertNull(Base64Codec.decode("ab=cdefg"));
    }
}
