/*
 * Runs one game screen through its intro, its menu and play. The intro is a series of timed steps,
 * with an optional language picker before the help text. The menu shows a demo of the two players.
 * Play runs as numbered phases: 1 is the level banner and loading, 2 is play with a countdown
 * timer, 3 tallies the time and lives bonus, 4 is the time-up penalty box, and 5 is the final
 * score. updateState moves between phases through nextPhase and stamps each phase's start in
 * timeLeftInState, which paintLevel uses for all its timed animations. createActor builds actors
 * by type code and counts the balls that must be cleared, onActorDone counts them down, and
 * leaving play copies the level and score into the GameBase save fields.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LevelScreen extends GameBase
{
	/**
	 * Full length of the level timer in milliseconds; the time bar, addTime and the time bonus in
	 * phase 3 all scale against it.
	 */
	public static long maxTime = 30000L;
	/**
	 * HUD pixel offsets set by initMetrics, each a constant divided by GameData.scale, so they
	 * shrink as the scale grows.
	 */
	public static int timeBarOffset;
	public static int ballIconX;
	public static int ballIconMargin;
	public static int livesX;
	public static int bottomMargin;
	/**
	 * The final score box is square, two thirds of the shorter screen side; the header is a sixth
	 * of it and the body is what remains after a header and a footer band.
	 */
	private static int boxWidth;
	private static int boxHeight;
	private static int headerHeight;
	private static int bodyHeight;
	/**
	 * Set to the most recently constructed screen.
	 */
	public static LevelScreen instance;
	private Player playerOne;
	private Player playerTwo;
	/**
	 * Actor the scroll follows in updateScroll; null leaves the follow targets unchanged.
	 */
	private GameObject currentActor;
	/**
	 * Points from converting remaining lives at 100 each, shown on the result box's last line.
	 */
	public int pendingScore;
	/**
	 * Points from converting remaining time, shown above pendingScore in the result box.
	 */
	public int earnedScore;
	/**
	 * Milliseconds left on the level timer; in phase 2 it only counts down while timerRunning is
	 * set.
	 */
	public long timeLeft;
	/**
	 * Holds the currentTime at which the current phase started; phase 3 also resets it to pace the
	 * lives countdown one second per life.
	 */
	public long timeLeftInState;
	/**
	 * Phase 1 to 5; nextPhase is 0 when no change is pending, otherwise it is applied at the top
	 * of the next updateState call.
	 */
	public int phase;
	public int nextPhase;
	/**
	 * True while the current phase's entry actions have yet to run on the next updateState call.
	 */
	public boolean phaseInitialized = true;
	public boolean timerRunning = false;
	/**
	 * Last ball passed to onActorDone; phase 2 does not end as complete while this ball still
	 * reports active.
	 */
	public Ball bonusActorRef;
	/**
	 * Number of countable balls still in the level, raised in createActor and lowered in
	 * onActorDone.
	 */
	public int activeCount;
	/**
	 * False during the 400 ms in which the result box grows; its text is drawn only once this is
	 * true.
	 */
	private boolean boxShown;
	/**
	 * Intro layout values, all computed in enterIntro from image and font sizes.
	 */
	int _iconWidth;
	int _iconHeight;
	int _blockHeight;
	int _textWidth2;
	int _lineHeight;
	int _spacing;
	int titleX;
	int halfSize;
	int trackSize;
	int spanWidth;
	int topY;
	int iconY;
	int titleY;
	int subtitleY;
	/**
	 * Parameters of the intro swing; the code treats 100000 as a full turn and 25000 as a quarter,
	 * with sine and cosine results scaled by 1000.
	 */
	int _angleStep;
	int phaseAngle;
	int _angle2;
	int _angle;
	int offsetX;
	int offsetY;
	int startX;
	int startY;
	int spinCenterY;
	int spinCenterX;
	int radius;
	int amplitude;
	int stepX;
	int stepY;
	/**
	 * When true, intro input and drawing go to the language list instead of the intro steps.
	 */
	boolean choosingLanguage = false;
	/**
	 * Pixel margin used by checkBounds while screenState is 2.
	 */
	private int edgeMargin = 10;
	
	public LevelScreen(TwinSpin spin) 
	{
		super(spin);
		instance = this;
		// On a 240 by 320 screen: the shorter side 240 doubled is 480, and a third of that is 160;
		// the header is 26 and the body 160 - 52 = 108.
		boxWidth = (Math.min(GameBase.screenWidth, GameBase.screenHeight) << 1) / 3;
		boxHeight = boxWidth;
		headerHeight = boxHeight / 6;
		bodyHeight = boxHeight - (headerHeight << 1);
		initMetrics();
	}
	
	private static void initMetrics() {
		// Image 15 is loaded only to measure it: scale = 270000 / width, so a width of 270 gives a
		// scale of 1000 and then ballIconX 90, livesX 50 and bottomMargin 20. The image is
		// released straight after.
		Gfx.loadImage(15);
		GameData.scale = 270000 / Gfx.imageWidth(15);
		Gfx.releaseImage(15);
		ballIconX = 90000 / GameData.scale;
		ballIconMargin = 80000 / GameData.scale;
		livesX = 50000 / GameData.scale;
		bottomMargin = 20000 / GameData.scale;
		timeBarOffset = 80000 / GameData.scale;
	}
	
	public final void run() {
		super.run();
	}
	
	public final GameObject getCurrentActor() {
		return this.currentActor;
	}
	
	public final void setCurrentActor(GameObject actor) {
		this.currentActor = actor;
	}
	
	public final void enterIntro() {
		super.enterIntro();
		// The images loaded here stay loaded through the intro and are released in leaveIntro.
		Gfx.loadImage(76);
		Gfx.loadImage(32);
		Gfx.loadImage(69);
		Gfx.loadImage(33);
		Gfx.loadImage(55);
		Gfx.loadImage(24);
		_iconWidth = Gfx.imageHeight(33);
		_iconHeight = Gfx.imageHeight(32);
		// The block is the height of image 33 plus the height of image 32 plus an 8 px gap.
		_blockHeight = _iconWidth + _iconHeight + 8;
		_textWidth2 = Gfx.imageHeight(24);
		_lineHeight = Gfx.getFontHeight(Font.getDefaultFont());
		// The free vertical space splits into four equal gaps; for example, a 320 px screen with a
		// block of 100, image 24 at 60 and a 20 px line gives 140 / 4 = 35.
		_spacing = (GameBase.screenHeight - (_blockHeight + _textWidth2 + _lineHeight)) / 4;
		halfSize = Gfx.imageWidth(32);
		trackSize = Gfx.imageWidth(69);
		spanWidth = (halfSize + trackSize) * 112 / 115;
		Gfx.imageWidth(33);
		// Rows are laid out top to bottom: image 33 at topY, image 32 8 px below it, then the
		// title text and image 24, each row after a gap of _spacing.
		topY = _spacing;
		iconY = topY + _iconWidth + 8;
		titleY = iconY + _iconHeight + _spacing;
		subtitleY = titleY + _lineHeight + _spacing;
		
		// pick a random swing until the intro animation lasts between 1.5 and 5 seconds
		while (true) {
			// A random direction is picked, rejected when within 2000 of a quarter boundary, so
			// that both the horizontal and vertical steps stay clearly non-zero.
			phaseAngle = Gfx.nextRandom() % 100000;
			int quarter = phaseAngle % 25000;
			if (quarter >= 2000 && quarter <= 23000) {
				// For a non-negative random value, the swing length lands between 6667 and 9999.
				_angle2 = Gfx.nextRandom() % 3333 + 8333 - 1666;
				// The swing angle mirrors phaseAngle about a quarter turn and wraps into range;
				// phaseAngle 10000 gives 130000 % 100000 = 30000, and 60000 gives -70000 + 100000
				// = 30000.
				_angle = (((25000 - phaseAngle) << 1) + 100000) % 100000;
				// Milliseconds per swing; for example, 30000 * 100 / 8000 = 375.
				_angleStep = Math.abs(_angle) * 100 / _angle2;
				spinCenterY = iconY + _iconHeight / 2;
				spinCenterX = GameBase.screenWidth / 2;
				radius = spanWidth / 2;
				// The chord of the swing: twice the cosine of half the swing angle times the
				// radius, rescaled from thousandths.
				amplitude = (Player.cosine(_angle / 2) << 1) * radius / 1000;
				// Displacement per swing along the chosen direction, split into x and y.
				stepX = Player.sine(phaseAngle) * amplitude / 1000;
				stepY = Player.cosine(phaseAngle) * amplitude / 1000;
				int distY;
				// Distance from the spin centre to the screen edge that the motion heads toward,
				// on each axis.
				if (stepY > 0) {
					distY = GameBase.screenHeight - spinCenterY + _iconHeight / 2;
				} else {
					distY = -spinCenterY - _iconHeight / 2;
				}
				int distX;
				if (stepX < 0) {
					distX = spinCenterX - GameBase.screenWidth - spanWidth / 2;
				} else {
					distX = spinCenterX + spanWidth / 2;
				}
				int steps;
				// The number of swings is twice the count that reaches the nearer edge; when one
				// step is zero only the other axis counts, and the result is at least 2 so the
				// duration cannot be zero.
				if (stepY == 0) {
					steps = 2 * (distX / stepX);
				} else if (stepX == 0) {
					steps = 2 * (distY / stepY);
				} else {
					steps = 2 * Math.min(distX / stepX, distY / stepY);
				}
				if (steps == 0) {
					steps = 2;
				}
				// Total animation time; for example, 375 ms times 8 swings is 3000 ms, which is
				// accepted.
				int duration = _angleStep * steps;
				offsetX = Player.sine(_angle / 2 + phaseAngle - 25000) * radius / 2 / 1000;
				offsetY = Player.cosine(_angle / 2 + phaseAngle - 25000) * radius / 2 / 1000;
				// The path starts half its length back from the spin centre, so it crosses the
				// centre halfway through.
				startX = spinCenterX - stepX * steps / 2;
				startY = spinCenterY + stepY * steps / 2;
				// Durations outside 1500 to 5000 ms send the loop round for a new draw; an
				// accepted one becomes the length of intro step 1.
				if (duration <= 5000 && duration >= 1500) {
					GameData.introDurations[1] = duration;
					return;
				}
			}
		}
	}
	
	public final void drawIntro(Graphics graphics) {
		super.drawIntro(graphics);
		if (this.choosingLanguage) {
			GameData.drawBackground(graphics, 0, 0, 0);
			this.drawCheckerboard(graphics);
			TextList.paintItems(graphics);
			return;
		}
		String text = Gfx.getString(GameData.partnershipLabels);
		// titleX centres the partnership text and must be set here before drawTitle uses it.
		titleX = (GameBase.screenWidth - Gfx.stringWidth(graphics.getFont(), text)) / 2;
		// Intro step 3 and any other unlisted step draw only what the base class draws.
		switch (super.introStep) {
			case 0: {
				Gfx.imageWidth(24);
				drawTitle(graphics);
				return;
			}
			case 1: {
				// Alternates direction every _angleStep ms: the first half of each period sweeps
				// one way and the second half sweeps back.
				if (GameBase.stateTime % (2 * this._angleStep) < this._angleStep) {
					int angle = 25000 + phaseAngle - GameBase.stateTime % this._angleStep * this._angle / this._angleStep + this._angle / 2;
					Player.sine(angle);
					Player.cosine(angle);
				} else {
					int angle = phaseAngle - 25000 + GameBase.stateTime % this._angleStep * this._angle / this._angleStep - this._angle / 2;
					Player.sine(angle);
					Player.cosine(angle);
				}

				if (phaseAngle > 25000) {
					Gfx.imageWidth(24);
					drawTitle(graphics);
					return;
				}

				Gfx.imageWidth(24);
				drawTitle(graphics);
				return;
			}
			case 2: {
				Gfx.imageWidth(24);
				drawTitle(graphics);
				return;
			}
			// Step 4 fills the whole canvas and centres image 55 on it.
			case 4:
				Gfx.setColor(graphics, 6070788);
				graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
				Gfx.drawImage(graphics, 55, GameBase.centerX - (Gfx.imageWidth(55) >> 1), GameBase.centerY - (Gfx.imageHeight(55) >> 1) + 0, 0);
				return;
			// Step 5 shows the help text lines over a white checkerboard background.
			case 5:
				GameData.drawBackground(graphics, 255, 255, 255);
				this.drawCheckerboard(graphics);
				TextList.drawLines(graphics);
				break;
			default:
				break;
		}
	}

	public final byte updateIntro() {
		// Returns 0 to stay in the intro and 2 once the steps run past 5.
		int advance = 0;
		if (this.choosingLanguage) {
			TextList.moveSelection(GameBase.keysPressed, GameBase.frameDelta);
			GameBase.pushKey((byte) 7);
			// Key mask 0x30 confirms the choice: the list index becomes the language, which is
			// saved and applied before the help text for step 5 is built.
			if ((GameBase.keysPressed & 0x30) != 0) {
				GameData.language = (byte) TextList.selectedIndex;
				Gfx.saveSettings();
				GameBase.applyLocaleLanguage();
				this.choosingLanguage = false;
				GameData.unsupportedLanguage = false;
				super.introStep = 5;
				GameBase.showTextLines(TextList.wrapText(Gfx.getString(GameData.helpTextLabels), GameBase.areaWidth, GameBase.font));
				GameBase.pushKey((byte) 2);
			}
		} else {
			switch (super.introStep) {
				case 0:
				case 1:
				case 2:
				case 4:
					// Timed steps end when their duration from GameData.introDurations passes or
					// when any key is pressed.
					GameBase.stateTime += GameBase.frameDelta;
					if (GameBase.stateTime < GameData.introDurations[super.introStep] && GameBase.keysPressed == 0) {
						break;
					}
					advance = 1;
					break;
				case 5:
					// In the help step, 0x30 turns sound on and starts music 80 and 0x40 turns
					// sound off; both clear the help lines and advance.
					if ((GameBase.keysPressed & 0x30) != 0) {
						GameBase.clearKeys();
						TextList.clearLines();
						Gfx.playEffect(80);
						GameData.soundEnabled = true;
						Gfx.playMusic(80, true);
						advance = 1;
					}
					if ((GameBase.keysPressed & 0x40) != 0) {
						Gfx.playEffect(80);
						GameBase.clearKeys();
						TextList.clearLines();
						GameData.soundEnabled = false;
						advance = 1;
					}
					break;
				// Step 3 and any unlisted step advance at once.
				default:
					advance = 1;
					break;
			}

			if (advance != 0) {
				// stateTime restarts at zero so the next step's duration counts from its own
				// start.
				GameBase.stateTime = 0;
				super.introStep++;
				// Entering step 5 with an unsupported language shows the language list instead of
				// the help; the choice then leads back to step 5 from the picker branch above.
				if (super.introStep == 5 && GameData.unsupportedLanguage) {
					super.languageNames = new String[GameData.languageNames.length];
					for (int n = 0; n < GameData.languageNames.length; n++) {
						super.languageNames[n] = GameData.languageNames[n];
					}

					TextList.showItems(super.languageNames, GameBase.offsetX, GameBase.offsetY, GameBase.areaWidth, GameBase.areaHeight, 5, GameBase.font, 255, 255, 255, 0, true);
					this.choosingLanguage = true;
					return 0;
				}

				if (super.introStep == 5) {
					GameBase.showTextLines(TextList.wrapText(Gfx.getString(GameData.helpTextLabels), GameBase.areaWidth, GameBase.font));
					GameBase.pushKey((byte) 2);
				} else if (super.introStep >= 5) {
					return 2;
				}
			}
		}

		return 0;
	}
	
	/**
	 * Draws logo 76 a quarter of the free height from the top, image 24 at subtitleY and the
	 * partnership text at titleX and titleY, all on a white background.
	 */
	private void drawTitle(Graphics graphics) {
		String text = Gfx.getString(GameData.partnershipLabels);
		GameData.drawBackground(graphics, 255, 255, 255);
		int logoHeight = Gfx.imageHeight(76);
		int logoY = (GameBase.screenHeight - (logoHeight + this._textWidth2 + this._lineHeight)) / 4;
		graphics.drawImage(GameData.images[76], 
			(GameBase.screenWidth >> 1) - GameData.images[76].getWidth() / 2, logoY, 0);
		Gfx.drawImage(graphics, 24, 
			(GameBase.screenWidth >> 1) - GameData.images[24].getWidth() / 2, this.subtitleY, 0);
		Gfx.drawString(graphics, text, titleX, titleY, 0, 0, 0, 0);
	}
	
	public final void leaveIntro() {
		super.leaveIntro();
		Gfx.releaseImage(32);
		Gfx.releaseImage(69);
		Gfx.releaseImage(33);
		Gfx.releaseImage(55);
		Gfx.releaseImage(24);
		Gfx.releaseImage(76);
	}
	
	private void initTracks() {
		// The two players are created once and linked as each other's opponents; later calls reuse
		// them.
		if (this.playerOne == null) {
			this.playerOne = new Player(1);
			this.playerTwo = new Player(0);
			this.playerOne.opponent = this.playerTwo;
			this.playerTwo.opponent = this.playerOne;
		} 
	}
	
	public final void enterPlayState() {
		super.enterPlayState();
		this.initTracks();
		// Forces phase 1 with its entry actions and runs updateState at once, so the level is
		// loaded before the first paint.
		this.phase = 1;
		this.phaseInitialized = true;
		this.updateState();
	}
	
	private void startLevel(int level) {
		// A level outside the list falls back to level 0.
		if (level < 0 || level >= LevelList.count()) {
			level = 0;
		}

		GameBase.keysDown = 0;
		this.bonusActorRef = null;
		this.activeCount = 0;
		// The timer is full but does not count down until timerRunning is set, because this method
		// clears it.
		this.timeLeft = maxTime;
		super.selectedLevel = level;
		super.lives = 3;
		this.removeAllSprites();
		super.background.load(level);
		this.earnedScore = 0;
		this.pendingScore = 0;
		this.updateScroll();
		this.timerRunning = false;
		super.followMode = 0;
	}
	
	public final boolean isLevelComplete() {
		// True only in screenState 3 once no countable balls remain; zero or a negative count both
		// qualify.
		if (super.screenState == 3 && this.activeCount <= 0) {
			return true;
		}

		return false;
	}
	
	private boolean isTimeExpired() {
		// Expired when the time has run out or lives is exactly zero.
		if (this.timeLeft > 0L && super.lives != 0) {
			return false;
		}

		return true;
	}
	
	protected final void updateScroll() {
		// The follow targets are moved to the current actor before the base scroll runs, so the
		// view tracks it in the same frame.
		if (this.currentActor != null) {
			this.setFollowX(this.currentActor);
			this.setFollowY(this.currentActor);
		}

		super.updateScroll();
	}
	
	public final GameObject createActor(int type) {
		GameObject actor = null;
		// Only the low 8 bits select the kind. Types 0 and 1 return one player and add the other;
		// type 51 adds both players before making its target. An unknown type throws.
		switch (type & 0xff) {
			case 0: {
				this.playerOne.setPivot(true);
				actor = this.playerOne;
				this.addActor(this.playerTwo);
				break;
			} 
			case 1: {
				this.playerOne.setPivot(false);
				actor = this.playerTwo;
				this.addActor(this.playerOne);
				break;
			} 
			
			// these balls count towards clearing the level, then get created like the others
			case 10:
			case 12:
			case 13:
			case 14:
			case 15:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 30:
				++this.activeCount;
			
			case 11:
			case 16:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38: {
				Ball ball = new Ball();
				ball.setType(type);
				actor = ball;
				break;
			} 
			case 40:
			case 41: {
				Bonus bonus = new Bonus();
				bonus.setType(type);
				actor = bonus;
				break;
			} 
			case 50:
			case 52:
			case 53:
			case 54:
			case 55: {
				Target target = new Target();
				target.setMode(type);
				actor = target;
				break;
			} 
			case 51: {
				this.playerOne.setPivot(false);
				this.addActor(this.playerTwo);
				this.addActor(this.playerOne);
				Target target = new Target();
				target.setMode(type);
				actor = target;
				break;
			} 
			default: {
				break;
			} 
		}

		if (actor == null) {
			throw new RuntimeException(new StringBuffer().append("no type actor '").append(type).append("' defined").toString());
		}
		// Every actor, including the returned player for types 0 and 1, goes through addActor
		// here.
		this.addActor(actor);
		return actor;
	}
	
	public final void paintLevel(Graphics graphics) {
		// While a submenu is open, only the base level is drawn.
		if (super.subMenuState != 0) {
			super.paintLevel(graphics);
			return;
		}
		switch (this.phase) {
			case 1: {
				long elapsed;
				// The banner lasts 2000 ms. The text slides in from the right over 500 ms, holds
				// centred until 1500 ms, then slides out to the left; on a 240 px screen with 60
				// px text, travel is 300 and the held x is 240 - 150 = 90.
				if ((elapsed = GameBase.currentTime - this.timeLeftInState) < 2000L) {
					Gfx.setColor(graphics, 0);
					graphics.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
					String text = Gfx.getString(GameData.levelLabels) + " " + (super.selectedLevel + 1);
					long travel = GameBase.screenWidth + graphics.getFont().stringWidth(text);
					int x;
					int y;
					if (elapsed < 500L) {
						x = GameBase.screenWidth - (int)(elapsed * travel / 2L / 500L);
						y = GameBase.screenHeight / 2;
					} else if (elapsed < 1500L) {
						x = GameBase.screenWidth - (int)(travel / 2L);
						y = GameBase.screenHeight / 2;
					} else {
						x = GameBase.screenWidth - (int)((elapsed - 500L - 1000L) * travel / 2L / 500L + travel / 2L);
						y = GameBase.screenHeight / 2;
					}

					Gfx.setColor(graphics, 16777215);
					Gfx.drawString(graphics, text, x, y, 255, 255, 255, 0);
					return;
				}

				super.paintLevel(graphics);
				// After the banner, the shutter opens over 800 ms, which ends at the 2800 ms mark
				// that phase 1 waits for.
				this.drawShutter(graphics, GameBase.currentTime - this.timeLeftInState - 2000L, 800L);
				return;
			}

			case 2: {
				super.paintLevel(graphics);
				return;
			}

			case 3: {
				super.paintLevel(graphics);
				this.drawResultBox(graphics, false);
				// With both time and lives used up, the shutter closes over the second that phase
				// 3 waits before moving on.
				if (this.timeLeft <= 0L && super.lives <= 0) {
					this.drawShutter(graphics, 1000L - (GameBase.currentTime - this.timeLeftInState), 1000L);
					return;
				}
				break;
			}

			case 4: {
				super.paintLevel(graphics);
				this.drawResultBox(graphics, true);
				// The shutter closes during the last second before the 4000 ms restart.
				if (GameBase.currentTime >= this.timeLeftInState + 3000L) {
					this.drawShutter(graphics, 1000L - (GameBase.currentTime - this.timeLeftInState - 3000L), 1000L);
					return;
				}
				break;
			}

			case 5: {
				this.drawFinalScore(graphics);
				break;
			} 

			default:
				break;
		} 
	}
	
	private void drawFinalScore(Graphics graphics) {
		Gfx.setColor(graphics, 0);
		graphics.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
		// A header band with the win label, a body with the score label and score, and a footer
		// band of the header's height, all centred.
		int left = (GameBase.screenWidth - boxWidth) / 2;
		int top = (GameBase.screenHeight - boxHeight) / 2;
		Gfx.setColor(graphics, 16776960);
		graphics.fillRect(left, top, boxWidth, headerHeight);
		Gfx.drawCenteredString(graphics, Gfx.getString(GameData.winLabels), GameBase.centerX, top + (headerHeight - Gfx.getFontHeight(graphics.getFont())) / 2 + 0, 0, 0, 0, 0);
		Gfx.setColor(graphics, 16777215);
		graphics.fillRect(left, top + headerHeight, boxWidth, bodyHeight);
		Gfx.drawCenteredString(graphics, Gfx.getString(GameData.scoreLabels), GameBase.centerX, top + headerHeight + 5, 0, 0, 0, 0);
		Gfx.drawCenteredString(graphics, new StringBuffer().append("").append(super.score).toString(), GameBase.centerX, top + headerHeight + Gfx.getFontHeight(graphics.getFont()) + 10, 0, 0, 0, 0);
		Gfx.setColor(graphics, 16776960);
		graphics.fillRect(left, top + headerHeight + bodyHeight, boxWidth, headerHeight);
	}
	
	private void drawResultBox(Graphics graphics, boolean timeUp) {
		// While the box is not yet shown, it scales with time since the phase start; at 200 ms
		// percent is 50, giving a 40 px wide box.
		int percent = 100;
		if (!this.boxShown) {
			percent = (int)((GameBase.currentTime - this.timeLeftInState) * 100L / 400L);
		}

		int lineHeight = Gfx.getFontHeight(graphics.getFont());
		int titleHeight = lineHeight + 10;
		int scoreHeight = lineHeight + 10;
		int bonusHeight = (lineHeight << 1) + 15;
		// Three stacked bands 80 px wide: title, score and bonus, with the bonus band tall enough
		// for two lines.
		int totalHeight = titleHeight + scoreHeight + bonusHeight;
		int left = (GameBase.screenWidth - 80 * percent / 100) / 2;
		int top = (GameBase.screenHeight - totalHeight * percent / 100) / 2;
		Gfx.setColor(graphics, 0);
		graphics.fillRect(left, top, 80 * percent / 100, titleHeight * percent / 100);
		Gfx.setColor(graphics, 16777215);
		graphics.fillRect(left, top + titleHeight * percent / 100, 80 * percent / 100, scoreHeight * percent / 100);
		Gfx.setColor(graphics, 0);
		graphics.fillRect(left, top + titleHeight * percent / 100 + scoreHeight * percent / 100, 80 * percent / 100, bonusHeight * percent / 100);
		if (this.boxShown) {
			int y = top + 5;
			Gfx.drawCenteredString(graphics, Gfx.getString(timeUp ? GameData.loseLabels : GameData.scoreLabels), GameBase.centerX, y, 255, 255, 255, 0);
			y += lineHeight + 10;
			Gfx.drawCenteredString(graphics, new StringBuffer().append("").append(super.score).toString(), GameBase.centerX, y, 0, 0, 0, 0);
			y += lineHeight + 10;
			// A time-up box shows the 300 point deduction made on entering phase 4; otherwise the
			// time and lives bonuses are shown on two lines.
			if (timeUp) {
				Gfx.drawCenteredString(graphics, "-300", GameBase.centerX, y, 255, 255, 255, 0);
				return;
			}
			Gfx.drawCenteredString(graphics, new StringBuffer().append("+").append(this.earnedScore).toString(), GameBase.centerX, y, 255, 255, 0, 0);
			Gfx.drawCenteredString(graphics, new StringBuffer().append("+").append(this.pendingScore).toString(), GameBase.centerX, y + (lineHeight + 5), 255, 0, 0, 0);
		} 
	}
	
	private void drawShutter(Graphics graphics, long elapsed, long total) {
		// The clear hole grows with elapsed / total of the screen; 400 of 800 ms on a 240 px
		// screen gives a hole 120 px wide. An elapsed of 0 covers the whole screen.
		int width = (int)(elapsed * GameBase.screenWidth / total);
		int height = (int)(elapsed * GameBase.screenHeight / total);
		Gfx.setColor(graphics, 0);
		fillAroundRect(graphics, (GameBase.screenWidth - width) / 2, (GameBase.screenHeight - height) / 2, width, height);
	}

	private static void fillAroundRect(Graphics graphics, int x, int y, int width, int height) {
		// Four strips cover everything above, below, left of and right of the given rectangle.
		graphics.fillRect(0, 0, GameBase.screenWidth, y);
		graphics.fillRect(0, y + height, GameBase.screenWidth, GameBase.screenHeight - y - height);
		graphics.fillRect(0, y, x, height);
		graphics.fillRect(x + width, y, GameBase.screenWidth - x - width, height);
	}
	
	public final void drawOverlay(Graphics graphics) {
		this.drawLives(graphics);
		this.drawTimeBar(graphics);
		this.drawBallCount(graphics);
	}
	
	private void drawBallCount(Graphics graphics) {
		int iconWidth = Gfx.imageWidth(34);
		int iconHeight = Gfx.imageHeight(34);
		int x = ballIconX;
		// The ball icon sits ballIconMargin above the lives row, with activeCount centred on it.
		int y = GameBase.screenHeight - ballIconMargin - bottomMargin - iconHeight;
		Gfx.drawImage(graphics, 34, x - (iconWidth >> 1), y - (iconHeight >> 1), 0);
		String count = new StringBuffer().append("").append(this.activeCount).toString();
		Gfx.drawString(graphics, count, x - (Gfx.stringWidth(graphics.getFont(), count) >> 1) + 1, y - (Gfx.getFontHeight(graphics.getFont()) >> 1), 0, 0, 0, 2);
	}
	
	private void drawLives(Graphics graphics) {
		int iconWidth = Gfx.imageWidth(35);
		int iconHeight = Gfx.imageHeight(35);
		int x = livesX;
		int y = GameBase.screenHeight - bottomMargin - iconHeight;

		// One icon per remaining life, placed left to right from livesX.
		for (int n = 0; n < super.lives; ++n) {
			Gfx.drawImage(graphics, 35, x - (iconWidth >> 1), y - (iconHeight >> 1), 0);
			x += iconWidth;
		} 
	}
	
	private void drawTimeBar(Graphics graphics) {
		// blinks while the time-up box is shown
		if (this.phase != 4 || this.timeLeft > 0L || GameBase.currentTime % 500L < 250L) {
			int iconX = timeBarOffset;
			int iconY = timeBarOffset;
			int iconWidth = Gfx.imageWidth(54);
			int iconHeight = Gfx.imageHeight(54);
			Gfx.drawImage(graphics, 54, iconX - (iconWidth >> 1), iconY - (iconHeight >> 1), 0);
			// The bar starts at the icon's right edge and stops timeBarOffset short of the
			// screen's right side.
			int barX = iconX + (iconWidth >> 1);
			int barY = iconY - (iconHeight >> 1);
			int barWidth = GameBase.screenWidth - timeBarOffset - barX;
			Gfx.setColor(graphics, 16711680);
			graphics.fillRect(barX, barY, barWidth, 5);
			// The filled part is proportional to time left; 15000 of 30000 ms on a 200 px bar
			// fills 100 px.
			int filled = (int)(this.timeLeft * barWidth / maxTime);
			Gfx.setColor(graphics, 16776960);
			graphics.fillRect(barX, barY, filled, 5);
			Gfx.setColor(graphics, 0);
			graphics.drawRect(barX, barY, barWidth, 5);
		} 
	}
	
	public final byte updateState() {

		// A pending phase is applied first: music stops and the jingle images are released, so a
		// phase change takes effect one call after it is requested.
		if (this.nextPhase != 0) {
			Gfx.stopMusic();
			Gfx.releaseImage(78);
			Gfx.releaseImage(79);
			Gfx.releaseImage(77);
			this.phase = this.nextPhase;
			this.phaseInitialized = true;
			this.nextPhase = 0;
		}

		if (this.phaseInitialized) {
			// Held keys are cleared and the phase start time is stamped; every timed check below
			// measures from it.
			GameBase.keysDown = 0;
			this.timeLeftInState = GameBase.currentTime;
			switch (this.phase) {
				case 1: {
					this.startLevel(super.selectedLevel);
					super.updateState();
					break;
				}

				case 2: {
					// Play starts with a full timer and followMode 2.
					this.timeLeft = maxTime;
					super.followMode = 2;
					break;
				}

				case 3: {
					Gfx.playEffect(78);
					Gfx.playMusic(78, false);
					this.earnedScore = 0;
					this.pendingScore = 0;
					this.boxShown = false;
					break;
				}

				case 4: {
					Gfx.playEffect(79);
					Gfx.playMusic(79, false);
					// Running out of time costs 300 points.
					super.score -= 300;
					this.boxShown = false;
					break;
				}

				case 5: {
					Gfx.playEffect(77);
					Gfx.playMusic(77, false);
					// The final score goes into the high scores, and savedLevel -1 marks that no
					// game is left to continue.
					GameBase.pushKey((byte)7);
					GameBase.insertHighScore(super.score);
					GameBase.savedLevel = -1;
					Gfx.saveSettings();
					break;
				}

				default:
					break;
			}

			this.phaseInitialized = false;
		} else {
			this.nextPhase = 0;
			switch (this.phase) {
				case 1: {
					super.updateState();
					// Phase 1 lasts 2800 ms: 2000 for the banner plus 800 for the shutter.
					if (GameBase.currentTime > this.timeLeftInState + 2800L) {
						this.nextPhase = 2;
					}
					break;
				}

				case 2: {
					GameBase.scrollSpeed = 300;
					super.updateState();
					if (this.isLevelComplete()) {
						// A completed level waits until the last reported ball is no longer
						// active.
						if (this.bonusActorRef != null && this.bonusActorRef.isActive()) {
							break;
						}

						this.nextPhase = 3;
						break;
					}

					if (this.isTimeExpired()) {
						this.nextPhase = 4;
						break;
					}
					if (this.timerRunning) {
						this.timeLeft -= GameBase.frameDelta;
					}
					break;
				}

				case 3: {
					if (!this.boxShown) {
						if (GameBase.currentTime >= this.timeLeftInState + 400L) {
							this.boxShown = true;
						}
						break;
					}

					// count the remaining time into the score, then the remaining lives
					if (this.timeLeft > 0L) {
						// Time drains at ten times frame speed. The bonus is step * 300 / maxTime,
						// so with a 30000 ms timer each 100 ms earns 1 point and a full timer
						// earns 300; a 50 ms frame gives a 500 ms step and 5 points.
						long step = GameBase.frameDelta * 10;
						if (step > this.timeLeft) {
							step = this.timeLeft;
						}

						long bonus = step * 10L * 30L / maxTime;
						this.earnedScore = (int)(this.earnedScore + bonus);
						super.score = (int)(super.score + bonus);
						this.timeLeft -= step;
						// The phase clock restarts when the time reaches zero, so the first life
						// is counted a second later.
						if (this.timeLeft <= 0L) {
							this.timeLeftInState = GameBase.currentTime;
						}
						break;
					}
					if (super.lives > 0) {
						// One life is converted per second, worth 100 points each.
						if (GameBase.currentTime > this.timeLeftInState + 1000L) {
							this.timeLeftInState = GameBase.currentTime;
							this.pendingScore += 100;
							super.score += 100;
							--super.lives;
						}
						break;
					}
					// One second after the last life, the game moves to the next level or, past
					// the last level, to the final score.
					if (GameBase.currentTime > this.timeLeftInState + 1000L) {
						++super.selectedLevel;
						if (super.selectedLevel >= LevelList.count()) {
							this.nextPhase = 5;
							break;
						}
						this.nextPhase = 1;
					}
					break;
				}

				case 4: {
					if (!this.boxShown) {
						if (GameBase.currentTime >= this.timeLeftInState + 400L) {
							this.boxShown = true;
						}
						break;
					}

					// After 4000 ms the same level restarts, because selectedLevel is left
					// unchanged.
					if (GameBase.currentTime > this.timeLeftInState + 4000L) {
						this.nextPhase = 1;
					}
					break;
				}

				case 5: {
					// Keys are ignored for the first second; key mask 0x10 then leaves play with
					// 2.
					if (GameBase.currentTime > this.timeLeftInState + 1000L && (GameBase.keysPressed & 0x10) != 0) {
						GameBase.clearKeys();
						Gfx.stopMusic();
						return 2;
					}
					break;
				}

				default:
					break;
			}
		}
		return 0;
	}
	
	public final void onActorDone(Ball ball) {
		// A finished ball lowers the count and becomes the ball whose activity gates the level's
		// end.
		--this.activeCount;
		this.bonusActorRef = ball;
	}
	
	public final void enterMenu() {
		super.enterMenu();
		Gfx.loadImage(47);
		Gfx.loadImage(51);
		Gfx.loadImage(75);
		Gfx.loadImage(71);
		this.initTracks();
		this.removeAllSprites();
		super.followMode = 0;
		// createActor(1) returns playerTwo and also adds playerOne; flushAdds runs before
		// positioning the actor.
		GameObject actor = this.createActor(1);
		this.flushAdds();
		// Positions are in world units, pixels times scale. The actor is first centred to settle
		// the scroll, then moved to the bottom edge.
		actor.setPosition(GameBase.screenWidth * GameData.scale / 2, GameBase.screenHeight * GameData.scale / 2);
		this.setFollowX(actor);
		this.setFollowY(actor);
		super.updateScroll();
		actor.setPosition(GameBase.screenWidth * GameData.scale / 2, GameBase.screenHeight * GameData.scale - actor.height);
	}
	
	public final void drawMenu(Graphics graphics) {
		super.drawMenu(graphics);
		Enumeration actors = super.sprites.elements();

		while (actors.hasMoreElements()) {
			((GameObject) actors.nextElement()).drawAnimation(graphics, GameBase.currentTime, GameBase.frameDelta);
		} 
	}

	public final byte updateMenu() {
		this.updateSprites(GameBase.currentTime, GameBase.frameDelta);
		// The player that is not the pivot is checked. While checkBounds is non-negative, it is
		// moved by the frame time and the pivot player is tapped at the current time.
		if (this.playerTwo.pivot) {
			if (this.checkBounds(this.playerOne) >= 0) {
				this.playerOne.moveBy(GameBase.frameDelta, 0, 0);
				this.playerTwo.onTap(GameBase.currentTime);
			}
		} else if (this.checkBounds(this.playerTwo) >= 0) {
			this.playerTwo.moveBy(GameBase.frameDelta, 0, 0);
			this.playerOne.onTap(GameBase.currentTime);
		}

		return super.updateMenu();
	}

	public final int checkBounds(Player player) {
		// In screenState 2, returns 0 when a non-pivot player comes within edgeMargin of any
		// screen edge, and -1 otherwise; other states defer to the current level.
		if (super.screenState == 2) {
			if (!player.pivot && (
					this.toScreenX(player.getLeft()) < this.edgeMargin ||
					this.toScreenX(player.getRight()) > GameBase.screenWidth - this.edgeMargin ||
					this.toScreenY(player.getTop()) < this.edgeMargin ||
					this.toScreenY(player.getBottom()) > GameBase.screenHeight - this.edgeMargin)) {
				return 0;
			}
			return -1;
		}
		return LevelList.current().checkBounds(player);
	}
	
	public final void leaveMenu() {
		super.leaveMenu();
		Gfx.releaseImage(47);
		Gfx.releaseImage(51);
		Gfx.releaseImage(75);
		Gfx.releaseImage(71);
	}
	
	public final void addTime() {
		// Adds a quarter of maxTime, capped at the full timer; 25000 + 7500 is capped at 30000.
		this.timeLeft += maxTime / 4L;
		if (this.timeLeft > maxTime) {
			this.timeLeft = maxTime;
		}

	}
	
	public static int oscillate(long time, long period, int from, int to) {
		// A zero period returns from. Otherwise the phase is time * 100000 / period taken mod
		// 50000 and shifted a quarter; the scaled wave maps linearly, so -1000 gives from and 1000
		// gives to.
		if (period == 0L) {
			return from;
		} else {
			int wave = Player.sine((int)(time * 100000L / period) % 50000 + 25000);
			return (int)((wave + 1000L) * (to - from) / 2000L) + from;
		}
	}
	
	public final void exitPlayState() {
		Gfx.releaseImage(78);
		Gfx.releaseImage(79);
		Gfx.releaseImage(77);
		// Leaving during play after the timer has started costs 300 points, as statusText warns;
		// any phase but the final one is saved.
		if (this.phase == 2 && this.timeLeft != maxTime) {
			super.score -= 300;
		}

		if (this.phase != 5) {
			this.saveState();
		}

		super.exitPlayState();
	}
	
	private void saveState() {
		// The level and score are copied to the shared save fields before settings are written.
		GameBase.savedLevel = super.selectedLevel;
		GameBase.savedScore = super.score;
		if (Gfx.saveSettings()) {
			Gfx.hasSaveData();
		}
	}
	
	private void restoreState() {
		Gfx.hasSaveData();
		// Reloads the level and score from the shared save fields.
		super.selectedLevel = GameBase.savedLevel;
		super.score = GameBase.savedScore;
	}
	
	public final void onStartGame() {
		super.score = 0;
	}
	
	public final void onQuitGame() {
		this.restoreState();
	}

	public final boolean hasExtraLevels() {
		// True whenever a saved level exists, that is, savedLevel is not -1.
		if (GameBase.savedLevel != -1) {
			return true;
		}

		return false;
	}

	public final String[] mainMenuLabels() {
		return super.mainMenuLabels();
	}

	public final String statusText() {
		if (this.phase == 2 && this.timeLeft != maxTime) {
			// the text mentions 100 points; show the 300 point penalty instead
			String text = Gfx.getString(GameData.quitPenaltyLabels);
			int index = text.indexOf("100");
			// The last three characters of the literal give "300", which replaces the first "100"
			// in the localised text.
			String penalty = "000300".substring("000300".length() - 3);
			String message = new StringBuffer().append(text.substring(0, index)).append(penalty).append(text.substring(index + 3)).toString();
			return new StringBuffer().append(super.statusText()).append(" ").append(message).toString();
		} else {
			return super.statusText();
		}
	}

	public final void rebuildMenus() {
		super.rebuildMenus();
		// The second confirm item shows the saved game label only when a save exists.
		super.confirmItems[1] = GameBase.savedLevel == -1 ? null : Gfx.getString(GameData.savedGameLabels);
	}
}
