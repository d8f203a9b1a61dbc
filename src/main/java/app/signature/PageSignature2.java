/*
 * Builds a page signature (optional name, width, height) from metadata embedded in a PNG, compares
 * signatures by size, and converts them to and from JSON. fromUri and fromFile open a stream, hand
 * it to fromStream and close it afterwards. fromStream buffers the whole image and lets
 * PngPageFile parse it, trying the page metadata first and the notebook information second.
 */
package app.signature;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import app.png.PngPageFile;
import logging.Logger2;

/**
 * Page signature is a file attribute which should confirm files "similarity".
 * Thus, PageSignature has matches() method which compares current page signature with argument.
 */
public class PageSignature2 {
    String name; // Optional name, may be #null
    float width; // Page width
    float height; // Page height
    /**
     * Set only by fromStream: true when the page metadata was found, false when the notebook
     * information was used; toJson does not write it.
     */
    public boolean handwritten=false;

    public PageSignature2(final String name, final float width, final float height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public static PageSignature2 fromUri(Context context,Uri uri,String mimeType){
        if(context!=null){
            if(uri!=null){
                // Only PNG is handled; other types, like a null context or uri, give null.
                if("image/png".compareToIgnoreCase(mimeType)==0){
                    InputStream inputStream = null;
                    try {
                        inputStream = context.getContentResolver().openInputStream(uri);
                        // fromStream does not close the stream, so the finally block below does.
                        return fromStream(context,inputStream,mimeType);
                     }catch (Exception e){
                        Logger2.warnWithCause("-------------- extractPageSignature() Exception:",e);
                    }finally {
                        if(inputStream!=null){
                            try {
                                inputStream.close();
                            }catch (IOException ex){

                            }
                        }
                    }

                }
            }
        }
        return null;
    }

    public static PageSignature2 fromFile(Context context,String file,String mimeType) {
        if(context!=null) {
            if (file != null) {
                if("image/png".compareToIgnoreCase(mimeType)==0){
                    InputStream inputStream = null;
                    try {
                        File file1 = new File(file);
                        inputStream = new FileInputStream(file1);
                        return fromStream(context,inputStream,mimeType);
                    }catch (Exception e){
                        Logger2.warnWithCause("-------------- extractPageSignature() Exception:",e);
                    }finally {
                        if(inputStream!=null){
                            try {
                                inputStream.close();
                            }catch (IOException ex){

                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public static PageSignature2 fromStream(Context context,InputStream inputStream,String mimeType) {

        if(inputStream != null){
            if(!("image/png".compareToIgnoreCase(mimeType)==0)){
                return null;
            }
            try {
                // The input is copied into memory so it can be parsed twice from fresh
                // ByteArrayInputStreams; a read error leaves this null and the method returns
                // null.
                ByteArrayOutputStream byteArrayOutputStream = null;
                try {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    // Reads until read returns -1, so zero-length reads just loop again.
                    while ((len = inputStream.read(buffer)) > -1) {
                        byteArrayOutputStream.write(buffer, 0, len);
                    }
                    byteArrayOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    byteArrayOutputStream = null;
                }

                boolean tryHuaweiHandWrite = true;
                JSONObject pageData = null;
                if(byteArrayOutputStream!=null){
                    try {
                        pageData = PngPageFile.readPageMetadata(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
                    }catch (Exception e){
                        Logger2.logError(e,"try extract huawei hand write signature error,may not huawei hand write");
                        e.printStackTrace();
                    }
                    // Falls back to the notebook information only when the first parse failed or
                    // found nothing, and clears the flag so the result is not marked handwritten.
                    if(pageData==null){
                        tryHuaweiHandWrite = false;
                        try {
                            pageData = PngPageFile.readNotebookInfo(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
                        } catch (Exception e) {
                            Logger2.logError(e,"try extract original hand write signature error,may not hand write");
                            e.printStackTrace();
                        }
                    }
                }

                if (pageData != null) {
                    // The JSON constructor needs width and height; if the metadata lacks them, the
                    // JSONException is caught by the outer handler and null is returned.
                    PageSignature2 pageSignature2 = new PageSignature2(pageData);
                    pageSignature2.handwritten = tryHuaweiHandWrite;
                    return pageSignature2;
                }

            }catch (Exception e){
                Logger2.warnWithCause("-------------- extractPageSignature() Exception:",e);
            }
        }
        return null;
    }

    public boolean matches(PageSignature2 other) {
        // Exact float equality on width and height only; name and handwritten are ignored, e.g.
        // 595x842 matches another 595x842 whatever its name.
        return(other!=null && other.width==width && other.height==height);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // A null name is left out, so the JSON constructor reads it back as null.
        if(name!=null)
            json.put("name", name);
        json.put("width", width);
        json.put("height", height);
        return(json);
    }

    public PageSignature2(final JSONObject json) throws JSONException {
        name = json.optString("name", null);
        // getDouble throws JSONException when width or height is missing or not numeric.
        width = (float)json.getDouble("width");
        height = (float)json.getDouble("height");
    }

}
