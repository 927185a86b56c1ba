/*
 * Drives the real Midlet, canvas and managers on an offscreen image, calling tick and paint
 * directly instead of running the frame thread, so each test counts frames exactly. The private
 * bullet and missile pools of BulletManager are read by reflection, and volleys turns the frames
 * on which sprites appear into a string such as "3:5 6:5" to compare with expected schedules.
 * Because GameUtil holds static settings and score, each new game resets them before building a
 * new Midlet, and several tests call newGame again to rerun a case with other settings.
 */
package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

import unnamed.BulletManager;
import unnamed.EnemyData;
import unnamed.GameUtil;
import unnamed.Sprite;

/**
 * Plays the game on MicroEmulator's headless device, stepping the frames as the frame loop does.
 */
public class GameTest {

    private Midlet midlet;
    private GameCanvas canvas;
    private Graphics graphics;
    private Sprite[][] bullets;
    private Sprite[] missiles;

    @BeforeClass
    public static void startDevice() {
        Headless.main(new String[0]);
    }

    /**
     * The static fields outlive each Midlet, so without this reset a test would start with the
     * previous test's weapons and score.
     */
    @Before
    public void newGame() throws Exception {
        GameUtil.weaponType = 0;
        GameUtil.weaponLevel = 0;
        GameUtil.missileType = 0;
        GameUtil.missileLevel = 0;
        GameUtil.score = 0;
        midlet = new Midlet();
        canvas = Midlet.canvas;
        // GameCanvas's constructor sets the screen size, so the Midlet has to be built before this
        // image.
        graphics = Image.createImage(GameUtil.screenWidth, GameUtil.screenHeight).getGraphics();
        bullets = (Sprite[][]) pool("bullets");
        missiles = (Sprite[]) pool("missiles");
        canvas.paint(graphics);
    }

    /**
     * Assumes BulletManager declares private fields by these names; a rename shows up here as
     * NoSuchFieldException.
     */
    private Object pool(String name) throws Exception {
        Field field = BulletManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(midlet.bulletManager);
    }

    /**
     * Paint follows tick as in the frame loop; it matters, because EnemyShots.paint is where shot
     * animation frames advance.
     */
    private void step() {
        canvas.tick();
        canvas.paint(graphics);
    }

    private static int visible(Sprite[] sprites) {
        int n = 0;
        for (int i = 0; i < sprites.length; i++) {
            n += sprites[i].isVisible() ? 1 : 0;
        }
        return n;
    }

    /**
     * Steps up to frame last and lists "frame:count" for each frame on which the row gained sprites.
     */
    private String volleys(Sprite[] row, int last) {
        // A slot that was hidden before the step and visible after counts as new; a slot hidden
        // and reshown within one step is not seen, and an empty result means nothing appeared.
        StringBuffer seen = new StringBuffer();
        // Steps until frameCount equals last, so frame last itself is played.
        while (canvas.frameCount < last) {
            boolean[] before = new boolean[row.length];
            for (int i = 0; i < row.length; i++) {
                before[i] = row[i].isVisible();
            }
            step();
            int n = 0;
            for (int i = 0; i < row.length; i++) {
                n += row[i].isVisible() && !before[i] ? 1 : 0;
            }
            seen.append(n > 0 ? canvas.frameCount + ":" + n + " " : "");
        }
        return seen.toString().trim();
    }

    /**
     * Sets the same fields as the spawn in EnemyManager.update, but with a chosen slot, hit points
     * and position.
     */
    private Sprite placeEnemy(int index, int type, int hp, int x, int y) {
        Sprite enemy = midlet.enemyManager.enemies[index];
        enemy.type = type;
        enemy.hp = hp;
        enemy.destroyed = false;
        enemy.setPosition(x, y);
        enemy.setVisible(true);
        return enemy;
    }

