/*
 * Runs the scene scripts that drive cutscenes, dialog and scripted events. loadScene reads a scene
 * file into GameWorld tables and caches every script as an array of byte lines in scriptCache.
 * startScript or runScriptData then points currentScript at one of those arrays. Each frame,
 * update advances the active ScriptEffect entries in a shared pool and calls runScript only when
 * none of them blocks; runScript decodes one line and either changes game state at once or
 * allocates effects. render draws those effects, and onEvent and onButton finish them on input.
 * All state is static, and while the letterbox bars slide, render changes letterboxState and
 * update does nothing.
 */
package unnamed;

import controller.GameMIDlet;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps all its state in static fields, so every caller works on the same single script runner.
 */
public final class ScriptSystem
{
	/**
	 * Scene name read from the scene file by loadScene; reset clears it to an empty string.
	 */
	public static String currentSceneName = "";
	/**
	 * Scene header bytes read by loadScene; musicId and musicType are also rewritten by command
	 * 30.
	 */
	public static byte mapWidth = 0;
	public static byte musicId = 0;
	public static byte musicType = 0;
	/**
	 * Tile column and row of the chosen entry point; they also become the hero's tile when the
	 * entry's own position is 0,0.
	 */
	public static int startCol = 0;
	public static int startRow = 0;
	/**
	 * Bytes that follow the monster variant byte in the scene's extras block, so its length is the
	 * extras count minus one.
	 */
	public static byte[] sceneExtra = null;
	/**
	 * Maps Integer.toString(script id) to that script's lines; filled by loadScene, read by
	 * startScript and cleared by reset.
	 */
	public static Hashtable scriptCache;
	/**
	 * Lines of the running script; each line is a dialog line or one or more packed commands.
	 */
	public static byte currentScript[][];
	/**
	 * Key of the script that startScript loads; set by a scene entry trigger or by command 42.
	 */
	public static int scriptId;
	public static int textX;
	/**
	 * Dialog box origin; the static block sets textY to 60 pixels above the bottom of the screen.
	 */
	public static int textY;
	/**
	 * Reveal counter whose meaning depends on the effect: characters shown on the current two-line
	 * dialog page, an absolute character index for full-screen text, or a frame count for the text
	 * box.
	 */
	public static int charsShown;
	public static Image pressImage;
	public static Image dialogBoxImage;
	public static Image nameBoxImage;
	/**
	 * Set once runScript steps past the last line of the script.
	 */
	public static boolean finished;
	/**
	 * Three tint bytes from command 22 with the fourth entry forced to 0.
	 */
	public static int[] tintValues;
	public static Vector pendingList;
	/**
	 * Colour that render fills the whole screen with; -1 means no fill.
	 */
	public static int bgColor;
	public static boolean hasTint;
	/**
	 * Text being shown, decoded from two-byte units of the script line.
	 */
	public static char textChars[];
	/**
	 * Colour overrides stored as triples: first character index, last character index (inclusive)
	 * and RGB colour.
	 */
	public static int colorRanges[];
	/**
	 * Index of the first character on the current dialog page; it moves forward two lines at a
	 * time.
	 */
	public static int textOffset;
	public static String speakerName;
	/**
	 * Characters per row, recomputed by the dialog, full-screen text and highlight menu commands.
	 */
	public static int charsPerLine;
	/**
	 * True once the dialog page is fully revealed or the text has run out; onEvent uses it to
	 * choose between finishing the reveal and turning the page.
	 */
	public static boolean lineDone;
	public static boolean hasBubble;
	public static Animation sceneAnim;
	public static Animation bubbleAnim;
	public static Animation apAnim;
	public static Animation buttonAnim;
	/**
	 * Index passed to getSprite for the bubble's position: zero or more selects an animation, a
	 * negative value a party member.
	 */
	public static int bubbleSprite;
	/**
	 * Scratch buffer for building the speaker name; it is emptied after each use.
	 */
	public static StringBuffer textBuffer;
	/**
	 * True when a branch of the current conditional block has been taken, so later else-if and
	 * else branches are skipped up to the end marker.
	 */
	public static boolean conditionMet;
	/**
	 * Item confirmed in the highlight menu; condition type 2 compares against it.
	 */
	public static int selectedIndex;
	/**
	 * Effect pool; slots marked done are reused, and the array grows by ten when full.
	 */
	private static ScriptEffect effects[];
	/**
	 * Current letterbox bar height in pixels, moving between 0 and 24 in steps of 4.
	 */
	private static int letterboxSize;
	/**
	 * 0 when the bars are still, 1 while they slide in, 2 while they slide out.
	 */
	public static int letterboxState;
	public static GameWorld game;
	public static int weatherId;
	public static WeatherEffect weatherEffect;
	public static ChoiceMenu choiceMenu;
	/**
	 * Wrapped lines of the centred text box built by command 7.
	 */
	public static String textLines[];
	/**
	 * Holds a character count: characters per row times the number of 24-pixel rows that fit on a
	 * full-screen text page.
	 */
	public static int linesPerPage;
	/**
	 * Index of the first character on the current full-screen text page.
	 */
	public static int pageOffset;
	public static boolean pageTurnPending;
	public static boolean waitingTap;
	public static int textColor;
	public static int fadeColor;
	/**
	 * Last decoded opcode; commands store their negated first byte here, and dialog lines keep
	 * their non-negative value, which render uses to decide whether to draw the portrait.
	 */
	public static int opcode;
	/**
	 * Index of the next line to run in currentScript.
	 */
	public static int scriptPos;
	/**
	 * Frame counter for the dialog box that picks the press icon frame (frameCount % 4); it wraps
	 * to 0 above 100000.
	 */
	public static int frameCount;
	/**
	 * Label of the loading step, printed if loadScene fails.
	 */
	public static String loadStage;

	/**
	 * Runs once at class load: loads the dialog and name box images and the bubble animation, and
	 * places the dialog text origin only after Screen2.height is available.
	 */
	static
	{
		scriptCache = null;
		currentScript = null;
		scriptId = 0;
		textX = 0;
		textY = 0;
		charsShown = 0;
		pressImage = null;
		dialogBoxImage = Utils.loadImage("/dialogbox.png");
		nameBoxImage = Utils.loadImage("/heronamebox.png");
		finished = false;
		tintValues = new int[4];
		pendingList = new Vector();
		bgColor = -1;
		hasTint = false;
		textChars = null;
		colorRanges = null;
		textOffset = 0;
		speakerName = "";
		charsPerLine = 0;
		lineDone = false;
		hasBubble = false;
		sceneAnim = null;
		bubbleAnim = new Animation("/animationFile/paopao2", 0);
		apAnim = null;
		buttonAnim = null;
		bubbleSprite = 0;
		textBuffer = new StringBuffer();
		conditionMet = false;
		selectedIndex = 0;
		effects = new ScriptEffect[5];
		letterboxSize = 0;
		letterboxState = 0;
		game = null;
		weatherId = 0;
		weatherEffect = null;
		choiceMenu = null;
		textLines = null;
		linesPerPage = 0;
		pageOffset = 0;
		pageTurnPending = false;
		waitingTap = false;
		textColor = 0;
		fadeColor = 0xffffff;
		opcode = 0;
		scriptPos = 0;
		frameCount = 0;
		loadStage = "";
		textX = 0;
		textY = Screen2.height - 60;
		scriptCache = new Hashtable();
	}

	/**
	 * The instance only stores the world into the shared static field; everything else is reached
	 * statically.
	 */
	public ScriptSystem(GameWorld game)
	{
		this.game = game;
	}

	// ==================================================================
	// Effect pool
	// ==================================================================

	private static ScriptEffect allocEffect()
	{
		// Hands out the first empty or done slot; a reused slot has done cleared but keeps its old
		// type and args, so each caller sets the type and, when it needs them, fresh args.
		for (int i = 0; i < effects.length; i++)
		{
			if (effects[i] == null)
			{
				effects[i] = new ScriptEffect();
				return effects[i];
			}
			else if (effects[i].done)
			{
				effects[i].done = false;
				return effects[i];
			}
		}

		// pool is full: grow it by ten slots and use the first new one
		ScriptEffect[] grown = new ScriptEffect[effects.length + 10];
		// Copies the old slots and returns the first new one, at the old length: a full pool of 5
		// becomes 15 slots and the new effect sits at index 5.
		System.arraycopy(effects, 0, grown, 0, effects.length);
		effects = null;
		effects = grown;
		effects[effects.length - 10] = new ScriptEffect();
		return effects[effects.length - 10];
	}

	// ==================================================================
	// RENDERING
	// ==================================================================

