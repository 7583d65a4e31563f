/*
 * Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectUtils, which no package registry serves.
 * Only the members the game calls. Plain MIDP can neither blend a colour nor make a transparent
 * mutable image; the phone here is MicroEmulator, whose Graphics and images are Java2D, and that
 * does both.
 */
package com.nokia.mid.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void setARGBColor(int argb) {
                g.setColor(argb & 0xFFFFFF);
                if (g instanceof J2SEDisplayGraphics) {
                    ((J2SEDisplayGraphics) g).getGraphics().setColor(new Color(argb, true));
                }
            }
        };
    }

    /** A mutable image filled with the ARGB colour; it keeps its alpha when drawn. */
    public static Image createImage(int w, int h, int argb) {
        return new ArgbImage(w, h, argb);
    }

    private static final class ArgbImage extends J2SEMutableImage {
        private final BufferedImage pixels;

        ArgbImage(int w, int h, int argb) {
            super(1, 1);
            pixels = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = pixels.createGraphics();
            g.setBackground(new Color(argb, true));
            g.clearRect(0, 0, w, h);
            g.dispose();
        }

        public Graphics getGraphics() {
            Graphics2D g = pixels.createGraphics();
            g.setClip(0, 0, getWidth(), getHeight());
            return new J2SEDisplayGraphics(g, this);
        }

        public java.awt.Image getImage() {
            return pixels;
        }

        public int getWidth() {
            return pixels.getWidth();
        }

        public int getHeight() {
            return pixels.getHeight();
        }

        public int[] getData() {
            return pixels.getRGB(0, 0, getWidth(), getHeight(), null, 0, getWidth());
        }

        public void getRGB(int[] argb, int offset, int scanlength, int x, int y, int w, int h) {
            pixels.getRGB(x, y, w, h, argb, offset, scanlength);
        }
    }
}
