/*
 * Holds a resource's optional attributes and moves them through a Thrift protocol. Write emits
 * each set field in id order and then a stop marker, and read takes fields until it meets that
 * marker. Reference fields count as unset while they are null. The five primitive fields share a
 * flag array instead, because a primitive has no null to mark absence. Setters, read, write and
 * equals all go through these set tests, so a field's stored value matters only while it counts as
 * set.
 */
package model;

import app.account.ApplicationData;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A resource's optional attributes.
 */
public class ResourceAttributes implements TBase<ResourceAttributes> {
    /**
     * Field descriptors used by write; their ids 1 to 11 are the case labels that read dispatches
     * on.
     */
    private static final TField FILE_NAME_FIELD_DESC = new TField("fileName", TType.STRING, (short) 1);
    private static final TField ATTACHMENT_FIELD_DESC = new TField("attachment", TType.BOOL, (short) 2);
    private static final TField CAMERA_MAKE_FIELD_DESC = new TField("cameraMake", TType.STRING, (short) 3);
    private static final TField CAMERA_MODEL_FIELD_DESC = new TField("cameraModel", TType.STRING, (short) 4);
    private static final TField APPLICATION_DATA_FIELD_DESC = new TField("applicationData", TType.STRUCT, (short) 5);
    private static final TField RECO_TYPE_FIELD_DESC = new TField("recoType", TType.STRING, (short) 6);
    private static final TField TIMESTAMP_FIELD_DESC = new TField("timestamp", TType.I64, (short) 7);
    private static final TField SOURCE_URL_FIELD_DESC = new TField("sourceURL", TType.STRING, (short) 8);
    private static final TField LATITUDE_FIELD_DESC = new TField("latitude", TType.DOUBLE, (short) 9);
    private static final TField LONGITUDE_FIELD_DESC = new TField("longitude", TType.DOUBLE, (short) 10);
    private static final TField ALTITUDE_FIELD_DESC = new TField("altitude", TType.DOUBLE, (short) 11);

    private String fileName;
    /**
     * Primitive fields default to false, 0 or 0.0, so their value alone can't show whether they
     * were ever set; __isset_vector records that.
     */
    private boolean attachment;
    private String cameraMake;
    private String cameraModel;
    private ApplicationData applicationData;
    private String recoType;
    private long timestamp;
    private String sourceURL;
    private double latitude;
    private double longitude;
    private double altitude;
    /**
     * Set flags by index: 0 attachment, 1 timestamp, 2 latitude, 3 longitude, 4 altitude. Each
     * setter and each read of these fields raises its flag.
     */
    private boolean[] __isset_vector = new boolean[5];

