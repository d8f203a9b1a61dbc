/*
 * Declares the contract for turning a peer certificate chain into a cleaned list for a host,
 * failing with SSLPeerUnverifiedException.
 */
package tls;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * 实现证书链清洗功能
 */
public abstract class CertChainCleaner {

  public abstract List<Certificate> cleanCertificateChain(List<Certificate> chain, String hostName)
      throws SSLPeerUnverifiedException;
}
