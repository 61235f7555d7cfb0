/*
 * Renders strings into GPU textures with Android Paint and Canvas, caches them, and draws them as
 * sprites through SpriteRenderer. There are two entry pools: a persistent one of 300 records and a
 * temporary one of 600, and the tempMode flag routes every call to one or the other. drawText
 * looks for a cached entry that matches the text, size, colors and layer. On a miss, layoutText
 * splits the text into lines and createTextBitmap rasterizes each line, uploads it and links it to
 * the next line through its top index. The static helpers measure, wrap and truncate strings with
 * the shared static paint and textSize, and they all honour '$' markup. Per frame, callers are
 * expected to call markAllActive, draw, then removeInactive, which frees persistent entries that
 * were not drawn.
 */
package com.obreto.ms.battle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.landetix.graphics.ResourceLoader;
import com.landetix.graphics.SpriteRenderer;
import com.landetix.graphics.ImageSheet;
import com.landetix.graphics.Texture;

public class TextRenderer
{
   /**
    * Does two jobs: it is part of the cache key (compared with entry.right), and drawText passes
    * it to layoutText as the wrap width. The layered drawText overloads set it only for the
    * duration of one call.
    */
   public int layer;
   public GameView gameView;
   public SpriteRenderer renderer;
   /**
    * Alignment codes read by the drawText switches. 0 draws from the top-left at x, 10 ends the
    * line at x, and 20 centres on x and y. 40 and 50 are the left and right variants anchored at
    * the bottom. drawText also handles a code 30, which is horizontally centred and
    * bottom-anchored.
    */
   public static final int ALIGN_LEFT         = 0;
   public static final int ALIGN_RIGHT        = 10;
   public static final int ALIGN_CENTER       = 20;
   public static final int ALIGN_BOTTOM       = 40;
   public static final int ALIGN_BOTTOM_RIGHT = 50;
   
   /**
    * Index of the typeface last applied by setTypeface, so repeated calls skip the paint update.
    * It starts at -1, so the first call with 0 or 1 always applies.
    */
   private static int currentTypeface = -1;
   
   /**
    * Controls how far y advances between lines of one text. At 0 the step is the line height minus
    * lineGap plus 2. A negative value is added to that step. A positive value replaces the step
    * entirely.
    */
   private float lineSpacing;
   /**
    * Static and shared by every instance and by all static helpers. The '$s' markup changes its
    * size while measuring or drawing, and the code puts textSize back afterwards.
    */
   public static Paint paint;
   /**
    * The size most recently given to setTextSize. createTextBitmap stores it in entry.left so that
    * the same text at another size gets its own cache entry.
    */
   public static int textSize = -1;
   public static Paint altPaint;
   public static int altTextSize;
   static Typeface altTypeface;
   public final int defaultTextSize = 30;
   /**
    * Entries in [0, activeCount) are in use and packed together, because removeEntry shifts later
    * records down instead of leaving holes.
    */
   public int activeCount;
   public final int maxEntries = 300;
   public final int maxTempEntries = 600;
   /**
    * Parallel to entries. markAllActive sets all flags to true and drawing an entry clears its
    * flag, so a flag still true at removeInactive means the entry was not drawn since the last
    * mark.
    */
   public boolean[] activeFlags;
   /**
    * Per-line cache records. tag holds the full source text, left the text size, positions the
    * fill RGB, sizes the outline RGB, right the layer, count the resource slot index, top the next
    * line's index or -1, and visible whether the line has an outline.
    */
   public StateSnapshot[] entries;
   /**
    * Textures, indexed by entry.count rather than by entry index. That is why shifting entries in
    * removeEntry never moves a texture. loaded marks a slot as occupied.
    */
   public ResourceSlot[] resources;
   StateSnapshot[] tempEntries;
   ResourceSlot[] tempResources;
   int tempCount;
   /**
    * RGBA fill used for the next bitmap. The '$NN' codes write into this same array, so a code's
    * color stays in effect until setTextColor is called again.
    */
   public int[] fillColor;
   /**
    * RGBA outline colour. A negative red component means no outline, and createTextBitmap checks
    * only that component.
    */
   public int[] outlineColor;
   /**
    * When true, lookups, creation and removal work on tempEntries and tempResources. addText and
    * clearTemp set it only around their own work.
    */
   public boolean tempMode;
   public static boolean markupDisabled; //disables '$' markup such as '$n', '$12', '$s'
   
   /**
    * Used as the fixed advance for an emoji, which is textSize times this ratio. At size 30 an
    * emoji counts as 34.5 pixels wide.
    */
   private static final float LINE_HEIGHT_RATIO = 1.15f;
   


   
   /**
    * Index 0 selects monospace and 1 selects the asset typeface. Any other index leaves the
    * paint's typeface unchanged but is still recorded as current.
    */
   public static void setTypeface(int index)
   {
      if(TextRenderer.currentTypeface != index)
      {
         switch (index)
         {
         case 0:
            paint.setTypeface(Typeface.MONOSPACE);
            break;
         case 1:
            paint.setTypeface(TextRenderer.altTypeface);
            break;
         }
         currentTypeface = index;
      }

   }
   
   public void setLineSpacing(float lineSpacing)
   {
      this.lineSpacing = lineSpacing;
   }
   
   /**
    * Sets all 300 flags, including those past activeCount, so a record reused later starts out
    * marked for removal until it is drawn.
    */
   public void markAllActive()
   {
      for (int i = 0; i < maxEntries; i++)
         activeFlags[i] = true;
   }
   
   /**
    * removeEntry shifts the next entry into position i, so i is decremented to examine that slot
    * again rather than skip it.
    */
   public void removeInactive()
   {
      for (int i = 0; i < activeCount; i++)
         if (activeFlags[i])
         {
            removeEntry(i);
            i--;
         }
         
   }
   
   /**
    * Frees the entry's texture slot, then closes the gap by copying each later record one place
    * down. Links that point to later entries are decremented to follow the move: a line at index 3
    * whose top is 4 moves to index 2 with top 3. The vacated last record gets an empty tag so it
    * can no longer match a lookup, since lookups only run for non-empty text.
    */
   public void removeEntry(int index)
   {
      if (tempMode)
      {
         ResourceLoader.releaseTexture(tempResources[tempEntries[index].count].resource);
         tempResources[tempEntries[index].count].loaded = false;
         for (; index < tempCount - 1; index++)
         {
            tempEntries[index].copyFrom(tempEntries[index + 1]);
            if (tempEntries[index].top >= 0)
               tempEntries[index].top--;
         }
         
         tempCount--;
         tempEntries[tempCount].tag = "";
         tempEntries[tempCount].positions[0] = -1;
         tempEntries[tempCount].positions[1] = -1;
         tempEntries[tempCount].positions[2] = -1;
      }
      else
      {
         ResourceLoader.releaseTexture(resources[entries[index].count].resource);
         resources[entries[index].count].loaded = false;
         for (; index < activeCount - 1; index++)
         {
            entries[index].copyFrom(entries[index + 1]);
            if (entries[index].top >= 0)
               entries[index].top--;
            activeFlags[index] = activeFlags[index + 1];
         }
         
         activeCount--;
         entries[activeCount].tag = "";
         entries[activeCount].positions[0] = -1;
         entries[activeCount].positions[1] = -1;
         entries[activeCount].positions[2] = -1;
      }
   }
   
