public final class Ball extends GameObject {
  /**
   * Every table is indexed by type minus 10, one row per ball type (10 to 38). Kinds: 0 a balloon,
   * which pops; 1 an obstacle that only bounces the pair away; 2 a ball that hurts; 3 a flat ball
   * that hurts only the resting smiley.
   */
  private static final int[] sizes = { 180000, 140000, 120000, 120000, 100000, 140000, 220000, 140000, 80000,
      80000, 80000, 120000, 120000, 200000, 90000, 70000, 160000, 100000, 160000, 240000, 120000, 160000, 140000,
      100000, 160000, 240000, 120000, 200000, 160000 };
  /**
   * Rows of frameIds and frameTimes must have equal lengths. Type 21 has five frames of 100 and
   * type 30 has four, so each loops every 500 and 400.
   */
  private static final int[][] frameIds = { { 8 }, { 13 }, { 46 }, { 70 }, { 53 }, { 48 }, { 14 }, { 72 }, { 40 },
      { 41 }, { 42 }, { 26, 27, 28, 29, 30 }, { 5 }, { 6 }, { 39 }, { 38 }, { 25 }, { 9 }, { 7 }, { 56 },
      { 57, 58, 59, 60 }, { 45 }, { 12 }, { 9 }, { 7 }, { 56 }, { 5 }, { 6 }, { 45 } };
  private static final int[][] frameTimes = { { 1000 }, { 1000 }, { 1000 }, { 1000 }, { 1000 }, { 1000 }, { 1000 },
      { 1000 }, { 1000 }, { 1000 }, { 1000 }, { 100, 100, 100, 100, 100 }, { 1000 }, { 1000 }, { 1000 }, { 1000 },
      { 1000 }, { 1000 }, { 1000 }, { 1000 }, { 100, 100, 100, 100 }, { 1000 }, { 1000 }, { 1000 }, { 1000 }, { 1000 },
      { 1000 }, { 1000 }, { 1000 } };
  private static final int[] kinds = { 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 2, 2, 2, 2, 3, 1, 1, 1, 0, 1, 1, 1, 1, 1, 2,
      2, 1 };
  /** The playerIndex of the smiley that pops a balloon: 1 red, 0 yellow, -1 either. */
  private static final int[] poppers = { -1, -1, 1, 0, -1, 1, -1, 0, -1, 1, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
      -1, -1, -1, -1, -1, -1, -1, -1 };
  private static final int[] multipliers = { 5, 30, 5, 5, 5, 5, 30, 5, 5, 5, 5, 5, 10, 10, 10, 10, 0, 15, 15, 15, 5, 20,
      10, 25, 25, 25, 20, 20, 10 };
  private static final boolean[] passThroughs = { false, false, false, false, false, true, false, true, false, false,
      false, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
      false, false, false };
  /**
   * The burst runs 400 in total and plays once. onAnimationEnd then removes the popped balloon.
   */
  private static final int[] burstIds = { 20, 21, 22, 23 };
  private static final int[] burstTimes = { 100, 100, 100, 100 };
  private static final int points = 50;

  int sizeIndex, kind;
  int remaining, multiplier;
  boolean caught, frozen, passThrough;
  /**
   * Starting at -1000 makes the first touch new, even at time 0, for any gap below 1000.
   */
  private long touchTime = -1000;

  public final void setType(int type) {
    // Ball types start at 10
    sizeIndex = type - 10;
    // Only a type above 38 gets this message. A type below 10 gives a negative index and fails on
    // the first array read.
    if (sizeIndex >= sizes.length) throw new RuntimeException("SIZES array in Ball class too small : " + sizeIndex + "/"
        + sizes.length);
    width = sizes[sizeIndex];
    height = sizes[sizeIndex];
    setFrames(frameIds[sizeIndex], frameTimes[sizeIndex]);
    kind = kinds[sizeIndex];
    multiplier = multipliers[sizeIndex];
    passThrough = passThroughs[sizeIndex];
    frozen = kind == 3;
    // remaining stays 1 until the balloon pops. onAnimationEnd removes the ball only at 0.
    remaining = 1;
    layer = 0;
    stationary = false;
  }

  /**
   * A touch that goes on from the frame before is the same touch, so it hurts once.
   */
  public final void onCollide(GameObject other, long time, long gap) {
    // With gap 20, touches at t and t + 20 count as one (20 > 20 is false). A touch at t + 100 is
    // new.
    boolean newTouch = time - touchTime > gap;
    // Updated on every call, so unbroken contact keeps stretching the same touch.
    touchTime = time;
    caught = kind >= 2 && newTouch;
    // remaining > 0 lets a balloon pop only once. For kind 0, other must be a Player, or the cast
    // fails.
    if (kind == 0 && remaining > 0
        && (poppers[sizeIndex] < 0 || poppers[sizeIndex] == ((Player) other).playerIndex)) {
      remaining = 0;
      LevelScreen.instance.addScore(points);
      // remaining is already 0 here, so a later touch during the burst does nothing.
      LevelScreen.instance.onActorDone(this);
      setAnimation(burstIds, burstTimes, true);
    }
  }

  protected final void onAnimationEnd() {
    // the burst has played once
    if (remaining == 0) LevelScreen.instance.removeSprite(this);
  }
}
