/*
 * Runs a centered modal panel for hero 0 in one of three modes chosen by open. Mode 0 moves one of
 * six equipment slots to the next statTable row, adds the row differences to the hero's stats and
 * charges that row's silver price. Mode 1 raises an entry's value in skillTimers for (value + 1) *
 * 2000 silver. Mode 2 moves a slider that trades gold and silver at exchangeRate. open loads the
 * images and exchange bounds, onKey changes state on each key, and render draws from that state,
 * so open must run before render. A non-empty message is a popup that the next key clears before
 * anything else happens.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UpgradePanel {
	public Vector items = new Vector();

	/**
	 * 0 shows the list and 1 shows the detail and confirm view; modes 0 and 1 use it, and mode 2
	 * ignores it.
	 */
	public int subState = 0;
	/**
	 * Visible row 0..5; onKey clamps it to that range in modes 0 and 1.
	 */
	public int cursor = 0;
	/**
	 * Only mode 1 scrolls; cursor + scrollOffset is the entry index, where entries 0..3 come from
	 * skillIds and 4 and up from passiveIds[index - 4]. Scrolling down stops once cursor +
	 * scrollOffset would pass 6, so this stays 0 or 1.
	 */
	public int scrollOffset = 0;
	public int mode = 0;

	/**
	 * Filled by loadDetail for the mode 0 detail view: indexes 0 and 1 hold the current and next
	 * level name and color, and the pairs 2/3, 4/5 and 6/7 hold each stat's before and after text.
	 */
	public int[] colors = new int[8];
	public int[] deltas = new int[8];
	public String[] labels = new String[8];
	/**
	 * Empty means no popup is shown.
	 */
	public String message = "";
	public Image[] images = null;

	/**
	 * Slider position, equal to the gold count the player will end with; open starts it at the
	 * current gold.
	 */
	public int exchangeCount;
	/**
	 * Gold count if all silver were converted; e.g. silver 1250 and gold 3 at rate 500 give 1250 /
	 * 500 + 3 = 5, so the slider runs 0..5 and the 250 leftover silver cannot buy another unit.
	 */
	public int maxExchange;
	public int exchangeRate = 500;

	// Four level descriptions per skill
	public String[][] skillDescriptions = {
			{ "伤害 200%-250%", "消耗 30-50", "破甲 5%-10%" },
			{ "伤害 250%-300%", "消耗 50-75", "破甲 10%-15%" },
			{ "伤害 300%-350", "消耗 75-100", "破甲 15%-20%" },
			{ "伤害 350%-400%", "消耗 100-130", "破甲 20%-25%" },
			{ "伤害 250%-280%", "消耗 25-45", "灼烧 100%-150%" },
			{ "伤害 280%-320%", "消耗 45-105", "灼烧 150%-200%" },
			{ "伤害 320%-380%", "消耗 105-175", "灼烧 200%-250%" },
			{ "伤害 380%-430%", "消耗 175-205", "灼烧 250%-300%" },
			{ "伤害 180%-230%", "消耗 35-60", "冰封 5%-10%" },
			{ "伤害 230%-270%", "消耗 60-120", "冰封 10%-13%" },
			{ "伤害 270%-310%", "消耗 120-240", "冰封 13%-17%" },
			{ "伤害 310%-340%", "消耗 240-400", "冰封 17%-24%" },
			{ "治疗 100%-130%", "消耗 40-80" },
			{ "治疗 130%-150%", "消耗 80-120" },
			{ "治疗 150%-170%", "消耗 120-150" },
			{ "治疗 170%-200%", "消耗 150-200" },
			{ "伤害 300%-400%" },
			{ "伤害 400%-500%" },
			{ "伤害 500%-600%" },
			{ "伤害 600%-700%" },
			{ "伤害 200%-250%", "冰封回合 1-2" },
			{ "伤害 250%-300%", "冰封回合 2-3" },
			{ "伤害 300%-350%", "冰封回合 3-4" },
			{ "伤害 350%-400%", "冰封回合 4-5" },
			{ "持续回合 1-2" },
			{ "持续回合 2-3" },
			{ "持续回合 3-4" },
			{ "持续回合 4-5" }
	};

	/**
	 * Image slots 0 to 8 are loaded and slot 9 stays null; the exchange bounds are computed on
	 * every open, so they reflect the balances at that moment.
	 */
	public final void open(int modeIn) {
		images = new Image[10];
		images[0] = Utils.loadImage("/gamemenu/23.png");
		images[1] = Utils.loadImage("/gamemenu/38.png");
		images[2] = Utils.loadImage("/gamemenu/35.png");
		images[3] = Utils.loadImage("/gamemenu/34.png");
		images[4] = Utils.loadImage("/gamemenu/24.png");
		images[5] = Utils.loadImage("/gamemenu/56.png");
		images[6] = Utils.loadImage("/gamemenu/box5.png");
		images[7] = Utils.loadImage("/gamemenu/box3.png");
		images[8] = Utils.loadImage("/gamemenu/boxshuzi.png");

		mode = modeIn;
		// The division runs first and is integer division, so leftover silver below one
		// exchangeRate is dropped.
		maxExchange = PlayerStats.silver / exchangeRate + PlayerStats.gold;
		exchangeCount = PlayerStats.gold;
	}

	/**
	 * Clears cursor, subState, message and items and drops every image, but leaves mode and
	 * scrollOffset as they were; open has to run again before the next render because render reads
	 * images.
	 */
	public final void reset() {
		cursor = 0;
		subState = 0;
		message = "";
		items.removeAllElements();
		for (int i = 0; i < images.length; ++i) {
			images[i] = null;
		}
	}

	// Key codes: -7 back, -5/-6 confirm, -1/-2 up/down, -3/-4 left/right
	public final void onKey(int keyCode) {
		// Any key, back included, only clears the popup here, so after a refused confirm the
		// following key returns to the same screen.
		if (!message.equals("")) {
			message = "";
			return;
		}

		switch (mode) {
			case 0: {
				switch (subState) {
					case 0:
						if (keyCode == -7) {
							reset();
							GameWorld.menuState = 0;
						} else if (keyCode == -5 || keyCode == -6) {
							// skillLevels[cursor] is a statTable row, and getUpgradeState looks at
							// the row after it.
							int state = getUpgradeState(GameWorld.heroes[0].skillLevels[cursor]);
							if (state == 1) {
								message = "无法升级";
							} else if (state == 0) {
								subState = 1;
								// The detail view is prepared once here, so later render frames
								// just read labels and colors.
								loadDetail(cursor, GameWorld.heroes[0].skillLevels[cursor] + 1);
							} else {
								message = "已满级";
							}
						} else if (keyCode == -1) {
							--cursor;
							if (cursor < 0) {
								cursor = 0;
							}
						} else if (keyCode == -2) {
							++cursor;
							// Six fixed slots, with no scrolling in mode 0.
							if (cursor > 5) {
								cursor = 5;
							}
						}
						break;
					case 1:
						if (keyCode == -7) {
							subState = 0;
						} else if (keyCode == -5 || keyCode == -6) {
							// The price is column 1 of the next row, the same value the detail
							// view shows.
							if (PlayerStats.silver >= GameWorld.statTable[GameWorld.heroes[0].skillLevels[cursor] + 1][1]) {
								// deltas were computed by loadDetail when this view opened, and
								// they still match because the level cannot change while subState
								// is 1.
								GameWorld.heroes[0].attack += deltas[0];
								GameWorld.heroes[0].defense += deltas[1];
								GameWorld.heroes[0].critChance += deltas[2];
								GameWorld.heroes[0].spirit += deltas[3];
								GameWorld.heroes[0].magicResist += deltas[4];
								GameWorld.heroes[0].critBonus += deltas[5];
								GameWorld.heroes[0].maxHealth += deltas[6];
								GameWorld.heroes[0].maxMana += deltas[7];
								// health and mana are only ever lowered here, to
								// stay at or below the new value.
								if (GameWorld.heroes[0].maxHealth < GameWorld.heroes[0].health) {
									GameWorld.heroes[0].health = GameWorld.heroes[0].maxHealth;
								}
								if (GameWorld.heroes[0].maxMana < GameWorld.heroes[0].mana) {
									GameWorld.heroes[0].mana = GameWorld.heroes[0].maxMana;
								}
								subState = 0;
								// The price is read from level + 1 before the increment below;
								// swapping these two lines would charge the price of the level
								// after next.
								PlayerStats.silver -= GameWorld.statTable[GameWorld.heroes[0].skillLevels[cursor] + 1][1];
								++GameWorld.heroes[0].skillLevels[cursor];
							} else {
								message = "银两不足";
							}
						}
						break;
				}
				break;
			}
			case 1: {
				switch (subState) {
					case 0:
						if (keyCode == -7) {
							reset();
							GameWorld.menuState = 0;
						} else if (keyCode == -5 || keyCode == -6) {
							int state;
							// Entries 0..3 are active skills, and later entries index passiveIds
							// from 0.
							if (cursor + scrollOffset < 4) {
								state = GameWorld.heroes[0].getSkillState(GameWorld.heroes[0].skillIds[scrollOffset + cursor]);
							} else {
								state = GameWorld.heroes[0].getSkillState(GameWorld.heroes[0].passiveIds[scrollOffset + cursor - 4]);
							}

							if (state == 1) {
								message = "无法升级";
							} else if (state == 0) {
								// Unlike mode 0, nothing is precomputed; render reads the
								// description and price straight from skillTimers.
								subState = 1;
							} else {
								message = "已满级";
							}
						} else if (keyCode == -1) {
							--cursor;
							if (cursor < 0) {
								cursor = 0;
								// At the top row, moving up scrolls the list instead.
								if (scrollOffset > 0) {
									--scrollOffset;
								}
							}
						} else if (keyCode == -2) {
							++cursor;
							if (cursor > 5) {
								cursor = 5;
								// This is a trial scroll, undone when the last visible row would
								// pass entry 6.
								++scrollOffset;
								if (cursor + scrollOffset > 6) {
									--scrollOffset;
								}
							}
						}
						break;
					case 1:
						if (keyCode == -7) {
							subState = 0;
						} else if (keyCode == -5 || keyCode == -6) {
							// skillTimers is indexed by entry position, not by skill id, and the
							// price grows linearly: value 0 costs 2000 and value 2 costs 6000.
							int skillTimer = GameWorld.heroes[0].skillTimers[cursor + scrollOffset];
							if (PlayerStats.silver >= (skillTimer + 1) * 2000) {
								PlayerStats.silver -= (skillTimer + 1) * 2000;
								++GameWorld.heroes[0].skillTimers[cursor + scrollOffset];
								subState = 0;
							} else {
								message = "银两不足";
							}
						}
						break;
				}
				break;
			}
			case 2:
				if (keyCode == -3) {
					// Moving left sells one gold for exchangeRate silver; at 0 the step is undone
					// and nothing is traded.
					--exchangeCount;
					if (exchangeCount < 0) {
						exchangeCount = 0;
						return;
					}
					--PlayerStats.gold;
					PlayerStats.silver += exchangeRate;
				} else if (keyCode == -4) {
					// Moving right buys one gold for exchangeRate silver up to maxExchange; with
					// the bound set in open, at most silver / exchangeRate purchases happen, so
					// silver stays non-negative.
					++exchangeCount;
					if (exchangeCount > maxExchange) {
						--exchangeCount;
						return;
					}
					++PlayerStats.gold;
					PlayerStats.silver -= exchangeRate;
				} else if (keyCode == -5 || keyCode == -6) {
					reset();
					GameWorld.menuState = 0;
				}
				break;
		}
	}

	public final void render(Graphics g) {
		// Centers a 176 by 204 panel; e.g. a 240 by 320 screen gives an offset of (32, 58). The
		// translation is undone before the popup is drawn, so the popup uses screen coordinates.
		g.translate((Screen2.width - 176) / 2, (Screen2.height - 204) / 2);
		Utils.drawPanel(g, 7, 10, 162, 197, 0x43242);
		g.setClip(0, 0, Screen2.width, Screen2.height);
		g.drawImage(images[2], 0, 5, 0);
		g.setColor(0xffdb8c);
		switch (mode) {
			case 0:
				g.drawString("装备升级", 88, 12, 17);
				switch (subState) {
					case 0:
						int i;
						for (i = 0; i < 6; ++i) {
							g.drawImage(images[0], 88, 68 + i * 25, 17);
							// subState is 0 in this branch, so subState + i is just slot i; column
							// 6 of the slot's row picks a color from PlayerStats.colors.
							g.setColor(PlayerStats.colors[GameWorld.statTable[GameWorld.heroes[0].skillLevels[subState + i]][6]]);
							g.drawString(GameWorld.statNames[GameWorld.heroes[0].skillLevels[subState + i]][0], 70, 68 + i * 25 - 2, 36);
							// images[4] is a strip of 20-pixel-high frames. Clipping to one row
							// and shifting the strip up by state * 20 shows frame 0, 1 or 2 for
							// can upgrade, blocked or maxed.
							g.setClip(25, 48 + i * 25, 100, 20);
							g.drawImage(images[4], 25, 48 + i * 25 - getUpgradeState(GameWorld.heroes[0].skillLevels[subState + i]) * 20, 0);
							g.setClip(0, 0, Screen2.width, Screen2.height);
						}
						// The marker sits 15 pixels above the selected row's y.
						g.drawImage(images[3], 10, 68 + cursor * 25 - 15, 0);
						break;
					case 1:
						g.setColor(colors[0]);
						// Anchor 24 is right and top, 17 is horizontal center and top, and 0 is
						// top left; the old and new names sit half a character either side of the
						// arrow at x 88.
						g.drawString(labels[0], 88 - Utils.charWidth / 2, 48, 24);
						g.setColor(65280);
						g.drawString("→", 88, 48, 17);
						g.setColor(colors[1]);
						g.drawString(labels[1], 88 + Utils.charWidth / 2, 48, 0);
						for (i = 2; i < 8; i += 2) {
							// Stat rows land at y 68, 88 and 108; a null label, which slot 4
							// leaves in 6 and 7, skips that row.
							if (labels[i] != null) {
								g.setColor(16777215);
								g.drawString(labels[i], 88 - Utils.charWidth / 2, 48 + i / 2 * 20, 24);
								g.setColor(65280);
								g.drawString("→", 88, 48 + i / 2 * 20, 17);
								g.setColor(16777215);
								g.drawString(labels[i + 1], 88 + Utils.charWidth / 2, 48 + i / 2 * 20, 0);
							}
						}
						g.drawString("升级需要" + GameWorld.statTable[GameWorld.heroes[0].skillLevels[cursor] + 1][1] + "两", 88, 138, 17);
						g.drawString("确定", 20, 198, 36);
						g.drawString("返回", 156, 198, 40);
					default:
						break;
				}
				break;
			case 1:
				g.setColor(0xffdb8c);
				g.drawString("技能升级", 88, 12, 17);
				switch (subState) {
					case 0:
						g.setColor(16777215);
						for (int i = 0; i < 6; ++i) {
							g.drawImage(images[0], 80, 68 + i * 25, 17);
							// The ternary picks skillIds or passiveIds the same way onKey does, so
							// the name and state frame match the entry that confirm acts on.
							g.drawString(Hero.skillInfo[
									scrollOffset + i < 4 ? GameWorld.heroes[0].skillIds[scrollOffset + i] : GameWorld.heroes[0].passiveIds[scrollOffset + i - 4]
													][0],
									65, 68 + i * 25 - 2, 36);
							g.setClip(20, 48 + i * 25, 100, 20);
							g.drawImage(images[4], 20, 48 + i * 25 - GameWorld.heroes[0].getSkillState(
									scrollOffset + i < 4 ? GameWorld.heroes[0].skillIds[scrollOffset + i] : GameWorld.heroes[0].passiveIds[scrollOffset + i - 4]
							) * 20, 0);
							g.setClip(0, 0, Screen2.width, Screen2.height);
						}
						g.drawImage(images[3], 5, 68 + cursor * 25 - 15, 0);
						Utils.drawScrollBar(g, 145, 65, 7, 120, scrollOffset, 5, images[1]);
						break;
					case 1:
						g.setColor(16777215);
						int timer = GameWorld.heroes[0].skillTimers[scrollOffset + cursor];
						// Each entry has four rows in skillDescriptions, one per value, so row
						// entry * 4 + value holds the current lines, drawn 21 pixels apart; e.g.
						// entry 1 at value 2 reads row 6.
						for (int i = 0; i < skillDescriptions[(cursor + scrollOffset) * 4 + timer].length; ++i) {
							g.drawString(skillDescriptions[(cursor + scrollOffset) * 4 + timer][i], 88, 48 + i * 21, 17);
						}
						g.drawString("升级需要" + (timer + 1) * 2000 + "两", 88, 138, 17);
						g.drawString("确定", 20, 198, 36);
						g.drawString("返回", 156, 198, 40);
						break;
					default:
						break;
				}
				break;
			case 2:
				g.setColor(0xffdb8c);
				g.drawString("真元兑换", 88, 12, 17);
				g.drawImage(images[6], 35, 80, 0);
				g.drawImage(images[7], 110, 120, 0);
				// The bar has maxExchange + 1 positions, so both 0 and maxExchange can be shown.
				Utils.drawBar(g, 35, 100, maxExchange + 1, 100, exchangeCount, 0, images[5]);
				Utils.drawNumber(g, images[8], 60, 82, 7, 9, Utils.toDigits(PlayerStats.silver), PlayerStats.silver);
				Utils.drawNumber(g, images[8], 110, 122, 7, 9, Utils.toDigits(PlayerStats.gold), PlayerStats.gold);
				g.setClip(0, 0, Screen2.width, Screen2.height);
				g.setColor(16777215);
				g.drawString("确定", 20, 198, 36);
		}

		g.translate(-(Screen2.width - 176) / 2, -(Screen2.height - 204) / 2);
		// The popup is a fixed 176 by 26 box at topY - 15, and three nested fills give it two
		// one-pixel borders.
		if (!message.equals("")) {
			int x = (Screen2.width - 176) / 2;
			int y = Screen2.topY - 15;
			g.setClip(x, y, 176, 26);
			g.setColor(0x001e2b);
			g.fillRect(x, y, 176, 26);
			g.setColor(0x67948d);
			g.fillRect(x + 1, y + 1, 174, 24);
			g.setColor(0x003a42);
			g.fillRect(x + 2, y + 2, 172, 22);
			g.setColor(0xc3ce8e);
			g.drawString(message, Screen2.centerX, y + 2, 17);
		}
	}

	// 0 = can upgrade, 1 = requirement not met, 2 = already at max level
	private static int getUpgradeState(int skillId) {
		// Rows come in groups of ten, and the last in each group, e.g. 9 or 29, is the top level.
		// Otherwise column 5 of the next row is a threshold checked against maxHp; e.g. from row
		// 23 the check reads row 24.
		if (skillId % 10 == 9) {
			return 2;
		} else {
			return GameWorld.statTable[skillId + 1][5] > GameWorld.heroes[0].maxHp ? 1 : 0;
		}
	}

	/**
	 * typeIndex is the slot (cursor, 0..5). Each slot maps statTable columns 2..4 onto different
	 * deltas entries. Delta index to hero field follows the confirm step: 0 attack, 1 defense, 2
	 * critChance, 3 spirit, 4 magicResist, 5 critBonus, 6 maxHealth, 7 maxMana.
	 */
	private void loadDetail(int typeIndex, int targetLevel) {
		// cursor equals typeIndex at the only call site, so these read the same slot the deltas
		// below use.
		colors[0] = PlayerStats.colors[GameWorld.statTable[GameWorld.heroes[0].skillLevels[cursor]][6]];
		colors[1] = PlayerStats.colors[GameWorld.statTable[GameWorld.heroes[0].skillLevels[cursor] + 1][6]];
		labels[0] = GameWorld.statNames[GameWorld.heroes[0].skillLevels[cursor]][0];
		labels[1] = GameWorld.statNames[GameWorld.heroes[0].skillLevels[cursor] + 1][0];

		deltas[0] = 0;
		deltas[1] = 0;
		deltas[2] = 0;
		deltas[3] = 0;
		deltas[4] = 0;
		deltas[5] = 0;
		deltas[6] = 0;
		deltas[7] = 0;

		switch (typeIndex) {
			case 0:
				// Each delta is the next row minus the current row; e.g. column 2 going from 40 to
				// 55 adds 15 to attack on confirm.
				deltas[0] = GameWorld.statTable[targetLevel][2] - GameWorld.statTable[GameWorld.heroes[0].skillLevels[typeIndex]][2];
				deltas[3] = GameWorld.statTable[targetLevel][3] - GameWorld.statTable[GameWorld.heroes[0].skillLevels[typeIndex]][3];
				deltas[5] = GameWorld.statTable[targetLevel][4] - GameWorld.statTable[GameWorld.heroes[0].skillLevels[typeIndex]][4];
				// targetLevel - 1 is the current row, so each pair shows the before and after
				// value.
				labels[2] = "武力:" + GameWorld.statTable[targetLevel - 1][2];
				labels[3] = new StringBuffer().append(GameWorld.statTable[targetLevel][2]).toString();
				labels[4] = "灵力:" + GameWorld.statTable[targetLevel - 1][3];
				labels[5] = new StringBuffer().append(GameWorld.statTable[targetLevel][3]).toString();
				// Column 4 is shown divided by 100 with integer division, e.g. 1250 displays as
				// 12, while the delta keeps the full value.
				labels[6] = "会心:" + GameWorld.statTable[targetLevel - 1][4] / 100;
				labels[7] = new StringBuffer().append(GameWorld.statTable[targetLevel][4] / 100).toString();
				colors[2] = PlayerStats.colors[0];
				colors[3] = PlayerStats.colors[0];
				colors[4] = PlayerStats.colors[3];
				colors[5] = PlayerStats.colors[3];
				colors[6] = PlayerStats.colors[5];
				colors[7] = PlayerStats.colors[5];
				break;
			case 1:
				deltas[1] = GameWorld.statTable[targetLevel][2] - GameWorld.statTable[GameWorld.heroes[0].skillLevels[typeIndex]][2];
				deltas[6] = GameWorld.statTable[targetLevel][4] - GameWorld.statTable[GameWorld.heroes[0].skillLevels[typeIndex]][4];
				deltas[4] = GameWorld.statTable[targetLevel][3] - GameWorld.statTable[GameWorld.heroes[0].skillLevels[typeIndex]][3];
				labels[2] = "防御:" + GameWorld.statTable[targetLevel - 1][2];
				labels[3] = new StringBuffer().append(GameWorld.statTable[targetLevel][2]).toString();
				labels[4] = "气血:" + GameWorld.statTable[targetLevel - 1][4];
				labels[5] = new StringBuffer().append(GameWorld.statTable[targetLevel][4]).toString();
				labels[6] = "御魔:" + GameWorld.statTable[targetLevel - 1][3];
				labels[7] = new StringBuffer().append(GameWorld.statTable[targetLevel][3]).toString();
				colors[2] = PlayerStats.colors[1];
				colors[3] = PlayerStats.colors[1];
				colors[4] = PlayerStats.colors[6];
				colors[5] = PlayerStats.colors[6];
				colors[6] = PlayerStats.colors[4];
				colors[7] = PlayerStats.colors[4];
				break;
			case 2:
				// Slots 2 and 3 share the same column mapping and colors.
				deltas[6] = GameWorld.statTable[targetLevel][2] - GameWorld.statTable[GameWorld.heroes[0].skillLevels[typeIndex]][2];
				deltas[7] = GameWorld.statTable[targetLevel][4] - GameWorld.statTable[GameWorld.heroes[0].skillLevels[typeIndex]][4];
				deltas[4] = GameWorld.statTable[targetLevel][3] - GameWorld.statTable[GameWorld.heroes[0].skillLevels[typeIndex]][3];
				labels[2] = "气血:" + GameWorld.statTable[targetLevel - 1][2];
				labels[3] = new StringBuffer().append(GameWorld.statTable[targetLevel][2]).toString();
				labels[4] = "仙法:" + GameWorld.statTable[targetLevel - 1][4];
				labels[5] = new StringBuffer().append(GameWorld.statTable[targetLevel][4]).toString();
				labels[6] = "御魔:" + GameWorld.statTable[targetLevel - 1][3];
				labels[7] = new StringBuffer().append(GameWorld.statTable[targetLevel][3]).toString();
				colors[2] = PlayerStats.colors[6];
				colors[3] = PlayerStats.colors[6];
				colors[4] = PlayerStats.colors[7];
				colors[5] = PlayerStats.colors[7];
				colors[6] = PlayerStats.colors[4];
				colors[7] = PlayerStats.colors[4];
				break;
			case 3:
				deltas[6] = GameWorld.statTable[targetLevel][2] - GameWorld.statTable[GameWorld.heroes[0].skillLevels[typeIndex]][2];
				deltas[7] = GameWorld.statTable[targetLevel][4] - GameWorld.statTable[GameWorld.heroes[0].skillLevels[typeIndex]][4];
				deltas[4] = GameWorld.statTable[targetLevel][3] - GameWorld.statTable[GameWorld.heroes[0].skillLevels[typeIndex]][3];
				labels[2] = "气血:" + GameWorld.statTable[targetLevel - 1][2];
				labels[3] = new StringBuffer().append(GameWorld.statTable[targetLevel][2]).toString();
				labels[4] = "仙法:" + GameWorld.statTable[targetLevel - 1][4];
				labels[5] = new StringBuffer().append(GameWorld.statTable[targetLevel][4]).toString();
				labels[6] = "御魔:" + GameWorld.statTable[targetLevel - 1][3];
				labels[7] = new StringBuffer().append(GameWorld.statTable[targetLevel][3]).toString();
				colors[2] = PlayerStats.colors[6];
				colors[3] = PlayerStats.colors[6];
				colors[4] = PlayerStats.colors[7];
				colors[5] = PlayerStats.colors[7];
				colors[6] = PlayerStats.colors[4];
				colors[7] = PlayerStats.colors[4];
				break;
			case 4:
				deltas[6] = GameWorld.statTable[targetLevel][2] - GameWorld.statTable[GameWorld.heroes[0].skillLevels[typeIndex]][2];
				deltas[7] = GameWorld.statTable[targetLevel][3] - GameWorld.statTable[GameWorld.heroes[0].skillLevels[typeIndex]][3];
				labels[2] = "气血:" + GameWorld.statTable[targetLevel - 1][2];
				labels[3] = new StringBuffer().append(GameWorld.statTable[targetLevel][2]).toString();
				labels[4] = "仙法:" + GameWorld.statTable[targetLevel - 1][3];
				labels[5] = new StringBuffer().append(GameWorld.statTable[targetLevel][3]).toString();
				// Slot 4 has only two stats, so the third row is cleared for render to skip.
				labels[6] = null;
				labels[7] = null;
				colors[2] = PlayerStats.colors[6];
				colors[3] = PlayerStats.colors[6];
				colors[4] = PlayerStats.colors[7];
				colors[5] = PlayerStats.colors[7];
				colors[6] = PlayerStats.colors[4];
				colors[7] = PlayerStats.colors[4];
				break;
			case 5:
				deltas[0] = GameWorld.statTable[targetLevel][2] - GameWorld.statTable[GameWorld.heroes[0].skillLevels[typeIndex]][2];
				deltas[5] = GameWorld.statTable[targetLevel][4] - GameWorld.statTable[GameWorld.heroes[0].skillLevels[typeIndex]][4];
				deltas[3] = GameWorld.statTable[targetLevel][3] - GameWorld.statTable[GameWorld.heroes[0].skillLevels[typeIndex]][3];
				labels[2] = "武力:" + GameWorld.statTable[targetLevel - 1][2];
				labels[3] = new StringBuffer().append(GameWorld.statTable[targetLevel][2]).toString();
				labels[4] = "会心:" + GameWorld.statTable[targetLevel - 1][4] / 100;
				labels[5] = new StringBuffer().append(GameWorld.statTable[targetLevel][4] / 100).toString();
				labels[6] = "灵力:" + GameWorld.statTable[targetLevel - 1][3];
				labels[7] = new StringBuffer().append(GameWorld.statTable[targetLevel][3]).toString();
				colors[2] = PlayerStats.colors[0];
				colors[3] = PlayerStats.colors[0];
				colors[4] = PlayerStats.colors[5];
				colors[5] = PlayerStats.colors[5];
				colors[6] = PlayerStats.colors[3];
				colors[7] = PlayerStats.colors[3];
		}

	}
}
