/*
 * Keeps one static on-screen panel showing a wrapped text, a selectable list or a menu, which
 * paint draws until close or dispose. Margins, colours and top are set beforehand through the
 * setters, since the show calls take only position, font, main colour and scroll. showList and
 * showMenu build on showText, then change the colour of unselected items and the selection.
 * handleInput and scrollTo rely on visibleLines, which needs the font set by a show call.
 */
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextPanel {
	public static boolean cjkMode;   // 中文: a line may break between any two characters
	static int marginX;
	static int marginY;
	static int textColor;
	static int borderColor;
	static int highlightColor;
	static int accentColor;
	static String[] lines;           // null = no content
	static boolean visible;
	static int x;
	static int y;
	static int width;
	static int height;
	static int spacing;              // pixels between lines
	static int top;                  // pixels above the first line
	static Font font;
	static int color;                // the text, or the selected item of a list
	static int otherColor;           // the other items of a list
	static boolean framed;
	static int selected = -1;        // -1 = a text without selection
	static int itemCount;
	static int scroll;               // first line shown

	public static void setMargins(int mx, int my) {
		marginX = mx;
		marginY = my;
	}

	public static void setTextColor(int r, int g, int b) {
		textColor = r << 16 | g << 8 | b;
	}

	public static void setBorderColor(int r, int g, int b) {
		borderColor = r << 16 | g << 8 | b;
	}

	public static void setHighlightColor(int r, int g, int b) {
		highlightColor = r << 16 | g << 8 | b;
	}

	public static void setAccentColor(int r, int g, int b) {
		accentColor = r << 16 | g << 8 | b;
	}

	public static void setTop(int t) {
		top = t;
	}

	public static void setItemCount(int n) {
		itemCount = n;
	}

	public static void setSelected(int i) {
		selected = i;
	}

	public static int getSelected() {
		return selected;
	}

	// Lines that fit the width; '=' breaks a line.
	public static String[] wrap(String text, int w, Font f) {
		// Measures the line after each character; on overflow it ends before that character, or at
		// the last space, which is dropped. E.g. "ab cd" with room for four characters: 'd'
		// overflows, "ab" is emitted, "cd" follows.
		Vector out = new Vector();
		int max = w - 2 * marginX;
		int start = 0;
		int space = -1;   // last space of the current line
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			// '=' forces a break and is not drawn.
			if (c == '=') {
				out.addElement(text.substring(start, i));
				start = i + 1;
				space = -1;
				continue;
			}
			if (c == ' ') {
				space = i;
			}
			if (f.substringWidth(text, start, i + 1 - start) > max) {
				// In CJK mode, or with no space on the line, the overflowing character starts the
				// next line.
				if (cjkMode || space < 0) {
					out.addElement(text.substring(start, i));
					start = i;
				} else {
					out.addElement(text.substring(start, space));
					start = space + 1;
				}
				space = -1;
			}
		}
		// The rest is always added, so an empty text gives one empty line.
		out.addElement(text.substring(start));
		String[] result = new String[out.size()];
		out.copyInto(result);
		return result;
	}

	public static void showText(String[] text, int px, int py, int w, int h, int gap, Font f, int r, int g, int b, int first, boolean frame) {
		lines = text;
		x = px;
		y = py;
		width = w;
		height = h;
		spacing = gap;
		font = f;
		color = r << 16 | g << 8 | b;
		otherColor = color;
		scroll = first;
		framed = frame;
		// -1 turns off the highlight and makes handleInput scroll instead of select.
		selected = -1;
		visible = true;
	}

	public static void showList(String[] items, int px, int py, int w, int h, int gap, Font f, int r, int g, int b, int first, boolean frame) {
		showText(items, px, py, w, h, gap, f, r, g, b, first, frame);
		// itemCount is not set here, so handleInput needs an earlier setItemCount.
		otherColor = textColor;
		selected = 0;
	}

	public static void showMenu(String[] items, int px, int py, int w, int h, int gap, Font f, int r, int g, int b, int r2, int g2, int b2, int first, boolean frame, int cursor) {
		showList(items, px, py, w, h, gap, f, r, g, b, first, frame);
		otherColor = r2 << 16 | g2 << 8 | b2;
		itemCount = items.length;
		selected = cursor;
	}

	static int bottom() {
		// The panel never extends below GameScreen.textY.
		return Math.min(y + height, GameScreen.textY);
	}

	static int visibleLines() {
		// E.g. 100 free pixels, a 12-pixel font and spacing 3 give 6 lines.
		return (bottom() - y - top - marginY) / (font.getHeight() + spacing);
	}

	// up/'2' and down/'8' move the selection, or scroll a text
	public static void handleInput(int keys, int frameDelta) {
		// 0x20002 steps down, 0x801 up; pressing both cancels out.
		int step = ((keys & 0x20002) != 0 ? 1 : 0) - ((keys & 0x801) != 0 ? 1 : 0);
		if (step == 0 || lines == null) {
			return;
		}
		if (selected >= 0) {
			selected = Math.max(0, Math.min(itemCount - 1, selected + step));
			scrollTo(selected);
		} else {
			// With fewer lines than fit, the upper bound goes negative and max pins scroll to 0.
			scroll = Math.max(0, Math.min(lines.length - visibleLines(), scroll + step));
		}
	}

	public static void scrollTo(int line) {
		if (line < scroll) {
			scroll = line;
		} else if (line >= scroll + visibleLines()) {
			scroll = line - visibleLines() + 1;
		}
	}

	public static void close() {
		visible = false;
	}

	public static void dispose() {
		// Unlike close, this also drops the lines, so handleInput ignores keys too.
		visible = false;
		lines = null;
	}

	public static void paint(Graphics g) {
		if (!visible || lines == null) {
			return;
		}
		int lineHeight = font.getHeight() + spacing;
		g.setColor(0);
		g.fillRect(x, y, width, bottom() - y);
		if (framed) {
			g.setColor(borderColor);
			g.drawRect(x, y, width - 1, bottom() - y - 1);
		}
		g.setFont(font);
		int ly = y + top + marginY;
		int i = scroll;
		// Stops before a line would cross the bottom; i is left at the first undrawn line.
		for (; i < lines.length && ly + lineHeight <= bottom(); ++i, ly += lineHeight) {
			if (i == selected) {
				g.setColor(highlightColor);
				g.fillRect(x + 1, ly, width - 2, font.getHeight());
			}
			g.setColor(i == selected || selected < 0 ? color : otherColor);
			g.drawString(lines[i], x + marginX, ly, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(accentColor);
		// Arrows show hidden lines above and below.
		if (scroll > 0) {
			g.fillTriangle(x + width - 8, y + top + 6, x + width - 4, y + top, x + width, y + top + 6);
		}
		if (i < lines.length) {
			g.fillTriangle(x + width - 8, bottom() - 7, x + width - 4, bottom() - 1, x + width, bottom() - 7);
		}
	}
}
