/*
 * Encodes a list of strokes into one binary record and writes it to the given stream. A fixed
 * 64-byte header is followed by an item table and then one record per stroke. Everything is built
 * in memory buffers first, because the table must list each record's byte offset, known only after
 * the preceding records are encoded. I/O errors are logged, not thrown.
 */
package app.notebook2;

import geometry.Vector3;
import geometry.VectorList;
import logging.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

public class PenKitSerializer {

    public static void serialize(OutputStream out, List<VectorList> list, int scale) {
        // A zero scale writes nothing, since every coordinate below is divided by it.
        if (scale == 0) {
            return;
        }
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(byteOut);
        // The tag goes into a 12-byte field; a shorter tag leaves the rest zero, a longer one is
        // cut at 12 bytes.
        byte[] bHead = new byte[12];
        byte[] bSyntaxHead = "HWPENKITDATA".getBytes(Charset.defaultCharset());
        int length = 12;
        if (bSyntaxHead.length < 12) {
            length = bSyntaxHead.length;
        }
        System.arraycopy(bSyntaxHead, 0, bHead, 0, length);

        int startPos = 12;
        int commonStartPos = startPos + 12;

        final int VERSION = 5;
        final long TIME_STAMP = System.currentTimeMillis();
        final int WIDTH = 1000;
        final int PRESSURE_LEVEL = 2000;
        // Matches the header size: 12 tag bytes, eleven ints and one long, 12 + 44 + 8 = 64, so
        // the item table starts right after the header.
        final int AREA1_START = 64;

        try {
            dos.write(bHead);
            dos.writeInt(commonStartPos);
            dos.writeInt(VERSION);
            dos.writeLong(TIME_STAMP);
            dos.writeInt(WIDTH);
            dos.writeInt(PRESSURE_LEVEL);
            dos.writeInt(16);
            dos.writeInt(24);
            dos.writeInt(8);
            dos.writeInt(4);
            dos.writeInt(12);
            dos.writeInt(1);
            dos.writeInt(AREA1_START);

            writeItemInfo(dos, list, AREA1_START, scale);

            out.write(byteOut.toByteArray());
        } catch (IOException e) {
            Logger2.log("PenKitSerialize write byte to txt error");
        } finally {
            try {
                byteOut.close();
                dos.close();
            } catch (IOException e) {
                Logger2.logTagged("PenKitSerialize", "byteOut close error");
            }
        }
    }

    private static void writeItemInfo(DataOutputStream dos, List<VectorList> list, int detailItemStartPos, int scale ) {
        Logger2.traceTagged("PenKitSerialize", "writeItemInfoToTxt");
        final ByteArrayOutputStream itemStream = new ByteArrayOutputStream();
        final DataOutputStream itemDos = new DataOutputStream(itemStream);
        // Two ints, the table length and the stroke count, plus one offset int per stroke: three
        // strokes give 3 * 4 + 8 = 20 bytes.
        int itemTableLength = list.size() * 4 + 8;

        try{
            itemDos.writeInt(itemTableLength);
            itemDos.writeInt(list.size());
            ByteArrayOutputStream signatureStream = new ByteArrayOutputStream();
            DataOutputStream signatureDos = new DataOutputStream(signatureStream);

            // The first record starts right after the table: with three strokes, 64 + 20 = 84.
            int newStartPos = detailItemStartPos + itemTableLength;

            for (VectorList vectorList : list){
                itemDos.writeInt(newStartPos);
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream pointDos = new DataOutputStream(byteStream);
                pointDos.writeChar(1);
                pointDos.writeChar(1);
                pointDos.writeChar(1);
                pointDos.writeInt(0);
                float strokeWidth = 4f;
                pointDos.writeFloat(strokeWidth);
                // Each point takes 24 bytes after the record's 14-byte prefix: x and y divided by
                // scale, z unscaled, a zero int and the current time in milliseconds.
                for(Vector3 oneComd : vectorList.getItems()){
                    pointDos.writeFloat(oneComd.getX()/scale);
                    pointDos.writeFloat(oneComd.getY()/scale);
                    pointDos.writeFloat(oneComd.getZ());
                    pointDos.writeInt(0);
                    pointDos.writeLong(System.currentTimeMillis());
                }

                byte[] signatureData = byteStream.toByteArray();
                // The length counts its own 4-byte prefix: a two-point stroke is 14 + 48 = 62 data
                // bytes, length 66, so the next offset is 84 + 66 = 150.
                int itemLength = signatureData.length + 4;
                pointDos.close();

                signatureDos.writeInt(itemLength);
                signatureDos.write(signatureData);
                newStartPos += itemLength;
            }

            dos.write(itemStream.toByteArray());
            itemDos.close();

            dos.write(signatureStream.toByteArray());
            signatureDos.close();
        }catch (IOException e) {
            Logger2.log("write byte to txt error");
        }
    }
}
