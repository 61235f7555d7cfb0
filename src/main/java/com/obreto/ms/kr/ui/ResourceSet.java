/*
 * Holds one loaded image sheet with its item positions, names and types. show hands the set to the
 * shared dialog prompt as its menu list, and release frees the image and returns the set to its
 * unloaded state.
 */
package com.obreto.ms.kr.ui;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.ImageSheet;
import com.obreto.ms.battle.MessageDialog;

public class ResourceSet {
  public ImageSheet image;
  public int width;
  public int height;
  public int itemCount;
  public float[][] positions;
  public String[] itemNames;
  public int[] itemTypes;
  public long loadedKey;

  public ResourceSet() {
    // -1 marks a set with nothing loaded, and release restores that value.
    loadedKey = -1L;
  }

  public static void release(ResourceSet set) {
    set.loadedKey = -1L;
    ResourceLoader.release(set.image);
    set.image = null;
    set.positions = null;
    set.itemNames = null;
    set.itemTypes = null;
  }

  /** Opens the set as the menu popup (mode 20), whose items act through MainScreen.handleMenuAction. */
  public static void show(ResourceSet set) {
    MessageDialog.instance.prompt.menuList = set;
    MessageDialog.instance.prompt.setMode(20);
  }
}
