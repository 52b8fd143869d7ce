/*
 * Checks that SignatureVerifier refuses a signature made of fixed filler bytes, which the
 * certificate's key did not produce, over a small JSON payload.
 */
package io.rollout.security;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Base64;

import static org.junit.jupiter.api.Assertions.assertFalse;

class SignatureVerifierTest {
    @Test
    void aSignatureTheCertificatesKeyDidNotMakeIsRefused() throws Exception {
        byte[] signature = new byte[256];
        Arrays.fill(signature, (byte) 1);
        assertFalse(new SignatureVerifier().verifySigning("{\"flags\": []}", Base64.getEncoder().encodeToString(signature)));
    }
}
