package ads;

/**
 * The screen that the splash presenter hands its launch image to.
 */
public interface AdsFlowListener {
}
