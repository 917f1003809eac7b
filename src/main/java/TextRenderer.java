/*
 * Loads the game's string table and draws text on a MIDP Graphics: outlined text, fixed-width
 * wrapped blocks, bracket markup with colors and line breaks, sliding and scrolling text, and
 * bitmap digit strings. Every width comes from the single charWidth taken from TextMetrics in
 * initFonts, so initFonts must run before any drawing or measuring, and digits must be set before
 * numbers are drawn. Paging shares static state: beginScan finds where the first page ends,
 * scanNext moves scanPos to nextPageStart, and drawScannedMarkup draws from scanPos.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextRenderer implements Constants {
	private static String[] strings;
	private static int charWidth;
	public static int lineHeight;
	private static Font defaultFont;
	public static Font font;
	private static TextMetrics renderer;
	/**
	 * Fill for drawWrappedLines, starting as white (0xFFFFFF); setColorAndOutline replaces it.
	 */
	private static int color = 16777215;
	private static int outlineColor;
	/**
	 * Indexed by the digit after '[' in markup; an index past the end throws in drawMarkup but is
	 * only printed in drawScannedMarkup.
	 */
	private static int[] colorTable = new int[]{0, 16711680, 6526717, 16742957, 9515533, 196128, 16777215, 16776960, 8421496};
	static int carriedColor;
	private static int currentColor;
	private static int scanPos;
	/**
	 * Where the page after scanPos begins, or -1 when the current page runs to the end of the
	 * text.
	 */
	static int nextPageStart;
	/**
	 * Frame counter for drawScrolling, which adds one on each call.
	 */
	private static int scrollOffset;
	private static int slideOffset;
	private static int slideCount;
	/**
	 * Size of the last string measured by measureDigits, used only to offset anchored digits.
	 */
	private static int digitWidth;
	private static int digitHeight;
	public static Bitmap digits;

	/**
	 * Reads entry 0 of resource "/6": it skips a six-byte header, reads a signed short count, then
	 * reads that many modified UTF-8 strings. Any exception is swallowed, which can leave strings
	 * unset or only partly filled. ResourceUtil.close runs whether reading worked or not.
	 */
	public static void loadStrings() throws IOException {
		try {
			ResourceUtil.open("/6");
			byte[] data = ResourceUtil.readEntry(0);
			InputStream byteStream = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(byteStream);
			in.skip(6L);
			short count = in.readShort();
			strings = new String[count];
			for (int i = 0; i < count; ++i) {
				strings[i] = in.readUTF();
			}

			in.close();
			byteStream.close();
		} catch (Exception ignored) {
		}

		ResourceUtil.close();
	}

	public static int getLineHeight() {
		return lineHeight;
	}

	static void setDefaultStyle(Graphics g, int c) {
		g.setFont(font);
		g.setColor(c);
	}

	static void setStyle(Graphics g, Font f, int c) {
		g.setFont(f);
		g.setColor(c);
	}

	public static void initFonts() {
		renderer = new TextMetrics();
		defaultFont = font = Font.getFont(0, 0, 8);
		charWidth = TextMetrics.baseWidth;
		lineHeight = TextMetrics.baseWidth + 1;
	}

	/**
	 * Only the first match is replaced, and text comes back unchanged when search is absent; ("x
	 * pts", "x", "5") gives "5 pts".
	 */
	static String replaceFirst(String text, String search, String replacement) {
		int idx;
		if ((idx = text.indexOf(search)) >= 0) {
			text = text.substring(0, idx) + replacement
					+ text.substring(idx + search.length());
		}

		return text;
	}

	/**
	 * A vertical-center anchor (bit 2) becomes top (16) with y moved up half a line; lineHeight 9
	 * moves y up by 4.
	 */
	static void drawAligned(Graphics g, String text, int x, int y, int anchor) {
		if ((anchor & 2) != 0) {
			anchor = (anchor & -3) | 16;
			y -= lineHeight >> 1;
		}

		renderer.drawText(g, text, x, y, anchor);
	}

	static int drawTextBlock(Graphics g, String text, int x, int y, int anchor, int maxWidth) {
		return drawWrappedLines(g, text, 120, 160, anchor, maxWidth, 100);
	}

	/**
	 * color is read only by drawWrappedLines; outlineColor is read by drawWrappedLines and
	 * drawMarkup.
	 */
	static void setColorAndOutline(Graphics g, int fg, int outline) {
		color = fg;
		g.setColor(color);
		outlineColor = outline;
	}

	/**
	 * Cuts text into slices of maxWidth / charWidth characters with no word breaks, draws each one
	 * outlined, and returns the number of lines drawn; maxLines -1 means 100. For vertical
	 * centering, a first pass counts the lines so y can rise by half the block: 25 characters at
	 * 10 per line make 3 lines, and lineHeight 9 then moves y up by 13.
	 */
	static int drawWrappedLines(Graphics g, String text, int x, int y, int anchor, int maxWidth, int maxLines) {
		if (maxLines == -1) {
			maxLines = 100;
		}

		int len = text.length();
		int charIndex = 0;
		int charsPerLine;
		int sliceLength = charsPerLine = maxWidth / charWidth;
		if ((anchor & 2) != 0) {
			int lineCount = 0;
			for (int i = 0; i < maxLines; ++i) {
				if (charIndex >= len) {
					lineCount = i;
					break;
				}

				if (charIndex + charsPerLine >= len) {
					sliceLength = len - charIndex;
				}

				charIndex += sliceLength;
			}

			// When the text needs maxLines or more lines, the loop never reaches the end and the
			// count falls back to maxLines; empty text also ends up here.
			if (lineCount == 0) {
				lineCount = maxLines;
			}

			y -= lineHeight * lineCount / 2;
			anchor = (anchor & -3) | 16;
		}

		charIndex = 0;
		sliceLength = charsPerLine;

		int line;
		for (line = 0; line < maxLines && charIndex < len; ++line) {
			if (charIndex + charsPerLine >= len) {
				sliceLength = len - charIndex;
			}

			drawOutlined(g, text.substring(charIndex, charIndex + sliceLength),
					x, y + line * lineHeight, color, outlineColor, anchor);
			charIndex += sliceLength;
		}

		return line;
	}

	/**
	 * Turns a vertical center into top with y raised half a line, and a horizontal center into
	 * left with x moved back by half the markup-aware width. It then draws one line through
	 * drawMarkup with a 1000-pixel width limit.
	 */
	static int drawMarkupLine(Graphics g, String text, int x, int y, int anchor) {
		if ((anchor & 2) != 0) {
			y -= lineHeight / 2;
			anchor = (anchor & -3) | 16;
		}

		if ((anchor & 1) != 0) {
			x -= measureText(text) / 2;
			anchor = (anchor & -2) | 4;
		}

		return drawMarkup(g, text, x, y, anchor, 1000, 1, 0);
	}

	// Markup: "[n" starts a new line, "[<digit>" selects a color from colorTable, "]" resets it.
	static int drawMarkup(Graphics g, String text, int x, int y, int anchor, int maxWidth, int maxLines, int startPos) {
		// Draws each run of plain characters between marks outlined in g's current color, and
		// moves currentX on by the run's measured width. Wrapping counts every character at full
		// charWidth, although measureText counts ASCII at half width. Returns -1 at the end of the
		// text, the position of a '[' too near the end to parse, or the position reached after
		// maxLines lines. A markup color is still set on g when the method returns.
		if (text != null && !text.equals("")) {
			if (startPos < 0) {
				startPos = 0;
			}

			int start = startPos;
			int pos = start;
			int len = text.length();
			int lineWidth = 0;
			int line = 0;
			int currentX = x;

			while (line < maxLines) {
				boolean breakLine = false;
				for (; pos < len && text.charAt(pos) != '['
						&& text.charAt(pos) != ']'; ++pos) {
					if (lineWidth >= maxWidth - charWidth) {
						breakLine = true;
						break;
					}

					lineWidth += charWidth;
				}

				drawOutlined(g, text.substring(start, pos),
						currentX, y + line * lineHeight,
						g.getColor(), outlineColor, anchor);
				currentX += measureText(text.substring(start, pos));
				if (pos >= len) {
					return -1;
				}

				if (text.charAt(pos) == '[') {
					if (pos >= text.length() - 2) {
						return pos;
					}

					// A line-break mark takes three characters, '[', 'n' and the one after, so in
					// "ab[n]cd" drawing resumes at 'c' on the next row.
					if (text.charAt(pos + 1) == 'n') {
						lineWidth = 0;
						++line;
						currentX = x;
						pos += 3;
						start = pos;
						continue;
					}

					// Any other character after '[' is taken as a digit index, so "[2" selects
					// colorTable[2].
					g.setColor(colorTable[text.charAt(pos + 1) - 48]);
					pos += 2;
				} else if (text.charAt(pos) == ']') {
					// ']' puts the color back to white.
					g.setColor(16777215);
					++pos;
				}

				// An overflow starts the next row at x, beginning with the character that did not
				// fit.
				if (breakLine) {
					lineWidth = 0;
					++line;
					currentX = x;
				}

				start = pos;
			}

			return pos;
		}

		return -1;
	}

	// Returns the position where the next page of markup starts, or -1 at the end.
	private static int scanMarkup(String text, int maxWidth, int maxLines, int startPos) {
		// Repeats drawMarkup's line and width counting without drawing, so page ends match what
		// the drawing methods produce. startPos follows the start of the latest run; a '[' too
		// close to the end stops the scan at that run's start.
		int pos = startPos;
		int len = text.length();
		int line = 0;
		int lineWidth = 0;

		while (line < maxLines) {
			boolean breakLine = false;
			for (; pos < len && text.charAt(pos) != '['
					&& text.charAt(pos) != ']'; ++pos) {
				if (lineWidth >= maxWidth - charWidth) {
					breakLine = true;
					break;
				}

				lineWidth += charWidth;
			}

			if (pos >= len) {
				return -1;
			}

			if (text.charAt(pos) == '[') {
				if (pos >= text.length() - 2) {
					break;
				}

				if (text.charAt(pos + 1) == 'n') {
					lineWidth = 0;
					++line;
					pos += 3;
					startPos = pos;
					continue;
				}

				pos += 2;
			} else if (text.charAt(pos) == ']') {
				++pos;
			}

			if (breakLine) {
				lineWidth = 0;
				++line;
			}

			startPos = pos;
		}

		return startPos;
	}

	static int drawScannedMarkup(Graphics g, String text, int x, int y, int fillColor, int outlineColor, int anchor, int maxWidth, int maxLines) {
		// Draws from scanPos with a white fill, takes g's current color as the outline, always
		// anchors top-left (20) and skips empty runs. Unlike drawMarkup, ']' sets black (0) and
		// clears currentColor to -1. Returns -1 at the end of the text, one before a '[' that is
		// too near the end, or the position after maxLines lines.
		if (text != null && !text.equals("")) {
			int start;
			int pos = start = scanPos;
			int len = text.length();
			int lineWidth = 0;
			int line = 0;
			int currentX = x;

			while (line < maxLines) {
				boolean breakLine = false;
				for (; pos < len && text.charAt(pos) != '['
						&& text.charAt(pos) != ']'; ++pos) {
					if (lineWidth >= maxWidth - charWidth) {
						breakLine = true;
						break;
					}

					lineWidth += charWidth;
				}

				if (pos > start) {
					drawOutlined(g, text.substring(start, pos), currentX,
							y + line * lineHeight, 16777215, g.getColor(), 20);
				}

				currentX += measureText(text.substring(start, pos));
				if (pos >= len) {
					return -1;
				}

				if (text.charAt(pos) == '[') {
					if (pos >= text.length() - 2) {
						return pos - 1;
					}

					if (text.charAt(pos + 1) == 'n') {
						pos += 3;
						lineWidth = 0;
						++line;
						currentX = x;
					} else {
						int index;
						if ((index = text.charAt(pos + 1) - 48) >= colorTable.length) {
							System.out.println("String error!!!" + text);
						} else {
							// currentColor holds the open markup color so scanNext can carry it
							// into carriedColor.
							currentColor = colorTable[index];
							g.setColor(currentColor);
						}

						pos += 2;
					}
				} else if (text.charAt(pos) == ']') {
					g.setColor(0);
					currentColor = -1;
					++pos;
				}

				if (breakLine) {
					lineWidth = 0;
					++line;
					currentX = x;
				}

				start = pos;
			}

			return pos;
		}

		return -1;
	}

	static void drawSlidingText(Graphics g, String text, int x, int y, int width, int boxWidth, int padding, int margin, boolean center) {
		// Draws in a strip 20 pixels high. Text that fits is centered in width. Longer text stays
		// still for 20 calls, then moves left one pixel per call until it has shifted by its width
		// plus 20; then offset and count reset and the cycle starts again. The slide state is
		// static and shared by all callers. At the end the clip is set to the full 240 by 320
		// area, not to the caller's clip.
		g.setClip(x, y, width, 20);
		int strWidth = measureText(text);
		if (width < strWidth) {
			if (slideCount < 20) {
				drawMarkup(g, text, x, y, 20, 10000, 100, -1);
				++slideCount;
			} else {
				if (-slideOffset < measureText(text) + 20) {
					--slideOffset;
				} else {
					slideOffset = 0;
					slideCount = 0;
				}

				drawMarkup(g, text, x + slideOffset, y, 20, 10000, 100, -1);
			}
		} else {
			drawMarkup(g, text, x + width / 2 - strWidth / 2, y, 20, 10000, 100, -1);
		}

		g.setClip(0, 0, 240, 320);
	}

	static void resetScan(int startColor) {
		carriedColor = 0;
		currentColor = -1;
	}

	static void beginScan(String text, int maxWidth, int maxLines) {
		scanPos = 0;
		// Starts paging at position 0 and records where the second page begins.
		nextPageStart = scanMarkup(text, maxWidth, maxLines, scanPos);
	}

	static boolean scanNext(String text, int maxWidth, int maxLines) {
		// Returns true when no further page exists. Otherwise it moves scanPos to the next page,
		// finds the page after that, and keeps any open markup color in carriedColor.
		if (nextPageStart == -1) {
			return true;
		} else {
			scanPos = nextPageStart;
			nextPageStart = scanMarkup(text, maxWidth, maxLines, scanPos);
			if (currentColor != -1) {
				carriedColor = currentColor;
			}

			return false;
		}
	}

	/**
	 * True only for ASCII letters and digits.
	 */
	private static boolean isAlphaNumeric(char c) {
		return (c < '0' || c > '9') && (c < 'a' || c > 'z') && (c < 'A' || c > 'Z')
				? false
				: true;
	}

	/**
	 * Counts charWidth per character and returns -1 if the whole text fits in maxWidth. At the
	 * first overflowing index i, a non-alphanumeric character breaks right there, while inside a
	 * word the break moves back to just after the previous non-alphanumeric one. With charWidth 6,
	 * maxWidth 30 and "ab cdef", the overflow is at 'd' (4), the scan steps back to the space, and
	 * the break is 3.
	 */
	private static int findBreak(String text, int startPos, int maxWidth) {
		if (text == null) {
			return -1;
		} else {
			char c = 0;
			int wrapIdx = 0;

			for (int i = 0; i < text.length(); ++i) {
				c = text.charAt(i);
				wrapIdx += charWidth;
				if (wrapIdx >= maxWidth) {
					wrapIdx = i;
					c = text.charAt(i);
					if (isAlphaNumeric(c)) {
						--wrapIdx;

						for (c = text.charAt(wrapIdx); isAlphaNumeric(c); c = text.charAt(wrapIdx)) {
							// A word that starts the text breaks where it overflows.
							if (--wrapIdx < 0) {
								return i;
							}
						}

						return wrapIdx + 1;
					}

					return wrapIdx;
				}
			}

			return -1;
		}
	}

	static void resetScroll() {
		scrollOffset = 0;
		resetSlide();
	}

	static void drawScrolling(Graphics g, String text, int x, int y, int width, int height, int anchor) {
		// Counts wrapped lines and adds one spare. Scrolling happens only when that total height
		// reaches the box height; the text then rises one pixel per call with a period of
		// totalHeight. The first 15 frames of each period draw unshifted: with totalHeight 90,
		// scrollOffset 100 leaves 10 and draws at y, while 120 leaves 30 and draws 15 above y.
		int scroll = scrollOffset;
		String rest = text;
		int lineCount = 0;

		// Count the wrapped lines to know the total text height.
		while (rest.length() > 0) {
			int breakIdx = findBreak(rest, 0, width);
			// Each break found adds one line; the last piece that fits is counted once the inner
			// loop ends, and empty text counts no lines.
			while (breakIdx > 0) {
				String firstPart = rest.substring(0, breakIdx);
				rest = rest.substring(breakIdx, rest.length());
				breakIdx = findBreak(rest, 0, width);
				++lineCount;
			}

			rest = "";
			++lineCount;
		}

		int lineTotal = lineCount + 1;
		int totalHeight = lineTotal * lineHeight;
		if ((anchor & 2) != 0) {
			y -= height / 2;
			anchor = (anchor & -3) | 16;
		}

		// The clip reaches 10 pixels past each side of the box. Horizontal centering becomes left
		// without moving x.
		g.setClip(x - 10, y, width + 20, height);
		if ((anchor & 1) != 0) {
			anchor = (anchor & -2) | 4;
		}

		if (totalHeight >= height) {
			if (scroll % totalHeight < 15) {
				drawMarkup(g, text, x, y, anchor, width, 100, -1);
			} else {
				drawMarkup(g, text, x, y - scroll % totalHeight + 15, anchor,
						width, 100, -1);
			}
		} else {
			drawMarkup(g, text, x, y, anchor, width, 100, -1);
		}

		g.setClip(0, 0, 240, 320);
		++scrollOffset;
	}

	/**
	 * Paints the outline one pixel down, right and down-right, then the fill on top, and restores
	 * the caller's color on g.
	 */
	static void drawOutlined(Graphics g, String text, int x, int y, int fillColor, int outlineColor, int anchor) {
		int savedColor = g.getColor();
		g.setColor(outlineColor);
		drawAligned(g, text, x, y + 1, anchor);
		drawAligned(g, text, x + 1, y, anchor);
		drawAligned(g, text, x + 1, y + 1, anchor);
		g.setColor(fillColor);
		drawAligned(g, text, x, y, anchor);
		g.setColor(savedColor);
	}

	/**
	 * Needs strings filled by loadStrings, and index within the loaded count.
	 */
	static String getString(int index) {
		return strings[index];
	}

	// Markup characters take no width; ASCII counts as half a character.
	private static int measureText(String text) {
		// '[' also skips the character after it, so "[2ab" counts only the two ASCII letters, 8
		// when charWidth is 8.
		int totalWidth = 0;

		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			if (c == '[') {
				++i;
			} else if (c != ']') {
				totalWidth += c < '\u0080' ? charWidth / 2 : charWidth;
			}
		}

		return totalWidth;
	}

	public static String replaceMarker(String template, String var) {
		// Puts var in place of the first 'x' in the template.
		return replaceFirst(template, "x", var);
	}

	static void resetSlide() {
		slideOffset = 0;
		slideCount = 0;
	}

	static void drawTime(Graphics g, int time, int x, int y) {
		// Treats time as seconds and shows minutes and seconds, each padded to two digits in
		// layout 2; minutes wrap every hour, so 3725 shows 02:05.
		int min = time % 3600 / 60;
		int sec = time % 60;
		drawNumber(g, min, 100, 300, 0, 2, 2);
		drawDigits(g, ":", 116, 300, 0, 2, -1);
		drawNumber(g, sec, 124, 300, 0, 2, 2);
	}

	public static void drawNumber(Graphics g, int value, int x, int y, int anchor, int layoutType, int padTo) {
		drawDigits(g, value + "", x, y, anchor, layoutType, padTo);
	}

	private static void drawDigits(Graphics g, String str, int x, int y, int anchor, int layoutType, int padTo) {
		// Left-pads with zeros up to padTo and draws one digits frame per character. Each step
		// advances by the width of the module that the frame's first entry names, plus the
		// layout's spacing. An unknown layoutType leaves every layout value at zero.
		int startX = x;
		int startY = y;

		while (str.length() < padTo) {
			str = "0" + str;
		}

		// layout: first glyph, glyph width, glyph height, extra spacing
		int[] layout = new int[4];
		if (layoutType == 0) {
			layout[0] = 24;
			layout[1] = 16;
			layout[2] = 16;
			layout[3] = 0;
		} else if (layoutType == 1) {
			layout[0] = 10;
			layout[1] = 8;
			layout[2] = 8;
			layout[3] = -1;
		} else if (layoutType == 2) {
			layout[0] = 38;
			layout[1] = 8;
			layout[2] = 8;
			layout[3] = 0;
		} else if (layoutType == 3) {
			layout[0] = 0;
			layout[1] = 22;
			layout[2] = 27;
			layout[3] = 0;
		} else if (layoutType == 4) {
			layout[0] = 121;
			layout[1] = 7;
			layout[2] = 9;
			layout[3] = 4;
		} else if (layoutType == 5) {
			layout[0] = 131;
			layout[1] = 10;
			layout[2] = 15;
			layout[3] = 0;
		}

		// Bits 1, 2, 8 and 32 (horizontal center, vertical center, right, bottom) need the
		// string's size, so it is measured only then. Right and bottom shift by the full size,
		// centers by half.
		if ((anchor & 43) != 0) {
			measureDigits(str, layout);
			if ((anchor & 8) != 0) {
				startX -= digitWidth;
			} else if ((anchor & 1) != 0) {
				startX -= digitWidth >> 1;
			}

			if ((anchor & 32) != 0) {
				startY -= digitHeight;
			} else if ((anchor & 2) != 0) {
				startY -= digitHeight >> 1;
			}
		}

		x = startX;
		y = startY;
		char c = 0;

		for (int i = 0; i < str.length(); ++i) {
			c = str.charAt(i);
			// Digits map to layout[0] plus their value, and '+', '-', '/', ':' and '%' to offsets
			// 10 to 14; in layout 2, '7' is frame 45 and ':' is frame 51.
			int digit = c - 48 + layout[0];
			if (c == '/') {
				digit = layout[0] + 12;
			} else if (c == '+') {
				digit = layout[0] + 10;
			} else if (c == '-') {
				digit = layout[0] + 11;
			} else if (c == ':') {
				digit = layout[0] + 13;
			} else if (c == '%') {
				digit = layout[0] + 14;
			}

			int idx = digits.frameStart[digit] << 2;
			int off = digits.frameModules[idx] & 255;
			digits.drawGlyph(g, digit, x, y, 0, 0, 0);
			x += (digits.moduleWidths[off] & 255) + layout[3];
		}

	}

	private static void measureDigits(String str, int[] layout) {
		// Adds up the same advances drawDigits uses, so the anchor offset matches what gets drawn;
		// the height is the layout's fixed glyph height.
		digitWidth = 0;
		digitHeight = layout[2];
		char c = 0;
		int totalWidth = 0;

		for (int i = 0; i < str.length(); ++i) {
			c = str.charAt(i);
			int digit = c - 48 + layout[0];
			if (c == '/') {
				digit = layout[0] + 12;
			} else if (c == '+') {
				digit = layout[0] + 10;
			} else if (c == '-') {
				digit = layout[0] + 11;
			} else if (c == ':') {
				digit = layout[0] + 13;
			} else if (c == '%') {
				digit = layout[0] + 14;
			}

			int idx = digits.frameStart[digit] << 2;
			int off = digits.frameModules[idx] & 255;
			totalWidth += (digits.moduleWidths[off] & 255) + layout[3];
		}

		if (totalWidth > digitWidth) {
			digitWidth = totalWidth;
		}

	}
}
