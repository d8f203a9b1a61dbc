/*
 * Checks that a TLS peer's leaf certificate covers a host name. verify(host, session) takes the
 * first peer certificate and calls matchesCertificate. IP literals are compared exactly against IP
 * subject alternative names (type 7); other hosts go through the private pattern matcher against
 * DNS names (type 2). Only subject alternative names are consulted, and one shared instance is
 * exposed.
 */
package tls;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import okhttp3.internal.Util;

public final class CertHostnameVerifier implements HostnameVerifier {
  public static final CertHostnameVerifier INSTANCE = new CertHostnameVerifier();

  private CertHostnameVerifier() {
  }

  public static List<String> getSubjectAltNames(X509Certificate certificate) {
    List<String> subjectAltNames = new ArrayList<>();
    subjectAltNames.addAll(getSubjectAltNamesOfType(certificate, 7)); // IP addresses first
    subjectAltNames.addAll(getSubjectAltNamesOfType(certificate, 2)); // then DNS names
    return subjectAltNames;
  }

  /**
   * Returns only the string entries of one general-name type. A missing extension or a parse
   * failure yields an empty list, and entries that are too short or have a null type are skipped.
   */
  private static List<String> getSubjectAltNamesOfType(X509Certificate certificate, int type) {
    List<String> result = new ArrayList<>();
    try {
      Collection<?> subjectAltNames = certificate.getSubjectAlternativeNames();
      if (subjectAltNames == null) {
        return Collections.emptyList();
      }
      for (Object subjectAltName : subjectAltNames) {
        List<?> entry = (List<?>) subjectAltName;
        if (entry == null || entry.size() < 2) {
          continue;
        }
        Integer altNameType = (Integer) entry.get(0);
        if (altNameType == null) {
          continue;
        }
        if (altNameType == type) {
          String altName = (String) entry.get(1);
          if (altName != null) {
            result.add(altName);
          }
        }
      }
      return result;
    } catch (CertificateParsingException e) {
      return Collections.emptyList();
    }
  }

  public boolean matchesCertificate(String hostName, X509Certificate certificate) {
    // 1. 考虑 ip 类型 hostname
    if (Util.verifyAsIpAddress(hostName)) {
      List<String> ipAddresses = getSubjectAltNamesOfType(certificate, 7);
      for (int i = 0, size = ipAddresses.size(); i < size; i++) {
        // IP literals match only by case-insensitive equality; wildcards never apply to them.
        if (hostName.equalsIgnoreCase(ipAddresses.get(i))) {
          return true;
        }
      }
      return false;
    }
    // 2. 考虑  域名/URL 类型 hostname
    String hostNameLower = hostName.toLowerCase(Locale.US);
    // The host was lowercased with Locale.US so matching does not depend on the device locale; the
    // rule is lowercased inside verify.
    for (String pattern : getSubjectAltNamesOfType(certificate, 2)) {
      // 3. 域名为泛域名的,比较 增加'.'后缀
      if (verify(hostNameLower, pattern)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean verify(String host, SSLSession session) {
    try {
      Certificate[] certificates = session.getPeerCertificates();
      // Only the leaf at index 0 is checked. An SSLException from getPeerCertificates, such as an
      // unverified peer, means no match.
      return matchesCertificate(host, (X509Certificate) certificates[0]);
    } catch (SSLException nameResolution) {
      return false;
    }
  }

  private boolean verify(String hostName, String rule) {
    // Empty names, a leading dot or a trailing double dot reject the match outright, for both the
    // host and the rule.
    if (hostName == null || hostName.length() == 0 || hostName.startsWith(".")
        || hostName.endsWith("..")) {
      return false;
    }
    if (rule == null || rule.length() == 0 || rule.startsWith(".")
        || rule.endsWith("..")) {
      return false;
    }
    // Both sides get a trailing dot so absolute and relative forms compare equal, for example
    // "a.com" and "a.com.".
    if (!hostName.endsWith(".")) {
      hostName += '.';
    }
    if (!rule.endsWith(".")) {
      rule += '.';
    }
    rule = rule.toLowerCase(Locale.US);
    if (!rule.contains("*")) {
      return hostName.equals(rule);
    }

    // A wildcard is allowed only as the whole leftmost label. "*.a.com." passes, while
    // "f*.a.com.", "*.*.com." and a bare "*." are rejected, as is any host shorter than the rule.
    if (!rule.startsWith("*.") || rule.indexOf('*', 1) != -1 || hostName.length() < rule.length()
        || "*.".equals(rule)) {
      return false;
    }
    final String suffix = rule.substring(1);
    if (!hostName.endsWith(suffix)) {
      return false;
    }
    // The wildcard must cover exactly one label. For host "x.a.com." and suffix ".a.com.", the
    // start is 1 and no dot comes before it, so the match succeeds. For "y.x.a.com.", the start is
    // 3 and there is a dot at index 1, so it fails.
    final int suffixStartIndexInHostName = hostName.length() - suffix.length();
    return suffixStartIndexInHostName <= 0 ||
        hostName.lastIndexOf('.', suffixStartIndexInHostName - 1) == -1;
  }
}