    public ResourceAttributes() {
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isSetFileName() {
        return this.fileName != null;
    }

    public boolean isAttachment() {
        return this.attachment;
    }

    public void setAttachment(boolean attachment) {
        this.attachment = attachment;
        // Raising the flag is what makes write send the value, so setAttachment(false) still
        // counts as set and is written as false.
        setAttachmentIsSet(true);
    }

    public boolean isSetAttachment() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the flag makes write and equals ignore attachment, while the field keeps its last
     * value.
     */
    public void setAttachmentIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public String getCameraMake() {
        return this.cameraMake;
    }

    public void setCameraMake(String cameraMake) {
        this.cameraMake = cameraMake;
    }

    public boolean isSetCameraMake() {
        return this.cameraMake != null;
    }

    public String getCameraModel() {
        return this.cameraModel;
    }

    public void setCameraModel(String cameraModel) {
        this.cameraModel = cameraModel;
    }

    public boolean isSetCameraModel() {
        return this.cameraModel != null;
    }

    public ApplicationData getApplicationData() {
        return this.applicationData;
    }

    /**
     * Stores the given instance; passing null marks the application data as unset.
     */
    public void setApplicationData(ApplicationData applicationData) {
        this.applicationData = applicationData;
    }

    public boolean isSetApplicationData() {
        return this.applicationData != null;
    }

    public String getRecoType() {
        return this.recoType;
    }

    public void setRecoType(String recoType) {
        this.recoType = recoType;
    }

    public boolean isSetRecoType() {
        return this.recoType != null;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        // A timestamp of 0 set this way is written, whereas a timestamp that was never set is not.
        setTimestampIsSet(true);
    }

    public boolean isSetTimestamp() {
        return this.__isset_vector[1];
    }

    public void setTimestampIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public String getSourceURL() {
        return this.sourceURL;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
        // Latitude, longitude and altitude have no IsSet setter, so once set, their flags stay
        // raised for the object's life, including after read.
        this.__isset_vector[2] = true;
    }

    public boolean isSetLatitude() {
        return this.__isset_vector[2];
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        this.__isset_vector[3] = true;
    }

    public boolean isSetLongitude() {
        return this.__isset_vector[3];
    }

    public double getAltitude() {
        return this.altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
        this.__isset_vector[4] = true;
    }

    public boolean isSetAltitude() {
        return this.__isset_vector[4];
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Read clears nothing, so fields the input lacks keep their current values and flags;
        // unknown ids and mistyped fields are skipped.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.fileName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.BOOL) {
                        this.attachment = iprot.readBool();
                        // The flag is raised here as in setAttachment, so an attachment read as
                        // false is still written back.
                        setAttachmentIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.cameraMake = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.cameraModel = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    // Builds a fresh ApplicationData, lets it read the nested struct from the same
                    // protocol, and then replaces any earlier value.
                    if (field.type == TType.STRUCT) {
                        ApplicationData struct1 = new ApplicationData();
                        struct1.read(iprot);
                        this.applicationData = struct1;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRING) {
                        this.recoType = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.I64) {
                        this.timestamp = iprot.readI64();
                        setTimestampIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.STRING) {
                        this.sourceURL = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // The three coordinates share one branch: a single double is read and routed by id
                // to its setter, so id 10 calls setLongitude and raises flag 3.
                case 9:
                case 10:
                case 11:
                    // A coordinate sent with another wire type is skipped, and its flag is left as
                    // it was.
                    if (field.type == TType.DOUBLE) {
                        double value = iprot.readDouble();
                        // Only ids 9 to 11 reach this branch, so the final else means id 11.
                        if (field.id == 9) {
                            setLatitude(value);
                        } else if (field.id == 10) {
                            setLongitude(value);
                        } else {
                            setAltitude(value);
                        }
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Reference fields count as set while they are non-null, so a field whose setter was given
        // null is left out.
        if (isSetFileName()) {
            oprot.writeFieldBegin(FILE_NAME_FIELD_DESC);
            oprot.writeString(this.fileName);
        }
        if (isSetAttachment()) {
            oprot.writeFieldBegin(ATTACHMENT_FIELD_DESC);
            oprot.writeBool(this.attachment);
        }
        if (isSetCameraMake()) {
            oprot.writeFieldBegin(CAMERA_MAKE_FIELD_DESC);
            oprot.writeString(this.cameraMake);
        }
        if (isSetCameraModel()) {
            oprot.writeFieldBegin(CAMERA_MODEL_FIELD_DESC);
            oprot.writeString(this.cameraModel);
        }
        if (isSetApplicationData()) {
            oprot.writeFieldBegin(APPLICATION_DATA_FIELD_DESC);
            // The nested struct writes its own fields into the same protocol right after this
            // field header.
            this.applicationData.write(oprot);
        }
        if (isSetRecoType()) {
            oprot.writeFieldBegin(RECO_TYPE_FIELD_DESC);
            oprot.writeString(this.recoType);
        }
        if (isSetTimestamp()) {
            oprot.writeFieldBegin(TIMESTAMP_FIELD_DESC);
            oprot.writeI64(this.timestamp);
        }
        // sourceURL has no isSet method, so write and equals test it for null directly.
        if (this.sourceURL != null) {
            oprot.writeFieldBegin(SOURCE_URL_FIELD_DESC);
            oprot.writeString(this.sourceURL);
        }
        if (isSetLatitude()) {
            oprot.writeFieldBegin(LATITUDE_FIELD_DESC);
            oprot.writeDouble(this.latitude);
        }
        if (isSetLongitude()) {
            oprot.writeFieldBegin(LONGITUDE_FIELD_DESC);
            oprot.writeDouble(this.longitude);
        }
        if (isSetAltitude()) {
            oprot.writeFieldBegin(ALTITUDE_FIELD_DESC);
            oprot.writeDouble(this.altitude);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ResourceAttributes)) {
            return false;
        }
        ResourceAttributes that = (ResourceAttributes) other;
        // Each field pair is unequal when exactly one side is set; values are compared only when
        // both sides are set.
        if (isSetFileName() != that.isSetFileName() || isSetFileName() && !this.fileName.equals(that.fileName)) {
            return false;
        }
        // So two objects whose attachment flags were both cleared are equal even when their stored
        // booleans differ.
        if (isSetAttachment() != that.isSetAttachment() || isSetAttachment() && this.attachment != that.attachment) {
            return false;
        }
        if (isSetCameraMake() != that.isSetCameraMake() || isSetCameraMake() && !this.cameraMake.equals(that.cameraMake)) {
            return false;
        }
        if (isSetCameraModel() != that.isSetCameraModel() || isSetCameraModel() && !this.cameraModel.equals(that.cameraModel)) {
            return false;
        }
        if (isSetApplicationData() != that.isSetApplicationData() || isSetApplicationData() && !this.applicationData.equals(that.applicationData)) {
            return false;
        }
        if (isSetRecoType() != that.isSetRecoType() || isSetRecoType() && !this.recoType.equals(that.recoType)) {
            return false;
        }
        // Once both are set, timestamps compare as raw longs.
        if (isSetTimestamp() != that.isSetTimestamp() || isSetTimestamp() && this.timestamp != that.timestamp) {
            return false;
        }
        if ((this.sourceURL != null) != (that.sourceURL != null) || this.sourceURL != null && !this.sourceURL.equals(that.sourceURL)) {
            return false;
        }
        // Doubles are compared with !=, so 0.0 and -0.0 count as equal here.
        if (isSetLatitude() != that.isSetLatitude() || isSetLatitude() && this.latitude != that.latitude) {
            return false;
        }
        if (isSetLongitude() != that.isSetLongitude() || isSetLongitude() && this.longitude != that.longitude) {
            return false;
        }
        if (isSetAltitude() != that.isSetAltitude() || isSetAltitude() && this.altitude != that.altitude) {
            return false;
        }
        // Reached only when all eleven fields agree in set state and, where set, in value.
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