   /**
    * Builds the text into the temporary pool ahead of drawing, unless an equal entry already
    * exists or the pool is full. The align argument is what reaches layoutText as its spacing.
    */
   public void addText(String text, int align)
   {
      if (tempCount < maxTempEntries)
      {
         if (findTempEntry(text) < 0)
         {
            tempMode = true;
            layoutText(text, layer, tempCount, align);
            tempMode = false;
         }
         
      }
   }
   
   /**
    * Removes from the front until the pool is empty. Each removal releases that entry's texture.
    */
   public void clearTemp()
   {
      tempMode = true;
      while (tempCount > 0)
         removeEntry(0);
      tempMode = false;
   }
   
   public void onText(String text)
   {
   }
   
   /**
    * A hit needs the same text, the current textSize, the current fill and outline RGB (alpha is
    * not compared), the current layer, and the active flag. All lines of one text share the full
    * text as tag, so scanning from 0 finds the head line, which was created first at the lowest
    * index.
    */
   private int findEntry(String text)
   {
      for (int i = 0; i < activeCount; i++)
      {
         StateSnapshot entry = entries[i];
         if (entry.active && entry.tag.compareTo(text) == 0 && textSize == entry.left 
               && fillColor[0] == entry.positions[0] && fillColor[1] == entry.positions[1]&& fillColor[2] == entry.positions[2]
               && outlineColor[0] == entry.sizes[0] && outlineColor[1] == entry.sizes[1]&& outlineColor[2] == entry.sizes[2]
               && entry.right == layer)              
            return i;
      }
      return -1;
   }
   
   private int findTempEntry(String text)
   {
      for (int i = 0; i < tempCount; i++)
      {
         StateSnapshot entry = tempEntries[i];
         if (entry.active && entry.tag.compareTo(text) == 0 && textSize == entry.left 
               && fillColor[0] == entry.positions[0] && fillColor[1] == entry.positions[1]&& fillColor[2] == entry.positions[2]
               && outlineColor[0] == entry.sizes[0] && outlineColor[1] == entry.sizes[1]&& outlineColor[2] == entry.sizes[2]
               && entry.right == layer)              
            return i;
      }
      return -1;
   }
   
   /**
    * setTextColor also clears the outline, so any outline must be set after this call.
    */
   public void setFont(int typeface, int size, int r, int g, int b, int a)
   {
      setTypeface(typeface);
      setTextSize(size);
      setTextColor(r, g, b, a);
   }
   
   /**
    * Sets the alt paint's typeface and size and records the size in altTextSize, which
    * measureAltWidth uses to scale spacing.
    */
   public static void setAltFont(int typeface, int size){
      switch(typeface){
      case 0:
         altPaint.setTypeface(Typeface.MONOSPACE);
         break;
      case 1:
         altPaint.setTypeface(TextRenderer.altTypeface);
         break;
 
      }    
      altPaint.setTextSize(size);
      TextRenderer.altTextSize = size;
   }
   
   /**
    * Resetting the outline here means every colour change starts without an outline.
    */
   public void setTextColor(int r, int g, int b, int a)
   {
      fillColor[0] = r;
      fillColor[1] = g;
      fillColor[2] = b;
      fillColor[3] = a;
      setOutlineColor(-1, -1, -1, 255);
   }
   
   /**
    * The paint is only touched when the size differs, but textSize is recorded either way.
    */
   public static void setTextSize(int size)
   {
      if(TextRenderer.textSize != size){
         paint.setTextSize(size);
      }
      TextRenderer.textSize = size;
   }
   
   public void setOutlineColor(int r, int g, int b, int a)
   {
      outlineColor[0] = r;
      outlineColor[1] = g;
      outlineColor[2] = b;
      outlineColor[3] = a;
   }
   
   /**
    * layer doubles as the wrap width. It is reset to 0 afterwards so that later unlayered calls
    * neither wrap nor match entries cached under this value.
    */
   public float drawText(String text, float x, float y, int spacing, int align, int layer){
      this.layer = layer;
      float res = drawText(text, x, y, spacing, align);
      this.layer = 0;
      return res;
   }
   
   /**
    * Returns the summed height of all drawn lines, each line height plus 2. It returns 0 for null
    * or empty text, for a failed build, or for a line without a texture. The text is built on the
    * first miss and reused from the cache after that.
    */
   public float drawText(String text, float x, float y, int spacing, int align)
   {
      float frameHeight = 0;
      try{
         int i = 0;
         int j = 0;
         if (text != null && text.length() > 0)
         {
            if (tempMode)
               j = findTempEntry(text);
            else
               j = findEntry(text);
            // A miss builds the text at the next free index. If the count did not grow, nothing
            // was created, and the method returns 0 instead of reading an empty record.
            if (j < 0)
            {
               if (tempMode)
                  j = tempCount;
               else
                  j = activeCount;
               layoutText(text, layer, j, spacing);
               if (j >= (tempMode ? tempCount : activeCount))
                  return 0;
            }

            // Each line bitmap carries lineGap/2 of padding above the glyphs, so moving y up by
            // that amount (5 at the default gap of 10) puts the glyph tops at y.
            if (align != ALIGN_CENTER)
               y -= lineGap/2;
            
            do                
            {

               StateSnapshot entry;
               ResourceSlot resourceEntry;
               if (tempMode)
               {
                  entry = tempEntries[j];
                  resourceEntry = tempResources[entry.count];
               }
               else
               {
                  // Marks the entry as drawn this frame so removeInactive keeps it. Temporary
                  // entries have no such flag.
                  activeFlags[j] = false;
                  entry = entries[j];
                  resourceEntry = resources[entry.count];
               }


               if(resourceEntry != null && resourceEntry.resource != null){

                  // Outlined bitmaps place the fill one pixel right and down of where an
                  // unoutlined bitmap puts it. Shifting by -1 here, and back after the draw, lines
                  // both kinds up.
                  if(entry.visible){
                     x -= 1;
                     y -= 1;
                  }
                  // The bottom-anchored cases subtract the height minus lineGap. A 48-pixel line
                  // with a gap of 10 starts 38 pixels above y.
                  switch (align)
                  {
                  case 0:
                     renderer.drawSprite(resourceEntry.resource, 0, x, y, resourceEntry.resource.frames[0].width, resourceEntry.resource.frames[0].height);
                     break;

                  case 10:
                     renderer.drawSprite(resourceEntry.resource, 0, x - resourceEntry.resource.frames[0].width, y, resourceEntry.resource.frames[0].width, resourceEntry.resource.frames[0].height);
                     break;

                  case 20:
                     renderer.drawSprite(resourceEntry.resource, 0, x - resourceEntry.resource.frames[0].width / 2, y - resourceEntry.resource.frames[0].height / 2, resourceEntry.resource.frames[0].width, resourceEntry.resource.frames[0].height);
                     break;

                  case 30:
                     renderer.drawSprite(resourceEntry.resource, 0, x - resourceEntry.resource.frames[0].width / 2, y - resourceEntry.resource.frames[0].height + lineGap, resourceEntry.resource.frames[0].width, resourceEntry.resource.frames[0].height);
                     break;

                  case 40:
                     renderer.drawSprite(resourceEntry.resource, 0, x, y - resourceEntry.resource.frames[0].height + lineGap, resourceEntry.resource.frames[0].width, resourceEntry.resource.frames[0].height);
                     break;

                  case 50:
                     renderer.drawSprite(resourceEntry.resource, 0, x - resourceEntry.resource.frames[0].width, y - resourceEntry.resource.frames[0].height + lineGap, resourceEntry.resource.frames[0].width, resourceEntry.resource.frames[0].height);
                     break;
                  }


                  if(entry.visible){
                     x += 1;
                     y += 1;
                  }


               }
               else{
                  return 0;
               }               
               frameHeight += resourceEntry.resource.frames[0].height + 2;
               // Follows the chain built by layoutText. A top of -1 ends the loop after the last
               // line.
               i = entry.top;
               j = i;
               if (lineSpacing == 0)
                  y += (resourceEntry.resource.frames[0].height - lineGap) + 2;
               else if (lineSpacing < 0)
                  y += (resourceEntry.resource.frames[0].height - lineGap) + 2 + lineSpacing;
               else
                  y += lineSpacing;
            } while (i >= 0);
            

            // Clears any outline after drawing, so an outline set for this string does not carry
            // over to the next call.
            setOutlineColor(-1, -1, -1, 255);
         }
      }
      catch(Exception ex){
         // On any exception the text is printed, and the height of the lines drawn so far is
         // returned.
         System.err.println(text);
      }
      return frameHeight;
   }
   
