package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite: actions of frames read from a .sprite text file, drawn from one Image. The
 * file is a list of words, and '#' starts a comment to the end of its line. "action" starts the
 * next action, "frame rx ry w h" adds a frame showing that region of the image, and "box x y w h"
 * and "point x y" add a collision box and a point to the last frame. Boxes and points are measured
 * from the sprite's position, which is the centre of the frame.
 */
public class Sprite {

    /**
     * The first sprite read from each file; later sprites of that file share its frames.
     */
    private static Hashtable loaded = new Hashtable();

    public int angle;
    public int type;
    public int leftLimit;
    public int rightLimit;
    public int acceleration;
    public int targetIndex;
    public int hp;
    public boolean destroyed;
    private Image image;
    /**
     * Indexed [action][frame]: the image region x, y, width, height.
     */
    private int[][][] frames;
    /**
     * Indexed [action][frame][box]: x, y, width, height.
     */
    private int[][][][] boxes;
    /**
     * Indexed [action][frame][point]: x, y.
     */
    private int[][][][] points;
    private byte action;
    private int frame;
    private int x;
    private int y;
    private boolean visible = true;

    public Sprite(String spriteFile, Image image) {
        this.image = image;
        Sprite first = (Sprite) loaded.get(spriteFile);
        if (first != null) {
            frames = first.frames;
            boxes = first.boxes;
            points = first.points;
            return;
        }
        Vector words = new Vector();
        try {
            InputStream in = getClass().getResourceAsStream(spriteFile);
            StringBuffer word = new StringBuffer();
            boolean comment = false;
            for (int c = 0; c != -1;) {
                c = in.read();
                if (c == '#') {
                    comment = true;
                }
                else if (c == '\n') {
                    comment = false;
                }
                if (c > ' ' && !comment) {
                    word.append((char) c);
                }
                else if (word.length() > 0) {
                    words.addElement(word.toString());
                    word.setLength(0);
                }
            }
            in.close();
        }
        catch (IOException e) {
            throw new RuntimeException(spriteFile + ": " + e.getMessage());
        }
        // each action is a Vector of frames, each frame {region, Vector of boxes, Vector of points}
        Vector actions = new Vector();
        Object[] last = null;
        for (int i = 0; i < words.size();) {
            String name = (String) words.elementAt(i++);
            if (name.equals("action")) {
                actions.addElement(new Vector());
                continue;
            }
            int[] values = new int[name.equals("point") ? 2 : 4];
            for (int k = 0; k < values.length; k++) {
                values[k] = Integer.parseInt((String) words.elementAt(i++));
            }
            if (name.equals("frame")) {
                last = new Object[] {values, new Vector(), new Vector()};
                ((Vector) actions.lastElement()).addElement(last);
            }
            else {
                ((Vector) last[name.equals("box") ? 1 : 2]).addElement(values);
            }
        }
        frames = new int[actions.size()][][];
        boxes = new int[actions.size()][][][];
        points = new int[actions.size()][][][];
        for (int a = 0; a < actions.size(); a++) {
            Vector list = (Vector) actions.elementAt(a);
            frames[a] = new int[list.size()][];
            boxes[a] = new int[list.size()][][];
            points[a] = new int[list.size()][][];
            for (int f = 0; f < list.size(); f++) {
                Object[] parts = (Object[]) list.elementAt(f);
                frames[a][f] = (int[]) parts[0];
                boxes[a][f] = new int[((Vector) parts[1]).size()][];
                ((Vector) parts[1]).copyInto(boxes[a][f]);
                points[a][f] = new int[((Vector) parts[2]).size()][];
                ((Vector) parts[2]).copyInto(points[a][f]);
            }
        }
        loaded.put(spriteFile, this);
    }

    /**
     * imageFile is a resource path such as "/bullet/fire.png".
     */
    public Sprite(String spriteFile, String imageFile) {
        this(spriteFile, GameUtil.loadImage(imageFile.substring(1, imageFile.lastIndexOf('.'))));
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setAction(byte action) {
        this.action = action;
        frame = 0;
    }

    public byte getAction() {
        return action;
    }

    public void nextFrame() {
        frame = (frame + 1) % frames[action].length;
    }

    public int getFrame() {
        return frame;
    }

    public int getFrameCount() {
        return frames[action].length;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return frames[action][frame][2];
    }

    public int getHeight() {
        return frames[action][frame][3];
    }

    public int getPointX(int i) {
        return x + points[action][frame][i][0];
    }

    public int getPointY(int i) {
        return y + points[action][frame][i][1];
    }

    public int getBoxCount() {
        return boxes[action][frame].length;
    }

    public static boolean collides(Sprite a, byte boxA, Sprite b, byte boxB) {
        int[] p = a.boxes[a.action][a.frame][boxA];
        int[] q = b.boxes[b.action][b.frame][boxB];
        return a.x + p[0] < b.x + q[0] + q[2] && b.x + q[0] < a.x + p[0] + p[2] && a.y + p[1] < b.y + q[1] + q[3] && b.y + q[1] < a.y + p[1] + p[3];
    }

    public void paint(Graphics graphics) {
        if (visible) {
            int[] region = frames[action][frame];
            graphics.drawRegion(image, region[0], region[1], region[2], region[3], javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
