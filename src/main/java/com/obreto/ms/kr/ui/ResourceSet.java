package com.obreto.ms.kr.ui;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.ImageSheet;

public class ResourceSet {
  public ImageSheet image;
  public int width;
  public int height;
  public int frameTotal;
  public float[][] keyframes;
  public String[] labels;
  public int[] indices;
  public long loadedKey;

  public ResourceSet() {
    // -1 means nothing is loaded. release() resets to it along with dropping the image and tables.
    loadedKey = -1L;
  }

  public static void release(ResourceSet set) {
    set.loadedKey = -1L;
    ResourceLoader.release(set.image);
    set.image = null;
    set.keyframes = null;
    set.labels = null;
    set.indices = null;
  }
}
