import javax.microedition.lcdui.Graphics;

public final class Player extends GameObject {
    /**
     * Cosine from 0 to 90 degrees in 54 equal steps, scaled by 1000. cosine() mirrors this table
     * to cover the full turn.
     */
    private static final int[] quarterCosTable = {1000, 999, 998, 996, 993, 989, 984, 979, 973, 965, 957, 949, 939, 929, 918, 906, 893, 880, 866, 851, 835, 819, 802, 784, 766, 747, 727, 707, 686, 664, 642, 620, 597, 573, 549, 524, 500, 474, 448, 422, 396, 369, 342, 314, 286, 258, 230, 202, 173, 144, 116, 87, 58, 29, 0};
    private static final int maxTableIndex;
    private static final int halfTurnIndex;
    private static final int threeQuarterIndex;
    private static final int fullTurnIndex;
    private static long lastMoveTime;

    static {
        // With 55 entries this gives 54 steps per quarter turn, 108 per half, 162 per three
        // quarters and 216 per full turn.
        maxTableIndex = quarterCosTable.length - 1;
        halfTurnIndex = maxTableIndex << 1;
        threeQuarterIndex = maxTableIndex * 3;
        fullTurnIndex = maxTableIndex << 2;
    }

    /**
     * Shared by both players, so the per-frame work in move() runs only once per timestamp,
     * whichever player is moved first.
     */
    private static long lastFrameTime;

    /**
     * Shared by both players, so the connecting line is drawn once per frame rather than once per
     * player.
     */
    private static long lastPaintTime;
    private static final int[][][] keyCodes = { new int[][]{{'K'}, {'G'}}, new int[][]{{'3'}, {'/'}}};
    private static final int[] durationMs = {1000};

    private static final int[][] altKeyCodes = { new int[]{'I'}, new int[]{'1'}};
    private static final int[] tapDurationMs = {400};

    private static final int[][] secondaryKeyCodes = { new int[]{'J'}, new int[]{'2'}};
    private static final int[] holdDurationMs = {400};

    /**
     * Angle advance per 100 time units, in 1/100000 of a turn. 4347 is about 4.3% of a turn.
     */
    public static int speedFactor = 4347;


    int playerIndex;

    static boolean reversed;

    Player opponent;

    private int angle;

    boolean active2;

    private int sideIndex;

    private static int kickX;

    private static int kickY;

    public Player(int i) {
        stationary = false;
        resetCoords();
        layer = 1;
        playerIndex = i;
    }

    public final void setPosition(int i, int i1) {
        super.setPosition(i, i1);
        // Only the pivot drags its partner along. Moving either player clears any pending kick.
        if (active2 && opponent != null) opponent.updateFromOpponent();
        kickX = 0;
        kickY = 0;
    }

    /**
     * Only the inactive player orbits. It sits 200000 units from the pivot along the pivot's
     * angle. For example, angle 25000 gives cosine 0 and sine 1000, so the offset is (0, 200000).
     */
    private void updateFromOpponent() {
        if (!active2) {
            x = opponent.getX() + (200000 * cosine(opponent.angle) / 1000);
            y = opponent.getY() + (200000 * sine(opponent.angle) / 1000);
            setSpeed(0, 0);
        }
    }

    private void resetCoords() {
        width = 80000;
        height = 80000;
    }

    /**
     * One player of the pair is the active pivot. sideIndex 0 for the pivot and 1 for the orbiter
     * selects their frames.
     */
    public final void setActive(boolean flag) {
        LevelScreen.instance.setCurrentActor(flag ? this : opponent);
        active2 = flag;
        opponent.active2 = !flag;
        sideIndex = flag ? 0 : 1;
        opponent.sideIndex = 1 - sideIndex;
        resetCoords();
        opponent.resetCoords();
        updateFromOpponent();
        opponent.updateFromOpponent();
        pressKey();
        opponent.pressKey();
    }

    private void pressKey() {
        setFrames(keyCodes[playerIndex][sideIndex], durationMs);
    }

