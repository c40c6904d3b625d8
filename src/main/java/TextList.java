import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextList {
  /*----------------------------------------------------------------------------
          VARIABLES
  ----------------------------------------------------------------------------*/
  // Scroll arrow settings
  public static int arrowSize;
  public static int padding;
  public static int arrowRed, arrowGreen, arrowBlue;
  public static int fillRed, fillGreen, fillBlue;
  public static int lineSpacing;
  
  public static int selectedRed, selectedGreen, selectedBlue;
  public static int focusRed, focusGreen, focusBlue;
  public static int disabledRed, disabledGreen, disabledBlue;
  public static boolean skipDisabled;
  
  public static boolean compact;  // if wrapped words are joined without spaces

  /*
   * For multi-line text lists
   */

  public static int topInset;

  public static String[] lines;
  public static int left, top, width, height;
  public static int flags;
  public static Font font;
  public static int color, anchorX, anchorY, anchor;
  public static int textOffset, maxOffset;
  public static boolean blinkOn;
  public static int blinkCounter;
  public static boolean vertical;

  /*
   * For single- and multi-selection text lists
   */

  public static String[] items;
  public static short[] icons;
  public static short[] selectedIcons;
  public static short cursorIcon;
  public static boolean[] disabledFlags;

  public static int listX, listY, listWidth, listHeight;
  public static int listFlags;
  public static Font itemFont;
  public static int itemColor, itemRed, itemGreen, itemBlue;
  public static int itemScroll;
  public static int selectedIndex;
  public static int focusIndex;

  /*----------------------------------------------------------------------------
          FUNCTIONS
  ----------------------------------------------------------------------------*/

  public static void setOutlineColor(int r, int g, int b) {
    arrowRed = r;
    arrowGreen = g;
    arrowBlue = b;
  }

  public static void setFillColor(int r, int g, int b) {
    fillRed = r;
    fillGreen = g;
    fillBlue = b;
  }

  public static void setArrowSize(int d, int s) {
    padding = d;
    arrowSize = s < 3 ? 3 : s;
  }

  public static void setSelectedColor(int r, int g, int b) {
    selectedRed = r;
    selectedGreen = g;
    selectedBlue = b;
  }

  public static void setFocusColor(int r, int g, int b) {
    focusRed = r;
    focusGreen = g;
    focusBlue = b;
  }

  public static void setDisabledColor(int r, int g, int b) {
    disabledRed = r;
    disabledGreen = g;
    disabledBlue = b;
  }

  public static void setLineSpacing(int spacing) {
    lineSpacing = spacing;
  }

  /*
   * Double String array capacity and return new array.
   */

  private static String[] growArray(String[] array) {
    // Create a x2 array
    String[] bigger = new String[array.length << 1];
    // Copy each element
    int len = array.length;
    // Copies every row and nulls the old slot, so the old array holds no references once the
    // larger one is returned.
    for (int i = 0; i < len; ++i) {
      bigger[i] = array[i];
      array[i] = null; // Clean old row
    }
    // Return the new array
    return bigger;
  }

  /*
   * Trim array passed in as argument to size specified in second argument
   */

  private static String[] trimArray(String[] array, int size) {
    // Do nothing if the new size is larger than the current
    if (size >= array.length) return array;

    // Create a new array with specified size, and move items
    String[] smaller = new String[size];
    // Copies only the first size rows. Rows past size in the old array keep their references, and
    // the old array is dropped by the caller.
    for (int i = 0; i < size; ++i) {
      smaller[i] = array[i];
      array[i] = null; // Clean old row
    }
    // Return the new array
    return smaller;
  }
  
  /* 
   * Add String to array and return the new array. 
   * Extend the array, if need be. 
   */
  
  private static String[] addToArray(String[] array, String text, int size) {
    // Extend array if not enough elements
    if (size >= array.length) {
      // Doubles the capacity, so the 8-slot start grows to 16 and then 32 rows. A zero-length
      // array would stay at zero and fail on the store below.
      array = growArray(array);
      System.gc();
    }
    // Add the text
    array[size] = text;
    return array;
  }
  
  
  /*
   * Return array of Strings 'wrapped' within width.
   * A new-line indicated by the '=' character.
   */
  
  public static String[] wrapText(String text, int width, Font font) {
    // Rows are appended through addToArray and cut to the used count at the end, so callers get an
    // array with no trailing nulls.
    String[] wrappedArray = new String[8]; // <-- default length
    int wrappedLen = 0;
    // Current word
    StringBuffer word = new StringBuffer();
    // Current row
    StringBuffer str = new StringBuffer();
    int textLen = text.length();
    // Width of the separating space, counted only when words are joined with spaces. In compact
    // mode, words on a row are concatenated directly.
    int len = compact ? 0 : Gfx.stringWidth(font, " ");
    // Parse all characters in source string
    for (int i = 0; i < textLen; ++i) {
      // Current character
      char c;
      // See if this is the last character in text
      boolean lastChar = i == (text.length() - 1);
      // Break on these chars
      if ((c = text.charAt(i)) == ' ' || c == '=' || lastChar) {
        /// '=' is not a valid character to add to the row
        if (c != '=' && c != ' ' && lastChar) word.append(c);
        // Get the word
        String w = word.toString();
        // Make sure the word does not break the maximum row-length
        int strLen = Gfx.stringWidth(font, str.toString());
        int wLen = Gfx.stringWidth(font, w);
        // A word that alone is at least the width still becomes a row on its own. It is never
        // split, so a row can be wider than width.
        if ((strLen + len + wLen) >= width) {
          // Only add the current string to the list if it contains text
          if (str.length() > 0) {
            // Add the finished row
            wrappedArray = addToArray(wrappedArray, str.toString(), wrappedLen++);
            System.gc();
            // Reset the row buffer
            str.delete(0, str.length());
          }
          // Set the word as the first in the new buffer
          str.append(w);
        } else {
          // Add a space if needed, then the word
          if (!compact && str.length() > 0) str.append(' ');
          // When a word follows '=' or a repeated space, w is empty, and outside compact mode a
          // lone space is still appended to a non-empty row.
          str.append(w);
        }
        // New line if '=' was there
        if (c == '=') {
          // Add the finished row
          wrappedArray = addToArray(wrappedArray, str.toString(), wrappedLen++);
          System.gc();
          // Reset the buffer
          str.delete(0, str.length());
        }
        // Reset the word buffer
        word.delete(0, word.length());
      } else { // Add the char to the current word
        // The last character is handled in the break branch above, never here. It is appended
        // there only when it is not a space or '='.
        word.append(c);
      }
    }
    // Add the rest of the String
    if (str.length() > 0) {
      // Add the finished row
      wrappedArray = addToArray(wrappedArray, str.toString(), wrappedLen++);
      System.gc();
      // Reset the String buffer
      str.delete(0, str.length());
    }
    // Trim the array
    wrappedArray = trimArray(wrappedArray, wrappedLen);
    System.gc();
    // Return the compressed array with the new rows added
    return wrappedArray;
  }

  /*----------------------------------------------------------------------------
          LINES
  ----------------------------------------------------------------------------*/

  private static int getLineHeight() {
    // Line pitch is the font height plus lineSpacing. A negative spacing overlaps lines.
    return Gfx.getFontHeight(font) + lineSpacing;
  }

  public static void showLines(String[] textLines, int x, int y, int w, int h, int flags, Font font, int color,
      int anchorX, int anchorY, int anchor, boolean useTopInset) {
    initLines(textLines, x, y, w, h, flags, font, color, anchorX, anchorY, anchor, useTopInset, false);
  }

  private static void initLines(String[] textLines, int x, int y, int w, int h, int flags, Font font, int color,
      int anchorX, int anchorY, int anchor, boolean useTopInset, boolean vertical) {
    // The inset is taken out of the height before the scroll limits are derived from it.
    if (useTopInset) h -= GameBase.getMenuBarHeight();
    lines = textLines;
    left = x;
    top = y;
    width = w;
    height = h;
    TextList.flags = flags;
    TextList.font = font;
    TextList.color = color;
    TextList.anchorX = anchorX;
    TextList.anchorY = anchorY;
    TextList.anchor = anchor;
    // Centring with flag 2 uses the bare font height, not the line pitch. For example, height 100,
    // font 10 and 4 lines give an offset of (100-40)>>1 = 30.
    TextList.vertical = vertical;
    // Calculate text-offset
    TextList.textOffset = (flags & 2) != 0 ? (height - Gfx.getFontHeight(font) * lines.length) >> 1 : 0;
    // If too many lines of text, do not allow negative offset
    if (TextList.textOffset < 0) TextList.textOffset = 0;
    // Setup scrolling
    maxOffset = -lines.length * getLineHeight() + height;
  }

  public static void clearLines() {
    lines = null;
    font = null;
  }

  public static void drawLines(Graphics g) {
    // This method requires showLines to have been called first. Once clearLines has run, lines is
    // null and this fails.
    int y = top + textOffset;
    int i = 0;
    int len = lines.length;
    int lineHeight = getLineHeight();

    boolean centered = (flags & 1) != 0;

    // Set font and clipping
    g.setFont(font);
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    int extraArrows = vertical ? arrowSize << 1 : 0;
    // In vertical mode the clip is widened by two arrow sizes so that arrows outside the text area
    // stay visible.
    g.setClip(left, top, width + extraArrows, height);
    // Paint the Strings
    for (; i < len && (y < (top + height)); ++i, y += lineHeight) {
      // Only paint visible lines
      if (y + lineHeight > top) {
        // Centered text
        if (centered) Gfx.drawCenteredString(g, lines[i], left + (width / 2), y, color, anchorX, anchorY, anchor);
        // Paint Strings aligned according to anchor
        else Gfx.drawString(g, lines[i], left, y, color, anchorX, anchorY, anchor);
      }
    }
    // Show scroll arrows, if enabled
    if ((flags & 4) != 0) {
      // The arrow is placed right of the text in vertical mode and inside the right edge
      // otherwise.
      int adjustH = vertical ? arrowSize : -arrowSize - padding;
      int arrowX = left + width + adjustH;
      // Scroll-up
      if (textOffset < 0 && blinkOn) {
        int arrowY = top + padding;
        Gfx.setColor(g, fillRed, fillGreen, fillBlue);
        drawArrow(g, arrowX, arrowY, arrowSize, 0);
        Gfx.setColor(g, arrowRed, arrowGreen, arrowBlue);
        // The fill arrow is drawn first and the smaller outline arrow second, shifted one pixel,
        // giving a two-tone arrow.
        drawArrow(g, arrowX, arrowY + 1, arrowSize - 2, 0);
      }
      // Scroll-down
      if (textOffset > maxOffset && !blinkOn) {
        int arrowY = (top + height) - 1 - padding;
        Gfx.setColor(g, fillRed, fillGreen, fillBlue);
        drawArrow(g, arrowX, arrowY, arrowSize, 1);
        Gfx.setColor(g, arrowRed, arrowGreen, arrowBlue);
        drawArrow(g, arrowX, arrowY - 1, arrowSize - 2, 1);
      }
    }
    // Reset clipping area
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  /*
   * Scroll multi-line text instance. Bit 1 of argument one scrolls up, bit 2 scrolls down.
   * Argument two is the elapsed time added to the blink counter.
   */

  public static void scrollLines(int direction, int time) {
    int diff = getLineHeight();
    if ((flags & 4) != 0) { // <-- scrolling enabled
      // Scroll-up
      if ((direction & 1) != 0 && textOffset < 0) {
        // Scrolling moves one line pitch at a time, clamped between 0 and maxOffset.
        textOffset += diff;
        if (textOffset > 0) textOffset = 0;
      }
      // Scroll-down
      else if ((direction & 2) != 0 && textOffset > maxOffset) {
        textOffset -= diff;
        if (textOffset < maxOffset) textOffset = maxOffset;
      }
    }
    // The blink advances on every call, even when scrolling is disabled.
    updateBlink(time);
  }

  /*----------------------------------------------------------------------------
          INTERNAL STUFF
  ----------------------------------------------------------------------------*/

  /*
   * Direction: 0 = up, 1 = down, 2 = left, 3 = right.
   */

  private static void drawArrow(Graphics g, int startX, int startY, int size, int direction) {
    // Each arrow row i spans 2i+1 pixels, so an arrow of size s is 2s-1 pixels wide at its base.
    for (int i = 0; i < size; ++i) {
      switch (direction) {
        case 0: // Up
          g.drawLine(startX - i, startY + i, startX + i, startY + i);
          break;
        case 1: // Down
          g.drawLine(startX - i, startY - i, startX + i, startY - i);
          break;
        case 2: // Left
          g.drawLine(startX + i, startY - i, startX + i, startY + i);
          break;
        case 3: // Right
          g.drawLine(startX - i, startY - i, startX - i, startY + i);
          break;
        default:
          break;
      }
    }
  }

  private static void updateBlink(int diff) {
    blinkCounter += diff;
    // blinkOn toggles once at least 500 time units have accumulated. The excess is dropped, not
    // carried over.
    if (blinkCounter >= 500) {
      blinkCounter = 0;
      blinkOn = !blinkOn;
    }
  }

  /*----------------------------------------------------------------------------
          SELECTABLE SINGLE LINE ITEM LISTS
  ----------------------------------------------------------------------------*/

  private static int getItemHeight() {
    return Gfx.getFontHeight(itemFont) + lineSpacing;
  }

  /*
   * Set up a list where the user can scroll between items; with flag 2 only the current one is shown.
   */

  public static void showItems(String[] itemList, int x, int y, int w, int h, int flags, Font font, int r, int g, int b, int color,
      boolean useTopInset) {
    // Plain lists pass no icons, a cursor of -1, and skipping of disabled items turned on.
    initItems(itemList, null, null, null, (short) -1, true, x, y, w, h, flags, font, r, g, b, color, useTopInset);
  }

  private static void initItems(String[] items, short[] icons, short[] selectedIcons, boolean[] disabledFlags,
      short cursorIcon, boolean skipDisabledItems, int x, int y, int w, int h, int flags, Font font, int r, int g, int b,
      int color, boolean useTopInset) {
    if (useTopInset) h -= GameBase.getMenuBarHeight();

    TextList.cursorIcon = cursorIcon;
    TextList.disabledFlags = disabledFlags;
    skipDisabled = skipDisabledItems;
    TextList.icons = icons;
    TextList.selectedIcons = selectedIcons;

    if (icons != null) {
      for (int i = 0; i < icons.length; ++i)
        Gfx.loadImage(icons[i]);
    }
    if (selectedIcons != null) {
      for (int i = 0; i < selectedIcons.length; ++i)
        Gfx.loadImage(selectedIcons[i]);
    }
    // A negative cursorIcon means none. The same test guards its release in clearItems.
    if (cursorIcon >= 0) Gfx.loadImage(TextList.cursorIcon);

    TextList.items = items;
    TextList.listX = x;
    TextList.listY = y;
    listWidth = w;
    listHeight = h;
    listFlags = flags;
    itemFont = font;
    itemRed = r;
    itemGreen = g;
    itemBlue = b;
    TextList.itemColor = color;

    // Find first selectable item
    selectedIndex = 0;
    // Skips leading null entries. An array with no non-null item runs past the end and throws.
    while (TextList.items[selectedIndex] == null)
      ++selectedIndex;

    // Set vertical scroll of items, if in multi-list mode
    if ((listFlags & 2) == 0) {
      int count = 0;
      int len = items.length;
      for (int i = 0; i < len; ++i) {
        if (items[i] != null) ++count;
      }
      // Centres the non-null items vertically when they fit. Otherwise the list starts at the top
      // with scroll 0.
      itemScroll = (listHeight - (count * getItemHeight())) >> 1;
      if (itemScroll < 0) itemScroll = 0;
    }

    // Set focus to none
    focusIndex = -1;
  }

  public static void clearList() {
    if (icons != null) {
      for (int i = 0; i < icons.length; ++i)
        Gfx.releaseImage(icons[i]);
    }
    if (selectedIcons != null) {
      for (int i = 0; i < selectedIcons.length; ++i)
        Gfx.releaseImage(selectedIcons[i]);
    }
    if (cursorIcon >= 0) Gfx.releaseImage(cursorIcon);
    icons = selectedIcons = null;
    disabledFlags = null;
    items = null;
    itemFont = null;
  }

  public static void selectItem(int index) {
    // rel is the item's unscrolled top, counting only non-null entries before index.
    int offset = listY + topInset;
    if ((listFlags & 2) == 0) {
      int h = getItemHeight();
      int rel = offset;
      for (int i = 0; i < index; ++i)
        if (items[i] != null) rel += h;

      // Scrolls only when the item lies outside the visible band. The down case keeps the item one
      // pixel above the bottom slot.
      if (rel + itemScroll < offset)
        itemScroll = offset - rel;
      else if (rel + itemScroll >= offset + listHeight - h)
        itemScroll = listY + listHeight - h - rel - 1;
    }
    selectedIndex = index;
  }

  public static void setFocusIndex(int index) {
    focusIndex = index;
  }

  public static void paintItems(Graphics g) {
    int i = 0;
    String str = null;

    boolean singleSelect = (listFlags & 2) != 0;

    // Set clipping
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    g.setClip(listX, listY, listWidth, listHeight);

    int offset = listY + topInset;

    boolean centered = (listFlags & 1) != 0;

    // One item
    if (singleSelect) {
      g.setFont(itemFont);
      // Get the item, and its width
      str = items[selectedIndex];
      int w = Gfx.stringWidth(itemFont, str);

      // Arrow offsets
      int arrowY = listY + (getItemHeight() - arrowSize);
      int left, right;

      // Centered text
      if (centered) {
        int textX = listX + (listWidth / 2);
        // Show icon, if applicable
        if (icons != null) Gfx.drawImage(g, icons[selectedIndex], textX, offset + (Gfx.getFontHeight(g.getFont(
            )) >> 1));
        // Paint the String
        Gfx.drawCenteredString(g, str, textX, offset, itemRed, itemGreen, itemBlue, itemColor);

        // The left arrow sits one arrow size plus the padding before the centred text. right is
        // measured from that point.
        left = (listX + ((listWidth - w) >> 1)) - (arrowSize + padding);
        right = (left + arrowSize) + w + (padding << 1);
      }
      // Left aligned
      else {
        int textX = listX + arrowSize + padding;
        // Show icon, if applicable
        if (icons != null) Gfx.drawImage(g, icons[selectedIndex], textX, offset + (Gfx.getFontHeight(g.getFont(
            )) >> 1));
        // Paint the String
        Gfx.drawString(g, str, textX, offset, itemRed, itemGreen, itemBlue, itemColor);

        left = listX;
        right = listX + w + (padding << 1) + arrowSize;
      }

      // Show left/right arrows
      if (blinkOn) {
        // Arrows?
        boolean arrowLeft = false, arrowRight = false;

        // Check previous item
        int index = selectedIndex;
        // Looks for any non-null entry on each side to decide whether an arrow is shown. Disabled
        // flags are not considered here.
        while (index > 0) {
          --index;
          if (index >= 0 && items[index] != null) {
            arrowLeft = true;
            break;
          }
        }
        // Check next item
        index = selectedIndex;
        while (index < items.length - 1) {
          ++index;
          if (index <= items.length - 1 && items[index] != null) {
            arrowRight = true;
            break;
          }
        }

        // Draw left scroll-arrow
        if (arrowLeft) {
          Gfx.setColor(g, fillRed, fillGreen, fillBlue);
          drawArrow(g, left, arrowY, arrowSize, 2); // <-- left
          Gfx.setColor(g, arrowRed, arrowGreen, arrowBlue);
          drawArrow(g, left + 1, arrowY, arrowSize - 2, 2); // <-- left
        }

        // Draw right scroll-arrow
        if (arrowRight) {
          Gfx.setColor(g, fillRed, fillGreen, fillBlue);
          // The right arrow is anchored one arrow size beyond right, because direction 3 draws its
          // rows leftwards.
          drawArrow(g, (right + arrowSize), arrowY, arrowSize, 3); // <-- right
          Gfx.setColor(g, arrowRed, arrowGreen, arrowBlue);
          drawArrow(g, (right + arrowSize) - 1, arrowY, arrowSize - 2, 3); // <-- right
        }
      }
    }
    // Several items
    else {
      int y = offset + itemScroll;
      int len = items.length;

      int h = getItemHeight();

      g.setFont(itemFont);

      int scroll = 0; // 0 = none, 1 = up, 2 = down
      boolean canScroll = false; // Show scroll arrows?

      for (; i < len; ++i) {
        int colorR = itemRed, colorG = itemGreen, colorB = itemBlue;
        short icon = -1;
        // Selected icon?
        if (i == selectedIndex) {
          // The selected row uses icons, and the other rows use selectedIcons.
          if (icons != null) icon = icons[i];
        } else if (selectedIcons != null) icon = selectedIcons[i];

        // Only paint non-null items
        if ((str = items[i]) != null) {
          // Set color of selected item
          if (i == selectedIndex) {
            colorR = selectedRed;
            colorG = selectedGreen;
            colorB = selectedBlue;
            // Off-screen selection sets scroll, and itemScroll is then adjusted after painting.
            // The selection glides half an item pitch per frame until it is visible.
            if (y < offset) scroll = 1; // <-- scroll-up
            else if (y >= listY + listHeight - h) scroll = 2; // <-- scroll-down
          } else {
            // A down arrow is needed if any unselected item reaches the bottom slot.
            if (y >= listY + listHeight - h) canScroll = true;
            if (i == focusIndex) {
              colorR = focusRed;
              colorG = focusGreen;
              colorB = focusBlue;
            }
          }

          // The disabled colour overrides both the selected and focus colours.
          if (disabledFlags != null && disabledFlags[i]) {
            colorR = disabledRed;
            colorG = disabledGreen;
            colorB = disabledBlue;
          }

          // Center?
          if (centered) {
            int textX = listX + (listWidth / 2);
            if (icon >= 0) Gfx.drawImage(g, icon, textX, y + (Gfx.getFontHeight(g.getFont(
                )) >> 1));
            Gfx.drawCenteredString(g, str, textX, y, colorR, colorG, colorB, itemColor);
            if (disabledFlags != null && disabledFlags[i] && cursorIcon >= 0) Gfx.drawImage(g, cursorIcon, textX, y
                + (Gfx.getFontHeight(g.getFont()) >> 1));
          }
          // Left aligned
          else {
            int textX = listX;
            if (icon >= 0) Gfx.drawImage(g, icon, textX, y + (Gfx.getFontHeight(g.getFont(
                )) >> 1));
            Gfx.drawString(g, str, listX, y, colorR, colorG, colorB, itemColor);
            if (disabledFlags != null && disabledFlags[i] && cursorIcon >= 0) Gfx.drawImage(g, cursorIcon, textX, y
                + (Gfx.getFontHeight(g.getFont()) >> 1));
          }

          // Only non-null items advance y, so null entries act as hidden rows, not gaps.
          y += h;
        }
      }
      h >>= 1;
      // The step is kept at least one pixel so scrolling always makes progress.
      if (h <= 0) h = 1;
      switch (scroll) {
        case 1: // <-- up
          itemScroll += h;
          break;
        case 2: // <-- down
          itemScroll -= h;
          break;
        default:
          break;
      }
      // Show scroll arrows?
      int arrowX = listX + listWidth - arrowSize - 1;
      // Up
      if (itemScroll < 0 && blinkOn) {
        int arrowY = listY + 1;
        Gfx.setColor(g, fillRed, fillGreen, fillBlue);
        drawArrow(g, arrowX, arrowY, arrowSize, 0);
        Gfx.setColor(g, arrowRed, arrowGreen, arrowBlue);
        drawArrow(g, arrowX, arrowY + 1, arrowSize - 2, 0);
      }
      // Down
      if (canScroll && !blinkOn) {
        int arrowY = listY + listHeight - 2;
        Gfx.setColor(g, fillRed, fillGreen, fillBlue);
        drawArrow(g, arrowX, arrowY, arrowSize, 1);
        Gfx.setColor(g, arrowRed, arrowGreen, arrowBlue);
        drawArrow(g, arrowX, arrowY - 1, arrowSize - 2, 1);
      }
    }
    // Restore old clipping
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  /*
   * direction: key bit mask. Time: elapsed time added to the blink counter
   */

  public static int moveSelection(int direction, int time) {
    int old = selectedIndex;
    // Single item shown
    if ((listFlags & 2) != 0) {
      // Move to previous
      if ((direction & 4) != 0) {
        do {
          --selectedIndex;
          if (selectedIndex < 0) {
            // Without flag 4 the move stops at the ends and the selection is restored. With it,
            // the selection wraps to the other end.
            if ((listFlags & 4) == 0) {
              selectedIndex = old;
              break;
            }
            selectedIndex = items.length - 1;
          }
        } while (items[selectedIndex] == null);
      }
      // Move to next
      else if ((direction & 8) != 0) {
        do {
          ++selectedIndex;
          if (selectedIndex >= items.length) {
            if ((listFlags & 4) == 0) {
              selectedIndex = old;
              break;
            }
            selectedIndex = 0;
          }
        } while (items[selectedIndex] == null);
      }
    }
    // Several items shown
    else {
      if ((direction & 1) != 0) {
        do {
          --selectedIndex;
          if (selectedIndex < 0) {
            if ((listFlags & 4) == 0) {
              selectedIndex = old;
              break;
            }
            selectedIndex = items.length - 1;
          }
        } while (items[selectedIndex] == null || disabledFlags != null && skipDisabled && disabledFlags[selectedIndex]);
      }
      // Move down
      else if ((direction & 2) != 0) {
        do {
          ++selectedIndex;
          if (selectedIndex >= items.length) {
            if ((listFlags & 4) == 0) {
              selectedIndex = old;
              break;
            }
            selectedIndex = 0;
          }
        } while (items[selectedIndex] == null || disabledFlags != null && skipDisabled && disabledFlags[selectedIndex]);
      }
    }
    // If user selects, return current item, otherwise update blinking
    // arrows
    if ((direction & 0x20) != 0 || (direction & 0x10) != 0) return selectedIndex;
    else updateBlink(time);
    return -1;
  }
}
