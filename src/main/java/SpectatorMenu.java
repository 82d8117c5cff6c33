/*
 * Runs spectator mode: a setup menu before the match, then the controls and status line used while
 * the bots play. paintMenu lays out six rows and stores each row's top in rowTops, which
 * handlePointer uses for hit tests, so a paint must come before pointer input. Key and pointer
 * input change the static choices through adjustOption, and startMatch passes them to MatchDraft.
 * During the match, handleCommand maps digits and keys to camera, pause and speed changes, and
 * paintHeader shows the result.
 */
import javax.microedition.lcdui.Graphics;

final class SpectatorMenu
{

	/**
	 * formatChoice indexes matchFormats (0..2). The level fields index OptionsMenu.aiLevelNames
	 * and the difficulty fields index difficultyNames, each kept in 0..3.
	 */
	private static int formatChoice = 2;
	static int blueLevel = 2;
	static int redLevel = 2;
	static int blueDifficulty = 2;
	static int redDifficulty = 2;

	private static String[] matchFormats =
	{
		"1 đấu 1", "3 đấu 3", "5 đấu 5"
	};

	private static String[] difficultyNames =
	{
		"Dễ", "Thường", "Khó", "Chuyên gia"
	};

	private static int selectedRow;
	/**
	 * Filled by paintMenu, with one entry per row of menuLabels.
	 */
	private static int[] rowTops = new int[6];
	private static int rowHeight;
	private static int buttonLeft;
	private static int buttonWidth;
	private static int buttonHeight;

	private static String[] menuLabels =
	{
		"Bản đồ",
		"Đội xanh: kiểu chơi",
		"Đội xanh: độ khó",
		"Đội đỏ: kiểu chơi",
		"Đội đỏ: độ khó",
		"BẮT ĐẦU XEM"
	};

	static void resetSelection()
	{
		selectedRow = 0;
	}

	private static void adjustOption(int row, int direction)
	{
		switch (row)
		{
			case 0:
				// Adding the count before % keeps a step below 0 in range: formatChoice 0 with
				// direction -1 gives (0 - 1 + 3) % 3 = 2. Row 5, the start button, has no option
				// to change.
				formatChoice = (formatChoice + direction + 3) % 3;
				return;
			case 1:
				blueLevel = (blueLevel + direction + 4) % 4;
				return;
			case 2:
				blueDifficulty = (blueDifficulty + direction + 4) % 4;
				return;
			case 3:
				redLevel = (redLevel + direction + 4) % 4;
				return;
			case 4:
				redDifficulty = (redDifficulty + direction + 4) % 4;
				return;
			default:
				return;
		}
	}

