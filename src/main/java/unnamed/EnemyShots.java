package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The enemies' shot pool. A shot flies down in action 1. One that the player's bullet knocked into
 * action 4 stands still and is hidden when that action shows its last frame.
 */
public final class EnemyShots {

    public Sprite[] sprites;

    public EnemyShots() {
        Image image = GameUtil.loadImage("enemy/shot");
        sprites = new Sprite[20];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new Sprite("/enemy/shot.sprite", image);
            sprites[i].setVisible(false);
        }
    }

    /**
     * Takes the first hidden shot; when none is free, nothing is fired.
     */
    public void fire(int x, int y) {
        for (int i = 0; i < sprites.length; i++) {
            if (!sprites[i].isVisible()) {
                sprites[i].setAction((byte) 1);
                sprites[i].setPosition(x, y);
                sprites[i].setVisible(true);
                return;
            }
        }
    }

    public void update() {
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i].isVisible()) {
                if (sprites[i].getAction() == 1) {
                    sprites[i].move(0, 4);
                }
                else if (sprites[i].getAction() == 4 && sprites[i].getFrame() == sprites[i].getFrameCount() - 1) {
                    sprites[i].setVisible(false);
                }
                if (sprites[i].getY() > GameUtil.screenBottom + sprites[i].getHeight()) {
                    sprites[i].setVisible(false);
                }
            }
        }
    }

    public void paint(Graphics graphics) {
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i].isVisible()) {
                sprites[i].nextFrame();
                sprites[i].paint(graphics);
            }
        }
    }
}
