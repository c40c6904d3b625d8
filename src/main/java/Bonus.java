public final class Bonus extends GameObject {
  /**
   * The rows of sizes, frameIds and frameTimes are indexed by type minus 40, so each must have one
   * row per bonus type.
   */
  private static final int[][] sizes = { { 120000, 120000 }, { 150000, 150000 } };
  private static final int[][] frameIds = { { 36 }, { 54 } };
  private static final int[][] frameTimes = { { 1000 }, { 1000 } };

  int type, sizeIndex;

  public final void setType(int type) {
    this.type = type;
    // Bonus types start at 40
    sizeIndex = type - 40;
    // Only the upper bound is checked. Types below 40 give a negative index and fail with an
    // array index error.
    if (sizeIndex >= sizes.length) throw new RuntimeException("SIZES array in Bonus class too small : " + sizeIndex + "/"
        + sizes.length);
    width = sizes[sizeIndex][0];
    height = sizes[sizeIndex][1];
    setFrames(frameIds[sizeIndex], frameTimes[sizeIndex]);
    layer = 0;
    stationary = false;
  }

  public final boolean canBeHit() {
    return true;
  }

  public final void onCollide(GameObject other, long time, long frameGap) {
    if (other instanceof Player) {
      switch (type) {
        // Type 40 gives a life and type 41 adds time. Any other type is still removed on
        // contact.
        case 40:
          LevelScreen.instance.gainLife();
          break;

        case 41:
          LevelScreen.instance.addTime();
          break;

        default:
          break;
      }

      LevelScreen.instance.removeSprite(this);
    }
  }
}
