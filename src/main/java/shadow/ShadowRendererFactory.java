/*
 * Lazily created singleton that holds one instance of each shadow renderer and hands them out.
 * getRenderer picks one by canvas type, and getStrokeRenderer always returns the stroke renderer.
 */
package shadow;

import android.annotation.SuppressLint;
import android.graphics.Canvas;

import com.evernote.messaging.PageRenderer;

public class ShadowRendererFactory {

    private static ShadowRendererFactory instance;
    private SimpleShadowRenderer simpleRenderer = new SimpleShadowRenderer();
    private StrokeShadowRenderer strokeRenderer = new StrokeShadowRenderer();
    private HardwareShadowRenderer hardwareRenderer = new HardwareShadowRenderer();
    private ShadowRendererFactory(){}

    public static synchronized ShadowRendererFactory getInstance(){
        if( instance==null ) instance = new ShadowRendererFactory();
        return instance;
    }



    @SuppressLint("NewApi")
    public PageRenderer getRenderer(Canvas canvas){
        // Software canvases get the renderer that only sets a shadow layer. Accelerated canvases
        // get the one that fills the path itself.
        if( !canvas.isHardwareAccelerated() ){
            return simpleRenderer;
        }else{
            return hardwareRenderer;
        }
    }


    @SuppressLint("NewApi")
    public PageRenderer getStrokeRenderer() {
        return strokeRenderer; 
    }
    
}
