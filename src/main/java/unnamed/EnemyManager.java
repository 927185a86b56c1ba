/*
 * Keeps a fixed pool of eight enemy sprites and one shot pool, reused by showing and hiding
 * sprites rather than creating new ones. Each update first hides enemies that are destroyed or
 * have passed the play area's lower edge and moves the rest down, then on every twentieth frame of
 * the shared canvas revives one hidden slot at the top, and finally advances the shots. A
 * destroyed enemy stays visible until the next update hides it, so other code sees it for one more
 * frame.
 */
package unnamed;

import com.main.Midlet;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Spawns enemies at the top of the screen, moves them down, lets them fire and hides those that
 * are destroyed or gone past the bottom. While halted nothing moves, fires or spawns.
 */
public final class EnemyManager {

    public Sprite[] enemies;
    public EnemyShots shots;
    public boolean halted;
    private Random random = new Random();

    public EnemyManager() {
        // The eight sprites share this one image, and since Sprite caches by file name they share
        // the parsed frames too.
        Image image = GameUtil.loadImage("enemy/enemy");
        enemies = new Sprite[8];
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = new Sprite("/enemy/enemy.sprite", image);
            enemies[i].setVisible(false);
        }
        shots = new EnemyShots();
    }

    /**
     * The index of a visible enemy that is not destroyed yet, or -1 when there is none.
     */
    public int findTarget() {
        // The lowest index wins, so targets are taken in slot order rather than by distance.
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].isVisible() && !enemies[i].destroyed) {
                return i;
            }
        }
        return -1;
    }

    public void update() {
        if (!halted) {
            for (int i = 0; i < enemies.length; i++) {
                if (!enemies[i].isVisible()) {
                    continue;
                }
                // The position is the sprite's centre, so this hides it once its top edge is below
                // screenBottom: with height 16 and screenBottom 300, y 309 gives 301 and hides it,
                // y 308 does not.
                if (enemies[i].destroyed || enemies[i].getY() - (enemies[i].getHeight() >> 1) > GameUtil.screenBottom) {
                    enemies[i].setVisible(false);
                }
                else {
                    enemies[i].move(0, 2);
                    // About one frame in forty per enemy; the shot starts at the enemy's lower
                    // edge.
                    if (random.nextInt(40) == 0) {
                        shots.fire(enemies[i].getX(), enemies[i].getY() + (enemies[i].getHeight() >> 1));
                    }
                }
            }
            // Reads the frame counter through the static canvas, so a Midlet must exist first; at
            // most one enemy spawns per twenty frames, and none while all eight are visible.
            if (Midlet.canvas.frameCount % 20 == 0) {
                for (int i = 0; i < enemies.length; i++) {
                    if (!enemies[i].isVisible()) {
                        enemies[i].type = random.nextInt(EnemyData.stats.length);
                        enemies[i].hp = EnemyData.stats[enemies[i].type][0];
                        enemies[i].destroyed = false;
                        // The centre x runs from half the width to screenWidth minus half the
                        // width minus one, keeping the sprite on screen: width 16 on a 240 wide
                        // screen gives 8 to 231. nextInt needs a positive bound, so the screen
                        // must be wider than the sprite; y starts with the bottom edge on the top
                        // of the screen.
                        enemies[i].setPosition((enemies[i].getWidth() >> 1) + random.nextInt(GameUtil.screenWidth - enemies[i].getWidth()), -(enemies[i].getHeight() >> 1));
                        enemies[i].setVisible(true);
                        break;
                    }
                }
            }
            shots.update();
        }
    }

    public void paint(Graphics graphics) {
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].paint(graphics);
        }
        shots.paint(graphics);
    }
}
