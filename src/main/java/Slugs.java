/*
 * Manages up to 50 moving hazards in fixed arrays of positions and velocities, of which the first
 * slugsnum are active. Each move copies the ship's position, advances every active slug by its
 * velocity, respawns any that drifted more than 10 units outside the screen just beyond a random
 * edge aimed at the ship, and calls die on the ship when a slug overlaps it. setscreen must run
 * before play so the first 20 get real positions; incslugsnum adds one slug per 40 moves up to 50.
 */
import java.util.Random;

public class Slugs {

    private Ship	oShip;
    private int shipposx;
    private int shipposy;
    private int[][] pos;
    private int[][] vec;
    private int deltax;
    private int deltay;
    private int tcount;
    private int screenw;
    private int screenh;

    private Random random;

    private int slugsnum;

    public Slugs(Ship ship) {
        oShip = ship;
        tcount = 1;
        screenw = 100;
        screenh = 100;

        random = new Random();

        // Capacity is fixed at 50, and slugsnum is capped at 50, so every loop index stays in
        // range.
        pos = new int [50][2];
        vec = new int [50][2];

        init();
    }

    public void init() {
        for (int i=0; i<50; i++) {
            // -11 lies just beyond the -10 margin, so checkslugs respawns any slug left here the
            // first time it becomes active.
            pos[i][0] = -11;
            pos[i][1] = -11;
            vec[i][0] = 0;
            vec[i][1] = 0;
        }
        slugsnum = 20;
    }

    public int getwidth() {
        return 3;
    }

    public int getheight() {
        return 3;
    }

    public void move() {
        setshippos();
        for (int i=0; i<slugsnum; i++) {
            pos[i][0] += vec[i][0];
            pos[i][1] += vec[i][1];
        }
        checkslugs();
        tcount += 1;
    }

    protected void checkslugs() {
        int i;

        for (i=0; i<slugsnum; i++) {
            // A slug is recycled only once it is more than 10 units past an edge, letting it drift
            // fully off screen first.
            if (pos[i][0]<-10 || pos[i][0]>screenw+10 ||
                    pos[i][1]<-10 || pos[i][1]>screenh+10) {
                setpos(i);
                setvec(i);
            }
        }
        for (i=0; i<slugsnum; i++) {
            // Tests the slug's left and right edges (offset 0 and 6) against the open range
            // shipx-4 to shipx+4, and its top and bottom edges against shipy-2 to shipy+6.
            // Example: ship at 50,50 and slug at 47,45: x 47 lies in 46..54 and y 45+6=51 lies in
            // 48..56, so the ship dies.
            if (
                    (
                            (pos[i][0]>shipposx-4 && pos[i][0]<shipposx+4)
                                    &&
                                    (
                                            (pos[i][1]>shipposy-2 && pos[i][1]<shipposy+6)
                                                    || (pos[i][1]+6>shipposy-2 && pos[i][1]+6<shipposy+6)
                                    )
                    )
                            ||
                            (
                                    (pos[i][0]+6>shipposx-4 && pos[i][0]+6<shipposx+4)
                                            &&
                                            (
                                                    (pos[i][1]>shipposy-2 && pos[i][1]<shipposy+6)
                                                            || (pos[i][1]+6>shipposy-2 && pos[i][1]+6<shipposy+6)
                                            )
                            )
                    )
                oShip.die();

        }
    }

    public int getposx(int num) {
        return pos[num][0];
    }

    public int getposy(int num) {
        return pos[num][1];
    }

    public int getslugsnum( ) {

        return slugsnum;
    }

    protected void setpos(int num) {
        // Picks an edge (0 top, 1 right, 2 bottom, 3 left) and places the slug up to 9 units
        // beyond it; the absolute value of the remainder keeps the case in 0..3.
        switch (Math.abs(random.nextInt()%4)) {
            case 0:
                pos[num][0] =
                        Math.abs(random.nextInt())%(screenw+10);
                pos[num][1] = -(Math.abs(random.nextInt())%10);
                break;
            case 1:
                pos[num][0] = screenw+Math.abs(random.nextInt())%10;
                pos[num][1] =
                        Math.abs(random.nextInt())%(screenh+10);
                break;
            case 2:
                pos[num][0] =
                        Math.abs(random.nextInt())%(screenw+10)-10;
                pos[num][1] = screenh+Math.abs(random.nextInt())%10;
                break;
            case 3:
                pos[num][0] = -(Math.abs(random.nextInt())%10);
                pos[num][1] =
                        Math.abs(random.nextInt())%(screenh+10)-10;
                break;
        }
    }

    protected void setvec(int num) {
        deltax = shipposx - pos[num][0];
        deltay = shipposy - pos[num][1];
        // Integer division by 30 makes the slug cover its offset in about 30 moves; e.g. offsets
        // 90 and -45 give a velocity of 3,-1 since Java truncates toward zero.
        vec[num][0] = deltax/30;
        vec[num][1] = deltay/30;
        // When both parts truncate to 0 (both offsets under 30), the slug gets a unit step along
        // the larger axis so it never stands still; e.g. offsets 20 and -5 give 1,0.
        if (vec[num][0]==0 && vec[num][1]==0) {
            if (Math.abs(deltax)>Math.abs(deltay))
                if (deltax>0)
                    vec[num][0] = 1;
                else
                    vec[num][0] = -1;
            else
            if (deltay>0)
                vec[num][1] = 1;
            else
                vec[num][1] = -1;
        }
    }

    public void setscreen(int w, int h) {
        screenw = w;
        screenh = h;
        setshippos();
        // Only the first 20 are placed, matching the starting slugsnum; slugs added later start at
        // -11 and are placed by checkslugs.
        for (int i=0; i<20; i++) {
            setpos(i);
            setvec(i);
        }
    }

    public void incslugsnum() {
        // tcount advances only in move, so this adds at most one slug per 40 moves however often
        // it is called.
        if (tcount >= 40) {
            slugsnum += 1;
            if (slugsnum > 50)
                slugsnum = 50;
            tcount = 1;
        }
    }

    protected void setshippos() {
        shipposx = oShip.getposx();
        shipposy = oShip.getposy();
    }

}
