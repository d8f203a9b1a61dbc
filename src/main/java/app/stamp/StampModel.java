/*
 * Base stamp model holding the drawing constants shared by the shapes, with a new random GUID for
 * every instance. The colour constants are packed ARGB ints with alpha in the top byte.
 */
package app.stamp;

import com.evernote.skitchkit.models.DaltetroDomStampImpl;

import java.util.UUID;

public class StampModel extends DaltetroDomStampImpl {
    /**
     * Same 100-unit design size as the literal used to build StampDrawable's offset.
     */
    public static final int ORIGINAL_RECT                       = 100;
    public static final int MIN_LEFT_TEXT_THRESHOLD             = 315;
    public static final int MAX_LEFT_TEXT_THRESHOLD             = 45;
    public static final int TEXT_COLOR                          = 0xFFFFFFFF;

    public static final int DEFAULT_STAMP_SIZE                  = 100;
    public static final int STAMP_HEIGHT                        = 52;
    public static final int TEXT_HEIGHT                         = 40;
    public static final float CAP_RADIUS                        = 15F;
    public static final float FONT_SIZE                         = 20F;
    public static final float FONT_SPACING                      = 14F;
    public static final float TEXT_TO_SHADE_RATIO               = 0.55F;
    public static final int CAP_BOX_WIDTH                       = 34;
    public static final int STAMP_INNER_RADIUS                  = 20;
    /**
     * RingShape.drawFilled multiplies this by the scale factor to get its stroke width.
     */
    public static final int STROKE_WIDTH                        = 4;
    public static final int TEXT_STAMP_MARGIN_END               = 5;
    /**
     * Equals 0.01.
     */
    public static final float SMALL_MARGIN_FOR_ANDROID_SHADOW_BUG   = 1f / 100F;

    public static final int SHADOW_RADIUS                       = 2;
    public static final int SHADOW_OFFSET_Y                     = 2;
    /**
     * Alpha 0xCC is 204 of 255, so this is black at about 80% opacity; drawWithShadow uses it as
     * the shadow stroke colour.
     */
    public static final int SHADOW_COLOR                        = 0xCC000000;

    /**
     * Alpha 0xF2 is 242 of 255, so this is white at about 95% opacity.
     */
    public static final int SEMI_TRANSPARENT_WHITE              = 0xF2FFFFFF;


    /**
     * Calls the parent constructor before setting the GUID, so the random value is the one that
     * stays.
     */
    public StampModel() {
        super();
        setGuid(UUID.randomUUID());
    }
}