   public float drawTextScaledLayer(String text, float x, float y, int align, int spacing, int layer, float frameWidth, float frameHeight){

      this.layer = layer;
      float frameHeight2 = drawTextScaled(text, x, y, align, spacing, frameWidth, frameHeight); 
      this.layer = 0;
      return frameHeight2;
   }
   
   /**
    * Works like drawText, except that widths and heights are multiplied by frameWidth and
    * frameHeight. Those two factors also serve as the outline offset in place of the single pixel.
    * This method has no case 30 and no exception guard. It returns 0 for empty text or on failure,
    * and otherwise the scaled sum of the line heights.
    */
   public float drawTextScaled(String text, float x, float y, int align, int spacing, float frameWidth, float frameHeight)
   {
      float frameHeight2 = 0;
      {
         int i = 0;
         int j = 0;
         if (text != null && text.length() > 0)
         {
            if (tempMode)
               j = findTempEntry(text);
            else
               j = findEntry(text);
            if (j < 0)
            {
               if (tempMode)
                  j = tempCount;
               else
                  j = activeCount;
               layoutText(text, layer, j, spacing);
               if (j >= (tempMode ? tempCount : activeCount))
                  return 0;
            }

            if (align != ALIGN_CENTER)
               y -= lineGap/2 * frameHeight;
            do
            {

               StateSnapshot entry;
               ResourceSlot resourceEntry;
               if (tempMode)
               {
                  entry = tempEntries[j];
                  resourceEntry = tempResources[entry.count];
               }
               else
               {
                  activeFlags[j] = false;
                  entry = entries[j];
                  resourceEntry = resources[entry.count];
               }

               if(resourceEntry != null && resourceEntry.resource != null){

                  if(entry.visible){
                     x -= frameWidth;
                     y -= frameHeight;
                  }

                  switch (align)
                  {
                  case 0:
                     renderer.drawSprite(resourceEntry.resource, 0, x, y, resourceEntry.resource.frames[0].width * frameWidth, resourceEntry.resource.frames[0].height * frameHeight);
                     break;

                  case 10:
                     renderer.drawSprite(resourceEntry.resource, 0, x - resourceEntry.resource.frames[0].width * frameWidth, y, resourceEntry.resource.frames[0].width * frameWidth, resourceEntry.resource.frames[0].height * frameHeight);
                     break;

                  case 20:
                     renderer.drawSprite(resourceEntry.resource, 0, x - resourceEntry.resource.frames[0].width * frameWidth / 2.0f, y - resourceEntry.resource.frames[0].height * frameHeight / 2.0f, resourceEntry.resource.frames[0].width * frameWidth, resourceEntry.resource.frames[0].height * frameHeight);
                     break;

                  case 40:
                     renderer.drawSprite(resourceEntry.resource, 0, x, y - (resourceEntry.resource.frames[0].height - lineGap) * frameHeight, resourceEntry.resource.frames[0].width * frameWidth, resourceEntry.resource.frames[0].height * frameHeight);
                     break;

                  case 50:
                     renderer.drawSprite(resourceEntry.resource, 0, x - resourceEntry.resource.frames[0].width * frameWidth, y - (resourceEntry.resource.frames[0].height - lineGap) * frameHeight, resourceEntry.resource.frames[0].width * frameWidth, resourceEntry.resource.frames[0].height * frameHeight);
                     break;
                  }

                  if(entry.visible){
                     x += frameWidth;
                     y += frameHeight;
                  }
               }
               else{
                  return 0;
               }
               frameHeight2 += (resourceEntry.resource.frames[0].height + 2) * frameHeight;
               i = entry.top;
               j = i;
               if (lineSpacing == 0)
                  y += ((resourceEntry.resource.frames[0].height - lineGap) + 2) * frameHeight;
               if (lineSpacing < 0)
                  y += (resourceEntry.resource.frames[0].height - lineGap + 2 + lineSpacing) * frameHeight;
               else
                  y += lineSpacing * frameHeight;
            } while (i >= 0);
                        
            setOutlineColor(-1, -1, -1, 255);
            return frameHeight2;
         }
      }

      return 0;
   }
   /**
    * Vertical padding added to every line bitmap. Half of it goes above the glyphs, and the bottom
    * alignments and line advances subtract it back out.
    */
   private float lineGap = 10;
   /**
    * Takes the wrap branch only when maxWidth is positive and the text is too wide. measureWidth
    * returns -100 for any text containing "$n", so such text always goes to the explicit break
    * branch. Each created line increments the pool count. That makes the next free index slot+1,
    * which is exactly what the top links record.
    */
   public void layoutText(String text, int maxWidth, int slot, int spacing)
   {
      try{
         int totalWidth = (int) measureWidth(text, spacing);
         if (maxWidth > 0 && totalWidth > maxWidth)
         {
            int charWidth = 0;
            int lineWidth = 0;
            int i;
            // Wraps by character widths alone, with spacing ignored. With maxWidth 100 and
            // characters 30 wide, the fourth character would make 120, so characters 0 to 2 become
            // a line and a new line starts at index 3.
            for(i = 0; i < text.length(); i++)
            {
               // "$$" is not treated as markup here. "$." and "$v" advance past the '$' only, so
               // the following character is measured. Any other code skips three characters in
               // total, counting the loop increment.
               if(!markupDisabled && text.charAt(i) == '$'
                     && text.charAt(i + 1) != '$')
               {
                  if(text.charAt(i + 1) == '.' || text.charAt(i + 1) == 'v')
                     i++;
                  else{
                     i += 2;
                     continue;
                  }
               }
               if(lineWidth + measurePaint(text.substring(i, i + 1)) > maxWidth)
               {
                  if (charWidth > 0){
                     if (tempMode)
                        tempEntries[slot].active = false;
                     else
                        entries[slot].active = false;
                  }
                  // charWidth holds the start index of the current line, and the end expression
                  // reduces to i. Every line gets the whole text as its tag.
                  createTextBitmap(text.substring(charWidth, (i - charWidth) + charWidth), text, lineWidth, slot, spacing);
                  if (tempMode)
                     tempEntries[slot].top = slot + 1;
                  else
                     entries[slot].top = slot + 1;
                  if (tempMode)
                     slot = tempCount;
                  else
                     slot = activeCount;
                  charWidth = i;
                  lineWidth = 0;
               }
              
               if(isEmojiAt(text, i))
               {
                  lineWidth += measurePaint(text.substring(i, i + 1));
                  i++;
               }
               else
               {
                  lineWidth += measurePaint(text.substring(i, i + 1));
               }
            }


            createTextBitmap(text.substring(charWidth, (i - charWidth) + charWidth), text, lineWidth, slot, spacing);

            // The last line closes the chain with top -1 and is made inactive, so a lookup cannot
            // take it for the start of a text.
            if (tempMode)
            {
               tempEntries[slot].active = false;
               tempEntries[slot].top = -1;
            }
            else
            {
               entries[slot].active = false;
               entries[slot].top = -1;
            }

         }
         else
         {
            int charWidth = 0;
            int i;
            for(i = 0; i < text.length(); i++)
            {
               // Splits only at "$n" and drops those two characters. "$$" skips the second '$', so
               // "$$n" is printed text and not a break.
               if(!markupDisabled && text.charAt(i) == '$'){
                  if(text.charAt(i + 1) == 'n'){
                     if (charWidth > 0){
                        if (tempMode)
                           tempEntries[slot].active = false;
                        else
                           entries[slot].active = false;
                     }
                     createTextBitmap(text.substring(charWidth, (i - charWidth) + charWidth), text, totalWidth, slot, spacing);
                     if (tempMode)
                        tempEntries[slot].top = slot + 1;
                     else
                        entries[slot].top = slot + 1;
                     if (tempMode)
                        slot = tempCount;
                     else
                        slot = activeCount;
                     charWidth = i + 2;
                     i++;
                  }
                  else if(text.charAt(i + 1) == '$'){
                     i++;
                  }
               }
            }


            createTextBitmap(text.substring(charWidth, (i - charWidth) + charWidth), text, totalWidth, slot, spacing);
         }  
      }
      catch(Exception ex){
         // A line linked to a next line that was never created ends the chain.
         StateSnapshot[] pool = tempMode ? tempEntries : entries;
         int count = tempMode ? tempCount : activeCount;
         if (count > 0 && pool[count - 1].top == count)
            pool[count - 1].top = -1;
      }
   }
   /**
    * Rasterizes one line into the record at slot, uploads it as a single-frame texture in a free
    * resource slot, and increments the pool count. drawText's success check depends on that
    * increment.
    */
   private void createTextBitmap(String text, String tag, int width, int slot, float spacing){
      // A line with no characters becomes a single space, so the bitmap still has a width.
      if(text == null || text.length() <= 0){
         System.err.println("#####");
         text = " ";
      }
      StateSnapshot entry;
      if (tempMode)
         entry = tempEntries[slot];
      else
         entry = entries[slot];

      float textX = 0.0f;

      Rect bounds = new Rect();
      // Height comes from the bounds of one fixed glyph rather than the line itself. Every line at
      // a given size therefore gets the same height whatever characters it holds.
      paint.getTextBounds("가", 0, "가".length(), bounds);

      int top = bounds.bottom;
      int pixelHeight;
      if(top > 0)
         pixelHeight = (Math.abs(bounds.top) + Math.abs(bounds.bottom));
      else
         pixelHeight = (Math.abs(bounds.top) - Math.abs(bounds.bottom));
      pixelHeight += lineGap;
      int imageWidth = (int) measureWidth(text, (int) spacing);
      int imageHeight = pixelHeight;

      Bitmap bitmap;
      // An outline needs room for glyph copies offset by up to 3 pixels. A plain line gets 2
      // pixels of padding instead.
      if(outlineColor[0] >= 0){
         imageWidth += 3;
         imageHeight += 3;                
         entry.visible = true;
      }
      else{
         imageWidth += 2;
         imageHeight += 2;  
         entry.visible = false;
      }

      // The texture is rounded up to powers of two while the frame keeps the real size. A
      // 130-pixel line uses a 256-wide texture with u running to 130/256, about 0.51.
      int imageWidth2 = MathUtil.nextPowerOfTwo(imageWidth);
      int imageHeight2 = MathUtil.nextPowerOfTwo(imageHeight);
      Canvas canvas;
      bitmap = Bitmap.createBitmap(imageWidth2, imageHeight2, Bitmap.Config.ARGB_8888);
      canvas = new Canvas(bitmap);

      Bitmap bitmapKeep = null;
      Canvas canvasKeep = null;

      Bitmap bitmapKeep2 = null;
      Canvas canvasKeep2 = null;
      
      // With an outline, glyphs are drawn twice, once in the outline colour and once in the fill,
      // on two scratch bitmaps that are composited later.
      if(entry.visible){
         bitmapKeep = Bitmap.createBitmap(imageWidth2, imageHeight2, Bitmap.Config.ARGB_8888);
         canvasKeep = new Canvas(bitmapKeep);

         bitmapKeep2 = Bitmap.createBitmap(imageWidth2, imageHeight2, Bitmap.Config.ARGB_8888);
         canvasKeep2 = new Canvas(bitmapKeep2);
      }
      paint.setColor(Color.argb(fillColor[3], fillColor[0], fillColor[1], fillColor[2]));
      // Subtracting the negative bounds.top puts the reference glyph's top at 0, and lineGap/2
      // adds the top padding.
      float textY = -bounds.top + lineGap/2 ;
      
      // The cache key colours are stored before the markup loop, so they are the colours in effect
      // when the call began.
      entry.positions[0] = fillColor[0];
      entry.positions[1] = fillColor[1];
      entry.positions[2] = fillColor[2];

      entry.sizes[0] = outlineColor[0];
      entry.sizes[1] = outlineColor[1];
      entry.sizes[2] = outlineColor[2];
      

      int i;
      for(i = 0; i < text.length(); i++){
         // "$$" and "$." draw the literal second character. "$v" writes 20 into
         // GameView.textSizeCode. "$sNNN" changes the size and scales spacing, so with textSize 30
         // and spacing 2, "$s045" gives 3. "$NN" loads a colorTable row, with alpha forced opaque
         // by Color.rgb.
         if(!markupDisabled && text.charAt(i) == '$'){
            if(text.charAt(i + 1) == '$' || text.charAt(i + 1) == '.'){
               canvas.drawText(text.substring(i + 1, (i + 1) + 1), textX, textY, paint);
               textX += measurePaint(text.substring(i + 1, (i + 1) + 1)) + spacing;
               i++;
            }
            else if(text.charAt(i + 1) == 'v'){
               GameView.textSizeCode = 20;
               i++;
            }

            else if(text.charAt(i + 1) == 's'){
               int size = Integer.parseInt(text.substring(i + 2, (i + 2) + 3));
               paint.setTextSize(size);
               spacing = size * spacing / textSize;
               i += 4;
            }
            else if(text.charAt(i + 1)>= '0' && text.charAt(i + 1) <= '9'){
               int index = Integer.parseInt(text.substring(i + 1, (i + 1) + 2));

               if(!colorLocked){
                  fillColor[0] = colorTable[index][0];
                  fillColor[1] = colorTable[index][1];
                  fillColor[2] = colorTable[index][2];
                  paint.setColor(Color.rgb(fillColor[0], fillColor[1], fillColor[2]));
               }
               i += 2;
            }
         } else{
            // A space at index 0 is neither drawn nor advanced over.
            if(text.charAt(i) != ' ' || i != 0){
               int whitespace = 1;

               // An emoji is drawn as two chars together (a surrogate pair, or a char with its
               // combining mark) and advances by the fixed emoji width.
               if(isEmojiAt(text, i)) whitespace = 2;
               if(entry.visible){                
                  paint.setColor(Color.argb(outlineColor[3], outlineColor[0], outlineColor[1], outlineColor[2]));
                  canvasKeep2.drawText(text.substring(i, i+whitespace), textX, textY, paint);
                  paint.setColor(Color.argb(fillColor[3], fillColor[0], fillColor[1], fillColor[2]));
                  canvasKeep.drawText(text.substring(i, i+whitespace), textX, textY, paint);
               }
               else
                  canvas.drawText(text.substring(i, i+whitespace), textX, textY, paint);
               if (whitespace > 1){
                  textX += textSize * LINE_HEIGHT_RATIO;
                  i++;
               }
               else {
                  textX += measurePaint(text.substring(i, i+1)) + spacing;
               }
               


            }
         }
      }

      // Undoes any "$s" size change so that later measuring and lines use textSize again.
      paint.setTextSize(textSize);

      if(entry.visible){
         // Stamps the outline copy at eight offsets around (1,1) to form a border, then draws the
         // fill at (1,1) on top.
         canvas.drawBitmap(bitmapKeep2, 0, 1, null);
         canvas.drawBitmap(bitmapKeep2, 3, 1, null);

         canvas.drawBitmap(bitmapKeep2, 1, 0, null);
         canvas.drawBitmap(bitmapKeep2, 1, 2, null);

         canvas.drawBitmap(bitmapKeep2, 0, 0, null);
         canvas.drawBitmap(bitmapKeep2, 2, 0, null);
         canvas.drawBitmap(bitmapKeep2, 3, 3, null);
         canvas.drawBitmap(bitmapKeep2, 0, 2, null);

         canvas.drawBitmap(bitmapKeep, 1, 1, null);
         
         bitmapKeep.recycle();
         bitmapKeep2.recycle();
      }
      // top starts at -1, and layoutText overwrites it when another line follows.
      entry.active = true;
      entry.top = -1;
      entry.tag = tag;
      entry.left = textSize;
      entry.right = layer;

      // The resource slot is chosen separately from the entry index, because entry indices shift
      // on removal while textures stay in place.
      int resourceSlot;
      if (tempMode)
         resourceSlot = findFreeTempResource();
      else
         resourceSlot = findFreeResource();
      if(resourceSlot < 0)
         System.err.println("??????????????????????");
      entry.count = resourceSlot;
      ResourceSlot resourceEntry;
      if (tempMode)
         resourceEntry = tempResources[entry.count];
      else
         resourceEntry = resources[entry.count];

      resourceEntry.resource.frameCount = 1;

      ImageSheet.allocateFrames(resourceEntry.resource);
      resourceEntry.resource.textureWidth = imageWidth2;
      resourceEntry.resource.textureHeight = imageHeight2;

      resourceEntry.resource.frames[0].width = imageWidth;
      resourceEntry.resource.frames[0].height = imageHeight;

      // Writes the four corners as (u,v) pairs: 0-1 is (0,0), 2-3 is (right,0), 4-5 is (0,bottom)
      // and 6-7 is (right,bottom). Right and bottom are the frame size divided by the texture
      // size.
      resourceEntry.resource.frames[0].uv[4] = resourceEntry.resource.frames[0].uv[0] = 0.0f;
      resourceEntry.resource.frames[0].uv[3] = resourceEntry.resource.frames[0].uv[1] = 0.0f;
      resourceEntry.resource.frames[0].uv[6] = resourceEntry.resource.frames[0].uv[2] = (float)resourceEntry.resource.frames[0].width / (float)resourceEntry.resource.textureWidth;
      resourceEntry.resource.frames[0].uv[7] = resourceEntry.resource.frames[0].uv[5] = (float)resourceEntry.resource.frames[0].height / (float)resourceEntry.resource.textureHeight;
      resourceEntry.resource.texture = new Texture();
      renderer.loadTexture(resourceEntry.resource.texture, bitmap);
      resourceEntry.loaded = true;
      bitmap.recycle();
      if (tempMode)
         tempCount++;
      else
         activeCount++;
   }
   