    @Test
    public void spreadShotFiresFannedVolleysOnMultiplesOfThreeButNotFive() throws Exception {
        // The last step reaches frame 15, a multiple of both three and five, which must fire
        // nothing.
        String[] expected = {"3:3 6:3 9:3 12:3", "3:5 6:5 9:5 12:5", "3:7 6:7 9:7 12:7"};
        for (int level = 0; level < 3; level++) {
            newGame();
            GameUtil.weaponLevel = level;
            assertEquals(expected[level], volleys(bullets[0], 15));
        }
        newGame();
        volleys(bullets[0], 3);
        Sprite right = null;
        Sprite left = null;
        for (int i = 0; i < bullets[0].length; i++) {
            if (bullets[0][i].isVisible()) {
                // Every bullet of the volley starts above the gun's point 0.
                assertTrue(bullets[0][i].getY() < midlet.bulletManager.fireSprite.getPointY(0));
                right = bullets[0][i].angle == 80 ? bullets[0][i] : right;
                left = bullets[0][i].angle == 100 ? bullets[0][i] : left;
            }
        }
        assertTrue(right.getX() > left.getX());
    }

    @Test
    public void rowsOneAndTwoFireAtTheirLevelsRates() throws Exception {
        // Level 0 fires nothing in sixteen frames; row 1 fires every eight frames at level 1 and
        // every four at level 2, row 2 every two frames at both.
        String[][] expected = {{"", "8:1 16:1", "4:1 8:1 12:1 16:1"}, {"", "2:1 4:1 6:1 8:1 10:1 12:1 14:1 16:1", "2:1 4:1 6:1 8:1 10:1 12:1 14:1 16:1"}};
        for (int type = 1; type < 3; type++) {
            for (int level = 0; level < 3; level++) {
                newGame();
                GameUtil.weaponType = type;
                GameUtil.weaponLevel = level;
                assertEquals(expected[type - 1][level], volleys(bullets[type], 16));
            }
        }
    }

    @Test
    public void bulletsHitAnEnemyThatScoresOnceAndIsRemoved() {
        // Level 2 fires seven bullets on frame 3, the step after the enemy is placed.
        GameUtil.weaponLevel = 2;
        step();
        step();
        Sprite fire = midlet.bulletManager.fireSprite;
        // Type 1 has 40 hit points and scores 200; it sits two pixels above the point the bullets
        // start from.
        Sprite enemy = placeEnemy(0, 1, EnemyData.stats[1][0], fire.getPointX(0), fire.getPointY(0) - 2);
        step();
        // all 7 bullets of the volley start inside the enemy and hit it in the same frame
        for (int i = 0; i < bullets[0].length; i++) {
            assertEquals(bullets[0][i].isVisible() ? 7 : 0, bullets[0][i].getAction());
        }
        // Seven hits of ten each take 40 down to -30 in one frame, yet the score rises only once.
        assertEquals(EnemyData.stats[1][0] - 7 * 10, enemy.hp);
        assertEquals(EnemyData.stats[1][1], GameUtil.score);
        // The next update hides the destroyed enemy, and the score must not change again.
        step();
        assertFalse(enemy.isVisible());
        assertEquals(EnemyData.stats[1][1], GameUtil.score);
    }

    @Test
    public void aBulletKnocksOutAFlyingEnemyShot() {
        step();
        step();
        Sprite fire = midlet.bulletManager.fireSprite;
        // The shot is placed four pixels above the gun point so the frame-3 volley meets it before
        // it falls away.
        midlet.enemyManager.shots.fire(fire.getPointX(0), fire.getPointY(0) - 4);
        Sprite shot = midlet.enemyManager.shots.sprites[0];
        step();
        assertEquals(4, shot.getAction());
        // Shot paint advances its knocked-out animation, and update hides it on the last frame,
        // within two more steps here.
        step();
        step();
        assertFalse(shot.isVisible());
    }

