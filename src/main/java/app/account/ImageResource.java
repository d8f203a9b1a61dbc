/*
 * Holds an image reference and serialises it to and from a Thrift protocol stream. Its fields are
 * an optional URL string, width, height, pixel ratio and file size. The numeric fields keep their
 * presence in a four-slot boolean array, and the URL counts as present whenever it is non-null;
 * equals, write and the copy constructor all rely on those checks. No field is required, so read
 * and write do no validation, and an empty instance writes only the stop marker.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

public class ImageResource implements TBase<ImageResource> {
    /**
     * Field ids 1 to 5 here must stay in step with the cases in read.
     */
    private static final TField URL_DESC = new TField("url", TType.STRING, (short) 1);
    private static final TField WIDTH_DESC = new TField("width", TType.I32, (short) 2);
    private static final TField HEIGHT_DESC = new TField("height", TType.I32, (short) 3);
    private static final TField PIXEL_RATIO_DESC = new TField("pixelRatio", TType.DOUBLE, (short) 4);
    private static final TField FILE_SIZE_DESC = new TField("fileSize", TType.I32, (short) 5);
    /**
     * Presence flags: slot 0 width, 1 height, 2 pixelRatio, 3 fileSize. The URL uses null instead
     * of a slot.
     */
    private boolean[] isSetVector = new boolean[4];
    private String url;
    private int width;
    private int height;
    private double pixelRatio;
    private int fileSize;

    public ImageResource() {
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ImageResource)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        ImageResource imageResource = (ImageResource)obj;
        boolean setUrl = this.isSetUrl();
        boolean otherSetUrl = imageResource.isSetUrl();
        if ((setUrl || otherSetUrl) && !(setUrl && otherSetUrl && url.equals(imageResource.url))) {
            return false;
        }
        boolean setWidth = this.isSetWidth();
        boolean otherSetWidth = imageResource.isSetWidth();
        if ((setWidth || otherSetWidth) && !(setWidth && otherSetWidth && this.width == imageResource.width)) {
            return false;
        }
        boolean setHeight = this.isSetHeight();
        boolean otherSetHeight = imageResource.isSetHeight();
        if ((setHeight || otherSetHeight) && !(setHeight && otherSetHeight && this.height == imageResource.height)) {
            return false;
        }
        boolean setPixelRatio = this.isSetPixelRatio();
        boolean otherSetPixelRatio = imageResource.isSetPixelRatio();
        if ((setPixelRatio || otherSetPixelRatio) && !(setPixelRatio && otherSetPixelRatio && this.pixelRatio == imageResource.pixelRatio)) {
            return false;
        }
        boolean setFileSize = this.isSetFileSize();
        boolean otherSetFileSize = imageResource.isSetFileSize();
        // When fileSize is absent from both sides, every earlier field has already matched.
        if (!(setFileSize || otherSetFileSize)) {
            return true;
        }

        return setFileSize && otherSetFileSize && this.fileSize == imageResource.fileSize;
    }

    public int getFileSize() {
        return this.fileSize;
    }

    public int getHeight() {
        return this.height;
    }

    public double getPixelRatio() {
        return this.pixelRatio;
    }

    public String getUrl() {
        return this.url;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * A constant hash agrees with equals for any pair of instances.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isSetFileSize() {
        return this.isSetVector[3];
    }

    public boolean isSetHeight() {
        return this.isSetVector[1];
    }

    public boolean isSetPixelRatio() {
        return this.isSetVector[2];
    }

    public boolean isSetUrl() {
        return this.url != null;
    }

    public boolean isSetWidth() {
        return this.isSetVector[0];
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        while (true) {
            TField schemeField = iprot.readFieldBegin();
            byte b = schemeField.type;
            if (b == TType.STOP) {
                return;
            }
            switch (schemeField.id) {
                case 1:
                    if (b != TType.STRING) {
                        TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                        break;
                    } else {
                        // The URL needs no presence flag, because the non-null string itself marks
                        // it as set.
                        this.url = iprot.readString();
                        break;
                    }
                case 2:
                    if (b != TType.I32) {
                        TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.width = iprot.readI32();
                        this.setWidthIsSet(true);
                        break;
                    }
                case 3:
                    if (b != TType.I32) {
                        TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.height = iprot.readI32();
                        this.setHeightIsSet(true);
                        break;
                    }
                case 4:
                    if (b != TType.DOUBLE) {
                        TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.pixelRatio = iprot.readDouble();
                        this.setPixelRatioIsSet(true);
                        break;
                    }
                case 5:
                    if (b != TType.I32) {
                        TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                        break;
                    } else {
                        this.fileSize = iprot.readI32();
                        this.setFileSizeIsSet(true);
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
        this.setFileSizeIsSet(true);
    }

    public void setFileSizeIsSet(boolean fileSizeIsSet) {
        this.isSetVector[3] = fileSizeIsSet;
    }

    public void setHeight(int height) {
        this.height = height;
        this.setHeightIsSet(true);
    }

    public void setHeightIsSet(boolean heightIsSet) {
        this.isSetVector[1] = heightIsSet;
    }

    public void setPixelRatio(double pixelRatio) {
        this.pixelRatio = pixelRatio;
        this.setPixelRatioIsSet(true);
    }

    public void setPixelRatioIsSet(boolean pixelRatioIsSet) {
        this.isSetVector[2] = pixelRatioIsSet;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Passing false clears the URL to null. true changes nothing, since presence follows the
     * string.
     */
    public void setUrlIsSet(boolean urlIsSet) {
        if (!urlIsSet) {
            this.url = null;
        }

    }

    public void setWidth(int width) {
        this.width = width;
        this.setWidthIsSet(true);
    }

    public void setWidthIsSet(boolean widthIsSet) {
        this.isSetVector[0] = widthIsSet;
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        if (isSetUrl()) {
            oprot.writeFieldBegin(URL_DESC);
            oprot.writeString(url);
        }

        if (isSetWidth()) {
            oprot.writeFieldBegin(WIDTH_DESC);
            oprot.writeI32(this.width);
        }

        if (isSetHeight()) {
            oprot.writeFieldBegin(HEIGHT_DESC);
            oprot.writeI32(this.height);
        }

        if (isSetPixelRatio()) {
            oprot.writeFieldBegin(PIXEL_RATIO_DESC);
            oprot.writeDouble(this.pixelRatio);
        }

        if (isSetFileSize()) {
            oprot.writeFieldBegin(FILE_SIZE_DESC);
            oprot.writeI32(this.fileSize);
        }

        // field stop marker
        ((TBinaryProtocol)oprot).writeByte((byte)0);
    }

    /**
     * Copies the presence flags and the primitive values. The URL string reference is shared with
     * the source rather than duplicated.
     */
    public ImageResource(ImageResource other) {
        boolean[] otherIsSetVector = other.isSetVector;
        boolean[] thisIsSetVector = this.isSetVector;
        int length = otherIsSetVector.length;
        System.arraycopy(otherIsSetVector, 0, thisIsSetVector, 0, length);
        if (other.isSetUrl()) {
            this.url = other.url;
        }

        this.width = other.width;
        this.height = other.height;
        this.pixelRatio = other.pixelRatio;
        this.fileSize = other.fileSize;
    }
}