   /**
    * Returns the first free slot by linear scan, or -1 when all are in use.
    */
   private int findFreeResource()
   {
      for (int i = 0; i < maxEntries; i++)
         if (resources[i].loaded == false)
            return i;

      return -1;
   }

   private int findFreeTempResource()
   {
      for (int i = 0; i < maxTempEntries; i++)
         if (tempResources[i].loaded == false)
            return i;

      return -1;
   }
   
   /**
    * Renders the whole string, without markup handling, in black into a sheet the caller owns. The
    * result is not cached. The size is 17 when the text starts with a space and 23 otherwise, and
    * that size stays set on the shared paint afterwards. The height is at least 1 pixel.
    */
   public void renderToResource(ImageSheet resource, String text, int spacing)
   {    
      if(text.substring(0, 0 + 1).compareTo(" ") == 0)
         setTextSize(17);
      else
         setTextSize(23);

      Rect bounds = new Rect();
      paint.getTextBounds(text, 0, text.length(), bounds);
      paint.setColor(Color.BLACK);

      int imageWidth = (int) measureWidth(text, spacing);
      int imageHeight;
      if(bounds.bottom > 0)
         imageHeight = Math.abs(bounds.top) + Math.abs(bounds.bottom);
      else
         imageHeight = Math.abs(bounds.top) - Math.abs(bounds.bottom);
      if(imageHeight <= 0){
         imageHeight = 1;
      }
      float textY = -bounds.top;

      int imageWidth2 = MathUtil.nextPowerOfTwo(imageWidth);
      int imageHeight2 = MathUtil.nextPowerOfTwo(imageHeight);
      Bitmap bitmap2;
      bitmap2 = Bitmap.createBitmap(imageWidth2, imageHeight2, Bitmap.Config.ARGB_8888);
      new Canvas(bitmap2).drawText(text, 0, textY, paint);
      resource.frameCount = 1;
      ImageSheet.allocateFrames(resource);
      resource.textureWidth = imageWidth2;
      resource.textureHeight = imageHeight2;
      resource.frames[0].width = imageWidth;
      resource.frames[0].height = imageHeight;
      resource.frames[0].uv[4] = resource.frames[0].uv[0] = 0.0f;
      resource.frames[0].uv[3] = resource.frames[0].uv[1] = 0.0f;
      resource.frames[0].uv[6] = resource.frames[0].uv[2] = (float)resource.frames[0].width / (float)resource.textureWidth;
      resource.frames[0].uv[7] = resource.frames[0].uv[5] = (float)resource.frames[0].height / (float)resource.textureHeight;
      
      resource.texture = new Texture();
      renderer.loadTexture(resource.texture, bitmap2);
      bitmap2.recycle();  
   }
   
   
   //Paint와 문자렬내용만을 가지고 그림의 특징을 어데서도 계산할수있어!
   public static float measureLine(String text, float spacing){
      // Measures the whole string in one call and adds spacing between characters. Markup
      // characters are counted as text, and any "$n" gives -100.
      if(text == null || text.length() <= 0) 
         return 0;
      if(text.indexOf("$n") >= 0)
         return  -100;                
      else
         return measurePaint(text) + (text.length() -1) * spacing;
   }
   
