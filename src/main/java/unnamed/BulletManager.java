/*
 * Runs the player's weapons: it fills fixed pools of bullet and missile sprites, moves them, tests
 * them against enemies and enemy shots, and hides them again so their slots can be reused. A
 * sprite is in use exactly while it is visible, and spawning always means finding an invisible
 * slot. Each frame update() spawns by frame counter, resolves hits, moves everything and frees
 * finished or off-screen sprites, while paint() advances animation frames and draws. The GameUtil
 * weapon and missile settings are read fresh on every call, so changing them takes effect on the
 * next frame. The fire sprite marks the muzzle point where every bullet starts.
 */
package unnamed;

import com.main.Midlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Owns the player's bullet pools, the missile pool and the fire sprite, and spawns, moves,
 * collides and frees them each frame. weaponType and weaponLevel must stay 0..2 because they index
 * the rows and damage tables. missileType must stay 0..2 and missileLevel 0..3.
 */
public final class BulletManager {

    /**
     * Six slots, the size of the largest volley (missile level 3); levels 1 and 2 only use the
     * first two or four.
     */
    private Sprite[] missiles;
    /**
     * Indexed [missileType][missileLevel] for missile hits.
     */
    private int[][] missileDamage = {{10, 10, 10, 10}, {10, 10, 10, 10}, {10, 10, 10, 10}};
    /**
     * Slots 0..2 hold the images for the three bullet pools and slot 3 the missile image; every
     * sprite in a pool shares its image.
     */
    private Image[] bulletImages;
    /**
     * Used to reach the game state, the player and the enemy manager on every frame.
     */
    private Midlet midlet;
    /**
     * One pool of 30 sprites per weapon type, indexed [weaponType][slot]; the movement loop in
     * update() walks all three pools with the length of pool 0, so the pools must stay the same
     * length.
     */
    private Sprite[][] bullets;
    /**
     * Follows the player's point 1 each painted frame; its point 0 is where every new bullet is
     * placed.
     */
    public Sprite fireSprite;
    /**
     * Damage per bullet hit, indexed [weaponType][weaponLevel]; for example weapon 1 at level 1
     * deals 20.
     */
    private int[][] bulletDamage = {{10, 10, 10}, {15, 20, 10}, {10, 10, 15}};

