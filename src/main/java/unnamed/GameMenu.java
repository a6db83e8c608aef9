/*
 * Draws and drives the title menu: a list of entries whose ids double as state codes, plus the
 * story, save record, help, about, sound and more-games screens they lead to. The constructor
 * builds the entry list, and loadImages must run before paint because paint indexes the images
 * array on every frame. paint and keyPressed share state, subState, cursor and the canvas text
 * panel, so keyPressed loads the panel's text whenever it opens a text screen, and paint then
 * renders or scrolls it.
 */
package unnamed;

import com.se.base.ImageLoader;
import com.zt.str.TextPager;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu {

	/**
	 * Position matters: paint uses 0 and 14 as background, 7 and 8 as panel edges, 9 as the
	 * pointer, 10 as the back icon, entry id plus one as a row label, 11 to 13 for help topics, 15
	 * to 17 for sound and 18 to 21 for story pictures.
	 */
	public String[] imageFiles = { "m0.dat", "m_1.dat", "m_2.dat", "m_3.dat", "m_4.dat", "m_5.dat", "m_6.dat",
			"game_menu_bian.dat", "game_menu_jiao.dat", "zhizhen.dat", "fanhui.dat", "caozuo.dat", "wuq1.dat",
			"zhuangbei.dat", "m2.dat", "muse.dat", "open.dat", "colose.dat", "TV1.dat", "TV2.dat", "TV3.dat", "TV4.dat", "maxgame.dat" };

	
	public Image images[];
	public int state = -1;
	public int subState = 0;
	public int storyFrames;
	/**
	 * cursor is the highlighted row or the current story page; cursorMax is the last valid row
	 * index; tick is an animation counter that cycles from 0 to 100.
	 */
	public byte cursor, tick, cursorMax;

	/**
	 * These values equal the ids stored in menuItems, because selecting an entry assigns its id
	 * straight to state; MAIN is -1, so it never matches an entry id.
	 */
	public static int STATE_MAIN = -1;
	public static int STATE_STORY = 0;
	public static int STATE_RECORD = 1;
	public static int STATE_SOUND = 4;
	public static int STATE_ABOUT = 3;

	public static int STATE_HELP = 2;
	public static int STATE_MORE_GAMES = 21;
	public static int STATE_EXIT = 5;

	public int menuItems[];
	GameCanvas game;

	public String helpTexts[] = { "按键操作#r2.4.6.8和相应的方向键为移动键，5键为基本的攻击键。按3次5键实现三连击。按下快捷栏指定的按键（7.*，9,#,0）为物品快捷键。按下相应的按键使用相应的物品。切换武器和释放技能：1键为武器切换键，3键为释放技能键。1键切换至相应的武器，按3键可以释放该武器的专有技能。消耗魔法值。",

			"武器介绍#r大地之锤：#r此武器为初始武器。无特殊的属性和专有特性。#r#r怒之火蛇：#r此武器为火属性武器。攻击敌人有机率使敌人灼烧，持续减血的效果。并对场景中冰墙等冰属性的路障有破冰的作用。#r#r寒冷之痛：#r此武器为冰属性武器。攻击敌人有机率使敌人冻住，使敌人暂时失去所有能力的效果。并对场景中的植物路障有清除的效果。#r#r剧毒之触：#r此武器为毒属性武器。无特殊效果。#r#r雷霆战锤：#r此武器为雷属性武器。攻击敌人有机率使敌人减速。#r#r圣光之锤：#r此武器为神圣属性武器。虽然无攻击特性。但是拥有超强的攻击力。必杀技为释放强大的圣光之锤扫过战场。对接触到圣光之锤的敌人造成伤害。",

			"装备介绍：#r游戏中玩家可以在商人处购买防具，来提升自己的防御力。通过菜单内的背包项选定后装备。当装备上出现E字母显示已经装备此防具。#r#r装备升级：#r游戏中可以通过购买大，中，小的装备强化石来对武器和防具进行升级。升级相应的武器会增加武器的攻击力，和技能等。升级防具可以提升防御力，防具满级后会随机得到一种附加状态。有的可以使敌人持续受伤，有的可以定住敌人。"

	};

	public String aboutText = "游戏关于#r内容提供:#r示例工作室某某代理发行#r客服联系人:王明#r电话:4000000000#remail: support@publisher.example";
	public String[] storyTexts = {
			"在很久以前的奥伦大陆上。生活着两个最强的种族。人族生活在地上，亚辛族生活在地下。这种和平持续了几千年。不知为何原因，亚辛族逐渐的来到了地上，来探索这个对他们来说神秘的世界。",
			"人类与亚辛族发生了小规模的冲突，亚辛族的首领企图与奥伦大陆塔纳城的国王谈判来分得他们大片的土地。因亚辛族身体外表还有剧毒，无法与人类共存。所以被塔纳国王拒绝了。",
			"谈判破裂#r双方展开了大规模的战争。亚辛族逐渐变得凶残无比。人类节节败退。",
			"作为塔纳城最后的希望，克鲁泽带领着塔纳城最精锐的部队-圣光骑士团出征，决定将亚辛族赶出奥伦大陆。", };

	/**
	 * With more games enabled, id 21 becomes the third row, giving seven rows and cursorMax 6;
	 * otherwise the rows are ids 0 to 5 and cursorMax is 5.
	 */
	public GameMenu(GameCanvas game) {
		this.game = game;
		if (GameUtils.hasMoreGames) {
			menuItems = new int[7];
			menuItems[0] = 0;
			menuItems[1] = 1;
			menuItems[2] = 21;
			menuItems[3] = 2;
			menuItems[4] = 3;
			menuItems[5] = 4;
			menuItems[6] = 5;
			cursorMax = 6;
		} else {
			menuItems = new int[6];
			menuItems[0] = 0;
			menuItems[1] = 1;
			menuItems[2] = 2;
			menuItems[3] = 3;
			menuItems[4] = 4;
			menuItems[5] = 5;
			cursorMax = 5;
		}
	}

	

	/**
	 * Resets cursor and state to the main menu, picks the menu track, then loads each image and
	 * advances the loading bar once per image. An exception ends the loop without a message, and
	 * any later entries stay null.
	 */
	public final void loadImages() {
		try {
			cursor = 0;
			game.advanceLoading();
			System.out.println("加载了");
			game.advanceLoading();
			images = new Image[imageFiles.length];

			game.advanceLoading();

			state = -1;
			GameUtils.trackName = "4.mid";
			for (int i = 0; i < imageFiles.length; i++) {
				images[i] = ImageLoader.loadImage("/image/" + imageFiles[i]);
				game.advanceLoading();
				System.out.println("这里是" + i);
			}
		} catch (Exception exception) {
		}
	}

	public final void paint(Graphics g) {
		g.drawImage(images[0], 0, 0, 0);
		g.drawImage(images[14], 0, 0, 0);
		// Every screen except the main list gets a large framed panel, and only the more-games
		// screen leaves out the back icon.
		if (state != STATE_MAIN) {
			GameUtils.drawPanel(g, 0x333333, 40, 80, 155, 187, images[7], images[8]);
			g.setColor(0x333333);
			g.fillRect(44, 84, 147, 179);
			if (state != STATE_MORE_GAMES)
				g.drawImage(images[10], 190, 262, Graphics.BOTTOM | Graphics.RIGHT);
		}
		// tick runs from 0 to 100 and then wraps, so (tick / 2) % 2 flips between 0 and 1 every
		// two frames, which gives the pointers and arrows a one-pixel bob.
		if (tick < 100)
			tick++;
		else
			tick = 0;

		if (state == STATE_MAIN) {
			for (int i = 0; i < menuItems.length; i++) {
				GameUtils.drawPanel(g, 0x333333, 40, 65 + i * 35, 160, 32, images[7], images[8]);
				g.setColor(0x333333);
				g.fillRect(44, 69 + i * 35, 152, 24);
				// The label image is the entry id plus one, so id 21 maps to images[22]; rows are
				// 35 pixels apart, for example row 2 has its panel at y 135.
				g.drawImage(images[menuItems[i] + 1], GameCanvas.screenWidth / 2, 80 + i * 35, Graphics.HCENTER | Graphics.VCENTER);
			}
			g.drawImage(images[9], 27 - (tick / 2) % 2, 68 + cursor * 35, Graphics.TOP | Graphics.LEFT);
			g.drawImage(images[9], 184 + (tick / 2) % 2, 68 + cursor * 35, Graphics.TOP | Graphics.LEFT);
		} else if (state == STATE_STORY) {
			storyFrames++;
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			// Pictures 18 to 21 match story pages 0 to 3.
			g.drawImage(images[18 + cursor], 0, 50, Graphics.TOP | Graphics.LEFT);
			game.textPanel.drawScrolling(g, 13, 230, -1, 50, false);

			// advance to the next story page once the current text has scrolled through
			if (cursor < 3 && game.textPanel.hasWrapped()) {
				cursor++;
				game.textPanel.clearText();
				game.textPanel.setText(storyTexts[cursor], GameCanvas.screenWidth - 20, 80, false, 0, 0xffffff);
			} else if (cursor == 3 && game.textPanel.hasWrapped())
				GameCanvas.enterState((byte) 3);
			g.setColor(0xffffff);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			g.drawString("跳过", GameCanvas.screenWidth, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		} else if (state == STATE_RECORD) {
			GameUtils.drawPanel(g, 0x333333, 58, 100, 120, 64, images[7], images[8]);

			g.fillRect(74, 104, 82, 56);
			g.setColor(0x444444);
			// The highlight moves 70 pixels per cursor step; cursor is 0 on entry, so it sits on
			// the single record slot.
			g.fillRect(62, 104 + cursor * 70, 112, 56);
			g.setColor(0xffffff);
			// A timeSlot of 0 means no saved record; otherwise the day, hour and minute read by
			// readTimestamp are shown.
			if (GameUtils.timeSlot == 0)
				g.drawString("无记录", GameCanvas.screenWidth / 2 - 5, 120, Graphics.HCENTER | Graphics.TOP);
			else
				g.drawString(GameUtils.day + "日" + GameUtils.hour + "时" + GameUtils.minute + "分", GameCanvas.screenWidth / 2 - 5, 120, Graphics.HCENTER | Graphics.TOP);
		} else if (state == STATE_SOUND) {
			g.drawImage(images[15], GameCanvas.screenWidth / 2 - 40, GameCanvas.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
			if (GameUtils.musicEnabled)
				g.drawImage(images[16], GameCanvas.screenWidth / 2 + 20, GameCanvas.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
			else
				g.drawImage(images[17], GameCanvas.screenWidth / 2 + 20, GameCanvas.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
			TextPager.drawTriangleLeft(g, GameCanvas.screenWidth / 2 - (tick / 2) % 2, GameCanvas.screenHeight / 2 - 5, 0xffffff, 0, 5);
			TextPager.drawTriangleRight(g, GameCanvas.screenWidth / 2 + 35 + (tick / 2) % 2, GameCanvas.screenHeight / 2 - 5, 0xffffff, 0, 5);
		} else if (state == STATE_ABOUT) {
			game.textPanel.render(g, 55, 95);
			g.setColor(0);
			// The down arrow shows while later pages remain, and the up arrow shows once the
			// current page is past page 1.
			if (game.textPanel.getCurrentPage() < game.textPanel.getPageCount()) {
				TextPager.drawTriangleDown(g, 110, 265 - (tick / 2) % 2, 0xffffff, 0, 5);
			}
			if (game.textPanel.getCurrentPage() > 1){
				TextPager.drawTriangleUp(g, 110, 257 + (tick / 2) % 2, 0xffffff, 0, 5);
			}
		} else if (state == STATE_HELP) {
			// subState 0 shows the list of three topics; values 1 to 3 show the text of topic
			// subState minus one.
			if (subState == 0) {
				g.setColor(0x333333);

				for (int i = 0; i < 3; i++) {
					GameUtils.drawPanel(g, 0x333333, 70, 100 + i * 50, 90, 32, images[7], images[8]);
					g.fillRect(74, 104 + i * 50, 82, 24);
					g.drawImage(images[11 + i], 90, 110 + i * 50, Graphics.TOP | Graphics.LEFT);
				}
				g.drawImage(images[9], 58 - (tick / 2) % 2, 105 + cursor * 50, Graphics.TOP | Graphics.LEFT);
				g.drawImage(images[9], 145 + (tick / 2) % 2, 105 + cursor * 50, Graphics.TOP | Graphics.LEFT);
			} else {
				game.textPanel.render(g, 55, 95);
				g.setColor(0);
				if (game.textPanel.getCurrentPage() < game.textPanel.getPageCount()) {
					TextPager.drawTriangleDown(g, 110, 265 - (tick / 2) % 2, 0xffffff, 0, 5);
				}
				if (game.textPanel.getCurrentPage() > 1){
					TextPager.drawTriangleUp(g, 110, 257 + (tick / 2) % 2, 0xffffff, 0, 5);
				}
			}
		} else if (state == STATE_MORE_GAMES) {
			g.setColor(0xffffff);
			g.drawString("更多游戏", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 30, Graphics.HCENTER | Graphics.TOP);
			g.drawString("请访问：" + GameUtils.texts[1], GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);

			g.drawString("确定", 78, 258, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	// key codes: game actions (1 up, 2 left, 5 right, 6 down, 8 fire), number keys and soft keys (-6, -7)
	public final void keyPressed(int keyCode) {
		// Up and down wrap between row 0 and cursorMax; confirm switches state to the chosen id
		// and prepares what that screen needs.
		if (state == STATE_MAIN) {
			if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
				if (cursor > 0)
					cursor--;
				else
					cursor = cursorMax;
			} else if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
				if (cursor < cursorMax)
					cursor++;
				else
					cursor = 0;
			} else if (keyCode == Canvas.FIRE || keyCode == -6 || keyCode == Canvas.KEY_NUM5) {
				state = menuItems[cursor];
				if (menuItems[cursor] == STATE_ABOUT) {
					game.textPanel.clearText();
					game.textPanel.setText(aboutText, 120, 160, false, 0, 0xffffff);
				} else if (menuItems[cursor] == STATE_RECORD) {
					// Loads the save timestamp that the record screen displays.
					game.saveManager.readTimestamp(1);
				} else if (menuItems[cursor] == STATE_EXIT) {
					// Music is turned off before the application closes.
					GameUtils.musicEnabled = false;
					game.midlet.exit();
				}
				// cursor is reset before the story check, so the story always starts at page 0.
				cursor = 0;
				if (state == 0) {
					storyFrames = 0;
					game.textPanel.clearText();
					game.textPanel.setText(storyTexts[cursor], GameCanvas.screenWidth - 20, 80, false, 0, 0xffffff);
				}
			}
		} else if (state == STATE_STORY) {
			// Any key skips to the next story page; after page 3 the canvas enters its state 3,
			// the same step taken when the text finishes on its own.
			if (cursor < 3) {
				cursor++;
				game.textPanel.clearText();
				game.textPanel.setText(storyTexts[cursor], GameCanvas.screenWidth - 20, 80, false, 0, 0xffffff);
			} else if (cursor == 3)
				GameCanvas.enterState((byte) 3);
		} else if (state == STATE_RECORD) {
			if (keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE || keyCode == -6) {
				// Continuing only works when a record exists; skipMoveFlag is set before the
				// canvas switches to state 3.
				if (GameUtils.timeSlot != 0) {
					game.skipMoveFlag = true;
					GameCanvas.enterState((byte) 3);
				}
			}
		} else if (state == STATE_SOUND) {
			if (keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT || keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM6) {
				// Either left or right toggles the setting, since there are only two options.
				GameUtils.musicEnabled = !GameUtils.musicEnabled;
			}
		} else if (state == STATE_ABOUT) {
			if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
				game.textPanel.previousPage();
			} else if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
				game.textPanel.nextPage();
			}
		} else if (state == STATE_HELP) {
			if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
				if (subState == 0) {
					if (cursor > 0)
						cursor--;
					else
						cursor = 2;
				} else {
					game.textPanel.previousPage();
				}
			} else if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
				if (subState == 0) {
					if (cursor < 2)
						cursor++;
					else
						cursor = 0;
				} else {
					game.textPanel.nextPage();
				}
			} else if (keyCode == Canvas.FIRE || keyCode == -6 || keyCode == Canvas.KEY_NUM5) {
				// subState stores the chosen topic plus one, which keeps 0 free for the list view.
				subState = cursor + 1;
				game.textPanel.clearText();
				game.textPanel.setText(helpTexts[cursor], 120, 160, false, 0, 0xffffff);
			}
		} else if (state == STATE_MORE_GAMES) {
			if (keyCode == -6 || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE) {
				game.midlet.openUrl(GameUtils.moreGamesUrl);
				game.midlet.exit();
			}
		}
		// The right soft key goes back one level on every screen except the story: from a help
		// topic to the help list, otherwise to the main menu, and cursor returns to 0 either way.
		if (keyCode == -7 && state != 0) {
			cursor = 0;
			if (subState != 0) {
				subState = 0;
				return;
			}
			subState = 0;
			state = STATE_MAIN;
		}
	}
}