   /**
    * Each character adds its width plus spacing, and the trailing spacing is subtracted, so "AB"
    * is w(A) + w(B) + spacing. Returns -100 as soon as "$n" appears, and 0 for null or empty text.
    * "$v" skips 2 chars, "$sNNN" 5 and other codes 3, while "$$" counts one '$' and "$." one '.'.
    * "$sNNN" measures the rest at that size; the shared paint gets textSize back afterwards.
    */
   public static float measureWidth(String text, float spacing){
      float width = 0;
      if(text == null || text.length() <= 0) 
         return width;
      
      // size keeps the starting size to restore, while size2 only records whether a "$s" code
      // changed it.
      int size = textSize;
      int size2 = textSize;
      for(int i = 0; i < text.length(); i++){
         if(!markupDisabled && text.charAt(i) == '$'){
            // A '$' in the last position skips past the end and ends the loop.
            if(i + 1 < text.length()){
               if(text.charAt(i + 1) == '$' || text.charAt(i + 1) == '.'){
                  width += measurePaint(text.substring(i + 1, i + 2)) + spacing;
                  i ++;
               }
               else if(text.charAt(i + 1) == 'v'){
                  i ++;
               }
               else if(text.charAt(i + 1) == 'n'){
                  return -100;                
               }
               else if(text.charAt(i + 1) == 's'){
                  // The three characters after "$s" must be digits. Otherwise parseInt throws, and
                  // the exception reaches the caller.
                  int fontSize = Integer.parseInt(text.substring(i + 2, (i + 2) + 3));   
                  paint.setTextSize(fontSize);
                  size2 = fontSize;
                  spacing = fontSize * spacing / textSize;
                  i += 4;
               }
               else 
                  i += 2;
            }
            else{
               i += 2;
            }
            continue;
         }
         if(isEmojiAt(text, i))
         {
            i ++;
            width += (textSize * LINE_HEIGHT_RATIO);
         }
         else
         {
            width += measurePaint(text.substring(i, i + 1)) + spacing;
         }
         
      }
      if(size2 != textSize){
         paint.setTextSize(size);  
      }
      return width - spacing;
   }
   
