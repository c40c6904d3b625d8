/*
 * Two linked Player objects form a rotating pair. One is the pivot, which moves only by a kick
 * velocity. The other, the orbiter, is placed each frame 200000 units from the pivot along the
 * pivot's angle. Both instances share static frame, paint and kick state, so the per-frame
 * steering in move and the connecting line in drawAnimation run once per time value, whichever
 * player is called first. A tap swaps the roles, points the new pivot's angle back at the old one
 * and flips the rotation direction. Ball collisions can cost a life, push the pivot or make the
 * orbiter search for a free angle.
 */
import javax.microedition.lcdui.Graphics;

public final class Player extends GameObject {
    /**
     * Cosine of one quarter turn in 54 equal steps, scaled by 1000; cosine mirrors and negates it
     * for the other three quarters.
     */
    private static final int[] quarterCosTable = {1000, 999, 998, 996, 993, 989, 984, 979, 973, 965, 957, 949, 939, 929, 918, 906, 893, 880, 866, 851, 835, 819, 802, 784, 766, 747, 727, 707, 686, 664, 642, 620, 597, 573, 549, 524, 500, 474, 448, 422, 396, 369, 342, 314, 286, 258, 230, 202, 173, 144, 116, 87, 58, 29, 0};
    private static final int maxTableIndex;
    private static final int halfTurnIndex;
    private static final int threeQuarterIndex;
    private static final int fullTurnIndex;
    /**
     * Time of the last accepted tap; onTap ignores a tap that comes 10 or fewer time units after
     * it.
     */
    private static long lastMoveTime;

    static {
        // With 55 entries these come to 54, 108, 162 and 216, the table indices of a quarter,
        // half, three quarters and a full turn.
        maxTableIndex = quarterCosTable.length - 1;
        halfTurnIndex = maxTableIndex << 1;
        threeQuarterIndex = maxTableIndex * 3;
        fullTurnIndex = maxTableIndex << 2;
    }

    /**
     * Static so the two players' move calls do the per-frame steering only once per time value.
     */
    private static long lastFrameTime;

    private static long lastPaintTime;
    private static final int[][][] faceIds = { new int[][]{{'K'}, {'G'}}, new int[][]{{'3'}, {'/'}}};
    private static final int[] faceTimes = {1000};

    private static final int[][] happyIds = { new int[]{'I'}, new int[]{'1'}};
    private static final int[] happyTimes = {400};

    private static final int[][] hitIds = { new int[]{'J'}, new int[]{'2'}};
    private static final int[] hitTimes = {400};

    /**
     * Angle units gained per 100 units of frameGap; at frameGap 50 one step is 4347 * 50 / 100 =
     * 2173, about 2.2% of a turn.
     */
    public static int speedFactor = 4347;


    /**
     * 0 or 1, the row read in faceIds, happyIds and hitIds.
     */
    int playerIndex;

    /**
     * Shared rotation direction; true makes advanceAngle step the angle downwards.
     */
    static boolean reversed;

    Player opponent;

    /**
     * Only the pivot's angle places the orbiter, in 1/100000 of a turn.
     */
    private int angle;

    boolean pivot;

    /**
     * 0 while pivot, 1 while orbiting; selects the face frame.
     */
    private int sideIndex;

    /**
     * Velocity given to the pivot on each frame; ball hits set it and move decays it.
     */
    private static int kickX;

    private static int kickY;

    public Player(int index) {
        stationary = false;
        resetCoords();
        layer = 1;
        playerIndex = index;
    }

    public final void setPosition(int nx, int ny) {
        super.setPosition(nx, ny);
        if (pivot && opponent != null) opponent.updateFromOpponent();
        // Cleared so a player that has just been placed does not keep drifting from an earlier
        // kick.
        kickX = 0;
        kickY = 0;
    }

    private void updateFromOpponent() {
        if (!pivot) {
            // Only the orbiter moves here: angle 0 puts it 200000 along x from the pivot, and
            // angle 25000 puts it 200000 along y.
            x = opponent.getX() + (200000 * cosine(opponent.angle) / 1000);
            y = opponent.getY() + (200000 * sine(opponent.angle) / 1000);
            // Its position is set directly, so any leftover speed would only pull it off the
            // circle.
            setSpeed(0, 0);
        }
    }

    private void resetCoords() {
        width = 80000;
        height = 80000;
    }

    public final void setPivot(boolean flag) {
        // The level screen's current actor is always set to the player that becomes pivot.
        LevelScreen.instance.setCurrentActor(flag ? this : opponent);
        pivot = flag;
        opponent.pivot = !flag;
        sideIndex = flag ? 0 : 1;
        opponent.sideIndex = 1 - sideIndex;
        resetCoords();
        opponent.resetCoords();
        // Called on both because only the one now orbiting changes position.
        updateFromOpponent();
        opponent.updateFromOpponent();
        showFace();
        opponent.showFace();
    }

