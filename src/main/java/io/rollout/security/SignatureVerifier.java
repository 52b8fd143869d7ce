/*
 * Checks an RSA signature over a text payload against the public key of a certificate embedded in
 * the code. verifySigning Base64-decodes the certificate, parses it as X.509 and takes its public
 * key. It then runs SHA256withRSA verification over the content bytes and returns whether the
 * decoded signature matches. The certificate is parsed again on every call; nothing is cached.
 */
package io.rollout.security;

import io.rollout.utils.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;

public class SignatureVerifier {
    /**
     * JCA algorithm name for RSA signatures over a SHA-256 digest.
     */
    private static final String SIGNING_ALGORITHM = "SHA256withRSA";

    public boolean verifySigning(final String content, final String signature) throws NoSuchAlgorithmException, IOException, InvalidKeySpecException, InvalidKeyException, SignatureException, CertificateException {
        KeyFactory.getInstance("RSA");
        String signingCert = "MIIDWDCCAkACCQDR039HDUMyzTANBgkqhkiG9w0BAQUFADBuMQswCQYDVQQHEwJjYTETMBEGA1UECh" +
                "MKcm9sbG91dC5pbzERMA8GA1UECxMIc2VjdXJpdHkxFzAVBgNVBAMTDnd3dy5yb2xsb3V0LmlvMR4wHA" +
                "YJKoZIhvcNAQkBFg9leWFsQHJvbGxvdXQuaW8wHhcNMTQwODE4MDkzNjAyWhcNMjQwODE1MDkzNjAyWj" +
                "BuMQswCQYDVQQHEwJjYTETMBEGA1UEChMKcm9sbG91dC5pbzERMA8GA1UECxMIc2VjdXJpdHkxFzAVBg" +
                "NVBAMTDnd3dy5yb2xsb3V0LmlvMR4wHAYJKoZIhvcNAQkBFg9leWFsQHJvbGxvdXQuaW8wggEiMA0GCS" +
                "qGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDq8GMRFLyaQVDEdcHlYm7NnGrAqhLP2E/27W21yTQein7r8F" +
                "OT/7jJ0PLpcGLw/3zDT5wzIJ3OtFy4HWre2hn7wmt+bI+bbS/9kKrmqkpjAj1+PwnB4lhEad27lolMCuz5" +
                "purqi209k7q51IMdfq0/Ot7P/Bmp+LBNs2F4jMsPYxZUUYkVTAmPqgnwxuWoJZan/OGNjtj9OGg8eOcOfc" +
                "yxC4GDR/Yail+kht4I/HHesSXVukqXntsbdgnXKFkX682TuFPc3pd8ly+6N6OSWpbNV8UmEVZygnxWT3vx" +
                "BT2TWvFexbW52KOFY91wIkjt+IPEMPJBPPDiN9J2nuttvfMpAgMBAAEwDQYJKoZIhvcNAQEFBQADggEBAI" +
                "XrD6YsIhZa6fYDAR8huP0V3BRwMKjeLGLCXLzvuPaoQGDhn4RJNgz3leNcomIkV/AwneeS9BXgBAcEKjNe" +
                "LD+nW58RSRnAfxDT5cUtQgIeR6dFmEK05u+8j/cK3VO410xr0taNMbmJfEn07WjfCdcJS3hsGJuVmEUC85" +
                "KYznbIcafQMGklLYArXYVnR3XKqzxcLohSPX99weujH5wt78Zy3pXxuYCDETwhgcCYCQaZz7mpvtSOub3J" +
                "QT+Ir5cBSdyI1oPI2dIamUL5+ntTyll/1rbYj83qREw8PKA9Q0KIIgfpggy19TS9zknwOLz44wRdLyT2tF" +
                "oaiRqHvm6JKaA=";


        // The embedded certificate text is Base64-decoded into raw bytes for the X.509 certificate
        // factory.
        final byte[] signingCertBytes = Base64.decode(signingCert, 0);

        final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

        final InputStream certificateStream = new ByteArrayInputStream(signingCertBytes);

        // Bytes that do not form a valid certificate make this throw CertificateException, which
        // propagates to the caller.
        final Certificate certificate = certificateFactory.generateCertificate(certificateStream);

        final PublicKey publicKey = certificate.getPublicKey();

        final Signature signatureAlgorithm = Signature.getInstance(SIGNING_ALGORITHM);

        // initVerify must bind the key before any data is fed in. The content is then hashed as
        // getBytes output in the platform default charset, so it must encode to the same bytes the
        // signer used.
        signatureAlgorithm.initVerify(publicKey);

        // Update the data to be verified
        signatureAlgorithm.update(content.getBytes());

        // Returns false when a well-formed signature does not match. A signature the RSA verifier
        // cannot parse may throw SignatureException instead.
        return signatureAlgorithm.verify(Base64.decode(signature, 0));
    }
}