    public final void move(long l, long l1) {
        // Speed and angle changes always go to the pivot, whichever player's move() runs.
        Player player = active2 ? this : opponent;
        if (l != lastFrameTime) {
            player.setSpeed(kickX, kickY);
            int i1 = kickX >= 0 ? 1 : -1;
            // Kick decays by l1 * 0.2% per frame, so l1 = 50 removes 10%. If l1 exceeds 500 the
            // step overshoots past zero, and the sign check then clamps the value to 0.
            kickX -= (kickX * l1 * 20L) / 10000L;
            if (kickX * i1 < 0) kickX = 0;
            i1 = kickY >= 0 ? 1 : -1;
            kickY -= (kickY * l1 * 20L) / 10000L;
            if (kickY * i1 < 0) kickY = 0;
        }
        super.move(l, l1);
        // At the start neither player is active, so the first player moved becomes the pivot.
        if (!active2 && !opponent.active2) setActive(true);
        if (l != lastFrameTime) {
            if (!LevelScreen.instance.isLevelComplete()) {
                if (hasPendingInput() && (GameBase.instance.screenState != 3 || LevelScreen.instance.phase == 2)) {
                    player.onTap(l);
                    GameBase.keysTyped = 0;
                }
                player.advanceAngle(l1, reversed);
            } else if (GameBase.instance.screenState == 2) player.advanceAngle(l1, reversed);
            player.opponent.updateFromOpponent();
            lastFrameTime = l;
        }
    }

    private static boolean hasPendingInput() {
        // Any typed key counts except bits 0x20 and 0x40.
        if ((GameBase.keysTyped & 0xFFFFFFBF & 0xFFFFFFDF) != 0) return true;
        return false;
    }

    public final void onTap(long l) {
        // Taps less than 10 time units apart are ignored.
        if (l - lastMoveTime > 10) {
            lastMoveTime = l;
            // Pivot and orbiter swap roles. The new orbiter's angle points the opposite way (a
            // half turn), so both players keep their positions. Rotation direction then flips.
            opponent.angle = (angle + 50000) % 100000;
            setActive(false);
            reversed = !reversed;
            LevelScreen.instance.timerRunning = true;
        }
    }

    private void advanceAngle(long l, boolean flag) {
        // The result may be negative. cosine() normalises it.
        angle = (int) (angle + (flag ? -1 : 1) * speedFactor * l / 100L) % 100000;
    }

    public final void drawAnimation(Graphics g, long l, long l1) {
        if (l != lastPaintTime) {
            int x1 = GameBase.instance.toScreenX(getX());
            int y1 = GameBase.instance.toScreenY(getY());
            int x2 = GameBase.instance.toScreenX(opponent.getX());
            int y2 = GameBase.instance.toScreenY(opponent.getY());
            Gfx.setColor(g, 0);
            g.drawLine(x1, y1, x2, y2);
            lastPaintTime = l;
        }
        super.drawAnimation(g, l, l1);
    }

    public final boolean overlaps(GameObject gg) {
        // Touches a Bonus always, but a Ball only while its remaining is above 0.
        if (gg instanceof Bonus) return true;
        if (!(gg instanceof Ball)) return false;
        if (((Ball) gg).remaining > 0) return true;
        return false;
    }

    public final boolean isExpired() {
        return true;
    }

    public final boolean canBeHit() {
        return true;
    }

    public final void onCollide(GameObject ex, long l, long l1) {
        if (ex instanceof Ball) {
            Ball ball = (Ball) ex;
            // The orbiter ignores frozen balls.
            if (!active2 && ball.frozen) return;
            ball.onCollide(this, l, l1);
            if (ball.caught && (active2 || !ball.frozen) && !LevelScreen.instance.isLevelComplete()) {

                GameBase.instance.loseLife();
                if (GameData.vibratorOn) Gfx.vibrate(300);
                pressSecondary();
            }
            if (!ball.frozen) {
                // Kick of magnitude multiplier * 60 along (dx, dy).
                long l2 = ball.multiplier * 60;
                long l3 = Math.max(1L, approxDistance(dx, dy));
                setKick((int) (dx * l2 / l3), (int) (dy * l2 / l3));
            }
            if (active2 || ball.frozen) {
                if (active2) opponent.updateFromOpponent();
                return;
            }
            // The orbiter steps around until it is clear of the ball.
            if (ball.passThrough || ball.remaining > 0) searchAngle(l1, ex);
        }
    }