    private void showFace() {
        setFrames(faceIds[playerIndex][sideIndex], faceTimes);
    }

    public final void move(long time, long frameGap) {
        // Steering always acts on the pivot, whichever of the two this is.
        Player player = pivot ? this : opponent;
        if (time != lastFrameTime) {
            player.setSpeed(kickX, kickY);
            int sign = kickX >= 0 ? 1 : -1;
            // Kick decays by frameGap * 0.2% per frame, so 50 removes 10%. If frameGap exceeds 500 the
            // step overshoots past zero, and the sign check then clamps the value to 0.
            kickX -= (kickX * frameGap * 20L) / 10000L;
            if (kickX * sign < 0) kickX = 0;
            sign = kickY >= 0 ? 1 : -1;
            kickY -= (kickY * frameGap * 20L) / 10000L;
            if (kickY * sign < 0) kickY = 0;
        }
        super.move(time, frameGap);
        // Both players start with pivot false, so the first move makes this one the pivot;
        // opponent must already be set.
        if (!pivot && !opponent.pivot) setPivot(true);
        if (time != lastFrameTime) {
            if (!LevelScreen.instance.isLevelComplete()) {
                // A tap is accepted unless screenState is 3, where only phase 2 allows it;
                // keysTyped is cleared so one key press gives one swap.
                if (hasPendingInput() && (GameBase.instance.screenState != 3 || LevelScreen.instance.phase == 2)) {
                    player.onTap(time);
                    GameBase.keysTyped = 0;
                }
                player.advanceAngle(frameGap, reversed);
            } else if (GameBase.instance.screenState == 2) player.advanceAngle(frameGap, reversed);
            // Re-placing the orbiter after the pivot's angle changed keeps the pair at a fixed
            // distance.
            player.opponent.updateFromOpponent();
            lastFrameTime = time;
        }
    }

    private static boolean hasPendingInput() {
        // Bits 0x40 and 0x20 are masked out, so any other typed key counts as a tap.
        if ((GameBase.keysTyped & 0xFFFFFFBF & 0xFFFFFFDF) != 0) return true;
        return false;
    }

    public final void onTap(long time) {
        if (time - lastMoveTime > 10) {
            lastMoveTime = time;
            // Half a turn from this player's angle points the new pivot back at this player, so
            // this player, now orbiting, stays where it is when the roles swap.
            opponent.angle = (angle + 50000) % 100000;
            setPivot(false);
            reversed = !reversed;
            LevelScreen.instance.timerRunning = true;
        }
    }

    private void advanceAngle(long frameGap, boolean backward) {
        // The cast is applied before the modulo, and Java's % keeps the sign, so backward rotation
        // can give negative angles; cosine normalizes them.
        angle = (int) (angle + (backward ? -1 : 1) * speedFactor * frameGap / 100L) % 100000;
    }

    public final void drawAnimation(Graphics g, long time, long frameGap) {
        // Both players call this, so the line between them is drawn only once per time value.
        if (time != lastPaintTime) {
            int x1 = GameBase.instance.toScreenX(getX());
            int y1 = GameBase.instance.toScreenY(getY());
            int x2 = GameBase.instance.toScreenX(opponent.getX());
            int y2 = GameBase.instance.toScreenY(opponent.getY());
            Gfx.setColor(g, 0);
            g.drawLine(x1, y1, x2, y2);
            lastPaintTime = time;
        }
        super.drawAnimation(g, time, frameGap);
    }

    public final boolean overlaps(GameObject other) {
        // Bonuses always count as overlapping; balls count only while remaining is above zero.
        if (other instanceof Bonus) return true;
        if (!(other instanceof Ball)) return false;
        if (((Ball) other).remaining > 0) return true;
        return false;
    }

    public final boolean checksCollisions() {
        return true;
    }

    public final boolean canBeHit() {
        return true;
    }