   //measures with the alt paint, considering markup and emojis
   public static float measureAltWidth(String text, float spacing){
      float width = 0;
      if(text == null || text.length() <= 0) 
         return width;
      int size;
      float size2 = altPaint.getTextSize();
      for(int i = 0; i < text.length(); i++){
         if(!markupDisabled && text.charAt(i) == '$'){
            if(i + 1 < text.length()){
               if(text.charAt(i + 1) == '$' || text.charAt(i + 1) == '.'){
                  width += measureAltPaint(text.substring(i + 1, i + 2)) + spacing;
                  i ++;
               }
               else if(text.charAt(i + 1) == 'v'){
                  i ++;
               }
               else if(text.charAt(i + 1) == 'n'){
                  return -100;                
               }
               else if(text.charAt(i + 1) == 's'){
                  size = Integer.parseInt(text.substring(i + 2, (i + 2) + 3));   
                  altPaint.setTextSize(size);
                  spacing = size * spacing / altTextSize;
                  i += 4;
               }
               else 
                  i += 2;
            }
            else{
               i += 2;
            }
            continue;
         }
         if(isEmojiAt(text, i))
         {
            i ++;
            width += (altTextSize * LINE_HEIGHT_RATIO);
         }
         else
         {
            width += measureAltPaint(text.substring(i, i + 1)) + spacing;
         }
         
      }
      altPaint.setTextSize(size2);
      return width - spacing;
   }
   
   /**
    * Starts with one line of height spacing2. When the text is too wide, it replays the wrap by
    * alt paint glyph widths, without spacing, and adds spacing2 for each overflow or "$n". With
    * width 100 and seven characters 30 wide, breaks fall before the fourth and seventh characters,
    * giving three lines.
    */
   public static float measureWrappedHeight(String text, int spacing, int width, float spacing2)
   {
      float height = spacing2;
      float totalReq = (int)measureAltWidth(text, spacing);
      float currentReq = 0;
      if(width > 0 && totalReq > width)
      {
         currentReq = 0f;
         for(int i = 0; i < text.length(); i++)
         {
            if(!markupDisabled && text.charAt(i) == '$'
                  && text.charAt(i + 1) != '$' )
            {
               if(text.charAt(i + 1) == 'n'){
                  height += spacing2;
                  i ++;
                  currentReq = 0f;
               }
               else if(text.charAt(i + 1) =='.' || text.charAt(i + 1) == 'v')
                  i++;
               else{
                  i += 2;
               }
            }
            else
            {
               if(measureAltPaint(text.substring(i, i + 1)) + currentReq > width)
               {
                  height += spacing2;
                  currentReq = 0;
               }
              
               currentReq += measureAltPaint(text.substring(i, i + 1));
               if(isEmojiAt(text, i)){
                  i++;
               }
            }
         }
      }
      
      return height;
   }
   
