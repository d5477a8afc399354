/*
 * Runs the game's opening screens on one full-screen canvas: a logo, a four-entry menu and a help
 * page, all chosen by the single selected field. keyPressed changes selected and calls repaint,
 * and paint draws whichever screen selected names. Pressing fire on an entry either starts a new
 * game, loads the saved one, opens the help page or calls xiaoyi.quit(). Both game paths build a
 * GameScreen from ten arrays and pass it to the Display, so the canvas stops receiving input after
 * either one.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas
{
	/**
	 * Loaded once in the constructor and set to null once a GameScreen is shown.
	 */
	private Image backgroundImage;
	private Image logoImage;
	// 0: logo screen, 1-4: highlighted menu entry, 5: help screen
	private int selected;
	private Display display;
	private GameScreen gameScreen;

	public MenuCanvas(Display appDisplay)
	{
		// If either image fails to load, the exception is ignored and that image field stays null.
		try
		{
			backgroundImage = Image.createImage("/gz.png");
			logoImage = Image.createImage("/gzlogo.png");
		}
		catch (IOException ignored)
		{
		}
		setFullScreenMode(true);
		selected = 0;
		display = appDisplay;
	}

	public final void paint(Graphics graphics)
	{
		// The logo (0) and help (5) screens return early, and every other value falls through to
		// the menu drawing below.
		switch (selected)
		{
		case 0:
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, 176, 220);
			// Anchor 20 is TOP|LEFT, so x and y give the image's top-left corner.
			graphics.drawImage(logoImage, 4, 50, 20);
			return;
		case 5:
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, 176, 208);
			graphics.setColor(255, 255, 0);
			// Anchor 33 is BOTTOM|HCENTER, so x=88 centres the text on a 176-pixel-wide screen,
			// with its bottom edge at y.
			graphics.drawString("军令状", 88, 19, 33);
			graphics.drawString("→", 90, 62, 20);
			graphics.drawString("←", 70, 62, 20);
			graphics.drawString("↑", 80, 55, 20);
			graphics.drawString("↓", 80, 70, 20);
			graphics.drawString("[官方网www.publisher.example]", 88, 206, 33);
			graphics.drawRect(0, 0, 175, 207);
			graphics.setColor(255, 255, 255);
			graphics.drawString("左软键:属性", 3, 20, 20);
			graphics.drawString("右软键:返回", 90, 20, 20);
			graphics.drawString("向上", 72, 37, 20);
			graphics.drawString("向下", 72, 87, 20);
			graphics.drawString("向左", 38, 61, 20);
			graphics.drawString("向右", 105, 61, 20);
			graphics.drawString("NUM7:左上", 44, 122, 33);
			graphics.drawString("NUM9:右上", 132, 122, 33);
			graphics.drawString("NUM*:左下", 44, 139, 33);
			graphics.drawString("NUM#:右下", 132, 139, 33);
			graphics.drawString("NUM4:伏魔劈", 4, 140, 20);
			graphics.drawString("NUM5:回旋踢or确定", 30, 157, 20);
			graphics.drawString("NUM6:惊神斩", 80, 175, 20);

			return;
		}
		// Every entry is first drawn in grey, and then the selected one is drawn again in red at
		// two x positions one pixel apart, which gives a thicker stroke.
		graphics.drawImage(backgroundImage, 0, 0, 20);
		graphics.setColor(99, 99, 99);
		graphics.drawString("开始游戏", 67, 110, 20);
		graphics.drawString("载入游戏", 79, 134, 20);
		graphics.drawString("游戏说明", 91, 158, 20);
		graphics.drawString("退出游戏", 102, 183, 20);
		graphics.setColor(237, 27, 35);
		switch (selected)
		{
		case 1:
			graphics.drawString("开始游戏", 67, 110, 20);
			graphics.drawString("开始游戏", 66, 110, 20);
			return;
		case 2:
			graphics.drawString("载入游戏", 79, 134, 20);
			graphics.drawString("载入游戏", 78, 134, 20);
			return;
		case 3:
			graphics.drawString("游戏说明", 91, 158, 20);
			graphics.drawString("游戏说明", 90, 158, 20);
			return;
		case 4:
			graphics.drawString("退出游戏", 103, 183, 20);
			graphics.drawString("退出游戏", 102, 183, 20);
			return;
		}
	}

	/**
	 * Each item table has ten rows of a name and a count held as text; only the first medicine and
	 * the first food start at "5". The tables are passed in the same order as the loaded save's
	 * item arrays in keyPressed.
	 */
	public final void startGame()
	{
		String[][] helmets =
		{
		{"夜行帽", "0" }, {"破皮盔", "0" }, {"精刚盔", "0" }, {"将领盔", "0" },
				{"雪鼠冠", "0" }, {"玛瑙盔", "0" }, {"百战盔", "0" }, {"熔岩盔", "0" },
				{"破神盔", "0" }, {"麒麟角", "0" }
		};
		String[][] weapons =
		{
		{"百影枪", "0" }, {"寸沿枪", "0" }, {"鬼月枪", "0" }, {"烈焰枪", "0" },
				{"落雷枪", "0" }, {"霸王枪", "0" },
				{"龙涎枪", "0" }, {"鬼魅枪", "0" }, {"惊神枪", "0" }, {"冥王枪", "0" }
		};
		String[][] armors =
		{
		{"白狐袍", "0" }, {"金丝衣", "0" }, {"精铁铠", "0" }, {"锁子甲", "0" },
				{"夜叉甲", "0" }, {"星织铠", "0" },
				{"百战铠", "0" }, {"护体甲", "0" }, {"将领铠", "0" }, {"麒麟甲", "0" }
		};
		String[][] shoes =
		{
		{"木甲靴", "0" }, {"功夫靴", "0" }, {"精铁鞋", "0" }, {"玄刚靴", "0" },
				{"夜行鞋", "0" }, {"神行鞋", "0" },
				{"千蛛纹", "0" }, {"百鸟纹", "0" }, {"地葬靴", "0" }, {"麒麟鞋", "0" }
		};
		String[][] medicines =
		{
		{"金创药", "5" }, {"补体药", "0" }, {"活血药", "0" }, {"安神散", "0" },
				{"补灵散", "0" }, {"灵心散", "0" },
				{"大还丹", "0" }, {"回魂丹", "0" }, {"长生散", "0" }, {"玉叶清", "0" }
		};
		String[][] foods =
		{
		{"薄荷茶", "5" }, {"菊花茶", "0" }, {"百草菇", "0" }, {"方便面", "0" },
				{"血香螺", "0" }, {"养生汤", "0" },
				{"人参须", "0" }, {"么寿司", "0" }, {"血菩提", "0" }, {"霸王餐", "0" }
		};
		int[] heroStats = new int[8];
		heroStats[0] = 1;
		heroStats[1] = 100;
		heroStats[2] = 100;
		heroStats[3] = 50;
		heroStats[4] = 20;
		heroStats[5] = 0;
		heroStats[6] = 500;
		heroStats[7] = 0;
		int[] maxStats =
		{ 100, 100, 10, 100, 41, 8, 10, 7 };
		int[] progress = new int[7];
		progress[0] = 0;
		progress[1] = 1;
		progress[2] = 0;
		progress[3] = 0;
		progress[4] = 0;
		progress[5] = 98;
		progress[6] = 425;
		int[] equipIndex = new int[5];
		equipIndex[0] = 0;
		equipIndex[1] = 0;
		equipIndex[2] = 0;
		equipIndex[3] = 0;
		equipIndex[4] = 0;

		gameScreen = new GameScreen(helmets, weapons, armors, shoes, medicines, foods, heroStats, maxStats,
				progress, equipIndex);
		display.setCurrent(gameScreen);
		// The menu background is not needed once the game screen is current.
		backgroundImage = null;
	}

	public final void keyPressed(int keyCode)
	{
		// getGameAction maps device key codes to UP, DOWN and FIRE, and any other action is
		// ignored.
		switch (getGameAction(keyCode))
		{
		// Up and down wrap within 1-4, and from the logo (0) or help (5) screen they jump straight
		// into the menu: up goes to 4, down goes to 1.
		case UP:
			if (selected > 1)
				--selected;
			else
				selected = 4;
			repaint();
			return;
		case DOWN:
			if (selected < 4)
				++selected;
			else
				selected = 1;
			repaint();
			return;
		case FIRE:
			switch (selected)
			{
			case 0:
				selected = 1;

				// The logo can never be shown again, because no path sets selected back to 0.
				logoImage = null;
				repaint();
				return;
			case 1:
				startGame();
				return;
			case 2:
				SaveStore saveStore;
				// The save is read only when the store named "xiaoyi" holds data, and the store is
				// closed whether it was read or not.
				if (!(saveStore = new SaveStore("xiaoyi")).isEmpty())
				{
					byte[] recordBytes = saveStore.readRecord();
					ByteArrayInputStream byteStream = new ByteArrayInputStream(recordBytes);
					DataInputStream dataStream = new DataInputStream(byteStream);
					SaveData save = new SaveData();
					// If reading fails, the error is ignored and the GameScreen is built from
					// whatever fields the SaveData holds at that point.
					try
					{
						save.read(dataStream);
					}
					catch (Exception ignored)
					{
					}

					gameScreen = new GameScreen(save.helmetItems, save.weaponItems, save.armorItems,
							save.bootItems, save.powerItems, save.divineItems, save.playerStats,
							save.maxStats, save.progress, save.equipIndex);
					display.setCurrent(gameScreen);
					backgroundImage = null;
				}
				saveStore.close();
				return;
			case 3:
				selected = 5;
				repaint();
				return;
			case 4:
				xiaoyi.quit();
				return;
			// Fire on the help page returns to the menu with its help entry (3) highlighted.
			case 5:
				selected = 3;
				repaint();
				return;
			}
		}
	}
}
