package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The game's shared settings and score, image loading and fixed-point trigonometry.
 */
public final class GameUtil {

    public static int weaponType;
    public static int weaponLevel;
    public static int missileType;
    public static int missileLevel;
    public static int score;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The lower edge of the play area; the score is drawn below it.
     */
    public static int screenBottom;

    /**
     * "bullet/sandan" loads /bullet/sandan.png.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        }
        catch (IOException e) {
            throw new RuntimeException(name + ": " + e.getMessage());
        }
    }

    /**
     * Cosine with 20 fraction bits: 0 degrees points right.
     */
    public static int cos(int degrees) {
        return (int) (Math.cos(Math.toRadians(degrees)) * (1 << 20));
    }

    /**
     * Sine with 20 fraction bits in screen orientation, where y grows downwards: 90 degrees points
     * up the screen, so sin(90) is -(1 << 20).
     */
    public static int sin(int degrees) {
        return (int) (-Math.sin(Math.toRadians(degrees)) * (1 << 20));
    }
}
