/*
 * Base for animated objects placed by their centre, with a size, a speed and a layer, plus
 * collision and wall-correction steps. move saves the previous position and advances by speed
 * times the frame gap. pushOutOfWalls then uses that previous position to test each axis on its
 * own against the current level and hands the correction to moveBy. checkCollision compares two
 * objects and leaves their relative offsets in dx, dy and distSq on both of them. drawAnimation
 * advances animTime and draws the selected frame centred on the object's screen position.
 */
import javax.microedition.lcdui.Graphics;

public abstract class GameObject
{
	private int cycleLength;
	
	protected int[] frames;
	protected int[] frameDurations;
	protected long animTime;
	protected boolean looping;
	protected boolean stationary = true;
	
	protected int x;
	protected int y;
	
	protected int prevX;
	protected int prevY;
	
	protected int layer;
	
	protected int speedX;
	protected int speedY;
	
	private boolean active;

	/**
	 * Sizes use the same units as x and y, and the bounds extend half of each size from the
	 * centre, so getLeft is x - width / 2.
	 */
	protected int width = 200000;
	protected int height = 200000;
	
	public final void setFrames(int[] frames, int[] frameDurations)
	{
		this.frames = frames;
		
		this.frameDurations = frameDurations;
		
		this.cycleLength = 0;
		
		for(int i = 0; i < frameDurations.length; i++)
		{
			this.cycleLength += frameDurations[i];
		}
		
		this.looping = false;
	}

	/**
	 * Order matters: setFrames clears looping, so looping must be set after it. animTime restarts
	 * at 0 here but not in setFrames.
	 */
	public final void setAnimation(int[] frames, int[] frameDurations,
		boolean looping)
	{
		this.animTime = 0;
		
		setFrames(frames, frameDurations);
		
		this.looping = looping;
	}

	public void setPosition(int nx, int ny)
	{
		this.x = nx;
		this.y = ny;
	}
	
	public final int getX()
	{
		return this.x;
	}

	public final int getY()
	{
		return this.y;
	}
	
	public final int getLayer()
	{
		return this.layer;
	}
	
	public final int getLeft()
	{
		return this.x - this.width / 2;
	}
	
	public final int getRight()
	{
		return this.x + this.width / 2;
	}
	
	public final int getTop()
	{
		return this.y - this.height / 2;
	}
	
	public final int getBottom()
	{
		return this.y + this.height / 2;
	}
	
	public final void moveX(int sx, long frameGap)
	{
		this.x += sx * frameGap;
	}
	
	public final void moveY(int sy, long frameGap)
	{
		this.y += sy * frameGap;
	}
	
	public final void setSpeed(int sx, int sy)
	{
		this.speedX = sx;
		this.speedY = sy;
	}
	
	public final void activate()
	{
		this.active = true;
	}
	
	public final void deactivate()
	{
		this.active = false;
	}
	
	public final boolean isActive()
	{
		return this.active;
	}

	/**
	 * prevX and prevY are taken before moving, because pushOutOfWalls derives the direction of
	 * travel and the axis tests from them.
	 */
	public void move(long time, long frameGap)
	{
		this.prevX = this.x;
		this.prevY = this.y;

		moveX(this.speedX, frameGap);
		moveY(this.speedY, frameGap);
	}

	public void drawAnimation(Graphics g, long time, long frameGap)
	{
		// Precondition: the frame durations must sum to more than zero, or this modulo divides by
		// zero.
		this.animTime %= this.cycleLength;
		
		int thresh;
		int i = 0;
		
		int t = (int)this.animTime;
		
		this.animTime += frameGap;
		
		if(
			this.animTime >= this.cycleLength &&
			this.looping)
		{
			onAnimationEnd();
		}
		
		// Walks the cumulative durations to find the frame for t. With durations {100, 200} and t
		// = 150, the 100 threshold is passed, raised to 300, and the loop stops at frame 1.
		for(thresh = this.frameDurations[0]; i < frameDurations.length; i++)
		{
			if(t < thresh)
			{
				break;
			}
			
			thresh += this.frameDurations[i + 1];
		}
		
		int cx = Gfx.imageWidth(this.frames[i]);
		int cy = Gfx.imageHeight(this.frames[i]);
		
		int w = (cx >> 1);
		int h = (cy >> 1);

		int x = GameBase.instance.toScreenX(getX()) - w;
		int y = GameBase.instance.toScreenY(getY()) - h;
		
		Gfx.drawImage(g, this.frames[i], x, y, 0);
	}
	
	protected void onAnimationEnd()
	{
	}

	public boolean overlaps(GameObject o)
	{
		return false;
	}

	public boolean checksCollisions()
	{
		return false;
	}

	public boolean canBeHit()
	{
		return false;
	}

	public void onCollide(GameObject o, long time, long frameGap)
	{
	}
	
