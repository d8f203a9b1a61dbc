package drawing;

/**
 * The five sizes the markup tools offer; ResourceFactory turns them into widths and font sizes.
 */
public enum StrokeSize {
    SMALL, MEDIUM, LARGE, XLARGE, XXLARGE
}
