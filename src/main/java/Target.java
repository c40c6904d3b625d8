/**
 * Sizes, animates and moves a level marker whose mode, 50 to 55, selects its row in the three
 * tables. setMode must run first. setPosition then records the base point, which move offsets each
 * frame by a pingPong value between -25000 and 25000.
 */
public final class Target extends GameObject {
    private static final int[][] sizes = {{210000, 140000}, {210000, 210000}, {180000, 180000}, {180000, 180000}, {180000, 180000}, {180000, 180000}

    };
    private static final int[][] markerIds = {{2}, {68, 67, 66, 65, 64, 63, 62, 61}, {4}, {1}, {3}, {0}

    };
    private static final int[][] markerWeights = {{1000}, {100, 100, 100, 100, 100, 100, 100, 100}, {1000}, {1000}, {1000}, {1000}

    };
    int mode;
    int sizeIndex;
    int baseX;

    int baseY;


    public final void setMode(int i) {
        mode = i;
        sizeIndex = i - 50;
        // Modes above 55 throw here; a mode below 50 gives a negative index and fails on the array
        // read instead.
        if (sizeIndex >= sizes.length)
            throw new RuntimeException("SIZES array in Indicator class too small : " + sizeIndex + "/" + sizes.length);
        width = sizes[sizeIndex][0];
        height = sizes[sizeIndex][1];
        setFrames(markerIds[sizeIndex], markerWeights[sizeIndex]);
        layer = 0;
    }

    public final void setPosition(int i, int j) {
        super.setPosition(i, j);
        baseX = i;
        baseY = j;
        switch (mode) {
            case 51:
                // Mode 51 moves the current actor onto this marker whenever the marker is
                // positioned.
                LevelScreen.instance.getCurrentActor().setPosition(getX(), getY());
                break;
            default:
                break;
        }
    }

    public final void move(long l, long l1) {
        super.move(l, l1);
        // Mode 50 moves along x only, 52 and 55 move x and y in opposite senses, 53 and 54 in the
        // same sense, and 51 stays still.
        int i = GameBase.pingPong(l, 500L, -25000, 25000);
        switch (mode) {
            default:
                return;

            case 50:
                x = baseX + i;
                return;

            case 51:
                return;

            case 52:
                x = baseX + i;
                y = baseY - i;
                return;

            case 53:
                x = baseX + i;
                y = baseY + i;
                return;

            case 54:
                x = baseX - i;
                y = baseY - i;
                return;

            case 55:
                x = baseX - i;
                y = baseY + i;
                return;
        }
    }
}