    public final void onCollide(GameObject other, long time, long frameGap) {
        if (other instanceof Ball) {
            Ball ball = (Ball) other;
            // An orbiter ignores a frozen ball; only the pivot reacts to one.
            if (!pivot && ball.frozen) return;
            ball.onCollide(this, time, frameGap);
            if (ball.caught && (pivot || !ball.frozen) && !LevelScreen.instance.isLevelComplete()) {

                GameBase.instance.loseLife();
                if (GameData.vibratorOn) Gfx.vibrate(300);
                showHit();
            }
            if (!ball.frozen) {
                // The kick is multiplier * 60 along dx, dy: with multiplier 2, dx 3000 and dy 4000
                // the distance is 5000, giving a kick of 72 and 96.
                long kick = ball.multiplier * 60;
                // At least 1, so a zero offset cannot divide by zero.
                long distance = Math.max(1L, approxDistance(dx, dy));
                setKick((int) (dx * kick / distance), (int) (dy * kick / distance));
            }
            if (pivot || ball.frozen) {
                if (pivot) opponent.updateFromOpponent();
                return;
            }
            // An unfrozen ball that passes through or has remaining above zero makes the orbiter
            // turn out of it.
            if (ball.passThrough || ball.remaining > 0) searchAngle(frameGap, other);
        }
    }


    public static void setKick(int sx, int sy) {
        kickX = sx;
        kickY = sy;
    }


    private static long approxDistance(long dx, long dy) {
        long absX = Math.abs(dx);
        long absY = Math.abs(dy);
        // Integer estimate of length: for 3 and 4 it gives (3 + 4 + 4) / 2 = 5.
        return (absX + absY + Math.max(absX, absY)) / 2L;
    }


    public final boolean hitsWalls() {
        return true;
    }

    /**
     * The pivot is pushed back by the overlap and the orbiter follows. An orbiter instead searches for
     * a free angle.
     */
    public final void moveBy(long frameGap, int overlapX, int overlapY) {
        if (pivot) {
            // The kick is cleared so the next move does not drive the pivot back into what it
            // overlapped.
            setKick(0, 0);
            x -= overlapX;
            y -= overlapY;
            opponent.updateFromOpponent();
            return;
        }
        searchAngle(frameGap, null);
    }


    /**
     * Steps the pivot's angle first against the current rotation, then along it, until the orbiter
     * no longer collides with other. When other is null it stops once checkBounds returns a negative
     * value. Each pass flips reversed, so after both passes it is back at its start value.
     */
    private void searchAngle(long frameGap, GameObject other) {
        int startAngle = opponent.angle;
        int turned[] = {0, 0};


        int angles[] = {startAngle, startAngle};
        for (int pass = 0; pass < 2; pass++) {
            opponent.angle = startAngle;
            for (boolean blocked = true; blocked; ) {
                opponent.advanceAngle(frameGap, !reversed);
                updateFromOpponent();
                if (other == null) {
                    blocked = LevelScreen.instance.checkBounds(this) >= 0;
                    continue;
                }
                blocked = checkCollision(other);
            }

            angles[pass] = opponent.angle;
            // A raw difference, with no wrap-around at 100000.
            turned[pass] = Math.abs(opponent.angle - startAngle);
            reversed = !reversed;
        }

        // Ties go to the first pass, which turns the rotation around and restores that angle.
        // Otherwise the second pass's angle and position stay as the loop left them, with the
        // direction unchanged.
        if (turned[0] <= turned[1]) {
            reversed = !reversed;
            opponent.angle = angles[0];
            updateFromOpponent();
            return;
        }
    }


    // Angle is in 1/100000 of a turn; result is the cosine scaled by 1000.
    public static final int cosine(int angle) {
        int normalized;
        // Brings any int, negative ones included, into the range 0 to 99999.
        for (normalized = angle % 100000; normalized < 0; normalized += 100000) ;
        int index;
        // Rounds to the nearest of 216 steps: 25000 gives (25000 * 216 + 50000) / 100000 = 54,
        // table value 0; 50000 gives 108, value -1000.
        if ((index = (int) (((long) normalized * fullTurnIndex + 50000L) / 100000L)) >= 0 && index <= maxTableIndex)
            return quarterCosTable[index];
        // A boundary index takes the first range that matches; each range mirrors or negates the
        // quarter table.
        if (index >= maxTableIndex && index <= halfTurnIndex)
            return -quarterCosTable[halfTurnIndex - index];
        else if (index >= halfTurnIndex && index <= threeQuarterIndex)
            return -quarterCosTable[index - halfTurnIndex];
        else if (index >= threeQuarterIndex && index <= fullTurnIndex)
            return quarterCosTable[fullTurnIndex - index];
        else
            throw new RuntimeException("Angle = " + index);
    }

    public static final int sine(int angle) {
        // A quarter-turn shift, so sine(0) = cosine(25000) = 0.
        return cosine(25000 - angle);
    }

    protected final void onAnimationEnd() {
        // Returns to the face frames once a hit or happy animation ends.
        showFace();
    }

    private void showHit() {
        setAnimation(hitIds[playerIndex], hitTimes, true);
    }


    public final void showHappy() {
        setAnimation(happyIds[playerIndex], happyTimes, true);
    }
}
