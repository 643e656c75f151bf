/*
 * Runs one round of a vertical climbing game, plus the menu and splash screens around it, entirely
 * through static state. startGame resets every flag and subsystem for the current mode. Each
 * frame, updateInput turns key states into movement flags and then, unless paused, steps the game,
 * updates the run timer and subsystems, and ends the round once the player's Y passes the bottom
 * band. render draws the resulting state. advanceTimers shifts stored timestamps so that time
 * spent away does not expire timers. initLayout must run before startGame because it allocates the
 * item arrays and sets the scale factors.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameMain {

	public static Random rng;

	private GameMain() {
	}

	/**
	 * Folds key states into leftHeld, rightHeld, actionLatched and jumpPending, which updateGame
	 * consumes on the same frame. Masks 0 and 1 only steer. Masks 2 and 3 also steer but latch an
	 * action with jumpPending true. Mask 4 latches an action with jumpPending false. All latching
	 * requires jumpReady.
	 */
	public static final void updateInput() {
		// Until one of the five bound keys is held, the intro animation keeps ticking and firstRun
		// stays true; isFeatureEnabled(17) reports the inverse of firstRun.
		if (firstRun) {
			Config.updateAnimation();
			if (GameLoop.isHeld(KeyTable.keyMasks[4])
					|| GameLoop.isHeld(KeyTable.keyMasks[0])
					|| GameLoop.isHeld(KeyTable.keyMasks[1])
					|| GameLoop.isHeld(KeyTable.keyMasks[3])
					|| GameLoop.isHeld(KeyTable.keyMasks[2])) {
				firstRun = false;
			}
		}
		if (GameLoop.isHeld(KeyTable.keyMasks[4])) {
			if (!actionLatched && jumpReady) {
				jumpPending = false;
				actionLatched = true;
			}
		}
		// Holding both jump-direction keys steers neither way. The else branch clears leftHeld
		// only when plain left (mask 0) is also up, so dropping one left binding keeps the other
		// working.
		if (GameLoop.isHeld(KeyTable.keyMasks[2]) && !GameLoop.isHeld(KeyTable.keyMasks[3])) {
			if (!leftHeld && jumpReady) {
				leftHeld = true;
			}
			if (!actionLatched && jumpReady) {
				jumpPending = true;
				actionLatched = true;
			}
		} else if (!GameLoop.isHeld(KeyTable.keyMasks[0])) {
			leftHeld = false;
		}
		if (GameLoop.isHeld(KeyTable.keyMasks[0]) && !GameLoop.isHeld(KeyTable.keyMasks[1])) {
			if (!leftHeld) {
				leftHeld = true;
			}
		} else if (!GameLoop.isHeld(KeyTable.keyMasks[2])) {
			leftHeld = false;
		}
		if (GameLoop.isHeld(KeyTable.keyMasks[3]) && !GameLoop.isHeld(KeyTable.keyMasks[2])) {
			if (!rightHeld && jumpReady) {
				rightHeld = true;
			}
			if (!actionLatched && jumpReady) {
				jumpPending = true;
				actionLatched = true;
			}
		} else if (!GameLoop.isHeld(KeyTable.keyMasks[1])) {
			rightHeld = false;
		}
		if (GameLoop.isHeld(KeyTable.keyMasks[1]) && !GameLoop.isHeld(KeyTable.keyMasks[0])) {
			if (!rightHeld) {
				rightHeld = true;
			}
		} else if (!GameLoop.isHeld(KeyTable.keyMasks[3])) {
			rightHeld = false;
		}
		// A release of either left binding clears leftHeld for this frame, so a fresh press is
		// applied on a later frame.
		if (GameLoop.isKeyReleased(KeyTable.keyMasks[0]) || (GameLoop.isKeyReleased(KeyTable.keyMasks[2]))) {
			leftHeld = false;
		}
		// Any release of the action or direction keys sets jumpReady again; jumpReady gates the
		// jump latch above.
		if (GameLoop.isKeyReleased(KeyTable.keyMasks[4]) || (GameLoop.isKeyReleased(KeyTable.keyMasks[2])) || (GameLoop.isKeyReleased(KeyTable.keyMasks[3]))) {
			jumpReady = true;
		}
		if (GameLoop.isKeyReleased(KeyTable.keyMasks[1]) || (GameLoop.isKeyReleased(KeyTable.keyMasks[3]))) {
			rightHeld = false;
		}
		// With toggle 3 on, holding key bit 32768 or 65536 changes selection by one on every frame
		// it stays held.
		if (GameLoop.isToggled(3)) {
			if (GameLoop.isHeld(32768)) {
				--selection;
			}
			if (GameLoop.isHeld(65536)) {
				++selection;
			}
		}
		if (GameLoop.isToggled(4)) {
			if (GameLoop.isHeld(65536)) {
				// Steps backward through Backgrounds.thresholds and wraps from 0 to the last index.
				// clearKeys stops a held key from repeating the step on the next frame.
				if (menuIndex > 0) {
					--menuIndex;
				} else {
					menuIndex = Backgrounds.thresholds.length - 1;
				}

				GameLoop.clearKeys();
			}
		}
		// Releases are consumed here, so isKeyReleased checks placed after this line would never
		// fire.
		GameLoop.resetReleasedKeys();
		// While paused, input flags are still tracked above, but nothing below runs and tickCount
		// stays frozen.
		if (!isPausedMenu) {
			if (helpShown) {
				GameController.openPage(25, false);
			}

			updateGame();
			// The run timer starts on the first frame the player is in the top quarter, for
			// example above Y 80 on a 320-pixel-high screen.
			if (Config.getPosY() < screenHeight / 4 && !hasStarted) {
				lastFrameTime = tickCount;
				startTimeMs = System.currentTimeMillis();
				elapsedTotal = 0L;
				hasStarted = true;
			}
			if (hasStarted) {
				if (GameLoop.frameDelta < 0L) {
					if (GameLoop.frameDelta > 87L) {
						elapsedTotal += GameLoop.frameDelta;
					} else {
						// advance by one fixed 87 ms frame step
						if (System.currentTimeMillis() - startTimeMs - elapsedTotal >= 0L) {
							startTimeMs = System.currentTimeMillis() - elapsedTotal;
							elapsedTotal += 87L;
						} else {
							elapsedTotal = System.currentTimeMillis() - startTimeMs;
						}
					}
				} else {
					// Elapsed time is wall time since startTimeMs. advanceTimers moves startTimeMs
					// forward after a gap, so the gap is not counted.
					elapsedTotal = System.currentTimeMillis() - startTimeMs;
				}
			}

			nearTop = Config.getPosY() < screenHeight / 4;
			// state is derived from the player's height here and handed to ScrollingTrack.setLevel
			// further down in the same frame.
			state = ScrollingTrack.findReachableValue(Config.getPosY());
			Config.updateAnimation();
			if (hasStarted) {
				ScrollingTrack.advanceLanes(lastFrameTime, nearTop);
				Config.advanceDrop(lastFrameTime, nearTop);
			}
			Config.stepDown();
			ScrollingTrack.stepItems();
			Config.resolveCollision();
			ScrollingTrack.spawnEffects();
			// Track collision is tested only while the player is above the bottom band that ends
			// the round.
			if (Config.getPosY() < screenHeight - Config.height) {
				ScrollingTrack.checkCollision();
			}
			// A warning lasts 7500 ms and is followed by a 300 ms alert. Shake also expires after
			// 7500 ms.
			if (warnActive && System.currentTimeMillis() - 7500L > warnStartMs) {
				warnActive = false;
				alertEndMs = System.currentTimeMillis();
				alertActive = true;
			}
			if (alertActive && System.currentTimeMillis() - 300L > alertEndMs) {
				alertActive = false;
				alertEndMs = 0L;
			}
			if (shakeActive && System.currentTimeMillis() - 7500L > shakeMs) {
				shakeActive = false;
			}
			ScrollingTrack.setLevel(state);
			Backgrounds.updateFeedback();
			Effects.update();
			Hud.update();
			// Item positions are stored in 10-bit fixed point. Each frame an item moves by
			// (currentSpeed << 10) minus its own speed; for example, currentSpeed 3 and speed 4096
			// give 3072 - 4096 = -1024, one pixel up. Its lifetime of 100 frames counts down, and
			// the slot is freed at zero.
			if (powerUpActive) {
				ParticleField.update();
				for (int i = 0; i < 50; ++i) {
					if (Items.active[i]) {
						Items.ys[i] += -Items.speeds[i] + (ScrollingTrack.currentSpeed << 10);
						--Items.lifetimes[i];
						if (Items.lifetimes[i] <= 0) {
							Items.active[i] = false;
						}
					}
				}
				// After the particle field is exhausted, every remaining item is also pushed down
				// by four times its speed each frame.
				if (ParticleField.isExhausted()) {
					for (int i = 0; i < 50; ++i) {
						if (Items.active[i]) {
							Items.ys[i] += Items.speeds[i] << 2;
						}
					}
				}
			}
			SparkEffect.update();
			// Toggle 5 sets the best start level for both modes to the cap of 10.
			if (GameLoop.isToggled(5)) {
				ScrollingTrack.maxStartLevel[0] = 10;
				ScrollingTrack.maxStartLevel[1] = 10;
			}

			// The round ends when the player sinks into the bottom band. The best start level for
			// the mode becomes distance / 100, capped at 10; for example, distance 750 records 7.
			// Mode 0 reports through result slots 0 to 2, and every other mode through slots 3 to
			// 5.
			if (!GameLoop.isToggled(3) && Config.getPosY() > screenHeight
							- Config.height) {
				levelDone = true;
				Config.setFalling(7);
				hasStarted = false;
				if (distance / 100 > ScrollingTrack.maxStartLevel[mode]) {
					ScrollingTrack.maxStartLevel[mode] = distance / 100;
					if (ScrollingTrack.maxStartLevel[mode] > 10) {
						ScrollingTrack.maxStartLevel[mode] = 10;
					}
				}
				if (mode == 0) {
					GameController.recordResults(0, ScrollingTrack.getScore(), null, 1,
									distance,
									null, 2,
									bonus, null);
				} else {
					GameController.recordResults(3, ScrollingTrack.getScore(), null, 4,
									distance,
									null, 5,
									bonus, null);
				}
			}
			++tickCount;
		}
	}

	/**
	 * Applies the flags from updateInput. A latched action calls chooseAction only if autoJump is
	 * non-zero or jumpReady is set, and the latch is cleared either way, so each press acts at
	 * most once. If both direction flags are set, direction 2 is applied last and wins. With
	 * neither set, updatePosition continues free motion.
	 */
	public static void updateGame() {
		if (actionLatched) {
			if (KeyTable.autoJump != 0 || jumpReady) {
				Config.chooseAction();
			}
			actionLatched = false;
		}
		Config.clampToEdges();
		if (leftHeld) {
			Config.setDirection(1);
		}
		if (rightHeld) {
			Config.setDirection(2);
		}
		if (!leftHeld && !rightHeld) {
			Config.updatePosition();
		}
		Config.tryGrabPlatform();
		if (powerUpActive && !ParticleField.isExhausted()) {
			int x = Config.getPosX();
			int y = Config.getPosY();
			// first free item slot, or -1 when all are in use
			int slot = -1;
			for (int i = 0; i < 50; ++i) {
				if (!Items.active[i]) {
					slot = i;
					break;
				}
			}
			// Spawning is rate limited: after each spawn a new delay is drawn from randomRange(50,
			// 300) ms. The item starts at the player's position, shifted into 10-bit fixed point.
			if (slot != -1 && System.currentTimeMillis() - Items.spawnDelay > Items.lastSpawnTime) {
				Items.lifetimes[slot] = 100;
				Items.xs[slot] = x << 10;
				Items.ys[slot] = y << 10;
				Items.speeds[slot] = GameLoop.randomRange(4096, 8192);
				Items.active[slot] = true;
				Items.lastSpawnTime = System.currentTimeMillis();
				Items.spawnDelay = GameLoop.randomRange(50, 300);
			}
		}
	}

	/**
	 * Draws back to front in this order: track, title sparks, player, bounds bar, HUD, power-up
	 * items, feedback, effect entities, sparks and counters. Debug overlays and soft-key labels
	 * are drawn last, on top.
	 */
	public static final void render(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);

		ScrollingTrack.drawScene(g);
		SparkEffect.drawTitle(g);
		Config.render();
		GameLoop.drawTile(Bounds.tile, Bounds.x, Bounds.y, 0);
		g.setColor(0);
		// The black bar's height is Bounds.value, which startGame sets to fullValue from table 71.
		g.fillRect(Bounds.x + Bounds.offsetX, Bounds.y + Bounds.offsetY, Bounds.width, Bounds.value);
		Hud.draw(g);
		if (powerUpActive) {
			ParticleField.draw(g);
			for (int i = 0; i < 50; ++i) {
					if (Items.active[i]) {
						int screenY = Items.ys[i] >> 10;
						// Each item's x gets a sway offset from int array 77. The array is indexed
						// by frame count plus the item's lifetime, so items sway out of step with
						// one another. The sum is shifted back from fixed point.
						GameLoop.drawClippedTile(g, 22, Resources.getIntArray(77)[(GameLoop.getFrameCount()+Items.lifetimes[i])%Resources.getArrayLength(77)]+Items.xs[i]>>10, screenY, 2);
					}
			}
		}
		Backgrounds.paintFeedback(g);
		if (Effects.entities != null) {
			for (int i = 0; i < Effects.entities.size(); ++i) {
				Entity item = (Entity) Effects.entities.elementAt(i);
				GameLoop.drawTileClipped(
					Effects.tile, item.x, item.y,
					item.frame);
			}
		}
		SparkEffect.render(g);
		ScrollingTrack.drawHud(g);
		Backgrounds.paintCounter(g);
		if (GameLoop.isToggled(4)) {
			firstRun=false;

			String text1=Backgrounds.getPrimaryText(Backgrounds.thresholds[menuIndex]);
			String text2=Backgrounds.getSecondaryText(Backgrounds.thresholds[menuIndex]);
			g.setColor(Backgrounds.textColor);
			g.setFont(GameLoop.boldFont);
			int text1x = screenWidth - GameLoop.boldFont.stringWidth(text1) >> 1;
			int text2x = screenWidth - GameLoop.boldFont.stringWidth(text2) >> 1;
			// Both lines are centred with the shift applied after subtraction. For example, height
			// 320 and font height 16 give cy 152, with lines drawn at 136 and 152.
			int cy = screenHeight - GameLoop.boldFontHeight >> 1;
			g.drawString(text1,text1x, cy - GameLoop.boldFontHeight, 0);
			g.drawString(text2,text2x, cy, 0);
		}
		g.setColor(0xFFFFFFFF);
		g.setFont(GameLoop.currentFont);
		// A negative third byte in the soft key's item row means the label is a string looked up
		// from the row. Otherwise that byte is a tile id.
		if (GameLoop.leftSoftItem != -1) {
			byte b = GameLoop.itemTable[GameLoop.leftSoftItem][2];
			if (b < 0) {
				g.drawString(
								Resources.getString(Resources
												.readValue(GameLoop.itemTable[GameLoop.leftSoftItem],
																0)), 3,
								screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
			} else {
				GameLoop.drawTileFlagged(b, 3, screenHeight - 1, true, Graphics.BOTTOM | Graphics.LEFT);
			}
		}
		if (GameLoop.rightSoftItem != -1) {
			byte b = GameLoop.itemTable[GameLoop.rightSoftItem][2];
			if (b < 0) {
				g.drawString(
								Resources.getString(Resources
												.readValue(GameLoop.itemTable[GameLoop.rightSoftItem],
																0)),
								screenWidth - 3, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
			} else {
				GameLoop.drawTileFlagged(b, screenWidth - 3, screenHeight - 1, true,
								Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
		if (GameLoop.isToggled(2)) {
			g.setFont(GameLoop.smallFont);
			g.setColor(0);
			g.fillRect(0, 0, GameLoop.stringWidth("Devhouse-Internal") + 2, GameLoop.getFontHeight());
			g.setColor(0xFFFFFFFF);
			g.drawString("Devhouse-Internal", 1, 0, 0);
		}
	}

	/**
	 * Moves every running timer reference forward by now minus lastUpdateMs. For example,
	 * lastUpdateMs 1000 and now 4000 shift startTimeMs and, if active, warnStartMs by 3000.
	 * lastUpdateMs itself is not changed here.
	 */
	public static void advanceTimers(long now) {
		long delta = now - lastUpdateMs;
		int ms = (int) delta;
		startTimeMs += ms;
		if (warnActive) {
			warnStartMs += ms;
			warnElapsedMs += ms;
		}
		if (alertActive) {
			alertEndMs += ms;
		}
		if (powerUpActive) {
			flashMs += ms;
		}
		if (shakeActive) {
			shakeMs += ms;
		}
		ScrollingTrack.advanceTimers(ms);
		// A startMillis of zero means no timer is running, so it is left at zero.
		if (Backgrounds.startMillis != 0L) {
			Backgrounds.startMillis += ms;
		}
	}

	public static Font getFont(int id) {
		return GameLoop.smallFont;
	}

	/**
	 * moveSpeed is screenWidth / 240 in whole units, stored in 10-bit fixed point. Width 480 gives
	 * 2048, while width 176 truncates to 0 and falls back to 1024. scaleX and scaleY are the
	 * integer ratios to 240 by 320, with a minimum of 1.
	 */
	public static final void initLayout() {
		screenHeight = GameLoop.getScreenHeight();
		screenWidth = GameLoop.getScreenWidth();
		board = new Scene();
		moveSpeed = screenWidth;
		moveSpeed = moveSpeed << 10;
		moveSpeed = moveSpeed / 240;
		moveSpeed = moveSpeed >> 10;
		moveSpeed = moveSpeed << 10;
		moveSpeed = moveSpeed == 0 ? 1024 : moveSpeed;
		System.out.println("sMovingPlatofrmsSpeed = " + moveSpeed);
		initSpawnTimer();

		scaleX = screenWidth / 240;
		scaleY = screenHeight / 320;

		scaleX = scaleX == 0 ? 1 : scaleX;
		scaleY = scaleY == 0 ? 1 : scaleY;
		Hud.init();
		ParticleField.allocate();
		Items.xs = new int[50];
		Items.ys = new int[50];
		Items.speeds = new int[50];
		Items.lifetimes = new int[50];
		Items.active = new boolean[50];
		Items.lastSpawnTime = System.currentTimeMillis();
		Items.spawnDelay = GameLoop.randomRange(50, 300);
	}

	public static void setMode(int newMode) {
		mode = newMode;
		ScrollingTrack.startLevel = 0;
	}

	/**
	 * Both arguments are shifted into 10-bit fixed point before GameLoop's fixed-point helpers
	 * combine them, and the result is shifted back to an integer.
	 */
	public static int scaleTo(int value,int percent) {
		return GameLoop.fixedMul(value<<10, GameLoop.fixedDiv(percent<<10, 100<<10))>>10;
	}

	/**
	 * Loads per-mode values from tables 64 and 71. It seeds Rng from the clock masked to 31 bits,
	 * replacing 0 with 1. It then resets every round flag and subsystem and computes the initial
	 * state from the player's height.
	 */
	public static final void startGame(boolean firstLaunch) {
		GameController.showMessage(137);
		if (rng == null) {
			rng = new Random();
		}
		Effects.entities = new Vector();
		Effects.primaryValue = Resources.getTableValue(64, mode, 0);
		Effects.extraValue = Resources.getTableValue(64, mode, 3);
		Effects.secondaryValue = Resources.getTableValue(64, mode, 1);
		Effects.tile = Resources.getTableValue(64, mode, 2);
		Hud.reset();
		SparkEffect.initPositions();
		seed = (int) (System.currentTimeMillis() & 0x7fffffffL);
		Rng.seed = seed;
		if (seed == 0) {
			Rng.seed = 1;
		}
		Rng.current = Rng.seed;
		if (mode == 0) {
			Bounds.tile = 38;
		} else {
			Bounds.tile = 51;
		}
		Bounds.x = Resources.getTableValue(71, mode, 0);
		Bounds.y = Resources.getTableValue(71, mode, 1);
		Bounds.offsetX = Resources.getTableValue(71, mode, 2);
		Bounds.offsetY = Resources.getTableValue(71, mode, 3);
		Bounds.width = Resources.getTableValue(71, mode, 4);
		Bounds.fullValue = Resources.getTableValue(71, mode, 5);
		Bounds.value = Bounds.fullValue;
		ScrollingTrack.initLayout();
		Config.initLevel();
		powerUpActive = false;
		warnActive = false;
		GameLoop.setSoftKeys(-1, 9);
		flagA = false;
		elapsedTotal = 0L;
		// menuIndex starts at the last threshold, the index that updateInput wraps back to.
		menuIndex = Backgrounds.thresholds.length - 1;
		selection = 0;
		jumpReady = true;
		isPausedMenu = false;
		distance = 0;
		bonus = 0;
		levelDone = false;
		firstRun = true;
		leftHeld = false;
		rightHeld = false;
		actionLatched = false;
		nearTop = false;
		hasStarted = false;
		shakeActive = false;
		tickCount = 0;
		initSpawnTimer();
		hits = 0;
		warnStartMs = 0L;
		warnElapsedMs = 0L;
		warnActive = false;
		alertEndMs = 0L;
		alertActive = false;
		SparkEffect.reset();
		ScrollingTrack.reset();
		Backgrounds.reset();
		Config.resetState();
		if (Effects.entities != null) {
			Effects.entities.removeAllElements();
		}
		Effects.update();
		state = ScrollingTrack.findReachableValue(Config.getPosY());
		GameController.resumeRenderAgain();
	}

	/**
	 * The game step in updateInput runs only while the round is running.
	 */
	public static final void setRunning(boolean running) {
		isPausedMenu = !running;
	}

	/**
	 * Regaining focus clears the direction flags and sets jumpReady again, so keys released while
	 * unfocused do not stay in effect.
	 */
	public static final void onFocusChanged(boolean focused) {
		if (focused) {
			leftHeld = false;
			rightHeld = false;
			jumpReady = true;
			GameLoop.setSoftKeys(-1, 9);
		}
	}

	/**
	 * Actions 8 and 9 both free both image caches and select screen 37. Action 10 frees the caches
	 * and opens page 7.
	 */
	public static final void handleKey(int action) {
		switch (action) {
			case 8:
				releaseImages();
				GameController.select(37);
				break;
			case 9:
				releaseImages();
				GameController.select(37);
				return;
			case 10:
				releaseImages();
				GameController.openPage(7, false);
				return;
			default:
				break;
		}
	}

	/**
	 * Indexes 11 to 16 follow language bits 0 to 5 of Localization's mask. Indexes not listed
	 * report true.
	 */
	public static final boolean isFeatureEnabled(int index) {
		switch (index) {
			case 6:
				return Localization.isTrialLocked();
			case 7:
				return false;
			case 8:
				return false;
			case 10:
				return true;
			case 11:
				return Localization.isLangSet(0);
			case 12:
				return Localization.isLangSet(1);
			case 13:
				return Localization.isLangSet(2);
			case 14:
				return Localization.isLangSet(3);
			case 15:
				return Localization.isLangSet(4);
			case 16:
				return Localization.isLangSet(5);
			case 17:
				return !firstRun;
			default:
				return true;
		}
	}

	public static final void showExitDialog() {
		Resources.putPair(25, GameController.getManifestInfo(0),
						Resources.getString(147));
	}

	/**
	 * The HUD is hidden only for screen 7. That screen also starts the 5000 ms exit timer counted
	 * down in tickExitTimers. Screen 25 starts the help timer and then falls into screen 26's
	 * dialog.
	 */
	public static final void showMenu(int id) {
		GameController.setIcon(-1, true);
		GameController.setHudVisible(id != 7);
		switch (id) {
			case 6:
				Resources.putStrings(2, new String[] {
					GameController.getManifestInfo(0),
					GameController.getManifestInfo(1),
					GameController.getManifestInfo(0),
					GameController.getManifestInfo(0),
				});
				return;
			case 7:
				GameController.stopAnimator();
				exitTimer = 5000;
				if (Localization.isBuyLocked()) {
					GameController.setSlotByte(7, 2, (byte) 29);
				}
				GameController.clearIcon(-1);
				return;
			case 15:
				return;
			case 25:
				helpTimer = 5000;
				// falls through
			case 26:
				showExitDialog();
				break;
			default:
				break;
		}
	}

	public static final void showLicense() {
		Localization.checkDemoId("DEMO_ID_PLACEHOLDER");
		exitQueued = true;
		String[] lines = new String[3];
		if (Localization.isTrialLocked()) {
			Resources.setLabel(17, Resources
							.getString(-1));
			lines[0] = Resources.getString(126);
			lines[1] = Resources
							.getString(128);
			lines[2] = Resources
							.getString(17);
			Resources.putStrings(18, lines);
			return;
		}
		lines[0] = Resources.getString(126);
		lines[1] = Resources
						.getString(128);
		lines[2] = "";
		Resources.putStrings(18, lines);
	}

	private static final void releaseImages() {
		Resources.release(Resources.primaryCache);
		Resources
						.release(Resources.secondaryCache);
	}

	public static final void drawText(Graphics gfx, Font fnt, int screenId,
					String txt, int x, int y, int anchor) {
		// The anchor argument is ignored; text is always drawn top-centre.
		GameController.drawText(gfx, fnt, screenId, txt, x, y, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Picks tile 25 on screen 0 and tile 24 otherwise. The tile is placed at the right edge, using
	 * tile 24's width. Its height comes from scrollAnchor plus a bobbing offset taken from array
	 * 77, both in 10-bit fixed point.
	 */
	private static final void drawTitle() {
		int s = GameController.getCurrentScreen() != 0 ? 24 : 25;
		int offset=Resources.getIntArray(77)[GameLoop.getFrameCount() % Resources.getArrayLength(77)] + (GameController.scrollAnchor << 10);
		int x=GameLoop.getScreenWidth() - Resources.getWidth(24);
		if (s == 25) {
			GameLoop.drawTileFlagged(25,x, offset >> 10
							, true, Graphics.BOTTOM | Graphics.LEFT);
		} else {
			GameLoop.drawTileFlagged(24,x, offset >> 10
							, true, Graphics.BOTTOM | Graphics.LEFT);

		}
	}

	/**
	 * Screen 7 is a white splash with tile 1 centred and two text lines. All other screens draw
	 * centred tile 22 and then the title, except screens 16 and 17; screen 0 also adds tile 23
	 * near the top.
	 */
	public static final void drawScreen(Graphics g, int screenId, int x, int y,
					int flags) {
		switch (screenId) {
			case 7:
				g.setColor(0xFFFFFFFF);
				g.fillRect(0, 0, screenWidth, screenHeight);
				GameLoop.drawTile(1,
								screenWidth - Resources.getWidth(1) >> 1, (screenHeight
								- Resources.getHeight(1)) >> 1, 0);
				g.setColor(0);
				g.setFont(GameLoop.smallFont);
				GameLoop.drawText( Resources.getString(150),
								screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
				GameLoop.drawText( Resources.getString(151),
								screenWidth >> 1, 0 + (GameLoop.smallFontHeight + 1), Graphics.TOP | Graphics.HCENTER);
				break;
			default:
				drawHud();
				switch (screenId) {
					case -1:
					case 32:
						drawTitle();
						break;
					case 0:
						drawTitle();
						GameLoop.drawTile(23,
										screenWidth - Resources.getWidth(23) >> 1, 2, Graphics.TOP | Graphics.LEFT);
						break;
					default:
						if (screenId != 16 && screenId != 17) {
							drawTitle();
						}
						break;
				}
				break;
		}
	}

	/**
	 * Text is black on screen 7's white background and white everywhere else.
	 */
	public static final void drawLabel(Graphics gfx, int x, int y,
					String text, int ts) {
		if (GameController.getCurrentScreen() == 7) {
			gfx.setColor(0xFF000000);
			gfx.drawString(text, x, y, ts);
		} else {
			gfx.setColor(0xFFFFFFFF);
			gfx.drawString(text, x, y, ts);
		}
	}

	/**
	 * Outside screen 7, state -1 maps color -22528 to white and every other color to 0xFFCC0000.
	 */
	public static final int colorFor(int color,int state) {
	 if (GameController.getCurrentScreen() == 7) {
		 return color;
	 } else if (state == -1) {
		if (color == -22528) {
				return 0xFFFFFFFF;
		 }
		 return 0xFFCC0000;
	 } else {
			return color;
	 }
 }

	/**
	 * Integer arithmetic truncates the result; for example, 7 * 30 / 100 gives 2.
	 */
	public static int percentOf(int a, int b) {
		return a * b / 100;
	}

	public static void initSpawnTimer() {
		spawnTimer = GameLoop.randomRange(6, 25);
	}

	/**
	 * The upper bound passed to randomRange is 2 in mode 0 and 3 in other modes.
	 */
	public static int randomWarning() {
		return GameLoop.randomRange(0, (mode == 0 ? 1 : 2) + 1);
	}
	
	public static void drawOverlay(Graphics g) {
	}

	public static final void drawHud() {
		GameLoop.drawTile(22, GameLoop.screenWidth >> 1, GameLoop.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
	}

	public static int frameCount = 0;
	public static int speed = 1;

	public static int score = 0;

	private static int seed = 0;

	public static boolean paused;
	public static boolean jumpPending;
	private static long lastFrameTime;

	public static boolean hasStarted;
	public static int tickCount;

	private static boolean firstRun;
	public static int state;

	public static boolean leftHeld;
	public static boolean rightHeld;
	public static boolean nearTop;
	public static boolean levelDone;
	private static boolean actionLatched;
	public static int distance;
	public static int bonus;
	public static long lastUpdateMs;
	public static int mode = 0;
	public static int selection;
	private static long startTimeMs;
	public static long elapsedTotal;
	private static boolean flagA;
	private static int menuIndex;
	public static int scaleX;
	public static int scaleY;
	public static long warnStartMs;
	public static long warnElapsedMs;
	public static long alertEndMs;
	public static boolean warnActive;
	public static boolean alertActive;
	public static long flashMs;
	public static long shakeMs;
	public static boolean shakeActive;
	public static boolean powerUpActive;
	public static int spawnTimer;
	public static boolean jumpReady = true;
	public static int hits;
	public static boolean isPausedMenu;
	public static int speedBonus;

	public static Scene board;

	public static int screenHeight;
	public static int screenWidth;

	private static boolean exitQueued = false;
	private static int exitTimer = 0;
	private static int helpTimer = 0;
	private static boolean helpShown = false;

	/**
	 * Each call subtracts one 87 ms frame. A 5000 ms timer therefore goes negative on the 58th
	 * call (5000 - 58 * 87 = -46), and the screen switch is signalled by returning true.
	 */
	public static final boolean tickExitTimers() {
		switch (GameController.getCurrentScreen()) {
			case 7:
				exitTimer -= 87;
				if (exitTimer < 0) {
					GameController
									.select(37);
					return true;
				}
				break;
			case 25:
				helpTimer -= 87;
				if (helpTimer < 0) {
					GameController.select(10);
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Holds 1024 until initLayout scales it to the screen width.
	 */
	public static int moveSpeed = 1024;

}
