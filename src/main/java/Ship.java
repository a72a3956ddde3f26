/**
 * Holds a ship position and alive flag, moving 2 units per move call along each axis whose public
 * direction flag is set, with each coordinate clamped to 0 through the screen size. Input code
 * sets the flags; after die the position stays fixed until init. setscreen sets the bounds and
 * re-centers the ship.
 */
public class Ship {
    private int posx;
    private int posy;
    private boolean isdead;
    private int screenw;
    private int screenh;


    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;


    public Ship() {
        init();
    }

    public void init() {
        screenw = 100;
        screenh = 100;
        posx = 40;
        posy = 40;
        isdead = false;
        up = false;
        down = false;
        left = false;
        right = false;
    }

    public int getposx() {
        return posx;
    }

    public int getposy() {
        return posy;
    }

    public void move() {
        if (!isdead) {
            if (up)
            {
                // Clamping keeps coordinates within 0 through screenh, so a ship at y=1 moving up
                // ends at 0, not -1.
                posy -= 2;
                if (posy < 0)
                    posy = 0;
            }
            if (down) {
                posy += 2;
                if (posy > screenh)
                    posy = screenh;
            }
            if (left) {
                posx -= 2;
                if (posx < 0)
                    posx = 0;
            }
            if (right) {
                posx += 2;
                if (posx > screenw)
                    posx = screenw;
            }
        }
    }

    public void die() {
        isdead = true;
    }

    public boolean isdead() {
        return isdead;
    }

    public void setscreen(int w, int h) {
        screenw = w;
        screenh = h;
        // Re-centers the ship, e.g. a 176 by 208 screen places it at 88,104. Call after init,
        // which restores 40,40 in a 100 by 100 area.
        posx = w / 2;
        posy = h / 2;
    }
}