    /**
     * Builds every sprite up front so that no allocation happens during play; all pooled sprites
     * start hidden, which marks them free.
     */
    public BulletManager(Midlet midlet) {
        this.midlet = midlet;
        bulletImages = new Image[4];
        bullets = new Sprite[3][30];
        missiles = new Sprite[6];
        bulletImages[0] = GameUtil.loadImage("bullet/sandan");
        bulletImages[1] = GameUtil.loadImage("bullet/dianliu");
        bulletImages[2] = GameUtil.loadImage("bullet/jiguang");
        bulletImages[3] = GameUtil.loadImage("bullet/daodan");
        // The three pools are filled the same way, each from its own sprite definition and its own
        // shared image.
        for (int i = 0; i < bullets[0].length; i++) {
            bullets[0][i] = new Sprite("/bullet/sandan.sprite", bulletImages[0]);
            bullets[0][i].setVisible(false);
        }
        for (int i = 0; i < bullets[1].length; i++) {
            bullets[1][i] = new Sprite("/bullet/dianliu.sprite", bulletImages[1]);
            bullets[1][i].setVisible(false);
        }
        for (int i = 0; i < bullets[2].length; i++) {
            bullets[2][i] = new Sprite("/bullet/jiguang.sprite", bulletImages[2]);
            bullets[2][i].setVisible(false);
        }
        // Unlike the pools, the fire sprite is built from an image path instead of a preloaded
        // image, and its action starts as the current weapon type.
        fireSprite = new Sprite("/bullet/fire.sprite", "/bullet/fire.png");
        fireSprite.setAction((byte) GameUtil.weaponType);
        // Missiles share one sprite definition; their behaviour comes from the type, angle and
        // limit fields set at launch.
        for (int i = 0; i < missiles.length; i++) {
            missiles[i] = new Sprite("/bullet/daodan.sprite", bulletImages[3]);
            missiles[i].setVisible(false);
        }
    }
    /**
     * Claims free slots in the pool of the current weapon type and places the new bullets at the
     * muzzle. Weapon 0 fires a fan of bullets at once, while weapons 1 and 2 fire one bullet per
     * call and return as soon as a slot is found. Level 0 of weapons 1 and 2 matches no case, so
     * nothing is spawned for them. When a pool is full, the shot is silently dropped.
     */
    private void spawnBullets() {
        switch (GameUtil.weaponType) {
            case 0:
                // The level sets the width of the fan: three angles at level 0, five at level 1
                // and seven at level 2, always 10 degrees apart around 90.
                switch (GameUtil.weaponLevel) {
                    case 0:
                        // spread shot: one bullet per angle, only every third frame
                        for (int angle = 80; angle < 110; angle += 10) {
                            for (int i = 0; i < bullets[0].length; i++) {
                                // The frame test sits inside the slot loop, so on frames that are
                                // not multiples of 3 every slot is skipped and the whole fan is
                                // dropped, not just one bullet.
                                if (bullets[0][i].isVisible() || Midlet.canvas.frameCount % 3 != 0) {
                                    continue;
                                }
                                // The action picks the sprite image for the direction: 90 uses 0,
                                // 100 to 120 use 1 to 3, and 80 down to 60 use 4 to 6; action 7 is
                                // kept for the hit animation.
                                switch (angle) {
                                    case 80:
                                        bullets[0][i].setAction((byte) 4);
                                        break;
                                    case 90:
                                        bullets[0][i].setAction((byte) 0);
                                        break;
                                    case 100:
                                        bullets[0][i].setAction((byte) 1);
                                        break;
                                    default:
                                        break;
                                }
                                bullets[0][i].angle = angle;
                                // Bullets start at the fire sprite's point 0, which paint() keeps
                                // on the player, so the spawn point trails the player by up to one
                                // frame.
                                bullets[0][i].setPosition(fireSprite.getPointX(0), fireSprite.getPointY(0));
                                bullets[0][i].setVisible(true);
                                // Leaves the slot search once one bullet is placed, so each angle
                                // claims exactly one free slot.
                                break;
                            }
                        }
                        break;
                    case 1:
                        // Same as level 0 but with two more angles, 70 and 110, using actions 5
                        // and 2.
                        for (int angle = 70; angle < 120; angle += 10) {
                            for (int i = 0; i < bullets[0].length; i++) {
                                if (bullets[0][i].isVisible() || Midlet.canvas.frameCount % 3 != 0) {
                                    continue;
                                }
                                switch (angle) {
                                    case 70:
                                        bullets[0][i].setAction((byte) 5);
                                        break;
                                    case 80:
                                        bullets[0][i].setAction((byte) 4);
                                        break;
                                    case 90:
                                        bullets[0][i].setAction((byte) 0);
                                        break;
                                    case 100:
                                        bullets[0][i].setAction((byte) 1);
                                        break;
                                    case 110:
                                        bullets[0][i].setAction((byte) 2);
                                        break;
                                    default:
                                        break;
                                }
                                bullets[0][i].angle = angle;
                                bullets[0][i].setPosition(fireSprite.getPointX(0), fireSprite.getPointY(0));
                                bullets[0][i].setVisible(true);
                                break;
                            }
                        }
                        break;
                    case 2:
                        // The widest fan, from 60 to 120; seven bullets need seven free slots
                        // among the 30 or the outer angles go missing.
                        for (int angle = 60; angle < 130; angle += 10) {
                            for (int i = 0; i < bullets[0].length; i++) {
                                if (bullets[0][i].isVisible() || Midlet.canvas.frameCount % 3 != 0) {
                                    continue;
                                }
                                switch (angle) {
                                    case 60:
                                        bullets[0][i].setAction((byte) 6);
                                        break;
                                    case 70:
                                        bullets[0][i].setAction((byte) 5);
                                        break;
                                    case 80:
                                        bullets[0][i].setAction((byte) 4);
                                        break;
                                    case 90:
                                        bullets[0][i].setAction((byte) 0);
                                        break;
                                    case 100:
                                        bullets[0][i].setAction((byte) 1);
                                        break;
                                    case 110:
                                        bullets[0][i].setAction((byte) 2);
                                        break;
                                    case 120:
                                        bullets[0][i].setAction((byte) 3);
                                        break;
                                    default:
                                        break;
                                }
                                bullets[0][i].angle = angle;
                                bullets[0][i].setPosition(fireSprite.getPointX(0), fireSprite.getPointY(0));
                                bullets[0][i].setVisible(true);
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Weapon 1 only fires at levels 1 and 2, one straight-up bullet each call.
            case 1:
                switch (GameUtil.weaponLevel) {
                    case 1:
                    case 2:
                        // Searches from the top of the pool down and stops before slot 0, so slot
                        // 0 of this pool is never used by this loop.
                        for (int i = bullets[1].length - 1; i > 0; i--) {
                            if (!bullets[1][i].isVisible()) {
                                // Level 1 uses action 0 and level 2 uses action 1; action 2 marks
                                // a hit and stops the bullet from moving.
                                bullets[1][i].setAction((byte) (GameUtil.weaponLevel - 1));
                                bullets[1][i].angle = 90;
                                bullets[1][i].setPosition(fireSprite.getPointX(0), fireSprite.getPointY(0));
                                bullets[1][i].setVisible(true);
                                // Returns instead of breaking so that only one bullet is placed
                                // per call.
                                return;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Weapon 2 picks action 0 at level 1 and action 1 at level 2 and, like weapon 1, fires
            // a single bullet at angle 90.
            case 2:
                switch (GameUtil.weaponLevel) {
                    case 1:
                        for (int i = bullets[2].length - 1; i > 0; i--) {
                            if (!bullets[2][i].isVisible()) {
                                bullets[2][i].setAction((byte) 0);
                                bullets[2][i].angle = 90;
                                bullets[2][i].setPosition(fireSprite.getPointX(0), fireSprite.getPointY(0));
                                bullets[2][i].setVisible(true);
                                return;
                            }
                        }
                        break;
                    case 2:
                        for (int i = bullets[2].length - 1; i > 0; i--) {
                            if (!bullets[2][i].isVisible()) {
                                bullets[2][i].setAction((byte) 1);
                                bullets[2][i].angle = 90;
                                bullets[2][i].setPosition(fireSprite.getPointX(0), fireSprite.getPointY(0));
                                bullets[2][i].setVisible(true);
                                return;
                            }
                        }
                        break;
                    default:
                        break;
                }
            default:
                break;
        }
    }

    /**
     * Draws only while the game is not paused. The fire sprite is also repositioned here, so its
     * muzzle point is refreshed before the next update() spawns from it.
     */
    public final void paint(Graphics graphics) {
        if (!midlet.game.paused) {
            // Keeps the muzzle attached to the player's point 1 and makes its action match the
            // current weapon type.
            fireSprite.setPosition(midlet.game.player.getPointX(1), midlet.game.player.getPointY(1));
            if (fireSprite.getAction() != GameUtil.weaponType) {
                fireSprite.setAction((byte) GameUtil.weaponType);
            }
            // Only the pool of the current weapon type is animated and drawn; bullets left in the
            // other pools keep moving in update() but stay undrawn until they are freed.
            for (int i = 0; i < bullets[GameUtil.weaponType].length; i++) {
                if (bullets[GameUtil.weaponType][i].isVisible()) {
                    bullets[GameUtil.weaponType][i].nextFrame();
                    bullets[GameUtil.weaponType][i].paint(graphics);
                }
            }
            // Missiles are stepped and painted without a visibility check here, unlike the bullet
            // pool.
            for (int i = 0; i < missiles.length; i++) {
                missiles[i].nextFrame();
                missiles[i].paint(graphics);
            }
        }
    }

    /**
     * Advances the player's weapons by one frame. While the game is not paused and the enemy
     * manager is not halted, it spawns bullets, resolves hits against enemies and enemy shots, and
     * launches missile volleys. After that, movement and freeing run even when paused, because
     * they sit outside that check. Hits, deaths and score changes are written directly into the
     * enemy manager's sprites and into GameUtil.score.
     */
    public final void update() {
        // Spawning, collisions and volleys all need a running game; skipping them here freezes new
        // shots and damage.
        if (!midlet.game.paused && !midlet.enemyManager.halted) {
            switch (GameUtil.weaponType) {
                case 0:
                    // Combined with the multiple-of-3 test in spawnBullets, weapon 0 fires on
                    // frames 3, 6, 9 and 12 but not 15, because 15 is a multiple of 5.
                    if (Midlet.canvas.frameCount % 5 != 0) {
                        spawnBullets();
                    }
                    break;
                case 1:
                    // Level 1 fires every 8th frame and level 2 every 4th frame; level 0 matches
                    // neither case and never calls spawnBullets.
                    switch (GameUtil.weaponLevel) {
                        case 1:
                            if (Midlet.canvas.frameCount % 8 == 0) {
                                spawnBullets();
                            }
                            break;
                        case 2:
                            if (Midlet.canvas.frameCount % 4 == 0) {
                                spawnBullets();
                            }
                            break;
                    }
                    break;
                case 2:
                    // Fires on every even frame, but spawnBullets places nothing for level 0 of
                    // this weapon.
                    if (Midlet.canvas.frameCount % 2 == 0) {
                        spawnBullets();
                    }
                    break;
            }
            // Only bullets of the current weapon type can hit anything; bullets left over from a
            // previous weapon just fly until they are freed.
            for (int i = 0; i < bullets[GameUtil.weaponType].length; i++) {
                if (bullets[GameUtil.weaponType][i].isVisible()) {
                    for (int j = 0; j < midlet.enemyManager.enemies.length; j++) {
                        // Sprites without collision boxes and hidden enemies are skipped, so
                        // collides() is only given sprites that have boxes.
                        if (bullets[GameUtil.weaponType][i].getBoxCount() <= 0 || midlet.enemyManager.enemies[j].getBoxCount() <= 0 || !midlet.enemyManager.enemies[j].isVisible()) {
                            continue;
                        }
                        // Each box of the bullet is tested against box 0 of the enemy, and every
                        // overlapping box subtracts damage again, so two overlapping boxes deal
                        // double damage in that frame.
                        for (int k = 0; k < bullets[GameUtil.weaponType][i].getBoxCount(); k++) {
                            if (Sprite.collides(bullets[GameUtil.weaponType][i], (byte) k, midlet.enemyManager.enemies[j], (byte) 0)) {
                                // Switching to the hit action makes the movement loop stop the
                                // bullet and lets the freeing loop hide it after the last frame;
                                // the guard keeps a repeated hit from restarting the animation.
                                switch (GameUtil.weaponType) {
                                    case 0:
                                        if (bullets[GameUtil.weaponType][i].getAction() != 7) {
                                            bullets[GameUtil.weaponType][i].setAction((byte) 7);
                                        }
                                        break;
                                    case 1:
                                        if (bullets[GameUtil.weaponType][i].getAction() != 2) {
                                            bullets[GameUtil.weaponType][i].setAction((byte) 2);
                                        }
                                        break;
                                    case 2:
                                        if (bullets[GameUtil.weaponType][i].getAction() != 2) {
                                            bullets[GameUtil.weaponType][i].setAction((byte) 2);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // The damage comes from the current weapon settings, for example
                                // weapon 2 at level 2 takes 15 hit points per hit.
                                midlet.enemyManager.enemies[j].hp -= bulletDamage[GameUtil.weaponType][GameUtil.weaponLevel];
                                // The destroyed flag makes sure the score for an enemy is added
                                // only once, even if later hits push its hp further below zero.
                                if (midlet.enemyManager.enemies[j].hp <= 0 && !midlet.enemyManager.enemies[j].destroyed) {
                                    GameUtil.score += EnemyData.stats[midlet.enemyManager.enemies[j].type][1];
                                    midlet.enemyManager.enemies[j].destroyed = true;
                                }
                            }
                        }
                    }
                    // The enemy shot pool may be null, in which case shots cannot be hit at all.
                    if (midlet.enemyManager.shots.sprites != null) {
                        for (int j = 0; j < midlet.enemyManager.shots.sprites.length; j++) {
                            // Only visible shots in action 1 can be shot down, using box 0 of both
                            // sprites; they are switched to action 4, and the bullet itself keeps
                            // flying.
                            if (midlet.enemyManager.shots.sprites[j].isVisible() && midlet.enemyManager.shots.sprites[j].getAction() == 1 && bullets[GameUtil.weaponType][i].getBoxCount() > 0 && midlet.enemyManager.shots.sprites[j].getBoxCount() > 0 && Sprite.collides(bullets[GameUtil.weaponType][i], (byte) 0, midlet.enemyManager.shots.sprites[j], (byte) 0) && midlet.enemyManager.shots.sprites[j].getAction() != 4) {
                                midlet.enemyManager.shots.sprites[j].setAction((byte) 4);
                            }
                        }
                    }
                }
            }
            // Missiles hit enemies the same way as bullets, box by box, but switch to action 7 on
            // impact whatever their type.
            for (int i = 0; i < missiles.length; i++) {
                if (missiles[i].isVisible()) {
                    for (int j = 0; j < midlet.enemyManager.enemies.length; j++) {
                        if (missiles[i].getBoxCount() <= 0 || midlet.enemyManager.enemies[j].getBoxCount() <= 0 || !midlet.enemyManager.enemies[j].isVisible()) {
                            continue;
                        }
                        for (int k = 0; k < missiles[i].getBoxCount(); k++) {
                            if (Sprite.collides(missiles[i], (byte) k, midlet.enemyManager.enemies[j], (byte) 0)) {
                                // Action 7 stops the missile in the movement loop and, once its
                                // last frame is shown, hides it.
                                if (missiles[i].getAction() != 7) {
                                    missiles[i].setAction((byte) 7);
                                }
                                // Missile damage is looked up from the current GameUtil.missileType
                                // and missileLevel, not from the missile's own type field. Rows are
                                // 0..2 and columns 0..3.
                                midlet.enemyManager.enemies[j].hp -= missileDamage[GameUtil.missileType][GameUtil.missileLevel];
                                if (midlet.enemyManager.enemies[j].hp <= 0 && !midlet.enemyManager.enemies[j].destroyed) {
                                    GameUtil.score += EnemyData.stats[midlet.enemyManager.enemies[j].type][1];
                                    midlet.enemyManager.enemies[j].destroyed = true;
                                }
                            }
                        }
                    }
                }
            }
            // a new missile volley is launched only once the whole previous one is gone
            if (GameUtil.missileLevel > 0) {
                // Each type and level fires a volley of 2, 4 or 6 missiles from slots 0 onward,
                // and the guard before each volley requires all of those slots to be free.
                switch (GameUtil.missileType) {
                    case 0:
                        switch (GameUtil.missileLevel) {
                            case 1:
                                // Both slots must be free before either is launched, so level 1
                                // volleys never overlap.
                                if (!missiles[0].isVisible() && !missiles[1].isVisible()) {
                                    for (int i = 0; i < 2; i++) {
                                        if (missiles[i].isVisible()) {
                                            continue;
                                        }
                                        missiles[i].setAction((byte) 0);
                                        // For type 0 the angle field holds the slot index, and its
                                        // parity picks the side: even slots spread left and odd
                                        // slots spread right.
                                        missiles[i].angle = i;
                                        missiles[i].type = GameUtil.missileType;
                                        if (i % 2 == 0) {
                                            // Even slots start further left and lower the higher
                                            // they are: slot 0 at the player's x, slot 2 at x - 8
                                            // and 20 pixels lower, slot 4 at x - 16 and 40 pixels
                                            // lower.
                                            missiles[i].setPosition(midlet.game.player.getX() - (i << 2), fireSprite.getY() + missiles[i].getHeight() + i * 10);
                                            // Example with a player 20 wide and a missile 10 wide:
                                            // leftLimit = x - 10 - 5 - 8 = x - 23. At level 1 the
                                            // extra gap is always 8.
                                            missiles[i].leftLimit = midlet.game.player.getX() - (midlet.game.player.getWidth() >> 1) - (missiles[i].getWidth() >> 1) - 8;
                                        }
                                        else {
                                            missiles[i].setPosition(midlet.game.player.getX() + ((i - 1) << 2), fireSprite.getY() + missiles[i].getHeight() + (i - 1) * 10);
                                            // The right limit mirrors the left one with the same
                                            // fixed 8-pixel gap, so the two missiles end up
                                            // symmetric around the player.
                                            missiles[i].rightLimit = midlet.game.player.getX() + (midlet.game.player.getWidth() >> 1) + (missiles[i].getWidth() >> 1) + 8;
                                        }
                                        // Acceleration starts at zero for each launch; after
                                        // reaching its limit the missile climbs 5, 6, 7 pixels and
                                        // so on in later frames.
                                        missiles[i].acceleration = 0;
                                        missiles[i].setVisible(true);
                                    }
                                }
                                break;
                            case 2:
                                // Level 2 needs all four slots free before a new volley starts.
                                if (!missiles[0].isVisible() && !missiles[1].isVisible() && !missiles[2].isVisible() && !missiles[3].isVisible()) {
                                    for (int i = 0; i < 4; i++) {
                                        if (missiles[i].isVisible()) {
                                            continue;
                                        }
                                        missiles[i].setAction((byte) 0);
                                        missiles[i].angle = i;
                                        missiles[i].type = GameUtil.missileType;
                                        if (i % 2 == 0) {
                                            missiles[i].setPosition(midlet.game.player.getX() - (i << 2), fireSprite.getY() + missiles[i].getHeight() + i * 10);
                                            // The extra gap grows with the slot: i << 3 gives 0
                                            // for slot 0 and 16 for slot 2, so the outer pair
                                            // spreads wider.
                                            missiles[i].leftLimit = midlet.game.player.getX() - (midlet.game.player.getWidth() >> 1) - (missiles[i].getWidth() >> 1) - (i << 3);
                                        }
                                        else {
                                            missiles[i].setPosition(midlet.game.player.getX() + ((i - 1) << 2), fireSprite.getY() + missiles[i].getHeight() + (i - 1) * 10);
                                            // Odd slots use (i - 1) << 3, so slot 1 gets no extra
                                            // gap and slot 3 gets 16, matching slots 0 and 2.
                                            missiles[i].rightLimit = midlet.game.player.getX() + (midlet.game.player.getWidth() >> 1) + (missiles[i].getWidth() >> 1) + ((i - 1) << 3);
                                        }
                                        missiles[i].acceleration = 0;
                                        missiles[i].setVisible(true);
                                    }
                                }
                                break;
                            case 3:
                                // Level 3 fills all six slots, with gaps of 0, 16 and 32 pixels on
                                // each side.
                                if (!missiles[0].isVisible() && !missiles[1].isVisible() && !missiles[2].isVisible() && !missiles[3].isVisible() && !missiles[4].isVisible() && !missiles[5].isVisible()) {
                                    for (int i = 0; i < missiles.length; i++) {
                                        if (missiles[i].isVisible()) {
                                            continue;
                                        }
                                        missiles[i].setAction((byte) 0);
                                        missiles[i].angle = i;
                                        missiles[i].type = GameUtil.missileType;
                                        if (i % 2 == 0) {
                                            missiles[i].setPosition(midlet.game.player.getX() - (i << 2), fireSprite.getY() + missiles[i].getHeight() + i * 10);
                                            missiles[i].leftLimit = midlet.game.player.getX() - (midlet.game.player.getWidth() >> 1) - (missiles[i].getWidth() >> 1) - (i << 3);
                                        }
                                        else {
                                            missiles[i].setPosition(midlet.game.player.getX() + ((i - 1) << 2), fireSprite.getY() + missiles[i].getHeight() + (i - 1) * 10);
                                            missiles[i].rightLimit = midlet.game.player.getX() + (midlet.game.player.getWidth() >> 1) + (missiles[i].getWidth() >> 1) + ((i - 1) << 3);
                                        }
                                        missiles[i].acceleration = 0;
                                        missiles[i].setVisible(true);
                                    }
                                }
                                break;
                        }
                        break;
                    case 1:
                        switch (GameUtil.missileLevel) {
                            case 1:
                                // Type 1 missiles fly in straight lines along an angle in degrees
                                // instead of spreading first.
                                if (!missiles[0].isVisible() && !missiles[1].isVisible()) {
                                    for (int i = 0; i < 2; i++) {
                                        if (missiles[i].isVisible()) {
                                            continue;
                                        }
                                        // Slot 0 goes out at 105 with action 1 and slot 1 at 75
                                        // with action 4, the same action numbering as the spread
                                        // bullets.
                                        if (i == 0) {
                                            missiles[i].angle = 105;
                                            missiles[i].setAction((byte) 1);
                                        }
                                        else {
                                            missiles[i].angle = 75;
                                            missiles[i].setAction((byte) 4);
                                        }
                                        missiles[i].type = GameUtil.missileType;
                                        // All type 1 missiles start at the player's x, one missile
                                        // height below the fire sprite's y, and fan out only
                                        // through their angles.
                                        missiles[i].setPosition(midlet.game.player.getX(), fireSprite.getY() + missiles[i].getHeight());
                                        missiles[i].setVisible(true);
                                    }
                                }
                                break;
                            case 2:
                                if (!missiles[0].isVisible() && !missiles[1].isVisible() && !missiles[2].isVisible() && !missiles[3].isVisible()) {
                                    for (int i = 0; i < 4; i++) {
                                        if (missiles[i].isVisible()) {
                                            continue;
                                        }
                                        // The four angles sit 15 degrees apart, 105 and 120 on one
                                        // side and 75 and 60 on the other.
                                        switch (i) {
                                            case 0:
                                                missiles[i].angle = 105;
                                                missiles[i].setAction((byte) 1);
                                                break;
                                            case 1:
                                                missiles[i].angle = 120;
                                                missiles[i].setAction((byte) 2);
                                                break;
                                            case 2:
                                                missiles[i].angle = 75;
                                                missiles[i].setAction((byte) 4);
                                                break;
                                            case 3:
                                                missiles[i].angle = 60;
                                                missiles[i].setAction((byte) 5);
                                                break;
                                        }
                                        missiles[i].type = GameUtil.missileType;
                                        missiles[i].setPosition(midlet.game.player.getX(), fireSprite.getY() + missiles[i].getHeight());
                                        missiles[i].setVisible(true);
                                    }
                                }
                                break;
                            case 3:
                                if (!missiles[0].isVisible() && !missiles[1].isVisible() && !missiles[2].isVisible() && !missiles[3].isVisible() && !missiles[4].isVisible() && !missiles[5].isVisible()) {
                                    for (int i = 0; i < missiles.length; i++) {
                                        if (missiles[i].isVisible()) {
                                            continue;
                                        }
                                        // Six angles from 45 to 135 in steps of 15, with actions 1
                                        // to 3 and 4 to 6 for the two sides.
                                        switch (i) {
                                            case 0:
                                                missiles[i].angle = 105;
                                                missiles[i].setAction((byte) 1);
                                                break;
                                            case 1:
                                                missiles[i].angle = 120;
                                                missiles[i].setAction((byte) 2);
                                                break;
                                            case 2:
                                                missiles[i].angle = 135;
                                                missiles[i].setAction((byte) 3);
                                                break;
                                            case 3:
                                                missiles[i].angle = 75;
                                                missiles[i].setAction((byte) 4);
                                                break;
                                            case 4:
                                                missiles[i].angle = 60;
                                                missiles[i].setAction((byte) 5);
                                                break;
                                            case 5:
                                                missiles[i].angle = 45;
                                                missiles[i].setAction((byte) 6);
                                                break;
                                        }
                                        missiles[i].type = GameUtil.missileType;
                                        missiles[i].setPosition(midlet.game.player.getX(), fireSprite.getY() + missiles[i].getHeight());
                                        missiles[i].leftLimit = midlet.game.player.getX() - (midlet.game.player.getWidth() >> 1) - (missiles[i].getWidth() >> 1) - (i + 1) * 10;
                                        missiles[i].rightLimit = midlet.game.player.getX() + (midlet.game.player.getWidth() >> 1) + (missiles[i].getWidth() >> 1) + (i + 1) * 10;
                                        missiles[i].acceleration = 0;
                                        missiles[i].setVisible(true);
                                    }
                                }
                                break;
                        }
                        break;
                    case 2:
                        switch (GameUtil.missileLevel) {
                            case 1:
                                if (!missiles[0].isVisible() && !missiles[1].isVisible()) {
                                    for (int i = 0; i < 2; i++) {
                                        if (missiles[i].isVisible()) {
                                            continue;
                                        }
                                        missiles[i].setAction((byte) 0);
                                        // For type 2 the angle field only stores the slot index;
                                        // movement steers by target instead.
                                        missiles[i].angle = i;
                                        missiles[i].type = GameUtil.missileType;
                                        if (i % 2 == 0) {
                                            // The horizontal offset grows with the slot: slot 0 at
                                            // x - 5, slot 1 at x + 10, slot 2 at x - 15, slot 3 at
                                            // x + 20.
                                            missiles[i].setPosition(midlet.game.player.getX() - ((i + 1) * 5), fireSprite.getY() + missiles[i].getHeight() + i * 10);
                                        }
                                        else {
                                            missiles[i].setPosition(midlet.game.player.getX() + ((i + 1) * 5), fireSprite.getY() + missiles[i].getHeight() + (i - 1) * 10);
                                        }
                                        // Every missile asks the enemy manager for a target on its
                                        // own, and -1 means none, which the movement code treats
                                        // as fly straight up.
                                        missiles[i].targetIndex = midlet.enemyManager.findTarget();
                                        missiles[i].acceleration = 0;
                                        missiles[i].setVisible(true);
                                    }
                                }
                                break;
                            case 2:
                                if (!missiles[0].isVisible() && !missiles[1].isVisible() && !missiles[2].isVisible() && !missiles[3].isVisible()) {
                                    for (int i = 0; i < 4; i++) {
                                        if (missiles[i].isVisible()) {
                                            continue;
                                        }
                                        missiles[i].setAction((byte) 0);
                                        missiles[i].angle = i;
                                        missiles[i].type = GameUtil.missileType;
                                        if (i % 2 == 0) {
                                            missiles[i].setPosition(midlet.game.player.getX() - ((i + 1) * 5), fireSprite.getY() + missiles[i].getHeight() + i * 10);
                                        }
                                        else {
                                            missiles[i].setPosition(midlet.game.player.getX() + ((i + 1) * 5), fireSprite.getY() + missiles[i].getHeight() + (i - 1) * 10);
                                        }
                                        missiles[i].targetIndex = midlet.enemyManager.findTarget();
                                        missiles[i].acceleration = 0;
                                        missiles[i].setVisible(true);
                                    }
                                }
                                break;
                            case 3:
                                if (!missiles[0].isVisible() && !missiles[1].isVisible() && !missiles[2].isVisible() && !missiles[3].isVisible() && !missiles[4].isVisible() && !missiles[5].isVisible()) {
                                    for (int i = 0; i < missiles.length; i++) {
                                        if (missiles[i].isVisible()) {
                                            continue;
                                        }
                                        missiles[i].setAction((byte) 0);
                                        missiles[i].angle = i;
                                        missiles[i].type = GameUtil.missileType;
                                        if (i % 2 == 0) {
                                            missiles[i].setPosition(midlet.game.player.getX() - ((i + 1) * 5), fireSprite.getY() + missiles[i].getHeight() + i * 10);
                                        }
                                        else {
                                            missiles[i].setPosition(midlet.game.player.getX() + ((i + 1) * 5), fireSprite.getY() + missiles[i].getHeight() + (i - 1) * 10);
                                        }
                                        missiles[i].targetIndex = midlet.enemyManager.findTarget();
                                        missiles[i].acceleration = 0;
                                        missiles[i].setVisible(true);
                                    }
                                }
                                break;
                        }
                        break;
                }
            }
        }
        // bullets move along their angle; the trig values are fixed-point with 20 fraction bits
        for (int i = 0; i < bullets[0].length; i++) {
            // This loop and the code after it run on every frame, paused or not, because they are
            // outside the check at the start of update().
            if (bullets[0][i].getAction() != 7 && bullets[0][i].isVisible()) {
                // A unit trig value times 20 and shifted right 20 bits gives a step of 20 pixels;
                // pool 0 bullets stop moving once they are in hit action 7.
                bullets[0][i].move(GameUtil.cos(bullets[0][i].angle) * 20 >> 20, GameUtil.sin(bullets[0][i].angle) * 20 >> 20);
            }
            // Pool 2 bullets move 30 pixels a frame and stop in hit action 2.
            if (bullets[2][i].getAction() != 2 && bullets[2][i].isVisible()) {
                bullets[2][i].move(GameUtil.cos(bullets[2][i].angle) * 30 >> 20, GameUtil.sin(bullets[2][i].angle) * 30 >> 20);
            }
            // Pool 1 bullets stop in action 2 or 3; both count as end states in the freeing loop.
            if (bullets[1][i].getAction() != 2 && bullets[1][i].getAction() != 3 && bullets[1][i].isVisible()) {
                bullets[1][i].move(GameUtil.cos(bullets[1][i].angle) * 20 >> 20, GameUtil.sin(bullets[1][i].angle) * 20 >> 20);
            }
        }
        // Missiles in action 7 no longer move; they only wait for the end of their hit animation
        // and are then hidden.
        for (int i = 0; i < missiles.length; i++) {
            if (missiles[i].isVisible()) {
                if (missiles[i].getAction() != 7) {
                    // Movement uses the type stored in the missile at launch, so a volley keeps
                    // its flight pattern even if the missile type changes.
                    switch (missiles[i].type) {
                        case 0:
                            // spread sideways to the limit, then climb faster each frame
                            if (missiles[i].angle % 2 == 0) {
                                // Even slots slide left 4 pixels a frame until their x reaches
                                // leftLimit, then climb.
                                if (missiles[i].getX() > missiles[i].leftLimit) {
                                    missiles[i].move(-4, 0);
                                }
                                else {
                                    // The climb speeds up each frame: 5 pixels in the first frame,
                                    // then 6, then 7.
                                    missiles[i].move(0, -5 - missiles[i].acceleration);
                                    missiles[i].acceleration++;
                                }
                            }
                            else if (missiles[i].getX() < missiles[i].rightLimit) {
                                missiles[i].move(4, 0);
                            }
                            else {
                                missiles[i].move(0, -5 - missiles[i].acceleration);
                                missiles[i].acceleration++;
                            }
                            break;
                        case 1:
                            // Type 1 moves 10 pixels a frame along its launch angle, using the
                            // same 20-bit fixed-point scaling as the bullets.
                            missiles[i].move(GameUtil.cos(missiles[i].angle) * 10 >> 20, GameUtil.sin(missiles[i].angle) * 10 >> 20);
                            break;
                        case 2:
                            // steer towards the targeted enemy, if there is one
                            if (missiles[i].targetIndex != -1) {
                                // The missile moves 5 pixels towards the target's x - 5 each
                                // frame, so it zigzags around that line instead of settling on it,
                                // while still climbing faster each frame.
                                if (missiles[i].getX() > midlet.enemyManager.enemies[missiles[i].targetIndex].getX() - 5) {
                                    missiles[i].move(-5, -5 - missiles[i].acceleration);
                                }
                                else {
                                    missiles[i].move(5, -5 - missiles[i].acceleration);
                                }
                            }
                            else {
                                missiles[i].move(0, -5 - missiles[i].acceleration);
                            }
                            // Acceleration grows whether or not there is a target, so type 2
                            // missiles always speed up vertically.
                            missiles[i].acceleration++;
                            break;
                    }
                }
                else if (missiles[i].getFrame() == missiles[i].getFrameCount() - 1) {
                    missiles[i].setVisible(false);
                }
            }
        }
        // Freeing covers all three pools, including the pools of weapons not currently in use.
        for (int i = 0; i < bullets.length; i++) {
            for (int j = 0; j < bullets[i].length; j++) {
                // A bullet touching or passing any screen edge is hidden; the test uses
                // screenHeight for the bottom edge.
                if (bullets[i][j].getY() <= 0 || bullets[i][j].getX() <= 0 || bullets[i][j].getX() >= GameUtil.screenWidth || bullets[i][j].getY() >= GameUtil.screenHeight) {
                    bullets[i][j].setVisible(false);
                }
                switch (i) {
                    case 0:
                        // Pool 0 bullets are freed on the last frame of hit action 7.
                        if (bullets[i][j].getAction() == 7 && bullets[i][j].getFrame() == bullets[i][j].getFrameCount() - 1) {
                            bullets[i][j].setVisible(false);
                        }
                        break;
                    case 1:
                        // Pool 1 bullets are freed on the last frame of either end action, 2 or 3.
                        if ((bullets[1][j].getAction() == 2 || bullets[1][j].getAction() == 3) && bullets[i][j].getFrame() == bullets[i][j].getFrameCount() - 1) {
                            bullets[i][j].setVisible(false);
                        }
                        break;
                    case 2:
                        // Pool 2 bullets are freed on the last frame of hit action 2.
                        if (bullets[i][j].getAction() == 2 && bullets[i][j].getFrame() == bullets[i][j].getFrameCount() - 1) {
                            bullets[i][j].setVisible(false);
                        }
                        break;
                }
            }
        }
        for (int i = 0; i < missiles.length; i++) {
            // Missiles are hidden only once they are a full sprite width or height past an edge,
            // and the bottom edge uses screenBottom instead of screenHeight.
            if (missiles[i].isVisible() && (missiles[i].getX() > GameUtil.screenWidth + missiles[i].getWidth() || missiles[i].getX() < -missiles[i].getWidth() || missiles[i].getY() > GameUtil.screenBottom + missiles[i].getHeight() || missiles[i].getY() < -missiles[i].getHeight())) {
                missiles[i].setVisible(false);
            }
        }
    }
}
