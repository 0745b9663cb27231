import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	String version = "版本 1.0.0";// 储存显示文本的变量
	Font font2;
	public String leftLabel;
	public String bottomCaption;
	public int screen;
	public String[] menuItems;
	public String[] dialogText;
	public boolean actionActive;
	public boolean flameActive;
	public boolean bossActive;
	public int level;
	public int frame;
	public boolean dialogOpen2;
	public int blinkTimer2;
	public int animTick;
	public int cursor;
	public int cursorIndex;
	public int difficulty;
	public boolean endRequested;
	public boolean exitRequested;
	public boolean isReloading;
	public boolean isInvincible;
	public int[] scores;
	public int stage;
	public int bossPhase;
	public boolean bossDone;
	public Spawnable player;
	public Spawnable[] effects2;
	public boolean dying;
	public boolean exploding;
	public boolean introDone;
	public int difficultyCursor;
	public boolean dialogOpen;
	public int difficultySel;
	public boolean helpOpen;
	public byte[] saveData;
	public int progress;
	public int countdown;
	public int baseIndex;
	protected final Font largeFont;
	protected final Font font;
	protected final Font boldFont;
	/**
	 * The top edge of the soft key bar. Menus, the help text and the scroll bar all stop above it.
	 */
	int bottomY;
	protected Image[] images;
	int lives;
	protected int canvasWidth;
	protected int rowIndex2;
	protected int canvasHeight;
	protected int canvasPadding;
	protected int frame2;
	protected int columnCount;
	public int[] highScores;

	protected static final String[] difficultyLabels = { "简单难度", "困难难度" };
	protected static final String[] levelNames = { "菜单", "关卡 1", "关卡 2",
		"关卡 3" };
	protected static final String[] soundOnItems = { "菜单", "声音 开" };
	protected static final String[] menuLabels = { "菜单", "声音 关" };

	private int helpScroll;
	private int dialogIndex;
	Graphics backBuffer;
	Image bufferImage;
	int bufferWidth;
	int bufferHeight;

	/**
	 * Reads a big-endian int from buffer[start..start+3]. Each byte is masked with 0xFF so that
	 * negative bytes do not sign-extend. For example, bytes 00 00 01 2C give 300. start + 3 must
	 * be inside the array.
	 */
	private int readInt(byte[] buffer, int start) {
		return ((buffer[start + 0] & 0xFF) << 24)
				| ((buffer[start + 1] & 0xFF) << 16)
				| ((buffer[start + 2] & 0xFF) << 8)
				| ((buffer[start + 3] & 0xFF) << 0);
	}

	/**
	 * Writes value big-endian into buffer[start..start+3], the reverse of readInt. A write
	 * followed by a read returns any int unchanged, negatives included.
	 */
	private void writeInt(byte[] buffer, int start, int value) {
		buffer[start + 0] = (byte) ((value >> 24) & 0xFF);
		buffer[start + 1] = (byte) ((value >> 16) & 0xFF);
		buffer[start + 2] = (byte) ((value >> 8) & 0xFF);
		buffer[start + 3] = (byte) ((value >> 0) & 0xFF);
	}

	/**
	 * Draws one frame for the current screen value; values with no case draw nothing. The clip is
	 * reset to the full 240x285 area first, because helpers narrow it and leave it that way.
	 */
	protected void paint(Graphics g) {
		this.backBuffer = g;
		updateSoftKeys();

		g.setClip(0, 0, 240, 285);
		switch (screen) {
		case 1:
			initBuffer(g);
			break;
		case 2:
			drawTower(g);
			if (bossActive) {
				drawChain(g);
			}

			paintSprites(g);
			drawEffects(g);
			drawSplash(g);
			if (introDone) {
				drawMenu(g, menuLabelsC, cursor, 1, (menuLabelsC.length - 1),
						0xCFFFFF, 0x404040, 0, 0xFFFFFF, 0, 0x80FFFF, -1);

				drawOptionLabels(g);
			}

			drawSoftKeys(g);
			break;

		case 3:
			if (endRequested) {

				// After bossDone the menu starts at item 1 and shows one fewer row, which hides
				// item 0. A cursor below 1 is clamped by drawMenu.
				drawMenu(g, menuLabelsB, cursor, bossDone ? 1 : 0,
						bossDone ? (menuLabelsB.length - 1)
								: menuLabelsB.length, 0xCFFFFF, 0x404040, 0,
						0xFFFFFF, 0, 0x80FFFF, -1);
				drawOptionLabels(g);

				drawSoftKeys(g);

				break;
			}
			// A dialog in bossPhase 1 does not take this path. It falls through to the gameplay
			// layers and gets its overlay at the end of this case.
			if (dialogOpen2 && bossPhase != 1) {
				drawSkipFrame(g);
				drawDialogScreen(g);

				break;
			}
			if (level == 1 && stage == 0) {
				drawBlackScreen(g);

				break;
			}
			drawTower(g);
			// levelTables is indexed by level - 1, so level must be at least 1 on this path.
			if (!dialogOpen2 || levelTables[level - 1][dialogIndex] == 2
					|| level == 3) {
				paintSprites(g);
				drawEffects2(g);

			}
			if (level == 1 && bossActive) {
				drawChain(g);

			}
			// Layers are painted in order, so later calls cover earlier ones. The HUD, bars and
			// game over are drawn last so they stay on top.
			if (!player.hidden) {
				if (isInvincible) {
					drawSmoke(g);

				}
				if (actionActive) {
					drawStack(g);
				}
				if (exploding) {
					drawBase(g);
				}
				if (flameActive) {
					drawPlatforms(g);
				}
			}

			drawPieces(g);
			drawEffects(g);
			if (!dialogOpen2) {
				drawMonsters(g);
			}
			if (!bossDone) {
				if (!dialogOpen2) {
					drawPlayerEffects(g);
				}
				if (dying) {
					drawLevelClear(g);
				}
				// The start text is shown only during the first 25 frames.
				if (frame < 25) {
					drawStartText(g);
				}

			}

			if (!dialogOpen2) {
				drawSpecial(g);
				drawSlots(g);

			}

			drawHud(g);
			drawHealthBar(g);

			if (!dialogOpen2) {
				drawEnergyBar(g);
			}

			if (bossDone) {
				drawGameOver(g);
			}

			if (!(bossDone) && bossPhase == 1 && dialogOpen2) {
				drawSkipHint(g);
				drawFooterText(g);
			}
			break;

		case 4:
			drawBorderFrame(g);
			drawResult(g, progress);
			if (endRequested) {
				drawMenu(g, menuLabelsB, cursor, 0, menuLabelsB.length,
						0xCFFFFF, 0x404040, 0, 0xFFFFFF, 0, 0x80FFFF, -1);
				drawOptionLabels(g);
			}

			drawSoftKeys(g);
			break;

		case 6:
			drawHelpScreen(g);

			drawSoftKeys(g);

			break;

		case 7:
			drawAboutScreen(g);

			drawSoftKeys(g);

			break;

		case 8:
			drawScoreScreen(g);

			drawSoftKeys(g);

			break;

		// The SMS prompt screens draw no soft key bar.
		case 777:
			g.setColor(0x78BAD8);
			g.fillRect(0, 0, 240, 285);
			g.setColor(0xFF0000);
			g.drawString("按#键可发送短信", 120, 102, Graphics.BOTTOM
					| Graphics.HCENTER);
			g.drawString("来增加您的关卡数.", 120, 122, Graphics.BOTTOM
					| Graphics.HCENTER);
			g.drawString("短信资费: 1元/条.", 120, 142, Graphics.BOTTOM
					| Graphics.HCENTER);
			g.drawString("按*键取消返回游戏", 120, 162, Graphics.BOTTOM
					| Graphics.HCENTER);
			break;

		case 778:
			g.setColor(0x78BAD8);
			g.fillRect(0, 0, 240, 285);
			g.setColor(0xFF0000);
			g.drawString("按#键可发送短信", 120, 102, Graphics.BOTTOM
					| Graphics.HCENTER);
			g.drawString("来增加您的生命.", 120, 122, Graphics.BOTTOM
					| Graphics.HCENTER);
			g.drawString("短信资费: 1元/条.", 120, 142, Graphics.BOTTOM
					| Graphics.HCENTER);
			g.drawString("按*键取消返回游戏", 120, 162, Graphics.BOTTOM
					| Graphics.HCENTER);
			break;

		default:
			break;
		}
	}

	private void drawBlackScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 285);
	}

	private void drawScoreScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 285);

		g.setFont(boldFont);
		g.setColor(0xFF0000);
		g.drawString("得分", (240 - font2.stringWidth("得分")) / 2, 20,
				Graphics.TOP | Graphics.HCENTER);

		g.setFont(font);
		g.setColor(0xFFFFFF);
		// highScores must hold at least 4 entries. The rows are 28 px apart starting at y 40.
		for (int i = 0; i < 4; i++) {
			g.drawString((i + 1) + ".", 16, 40 + i * 28, 0);
			g.drawString(highScores[i] + " " + "分", 32, 40 + i * 28, 0);
		}
	}

	private void drawAboutScreen(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 285);

		g.setFont(boldFont);
		g.setColor(0xFF0000);
		g.drawString("关于", (240 - font2.stringWidth("关于")) / 2, 20,
				Graphics.TOP | Graphics.HCENTER);

		g.setColor(0xFFFFFF);
		g.drawString(version, (240 - font2.stringWidth(version)) / 2,
				80, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * The bar fills from bottomY to the bottom of the screen. The right label is right-aligned by
	 * subtracting its width from 240. The clip is reset because callers such as drawHelpScreen
	 * leave a narrower one.
	 */
	private void drawSoftKeys(Graphics g) {
		g.setClip(0, 0, 240, 285);

		g.setColor(0x499090);
		g.fillRect(0, bottomY, 240, 285 - bottomY);

		g.setColor(0x000000);
		g.setFont(font);
		if (leftLabel != null) {
			g.drawString(leftLabel, 2, 285 - font2.getHeight(),
					Graphics.TOP | Graphics.LEFT);
		}
		if (bottomCaption != null) {
			g.drawString(bottomCaption, 240 - font2.stringWidth(bottomCaption),
					285 - font2.getHeight(), Graphics.TOP
							| Graphics.LEFT);
		}
	}

	private void drawHelpScreen(Graphics g) {
		// The scroll offset uses the same height + 1 step as drawTextLines, so helpScroll counts
		// in whole lines.
		int y = helpScroll * (font.getHeight() + 1);
		int lines = (bottomY - 20) / font.getHeight();

		g.setClip(0, 0, 240, 285);

		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 285);

		g.setFont(font);

		drawScrollBar(g, bottomY, 8, helpScroll, helpScroll + lines,
				menuItems.length, 0x000000, 0xC0C0C0, 0xFF);

		g.setColor(0xFF0000);
		g.drawString("帮助", (240 - font2.stringWidth("帮助")) / 2,
				4 - y, Graphics.TOP | Graphics.HCENTER);

		g.setColor(0xFFFFFF);
		// The help text is clipped to the left of x 166 and above the soft key bar.
		g.setClip(0, 0, 166, bottomY);
		drawTextLines(g, 0, bottomY, font, menuItems, 2, 20 - y,
				Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * Lines are spaced font height + 1 apart. Lines outside [top, bottom) are skipped but still
	 * move y forward, so a caller scrolls by passing a smaller starting y. Returns the y just
	 * below the last line. For example, with height 15 (step 16), start y -12 and top 0, the first
	 * line is skipped and the second is drawn at 4.
	 */
	public static int drawTextLines(Graphics graphics, int top, int bottom,
			Font font, String[] lines, int x, int y, int flags) {
		int charHeight = (font.getHeight() + 1);

		// only lines whose y lies in [top, bottom) are drawn
		for (int i = 0; i < lines.length; i++) {
			if (top <= y && y < bottom) {
				graphics.drawString(lines[i], x, y, flags);
			}
			y += charHeight;
		}

		return y;
	}

	/**
	 * total must be nonzero because it divides both ends of the thumb. The thumb covers
	 * height*first/total to height*last/total. For example, height 200, first 5, last 15 and total
	 * 40 give a top of 25 and a bottom of 75, so the thumb is filled 48 px tall starting at y 26.
	 */
	public void drawScrollBar(Graphics g, int height, int width, int first,
			int last, int total, int borderColor, int innerColor,
			int thumbColor) {
		int barHeight = height * first / total;

		// Clamped so the last page does not push the thumb past the bottom of the track.
		if (last > total) {
			last = total;
		}

		g.setColor(borderColor);
		g.fillRect(240 - width, 0, width, height);

		g.setColor(innerColor);
		g.fillRect(240 - width, 0 + 1, width - 2, height - 2);

		g.setColor(thumbColor);
		g.fillRect(240 - width, barHeight + 1, width - 2, height * last
				/ total - barHeight - 2);
	}

	private void drawOptionLabels(Graphics g) {
		if (dialogOpen) {
			drawMenu(g, difficultyLabels, difficultyCursor, 0, 2, 0xCFFFFF,
					0x404040, 0, 0xFFFFFF, 0, 0x80FFFF, -1);
		}

		if (helpOpen) {
			drawMenu(g, difficultyLabels, difficultySel, 0, 2, 0xCFFFFF,
					0x404040, 0, 0xFFFFFF, 0, 0x80FFFF, -1);
		}

		if (exitRequested) {
			// The number of selectable levels comes from saveData. If saveData[2] is nonzero it is
			// saveData[3] + 1, otherwise saveData[0] + 1. This count must not exceed
			// levelNames.length (4), and saveData needs at least 4 bytes.
			drawMenu(g, levelNames, cursorIndex, 0, (saveData[2] != 0) ? (saveData[3] + 1)
					: (saveData[0] + 1), 0xCFFFFF, 0x404040, 0, 0xFFFFFF, 0, 0x80FFFF, -1);
		}

		if (isReloading) {
			// soundOnItems is shown only when saveData[1] is exactly 1.
			drawMenu(g, (saveData[1] != 0x01) ? menuLabels : soundOnItems,
					difficulty, 0, 2, 0xCFFFFF, 0x404040, 0, 0xFFFFFF, 0,
					0x80FFFF, -1);
		}
	}

	/**
	 * Draws a menu anchored so its bottom edge sits on bottomY and it grows upward. The 7 extra
	 * pixels are the panel border: the text starts 3 px below the top and 4 px remain below it.
	 * firstIndex + visibleCount must not exceed items.length. selectedIndex must be a valid item
	 * index.
	 */
	protected void drawMenu(Graphics g, String[] items, int selectedIndex,
			int firstIndex, int visibleCount, int panelBorderColor, int panelInnerColor1,
			int panelInnerColor2, int panelInnerColor3, int textColor,
			int selectionRectColor, int selectionTextColor) {
		int menuHeight = visibleCount * font.getHeight() + 7;

		if (selectedIndex < firstIndex) {
			selectedIndex = firstIndex;
		}

		// shrink the menu to fit above the soft key bar and scroll to the selection
		if (menuHeight > bottomY) {
			// When the menu is too tall, fewer rows are shown and the window scrolls so the
			// selection becomes the last visible row. For example, with a font height of 20,
			// bottomY 100 and 5 items, the height would be 107. That gives 4 rows and a height of
			// 87, and with selection 4 the window starts at firstIndex 1.
			visibleCount = (bottomY - 7) / font.getHeight();
			menuHeight = visibleCount * font.getHeight() + 7;
			if (selectedIndex - firstIndex >= visibleCount) {
				firstIndex = selectedIndex - visibleCount + 1;
			}
		}

		drawPanel(g, bottomY, menuHeight, panelBorderColor, panelInnerColor1,
				panelInnerColor2, panelInnerColor3);

		g.setColor(selectionRectColor);
		g.fillRect(3, bottomY - menuHeight + 3 + font.getHeight()
				* (selectedIndex - firstIndex), 229, font.getHeight());

		g.setFont(font);
		g.setColor(textColor);
		int itemY = bottomY - menuHeight + 3;
		for (int index = firstIndex; index < firstIndex + visibleCount; index++) {
			g.drawString(items[index], 10, itemY, Graphics.TOP
					| Graphics.LEFT);
			itemY += font.getHeight();
		}

		// -1 turns off the second pass. Otherwise the selected item is drawn again in
		// panelBorderColor over the selection bar.
		if (selectionTextColor != -1) {
			g.setColor(panelBorderColor);
			g.drawString(items[selectedIndex], 10, bottomY - menuHeight + 3
					+ font.getHeight() * (selectedIndex - firstIndex), Graphics.TOP
					| Graphics.LEFT);
		}
	}

	/**
	 * These are nested rectangles, each inset from the last. The innermost starts 3 px in, which
	 * is where drawMenu places its text and selection bar. The bottomY parameter hides the field
	 * of the same name.
	 */
	public void drawPanel(Graphics g, int bottomY, int menuHeight,
			int outerColor, int shadowColor, int innerColor, int coreColor) {
		g.setClip(0, 0, 240, 285);
		g.setColor(outerColor);
		g.fillRect(0, bottomY - menuHeight, 240, menuHeight);
		g.setColor(shadowColor);
		g.fillRect(4, bottomY - menuHeight + 4, 234,
				menuHeight - 5);
		g.setColor(innerColor);
		g.fillRect(2, bottomY - menuHeight + 2, 234,
				menuHeight - 5);
		g.setColor(coreColor);
		g.fillRect(3, bottomY - menuHeight + 3, 230,
				menuHeight - 7);
	}

	private void drawDialogScreen(Graphics g) {
		g.setColor(0xFFFFFF);
		g.setFont(font);

		g.setClip(10, 18, 230, 243);

		if (bossPhase == 0) {
			// The dialog scrolls up one pixel per animTick. Only lines whose y falls in [20, 255)
			// are drawn.
			drawTextLines(g, 20, 255, font, dialogText, 11, 20
					- animTick, Graphics.TOP | Graphics.LEFT);
		} else {
			drawContinueScreen(g);
		}
	}

	private void drawContinueScreen(Graphics g) {
		if (animTick > 120) {
			g.drawImage(images[139], 23, 15, 0);
		}
		g.setFont(font);

		// text fades in and out over a 120-frame cycle
		int frameInCycle = animTick % 120;

		if (frameInCycle < 5) {
			g.setColor(0x000000);
		} else if (frameInCycle < 10) {
			g.setColor(0x444444);
		} else if (frameInCycle < 20) {
			g.setColor(0x888888);
		} else if (frameInCycle < 30) {
			g.setColor(0xCCCCCC);
		} else if (frameInCycle < 70) {
			g.setColor(0xFFFFFF);
		} else if (frameInCycle < 80) {
			g.setColor(0xCCCCCC);
		} else if (frameInCycle < 90) {
			g.setColor(0x888888);
		} else if (frameInCycle < 100) {
			g.setColor(0x444444);
		} else {
			g.setColor(0x000000);
		}

		// The text is shown before tick 100 and the continue prompt after tick 120, with nothing
		// in between. From tick 121 the prompt follows the same fade cycle, starting dark.
		if (animTick < 100) {
			drawTextLines(g, 40, 180, font, dialogText, 88, 60,
					Graphics.TOP | Graphics.HCENTER);
		} else if (animTick > 120) {
			g.drawString("继续......", (240 - font2.stringWidth("继续......")) / 2,
					170, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private void drawFooterText(Graphics g) {
		drawTopBorder(g);

		g.setColor(0xFFFFFF);
		g.setFont(largeFont);
		// Each dialogIndex step moves the text up by two line heights. Only lines whose y is in
		// [247, 265) are drawn.
		drawTextLines(g, 247, 265, largeFont, dialogText, 8,
				170 - (largeFont.getHeight() + 1) * dialogIndex * 2,
				Graphics.TOP | Graphics.LEFT);
	}

	private void drawTopBorder(Graphics g) {
		{
			drawClippedImage(g, 0, 236, images[72], 0, 0,
					33, 48);
		}
		{
			drawClippedImage(g, 24, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 37, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 50, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 64, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 77, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 90, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 103, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 116, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 129, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 142, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 155, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 168, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 181, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 194, 236, images[72], 15, 0,
					18, 48);
		}
		{
			drawClippedImage(g, 207, 236, images[72], 15, 0,
					33, 48);
		}

	}

	private void drawBorderFrame(Graphics g) {
		g.setColor(0x000000);
		g.setClip(0, 0, 240, 285);
		g.fillRect(0, 0, 240, 285);// clear screen
		// top left corner
		{
			drawClippedImage(g, 6, 6, images[72], 0, 0, 32,
					32);
		}
		// top line
		int borderTopY = 6;
		{
			drawClippedImage(g, 29, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 41, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 53, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 64, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 76, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 88, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 100, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 112, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 124, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 136, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 148, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 160, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 172, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 184, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		{
			drawClippedImage(g, 196, borderTopY, images[72],
					16, 0, 16, 4);
		} // fill top border line
		// top right corner
		{
			drawClippedImage(g, 203, 6, images[72], 16, 0,
					32, 32);
		}
		// left line
		{
			drawClippedImage(g, 6, 29, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 41, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 53, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 64, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 76, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 88, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 99, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 111, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 123, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 135, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 147, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 159, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 171, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 183, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 195, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 207, images[72], 0, 16, 4,
					16);
		} // fill left border line
		{
			drawClippedImage(g, 6, 219, images[72], 0, 16, 4,
					16);
		} // fill left border line
		// bottom left corner
		{
			drawClippedImage(g, 6, 231, images[72], 0, 16,
					32, 32);
		}
		// right line
		{
			drawClippedImage(g, 231, 29, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 41, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 53, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 64, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 76, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 88, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 100, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 111, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 123, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 135, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 147, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 159, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 171, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 183, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 195, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 207, images[72], 44, 16,
					4, 16);
		} // fill right border line
		{
			drawClippedImage(g, 231, 219, images[72], 44, 16,
					4, 16);
		} // fill right border line
		// bottom line
		int borderBottomY = 259;
		{
			drawClippedImage(g, 29, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 41, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 53, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 64, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 76, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 88, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 100, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 112, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 124, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 136, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 148, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 160, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 172, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 184, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		{
			drawClippedImage(g, 196, borderBottomY,
					images[72], 16, 44, 16, 4);
		} // fill bottom border line
		// bottom right corner
		{
			drawClippedImage(g, 203, 231, images[72], 16, 16,
					32, 32);
		}
	}

	private void drawSkipFrame(Graphics g) {
		g.setColor(0x000000);// set color to black
		g.setClip(0, 0, 240, 285);
		g.fillRect(0, 0, 240, 285);

		g.setColor(0xFFFFFF);// set color to white
		g.setClip(3, 3, 236, 281);
		g.drawLine(3, 3, 236, 3);
		g.drawLine(3, 3, 3, 281);
		g.drawLine(3, 281, 236, 281);
		g.drawLine(236, 3, 236, 281);

		g.drawLine(5, 5, 234, 5);
		g.drawLine(5, 5, 5, 279);
		g.drawLine(5, 279, 234, 279);
		g.drawLine(234, 5, 234, 279);

		// The hint blinks with an 8-frame period: 4 frames on, 4 frames off.
		if ((animTick / 4) % 2 == 0) {
			g.setClip(0, 0, 240, 285);
			g.drawString("略过: *", 14, 285 - font2.getHeight() - 6,
					0);
		}
	}

	private void drawSkipHint(Graphics g) {
		// A levelTables value of 0 puts image 70 at x 120 and a value of 1 puts image 69 at x 0,
		// both centered vertically. Any other value draws no image.
		if (levelTables[level - 1][dialogIndex] == 0) {
			g.drawImage(images[70], 120,
					(285 - images[70].getHeight()) / 2,
					0);
		} else if (levelTables[level - 1][dialogIndex] == 1) {
			g.drawImage(images[69], 0,
					(285 - images[69].getHeight()) / 2,
					0);
		}

		// Blinks on blinkTimer2 with the same 4-on, 4-off period.
		if ((blinkTimer2 / 4) % 2 == 0) {
			g.setColor(0xffffff);
			g.setClip(0, 0, 240, 285);
			g.drawString("略过: *", 6, 235 - font2.getHeight(), 0);
		}
	}

}