    public static void setKick(int i, int j) {
        kickX = i;
        kickY = j;
    }


    /**
     * Cheap estimate of Euclidean length. For (3, 4) it gives (3+4+4)/2 = 5, and for (1, 1) it
     * gives 1.5 against the true 1.414.
     */
    private static long approxDistance(long l, long l1) {
        long l2 = Math.abs(l);
        long l3 = Math.abs(l1);
        return (l2 + l3 + Math.max(l2, l3)) / 2L;
    }


    public final boolean canWrap() {
        return true;
    }

    /**
     * The pivot is pushed back by (i, j) and the orbiter follows. An orbiter instead searches for
     * a free angle.
     */
    public final void moveBy(long l, int i, int j) {
        if (active2) {
            setKick(0, 0);
            x -= i;
            y -= j;
            opponent.updateFromOpponent();
            return;
        }
        searchAngle(l, null);
    }


    /**
     * Steps the pivot's angle first against the current rotation, then along it, until the orbiter
     * no longer collides with ex. When ex is null it stops once onActorDone returns a negative
     * value. Each pass flips reversed, so after both passes it is back at its start value.
     */
    private void searchAngle(long l, GameObject ex) {
        int i = opponent.angle;
        int l1[] = {0, 0};


        int i1[] = {i, i};
        for (int j1 = 0; j1 < 2; j1++) {
            opponent.angle = i;
            for (boolean flag = true; flag; ) {
                opponent.advanceAngle(l, !reversed);
                updateFromOpponent();
                if (ex == null) {
                    flag = LevelScreen.instance.checkBounds(this) >= 0;
                    continue;
                }
                flag = checkCollision(ex);
            }

            i1[j1] = opponent.angle;
            // Plain difference, not wrapped across 100000.
            l1[j1] = Math.abs(opponent.angle - i);
            reversed = !reversed;
        }

        // Ties favour the backward pass, and the rotation then reverses. Otherwise the angle is
        // already where the forward pass stopped.
        if (l1[0] <= l1[1]) {
            reversed = !reversed;
            opponent.angle = i1[0];
            updateFromOpponent();
            return;
        }
    }


    // Angle is in 1/100000 of a turn; result is the cosine scaled by 1000.
    public static final int cosine(int i) {
        int normalized;
        // Brings any angle, including negative ones, into 0 to 99999.
        for (normalized = i % 100000; normalized < 0; normalized += 100000) ;
        int j1;
        // Rounds to the nearest of 216 steps per turn. For example, 25000 gives
        // (25000*216+50000)/100000 = 54, which is cosine 0.
        if ((j1 = (int) (((long) normalized * fullTurnIndex + 50000L) / 100000L)) >= 0 && j1 <= maxTableIndex)
            return quarterCosTable[j1];
        // Each quadrant mirrors the quarter table. Shared boundary indices fall into the earlier
        // branch and give equal values there.
        if (j1 >= maxTableIndex && j1 <= halfTurnIndex)
            return -quarterCosTable[halfTurnIndex - j1];
        else if (j1 >= halfTurnIndex && j1 <= threeQuarterIndex)
            return -quarterCosTable[j1 - halfTurnIndex];
        else if (j1 >= threeQuarterIndex && j1 <= fullTurnIndex)
            return quarterCosTable[fullTurnIndex - j1];
        else
            throw new RuntimeException("Angle = " + j1);
    }

    public static final int sine(int i) {
        // sin(a) = cos(quarter turn - a).
        return cosine(25000 - i);
    }

    protected final void onAnimationEnd() {
        pressKey();
    }

    private void pressSecondary() {
        setAnimation(secondaryKeyCodes[playerIndex], holdDurationMs, true);
    }


    public final void pressAlt() {
        setAnimation(altKeyCodes[playerIndex], tapDurationMs, true);
    }
}
