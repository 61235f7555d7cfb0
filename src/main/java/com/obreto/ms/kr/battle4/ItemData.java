/*
 * Holds one item's six fields; copyFrom copies each of them from source into target, the label as
 * the same String reference.
 */
package com.obreto.ms.kr.battle4;

public class ItemData {
   public long index;
   public int shape;
   public int kind;
   public String label;
   public int star;
   public int grade;

   public static void copyFrom(ItemData target, ItemData source) {
      target.index = source.index;
      target.shape = source.shape;
      target.kind = source.kind;
      target.label = source.label;
      target.star = source.star;
      target.grade = source.grade;
   }
}
