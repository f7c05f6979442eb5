/*
 * Builds a self-signed X.509 v3 certificate for a key pair with Bouncy Castle, signing with
 * SHA-256 and RSA. createSelfSigned fixes the validity window, takes the serial from the current
 * time and hands off to generate. generate uses one distinguished name as both issuer and subject,
 * adds critical basic-constraints, key-usage, extended-key-usage and key-identifier extensions
 * plus a non-critical alternative name, and signs with the pair's private key. buildCertInfo
 * supplies the authority key identifier from the public key, the issuer name and the serial.
 */
package ssl;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public abstract class CertificateGenerator {

    /**
     * Parses the key's encoded form as a SubjectPublicKeyInfo sequence. An IOException is rethrown
     * as a RuntimeException that keeps only its message.
     */
    private static AuthorityKeyIdentifier buildCertInfo(final PublicKey key, final X509Name issuerDN, final BigInteger serial) {
        final X509Name issuer = issuerDN;
        final GeneralNames issuerName = new GeneralNames(new GeneralName(issuer));
        SubjectPublicKeyInfo keyInfo = null;
        try {
            keyInfo = new SubjectPublicKeyInfo((ASN1Sequence) new ASN1InputStream(key.getEncoded()).readObject());
        } catch (IOException e) {
            throw new RuntimeException("Error encoding public key");
        }
        // The identifier carries the key info, the issuer as a general name, and the serial.
        return new AuthorityKeyIdentifier(keyInfo, issuerName, serial);
    }


    /**
     * Validity spans the two fixed calendar dates set below; month 0 is January in Calendar. set
     * changes only the year, month and day, so the current time of day and the default zone carry
     * over.
     */
    public static X509Certificate createSelfSigned(final KeyPair keyPair, final String dn) throws GeneralSecurityException {
        final Calendar cal = Calendar.getInstance();
        cal.set(2009, 0, 1);
        final Date startDate = new Date(cal.getTimeInMillis());
        cal.set(2099, 0, 1);
        // The serial is the current epoch time in milliseconds, so two certificates made in the
        // same millisecond share a serial.
        return generate(keyPair, dn, startDate, new Date(cal.getTimeInMillis()), BigInteger.valueOf(Math.abs(System.currentTimeMillis())));
    }

    /**
     * The signature algorithm is fixed to RSA, so the key pair must be RSA. dn must parse as an
     * X509Name string such as "CN=name".
     */
    public static X509Certificate generate(final KeyPair keyPair, final String dn, final Date startDate, final Date expiryDate, final BigInteger serialNumber) throws GeneralSecurityException {
        // Adds the provider at the end of the list; addProvider does nothing if a provider named
        // "BC" is already installed.
        Security.addProvider(new BouncyCastleProvider());
        final X509V3CertificateGenerator v3CertGen = new X509V3CertificateGenerator();
        final X509Name issuer = new X509Name(dn);
        v3CertGen.setSerialNumber(serialNumber);
        // Self-signed: issuer and subject are the same name
        v3CertGen.setIssuerDN(issuer);
        v3CertGen.setSubjectDN(issuer);
        v3CertGen.setNotBefore(startDate);
        v3CertGen.setNotAfter(expiryDate);
        v3CertGen.setPublicKey(keyPair.getPublic());
        v3CertGen.setSignatureAlgorithm("SHA256WithRSAEncryption");
        // BasicConstraints(false) marks the certificate as an end entity rather than a CA.
        v3CertGen.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(false));
        v3CertGen.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment | KeyUsage.keyCertSign));
        // Limits the extended key usage to client authentication, marked critical.
        v3CertGen.addExtension(X509Extensions.ExtendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_clientAuth));
        final AuthorityKeyIdentifier kid = buildCertInfo(keyPair.getPublic(), issuer, serialNumber);
        v3CertGen.addExtension(X509Extensions.AuthorityKeyIdentifier, true, kid);
        v3CertGen.addExtension(X509Extensions.SubjectKeyIdentifier, true, new JcaX509ExtensionUtils().createSubjectKeyIdentifier(keyPair.getPublic()));
        // Tag 1 is rfc822Name, an email-style alternative name.
        v3CertGen.addExtension(X509Extensions.SubjectAlternativeName, false, new GeneralNames(new GeneralName(1, "googletv@test.test")));
        // Removes any "BC" provider and reinserts it at position 1 so lookups prefer it; generate
        // also names "BC" explicitly for signing.
        Security.removeProvider("BC");
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        return v3CertGen.generate(keyPair.getPrivate(), "BC");
    }
}