	static void paintMenu(Graphics g)
	{
		int top = Dialog.drawHeader(g, "CHẾ ĐỘ KHÁN GIẢ");
		int width = GameCanvas.screenWidth;
		int height = GameCanvas.screenHeight;

		// A short text explains the mode: the bots play on their own and the match is watched
		// with the free camera or from each champion.
		GameCanvas.setCurrentFont(GameCanvas.smallFont);
		String[] intro = GameCanvas.wrapText(GameCanvas.localize("Hai đội máy tự đấu. Bạn xem bằng camera tự do hoặc góc nhìn từng tướng."), width - 16);
		// At most two intro lines are drawn, and top moves down by the lines drawn plus 4 px.
		for (int i = 0; i < intro.length && i < 2; i++)
		{
			GameCanvas.drawShadowText(g, intro[i], 8, top + i * GameCanvas.smallLineHeight, Graphics.LEFT | Graphics.TOP, 0xA0B0D8);
		}
		top += Math.min(2, intro.length) * GameCanvas.smallLineHeight + 4;

		// The rows share the space between the intro and the footer; their height is capped so
		// that the list does not overlap the soft buttons at the bottom.
		rowHeight = Math.min(GameCanvas.smallLineHeight + 10,
			(height - top - GameCanvas.smallLineHeight - 8) / menuLabels.length);
		// Example: with smallLineHeight 16, height 320 and top 100, rowHeight = min(26, 196 / 6 =
		// 32) = 26 px per row.
		for (int row = 0; row < menuLabels.length; row++)
		{
			int y = top + row * rowHeight;
			rowTops[row] = y;
			boolean selected = row == selectedRow;
			if (row == 5)
			{
				// a large start button
				buttonWidth = 140;
				buttonHeight = rowHeight - 2;
				buttonLeft = (width - buttonWidth) / 2;
				GameCanvas.fillGradient(g, buttonLeft, y, buttonWidth, buttonHeight,
					0xF0C060, 0xA07020);
				g.setColor(selected ? 0xFFFFFF : 0xFFF0C0);
				g.drawRect(buttonLeft, y, buttonWidth - 1, buttonHeight - 1);
				GameCanvas.setCurrentFont(GameCanvas.mediumFont);
				GameCanvas.drawShadowText(g, menuLabels[row], width / 2,
					y + (buttonHeight - GameCanvas.mediumLineHeight) / 2,
					Graphics.HCENTER | Graphics.TOP, 0x2A1800);
				GameCanvas.setCurrentFont(GameCanvas.smallFont);
				if (selected)
				{
					GameCanvas.drawSelectionGlow(g, buttonLeft, y, buttonWidth, buttonHeight);
				}
			}
			else
			{
				// The blue-team rows (1, 2) are blue, the red-team rows (3, 4) are red, and the
				// format row is white.
				int labelColor = row == 1 || row == 2 ? 0x80B0FF : (row >= 3 ? 0xFF9090 : 0xFFFFFF);
				g.setColor(selected ? 0x2A3A78 : 0x141A34);
				g.fillRect(6, y, width - 12, rowHeight - 2);
				g.setColor(selected ? 0xFFE060 : 0x3A4470);
				g.drawRect(6, y, width - 13, rowHeight - 3);
				GameCanvas.drawShadowText(g, menuLabels[row], 12, y + (rowHeight - 2 - GameCanvas.smallLineHeight) / 2,
					Graphics.LEFT | Graphics.TOP, labelColor);
				String value = "";
				switch (row)
				{
					case 0:
						value = matchFormats[formatChoice];
						break;
					case 1:
						value = OptionsMenu.aiLevelNames[blueLevel];
						break;
					case 2:
						value = difficultyNames[blueDifficulty];
						break;
					case 3:
						value = OptionsMenu.aiLevelNames[redLevel];
						break;
					case 4:
						value = difficultyNames[redDifficulty];
						break;
				}
				value = new StringBuffer("< ").append(value).append(" >").toString();
				GameCanvas.drawShadowText(g, value, width - 12, y + (rowHeight - 2 - GameCanvas.smallLineHeight) / 2,
					Graphics.RIGHT | Graphics.TOP, 0xFFE080);
			}
		}

		Dialog.drawFooter(g, "Bắt đầu", "Quay lại");
	}

	static void handleKey(int key)
	{
		// 7: back to screen 1
		if (key == 7)
		{
			SoundManager.playSound(0);
			GameCanvas.setScreen(1);
			return;
		}
		// Keys 1 and 2 move the selection up and down with wrap-around; keys 3 and 4 step the
		// row's option down and up.
		if (key == 1)
		{
			selectedRow = (selectedRow + menuLabels.length - 1) % menuLabels.length;
		}
		else if (key == 2)
		{
			selectedRow = (selectedRow + 1) % menuLabels.length;
		}
		else if (key == 3 || key == 4)
		{
			adjustOption(selectedRow, key == 3 ? -1 : 1);
		}
		else if (key != 6 && (key != 5 || selectedRow != menuLabels.length - 1))
		{
			// This branch takes every key except 6, and except 5 on the last row; those two start
			// the match below. Key 5 on any other row steps the option up, and other keys return
			// without a sound.
			if (key == 5)
			{
				adjustOption(selectedRow, 1);
			}
			else
			{
				return;
			}
		}
		else
		{
			startMatch();
			return;
		}
		SoundManager.playSound(0);
	}

	static void handlePointer(int x, int y)
	{
		// The bottom strip, one small line plus 4 px tall, acts as the footer. Its left half
		// starts the match, and its right half goes back to screen 1 without a sound.
		if (y > GameCanvas.screenHeight - GameCanvas.smallLineHeight - 4)
		{
			if (x < GameCanvas.screenWidth / 2)
			{
				startMatch();
			}
			else
			{
				GameCanvas.setScreen(1);
			}
			return;
		}
		for (int row = 0; row < menuLabels.length; row++)
		{
			if (y >= rowTops[row] && y < rowTops[row] + rowHeight)
			{
				selectedRow = row;
				if (row == menuLabels.length - 1)
				{
					startMatch();
				}
				else
				{
					// Tapping a row's left half steps its option down and its right half steps it
					// up. Taps between rows or below the last row do nothing.
					adjustOption(row, x < GameCanvas.screenWidth / 2 ? -1 : 1);
				}
				SoundManager.playSound(0);
				return;
			}
		}
	}

