package com.main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.GameUtil;
import unnamed.Sprite;

/**
 * The screen, the frame loop and the keys. LEFT and RIGHT move the player; 1, 3, 7 and 9 step the
 * weapon type, weapon level, missile type and missile level; 0 pauses and resumes.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public int frameCount;
    public boolean paused;
    public Sprite player;
    private Midlet midlet;
    /**
     * Pixels the player moves each frame while LEFT or RIGHT is held.
     */
    private int playerStep;

    GameCanvas(Midlet midlet) {
        this.midlet = midlet;
        GameUtil.screenWidth = getWidth();
        GameUtil.screenHeight = getHeight();
        GameUtil.screenBottom = getHeight() - Font.getDefaultFont().getHeight();
        player = new Sprite("/player.sprite", "/player.png");
        // missile volleys start up to 50 pixels below the gun, inside the play area
        player.setPosition(GameUtil.screenWidth >> 1, GameUtil.screenBottom - 48);
    }

    public void run() {
        while (true) {
            tick();
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50);
            }
            catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * One frame of the game, without the drawing.
     */
    public void tick() {
        frameCount++;
        int x = player.getX() + playerStep;
        if (!paused && x > 0 && x < GameUtil.screenWidth) {
            player.move(playerStep, 0);
        }
        midlet.enemyManager.update();
        midlet.bulletManager.update();
    }

    protected void paint(Graphics graphics) {
        graphics.setColor(0x000030);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        midlet.enemyManager.paint(graphics);
        player.paint(graphics);
        midlet.bulletManager.paint(graphics);
        midlet.bulletManager.fireSprite.paint(graphics);
        graphics.setColor(0xffffff);
        graphics.drawString("Score " + GameUtil.score, 0, GameUtil.screenBottom, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        switch (keyCode) {
            case KEY_NUM1:
                GameUtil.weaponType = (GameUtil.weaponType + 1) % 3;
                break;
            case KEY_NUM3:
                GameUtil.weaponLevel = (GameUtil.weaponLevel + 1) % 3;
                break;
            case KEY_NUM7:
                GameUtil.missileType = (GameUtil.missileType + 1) % 3;
                break;
            case KEY_NUM9:
                GameUtil.missileLevel = (GameUtil.missileLevel + 1) % 4;
                break;
            case KEY_NUM0:
                paused = !paused;
                midlet.enemyManager.halted = paused;
                break;
            default:
                if (getGameAction(keyCode) == LEFT) {
                    playerStep = -4;
                }
                else if (getGameAction(keyCode) == RIGHT) {
                    playerStep = 4;
                }
                break;
        }
    }

    protected void keyReleased(int keyCode) {
        playerStep = 0;
    }
}
