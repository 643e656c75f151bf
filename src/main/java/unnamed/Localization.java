/*
 * Keeps language and purchase options read from application properties. detectLanguage sets one
 * bit in langMask for each listed language found in the property, and isLangSet reads those bits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Localization {

	/**
	 * Draws black copies one pixel left, right, up and down, then color1 on top, giving an
	 * outlined look.
	 */
	public static final void drawOutlinedText(Graphics g, String text, int x, int y,
		int anchor, int color1, int color2) {
		g.setColor(0);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.setColor(color1);
		g.drawString(text, x, y, anchor);
	}

	private static int langMask = 0;

	private static boolean initialized = false;
	private static boolean menuEnabled = false;
	private static boolean exitEnabled = false;
	private static String demoCode = null;

	public static final String[] LANGUAGES =
		new String[] {
		"en-GB", "fr-FR", "it-IT", "de-DE", "es-ES", "cs-CZ"
	};

	public static final boolean isLangSet(int x) {
		if ((langMask & (1 << x)) != 0) {
			return true;
		}
		return false;
	}

	public static final boolean isTrialLocked() {
		return false;
	}

	public static final boolean isBuyLocked() {
		return false;
	}

	/**
	 * Returns a language index only when exactly one language matched. With several matches, their
	 * bits are set and -1 is returned. With none, every bit is set.
	 */
	public static final int detectLanguage() {
		int langCount = LANGUAGES.length;
		String line;
		int detected = -1;
		int count = 0;
		if ((line = GameController
				.getAppProperty2("HO-LangList")) != null) {
			for (int i = 0; i < langCount; ++i) {
				if (line.indexOf(LANGUAGES[i]) >= 0
						|| (LANGUAGES[i]
						.compareTo("en-GB") == 0 && line.indexOf("en-US") >= 0)
						|| (LANGUAGES[i]
						.compareTo("en-US") == 0 && line.indexOf("en-GB") >= 0)) {
					langMask |= (1 << i);
					detected = i;
					++count;
				}
			}
		}
		if (count == 1) {
			return detected;
		} else if (count == 0) {
			for (int i = 0; i < langCount; ++i) {
				langMask |= (1 << i);
			}
		}
		return -1;
	}

	public static final void loadBuyOptions() {
		String line;
		// The initialized flag makes the property read happen at most once.
		if (!initialized) {
			if ((line = GameController
					.getAppProperty2("HO-BuySetup")) != null) {
				menuEnabled = line.indexOf("menu") != -1;
				exitEnabled = line.indexOf("exit") != -1;
			}
			initialized = true;
		}
	}


	public static final void checkDemoId(String guid) {
	 String code;
	 if ((code = "" + GameController.getAppProperty2("HO-Demo")) != null && code.length() > 0) {
		 // the comparison result is not used
		 code.compareTo(guid);
	 }
 }
}