	public static final void render(Graphics graphics)
	{
		// Resets the clip, because effects below narrow it for their boxes.
		graphics.setClip(0, 0, Screen2.width, Screen2.height);

		if (bgColor != -1)
		{
			graphics.setColor(bgColor);
			graphics.fillRect(0, 0, Screen2.width, Screen2.height);
		}

		// Bars are drawn at their current height each frame, even while sliding.
		graphics.setColor(0);
		graphics.fillRect(0, 0, Screen2.width, letterboxSize);
		graphics.fillRect(0, Screen2.height - letterboxSize, Screen2.width, letterboxSize);

		// slide the letterbox bars in or out before drawing the effects
		if (letterboxState == 1)
		{
			// While sliding, the method returns before any effect is drawn; from 0 it takes six
			// frames to reach 24, and the next frame sets the state back to 0 and drawing resumes.
			if (letterboxSize < 24)
			{
				letterboxSize += 4;
				return;
			}
			else
			{
				letterboxState = 0;
			}
		}
		else if (letterboxState == 2)
		{
			if (letterboxSize > 0)
			{
				letterboxSize -= 4;
				return;
			}
			else
			{
				letterboxState = 0;
			}
		}

		graphics.setFont(Utils.font);

		// Effects are drawn in slot order, so a later slot paints over an earlier one.
		for (int i = 0; i < effects.length; i++)
		{
			if (effects[i] == null || effects[i].done)
				continue;

			switch (effects[i].type)
			{
			case 0:
			{
				graphics.setClip(0, 0, Screen2.width, Screen2.height);

				// While a bubble with a nonzero repeat count plays, the method returns after
				// ticking it, so the dialog box and every later effect are skipped until tick
				// reports the end and hasBubble is cleared; with returnState 4 the bubble is
				// dropped.
				if (hasBubble)
				{
					if (bubbleAnim != null && GameWorld.returnState != 4)
					{
						bubbleAnim.draw(graphics, getSprite(bubbleSprite).x, getSprite(bubbleSprite).y);

						if (bubbleAnim.repeatCount != 0)
						{
							if (bubbleAnim.tick())
								hasBubble = false;
							return;
						}

						bubbleAnim.tick();
					}
					else
					{
						hasBubble = false;
					}
				}

				// The portrait is drawn only for dialog lines whose first byte was positive.
				if (apAnim != null && opcode > 0)
				{
					apAnim.draw(graphics, textX, textY);
				}

				graphics.setClip(0, 0, Screen2.width, Screen2.height);
				// Anchor 36 is BOTTOM|LEFT, so the box rests on the bottom edge of the screen.
				graphics.drawImage(dialogBoxImage, 0, Screen2.height, 36);

				// First row: up to charsPerLine characters from textOffset, no further than the
				// reveal counter.
				int column = 0;
				int charIndex = textOffset;

				for (; column < charsPerLine && charIndex < textChars.length && column < charsShown; column++, charIndex++)
				{
					// Shade is how far behind the newest character this one is, capped at 5: with
					// charsShown 3, columns 0, 1 and 2 get shades 3, 2 and 1. With textColor 0 and
					// fadeColor 0xffffff each component works out to 51 × shade, so settled
					// characters reach 255.
					int shade = charsShown - column >= 5 ? 5 : charsShown - column;

					graphics.setColor(
						(textColor >> 16 & 0xff) - ((textColor >> 16 & 0xff) - (fadeColor >> 16 & 0xff)) / 5 * shade,
						(textColor >> 16 & 0xff) - ((textColor >> 16 & 0xff) - (fadeColor >> 16 & 0xff)) / 5 * shade,
						(textColor >> 16 & 0xff) - ((textColor >> 16 & 0xff) - (fadeColor >> 16 & 0xff)) / 5 * shade);

					// A matching colour range replaces the colour with that range's RGB scaled by
					// shade/5, so new characters start dim and settle near the full colour; only
					// the first matching range counts.
					if (colorRanges != null)
					{
						for (int range = 0; range < colorRanges.length; range += 3)
						{
							if (charIndex >= colorRanges[range] && charIndex <= colorRanges[range + 1])
							{
								graphics.setColor(
									(colorRanges[range + 2] >> 16 & 0xff) / 5 * shade,
									(colorRanges[range + 2] >> 8 & 0xff) / 5 * shade,
									(colorRanges[range + 2] & 0xff) / 5 * shade);
								break;
							}
						}
					}

					graphics.drawChar(textChars[charIndex], textX + 12 + column * Utils.charWidth, textY + 7, 20);
				}

				// The second row is drawn only after the first row is full; it starts at
				// textOffset + charsPerLine, 20 pixels lower.
				if (column >= charsPerLine)
				{
					charIndex = textOffset + charsPerLine;
					for (int secondColumn = 0; secondColumn < charsPerLine && charIndex < textChars.length && secondColumn < charsShown - charsPerLine; secondColumn++, charIndex++)
					{
						int shade;
						if (charsShown - charsPerLine - secondColumn >= 5)
						{
							shade = 5;
						}
						else
						{
							shade = charsShown - charsPerLine - secondColumn;
						}

						graphics.setColor(
							(textColor >> 16 & 0xff) - ((textColor >> 16 & 0xff) - (fadeColor >> 16 & 0xff)) / 5 * shade,
							(textColor >> 16 & 0xff) - ((textColor >> 16 & 0xff) - (fadeColor >> 16 & 0xff)) / 5 * shade,
							(textColor >> 16 & 0xff) - ((textColor >> 16 & 0xff) - (fadeColor >> 16 & 0xff)) / 5 * shade);

						if (colorRanges != null)
						{
							for (int range = 0; range < colorRanges.length; range += 3)
							{
								if (charIndex >= colorRanges[range] && charIndex <= colorRanges[range + 1])
								{
									graphics.setColor(
										(colorRanges[range + 2] >> 16 & 0xff) / 5 * shade,
										(colorRanges[range + 2] >> 8 & 0xff) / 5 * shade,
										(colorRanges[range + 2] & 0xff) / 5 * shade);
									break;
								}
							}
						}

						graphics.drawChar(textChars[charIndex], textX + 12 + secondColumn * Utils.charWidth, textY + 27, 20);
					}
				}

				// The counter stops at two rows plus six so the last characters can finish fading;
				// with charsPerLine 10 the cap is 26.
				if (charsShown < (charsPerLine << 1) + 6)
				{
					charsShown++;
				}

				lineDone = false;

				// The page counts as done when the cap is reached or the loops ran past the end of
				// the text.
				if (charsShown == (charsPerLine << 1) + 6 || charIndex >= textChars.length)
				{
					lineDone = true;
				}

				if (lineDone)
				{
					// The press icon cycles through four frames using frameCount.
					Utils.drawFrame(graphics, pressImage, frameCount % 4,
						Screen2.width - 16, Screen2.height - 18, 12, 13);
				}

				graphics.setClip(0, 0, Screen2.width, Screen2.height);
				// Anchor 24 is TOP|RIGHT for the name box, and the name is centred at 50 pixels
				// from the right edge (TOP|HCENTER).
				graphics.drawImage(nameBoxImage, Screen2.width, textY - 26, 24);
				graphics.setColor(16577743);
				graphics.drawString(speakerName, Screen2.width - 50, textY - 24, 17);
				break;
			}

			case 6:
			{
				graphics.setClip(0, 0, Screen2.width, Screen2.height);
				graphics.setColor(effects[i].args[0]);
				graphics.fillRect(0, 0, Screen2.width, Screen2.height);
				graphics.setColor(effects[i].args[1]);
				graphics.setFont(Utils.font);
				graphics.setClip(0, 0, Screen2.width, Screen2.height);

				// Here charsShown is an absolute index into textChars, and at most linesPerPage
				// characters are drawn starting from pageOffset.
				int charIndex = pageOffset;
				for (; charIndex < textChars.length && charIndex < charsShown && charIndex - pageOffset < linesPerPage; charIndex++)
				{
					int shade;
					if (charsShown - charIndex >= 5)
					{
						shade = 5;
					}
					else
					{
						shade = charsShown - charIndex;
					}

					// 3355443 × shade gives an even grey: shade 1 is the darkest and shade 5 is
					// white.
					graphics.setColor(3355443 * shade);

					if (colorRanges != null)
					{
						for (int range = 0; range < colorRanges.length; range += 3)
						{
							if (charIndex >= colorRanges[range] && charIndex <= colorRanges[range + 1])
							{
								graphics.setColor(
									(colorRanges[range + 2] >> 16 & 0xff) / 5 * shade,
									(colorRanges[range + 2] >> 8 & 0xff) / 5 * shade,
									(colorRanges[range + 2] & 0xff) / 5 * shade);
								break;
							}
						}
					}

					// Character k of the page sits at column k % charsPerLine and row k /
					// charsPerLine, with 24-pixel rows starting at the y stored in args[2].
					int charX = 10 + (charIndex - pageOffset) % charsPerLine * Utils.charWidth;
					int charY = effects[i].args[2] + (charIndex - pageOffset) / charsPerLine * 24;
					graphics.drawChar(textChars[charIndex], charX, charY, 20);
				}

				graphics.setColor(16777215);
				if (pageTurnPending || waitingTap)
				{
					graphics.drawString("点击继续", Screen2.centerX, Screen2.height - 2, 33);
				}

				// charIndex stops at the page end, so five frames after the last character appears
				// the page is finished: with more text a page turn is pending, otherwise the
				// effect waits for a final tap.
				charsShown++;

				if (charsShown > charIndex + 5)
				{
					if (pageOffset + linesPerPage < textChars.length)
					{
						pageTurnPending = true;
					}
					else
					{
						waitingTap = true;
					}
				}
				break;
			}

			case 7:
			{
				// A box 170 pixels wide, centred, and 20 pixels taller per extra line; three
				// nested fills leave a two-pixel frame.
				int boxX = Screen2.centerX - 85;
				int boxY = Screen2.centerY - 16 - (textLines.length - 1) * 10;
				int boxHeight = 32 + (textLines.length - 1) * 20;
				graphics.setClip(boxX, boxY, 170, boxHeight);
				graphics.setColor(7723);
				graphics.fillRect(boxX, boxY, 170, boxHeight);
				graphics.setColor(6788237);
				graphics.fillRect(boxX + 1, boxY + 1, 168, boxHeight - 2);
				graphics.setColor(14914);
				graphics.fillRect(boxX + 2, boxY + 2, 166, boxHeight - 4);
				graphics.setClip(0, 0, Screen2.width, Screen2.height);
				graphics.setColor(12832398);

				for (int lineIndex = 0; lineIndex < textLines.length; lineIndex++)
				{
					graphics.drawString(textLines[lineIndex], Screen2.centerX,
						Screen2.centerY - 9 - (textLines.length - 1) * 10 + lineIndex * 20, 17);
				}
				break;
			}

			case 18:
				// Plays the bubble one frame per draw on the sprite given in args[0], using the
				// frame counter in args[2], until command 19 marks the effect done.
				bubbleAnim.setAction(effects[i].args[1]);
				bubbleAnim.setFrame(effects[i].args[2]++);
				bubbleAnim.draw(graphics, getSprite(effects[i].args[0]).x, getSprite(effects[i].args[0]).y);
				break;

			case 39:
			{
				int boxX = effects[i].args[0];
				int boxY = effects[i].args[1];
				int boxWidth = effects[i].args[2];
				int boxHeight = effects[i].args[3];
				graphics.setClip(boxX, boxY, boxWidth, boxHeight);
				graphics.setColor(7723);
				graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
				graphics.setColor(6788237);
				graphics.fillRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
				graphics.setColor(14914);
				graphics.fillRect(boxX + 2, boxY + 2, boxWidth - 4, boxHeight - 4);

				// args: box, item count, selection, then per item its length and characters
				int argPos = 6;
				// Rows are counted across all items so each item starts below the previous one.
				int row = 0;
				for (int item = 0; item < effects[i].args[4]; item++)
				{
					int column = 0;
					int firstRow = row;
					// One more than the item length, so the pre-decrement loop runs exactly length
					// times.
					int remaining = effects[i].args[argPos++] + 1;
					// A short item is centred by half the unused width: with charsPerLine 13, a
					// 7-character item is indented by 3 character widths.
					int indent = (remaining - 1 >= charsPerLine) ? 0 : (charsPerLine - (remaining - 1)) * Utils.charWidth / 2;

					graphics.setColor(12832398);

					while (--remaining != 0)
					{
						graphics.drawChar((char)effects[i].args[argPos++],
							effects[i].args[0] + 8 + indent + column * Utils.charWidth,
							effects[i].args[1] + 8 + row * Utils.lineHeight, 0);
						column++;

						// After the last character remaining is 1 and the limit becomes
						// charsPerLine + 1, which column never reaches, so an item that exactly
						// fills a row wraps only through the row++ below and leaves no empty row.
						if (column == ((remaining == 1) ? charsPerLine + 1 : charsPerLine))
						{
							column = 0;
							row++;

							if (remaining - 1 >= charsPerLine)
							{
								indent = 0;
							}
							else
							{
								indent = (charsPerLine - (remaining - 1)) * Utils.charWidth / 2;
							}
						}
					}

					row++;

					// Outlines every row the selected item used.
					if (effects[i].args[5] == item)
					{
						graphics.setColor(16774789);
						graphics.drawRect(effects[i].args[0] + 4,
							effects[i].args[1] + 6 + firstRow * Utils.lineHeight,
							effects[i].args[2] - 9, (row - firstRow) * Utils.lineHeight);
					}
				}
				break;
			}

			case 41:
				// Reuses one 16-row pixel band for the whole screen; a height of 320 needs 21
				// bands, the last one clipped.
				for (int band = 0; band < (Screen2.height >> 4) + 1; band++)
				{
					graphics.drawRGB(effects[i].args, 3, Screen2.width,
						0, band << 4, Screen2.width, 16, true);
				}
				break;

			case 47:
				buttonAnim.tick();
				graphics.setClip(0, 0, Screen2.width, Screen2.height);

				// Places the indicator by direction code: above the sprite for -1, below for -2,
				// left for -3 and right for -4.
				switch (effects[i].args[1])
				{
				case -1:
					buttonAnim.draw(graphics, getSprite(effects[i].args[0]).x,
						getSprite(effects[i].args[0]).y - 64);
					break;

				case -2:
					buttonAnim.draw(graphics, getSprite(effects[i].args[0]).x,
						getSprite(effects[i].args[0]).y + 5);
					break;

				case -3:
					buttonAnim.draw(graphics, getSprite(effects[i].args[0]).x - 30,
						getSprite(effects[i].args[0]).y - 20);
					break;

				case -4:
					buttonAnim.draw(graphics, getSprite(effects[i].args[0]).x + 30,
						getSprite(effects[i].args[0]).y - 20);
					break;
				}
				break;

			case 51:
				weatherEffect.paint(graphics);
				break;

			case 52:
				choiceMenu.paint(graphics);
				break;
			}
		}
	}

