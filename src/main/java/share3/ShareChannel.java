package share3;

import share2.ShareTarget;

/**
 * The ways a note can be shared.
 */
public interface ShareChannel {
  /**
   * Implementations may show a message when an app is missing, besides returning a result.
   */
  void stopPublicSharing();

  boolean isWechatInstalled();

  /**
   * In ShareChannelHandler a null target copies the link to the clipboard instead of opening an
   * app.
   */
  void shareForPublic(ShareTarget shareTarget);

  void shareMiniProgram();

  boolean isQqInstalled();
}