    @Test
    public void missileVolleysLaunchByLevelAndFlyByType() throws Exception {
        for (int type = 0; type < 3; type++) {
            for (int level = 1; level < 4; level++) {
                newGame();
                GameUtil.missileType = type;
                GameUtil.missileLevel = level;
                // Stepping to frame 6 records only frame 1: level L launches 2L missiles at once
                // and no second volley follows while they fly.
                assertEquals("1:" + 2 * level, volleys(missiles, 6));
            }
        }
        // type 0: slot 0 drifts left 4 a frame to its limit, then climbs 5, 6, ... a frame
        newGame();
        GameUtil.missileLevel = 1;
        step();
        int x = missiles[0].getX();
        int y = missiles[0].getY();
        step();
        assertEquals(x - 4, missiles[0].getX());
        while (missiles[0].getY() == y) {
            x = missiles[0].getX();
            step();
        }
        // The last x before climbing is at the limit or less than one four-pixel step past it.
        assertTrue(x <= missiles[0].leftLimit && x + 4 > missiles[0].leftLimit);
        assertEquals(x, missiles[0].getX());
        assertEquals(y - 5, missiles[0].getY());
        step();
        assertEquals(y - 5 - 6, missiles[0].getY());
        // no new volley while one missile still flies
        missiles[0].setVisible(false);
        step();
        assertFalse(missiles[0].isVisible());
        // type 1: along the angle, 105 up and left, 75 up and right
        newGame();
        GameUtil.missileType = 1;
        GameUtil.missileLevel = 1;
        step();
        x = missiles[0].getX();
        y = missiles[0].getY();
        step();
        // Slot 0 moves up and left, slot 1 up and right, since GameUtil.sin is negative upwards.
        assertTrue(missiles[0].getX() < x && missiles[0].getY() < y && missiles[1].getX() > x && missiles[1].getY() < y);
        // type 2: steers toward findTarget's enemy, climbs straight when there is none
        newGame();
        GameUtil.missileType = 2;
        GameUtil.missileLevel = 1;
        // An enemy near the top right in slot 3 is the only target findTarget can return.
        placeEnemy(3, 0, 20, GameUtil.screenWidth - 10, 10);
        step();
        assertEquals(3, missiles[0].targetIndex);
        x = missiles[0].getX();
        step();
        assertEquals(x + 5, missiles[0].getX());
        newGame();
        GameUtil.missileType = 2;
        GameUtil.missileLevel = 1;
        step();
        assertEquals(-1, missiles[0].targetIndex);
        x = missiles[0].getX();
        y = missiles[0].getY();
        step();
        assertTrue(missiles[0].getX() == x && missiles[0].getY() < y);
    }

    @Test
    public void aMissileHitScoresAndIsFreedAfterItsHitAction() {
        GameUtil.missileLevel = 1;
        step();
        // Type 2 scores 300; 10 hit points placed six pixels left of and two above missile 0, so
        // only slot 0 hits.
        Sprite enemy = placeEnemy(0, 2, 10, missiles[0].getX() - 6, missiles[0].getY() - 2);
        step();
        assertEquals(7, missiles[0].getAction());
        assertTrue(missiles[1].isVisible() && missiles[1].getAction() != 7);
        // Hit points reach exactly zero and the full type 2 score is added.
        assertEquals(0, enemy.hp);
        assertEquals(EnemyData.stats[2][1], GameUtil.score);
        step();
        // The missile stays shown for one more frame while its hit action plays, then is hidden.
        assertTrue(missiles[0].isVisible());
        step();
        assertFalse(missiles[0].isVisible());
    }

    @Test
    public void bulletsAndMissilesLeavingTheScreenAreHidden() {
        // Row 1 level 1 fires on frame 8, which volleys reaches.
        GameUtil.weaponType = 1;
        GameUtil.weaponLevel = 1;
        GameUtil.missileType = 1;
        GameUtil.missileLevel = 1;
        volleys(bullets[1], 8);
        // no second volley, and all is gone before the next enemy spawns at frame 20
        GameUtil.missileLevel = 0;
        Sprite bullet = bullets[1][bullets[1].length - 1];
        assertTrue(bullet.isVisible());
        for (int i = 0; i < 20 && bullet.isVisible(); i++) {
            step();
        }
        // A bullet is hidden once it reaches or passes the top edge.
        assertTrue(!bullet.isVisible() && bullet.getY() <= 0);
        for (int i = 0; i < 20 && missiles[1].isVisible(); i++) {
            step();
        }
        // Missiles are hidden only once wholly above the screen.
        assertTrue(!missiles[1].isVisible() && missiles[1].getY() < -missiles[1].getHeight());
    }