	// ==================================================================
	// INPUT & LOGIC
	// ==================================================================

	public static final boolean advanceOnInput(int keyCode)
	{
		if (keyCode > 1)
		{
			startScript(0);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Decodes the next line of currentScript; one line may hold several commands, and a dialog or
	 * text command reads up to the end of the line. Commands 24, 26, 38 and 42 return at once and
	 * leave the rest of the line unread. Past the last line the script is marked finished and the
	 * game goes back to returnState. Any exception is printed and swallowed, so a malformed line
	 * only stops that line.
	 */
	private static void runScript()
	{
		String errorInfo = "";

		try
		{
			// Set by the conditional commands so the line right after the chosen branch runs in
			// this same call.
			boolean rerun = false;

			if (scriptPos < currentScript.length)
			{
				// Every new line restarts the reveal counter that the dialog, full-screen text and
				// text box effects share.
				charsShown = 0;
				byte[] line = currentScript[scriptPos++];
				int pos = 0;

				while (pos < line.length)
				{
					// A negative byte starts a command whose opcode is its negation; a byte of
					// zero or more starts a dialog line, and that value is kept in opcode.
					opcode = line[pos++];

					if (opcode < 0)
					{
						opcode = -opcode;

						switch (opcode)
						{
						case 1:
						{
							// A stat id of zero or more is applied as a bonus by PlayerStats; -1
							// spends gold, and when there is not enough it drops gameState to 0
							// and sets the world's notice text.
							byte statId = line[pos++];
							int amount = Utils.readInt(line[pos++], line[pos++], line[pos++], line[pos++]);
							if (statId >= 0)
							{
								PlayerStats.applyBonus(statId, amount);
							}
							else
							{
								switch (statId)
								{
								case -1:
									if (Utils.hasEnough(amount))
									{
										PlayerStats.gold -= amount;
									}
									else
									{
										GameWorld.gameState = 0;
										game.notice = "银两不足";
									}
									break;
								default:
									break;
								}
							}
							break;
						}

						case 2:
						{
							// Read unsigned: values above 200 stand for negative stat ids, so byte
							// -3 becomes 253 and then stat -3, followed by a party member index
							// and a two-byte delta. Otherwise one byte sets the stat directly.
							int statIndex = line[pos++] & 255;
							if (statIndex > 200)
							{
								int stat = statIndex - 256;
								byte member = line[pos++];
								short delta = Utils.readShort(line[pos++], line[pos++]);
								GameWorld.party[member].addToStat(stat, delta);
							}
							else
							{
								PlayerStats.setStat(statIndex, line[pos++]);
							}
							break;
						}

						case 3: // wait
						{
							// Blocks for the given number of update frames.
							ScriptEffect effect = allocEffect();
							effect.type = 3;
							effect.args = new int[1];
							effect.args[0] = line[pos++];
							break;
						}

						case 4:
							bgColor = Utils.readInt(line[pos++], line[pos++], line[pos++], line[pos++]);
							break;

						case 5: // scroll camera
						{
							ScriptEffect effect = allocEffect();
							effect.type = 5;
							effect.args = new int[4];
							// The target comes as a tile position; the distance is measured from
							// the camera in the same units and scaled by 24 / speed: dx 5 at speed
							// 4 gives 30 pan steps. Direction code 3 means dx is positive, 2
							// negative; for y, 1 means dy is positive.
							int dx = line[pos++] - Camera.getX();
							int dy = line[pos++] - Camera.getY();
							Camera.moveSpeed = line[pos++];
							effect.args[0] = Math.abs(dx) * 24 / Camera.moveSpeed;
							effect.args[1] = dx == 0 ? 0 : (dx > 0 ? 3 : 2);
							effect.args[2] = Math.abs(dy) * 24 / Camera.moveSpeed;
							effect.args[3] = dy <= 0 ? 0 : 1;
							break;
						}

						case 6: // full screen text
						{
							ScriptEffect effect = allocEffect();
							effect.type = 6;
							effect.args = new int[3];

							// Line layout: background colour, text colour, colour range count,
							// ranges (two index bytes and a four-byte colour), then two bytes per
							// character to the end of the line.
							effect.args[0] = Utils.readInt(line[pos++], line[pos++], line[pos++], line[pos++]);
							effect.args[1] = Utils.readInt(line[pos++], line[pos++], line[pos++], line[pos++]);

							colorRanges = null;
							byte rangeCount = line[pos++];
							if (rangeCount > 0)
							{
								colorRanges = new int[rangeCount * 3];
								int fill = 0;
								for (int range = 0; range < colorRanges.length; range += 3)
								{
									colorRanges[fill++] = line[pos++];
									colorRanges[fill++] = line[pos++];
									colorRanges[fill++] = Utils.readInt(line[pos++], line[pos++], line[pos++], line[pos++]);
								}
							}

							textChars = null;
							// Whatever remains of the line, halved, is the number of characters.
							textChars = new char[line.length - pos >> 1];
							int count = 0;

							while (pos < line.length)
							{
								short ch = Utils.readShort(line[pos++], line[pos++]);
								textChars[count++] = (char)ch;
							}

							// With width 240 and charWidth 12, 18 fit per row; with height 320 the
							// page holds 18 × 296 / 24 = 222 characters.
							charsPerLine = (Screen2.width - 20) / Utils.charWidth;
							linesPerPage = charsPerLine * (Screen2.height - 24) / 24;
							pageOffset = 0;

							// Longer text starts at the top; text that fits on one page is centred
							// by halving the whole expression, so 40 characters at 18 per row give
							// (320 − 2 × 24 − 24) / 2 = 124.
							if (textChars.length > linesPerPage + pageOffset)
							{
								effect.args[2] = 0;
							}
							else
							{
								effect.args[2] = Screen2.height - textChars.length / charsPerLine * 24 - 24 >> 1;
							}
							break;
						}

						case 7: // text box
						{
							ScriptEffect effect = allocEffect();
							effect.type = 7;

							colorRanges = null;
							byte rangeCount = line[pos++];
							if (rangeCount > 0)
							{
								colorRanges = new int[rangeCount * 3];
								int fill = 0;
								for (int range = 0; range < colorRanges.length; range += 3)
								{
									colorRanges[fill++] = line[pos++];
									colorRanges[fill++] = line[pos++];
									colorRanges[fill++] = Utils.readInt(line[pos++], line[pos++], line[pos++], line[pos++]);
								}
							}

							textChars = null;
							textChars = new char[line.length - pos >> 1];
							int count = 0;

							while (pos < line.length)
							{
								short ch = Utils.readShort(line[pos++], line[pos++]);
								textChars[count++] = (char)ch;
							}

							// '\' and '/' force a line break; lines also wrap at the box width
							int perLine = 160 / Utils.charWidth;
							// The first pass only counts lines. A wrap on the text's last
							// character adds none, so 26 characters with 13 per row give 2 lines,
							// not 3.
							int column = 0;
							int lineCount = 1;

							for (int charIndex = 0; charIndex < textChars.length; charIndex++)
							{
								if (textChars[charIndex] == '\\' || textChars[charIndex] == '/')
								{
									lineCount++;
									column = 0;
								}
								else
								{
									column++;
									column %= perLine;

									if (column == 0 && charIndex != textChars.length - 1)
									{
										lineCount++;
									}
								}
							}

							textLines = new String[lineCount];
							int charIndex = 0;

							// The second pass fills each line in the same way and consumes the
							// separator characters; a line with no characters stays null.
							for (int lineIndex = 0; lineIndex < textLines.length; lineIndex++)
							{
								int inLine = 0;

								while (charIndex < textChars.length)
								{
									if (textChars[charIndex] == '\\' || textChars[charIndex] == '/')
									{
										charIndex++;
										break;
									}

									if (inLine == 0)
									{
										textLines[lineIndex] = String.valueOf(textChars[charIndex]);
									}
									else
									{
										textLines[lineIndex] = textLines[lineIndex] + textChars[charIndex];
									}

									inLine++;
									inLine %= perLine;

									if (inLine == 0 && charIndex != textChars.length - 1)
									{
										charIndex++;
										break;
									}

									charIndex++;
								}
							}
							break;
						}

						case 8: // set action
						{
							// Sets the sprite's action and frame at once, without adding an
							// effect.
							byte spriteIndex = line[pos++];
							byte action = line[pos++];
							getSprite(spriteIndex).setAction(action);
							byte frame = line[pos++];
							getSprite(spriteIndex).setFrame(frame);
							break;
						}

						case 9: // move sprite
						{
							ScriptEffect effect = allocEffect();
							effect.type = 9;
							// Line layout: sprite, direction, action, speed, frame count; the move
							// runs in update until the count reaches zero.
							byte spriteIndex = line[pos++];
							byte direction = line[pos++];
							byte action = line[pos++];
							getSprite(spriteIndex).setAction(action);
							effect.args = new int[4];
							effect.args[0] = spriteIndex;
							effect.args[1] = direction;
							effect.args[2] = line[pos++];
							effect.args[3] = line[pos++];
							break;
						}

						case 10: // place on tile
						{
							byte spriteIndex = line[pos++];
							// Tile to pixel: the centre of the column and the bottom of the row,
							// so tile (3, 2) becomes (84, 72).
							int x = line[pos++] * 24 + 12;
							int y = line[pos++] * 24 + 24;
							getSprite(spriteIndex).setPosition(x, y);
							getSprite(spriteIndex).refresh();
							getSprite(spriteIndex).setAction(line[pos++]);
							getSprite(spriteIndex).needsRedraw = true;
							GameWorld.refresh();
							break;
						}

						case 11: // place at pixel
						{
							byte spriteIndex = line[pos++];
							// Pixel coordinates given as two-byte values rather than tiles.
							getSprite(spriteIndex).posX = Utils.readShort(line[pos++], line[pos++]);
							getSprite(spriteIndex).posY = Utils.readShort(line[pos++], line[pos++]);
							getSprite(spriteIndex).refresh();
							getSprite(spriteIndex).setAction(line[pos++]);
							getSprite(spriteIndex).needsRedraw = true;
							GameWorld.refresh();
							break;
						}

						case 12:
						{
							byte spriteIndex = line[pos++];
							// Hides the sprite by moving it far off screen.
							getSprite(spriteIndex).setPosition(-1000, -1000);
							getSprite(spriteIndex).refresh();
							break;
						}

						case 13:
						{
							byte spriteIndex = line[pos++];
							byte action = line[pos++];
							getSprite(spriteIndex).setAction(action);
							break;
						}

						case 14: // wait animation
						{
							byte spriteIndex = line[pos++];
							// A count of -1 pauses the sprite without waiting; any other count
							// ticks the sprite that many frames while blocking the script.
							byte frames = line[pos++];
							if (frames == -1)
							{
								getSprite(spriteIndex).paused = true;
								break;
							}
							ScriptEffect effect = allocEffect();
							effect.type = 14;
							effect.args = new int[2];
							effect.args[0] = spriteIndex;
							effect.args[1] = frames;
							break;
						}

						case 15:
						{
							byte spriteIndex = line[pos++];
							getSprite(spriteIndex).paused = false;
							break;
						}

						case 16:
						{
							byte spriteIndex = line[pos++];
							getSprite(spriteIndex).active = true;
							break;
						}

						case 17:
						{
							byte spriteIndex = line[pos++];
							getSprite(spriteIndex).active = false;
							break;
						}

						case 18:
						{
							ScriptEffect effect = allocEffect();
							effect.type = 18;
							effect.args = new int[3];
							effect.args[0] = line[pos++];
							effect.args[1] = line[pos++];
							effect.args[2] = 0;
							break;
						}

						case 19:
						{
							byte spriteIndex = line[pos++];
							for (int slot = 0; slot < effects.length; slot++)
							{
								// Stops only the first bubble effect running on that sprite.
								if (effects[slot] != null && effects[slot].type == 18
									&& effects[slot].args[0] == spriteIndex)
								{
									effects[slot].done = true;
									break;
								}
							}
							break;
						}

						case 20:
							// Stores the target scene and entry point before the canvas switches
							// screens.
							Screen2.sceneId = line[pos++];
							Screen2.entryIndex = line[pos++];
							GameMIDlet.canvas.changeScreen(4);
							break;

						case 21:
						{
							// Flag indices come as signed bytes, so negative values map to 128 to
							// 255; applyFlags runs after every change.
							int flagIndex = line[pos++];
							byte value = line[pos++];
							if (flagIndex < 0)
							{
								flagIndex = 256 + flagIndex;
							}
							GameWorld.flags[flagIndex] = (byte)value;
							GameWorld.applyFlags();
							break;
						}

						case 22: // tint
							tintValues[0] = line[pos++];
							tintValues[1] = line[pos++];
							tintValues[2] = line[pos++];
							tintValues[3] = 0;
							hasTint = true;
							break;

						case 23: // fight
						{
							// Line layout: slot count, two flag bytes per slot, value count, one
							// byte per value, then a final byte read as a boolean.
							byte slotCount = line[pos++];
							BattleContext.slots = new ScriptSlot[slotCount];

							BattleContext.slotFlags = new byte[slotCount * 2];

							for (int slot = 0; slot < slotCount * 2; slot += 2)
							{
								BattleContext.slotFlags[slot] = line[pos++];
								BattleContext.slotFlags[slot + 1] = line[pos++];
							}

							byte valueCount = line[pos++];
							BattleContext.slotValues = null;
							BattleContext.slotValues = new short[valueCount];

							for (int valueIndex = 0; valueIndex < valueCount; valueIndex++)
							{
								BattleContext.slotValues[valueIndex] = (short)line[pos++];
							}

							BattleContext.flagged = line[pos++] != 0;
							BattleContext.ready = false;
							GameWorld.redraw = true;
							break;
						}

						// Stops the line here; the remaining bytes are ignored, and scriptPos
						// already points at the next line.
						case 24:
							GameWorld.redraw = true;
							return;

						case 25:
							BattleContext.pendingArgs = new int[2];
							BattleContext.pendingArgs[0] = Utils.readShort(line[pos++], line[pos++]);
							BattleContext.pendingArgs[1] = line[pos++];
							GameWorld.gameState = GameWorld.returnState;
							break;

						// Reads the panel argument without advancing and stops the line with
						// gameState 7.
						case 26:
							game.upgradePanel = null;
							game.upgradePanel = new UpgradePanel();
							game.upgradePanel.open(line[pos]);
							GameWorld.gameState = 7;
							return;

						case 27: // add member
						{
							// A hero who is already in the party is not added again, but the trail
							// history of every member is still reset.
							byte heroId = line[pos++];
							boolean inParty = false;
							for (int member = 0; member < GameWorld.party.length; member++)
							{
								if (GameWorld.party[member].type == heroId)
								{
									inParty = true;
									break;
								}
							}

							if (inParty)
							{
								for (int member = 0; member < GameWorld.party.length; member++)
								{
									GameWorld.party[member].historyIndex = 0;
								}
							}
							else
							{
								Hero[] grown = new Hero[GameWorld.party.length + 1];
								for (int member = 0; member < GameWorld.party.length; member++)
								{
									grown[member] = GameWorld.party[member];
								}
								grown[grown.length - 1] = MainMenuScreen.heroes[heroId];
								GameWorld.party = grown;
								for (int member = 0; member < GameWorld.party.length; member++)
								{
									GameWorld.party[member].historyIndex = 0;
								}
							}
							break;
						}

						case 28: // remove member
						{
							// Gathers every member on the leader's position and trail first. The
							// new array has one slot fewer, so heroId has to occur exactly once in
							// the party.
							byte heroId = line[pos++];
							for (int member = 0; member < GameWorld.party.length; member++)
							{
								GameWorld.party[member].historyIndex = 0;
								GameWorld.party[member].setPosition(
									GameWorld.party[0].posX,
									GameWorld.party[0].posY);
								GameWorld.party[member].setTrailX(GameWorld.party[0].trailX);
								GameWorld.party[member].setTrailY(GameWorld.party[0].trailY);
							}
							Hero[] shrunk = new Hero[GameWorld.party.length - 1];
							int kept = 0;
							for (int member = 0; member < GameWorld.party.length; member++)
							{
								if (GameWorld.party[member].type != heroId)
								{
									shrunk[kept] = GameWorld.party[member];
									kept++;
								}
							}
							GameWorld.party = shrunk;
							break;
						}

						case 29:
							// Reloads the current chapter, then places the party at the given
							// spawn point.
							GameWorld.loadChapter(GameWorld.currentChapter);
							GameWorld.setSpawnPoint(line[pos++]);
							break;

						case 30: // music
							// Type 0 selects a MIDI file and any other type an MP3, both named
							// after the id; when sound is on the track loops forever (-1).
							musicId = line[pos++];
							musicType = line[pos++];

							if (musicType == 0)
							{
								Screen2.music.fileName = musicId + ".mid";
							}
							else
							{
								Screen2.music.fileName = musicId + ".mp3";
							}

							Screen2.music.load();
							if (Screen2.soundOn)
							{
								Screen2.music.setLoopCount(-1);
								Screen2.music.play();
							}
							break;

						case 31: // set switch on
						{
							// Indices beyond switchesA index into switchesB; 1 means on, and only
							// switching on sets switchChanged.
							byte switchIndex = line[pos++];
							if (switchIndex >= GameWorld.switchesA.length)
							{
								GameWorld.switchesB[switchIndex - GameWorld.switchesA.length] = 1;
							}
							else
							{
								GameWorld.switchesA[switchIndex] = 1;
							}
							GameWorld.switchChanged = true;
							break;
						}

						case 32: // set switch off
						{
							byte switchIndex = line[pos++];
							if (switchIndex >= GameWorld.switchesA.length)
							{
								GameWorld.switchesB[switchIndex - GameWorld.switchesA.length] = 2;
							}
							else
							{
								GameWorld.switchesA[switchIndex] = 2;
							}
							break;
						}

						case 34:
						case 35:
						case 36:
							// conditional block: 35 is else-if, 36 is else, 37 ends the block
							if (!conditionMet)
							{
								// No branch has been taken yet: test this line's condition; on
								// failure, skip forward line by line to the next else-if, which is
								// tested the same way, to an else, which is taken, or to the end
								// marker.
								conditionLoop:
								while (true)
								{
									// Condition data starts after the opcode and the condition
									// type at line[1]: type 2 compares selectedIndex, type 3 the
									// battle id, and type 4 a list of flag/value pairs that must
									// all match.
									pos = 2;
									byte conditionType = line[1];
									if (conditionType == 2)
									{
										int chosen = selectedIndex;
										pos++;
										if (chosen == line[2])
										{
											conditionMet = true;
											break;
										}
									}
									if (conditionType == 3 && BattleContext.currentId == line[pos++])
									{
										conditionMet = true;
										break;
									}
									if (conditionType == 4)
									{
										byte flagCount = line[pos++];
										for (int flag = 0; flag < flagCount; flag++)
										{
											int flagIndex = line[pos++];
											if (flagIndex < 0)
											{
												flagIndex += 256;
											}
											if (GameWorld.flags[flagIndex] != line[pos++])
											{
												flagCount = -1;
												break;
											}
										}
										if (flagCount != -1)
										{
										conditionMet = true;
										break;
										}
									}
									// Skipping reads whole lines and looks only at their first
									// byte, so nested blocks are not tracked.
									do
									{
										line = currentScript[scriptPos++];
										opcode = -line[0];
										if (opcode == 37)
										{
											conditionMet = false;
											break conditionLoop;
										}
										if (opcode == 36)
										{
											conditionMet = true;
											break conditionLoop;
										}
									}
									while (opcode != 35);
								}
							}
							else
							{
								// A branch was already taken, so this else-if or else is skipped
								// up to the end marker.
								do
								{
									line = currentScript[scriptPos++];
									opcode = -line[0];
								}
								while (opcode != 37);
								conditionMet = false;
							}
							// Runs the line now at scriptPos at once through recursion instead of
							// waiting a frame.
							rerun = true;
							break;

						case 37:
							conditionMet = false;
							break;

						case 38:
							GameMIDlet.canvas.changeScreen(3);
							return;

						case 39: // highlight menu
						{
							// Line layout: item count, unsigned total character count, then for
							// each item an unsigned length and two bytes per character.
							int totalLines = 0;
							charsPerLine = 160 / Utils.charWidth;
							ScriptEffect effect = allocEffect();
							effect.type = 39;
							byte itemCount = line[pos++];
							int charCount = line[pos++] & 255;
							effect.args = null;
							effect.args = new int[6 + itemCount + charCount];
							effect.args[4] = itemCount;
							effect.args[5] = 0;
							int argPos = 6;
							for (int item = 0; item < itemCount; item++)
							{
								int length = line[pos++] & 255;
								effect.args[argPos++] = length;
								for (int ch = 0; ch < length; ch++)
								{
									effect.args[argPos++] = Utils.readShort(line[pos++], line[pos++]);
								}
								// Rounds each item up to whole rows: lengths 10 and 15 with 13 per
								// row take 1 + 2 = 3 rows.
								totalLines += length / charsPerLine + ((length % charsPerLine == 0) ? 0 : 1);
							}
							// The 176-pixel box is centred horizontally, and its height, rows plus
							// 16 pixels of padding, is centred vertically.
							effect.args[0] = Screen2.width - 176 >> 1;
							effect.args[1] = Screen2.height - totalLines * Utils.lineHeight - 16 >> 1;
							effect.args[2] = 176;
							effect.args[3] = totalLines * Utils.lineHeight + 16;
							break;
						}

						case 41: // fade effect
						{
							int color = Utils.readInt(line[pos++], line[pos++], line[pos++], line[pos++]);
							// A zero byte starts fully transparent and fades in; any other value
							// starts opaque and fades out.
							int alpha = line[pos++] == 0 ? 0 : 255;

							ScriptEffect effect = allocEffect();
							effect.type = 41;
							effect.args = new int[Screen2.width * 16 + 3];
							// args: fade direction, current alpha, step count, then one pixel band
							effect.args[0] = alpha == 0 ? 1 : -1;
							effect.args[1] = alpha;

							for (int pixel = 3; pixel < effect.args.length; pixel++)
							{
								// Each pixel carries the current alpha in its top byte over the
								// RGB colour.
								effect.args[pixel] = alpha << 24 | color & 16777215;
							}
							break;
						}

						case 42:
							// Switches to another cached script and starts it at the line given by
							// the next byte.
							scriptId = line[pos++];
							startScript(line[pos]);
							return;

						case 43: // show letterbox
							letterboxState = 1;
							break;
						case 44: // hide letterbox
							letterboxState = 2;
							break;

						case 45: // enable menus
						{
							// Adds an effect with no args; update pushes the menu screen every
							// frame while it is active.
							ScriptEffect effect = allocEffect();
							effect.type = 45;
							buttonAnim = new Animation("/animationFile/anniu", 0);
							break;
						}

						case 46: // disable menus
							// Ends every menu effect, not only the first, before releasing the
							// button animation.
							for (int slot = 0; slot < effects.length; slot++)
							{
								if (effects[slot] != null && effects[slot].type == 45)
								{
									effects[slot].done = true;
								}
							}
							if (buttonAnim != null)
							{
								buttonAnim.dispose();
								buttonAnim = null;
							}
							break;

						case 47:
						{
							ScriptEffect effect = allocEffect();
							effect.type = 47;
							effect.args = new int[2];
							effect.args[0] = line[pos++];
							effect.args[1] = 0;
							byte direction = line[pos++];
							// Directions 0-3 map to codes -1 to -4, which onButton compares with
							// KeyMapper.mapKey and render uses to place the indicator.
							// buttonAnim must already exist, so 45 has to run first. Any other
							// direction leaves code 0.
							switch (direction)
							{
							case 0:
								effect.args[1] = -1;
								buttonAnim.setAction(2);
								break;
							case 1:
								effect.args[1] = -2;
								buttonAnim.setAction(8);
								break;
							case 2:
								effect.args[1] = -3;
								buttonAnim.setAction(4);
								break;
							case 3:
								effect.args[1] = -4;
								buttonAnim.setAction(6);
								break;
							}
							break;
						}

						case 48:
							// Skips one argument byte.
							pos++;
							break;

						case 49: // send a key in another state
						{
							byte state = line[pos++];
							byte key = line[pos++];
							// Key values 1 to 7 become -1 to -7 before being handed to the action
							// handler under the given state; any other value is passed unchanged,
							// and the state is then forced to 1.
							if (key < 30)
							{
								switch (key)
								{
								case 1:
									key = -1;
									break;

								case 2:
									key = -2;
									break;

								case 3:
									key = -3;
									break;

								case 4:
									key = -4;
									break;

								case 5:
									key = -5;
									break;

								case 6:
									key = -6;
									break;

								case 7:
									key = -7;
									break;
								}
							}
							GameWorld.gameState = state;
							GameWorld.actionHandler.handle(key);
							GameWorld.gameState = 1;
							break;
						}

						case 50:
							pos++;
							if (SmsPurchaseScreen.itemFlags[4] == -1)
							{
								GameCanvas.smsScreen.prepareSms(4);
							}
							else if (SmsPurchaseScreen.purchaseCounts[4] >= SmsPurchaseScreen.itemFlags[4])
							{
								if (SmsPurchaseScreen.purchaseCounts[4] == SmsPurchaseScreen.itemFlags[4])
								{
									byte[][] script = new byte[1][3];
									script[0][0] = -42;
									script[0][1] = 5;
									script[0][2] = 0;
									runScriptData(script);
									GameWorld.gameState = 1;
								}
							}
							else
							{
								GameCanvas.smsScreen.prepareSms(4);
							}
							break;

						case 51: // weather
						{
							// The weather object keeps its own state; update and onEvent forward
							// calls to it.
							weatherId = line[pos++];
							ScriptEffect effect = allocEffect();
							effect.type = 51;
							weatherEffect = new WeatherEffect(weatherId);
							break;
						}

						case 52: // choice menu
						{
							// Skips one byte, then reads an unsigned option count and, for each
							// option, a signed length followed by two-byte characters.
							pos++;
							int optionCount = line[pos++] & 255;
							String[] options = new String[optionCount];
							for (int option = 0; option < options.length; option++)
							{
								byte length = line[pos++];
								for (int ch = 0; ch < length; ch++)
								{
									if (ch == 0)
									{
										options[option] = String.valueOf((char)Utils.readShort(line[pos++], line[pos++]));
									}
									else
									{
										options[option] = options[option] + (char)Utils.readShort(line[pos++], line[pos++]);
									}
								}
							}
							ScriptEffect effect = allocEffect();
							effect.type = 52;
							choiceMenu = new ChoiceMenu(options);
							break;
						}

						case 53:
							Hero.resetHeroStats(line[pos++]);
							break;

						default:
							break;
						}
					}
					else
					{
						// dialog line: portrait, speaker, bubble, colour ranges, name and text
						byte portrait = line[pos++];
						// Line layout: portrait, bubble sprite, bubble action (-1 for none),
						// colour ranges, name characters up to a marker, then text to the end. The
						// portrait animation is reloaded only when the first byte was positive,
						// and the old one is released first.
						if (opcode > 0)
						{
							if (apAnim != null)
							{
								apAnim.dispose();
								apAnim = null;
								apAnim = new Animation("/animationFile/ap" + (portrait + 1), 0);
							}
							else
							{
								apAnim = new Animation("/animationFile/ap" + (portrait + 1), 0);
							}
						}

						bubbleSprite = line[pos++];
						byte bubbleAction = line[pos++];
						if (bubbleAction == -1)
						{
							hasBubble = false;
						}
						else
						{
							bubbleAnim.setAction(bubbleAction);
							hasBubble = true;
						}

						textOffset = 0;
						colorRanges = null;
						byte rangeCount = line[pos++];
						if (rangeCount > 0)
						{
							colorRanges = new int[rangeCount * 3];
							int fill = 0;
							for (int range = 0; range < colorRanges.length; range += 3)
							{
								colorRanges[fill++] = line[pos++];
								colorRanges[fill++] = line[pos++];
								colorRanges[fill++] = Utils.readInt(line[pos++], line[pos++], line[pos++], line[pos++]);
							}
						}

						// the speaker name ends at the -230 marker
						short nameChar;
						while ((nameChar = Utils.readShort(line[pos++], line[pos++])) != -230)
						{
							textBuffer.append((char)nameChar);
						}
						speakerName = "";
						speakerName = textBuffer.toString();
						// Empties the shared buffer so the next speaker name starts clean.
						textBuffer.delete(0, textBuffer.length());

						textChars = null;
						textChars = new char[line.length - pos >> 1];

						int count = 0;
						while (pos < line.length)
						{
							short ch = Utils.readShort(line[pos++], line[pos++]);
							textChars[count++] = (char)ch;
						}

						// Width per row comes from one CJK glyph: width 240 with a 12-pixel glyph
						// gives 232 / 12 − 1 = 18.
						charsPerLine = (Screen2.width - 8) / Utils.font.charWidth('我') - 1;
						// The dialog effect is added last and blocks update until onEvent marks it
						// done.
						ScriptEffect effect = allocEffect();
						effect.type = 0;
					}
				}
			}
			else
			{
				// Running past the last line ends the script and hands control back to
				// returnState.
				finished = true;
				GameWorld.gameState = GameWorld.returnState;
			}

			if (rerun)
			{
				runScript();
			}
		}
		catch (Exception e)
		{
			System.out.println("ScriptSystem have a Error at: update()->SS_NATRAL:" + errorInfo + "-------------->>Error");
			e.printStackTrace();
		}
	}

	private static void clearEffects()
	{
		// Effects are only marked done, so their objects stay in the pool for allocEffect to
		// reuse.
		for (int i = 0; i < effects.length; i++)
		{
			if (effects[i] != null)
				effects[i].done = true;
		}
	}

	/**
	 * Passes one input event to every active effect; each type decides whether the event finishes
	 * it.
	 */
	public static final void onEvent(int event)
	{
		for (int i = 0; i < effects.length; i++)
		{
			if (effects[i] == null || effects[i].done)
				continue;

			switch (effects[i].type)
			{
			case 0: // dialog box
				// Input is ignored while a repeating bubble is still playing.
				if (hasBubble && bubbleAnim.repeatCount != 0)
					break;

				// The first press reveals the whole page at once; the next one turns two rows
				// forward or ends the dialog. With 18 per row and 50 characters, page two starts
				// at 36 and the third press ends it.
				if (!lineDone)
				{
					charsShown = (charsPerLine << 1) + 6;
				}
				else if (textOffset + (charsPerLine << 1) < textChars.length)
				{
					charsShown = 0;
					textOffset += charsPerLine << 1;
				}
				else
				{
					effects[i].done = true;
				}
				break;

			case 6: // full screen text
				// First press reveals the whole page; after that, a pending page turn moves
				// pageOffset on and restarts the reveal there, and the final tap ends the effect.
				if (charsShown < pageOffset + linesPerPage)
				{
					charsShown = pageOffset + linesPerPage;
				}
				else if (pageTurnPending)
				{
					pageOffset += linesPerPage;
					charsShown = pageOffset;
					pageTurnPending = false;

					if (textChars.length > linesPerPage + pageOffset)
					{
						effects[i].args[2] = 0;
					}
					else
					{
						// Same centring as at creation, but counting only the characters left from
						// pageOffset.
						effects[i].args[2] = Screen2.height - (textChars.length - pageOffset) / charsPerLine * 24 - 24 >> 1;
					}
				}
				else if (waitingTap)
				{
					effects[i].done = true;
					waitingTap = false;
				}
				break;

			case 7: // text box
				// Ignores input during the first eight frames so a held key cannot close the box
				// at once.
				if (charsShown > 7)
					effects[i].done = true;
				break;

			case 39: // highlight menu
				switch (event)
				{
				// -5 confirms the highlighted item; -1 and -2 move up and down and wrap, so with 3
				// items, moving up from 0 selects 2.
				case -5:
					selectedIndex = effects[i].args[5];
					effects[i].done = true;
					break;

				case -1:
					effects[i].args[5] -= 1;
					if (effects[i].args[5] < 0)
						effects[i].args[5] = effects[i].args[4] - 1;
					break;

				case -2:
					effects[i].args[5] += 1;
					if (effects[i].args[5] >= effects[i].args[4])
						effects[i].args[5] = 0;
					break;
				}
				break;

			case 51: // weather
				// -7 ends the weather only after it reports that it is finished; any other event
				// goes to the weather itself.
				if (event == -7)
				{
					if (weatherEffect.isFinished())
						effects[i].done = true;
				}
				else
				{
					weatherEffect.handleKey(event);
				}
				break;

			case 52: // choice menu
				// -6 simply closes the menu, while -7 also drops gameState to 0.
				if (event == -6)
				{
					effects[i].done = true;
				}
				else if (event == -7)
				{
					effects[i].done = true;
					GameWorld.gameState = 0;
				}
				break;
			}
		}
	}

	/**
	 * Finishes a direction prompt when the mapped key equals its direction code from command 47.
	 */
	public static final void onButton(int button)
	{
		for (int i = 0; i < effects.length; i++)
		{
			if (effects[i] == null || effects[i].done)
				continue;

			switch (effects[i].type)
			{
			case 47:
				if (KeyMapper.mapKey(button) == effects[i].args[1])
				{
					effects[i].done = true;
				}
				break;
			}
		}
	}

	/**
	 * Advances every active effect by one frame, then runs the next script line only if none of
	 * them blocked. Effects without a case here, such as bubbles, never block.
	 */
	public static final void update()
	{
		// While the bars slide, effects do not advance and no line runs.
		if (letterboxState != 0)
			return;

		// the next script line runs only when no blocking effect is active
		boolean ready = true;

		for (int i = 0; i < effects.length; i++)
		{
			if (effects[i] == null || effects[i].done)
				continue;

			switch (effects[i].type)
			{
			case 0:
				// The dialog box blocks until onEvent ends it; the counter only animates the press
				// icon.
				frameCount++;
				if (frameCount > 100000)
					frameCount = 0;
				ready = false;
				break;

			case 3: // wait
				--effects[i].args[0];
				if (effects[i].args[0] <= 0)
				{
					effects[i].done = true;
				}
				ready = false;
				break;

			case 5: // camera scroll
				// Both axes pan in the same frame until their step counts run out, then the camera
				// speed goes back to its default.
				if (effects[i].args[0] > 0)
				{
					effects[i].args[0] -= 1;
					Camera.pan(effects[i].args[1]);
				}
				if (effects[i].args[2] > 0)
				{
					--effects[i].args[2];
					Camera.pan(effects[i].args[3]);
				}
				if (effects[i].args[0] <= 0 && effects[i].args[2] <= 0)
				{
					Camera.moveSpeed = Camera.defaultSpeed;
					effects[i].done = true;
				}
				ready = false;
				break;

			case 6: // full screen text
				ready = false;
				break;

			case 7: // text box
				// The text box closes on its own once the counter passes 20, counted from the 0
				// that runScript set.
				if (++charsShown > 20)
					effects[i].done = true;
				ready = false;
				break;

			case 9: // move sprite
			{
				int spriteIndex = effects[i].args[0];
				// The sprite moves one step per frame; an active sprite also pans the camera at
				// its own speed.
				getSprite(spriteIndex).move(effects[i].args[1], effects[i].args[2]);
				getSprite(spriteIndex).tick();
				getSprite(spriteIndex).refresh();
				getSprite(spriteIndex).needsRedraw = true;
				if (getSprite(spriteIndex).active)
				{
					Camera.moveSpeed = effects[i].args[2];
					Camera.pan(effects[i].args[1]);
				}
				--effects[i].args[3];
				if (effects[i].args[3] <= 0)
				{
					Camera.moveSpeed = Camera.defaultSpeed;
					effects[i].done = true;
				}
				ready = false;
				break;
			}

			case 14:
			{
				Animation sprite = getSprite(effects[i].args[0]);
				sprite.tick();
				--effects[i].args[1];
				if (effects[i].args[1] <= 0)
					effects[i].done = true;
				ready = false;
				break;
			}

			case 39: // highlight menu
				ready = false;
				break;

			case 41: // fade
				// Alpha moves 25 per frame for 10 frames, so a fade-in ends at 250. On the last
				// frame the effect is done and does not block, so the next line can run at once; a
				// finished fade-in leaves bgColor holding the colour, while a fade-out clears
				// bgColor from its first frame.
				effects[i].args[1] += effects[i].args[0] * 25;
				for (int pixel = 3; pixel < effects[i].args.length; pixel++)
				{
					effects[i].args[pixel] = effects[i].args[1] << 24 | effects[i].args[pixel] & 16777215;
				}

				effects[i].args[2] += 1;
				if (effects[i].args[2] == 10)
				{
					effects[i].done = true;
					if (effects[i].args[0] == 1)
					{
						bgColor = effects[i].args[3] & 16777215;
					}
				}
				else
				{
					ready = false;
				}

				if (effects[i].args[0] == -1 && bgColor != -1)
				{
					bgColor = -1;
				}
				break;

			case 45: // enable menus
				// Does not block; it keeps pushing the menu screen each frame.
				game.pushScreen(KeyMapper.menuKey, true);
				GameWorld.refresh();
				break;

			case 47: // menu indicator
				ready = false;
				break;

			case 51: // weather
				weatherEffect.update();
				ready = false;
				break;

			case 52: // choice menu
				ready = false;
				break;
			}
		}

		GameWorld.refresh();

		// When nothing blocked, one line runs this frame; commands that add no blocking effect let
		// the following line run on the next frame.
		if (ready)
			runScript();
	}

	// ==================================================================
	// INITIALIZATION
	// ==================================================================

	public static final void reset()
	{
		currentSceneName = "";
		mapWidth = 0;
		musicId = 0;
		startCol = 0;
		startRow = 0;

		// Cached scripts are dropped so the next loadScene fills the cache from scratch.
		if (scriptCache != null)
			scriptCache.clear();

		scriptId = 0;
		charsShown = 0;
		pressImage = null;
		pendingList.removeAllElements();
		bgColor = -1;
		hasTint = false;
		textChars = null;
		colorRanges = null;
		textOffset = 0;
		speakerName = "";
		charsPerLine = 0;
		lineDone = false;

		if (sceneAnim != null)
		{
			sceneAnim.dispose();
			sceneAnim = null;
		}

		opcode = 0;
		scriptPos = 0;
		frameCount = 0;
		conditionMet = false;
		// -1 marks that no menu item has been chosen yet.
		selectedIndex = -1;
		letterboxState = 0;
	}

	/**
	 * id is the starting line index, not a script key; the script is looked up under scriptId,
	 * which has to be set before this call.
	 */
	public static final void startScript(int id)
	{
		finished = false;
		loadPressImage();
		clearEffects();
		conditionMet = false;
		scriptPos = id;
		currentScript = (byte[][])scriptCache.get(Integer.toString(scriptId));
	}

	public static final void runScriptData(byte[][] data)
	{
		finished = false;
		loadPressImage();
		clearEffects();
		conditionMet = false;
		scriptPos = 0;
		currentScript = data;
	}

	private static void loadPressImage()
	{
		// Loaded once; reset drops it, so it is loaded again on the next start.
		if (pressImage == null)
		{
			pressImage = Utils.loadImage("/press.png");
		}
	}

	/**
	 * Parses the current scene's file in a fixed order: header, extras, entry points, spawns,
	 * objects, boxes, triggers, chasers and scripts. Only the entry matching Screen2.entryIndex is
	 * read in full. If an entry trigger picked a script, it starts at once. Any read failure is
	 * printed with loadStage, and the stream is always closed.
	 */
	public static final void loadScene()
	{
		boolean scriptFound = false;

		// Uses the String class only to reach getResourceAsStream for the scene resource.
		DataInputStream stream = new DataInputStream(" ".getClass().getResourceAsStream("/scene/" + Screen2.sceneId + ".sbin"));
		byte monsterVariant = 0;

		try
		{
			currentSceneName = stream.readUTF();
			mapWidth = stream.readByte();
			musicId = stream.readByte();
			// This header byte is read and discarded.
			stream.readByte();

			// read scene extras
			GameWorld.chasers = null;
			// The first extra byte is the monster variant; the rest go to sceneExtra.
			byte extraCount = stream.readByte();
			if (extraCount != 0)
			{
				monsterVariant = stream.readByte();
				sceneExtra = new byte[extraCount - 1];
				for (int i = 0; i < extraCount - 1; i++)
				{
					sceneExtra[i] = stream.readByte();
				}
			}

			// read entry points
			byte entryCount = stream.readByte();
			// Each entry holds start tile, hero tile, a trail byte and flag triggers; entries
			// other than the chosen one are skipped as five bytes plus three per trigger.
			for (int entry = 0; entry < entryCount; entry++)
			{
				if (entry == Screen2.entryIndex)
				{
					startCol = stream.readByte();
					startRow = stream.readByte();
					int col = stream.readByte();
					int row = stream.readByte();

					if (col == 0 && row == 0)
					{
						col = startCol;
						row = startRow;
					}
					MainMenuScreen.heroes[0].setPosition(col * 24 + 12, row * 24 + 24);
					// The hero's trail value is the stored byte plus 4.
					MainMenuScreen.heroes[0].setTrailX(stream.readByte() + 4);

					byte triggerCount = stream.readByte();
					scriptFound = false;
					for (int trigger = 0; trigger < triggerCount; trigger++)
					{
						int flagIndex = stream.readByte();
						byte value = stream.readByte();
						byte script = stream.readByte();
						if (flagIndex < 0)
						{
							flagIndex = 256 + flagIndex;
						}
						// The first trigger whose flag equals its value picks the script; later
						// matches are read and ignored.
						if (!scriptFound && GameWorld.flags[flagIndex] == value)
						{
							scriptId = script;
							scriptFound = true;
						}
					}
				}
				else
				{
					stream.readByte();
					stream.readByte();
					stream.readByte();
					stream.readByte();
					stream.readByte();
					stream.skipBytes(stream.readByte() * 3);
				}
			}

			// read spawn table
			byte spawnCount = stream.readByte();
			// Each spawn has six bytes followed by a list of three-byte route entries.
			GameWorld.spawnTable = new byte[spawnCount][6];
			GameWorld.routeTable = new byte[spawnCount][];
			for (int spawn = 0; spawn < spawnCount; spawn++)
			{
				for (int field = 0; field < 6; field++)
				{
					GameWorld.spawnTable[spawn][field] = stream.readByte();
				}
				byte routeCount = stream.readByte();
				GameWorld.routeTable[spawn] = new byte[routeCount * 3];
				for (int field = 0; field < GameWorld.routeTable[spawn].length; field++)
				{
					GameWorld.routeTable[spawn][field] = stream.readByte();
				}
			}

			// read map objects
			byte objectCount = stream.readByte();
			GameWorld.objects = null;
			GameWorld.objects = new MapObject[objectCount];
			for (int obj = 0; obj < GameWorld.objects.length; obj++)
			{
				GameWorld.objects[obj] = new MapObject(
					"/animationFile/" + stream.readUTF(), 0);
				GameWorld.objects[obj].kind = stream.readByte();
				GameWorld.objects[obj].setAction(GameWorld.objects[obj].kind);
				int x = stream.readByte() * 24 + 12;
				int y = stream.readByte() * 24 + 24;
				// An object placed at tile 0,0 is moved far off screen instead.
				if (x == 12 && y == 24)
				{
					x = -10000;
				}
				GameWorld.objects[obj].setPosition(x, y);
				// Objects get sprite ids from 50 upward, boxes from 150 upward.
				GameWorld.objects[obj].spriteId = 50 + obj;
				GameWorld.objects[obj].visible = true;
				GameWorld.objects[obj].facing = stream.readByte();
				// Facing values 0 and 3 are swapped on load; all others are kept as stored.
				if (GameWorld.objects[obj].facing == 0)
				{
					GameWorld.objects[obj].facing = 3;
				}
				else if (GameWorld.objects[obj].facing == 3)
				{
					GameWorld.objects[obj].facing = 0;
				}

				GameWorld.objects[obj].layer = 1;
				byte triggerCount = stream.readByte();
				GameWorld.objects[obj].triggers = new int[triggerCount * 3];
				for (int trigger = 0; trigger < triggerCount; trigger++)
				{
					GameWorld.objects[obj].triggers[trigger * 3] = stream.readByte();
					if (GameWorld.objects[obj].triggers[trigger * 3] < 0)
						GameWorld.objects[obj].triggers[trigger * 3] = 256 - Math.abs(GameWorld.objects[obj].triggers[trigger * 3]);
					GameWorld.objects[obj].triggers[trigger * 3 + 1] = stream.readByte();
					GameWorld.objects[obj].triggers[trigger * 3 + 2] = stream.readByte();
				}
			}

			// read map boxes
			byte boxCount = stream.readByte();
			GameWorld.boxes = new MapObject[boxCount];
			for (int box = 0; box < boxCount; box++)
			{
				int x = stream.readByte() * 24 + 12;
				int y = stream.readByte() * 24 + 24;
				byte boxType = stream.readByte();
				GameWorld.boxes[box] = new MapObject("/animationFile/box" + boxType, 0);
				GameWorld.boxes[box].setPosition(x, y);
				((MapObject)GameWorld.boxes[box]).solid = true;
				GameWorld.boxes[box].visible = true;
				GameWorld.boxes[box].facing = boxType;
				GameWorld.boxes[box].spriteId = 150 + box;
				byte triggerCount = stream.readByte();
				GameWorld.boxes[box].triggers = new int[triggerCount * 3];
				for (int trigger = 0; trigger < triggerCount; trigger++)
				{
					GameWorld.boxes[box].triggers[trigger * 3] = stream.readByte();
					if (GameWorld.boxes[box].triggers[trigger * 3] < 0)
						GameWorld.boxes[box].triggers[trigger * 3] = 256 - Math.abs(GameWorld.boxes[box].triggers[trigger * 3]);
					GameWorld.boxes[box].triggers[trigger * 3 + 1] = stream.readByte();
					GameWorld.boxes[box].triggers[trigger * 3 + 2] = stream.readByte();
				}
				// Boxes already marked in the map flags for this scene start with action 2.
				if (GameWorld.mapFlags[GameWorld.sceneOffsets[Screen2.sceneId] + box] == 1)
				{
					GameWorld.boxes[box].setAction(2);
				}
			}

			// read triggers
			byte triggerCount = stream.readByte();
			GameWorld.triggerTable = new int[triggerCount][5];
			GameWorld.triggerData = new int[triggerCount][];
			for (int trigger = 0; trigger < triggerCount; trigger++)
			{
				for (int field = 0; field < 5; field++)
				{
					GameWorld.triggerTable[trigger][field] = stream.readByte();
				}
				// Five signed header bytes per trigger, then three unsigned bytes per entry.
				GameWorld.triggerData[trigger] = new int[stream.readByte() * 3];
				for (int field = 0; field < GameWorld.triggerData[trigger].length; field++)
				{
					GameWorld.triggerData[trigger][field] = stream.readUnsignedByte();
				}
			}

			// create chasers
			byte chaserCount = stream.readByte();
			GameWorld.chasers = new Chaser[chaserCount];
			for (int chaser = 0; chaser < chaserCount; chaser++)
			{
				byte col = stream.readByte();
				byte row = stream.readByte();
				byte kind = stream.readByte();
				boolean wandering = false;
				String path = "/animationFile/guai";
				// When flag 15 equals 5, each chaser has a 5% chance to use the "guai1" animation
				// and wander; otherwise monster variant 1 selects "guai2", and any other variant
				// leaves the base path.
				if (GameWorld.flags != null && GameWorld.flags[15] == 5)
				{
					if (Utils.randomInt(100) < 5)
					{
						wandering = true;
						path = path + "1";
					}
					else if (monsterVariant == 1)
					{
						path = path + "2";
					}
				}
				else if (monsterVariant == 1)
				{
					path = path + "2";
				}

				GameWorld.chasers[chaser] = new Chaser(path, 0, kind);
				GameWorld.chasers[chaser].setGridPosition(col, row);
				GameWorld.chasers[chaser].wandering = wandering;
			}

			// read scripts
			byte scriptCount = stream.readByte();
			for (int script = 0; script < scriptCount; script++)
			{
				byte id = stream.readByte();
				short lineCount = stream.readShort();

				// Each script has a line count, and each line a two-byte length followed by its
				// bytes.
				byte[][] lines = new byte[lineCount][];
				for (int lineIndex = 0; lineIndex < lineCount; lineIndex++)
				{
					lines[lineIndex] = new byte[stream.readShort()];
					stream.readFully(lines[lineIndex]);
				}
				scriptCache.put(Integer.toString(id), lines);
			}

			loadStage = "初始化脚本动画";
			if (scriptFound)
			{
				byte[][] lines = (byte[][])scriptCache.get(Integer.toString(scriptId));
				// keepAlive is cleared unless the chosen script is a single line starting with
				// command 29.
				if ((lines.length != 1 || lines[0][0] != -29) && GameWorld.keepAlive)
				{
					GameWorld.keepAlive = false;
				}
				startScript(0);
				GameWorld.gameState = 1;
			}

			loadStage = "初始化图片";

			System.out.println("-------------------------Script load over!!!------------------------------------>>>OK");
		}
		catch (Exception e)
		{
			System.out.println("------------------------------ScriptSystem have a Error at : " + loadStage + "------------------------------------>>>Error");
			e.printStackTrace();
		}
		finally
		{
			try
			{
				stream.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Zero or more selects an animation in GameWorld.animations; -1 selects party member 0, -2
	 * member 1, and so on.
	 */
	private static Animation getSprite(int index)
	{
		if (index >= 0)
		{
			return GameWorld.animations[index];
		}
		else
		{
			return GameWorld.party[Math.abs(index) - 1];
		}
	}
}