	private static void startMatch()
	{
		SoundManager.playSound(0);
		Dialog.clearCache();
		MatchDraft.modeListIndex = 11;
		MatchDraft.gameMode = 10;
		// Maps formatChoice 0, 1, 2 (1v1, 3v3, 5v5) to the values 2, 1, 0.
		MatchDraft.initMatch(formatChoice == 0 ? 2 : (formatChoice == 1 ? 1 : 0), blueDifficulty);
	}


	static boolean freeCamera;
	static int speedLevel = 1;
	private static int cameraIndex;
	static final int[] speedOptions =
	{
		1, 2, 4
	};

	static void resetCamera()
	{
		freeCamera = false;
		speedLevel = 1;
		cameraIndex = 0;
	}

	private static void cycleCamera(int direction)
	{
		int n = CameraManager.heroCount;
		// heroCount must be positive. The index wraps as in adjustOption, so index 0 with -1 goes
		// to heroCount - 1. Choosing a hero leaves the free camera and posts the new view in the
		// news feed in team color.
		cameraIndex = (
			cameraIndex + direction + n) % n;
		CameraManager.localPlayer = CameraManager.heroes[cameraIndex];
		freeCamera = false;
		CameraManager.addNewsLine(new StringBuffer("Góc nhìn: ").append(GameData.heroNames[CameraManager.localPlayer.classIndex])
			.append(" (").append(CameraManager.localPlayer.team == 0 ? "đội xanh" : "đội đỏ").append(")").toString(),
			CameraManager.localPlayer.team == 0 ? 0x80B0FF : 0xFF9090);
	}

	/**
	 * Returns true when the key or digit is used here, and false to let the caller handle it.
	 * Digits are checked before keys, so both digit 5 and key 5 toggle the pause.
	 */
	static boolean handleCommand(int key, int digit)
	{
		// 1/3: switch the point of view between the champions
		if (digit == 1)
		{
			cycleCamera(-1);
			return true;
		}
		if (digit == 3)
		{
			cycleCamera(1);
			return true;
		}
		// 0: toggle between the free camera and following the current champion
		if (digit == 0)
		{
			freeCamera = !freeCamera;
			GameCanvas.showToast(freeCamera
				? "Camera tự do: phím điều hướng để đi"
				: new StringBuffer("Bám theo ").append(GameData.heroNames[CameraManager.localPlayer.classIndex]).toString());
			return true;
		}
		// 5: pause/resume the simulation
		if (digit == 5 || key == 5)
		{
			CameraManager.paused = !CameraManager.paused;
			CameraManager.lastFrameTime = GameCanvas.frameTime;
			return true;
		}
		// 7/9: game speed (1x/2x/4x)
		if (digit == 7)
		{
			// Speed steps clamp instead of wrapping: 7 stops at 1x, and 9 stops at 4x (speedLevel
			// 3).
			speedLevel = Math.max(1, speedLevel - 1);
			return true;
		}
		if (digit == 9)
		{
			// speedLevel is 1-based, from 1 to speedOptions.length, and paintHeader reads
			// speedOptions[speedLevel - 1].
			speedLevel = Math.min(speedOptions.length, speedLevel + 1);
			return true;
		}
		// moving with the arrows switches to the free camera by itself
		if (key == 1 || key == 2 || key == 3 || key == 4)
		{
			// The arrow key is consumed whether or not the camera was already free; this method
			// does not move the camera itself.
			if (!freeCamera)
			{
				freeCamera = true;
			}
			return true;
		}
		return false;
	}

	static void paintHeader(Graphics g, int baseY)
	{
		int width = GameCanvas.screenWidth;
		// The pause marker shows only when CameraManager.overlayMode is 0, and a hero is named
		// only when the camera follows one.
		String text = new StringBuffer("KHÁN GIẢ ").append(speedOptions[speedLevel - 1]).append("x")
			.append(CameraManager.paused && CameraManager.overlayMode == 0 ? " • DỪNG" : "")
			.append(" • ").append(freeCamera ? "camera tự do" : GameData.heroNames[CameraManager.localPlayer.classIndex])
			.append(" • 1/3 tướng • 0 bám/tự do • 7/9 tốc độ")
			.toString();
		GameCanvas.setCurrentFont(GameCanvas.smallFont);
		g.setColor(0);
		// A black strip one small line plus 2 px tall is drawn just above baseY, and the text is
		// cut to fit width - 6.
		g.fillRect(0, baseY - GameCanvas.smallLineHeight - 2, width, GameCanvas.smallLineHeight + 2);
		GameCanvas.drawShadowText(g, GameCanvas.truncateText(text, width - 6), width / 2, baseY - GameCanvas.smallLineHeight - 1,
			Graphics.HCENTER | Graphics.TOP, 0xFFE080);
	}
}
