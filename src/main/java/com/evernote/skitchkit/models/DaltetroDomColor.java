/*
 * Holds a color as integer red, green and blue channels plus alpha as a fraction, and converts it
 * to packed ARGB ints and to and from the CanvasColor palette.
 */
package com.evernote.skitchkit.models;

import android.graphics.Color;

import drawing.CanvasColor;

import java.io.Serializable;

public class DaltetroDomColor implements Serializable {
  private float alpha;
  private int blue;
  private int green;
  private int red;

  public DaltetroDomColor() {
  }

  /**
   * Alpha is scaled to 0..255 and truncated, so 0.5 gives 127.
   */
  public int argb() {
    return Color.argb((int) (getAlpha() * 0xFF), getRed(), getGreen(), getBlue());
  }

  public CanvasColor fromDaltetroDomColor() {
    // Compares only RGB, by zeroing alpha on both sides, against each palette entry in turn. A
    // color matching none of them falls back to PINK.
    if (Color.argb(0, red, green, blue) == CanvasColor.BLACK.zeroedArgb()) {
      return CanvasColor.BLACK;
    } else if (Color.argb(0, red, green, blue) == CanvasColor.BLUE.zeroedArgb()) {
      return CanvasColor.BLUE;
    } else if (Color.argb(0, red, green, blue) == CanvasColor.GREEN.zeroedArgb()) {
      return CanvasColor.GREEN;
    } else if (Color.argb(0, red, green, blue) == CanvasColor.ORANGE.zeroedArgb()) {
      return CanvasColor.ORANGE;
    } else if (Color.argb(0, red, green, blue) == CanvasColor.PINK.zeroedArgb()) {
      return CanvasColor.PINK;
    } else if (Color.argb(0, red, green, blue) == CanvasColor.RED.zeroedArgb()) {
      return CanvasColor.RED;
    } else if (Color.argb(0, red, green, blue) == CanvasColor.WHITE.zeroedArgb()) {
      return CanvasColor.WHITE;
    } else if (Color.argb(0, red, green, blue) == CanvasColor.YELLOW.zeroedArgb()) {
      return CanvasColor.YELLOW;
    }
    return CanvasColor.PINK;
  }

  public float getAlpha() {
    return alpha;
  }

  public int getBlue() {
    return blue;
  }

  public int getGreen() {
    return green;
  }

  public int getRed() {
    return red;
  }

  public void setAlpha(float alpha) {
    this.alpha = alpha;
  }

  public void setBlue(int blue) {
    this.blue = blue;
  }

  public void setGreen(int green) {
    this.green = green;
  }

  public void setRed(int red) {
    this.red = red;
  }

  /**
   * Copies all four channels from another instance.
   */
  public DaltetroDomColor(DaltetroDomColor color) {
    blue = color.blue;
    green = color.green;
    alpha = color.alpha;
    red = color.red;
  }

  public DaltetroDomColor(CanvasColor color) {
    int intColor = color.argb();
    blue = Color.blue(intColor);
    green = Color.green(intColor);
    // Packed alpha in 0..255 becomes a fraction, so 255 gives 1.0 and 51 gives 0.2.
    alpha = Color.alpha(intColor) / 255.0F;
    red = Color.red(intColor);

  }
}
