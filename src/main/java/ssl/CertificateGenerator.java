package ssl;

import asn1.Asn1Reader;
import asn1.Asn1Sequence;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import x509.AuthorityKeyId;
import x509.BasicConstraint;
import x509.DistinguishedName;
import x509.ExtendedUsage;
import x509.ExtensionIds;
import x509.KeyPurpose;
import x509.KeyUsageFlags;
import x509.NameEntry;
import x509.NameList;
import x509.PublicKeyInfo;
import x509ext.PublicKeyIdentifier;
import x509gen.CertificateBuilder;

public abstract class CertificateGenerator {

    private static AuthorityKeyId buildCertInfo(final PublicKey key, final DistinguishedName issuerDN, final BigInteger serial) {
        final DistinguishedName issuer = issuerDN;
        final NameList issuerName = new NameList(new NameEntry(issuer));
        PublicKeyInfo keyInfo = null;
        try {
            keyInfo = new PublicKeyInfo((Asn1Sequence) new Asn1Reader(key.getEncoded()).readObject());
        } catch (IOException e) {
            throw new RuntimeException("Error encoding public key");
        }
        return new AuthorityKeyId(keyInfo, issuerName, serial);
    }


    public static X509Certificate createSelfSigned(final KeyPair keyPair, final String dn) throws InvalidKeyException {
        final Calendar cal = Calendar.getInstance();
        cal.set(2009, 0, 1);
        final Date startDate = new Date(cal.getTimeInMillis());
        cal.set(2099, 0, 1);
        return generate(keyPair, dn, startDate, new Date(cal.getTimeInMillis()), BigInteger.valueOf(Math.abs(System.currentTimeMillis())));
    }

    public static X509Certificate generate(final KeyPair keyPair, final String dn, final Date startDate, final Date expiryDate, final BigInteger serialNumber) throws InvalidKeyException {
        Security.addProvider(new BouncyCastleProvider());
        final CertificateBuilder v3CertGen = new CertificateBuilder();
        final DistinguishedName issuer = new DistinguishedName(dn);
        v3CertGen.setSerialNumber(serialNumber);
        // Self-signed: issuer and subject are the same name
        v3CertGen.setIssuer(issuer);
        v3CertGen.setSubject(issuer);
        v3CertGen.setNotBefore(startDate);
        v3CertGen.setNotAfter(expiryDate);
        v3CertGen.setPublicKey(keyPair.getPublic());
        v3CertGen.setSignatureAlgorithm("SHA256WithRSAEncryption");
        v3CertGen.addExtension(ExtensionIds.BASIC_CONSTRAINTS, true, new BasicConstraint(false));
        v3CertGen.addExtension(ExtensionIds.KEY_USAGE, true, new KeyUsageFlags(164));
        v3CertGen.addExtension(ExtensionIds.EXTENDED_KEY_USAGE, true, new ExtendedUsage(KeyPurpose.TLS_AUTH));
        final AuthorityKeyId kid = buildCertInfo(keyPair.getPublic(), issuer, serialNumber);
        v3CertGen.addExtension(ExtensionIds.AUTHORITY_KEY_ID, true, kid);
        v3CertGen.addExtension(ExtensionIds.SUBJECT_KEY_ID, true, new PublicKeyIdentifier(keyPair.getPublic()));
        v3CertGen.addExtension(ExtensionIds.ALT_NAME, false, new NameList(new NameEntry(1, "googletv@test.test")));
        Security.removeProvider("BC");
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        return v3CertGen.generate(keyPair.getPrivate(), "BC");
    }
}
