// Stand-in for Android Image Cropper (not served): only the setting its callers pass.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    /** Whether the crop window shows its thirds. */
    public enum Guidelines { OFF, ON_TOUCH, ON }

    private CropImageView() {
    }
}
