/*
 * Draws full-screen black transition effects and background screens over a 240x320 display.
 * startEffect or startRandomEffect chooses a state; paintTransition, called once per frame,
 * advances frameCount, draws that frame of the effect, and switches to 100 when the effect is
 * finished. setPhase and paintPhase run a separate background mode: solid, gradient, flashing or a
 * text card. A third path renders the scene into an offscreen image through Camera.drawScene, and
 * paintRipple then redraws it row by row with cosine-based sideways shifts that grow or fade.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ScreenTransition implements LayoutConstants, Constants {

	public static int lastEffect;

	/**
	 * Pool used by startRandomEffect; 21 fills four of the eleven slots, so the polygon iris is
	 * picked most often.
	 */
	private static int[] effectChoices = { 3, 5, 11, 13, 15, 17, 19, 21, 21, 21, 21 };

	/**
	 * Current effect state: 0 is idle, 100 is a finished effect that draws nothing, and 50-54 are
	 * the title card and black-bar states.
	 */
	public static int transitionState;

	/**
	 * Unlike transitionState, this keeps the started effect after it finishes.
	 */
	static int currentEffect;

	static int transitionArg;

	/**
	 * Side count for the polygon iris in states 21 and 22, and the first string index for the
	 * title card text.
	 */
	private static int effectVariant;

	/**
	 * Frames painted since startEffect; paintTransition increments it before drawing, so the first
	 * frame sees 1.
	 */
	static int frameCount;

	public static int phase;

	/**
	 * String index shown by phase 3; -1 means none, and it is cleared once paintPhase runs in
	 * phase 100.
	 */
	static int pendingText = -1;

	/**
	 * Offscreen 240x320 image, created on the first capture and reused after that.
	 */
	private static Image snapshot;

	// Scroll transition
	private static boolean snapshotMode;

	private static int scrollOffset;

	/**
	 * Ripple strength, stepped by 8 between 0 and 256.
	 */
	private static int fadeAmount;

	private static boolean fadingIn;

	/**
	 * States 0, 50, 51 and 53 report false; every other state reports true, including 52, 54 and
	 * the finished state 100.
	 */
	public static boolean isRunning() {
		switch (transitionState) {
			case 50: // title card hold
			case 51: // title card opening
				return false;
			case 53: // black hold
				return false;
			case 0:
				return false;
			default:
				return true;
		}
	}

	public static void reset() {
		// The black-bar hold survives reset; only clearTransition or another effect leaves it.
		if (transitionState != 53) {
			transitionState = 0;
		}
	}

	public static void startRandomEffect(int arg) {
		int effect = effectChoices[ResourceUtil.randomRange(0, effectChoices.length)];
		startEffect(effect, arg, 0);
		// The side count is set after startEffect because startEffect overwrites effectVariant
		// with 0 for every effect except 22.
		if (effect == 21) {
			effectVariant = ResourceUtil.randomRange(3, 6);
		}
	}

	/**
	 * Square sizes for paintDotGrid, indexed by how long a cell has been growing; the last entry,
	 * 20, fills a whole cell.
	 */
	private static int[] dotSizes = { 2, 4, 6, 8, 10, 12, 14, 16, 18, 20 };

	private static int dotStep = 0;

	public static void startEffect(int effect, int arg, int variant) {
		// Starting the effect that is already current does nothing, so a repeated call does not
		// restart frameCount.
		if (effect == transitionState) {
			return;
		}
		frameCount = 0;
		transitionState = effect;
		currentEffect = effect;
		transitionArg = arg;
		// State 22 keeps the side count already stored instead of taking variant.
		if (effect != 22) {
			effectVariant = variant;
		}
		phase = 0;
	}

	public static void paintTransition(Graphics g) {
		if (transitionState == 0 || transitionState == 100) {
			return;
		}
		frameCount++;
		switch (transitionState) {
			case 3: // wipe left
				// The radius grows by 3 strips per frame; frame 12 gives 36 > 35 and ends the
				// effect.
				paintWipe(g, frameCount * 3, 0, 2, false);
				if (frameCount * 3 > 35) {
					transitionState = 100;
				}
				break;
			case 4: // wipe left in
				// Frame 7 gives 21 > 20 and ends the effect.
				paintWipe(g, frameCount * 3, 0, 3, true);
				if (frameCount * 3 > 20) {
					transitionState = 100;
				}
				break;
			case 5: // dot grid
			case 6: {
				if (transitionState == 5) {
					// Two steps per frame; state 6 runs the same grid backwards from 38, and both
					// end at frame 19.
					paintDotGrid(g, frameCount << 1);
				} else {
					paintDotGrid(g, 38 - (frameCount << 1));
				}
				if ((frameCount << 1) >= 38)
					transitionState = 100;
				break;
			}
			case 7: // pentagon ring
			case 8: // pentagon ring in
			{
				// The ring grows 15 px per frame; frame 22 gives 330 > 320 and ends the effect.
				int size = frameCount * 15;
				if (transitionState == 7) {
					paintPentagonRing(g, 50, frameCount << 1);
					if (size > 320) {
						// On the last frame a small ring is also drawn; with frameCount 22 its
						// angle is (330 - 320 - 30) / 15 = -1 under integer division.
						paintPentagonRing(g, 30, (frameCount * 15 - 4 * 80 - 30) / 15);
						transitionState = 100;
					}
				} else {
					paintPentagonRing(g, size, 0);
					if (frameCount * 15 > 320)
						transitionState = 100;
				}
				break;
			}
			case 11: // vertical blinds
			case 12: // vertical blinds in
			{
				// 16 columns spaced 16 px apart, each filled frameCount px wide, cover the 240 px
				// width by frame 16; state 12 runs in reverse.
				int stripe = frameCount;
				if (transitionState == 12)
					stripe = 16 - frameCount;
				g.setColor(0);
				for (int col = 0; col < 16; col++)
					g.fillRect(col << 4, 0, stripe, 320);
				if (frameCount >= 16)
					transitionState = 100;
				break;
			}
			case 13: // horizontal blinds
			case 14: // horizontal blinds in
			{
				int stripe = frameCount;
				if (transitionState == 14)
					stripe = 16 - frameCount;
				g.setColor(0);
				// 21 rows 16 px apart reach 336 px, which covers the 320 px height.
				for (int row = 0; row < 21; row++)
					g.fillRect(0, row << 4, 240, stripe);
				if (frameCount >= 16)
					transitionState = 100;
				break;
			}
			case 15: // staggered growing stripes
			{
				int i = 0;
				g.setColor(0);
				for (; i < 16; i++) {
					// Column i starts growing once frameCount passes 16 - i, so column 15 starts
					// at frame 2 and column 0 at frame 17; each stripe is centred at i*16 + 8 and
					// all are full by frame 32.
					int stripeWidth = frameCount - (16 - i);
					if (stripeWidth > 0) {
						if (stripeWidth >= 16)
							stripeWidth = 16;
						g.fillRect((i << 4) + 8 - (stripeWidth / 2), 0, stripeWidth, 320);
					}
				}
				if (frameCount - 16 >= 16)
					transitionState = 100;
				break;
			}
			case 16: // staggered shrinking stripes
			{
				int i = 0;
				g.setColor(0);
				for (; i < 16; i++) {
					// Column 0 vanishes at frame 16 and column 15 at frame 31; the effect ends at
					// frame 32.
					int stripeWidth = i + 16 - frameCount;
					if (stripeWidth > 0) {
						if (stripeWidth >= 16)
							stripeWidth = 16;
						g.fillRect((i << 4) + 8 - (stripeWidth / 2), 0, stripeWidth, 320);
					}
				}
				if ((frameCount << 1) >= 64)
					transitionState = 100;
				break;
			}
			case 17: // rotating sweep
			case 18: // rotating sweep in
			{
				// 6 degrees per frame, reaching 90 at frame 15.
				int angle = frameCount * 6;
				if (transitionState == 18)
					angle = 90 - frameCount * 6;
				// A zero sine would divide by zero below, so the whole screen is filled instead;
				// state 18 reaches this at angle 0.
				if (ResourceUtil.sin(angle) == 0) {
					ResourceUtil.fillRect(g, 0, 0, 0, 240, 320);
				} else {
					g.setColor(0);
					// cos/sin scaled by 256; each of the four triangles joins the centre, an edge
					// midpoint and a point moved along that edge by cot times the half-size, so
					// the four black wedges open together as the angle moves.
					int cot = (ResourceUtil.cos(angle) << 8) / ResourceUtil.sin(angle);
					g.fillTriangle(240 / 2, 320 / 2, 240 / 2, 0, 240 / 2 + ((cot * (320 / 2)) >> 8), 0);
					g.fillTriangle(240 / 2, 320 / 2, 240, 320 / 2, 240, 320 / 2 + ((cot * (240 / 2)) >> 8));
					g.fillTriangle(240 / 2, 320 / 2, 240 / 2, 320, 240 / 2 - ((cot * (320 / 2)) >> 8), 320);
					g.fillTriangle(240 / 2, 320 / 2, 0, 320 / 2, 0, 320 / 2 - ((cot * (240 / 2)) >> 8));
				}
				if (frameCount * 6 >= 90)
					transitionState = 100;
				break;
			}
			case 19: // grid in
			case 20: // grid
			{
				if (transitionState == 19) {
					// Bar gaps widen by 2 px per frame until 24 at frame 12.
					paintGridLines(g, 24 - (frameCount << 1));
				} else {
					paintGridLines(g, frameCount << 1);
				}
				if ((frameCount << 1) >= 24)
					transitionState = 100;
				break;
			}
			case 21: // polygon iris
			case 22: {
				if (transitionState == 21) {
					// The radius shrinks 15 px per frame while the polygon turns 5 degrees per
					// frame; frame 21 leaves 5, and frame 22 gives -10 < 5, which ends the effect.
					paintStarburst(g, 320 - (frameCount * 15), frameCount * 5, effectVariant);
					if (320 - (frameCount * 15) < 5) {
						transitionState = 100;
					}
				} else {
					// Frame 22 gives 330 ≥ 320 and ends the growing iris.
					paintStarburst(g, (frameCount * 15), frameCount * 5, effectVariant);
					if ((frameCount * 15) >= 320) {
						transitionState = 100;
					}
				}
				break;
			}
			case 50: // title card hold
				// Holds the closed card with its text at frame 0 until something else changes the
				// state.
				paintTitleCard(g, 0, true);
				break;
			case 51: // title card opening
			{
				if (paintTitleCard(g, frameCount, false)) {
					transitionState = 100;
				}
				break;
			}
			case 52: // show black bars
			{
				// Bars grow 3 px per frame; frame 14 would give 42, which is capped at 40, and the
				// state moves to the hold.
				int bars = frameCount * 3;
				if (bars >= 40) {
					bars = 40;
					transitionState = 53;
				}
				ResourceUtil.fillRect(g, 0, 0, 0, 240, bars);
				ResourceUtil.fillRect(g, 0, 0, 320 - bars, 240, bars);
				break;
			}
			case 53: // hold black bars
				ResourceUtil.fillRect(g, 0, 0, 0, 240, 40);
				ResourceUtil.fillRect(g, 0, 0, 320 - 40, 240, 40);
				break;
			case 54: // hide black bars
			{
				// Frame 13 leaves 1 px, and frame 14 gives -2, which finishes the effect.
				int bars = 40 - frameCount * 3;
				ResourceUtil.fillRect(g, 0, 0, 0, 240, bars);
				ResourceUtil.fillRect(g, 0, 0, 320 - bars, 240, bars);
				if (bars <= 0)
					transitionState = 100;
				break;
			}
			default:
				break;
		}
	}

	/**
	 * At frame 0 it draws 30 px borders on the top, left and right plus a black band from y 190 to
	 * the bottom; each frame shrinks the borders by 1 px and moves the band down. Returns true
	 * once the band has no height.
	 */
	private static boolean paintTitleCard(Graphics g, int frame, boolean showText) {
		int shade = 0x00;
		// Reduces to bandTop = 190 + frame and bandHeight = 130 - frame, so the band always
		// reaches the bottom edge and the card reports done from frame 130.
		int bandTop = (30 - frame) + (160 + (frame << 1));
		int bandHeight = 320 - bandTop;
		if (bandHeight <= 0) {
			return true;
		}
		ResourceUtil.fillRect(g, shade, 0, 0, 240, 30 - (frame));
		ResourceUtil.fillRect(g, shade, 0, 0, 30 - (frame), 320);
		ResourceUtil.fillRect(g, shade, 240 - (30 - frame), 0, 30 - (frame), 320);
		ResourceUtil.fillRect(g, shade, 0, bandTop, 240, bandHeight);
		if (showText) {
			// frame picks a colour from shadeColors while it is in range; later frames reuse the
			// last colour.
			if (frame < ResourceUtil.shadeColors.length) {
				ResourceUtil.fillColorRect(g, ResourceUtil.shadeColors[frame], 0, bandTop, 240, bandHeight);
			} else {
				ResourceUtil.fillColorRect(g, ResourceUtil.shadeColors[ResourceUtil.shadeColors.length - 1], 0, bandTop, 240, bandHeight);
			}
			// Two lines of text, at string indices effectVariant and effectVariant + 1, centred at
			// x 120 in the band, the second one line height lower.
			TextRenderer.drawOutlined(g, TextRenderer.getString(effectVariant), 120, bandTop + bandHeight / 2, 0xffffff, 0x808078, 3);
			TextRenderer.drawOutlined(g, TextRenderer.getString(effectVariant + 1), 120, bandTop + bandHeight / 2 + TextRenderer.getLineHeight(), 0xffffff, 0x808078, 3);
		}
		return false;
	}

	public static boolean isPhaseActive() {
		switch (phase) {
			case 0:
			case 100:
				return false;
			default:
				return true;
		}
	}

	public static void setPhase(int p) {
		phase = p;
	}

	public static void paintPhase(Graphics g) {
		switch (phase) {
			case 0:
				break;
			case 1: {
				// The gradient runs from black to black.
				paintGradient(g, 0, 0, 240, 320, 0, 0);
				break;
			}
			case 2: {
				paintGradient(g, 0, 0, 240, 320, 0x570101, 0);
				((Actor) null).paint(g, 0, 0);
				((Actor) null).update();
				if (((Actor) null).isAnimationDone()) {
					return;
				}
				break;
			}
			case 3: {
				// Black screen, with pendingText, if set, drawn as a white block centred on the
				// screen.
				ResourceUtil.fillRect(g, 0, 0, 0, 240, 320);
				if (pendingText != -1) {
					TextRenderer.setColorAndOutline(g, 0xffffff, 0);
					TextRenderer.drawTextBlock(g, TextRenderer.getString(pendingText), 240 / 2, 320 / 2, 3, 180);
				}
				break;
			}
			case 100: {
				break;
			}

			case 4: {
				// Alternates black and red on even and odd stateTick values.
				if (GameCanvas.stateTick % 2 == 0) {
					ResourceUtil.fillRect(g, 0, 0, 0, 240, 320);
				} else {
					ResourceUtil.fillRect(g, 0xff0000, 0, 0, 240, 320);
				}
				break;
			}
		}
		// Runs after drawing, so phase 100 both draws nothing and drops the pending text.
		switch (phase) {
			case 100:
				pendingText = -1;
				break;
			default:
				break;
		}
	}

	/**
	 * Draws a sides-sided polygon of radius s, turned by angle, and blacks out everything outside
	 * it. The outside is filled with triangles between neighbouring vertices, bands past the
	 * extreme coordinates, and corner boxes for the other vertices.
	 */
	private static void paintStarburst(Graphics g, int s, int angle, int sides) {
		int ox = 240 / 2;
		int oy = 320 / 2;
		g.setColor(0);
		int[] xs = new int[sides];
		int[] ys = new int[sides];
		for (int i = 0; i < sides; i++) {
			// sin and cos are scaled by 256, so s is a pixel radius; for 4 sides at angle 0 the
			// vertices are (120, 160+s), (120+s, 160), (120, 160-s) and (120-s, 160).
			xs[i] = ox + ((s * ResourceUtil.sin(angle + (i * 360) / sides)) / 256);
			ys[i] = oy + ((s * ResourceUtil.cos(angle + (i * 360) / sides)) / 256);
		}
		for (int i = 0; i < sides; i++) {
			int px = xs[i];
			int py = ys[i];
			int rx = xs[(i + 1) % sides];
			int ry = ys[(i + 1) % sides];
			int cy = 320 / 2;
			int cx = 240 / 2;
			int tx;
			int ty;
			// third corner is the one farther from the screen centre
			if ((((px - cx) * (px - cx)) + (ry - cy) * (ry - cy)) > (((rx - cx) * (rx - cx)) + (py - cy) * (py - cy))) {
				tx = px;
				ty = ry;
			} else {
				tx = rx;
				ty = py;
			}
			g.fillTriangle(px, py, rx, ry, tx, ty);
		}
		g.setColor(0);
		int minx = ResourceUtil.findExtremum(xs, false);
		int miny = ResourceUtil.findExtremum(ys, false);
		int maxx = ResourceUtil.findExtremum(xs, true);
		int maxy = ResourceUtil.findExtremum(ys, true);
		for (int i = 0; i < sides; i++) {
			if (minx > 0 && xs[i] == minx) {
				ResourceUtil.fillRect(g, 0, 0, 0, minx, 320);
			}
			if (miny > 0 && ys[i] == miny) {
				ResourceUtil.fillRect(g, 0, 0, 0, 240, miny);
			}
			if (maxy < 320 && ys[i] == maxy) {
				ResourceUtil.fillRect(g, 0, 0, maxy, 240, 320 - maxy);
			}
			if (maxx < 240 && xs[i] == maxx) {
				ResourceUtil.fillRect(g, 0, maxx, 0, 240 - maxx, 320);
			}
			// A vertex not on any extreme gets a box from itself to the screen corner of its
			// quadrant; a vertex lying exactly on a centre line gets none.
			if (xs[i] != minx && ys[i] != miny && xs[i] != maxx && ys[i] != maxy) {
				if (xs[i] < 240 / 2 && ys[i] < 320 / 2) {
					ResourceUtil.fillRect(g, 0, 0, 0, xs[i], ys[i]);
				} else if (xs[i] < 240 / 2 && ys[i] > 320 / 2) {
					ResourceUtil.fillRect(g, 0, 0, ys[i], xs[i], 320 - ys[i]);
				} else if (xs[i] > 240 / 2 && ys[i] > 320 / 2) {
					ResourceUtil.fillRect(g, 0, xs[i], ys[i], 240 - xs[i], 320 - ys[i]);
				} else if (xs[i] > 240 / 2 && ys[i] < 320 / 2) {
					ResourceUtil.fillRect(g, 0, xs[i], 0, 240 - xs[i], ys[i]);
				}
			}
		}
	}

	/**
	 * Draws a five-point star around an inner pentagon of radius s: outer points at angle+18 and
	 * inner points at angle-18 are 36 degrees apart, so each outer point lies midway between two
	 * inner ones. The triangles between them are filled black, and paintStarburst then blacks out
	 * everything outside the inner pentagon.
	 */
	private static void paintPentagonRing(Graphics g, int s, int angle) {
		int ox = 240 / 2;
		int oy = 320 / 2;
		int outerRadius;
		int r0 = angle + 18;
		int den = ResourceUtil.sin(90 - (r0 << 1));
		// The outer-radius formula would divide by zero, so nothing is drawn for this angle.
		if (den == 0) {
			return;
		}
		// At angle 0 this is s*cos(18)/sin(54), about 1.18 times s.
		outerRadius = (s * ResourceUtil.cos(r0)) / den;
		angle = angle - 18;
		int points = 5;
		int[] xs = new int[points];
		int[] ys = new int[points];
		int[] innerX = new int[points];
		int[] innerY = new int[points];
		for (int i = 0; i < points; i++) {
			xs[i] = ox + ((outerRadius * ResourceUtil.sin(r0 + (i * 360) / points)) / 256);
			ys[i] = oy + ((outerRadius * ResourceUtil.cos(r0 + (i * 360) / points)) / 256);
			innerX[i] = ox + ((s * ResourceUtil.sin(angle + (i * 360) / points)) / 256);
			innerY[i] = oy + ((s * ResourceUtil.cos(angle + (i * 360) / points)) / 256);
		}
		g.setColor(0);
		for (int i = 0; i < points; i++) {
			g.fillTriangle(xs[i], ys[i], innerX[i], innerY[i], innerX[(i + 1) % points], innerY[(i + 1) % points]);
		}
		paintStarburst(g, s, angle, points);
	}

	/**
	 * 12x16 cells of 20 px; cell (x, i) starts growing once radius reaches x + i, so squares
	 * spread diagonally from the top-left. For radius 10, cell (3, 4) is size dotSizes[3] = 8; at
	 * 38 even the last cell (dist 26) is past 26 + 9 and fills its cell.
	 */
	private static void paintDotGrid(Graphics g, int radius) {
		g.setColor(0);
		g.setClip(0, 0, 240, 320);
		int cellSize = 20;
		int rows = 16;
		int cols = 12;
		int i = 0;
		for (int x = 0; x < cols; x++) {
			for (i = 0; i < rows; i++) {
				int cx = cellSize / 2;
				int cy = cellSize / 2;
				int dist = x + i;
				if (radius >= dist) {
					if (radius >= dist + (dotSizes.length - 1)) {
						int size = dotSizes[dotSizes.length - 1];
						g.fillRect(x * cellSize + cx - size / 2, i * cellSize + cy - size / 2, size, size);
					} else {
						int size = dotSizes[radius - dist];
						g.fillRect(x * cellSize + cx - size / 2, i * cellSize + cy - size / 2, size, size);
					}
				}
			}
		}
	}

	/**
	 * Width 0 gives 12 px bars on both sides of every 24 px line, so the screen is covered; width
	 * 24 gives no bars. The loops draw 11 columns and 14 rows.
	 */
	private static void paintGridLines(Graphics g, int width) {
		g.setColor(0);
		int barWidth = (24 - width) / 2;
		int cellSize = 24;
		int i = 0;
		for (; i < 240 / cellSize + 1; i++) {
			g.fillRect(i * cellSize, 0, barWidth, 320);
			g.fillRect((i * cellSize) + (cellSize - barWidth), 0, barWidth, 320);
		}
		for (i = 0; i < 320 / cellSize + 1; i++) {
			g.fillRect(0, i * cellSize, 240, barWidth);
			g.fillRect(0, (i * cellSize) + (cellSize - barWidth), 240, barWidth);
		}
	}

	/**
	 * radius counts 16 px strips. In the outward cases, strip i is 32i + 16 px long and centred,
	 * so for direction 2 with radius 3 the columns are at x 48, 32, 16 and 0 with heights 16, 48,
	 * 80 and 112. The inward cases leave that span open and fill the rest of the strip, plus every
	 * strip not yet reached.
	 */
	private static void paintWipe(Graphics g, int radius, int type, int direction, boolean wipeIn) {
		g.setClip(0, 0, 240, 320);
		if (direction == 1) {
			if (wipeIn) {
				for (int i = 0; i <= radius; i++) {
					int size = 120 - (((i << 4) << 1) + 16) / 2;
					ResourceUtil.fillRect(g, 0, 0, radius - i << 4, size, 16);
					ResourceUtil.fillRect(g, 0, 120 + (((i << 4) << 1) + 16) / 2, radius - i << 4, size, 16);
				}
				ResourceUtil.fillRect(g, 0, 0, radius + 1 << 4, 240, 320 - (radius + 1 << 4));
			} else {
				for (int i = 0; i <= radius; i++) {
					int size = (240 - ((i << 4) << 1) - 16) / 2;
					ResourceUtil.fillRect(g, 0, size, radius - i << 4, (i << 4 << 1) + 16, 16);
				}
			}
		} else if (direction == 0) {
			if (wipeIn) {
				for (int i = 0; i <= radius; i++) {
					int size = 120 - (((i << 4) << 1) + 16) / 2;
					ResourceUtil.fillRect(g, 0, 0, 320 - (radius - i << 4), size, 16);
					ResourceUtil.fillRect(g, 0, 120 + (((i << 4) << 1) + 16) / 2, 320 - (radius - i << 4), size, 16);
				}
				ResourceUtil.fillRect(g, 0, 0, 0, 240, 320 - (radius << 4));
			} else {
				for (int i = 0; i <= radius; i++) {
					int size = (240 - ((i << 4) << 1) - 16) / 2;
					ResourceUtil.fillRect(g, 0, size, 320 - (16 * (radius - i)), (i << 4 << 1) + 16, 16);
				}
			}
		} else if (direction == 3) {
			if (wipeIn) {
				for (int i = 0; i <= radius; i++) {
					int size = 160 - (((i << 4) << 1) + 16) / 2;
					ResourceUtil.fillRect(g, 0, 240 - (radius - i << 4), 0, 16, size);
					ResourceUtil.fillRect(g, 0, 240 - (radius - i << 4), 160 + (((i << 4) << 1) + 16) / 2, 16, size);
				}
				ResourceUtil.fillRect(g, 0, 0, 0, 240 - (radius << 4), 320);
			} else {
				for (int i = 0; i <= radius; i++) {
					int size = (320 - ((i << 4) << 1) - 16) / 2;
					ResourceUtil.fillRect(g, 0, 240 - (radius - i << 4), size, 16, (i << 4 << 1) + 16);
				}
			}
		} else if (direction == 2) {
			if (wipeIn) {
				for (int i = 0; i <= radius; i++) {
					int size = (320 / 2) - (((i << 4) << 1) + 16) / 2;
					ResourceUtil.fillRect(g, 0, radius - i << 4, 0, 16, size);
					ResourceUtil.fillRect(g, 0, radius - i << 4, (320 / 2) + (((i << 4) << 1) + 16) / 2, 16, size);
				}
				ResourceUtil.fillRect(g, 0, radius + 1 << 4, 0, 240 - (radius + 1 << 4), 320);
			} else {
				for (int i = 0; i <= radius; i++) {
					int size = (320 - ((i << 4) << 1) - 16) / 2;
					ResourceUtil.fillRect(g, 0, radius - i << 4, size, 16, (i << 4 << 1) + 16);
				}
			}
		}
	}

	/**
	 * Blends from color0 at the top row to color1 at the centre row. At the centre the base resets
	 * to 0 and yDist turns negative, so the lower half mirrors the blend: with 0x570101 to 0, red
	 * falls from 0x57 to 0 at y 160 and climbs back to 0x57 at y 320.
	 */
	private static void paintGradient(Graphics g, int x, int y, int width, int height, int color0, int color1) {
		int windowWidth = 240;
		int windowHeight = 320;
		int redShift = 16;
		int mid = windowHeight / 2;
		// Splits each 0xRRGGBB colour into its channels.
		int startR = color0 >> redShift;
		int startG = (color0 >> (redShift / 2)) & 0xFF;
		int startB = (color0) & 0xFF;
		int endR = (color1 >> redShift);
		int endG = (color1 >> (redShift / 2)) & 0xFF;
		int endB = (color1) & 0xFF;
		int dR = endR - startR;
		int dG = endG - startG;
		int dB = endB - startB;
		int r = startR;
		int gr = startG;
		int b = startB;
		int yDist = 0;
		int py = 0;
		for (; py < windowHeight; py++) {
			if (py < mid) {
				yDist = py;
			} else if (py == mid) {
				yDist = 0;
				r = 0;
				gr = 0;
				b = 0;
			} else {
				yDist = mid - py;
			}
			int finalR = r + (dR * yDist) / mid;
			int finalG = gr + (dG * yDist) / mid;
			int finalB = b + (dB * yDist) / mid;
			g.setColor(finalR, finalG, finalB);
			g.drawLine(0, py, windowWidth, py);
		}
	}

	/**
	 * Unlike reset, this also clears the black-bar hold.
	 */
	static void clearTransition() {
		transitionState = 0;
	}

	/**
	 * The next captureSnapshot then starts the ripple at zero strength and lets it grow.
	 */
	static void beginSnapshot() {
		GameCanvas.setState(24);
		snapshotMode = true;
	}

	/**
	 * Both branches render the scene into the shared image; snapshotMode only chooses whether the
	 * ripple starts at 0 and grows, or starts at 256 and fades.
	 */
	static void captureSnapshot() {
		if (snapshotMode) {
			if (snapshot == null) {
				snapshot = Image.createImage(240, 320);
			}
			Graphics g = snapshot.getGraphics();
			Camera.drawScene(g);
			fadeAmount = 0;
			scrollOffset = 0;
			fadingIn = true;
			frameTicks = 0;
		} else {
			if (snapshot == null) {
				snapshot = Image.createImage(240, 320);
			}
			Graphics g = snapshot.getGraphics();
			Camera.drawScene(g);
			fadeAmount = 256;
			scrollOffset = 256;
			fadingIn = false;
			frameTicks = 0;
		}
	}

	/**
	 * The next captureSnapshot then starts at full strength and fades.
	 */
	static void endSnapshot() {
		snapshotMode = false;
		GameCanvas.setState(24);
	}

	/**
	 * Counts paintRipple frames; captureSnapshot resets it to 0.
	 */
	private static int frameTicks;

	/**
	 * Each call moves the wave by 10 and steps the strength by 8 toward its bound, so a fade takes
	 * 32 frames.
	 */
	static void paintRipple(Graphics g) {
		if (fadingIn) {
			scrollOffset += 10;
		} else {
			scrollOffset -= 10;
		}
		if (fadingIn && fadeAmount < 256) {
			fadeAmount += 8;
		} else if (!fadingIn && fadeAmount > 0) {
			fadeAmount -= 8;
		}
		for (int y = 0; y < 320; y++) {
			int angle = scrollOffset + (y << 3);
			// The peak shift is 30 px at strength 256; for example, cos 256 at strength 128 gives
			// 256*128*30 >> 16 = 15 px.
			int shift = ((ResourceUtil.cos(angle) * fadeAmount) * 30) >> 16;
			// Each row is clipped to a 1 px strip and drawn shifted, anchored top-left (20).
			g.setClip(0, y, 240, 1);
			g.drawImage(snapshot, shift, 0, 20);
			// Fills the gap the shift opens on one side with the wrapped-around pixels from the
			// other side.
			if (shift > 0) {
				g.setClip(0, y, shift, 1);
				g.drawImage(snapshot, shift - 240, 0, 20);
			} else {
				g.setClip(shift + 240, y, -shift, 1);
				g.drawImage(snapshot, shift + 240, 0, 20);
			}
		}
		frameTicks++;
	}

	static void paintIdle(Graphics g) {
	}

}