	/**
	 * Written on both objects by checkCollision; they hold the offsets from the last test.
	 */
	long dx;
	long dy;
	long distSq;

	public final boolean checkCollision(GameObject object)
	{
		int x1, x2, y1, y2;
		int left, right, top, bottom;
		boolean xRange, yRange;
		
		if(Math.abs(object.x - this.x) > (object.width + this.width) / 2)
		{
			return false;
		}

		if(Math.abs(object.y - this.y) > (object.height + this.height) / 2)
		{
			return false;
		}

		// When either object is stationary, the moving one is treated as a point at its centre and
		// tested against the stationary box. If this is the stationary one, the call swaps roles,
		// which recurses only once.
		if(
			this.stationary ||
			object.stationary)
		{
			if(object.stationary)
			{
				x1 = this.x;
				x2 = this.x;
				y1 = this.y;
				y2 = this.y;
				
				left = object.x - object.width / 2;
				right = object.x + object.width / 2;
				top = object.y - object.height / 2;
				bottom = object.y + object.height / 2;
				
				xRange = rangesOverlap(x1, x2, left, right);
				yRange = rangesOverlap(y1, y2, top, bottom);

				this.dx = this.getX() - object.getX();
				object.dx = -this.dx;
				
				this.dy = this.getY() - object.getY();
				object.dy = -this.dy;
				
				long wd, hd;

				wd = (this.width + object.width) / 2 - Math.abs(this.dx);
				hd = (this.height + object.height) / 2 - Math.abs(this.dy);

				// keep only the offset along the axis of smaller overlap
				if(wd > hd)
				{
					this.dx = 0;
					object.dx = 0;
				}
				else
				{
					this.dy = 0;
					object.dy = 0;
				}

				if(
					xRange &&
					yRange)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				// 'this' is stationary but 'object' isn't
				return object.checkCollision(this);
			}
		}

		// both objects can move
		
		this.dx = this.getX() - object.getX();
		object.dx = -this.dx;
		
		this.dy = this.getY() - object.getY();
		object.dy = -this.dy;
		
		long widthSum, heightSum;
		
		widthSum = (this.width + object.width) / 2;
		heightSum = (this.height + object.height) / 2;
		
		this.distSq = this.dx * this.dx + this.dy * this.dy;
		object.distSq = this.distSq;
		
		// Compares the squared distance with widthSum times heightSum. For two 200000-square
		// objects this is a circle test, true while the centres are less than 200000 apart.
		if(this.distSq < widthSum * heightSum)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private static boolean rangesOverlap(int start1, int end1, int start2,
		int end2)
	{
		if(inRange(start1, start2, end2))
		{
			return true;
		}

		if(inRange(end1, start2, end2))
		{
			return true;
		}

		if(inRange(start2, start1, end1))
		{
			return true;
		}

		if(inRange(end2, start1, end1))
		{
			return true;
		}

		return false;
	}
	
	public static boolean inRange(int x, int min, int max)
	{
		if(
			x >= min &&
			x <= max)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public final void pushOutOfWalls(long time, long frameGap)
	{
		int delta;
		int z;

		int correction;
		
		int sy = this.y;
		
		// The previous y is restored first so the level check sees only the horizontal move. The
		// real y comes back before the vertical check.
		this.y = this.prevY;
		
		// A non-negative result from check is treated as a wall hit.
		if(LevelList.current().check(this) >= 0)
		{
			delta = (this.x - this.prevX < 0) ? -1 : 1;
			
			// z probes one unit past the leading edge, in the direction of travel.
			z = this.x + delta * (this.width / 2 + 1);

			// round z down to a multiple of 270000
			correction = (z > 0) ? (z / 270000 * 270000) : ((z - 270000 + 1) / 270000 * 270000);
			
			// Example moving right: x 500000 and width 200000 give z 600001 and cell start 540000,
			// so moveBy gets 60001. Moving left subtracts the cell's far edge instead, which gives
			// a negative value.
			moveBy(frameGap, z - (correction + 135000 - delta * 270000 / 2), 0);
		}
		
		this.y = sy;
		
		if(LevelList.current().check(this) >= 0)
		{
			delta = (this.y - this.prevY < 0) ? -1 : 1;
			
			z = this.y + delta * (this.height / 2 + 1);
			
			correction = (z > 0) ? (z / 270000 * 270000) : ((z - 270000 + 1) / 270000 * 270000);

			moveBy(frameGap, 0, z - (correction + 135000 - delta * 270000 / 2));
		}
	}
	
	/**
	 * This does nothing by default. Subclasses must override it for pushOutOfWalls to have any effect.
	 */
	public void moveBy(long time, int gdx, int gdy)
	{
	}

	public boolean hitsWalls()
	{
		return false;
	}
}
