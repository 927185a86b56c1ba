package com.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BulletManager;
import unnamed.EnemyManager;

/**
 * The MIDlet the phone starts. It creates the canvas, which is also the game state, the enemies
 * and the player's bullets, and startApp shows the canvas and starts its frame loop.
 */
public class Midlet extends MIDlet {

    public static GameCanvas canvas;
    public GameCanvas game;
    public EnemyManager enemyManager;
    public BulletManager bulletManager;
    private Thread loop;

    public Midlet() {
        canvas = new GameCanvas(this);
        game = canvas;
        enemyManager = new EnemyManager();
        bulletManager = new BulletManager(this);
    }

    /**
     * Called again when the host resumes the MIDlet, which must not start a second frame loop.
     */
    protected void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
        if (loop == null) {
            loop = new Thread(canvas);
            loop.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
