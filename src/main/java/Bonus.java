public final class Bonus extends GameObject {
  /**
   * The rows of sizes, rowHeights and delays are indexed by level minus 40, so each must have one
   * row per bonus level.
   */
  private static final int[][] sizes = { { 120000, 120000 }, { 150000, 150000 } };
  private static final int[][] rowHeights = { { 36 }, { 54 } };
  private static final int[][] delays = { { 1000 }, { 1000 } };

  int level, sizeIndex;

  public final void setLevel(int level) {
    this.level = level;
    // Bonus types start at 40
    sizeIndex = level - 40;
    // Only the upper bound is checked. Levels below 40 give a negative index and fail with an
    // array index error.
    if (sizeIndex >= sizes.length) throw new RuntimeException("SIZES array in Bonus class too small : " + sizeIndex + "/"
        + sizes.length);
    width = sizes[sizeIndex][0];
    height = sizes[sizeIndex][1];
    setFrames(rowHeights[sizeIndex], delays[sizeIndex]);
    layer = 0;
    stationary = false;
  }

  public final boolean canBeHit() {
    return true;
  }

  public final void onCollide(GameObject other, long startX, long startY) {
    if (other instanceof Player) {
      switch (level) {
        // Level 40 collects a bonus and level 41 adds time. Any other level is still removed on
        // contact.
        case 40:
          ((GameBase) LevelScreen.instance).unlockScroll();
          break;

        case 41:
          LevelScreen.instance.addTime();
          break;

        default:
          break;
      }

      ((GameBase) LevelScreen.instance).removeSprite(this);
    }
  }
}
