/*
 * Plays a three-heap take-away game against the phone, where the player removes 1 to 9 items from
 * one heap, the machine answers, and whoever takes the last item wins. At construction the screen
 * fills a win table for every heap triple up to 60 and then deals random heaps. Key presses
 * collect a count and a heap, prepocti applies that move and the machine reply, and a background
 * thread repaints every 100 ms. The fields hp and hph hold the pending input, while sp and sph
 * hold the move found by posud.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class nimm extends MIDlet {
    GameMidletScreen screen;

    protected void startApp() throws MIDletStateChangeException {
        // A resume after pauseApp shows the same screen, so the game goes on.
        if (screen == null)
            screen = new GameMidletScreen(this, this);
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException{
    }

    /**
     * Calls destroyApp first and ignores any exception from it, so notifyDestroyed is still
     * reached.
     */
    public void exit() {
        try {
            destroyApp(false);
        }
        catch (Exception e) {
        }
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    /**
     * Holds all game state and serves as both the view and the key handler, with its own thread
     * driving the repaints.
     */
    static class GameMidletScreen extends Canvas implements Runnable {
        int hracbere; /* jak velkou hromadu vzal hrac*/
        int hrachromada; /* z jake hromady vzal hrac */
        int strojbere; /* jak velkou hromadu vzal stroj*/
        int strojhromada; /* z jake hromady vzal stroj */
        int hp; /* kolik odebereme hraci */
        int hph; /* z jake hromady odeberem hraci */
        int sp; /* kolik odeberem stroji */
        int sph; /* z jake hromady odeberem stroji */
        int[] hromady; /* velikost tri hromadek */
        int Direction;
        boolean chyba; /* indikuje chybne zadani */
        Random rand;
        /**
         * Indexed by the three heap sizes; true means the side to move has a move to a losing
         * position. It is 61 wide on each axis.
         */
        boolean[][][] pole_vyher;
        int maximum;
        nimm mydlet;
        Font f1,f2;
        boolean zacatek;
        private final nimm app;
        /**
         * Tries counts 1 to 9 on heaps 0, 1 and 2 in turn, takes the first move that lands on a
         * false entry, and stores it in sp and sph. Example: (0,0,3) reaches winning (0,0,2) and
         * (0,0,1), then (0,0,0) at k=3, so sp=3 and sph=2. For (0,0,10), every reachable entry is
         * winning, so it returns false.
         */
        boolean posud(int h0, int h1, int h2)
        /* zjisti, zda je pozice prohrana, pokud ne, vraci odebrane sp,sph */
        {
            int k;
            // The empty position is lost for the side to move, which makes taking the last item a
            // win.
            if (h0==0 && h1==0 && h2==0)
                return false;
            for (k=1;k<10;++k) {
                if ((h0-k>=0) && (!pole_vyher[h0-k][h1][h2])) {
                    sp=k; sph=0; return true;
                }
                if ((h1-k>=0) && (!pole_vyher[h0][h1-k][h2])) {
                    sp=k; sph=1; return true;
                }
                if ((h2-k>=0) && (!pole_vyher[h0][h1][h2-k])) {
                    sp=k; sph=2; return true;
                }
            }
            return false;
        }
        
        void prepocti() {
            // On a rejected move hp and hph stay set, so the next key press retries with them.
            if (hp<=0 || hp>maximum || (hromady[hph]-hp)<0) {
                chyba=true;
                return;
            }
            hracbere=hp;
            hrachromada=hph;
            hromady[hph]-=hp;
            // Calls posud again because the table stores only a flag, not the winning move itself.
            if (posud(hromady[0],hromady[1],hromady[2])) { /* je pozice prohrana? */
                strojbere=sp;
                strojhromada=sph;
            } else { /* na divoko malo hromadek a se vzali */
                // When the player emptied every heap the machine takes nothing, and paint reads
                // strojbere of 0 as the player's win.
                if ((hromady[0]<=0) && (hromady[2]<=0) && (hromady[1]<=0))
                    strojbere=0;
                else
                    do { /* legalni */
                    // Draws a random heap and a count from 1 to maximum until the chosen heap is
                    // big enough.
                    strojhromada=Math.abs(rand.nextInt()%3);
                    strojbere=1+Math.abs(rand.nextInt()%maximum);
                } while (hromady[strojhromada]-strojbere<0);
            }
            hromady[strojhromada]-=strojbere;
            // Clears the input so the next move needs both a count and a heap again.
            hp=0; hph=-1; chyba=false;
        }
        void vyhry()
        /* vyhodnoti vyherni pozice */
        {
            int a,b,c;
            // Filling in a, b, c order means every entry posud reads, which has one smaller
            // coordinate, is already set. 61 cubed is 226,981 entries.
            pole_vyher= new boolean[61][61][61];
            for (a=0;a<61;++a)  
                for (b=0;b<61;++b)
                    for (c=0;c<61;++c)
                        pole_vyher[a][b][c]=posud(a,b,c);
        }
            
    

        void inicializuj() {
            hracbere=0; hrachromada=-1;
            strojbere=0; strojhromada=-1;
            rand= new Random();
            hromady= new int[3];
            // Each heap is 10 plus a remainder below 50, e.g. a draw of 123 gives 33.
            hromady[0]=10+Math.abs(rand.nextInt())%50;
            hromady[1]=10+Math.abs(rand.nextInt())%50;
            hromady[2]=10+Math.abs(rand.nextInt())%50;
            // Setting zacatek makes the following frames show the title screen again for about two
            // seconds.
            sp=0; hp=0; sph=-1; hph=-1; chyba=false; zacatek=true;
            repaint();
            serviceRepaints();
        }
        
        public GameMidletScreen(nimm app, nimm mydlet)
        {
            this.app = app;
            chyba = false;
            maximum = 9;
            zacatek=true;
            this.mydlet=mydlet;
            f1=Font.getDefaultFont();
            f2=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD|Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
            repaint();
            serviceRepaints();
            // The table must be built before inicializuj deals heaps and before the thread can
            // paint a position from it.
            vyhry();
            inicializuj();
            new Thread(this).start();
        }

        public void run() {
            int timeInMs = 100;
            while (true) {
                long startTime = System.currentTimeMillis();
                nextFrame();

                int elapsedMs = (int) (System.currentTimeMillis() - startTime);
                // Sleeps only the rest of the 100 ms period, so a slow frame adds no extra delay.
                if (elapsedMs < timeInMs) {
                    try {
                     Thread.sleep(timeInMs - elapsedMs);
                    } catch (Exception ex) {
                    }
                }
            }
        }

        public void nextFrame() {
            repaint();
            serviceRepaints();
            // While the title flag is set, the thread blocks for two seconds after drawing it,
            // then clears the flag so later frames show the game.
            if (zacatek) {
                try {
                    Thread.sleep(2000);
                } catch (Exception ex) {
                }
                zacatek=false;
            }
        }

        protected void paint(Graphics g) {

            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth()-1, getHeight()-1);
            
            g.setColor(200, 200, 200);
              if (!zacatek) {
            g.drawString("Hromadky: "+Integer.toString(hromady[0])+", "+Integer.toString(hromady[1])+", "+Integer.toString(hromady[2]),2,5,0);
            g.drawString("Hrac vzal "+Integer.toString(hracbere)+" z hromady "+Integer.toString(hrachromada),2,25,0);
            g.drawString("Stroj vzal "+Integer.toString(strojbere)+" z hromady "+Integer.toString(strojhromada),2,45,0);
            if ((hromady[0]==0) && (hromady[1]==0) && (hromady[2]==0)) {
                g.drawString("Predstaveni skoncilo,",2,65,0);
                // strojbere is 0 only when the player's move emptied the heaps, because the
                // machine otherwise takes at least 1.
                g.drawString("vyhral "+((strojbere==0)?"hrac":"stroj"),2,85,0);
            } 
            else {
                // Looks up the table from the side of the player to move, so vyhrava means a
                // winning move exists.
                g.drawString("Pozice "+((pole_vyher[hromady[0]][hromady[1]][hromady[2]])?"vyhrava":"prohrava"),2,65,0);
                g.drawString("Vezmeme "+Integer.toString(hp)+" z hromady "+Integer.toString(hph),2,85,0);
                g.drawString((chyba)?"Takhle tahnout nelze!":"",2,105,0);
            }
              }
              else
              {
                  g.setFont(f2);
                  g.drawString("Matematika",getWidth()/2,getHeight()/2,Graphics.HCENTER|Graphics.BASELINE);
                  g.drawString("všechno, co se počítá!",getWidth()/2,getHeight()/2+20,Graphics.HCENTER|Graphics.BASELINE);
                  g.setFont(f1);
              }
        }

        protected void keyPressed(int keyCode) {
            // Digits 1 to 9 set the count, while 0 is left out here and instead picks heap 1. Star
            // and pound pick heaps 0 and 2.
            if ((keyCode>KEY_NUM0) && (keyCode<=KEY_NUM9))
                hp=keyCode-KEY_NUM0; /* cifry jdou jen pro odebirani hromadek, to je srozumitelne */
            else if (keyCode==KEY_STAR) /* * */
                hph=0; /* a nyni hromady*/
            else if (keyCode==KEY_POUND) /* # */
                hph=2;
            if (keyCode==KEY_NUM0) /* nula */
                hph=1;
            // The move is applied as soon as both parts are set, in either order, e.g. 5 then #
            // takes five from heap 2.
            if ((hp!=0) && (hph!=-1)) /* uplny zadani? */
                prepocti();
            // These two negative values are raw device key codes, not Canvas constants.
            if (keyCode==-7) /* nova hra */
                inicializuj();
            if (keyCode==-11) /* konec */
                mydlet.exit();
        }


    }

}