   /**
    * Counts "$n" codes while skipping other codes by the same widths the measurers use. "a$nb$nc"
    * gives 2, and "a$$n" gives 0.
    */
   public int countNewlines(String text){
      int count = 0;
      for(int i = 0; i < text.length(); i++){
         if(!markupDisabled && text.charAt(i) == '$'){
            if(i + 1 < text.length()){
               if(text.charAt(i + 1) == '$'){
                  i ++;
               }
               else if(text.charAt(i + 1) == 'v'){
                  i ++;
               }
               else if(text.charAt(i + 1) == 'n'){
                  count ++;
                  i ++;                
               }
               else if(text.charAt(i + 1) == 's'){
                  i += 4;
               }
               else 
                  i += 2;
            }
            else{
               i += 2;
            }
            continue;
         }
         
      }
      return count;
   }
   
   private static float measurePaint(String text){
      return paint.measureText(text);
   }
   
   private static float measureAltPaint(String text){
      return altPaint.measureText(text);
   }
   
   
   /**
    * Sets the shared typeface and size, and they stay set. Spacing is added after every character,
    * so "AB" with spacing 2 measures w(A)+w(B)+4. "$s" resets the paint to the size argument, not
    * the embedded one. A leading space is skipped.
    */
   public float measureRaw(String text, int typeface, int textSize, int spacing){
      float width = 0;
      setTypeface(typeface);
      setTextSize(textSize);
      for(int i = 0; i < text.length(); i++){
         if(!markupDisabled && text.charAt(i) == '$')
         {
            if(text.charAt(i + 1) == '$' || text.charAt(i + 1) == '.'){
               width += measurePaint(text.substring(i + 1, (i + 1) + 1)) + spacing;
               i ++;
            }                  
            else if(text.charAt(i + 1) == 'v'){
               i ++;
            }
            else if(text.charAt(i + 1) == 's'){
               paint.setTextSize(textSize);
               i += 4;
            }
            else if(text.charAt(i + 1) >= '0' && text.charAt(i + 1) <= '9'){
               i += 2;
            }
         }
         else{
            if(text.charAt(i) != ' ' || i != 0){
               width += measurePaint(text.substring(i, i + 1)) + spacing;
               if(isEmojiAt(text, i)){
                  i++;
               }
            }
         }
      }
   
      return width;
   }
   /**
    * Needs at least two chars from pos, so a char in the last position is never treated as an
    * emoji. The hex round trip gives back the code point at pos, which is tested against the
    * listed ranges. Otherwise a following combining mark for symbols, in 0x20d0 to 0x20ff, also
    * counts.
    */
   public static boolean isEmojiAt(String text, int pos)
   {
      String unicode;
      boolean isEmoji = false;
      int value;
      if(text.length() > pos + 1)
      {
         unicode = String.format("%04x", text.codePointAt(pos));
         value  = Integer.parseInt(unicode,16);
         if(value >= 0x1f300 && value <= 0x1f5ff)
            isEmoji = true;
         else if(value >= 0x1f600 && value <= 0x1f64f)
            isEmoji = true;
         else if(value >= 0x1f680 && value <= 0x1f6c0)
            isEmoji = true;
         else if(value >= 0x2700 && value <= 0x27ff)
            isEmoji = true;
         else if(value >= 0x2460 && value <= 0x24ff)
            isEmoji = true;
         else if(value >= 0x1f100 && value <= 0x1f1ff)
            isEmoji = true;
         else if(value >= 0x1f200 && value <= 0x1f2ff)
            isEmoji = true;
         else
         {
            unicode = String.format("%04x", text.codePointAt(pos+1));
            value  = Integer.parseInt(unicode,16);
            if(value >= 0x20d0 && value <= 0x20ff)
            {
               isEmoji = true;
            }
         }         
      }
      
      return isEmoji;
   }
   
   /**
    * Grows a prefix one character at a time and measures it with markup rules. The first prefix
    * that reaches width is replaced by the previous prefix plus suffix. If no prefix reaches
    * width, the text comes back unchanged.
    */
   public static String truncateToWidth(String text, int width, int spacing, String suffix)
   {
      String newText = "";
      String fragment = "";
      for(int i = 0; i < text.length(); i++)
      {
         fragment = fragment + text.substring(i, i + 1);
         if(measureWidth(fragment, spacing) >= width)
         {
            text = newText + suffix;
            break;
         }
         newText = fragment;
      }
      
      return text;
   }
   
   
   // cut text at point but is spacing aware
   public static String wrapAtWidth(String text, int width, int space, String suffix)
   {
      String newText = "";
     
      float showLen = 0;
      
      for(int i = 0; i < text.length(); i++)
      {          
         String s = text.substring(i, i+ 1);
         newText = newText + s;

         if(isEmojiAt(text, i))
         {
            if(i + 2 >= text.length())
            {
               newText = newText + text.substring(i + 1, i + 2);
            }
            else
            {
               newText = newText + text.substring(i + 1, i + 2);
            }
            i++;
            showLen += (textSize * LINE_HEIGHT_RATIO);
         }
         else
         {
            showLen += measurePaint(s) - space;
         }
         if(showLen >= width)
         {
            text = newText + suffix;
            break;
         }
      }
      
      return text;
   }
   
   /**
    * Emojis are skipped, neither measured nor copied into the result. If width is never reached,
    * the copied characters come back without the suffix.
    */
   public static String truncateMeasured(String text, int width, int spacing, String suffix)
   {
      String fragment = "";
      float tagetLen = 0;
      for(int i = 0; i < text.length(); i++)
      {
         if(isEmojiAt(text, i))
         {
            i++;
            continue;
         }
         String s = text.substring(i, i+ 1);
         fragment = fragment + s;
         tagetLen += measurePaint(s) - spacing;
         if(tagetLen >= width)
         {
            return fragment + suffix;
         }
      }
      
      return fragment;
   }
   
   /**
    * Cuts by character count. If the char just before the cut starts an emoji, one more char is
    * kept so the pair stays together: "abc" followed by an emoji, cut at 4, keeps all 5 chars.
    */
   public static String cutAt(String text, int limit, String suffix)
   {
      if(text.length() > limit){
         if(isEmojiAt(text, limit - 1))
            text = text.substring(0, limit + 1) + suffix;
         else
            text = text.substring(0, limit) + suffix;
      }
         
      return text;
   }
   
   /**
    * Counts characters rather than width and drops emojis. The suffix is added as soon as the
    * result reaches limit characters, so "abc" with limit 3 gives "abc" plus the suffix.
    */
   public static String cutAtWidth(String str, int limit, String suffix)
   {
      String result = "";
      for(int i = 0; i < str.length(); i++)
      {
         if(isEmojiAt(str, i))
         {
            i++;
            continue;
         }
         String s = str.substring(i, i + 1);
         result += s;
         if(result.length() >= limit)
         {
            result += suffix;
            break;
         }
      }
      
      return result;
   }
   
