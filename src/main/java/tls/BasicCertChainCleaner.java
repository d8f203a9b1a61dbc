package tls;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.internal.tls.TrustRootIndex;

/**
 * Rebuilds the chain from the leaf by following actual signers. Certificates that sign nothing in
 * the path are dropped.
 */
public final class BasicCertChainCleaner extends CertChainCleaner {
  /**
   * At most nine signers are added after the leaf, so the result holds up to ten certificates.
   */
  private static final int MAX_SIGNERS = 9;

  // Trusted certificates that anchor the chain
  private final TrustRootIndex trustAnchors;

  public BasicCertChainCleaner(TrustRootIndex trustAnchors) {
    this.trustAnchors = trustAnchors;
  }

  private boolean isIssuedBy(X509Certificate toVerify, X509Certificate signer) {
    // The cheap name comparison runs first; the signature is verified only when the names match.
    if (!toVerify.getIssuerDN().equals(signer.getSubjectDN())) {
      return false;
    }
    try {
      toVerify.verify(signer.getPublicKey());
      return true;
    } catch (GeneralSecurityException verifyFailed) {
      return false;
    }
  }

  @Override
  public List<Certificate> cleanCertificateChain(List<Certificate> chain, String hostName)
      throws SSLPeerUnverifiedException {
    // Copies the input, so removing entries never touches the caller's list. The first element is
    // taken as the leaf, and an empty list throws from removeFirst.
    Deque<Certificate> certificateChain = new ArrayDeque<>(chain);

    List<Certificate> cleaned = new ArrayList<>();
    cleaned.add(certificateChain.removeFirst());
    boolean trustedCertificateFound = false;

    followIssuerChain:
    for (int i = 0; i < MAX_SIGNERS; i++) {
      X509Certificate toVerify = (X509Certificate) cleaned.get(cleaned.size() - 1);

      // If this cert has been signed by a trusted cert, use that. Add the trusted certificate to our
      // chain unless it is the leaf itself. This is how we'll verify self-signed certificates.
      X509Certificate trustedCert = trustAnchors.findByIssuerAndSignature(toVerify);
      if (trustedCert != null) {
        // A self-signed leaf that is itself an anchor is not added a second time.
        if (cleaned.size() > 1 || !toVerify.equals(trustedCert)) {
          cleaned.add(trustedCert);
        }
        // An anchor that is not self-signed is an intermediate, so the loop keeps climbing from
        // it.
        if (isIssuedBy(trustedCert, trustedCert)) {
          return cleaned; // The self-signed cert is a root CA.
        }
        trustedCertificateFound = true;
        continue;
      }
      // Search for the certificate in the chain that signed this certificate.
      for (Iterator<Certificate> iterator = certificateChain.iterator();
          iterator.hasNext(); ) {
        X509Certificate signingCert = (X509Certificate) iterator.next();
        if (isIssuedBy(toVerify, signingCert)) {
          // Removing the signer means no certificate can be used twice, so the walk cannot loop.
          iterator.remove();
          cleaned.add(signingCert);
          continue followIssuerChain; // Keep searching toVerify's new signer.
        }
      }
      // No signer in the chain: fail unless a trusted cert was found earlier.
      if (!trustedCertificateFound) {
        throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
      }
      return cleaned;
    }

    throw new SSLPeerUnverifiedException("Certificate chain too long: " + cleaned);
  }

  @Override
  public boolean equals(Object other) {
    return other == this
        || (other instanceof BasicCertChainCleaner
        && ((BasicCertChainCleaner) other).trustAnchors.equals(trustAnchors));
  }

  @Override
  public int hashCode() {
    return trustAnchors.hashCode();
  }
}
