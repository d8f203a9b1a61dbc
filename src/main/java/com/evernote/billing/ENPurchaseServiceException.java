/*
 * Carries a purchase-service error code; the string constructor maps a server code onto
 * ErrorRespCode and falls back to UNKNOWN for any unrecognized text.
 */
package com.evernote.billing;

import com.evernote.billing.ENPurchaseServiceClient.ErrorRespCode;

import logging.Logger2;

/**
 * Exception for the Evernote purchase service APIs.
 */
public class ENPurchaseServiceException extends Exception {
  
  private static final long serialVersionUID = 1L;

  protected static final Logger2 LOGGER = Logger2.create(ENPurchaseServiceException.class);

  private ErrorRespCode respCode;

  public ENPurchaseServiceException(ErrorRespCode respCode) {
    super("Got error response code: " + respCode);
    this.respCode = respCode;
  }
  
  public ENPurchaseServiceException(String respCode) {
    super("Got error response code: " + respCode);
    try {
      // valueOf is exact and case-sensitive, so for example bad_sku becomes UNKNOWN.
      this.respCode = ErrorRespCode.valueOf(respCode);
    } catch (IllegalArgumentException e) {
      LOGGER.debug("Unknown errRespCode:" + respCode, null);
      this.respCode = ErrorRespCode.UNKNOWN;
    }
  }

  public ErrorRespCode getErrorCode() {
    return respCode;
  }
}