   public TextRenderer(GameView gameView)
   {
      // Each row is the RGB for the two-digit "$NN" code with that index, so "$01" gives
      // 255,255,255.
      colorTable = (new int[][] {
            new int[] {
               0, 0, 0
            }, new int[] {
               255, 255, 255
            }, new int[] {
               255, 198, 0
            }, new int[] {
               255, 240, 225
            }, new int[] {
               255, 240, 0
            }, new int[] {
               49, 170, 255
            }, new int[] {
               255, 246, 0
            }, new int[] {
               130, 0, 168
            }, new int[] {
               255, 222, 0
            }, new int[] {
               207, 0, 0
            }, new int[] {
               218, 244, 0
            }, new int[] {
               150, 0, 255
            }, new int[] {
               40, 61, 109
            }, new int[] {
               186, 0, 255
            }, new int[] {
               164, 0, 231
            }, new int[] {
               203, 255, 0
            }, new int[] {
               255, 186, 0
            }, new int[] {
               204, 255, 0
            }, new int[] {
               255, 204, 0
            }, new int[] {
               123, 255, 216
            }, new int[] {
               0, 255, 102
            }, new int[] {
               255, 66, 0
            }, new int[] {
               93, 192, 255
            }, new int[] {
               156, 255, 0
            }, new int[] {
               84, 0, 255
            }, new int[] {
               209, 0, 0
            }, new int[] {
               157, 0, 176
            }, new int[] {
               81, 132, 0
            }, new int[] {
               161, 0, 140
            }, new int[] {
               0, 72, 161
            }, new int[] {
               126, 126, 126
            }, new int[] {
               0, 186, 255
            }, new int[] {
               255, 0, 0
            }, new int[] {
               231, 217, 154
            }, new int[] {
               0, 234, 255
            }, new int[] {
               255, 89, 51
            }, new int[] {
               191, 245, 47
            }, new int[] {
               191, 232, 0
            }, new int[] {
               255, 94, 94
            }, new int[] {
               252, 255, 0
            }, new int[] {
               255, 150, 0
            }, new int[] {
               255, 110, 110
            }, new int[] {
               169, 219, 35
            }, new int[] {
               236, 39, 39
            }, new int[] {
               252, 0, 255
            }, new int[] {
               82, 180, 226
            }, new int[] {
               232, 188, 13
            }, new int[] {
               93, 232, 255
            }, new int[] {
               213, 231, 9
            }, new int[] {
               255, 248, 63
            }, new int[] {
               255, 228, 46
            }, new int[] {
               41, 192, 255
            }, new int[] {
               255, 125, 0
            }
         });
      this.gameView = gameView;
      renderer = GameView.renderer;
      activeCount = 0;
      layer = 0;
      colorLocked = false;
      activeFlags = new boolean[300];
      entries = new StateSnapshot[300];
      resources = new ResourceSlot[300];
      for (int i = 0; i < maxEntries; i++)
      {
         entries[i] = new StateSnapshot();
         resources[i] = new ResourceSlot();
         resources[i].resource = new ImageSheet();
      }

      tempEntries = new StateSnapshot[maxTempEntries];
      tempResources = new ResourceSlot[maxTempEntries];
      for (int i = 0; i < maxTempEntries; i++)
      {
         tempEntries[i] = new StateSnapshot();
         tempResources[i] = new ResourceSlot();
         tempResources[i].resource = new ImageSheet();
      }
      
      tempCount = 0;
      fillColor = new int[4];
      outlineColor = new int[4];
      // The paint is static, so constructing another instance replaces the paint that every
      // instance and static helper shares.
      paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
      // Resetting to -1 makes setTextSize(50) apply to the new paint instead of being skipped.
      textSize = -1;
      setTextSize(50);
      setLineSpacing(0.0f);
      setTextColor(0, 0, 0, 255);
      setOutlineColor(-1, -1, -1, 255);
      paint.setTypeface(null);

      altPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
      // Loads the alt typeface from the app assets through GameView.appContext. The shared paint
      // ends up using it, not the null typeface set just above.
      altTypeface = Typeface.createFromAsset(GameView.appContext.getAssets(), "font/ngeb.ttf");
      paint.setTypeface(TextRenderer.altTypeface);
      tempMode = false;
      markupDisabled = false;
   }
   
   
   
   public int colorTable[][];
   /**
    * When true, "$NN" codes are still consumed but leave the fill colour unchanged.
    */
   public boolean colorLocked;

   // The names the game calls, each one of the methods above. A shadow is drawn as the outline.
   public void setStyle(int typeface, int size, int r, int g, int b, int a) { setFont(typeface, size, r, g, b, a); }
   public void setOutline(int r, int g, int b, int a) { setOutlineColor(r, g, b, a); }
   public void setShadow(int r, int g, int b, int a) { setOutlineColor(r, g, b, a); }
   public void setShadowColor(int r, int g, int b, int a) { setOutlineColor(r, g, b, a); }
   public static void applyStyle(int typeface, int size) { setAltFont(typeface, size); }
   public float drawString(String text, float x, float y, int spacing, int align) { return drawText(text, x, y, spacing, align); }
   public float draw(String text, float x, float y, int spacing, int align) { return drawText(text, x, y, spacing, align); }
   /** layer is the wrap width. */
   public float drawWrapped(String text, float x, float y, int spacing, int align, int width) { return drawText(text, x, y, spacing, align, width); }
   public float drawTextBox(String text, float x, float y, int spacing, int align, int width) { return drawText(text, x, y, spacing, align, width); }
   /**
    * Float frame arguments route this overload to the scaled drawer. In this overload align comes
    * before spacing, the reverse of the five-argument drawText.
    */
   public float drawText(String text, float x, float y, int align, int spacing, float frameWidth, float frameHeight) { return drawTextScaled(text, x, y, align, spacing, frameWidth, frameHeight); }
   public float drawString(String text, float x, float y, int align, int spacing, float frameWidth, float frameHeight) { return drawTextScaled(text, x, y, align, spacing, frameWidth, frameHeight); }
   public float drawStringScaled(String text, float x, float y, int align, int spacing, float frameWidth, float frameHeight) { return drawTextScaled(text, x, y, align, spacing, frameWidth, frameHeight); }
   public float drawScaledText(String text, float x, float y, int align, int spacing, float frameWidth, float frameHeight) { return drawTextScaled(text, x, y, align, spacing, frameWidth, frameHeight); }
   public static float getWidth(String text, float spacing) { return measureWidth(text, spacing); }
   public static float getTextWidth(String text, float spacing) { return measureWidth(text, spacing); }
   public static float getOutlinedWidth(String text, float spacing) { return measureWidth(text, spacing); }
   public static float textWidth(String text, float spacing) { return measureWidth(text, spacing); }
   public static float measureText(String text, float spacing) { return measureWidth(text, spacing); }
   public static float measure(String text, float spacing) { return measureWidth(text, spacing); }
   /**
    * Measures with the alt paint and altTextSize instead of the main paint.
    */
   public static float textWidthBold(String text, float spacing) { return measureAltWidth(text, spacing); }
   public static float measureHeight(String text, int spacing, int width, float spacing2) { return measureWrappedHeight(text, spacing, width, spacing2); }
   /**
    * Both truncate by character count rather than measured width.
    */
   public static String ellipsize(String text, int limit, String suffix) { return cutAt(text, limit, suffix); }
   public static String truncate(String text, int limit, String suffix) { return cutAt(text, limit, suffix); }

}
