import java.util.Enumeration;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LevelScreen extends GameBase
{
	public static long maxTime = 30000L;
	public static int timeBarOffset;
	public static int ballIconX;
	public static int ballIconMargin;
	public static int livesX;
	public static int bottomMargin;
	private static int boxWidth;
	private static int boxHeight;
	private static int headerHeight;
	private static int bodyHeight;
	public static LevelScreen instance;
	private Player playerOne;
	private Player playerTwo;
	private GameObject currentActor;
	public int pendingScore;
	public int earnedScore;
	public long timeLeft;
	public long timeLeftInState;
	public int phase;
	public int nextPhase;
	public boolean phaseInitialized = true;
	public boolean timerRunning = false;
	public Ball bonusActorRef;
	public int activeCount;
	private boolean boxShown;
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
	boolean isTransitioning = false;
	private int edgeMargin = 10;
	
	public LevelScreen(TwinSpin spin) 
	{
		super(spin);
		instance = this;
		// The box is two thirds of the shorter screen side. On 240x320 that gives 160, with header
		// and footer of 26 each and a body of 108.
		boxWidth = (Math.min(GameBase.screenWidth, GameBase.screenHeight) << 1) / 3;
		boxHeight = boxWidth;
		headerHeight = boxHeight / 6;
		bodyHeight = boxHeight - (headerHeight << 1);
		initMetrics();
	}
	
	private static void initMetrics() {
		Util.loadImage(15);
		// Scale is 270000 divided by the width of image 15, so a 270 px image gives 1000 and the
		// HUD offsets below get 90, 80, 50, 20 and 80 px. The image must be loaded for its width
		// and is freed right after. A zero width would fail the division.
		GameData.scale = 270000 / Util.imageWidth(15);
		Util.freeImage(15);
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
	
	public final void layout() {
		super.layout();
		Util.loadImage(76);
		Util.loadImage(32);
		Util.loadImage(69);
		Util.loadImage(33);
		Util.loadImage(55);
		Util.loadImage(24);
		_iconWidth = Util.imageHeight(33);
		_iconHeight = Util.imageHeight(32);
		_blockHeight = _iconWidth + _iconHeight + 8;
		_textWidth2 = Util.imageHeight(24);
		_lineHeight = Util.fontHeight(Font.getDefaultFont());
		// The height left after the image block, subtitle and one text line is split into four
		// equal gaps.
		_spacing = (GameBase.screenHeight - (_blockHeight + _textWidth2 + _lineHeight)) / 4;
		halfSize = Util.imageWidth(32);
		trackSize = Util.imageWidth(69);
		// The span is the sum of both image widths scaled by 112/115.
		spanWidth = (halfSize + trackSize) * 112 / 115;
		Util.imageWidth(33);
		topY = _spacing;
		iconY = topY + _iconWidth + 8;
		titleY = iconY + _iconHeight + _spacing;
		subtitleY = titleY + _lineHeight + _spacing;
		
		// pick a random swing until the intro animation lasts between 1.5 and 5 seconds
		while (true) {
			// Angles here run 0..99999 for a full turn. Sin and cos products are divided by 1000
			// throughout, so those results are treated as scaled by 1000.
			phaseAngle = Util.nextRandom() % 100000;
			// Rejects angles within 2000 of a quarter turn. This keeps both stepX and stepY away
			// from zero, so the step counts below stay finite and bounded.
			int quarter = phaseAngle % 25000;
			if (quarter >= 2000 && quarter <= 23000) {
				// The swing period divisor falls in 6667..9999.
				_angle2 = Util.nextRandom() % 3333 + 8333 - 1666;
				// The swing width mirrors phaseAngle about the quarter turn. Java's % keeps the
				// sign of the dividend, so this can be negative, which is why the next line takes
				// its absolute value.
				_angle = (((25000 - phaseAngle) << 1) + 100000) % 100000;
				_angleStep = Math.abs(_angle) * 100 / _angle2;
				spinCenterY = iconY + _iconHeight / 2;
				spinCenterX = GameBase.screenWidth / 2;
				radius = spanWidth / 2;
				amplitude = (Player.cos(_angle / 2) << 1) * radius / 1000;
				stepX = Player.sin(phaseAngle) * amplitude / 1000;
				stepY = Player.cos(phaseAngle) * amplitude / 1000;
				int distY;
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
				// Steps count how far the icon can travel along (stepX, stepY) before leaving the
				// screen on the nearer axis. The count is doubled so the path crosses the centre
				// and leaves again.
				int steps;
				if (stepY == 0) {
					steps = 2 * (distX / stepX);
				} else if (stepX == 0) {
					steps = 2 * (distY / stepY);
				} else {
					steps = 2 * Math.min(distX / stepX, distY / stepY);
				}
				// At least two steps, one on each side of the centre, so the duration is never
				// zero.
				if (steps == 0) {
					steps = 2;
				}
				int duration = _angleStep * steps;
				offsetX = Player.sin(_angle / 2 + phaseAngle - 25000) * radius / 2 / 1000;
				offsetY = Player.cos(_angle / 2 + phaseAngle - 25000) * radius / 2 / 1000;
				// The path starts half the steps before the spin centre. With 20 steps and stepX
				// 6, startX is 60 px left of spinCenterX.
				startX = spinCenterX - stepX * steps / 2;
				startY = spinCenterY + stepY * steps / 2;
				// Keeps drawing random swings until the animation lasts 1.5 to 5 seconds. The
				// accepted value becomes the length of intro step 1.
				if (duration <= 5000 && duration >= 1500) {
					GameData.introDurations[1] = duration;
					return;
				}
			}
		}
	}
	
	public final void paintScreen(Graphics graphics) {
		super.paintScreen(graphics);
		if (this.isTransitioning) {
			GameData.clear(graphics, 0, 0, 0);
			this.drawFrame(graphics);
			TextPanel.paintDialog(graphics);
			return;
		}
		String text = Util.getText(GameData.titleText);
		titleX = (GameBase.screenWidth - Util.stringWidth(graphics.getFont(), text)) / 2;
		switch (super.introStep) {
			case 0: {
				Util.imageWidth(24);
				drawTitle(graphics);
				return;
			}
			case 1: {
				// The swing reverses direction every _angleStep ms, alternating between the two
				// formulas below.
				if (GameBase.stateTime % (2 * this._angleStep) < this._angleStep) {
					int angle = 25000 + phaseAngle - GameBase.stateTime % this._angleStep * this._angle / this._angleStep + this._angle / 2;
					Player.sin(angle);
					Player.cos(angle);
				} else {
					int angle = phaseAngle - 25000 + GameBase.stateTime % this._angleStep * this._angle / this._angleStep - this._angle / 2;
					Player.sin(angle);
					Player.cos(angle);
				}

				if (phaseAngle > 25000) {
					Util.imageWidth(24);
					drawTitle(graphics);
					return;
				}

				Util.imageWidth(24);
				drawTitle(graphics);
				return;
			}
			case 2: {
				Util.imageWidth(24);
				drawTitle(graphics);
				return;
			}
			case 4:
				Util.setColor(graphics, 6070788);
				graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
				Util.drawImage(graphics, 55, GameBase.centerX - (Util.imageWidth(55) >> 1), GameBase.centerY - (Util.imageHeight(55) >> 1) + 0, 0);
				return;
			case 5:
				GameData.clear(graphics, 255, 255, 255);
				this.drawFrame(graphics);
				TextPanel.paint(graphics);
				break;
			default:
				break;
		}
	}

	public final byte tick() {
		int advance = 0;
		if (this.isTransitioning) {
			TextPanel.handleKeys(GameBase.keyStates, GameBase.frameTime);
			GameBase.setInputMode((byte) 7);
			// Bits 0x30 confirm the dialog. The chosen option is stored, and the intro moves on to
			// the help text of step 5.
			if ((GameBase.keyStates & 0x30) != 0) {
				GameData.selectedOption = (byte) TextPanel.selectedIndex;
				Util.storeData();
				GameBase.refreshScreen();
				this.isTransitioning = false;
				GameData.showIntroDialog = false;
				super.introStep = 5;
				GameBase.setMessage(TextPanel.wrap(Util.getText(GameData.helpText), GameBase.textAreaWidth, GameBase.textFont));
				GameBase.setInputMode((byte) 2);
			}
		} else {
			switch (super.introStep) {
				case 0:
				case 1:
				case 2:
				case 4:
					GameBase.stateTime += GameBase.frameTime;
					// Steps 0, 1, 2 and 4 end when their time runs out or any key is down. Step 3
					// falls to default and advances at once.
					if (GameBase.stateTime < GameData.introDurations[super.introStep] && GameBase.keyStates == 0) {
						break;
					}
					advance = 1;
					break;
				case 5:
					// Bits 0x30 start with sound on and 0x40 start without it. Sound 80 is loaded
					// either way, so it can be played later.
					if ((GameBase.keyStates & 0x30) != 0) {
						GameBase.clearKeys();
						TextPanel.reset();
						Util.loadSound(80);
						GameData.soundOn = true;
						Util.playSound(80, true);
						advance = 1;
					}
					if ((GameBase.keyStates & 0x40) != 0) {
						Util.loadSound(80);
						GameBase.clearKeys();
						TextPanel.reset();
						GameData.soundOn = false;
						advance = 1;
					}
					break;
				default:
					advance = 1;
					break;
			}

			if (advance != 0) {
				GameBase.stateTime = 0;
				super.introStep++;
				// Reaching step 5 with the intro dialog enabled shows the dialog first. Tick
				// returns 0 until it is confirmed.
				if (super.introStep == 5 && GameData.showIntroDialog) {
					super.messageLines = new String[GameData.introLines.length];
					for (int n = 0; n < GameData.introLines.length; n++) {
						super.messageLines[n] = GameData.introLines[n];
					}

					TextPanel.open(super.messageLines, GameBase.textAreaX, GameBase.textAreaY, GameBase.textAreaWidth, GameBase.textAreaHeight, 5, GameBase.textFont, 255, 255, 255, 0, true);
					this.isTransitioning = true;
					return 0;
				}

				if (super.introStep == 5) {
					GameBase.setMessage(TextPanel.wrap(Util.getText(GameData.helpText), GameBase.textAreaWidth, GameBase.textFont));
					GameBase.setInputMode((byte) 2);
				} else if (super.introStep >= 5) {
					return 2;
				}
			}
		}

		return 0;
	}
	
	private void drawTitle(Graphics graphics) {
		String text = Util.getText(GameData.titleText);
		GameData.clear(graphics, 255, 255, 255);
		int logoHeight = Util.imageHeight(76);
		int logoY = (GameBase.screenHeight - (logoHeight + this._textWidth2 + this._lineHeight)) / 4;
		graphics.drawImage(GameData.images[76], 
			(GameBase.screenWidth >> 1) - GameData.images[76].getWidth() / 2, logoY, 0);
		Util.drawImage(graphics, 24, 
			(GameBase.screenWidth >> 1) - GameData.images[24].getWidth() / 2, this.subtitleY, 0);
		Util.drawString(graphics, text, titleX, titleY, 0, 0, 0, 0);
	}
	
	public final void dispose() {
		super.dispose();
		Util.freeImage(32);
		Util.freeImage(69);
		Util.freeImage(33);
		Util.freeImage(55);
		Util.freeImage(24);
		Util.freeImage(76);
	}
	
	private void initTracks() {
		// Players are created once and linked as each other's partner. Later calls keep the same
		// pair.
		if (this.playerOne == null) {
			this.playerOne = new Player(1);
			this.playerTwo = new Player(0);
			this.playerOne.partner = this.playerTwo;
			this.playerTwo.partner = this.playerOne;
		} 
	}
	
	public final void startGame() {
		super.startGame();
		this.initTracks();
		this.phase = 1;
		this.phaseInitialized = true;
		this.updateState();
	}
	
	private void startLevel(int level) {
		// An out-of-range level falls back to the first one.
		if (level < 0 || level >= LevelList.count()) {
			level = 0;
		}

		GameBase.heldKeys = 0;
		this.bonusActorRef = null;
		this.activeCount = 0;
		this.timeLeft = maxTime;
		super.level = level;
		super.lives = 3;
		// Actors are cleared before the level data loads. The counters below are reset after the
		// load, because loading creates actors that raise activeCount.
		this.resetActors();
		super.levelData.load(level);
		this.earnedScore = 0;
		this.pendingScore = 0;
		this.updateScroll();
		this.timerRunning = false;
		super.playState = 0;
	}
	
	public final boolean isLevelComplete() {
		if (super.levelType == 3 && this.activeCount <= 0) {
			return true;
		}

		return false;
	}
	
	private boolean isTimeExpired() {
		if (this.timeLeft > 0L && super.lives != 0) {
			return false;
		}

		return true;
	}
	
	protected final void updateScroll() {
		if (this.currentActor != null) {
			this.followX(this.currentActor);
			this.followY(this.currentActor);
		}

		super.updateScroll();
	}
	
	public final GameObject createActor(int type) {
		GameObject actor = null;
		// Only the low 8 bits pick the class, but the full type is passed to setType.
		switch (type & 0xff) {
			case 0: {
				// Types 0 and 1 choose which player is the current actor. The other player is
				// still added to the scene.
				this.playerOne.setTurn(true);
				actor = this.playerOne;
				this.addActor(this.playerTwo);
				break;
			} 
			case 1: {
				this.playerOne.setTurn(false);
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
				target.setType(type);
				actor = target;
				break;
			} 
			// Type 51 adds both players and a target.
			case 51: {
				this.playerOne.setTurn(false);
				this.addActor(this.playerTwo);
				this.addActor(this.playerOne);
				Target target = new Target();
				target.setType(type);
				actor = target;
				break;
			} 
			default: {
				break;
			} 
		}

		// An unknown type is an error rather than a silently skipped actor.
		if (actor == null) {
			throw new RuntimeException(new StringBuffer().append("no type actor '").append(type).append("' defined").toString());
		}
		this.addActor(actor);
		return actor;
	}
	
	public final void paintLevel(Graphics graphics) {
		if (super.overlayState != 0) {
			super.paintLevel(graphics);
			return;
		}
		switch (this.phase) {
			case 1: {
				long elapsed;
				// Phase 1 lasts 2800 ms: 2000 ms of sliding level title, then an 800 ms shutter
				// opening.
				if ((elapsed = GameBase.currentTime - this.timeLeftInState) < 2000L) {
					Util.setColor(graphics, 0);
					graphics.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
					String text = Util.getText(GameData.levelText) + " " + (super.level + 1);
					long travel = GameBase.screenWidth + graphics.getFont().stringWidth(text);
					int x;
					int y;
					// travel is the screen width plus the text width, so the midpoint x of
					// screenWidth - travel/2 centres the text. With a 240 px screen and 60 px
					// text, travel is 300 and x is 90. The text slides in over 500 ms, holds for
					// 1000 ms, and leaves over 500 ms.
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

					Util.setColor(graphics, 16777215);
					Util.drawString(graphics, text, x, y, 255, 255, 255, 0);
					return;
				}

				super.paintLevel(graphics);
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
				// The closing shutter is drawn only when both time and lives are gone.
				if (this.timeLeft <= 0L && super.lives <= 0) {
					this.drawShutter(graphics, 1000L - (GameBase.currentTime - this.timeLeftInState), 1000L);
					return;
				}
				break;
			}

			case 4: {
				super.paintLevel(graphics);
				this.drawResultBox(graphics, true);
				// After 3000 ms the shutter closes over 1000 ms, ending just as updateState leaves
				// phase 4 at 4000 ms.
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
		Util.setColor(graphics, 0);
		graphics.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
		int left = (GameBase.screenWidth - boxWidth) / 2;
		int top = (GameBase.screenHeight - boxHeight) / 2;
		Util.setColor(graphics, 16776960);
		graphics.fillRect(left, top, boxWidth, headerHeight);
		Util.drawCenteredString(graphics, Util.getText(GameData.finalTitleText), GameBase.centerX, top + (headerHeight - Util.fontHeight(graphics.getFont())) / 2 + 0, 0, 0, 0, 0);
		Util.setColor(graphics, 16777215);
		graphics.fillRect(left, top + headerHeight, boxWidth, bodyHeight);
		Util.drawCenteredString(graphics, Util.getText(GameData.scoreText), GameBase.centerX, top + headerHeight + 5, 0, 0, 0, 0);
		Util.drawCenteredString(graphics, new StringBuffer().append("").append(super.score).toString(), GameBase.centerX, top + headerHeight + Util.fontHeight(graphics.getFont()) + 10, 0, 0, 0, 0);
		Util.setColor(graphics, 16776960);
		graphics.fillRect(left, top + headerHeight + bodyHeight, boxWidth, headerHeight);
	}
	
	private void drawResultBox(Graphics graphics, boolean timeUp) {
		int percent = 100;
		if (!this.boxShown) {
			// The box grows from 0 to 100 percent over 400 ms, the same delay after which
			// updateState sets boxShown. Its width is fixed at 80 px.
			percent = (int)((GameBase.currentTime - this.timeLeftInState) * 100L / 400L);
		}

		int lineHeight = Util.fontHeight(graphics.getFont());
		int titleHeight = lineHeight + 10;
		int scoreHeight = lineHeight + 10;
		int bonusHeight = (lineHeight << 1) + 15;
		int totalHeight = titleHeight + scoreHeight + bonusHeight;
		int left = (GameBase.screenWidth - 80 * percent / 100) / 2;
		int top = (GameBase.screenHeight - totalHeight * percent / 100) / 2;
		Util.setColor(graphics, 0);
		graphics.fillRect(left, top, 80 * percent / 100, titleHeight * percent / 100);
		Util.setColor(graphics, 16777215);
		graphics.fillRect(left, top + titleHeight * percent / 100, 80 * percent / 100, scoreHeight * percent / 100);
		Util.setColor(graphics, 0);
		graphics.fillRect(left, top + titleHeight * percent / 100 + scoreHeight * percent / 100, 80 * percent / 100, bonusHeight * percent / 100);
		if (this.boxShown) {
			int y = top + 5;
			Util.drawCenteredString(graphics, Util.getText(timeUp ? GameData.timeUpText : GameData.scoreText), GameBase.centerX, y, 255, 255, 255, 0);
			y += lineHeight + 10;
			Util.drawCenteredString(graphics, new StringBuffer().append("").append(super.score).toString(), GameBase.centerX, y, 0, 0, 0, 0);
			y += lineHeight + 10;
			if (timeUp) {
				// This matches the 300 points taken on entering phase 4.
				Util.drawCenteredString(graphics, "-300", GameBase.centerX, y, 255, 255, 255, 0);
				return;
			}
			Util.drawCenteredString(graphics, new StringBuffer().append("+").append(this.earnedScore).toString(), GameBase.centerX, y, 255, 255, 0, 0);
			Util.drawCenteredString(graphics, new StringBuffer().append("+").append(this.pendingScore).toString(), GameBase.centerX, y + (lineHeight + 5), 255, 0, 0, 0);
		} 
	}
	
	/**
	 * Leaves a centred clear window of elapsed/total of the screen. When elapsed equals total the
	 * whole screen is clear, and at 0 it is all black.
	 */
	private void drawShutter(Graphics graphics, long elapsed, long total) {
		int width = (int)(elapsed * GameBase.screenWidth / total);
		int height = (int)(elapsed * GameBase.screenHeight / total);
		Util.setColor(graphics, 0);
		fillAroundRect(graphics, (GameBase.screenWidth - width) / 2, (GameBase.screenHeight - height) / 2, width, height);
	}

	/**
	 * Fills the four strips around the given rectangle: above, below, left and right.
	 */
	private static void fillAroundRect(Graphics graphics, int x, int y, int width, int height) {
		graphics.fillRect(0, 0, GameBase.screenWidth, y);
		graphics.fillRect(0, y + height, GameBase.screenWidth, GameBase.screenHeight - y - height);
		graphics.fillRect(0, y, x, height);
		graphics.fillRect(x + width, y, GameBase.screenWidth - x - width, height);
	}
	
	public final void drawHud(Graphics graphics) {
		this.drawLives(graphics);
		this.drawTimeBar(graphics);
		this.drawBallCount(graphics);
	}
	
	private void drawBallCount(Graphics graphics) {
		int iconWidth = Util.imageWidth(34);
		int iconHeight = Util.imageHeight(34);
		int x = ballIconX;
		int y = GameBase.screenHeight - ballIconMargin - bottomMargin - iconHeight;
		Util.drawImage(graphics, 34, x - (iconWidth >> 1), y - (iconHeight >> 1), 0);
		String count = new StringBuffer().append("").append(this.activeCount).toString();
		Util.drawString(graphics, count, x - (Util.stringWidth(graphics.getFont(), count) >> 1) + 1, y - (Util.fontHeight(graphics.getFont()) >> 1), 0, 0, 0, 2);
	}
	
	private void drawLives(Graphics graphics) {
		int iconWidth = Util.imageWidth(35);
		int iconHeight = Util.imageHeight(35);
		int x = livesX;
		int y = GameBase.screenHeight - bottomMargin - iconHeight;

		for (int n = 0; n < super.lives; ++n) {
			Util.drawImage(graphics, 35, x - (iconWidth >> 1), y - (iconHeight >> 1), 0);
			x += iconWidth;
		} 
	}
	
	private void drawTimeBar(Graphics graphics) {
		// blinks while the time-up box is shown
		if (this.phase != 4 || this.timeLeft > 0L || GameBase.currentTime % 500L < 250L) {
			int iconX = timeBarOffset;
			int iconY = timeBarOffset;
			int iconWidth = Util.imageWidth(54);
			int iconHeight = Util.imageHeight(54);
			Util.drawImage(graphics, 54, iconX - (iconWidth >> 1), iconY - (iconHeight >> 1), 0);
			int barX = iconX + (iconWidth >> 1);
			int barY = iconY - (iconHeight >> 1);
			int barWidth = GameBase.screenWidth - timeBarOffset - barX;
			Util.setColor(graphics, 16711680);
			graphics.fillRect(barX, barY, barWidth, 5);
			// The yellow part is proportional to the time left. 15000 of 30000 ms on a 200 px bar
			// gives 100 px.
			int filled = (int)(this.timeLeft * barWidth / maxTime);
			Util.setColor(graphics, 16776960);
			graphics.fillRect(barX, barY, filled, 5);
			Util.setColor(graphics, 0);
			graphics.drawRect(barX, barY, barWidth, 5);
		} 
	}
	
	public final byte updateState() {

		// A phase change stops the sounds of the old phase and makes the new phase's entry code
		// run exactly once on this call.
		if (this.nextPhase != 0) {
			Util.stopSound();
			Util.unloadSound(78);
			Util.unloadSound(79);
			Util.unloadSound(77);
			this.phase = this.nextPhase;
			this.phaseInitialized = true;
			this.nextPhase = 0;
		}

		if (this.phaseInitialized) {
			GameBase.heldKeys = 0;
			this.timeLeftInState = GameBase.currentTime;
			switch (this.phase) {
				case 1: {
					this.startLevel(super.level);
					super.updateState();
					break;
				}

				case 2: {
					this.timeLeft = maxTime;
					super.playState = 2;
					break;
				}

				case 3: {
					Util.loadSound(78);
					Util.playSound(78, false);
					this.earnedScore = 0;
					this.pendingScore = 0;
					this.boxShown = false;
					break;
				}

				case 4: {
					Util.loadSound(79);
					Util.playSound(79, false);
					// Running out of time or lives costs 300 points, taken once on entry.
					super.score -= 300;
					this.boxShown = false;
					break;
				}

				case 5: {
					Util.loadSound(77);
					Util.playSound(77, false);
					GameBase.setInputMode((byte)7);
					GameBase.submitScore(super.score);
					// -1 marks no saved game, so finishing the game removes the continue option.
					GameBase.savedLevel = -1;
					Util.storeData();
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
					if (GameBase.currentTime > this.timeLeftInState + 2800L) {
						this.nextPhase = 2;
					}
					break;
				}

				case 2: {
					// Level completion waits while the last finished ball, recorded in
					// bonusActorRef, is still active.
					GameBase.frameDelay = 300;
					super.updateState();
					if (this.isLevelComplete()) {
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
					// The clock only runs once something sets timerRunning, so the level starts
					// with the full time.
					if (this.timerRunning) {
						this.timeLeft -= (long) GameBase.frameTime;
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
						// Time is converted ten times faster than real time, and the last step is
						// clipped to what is left. The bonus is step*300/maxTime, so the full
						// 30000 ms gives 300 points. A 50 ms frame moves 500 ms and gives 5
						// points, and integer division drops remainders.
						long step = GameBase.frameTime * 10;
						if (step > this.timeLeft) {
							step = this.timeLeft;
						}

						long bonus = step * 10L * 30L / maxTime;
						this.earnedScore = (int)(this.earnedScore + bonus);
						super.score = (int)(super.score + bonus);
						this.timeLeft -= step;
						if (this.timeLeft <= 0L) {
							this.timeLeftInState = GameBase.currentTime;
						}
						break;
					}
					// Each remaining life then adds 100 points, one per second.
					if (super.lives > 0) {
						if (GameBase.currentTime > this.timeLeftInState + 1000L) {
							this.timeLeftInState = GameBase.currentTime;
							this.pendingScore += 100;
							super.score += 100;
							--super.lives;
						}
						break;
					}
					// One second after the last life is counted, the next level starts, or the
					// final screen shows after the last level.
					if (GameBase.currentTime > this.timeLeftInState + 1000L) {
						++super.level;
						if (super.level >= LevelList.count()) {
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

					if (GameBase.currentTime > this.timeLeftInState + 4000L) {
						// The same level restarts. startLevel restores three lives and the full
						// time.
						this.nextPhase = 1;
					}
					break;
				}

				case 5: {
					// The final screen ignores keys for its first second. Only bit 0x10 leaves it,
					// returning 2.
					if (GameBase.currentTime > this.timeLeftInState + 1000L && (GameBase.keyStates & 0x10) != 0) {
						GameBase.clearKeys();
						Util.stopSound();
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
		// The finished ball is remembered so that level completion can wait for it to stop being
		// active.
		--this.activeCount;
		this.bonusActorRef = ball;
	}
	
	public final void startDemo() {
		super.startDemo();
		Util.loadImage(47);
		Util.loadImage(51);
		Util.loadImage(75);
		Util.loadImage(71);
		this.initTracks();
		this.resetActors();
		super.playState = 0;
		GameObject actor = this.createActor(1);
		this.updateView();
		// The actor is first centred so the scroll lines up on the screen middle, then moved to
		// the bottom edge.
		actor.setPosition(GameBase.screenWidth * GameData.scale / 2, GameBase.screenHeight * GameData.scale / 2);
		this.followX(actor);
		this.followY(actor);
		super.updateScroll();
		actor.setPosition(GameBase.screenWidth * GameData.scale / 2, GameBase.screenHeight * GameData.scale - actor.height);
	}
	
	public final void drawActors(Graphics graphics) {
		super.drawActors(graphics);
		Enumeration actors = super.actors.elements();

		while (actors.hasMoreElements()) {
			((GameObject) actors.nextElement()).drawAnimation(graphics, GameBase.currentTime, GameBase.frameTime);
		} 
	}

	public final byte updateActors() {
		this.moveActors((long) GameBase.currentTime, (long) GameBase.frameTime);
		// Only the player that cannot be hit is bounds-checked. When it hits, it is rotated and
		// its partner's clock is synced.
		if (this.playerTwo.canBeHit) {
			if (this.checkBounds(this.playerOne) >= 0) {
				this.playerOne.rotate((long) GameBase.frameTime, 0, 0);
				this.playerTwo.syncTime((long) GameBase.currentTime);
			}
		} else if (this.checkBounds(this.playerTwo) >= 0) {
			this.playerTwo.rotate((long) GameBase.frameTime, 0, 0);
			this.playerOne.syncTime((long) GameBase.currentTime);
		}

		return super.updateActors();
	}

	public final int checkBounds(Player player) {
		// On type 2 levels, 0 means the moving player came within edgeMargin of a screen edge and
		// -1 means it did not. Other level types delegate the check to the current level.
		if (super.levelType == 2) {
			if (!player.canBeHit && (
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
	
	public final void endDemo() {
		super.endDemo();
		Util.freeImage(47);
		Util.freeImage(51);
		Util.freeImage(75);
		Util.freeImage(71);
	}
	
	public final void addTime() {
		// Adds a quarter of the maximum, 7500 ms, capped at maxTime.
		this.timeLeft += maxTime / 4L;
		if (this.timeLeft > maxTime) {
			this.timeLeft = maxTime;
		}

	}
	
	public static int oscillate(long time, long period, int from, int to) {
		// A zero period returns the start value instead of dividing by zero.
		if (period == 0L) {
			return from;
		} else {
			// Time wraps every half period onto a half turn starting at the quarter point, and the
			// sine scaled by 1000 is mapped onto the range.
			int wave = Player.sin((int)(time * 100000L / period) % 50000 + 25000);
			return (int)((wave + 1000L) * (to - from) / 1000L) + from;
		}
	}
	
	public final void onPause() {
		Util.unloadSound(78);
		Util.unloadSound(79);
		Util.unloadSound(77);
		// Pausing mid-level after the clock has moved costs the same 300 points as running out of
		// time.
		if (this.phase == 2 && this.timeLeft != maxTime) {
			super.score -= 300;
		}

		// Nothing is saved from the final screen, so savedLevel stays -1 there.
		if (this.phase != 5) {
			this.saveState();
		}

		super.onPause();
	}
	
	private void saveState() {
		GameBase.savedLevel = super.level;
		GameBase.savedScore = super.score;
		if (Util.storeData()) {
			Util.syncData();
		}
	}
	
	private void restoreState() {
		Util.syncData();
		super.level = GameBase.savedLevel;
		super.score = GameBase.savedScore;
	}
	
	public final void resetScore() {
		super.score = 0;
	}
	
	public final void onResume() {
		this.restoreState();
	}

	public final boolean hasSavedState() {
		if (GameBase.savedLevel != -1) {
			return true;
		}

		return false;
	}

	public final String[] getOptions() {
		return super.getOptions();
	}

	public final String getTitle() {
		if (this.phase == 2 && this.timeLeft != maxTime) {
			// the text mentions 100 points; show the 300 point penalty instead
			String text = Util.getText(GameData.penaltyText);
			int index = text.indexOf("100");
			String penalty = "000300".substring("000300".length() - 3);
			String message = new StringBuffer().append(text.substring(0, index)).append(penalty).append(text.substring(index + 3)).toString();
			return new StringBuffer().append(super.getTitle()).append(" ").append(message).toString();
		} else {
			return super.getTitle();
		}
	}

	public final void updateLabels() {
		super.updateLabels();
		// A null label hides the continue entry when no game is saved.
		super.menuLabels[1] = GameBase.savedLevel == -1 ? null : Util.getText(GameData.continueText);
	}
}
