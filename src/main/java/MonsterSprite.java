import javax.microedition.lcdui.Graphics;

public final class MonsterSprite extends Actor implements Constants {

    public MonsterSprite() {
        this.typeIndex = 0xc;
        this.sprite = GameCanvas.getSprite(Constants.spriteIds[this.typeIndex]);
        this.reset();
        this.order = 200;
        // A basket hangs where it is placed: no gravity.
        this.gravity = 0;
    }

    // Fixed target coordinate by axis: 0 is x, 1 is height, anything else is y.
    static int targetCoord(MonsterSprite monster, int axis) {
        // The two facings differ only in x. Height and y are the same on both sides.
        if (monster.facingRight) {
            if (axis == 0) {
                return 40;
            }
            if (axis == 1) {
                return -85;
            }
            return 256;
        }
        if (axis == 0) {
            return 603;
        }
        if (axis == 1) {
            return -85;
        }
        return 256;
    }

    final boolean paint(Graphics graphics) {
        super.paint(graphics);
        return true;
    }

    boolean facingRight;
}