    @Test
    public void pauseStopsSpawningAndHitsAndTheKeysStepTheSelection() {
        GameUtil.weaponLevel = 2;
        GameUtil.missileLevel = 3;
        Sprite fire = midlet.bulletManager.fireSprite;
        // The enemy sits on the gun point, where volleys would hit it at once if not paused.
        Sprite enemy = placeEnemy(0, 0, 20, fire.getPointX(0), fire.getPointY(0));
        // Key 0 pauses the canvas and halts the enemy manager together.
        canvas.keyPressed(Canvas.KEY_NUM0);
        for (int i = 0; i < 30; i++) {
            step();
        }
        assertEquals(0, visible(bullets[0]) + visible(missiles));
        // No enemy spawned on frame 20, and the placed one did not move or lose hit points.
        assertEquals(1, visible(midlet.enemyManager.enemies));
        assertEquals(20, enemy.hp);
        assertEquals(fire.getPointY(0), enemy.getY());
        canvas.keyPressed(Canvas.KEY_NUM0);
        // After resuming, frame 33 is a multiple of three, so a spread volley reaches the enemy.
        volleys(bullets[0], 33);
        assertTrue(enemy.hp < 20);

        int[] keys = {Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM7, Canvas.KEY_NUM9};
        // Each sequence starts from the values set above: weapon level starts at 2, so it goes 0,
        // 1, 2, 0; missile level starts at 3 and wraps modulo 4.
        String[] expected = {"1201", "0120", "1201", "01230"};
        for (int k = 0; k < keys.length; k++) {
            String seen = "";
            for (int i = 0; i < expected[k].length(); i++) {
                canvas.keyPressed(keys[k]);
                int[] fields = {GameUtil.weaponType, GameUtil.weaponLevel, GameUtil.missileType, GameUtil.missileLevel};
                seen += fields[k];
            }
            assertEquals(expected[k], seen);
        }
        int x = canvas.player.getX();
        // The held key moves 4 pixels on one tick; after release the next tick leaves the player
        // still.
        canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
        step();
        canvas.keyReleased(canvas.getKeyCode(Canvas.RIGHT));
        step();
        assertEquals(x + 4, canvas.player.getX());
    }

    @Test
    public void spritesReadTheirFileStepFramesAndCollide() {
        // Action 7 of this file has three frames six pixels wide with one box, and action 6 frames
        // are four high.
        Sprite sandan = new Sprite("/bullet/sandan.sprite", GameUtil.loadImage("bullet/sandan"));
        sandan.setAction((byte) 7);
        assertEquals(3, sandan.getFrameCount());
        assertEquals(6, sandan.getWidth());
        assertEquals(1, sandan.getBoxCount());
        sandan.nextFrame();
        sandan.nextFrame();
        assertEquals(2, sandan.getFrame());
        sandan.nextFrame();
        // nextFrame wraps from the last frame to 0, and setAction resets the frame to 0.
        assertEquals(0, sandan.getFrame());
        sandan.nextFrame();
        sandan.setAction((byte) 6);
        assertEquals(0, sandan.getFrame());
        assertEquals(4, sandan.getHeight());

        Sprite fire = new Sprite("/bullet/fire.sprite", "/bullet/fire.png");
        fire.setAction((byte) 2);
        fire.setPosition(50, 60);
        assertEquals(50, fire.getPointX(0));
        // Point 0 of fire action 2 lies 3 pixels above the centre.
        assertEquals(57, fire.getPointY(0));

        // enemy box 0 is 16 by 16 around the centre: touching edges do not overlap
        Sprite a = midlet.enemyManager.enemies[0];
        Sprite b = midlet.enemyManager.enemies[1];
        a.setPosition(40, 40);
        b.setPosition(55, 25);
        // a's box spans 32 to 48 both ways, b's 47 to 63 across and 17 to 33 down: one pixel of
        // overlap each way.
        assertTrue(Sprite.collides(a, (byte) 0, b, (byte) 0));
        b.setPosition(56, 40);
        // b's box now starts at 48, where a's ends; the strict comparisons treat touching as
        // apart.
        assertFalse(Sprite.collides(a, (byte) 0, b, (byte) 0));
        b.setPosition(40, 24);
        // Vertically b spans 16 to 32 against a's 32 to 48, touching again, and argument order
        // does not matter.
        assertFalse(Sprite.collides(b, (byte) 0, a, (byte) 0));
    }
}
