// Stand-in for Huawei's pen engine (not served, a device service): hears the engine's paint view.
package com.huawei.stylus.penengine.view;

public interface IPaintViewListener {
    void onEngineInit();

    void onLoaded();

    void onStepChanged(int step);
}
