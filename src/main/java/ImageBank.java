import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds every image as a static and draws glyphs by clipping one cell out of a strip image; all
 * clips assume a 240x320 screen.
 */
final class ImageBank {
    static Image arrowImage;
    static Image barImage;
    static Image barSelImage;
    static Image barSelArrowImage;
    static Image helpBoxImage;
    static Image fontTexture0;
    static Image fontTexture1;
    static Image fontTexture2;
    static Image fontTexture3;
    static Image fontTexture4;
    static Image digitImage;
    static Image buttonImage;
    static Image medalsImage;
    static Image arrowSprite;
    static Image aboutImage;
    static Image soundBarImage;
    static Image soundBarImageAlt;
    static Image attackImage;
    static Image[] headerImages = new Image[8];
    static Image barPosImage;
    static Image barSpeedImage;
    static Image barTimeImage;
    static Image[] titleImages = new Image[6];
    static Image[] jumpImages = new Image[3];
    static Image[] carIconImages = new Image[2];
    static Image colImageA;
    static Image colImageB;
    /**
     * Tables are indexed by font type. Width is the glyph cell width in the strip, spacing is the
     * advance between drawn characters; digit index 5 is the separate digit strip.
     */
    static int[] charWidths = new int[]{16, 12, 10, 10, 10};
    static int[] charSpacing = new int[]{14, 12, 8, 8, 8};
    static int[] digitWidths = new int[]{16, 12, 10, 10, 10, 23};
    static int[] digitSteps = new int[]{16, 12, 8, 8, 8, 23};

    static final void collectGarbage() {
        System.gc();
    }

    /**
     * Loads one of three image groups: state 0, state 1, or any other value. On failure the error
     * is logged at message index 3 and later images of that group stay null; progress becomes 30
     * only when the whole group loaded.
     */
    static final void loadImages(int state) {
        try {
            if (state == 0) {

                arrowImage = Image.createImage("/arr01.png");
                barImage = Image.createImage("/bar01.png");
                barSelImage = Image.createImage("/bar01_sel.png");
                barSelArrowImage = Image.createImage("/bar01_sel_arr.png");
                helpBoxImage = Image.createImage("/box_hel01.png");
                fontTexture0 = Image.createImage("/tex_fon01.png");
                fontTexture1 = Image.createImage("/tex_fon02.png");
                fontTexture2 = Image.createImage("/tex_fon03a.png");
                fontTexture3 = Image.createImage("/tex_fon03b.png");
                fontTexture4 = Image.createImage("/tex_fon03c.png");
                Image.createImage("/tex_mis01.png");

                digitImage = Image.createImage("/tex_num01.png");

                soundBarImage = Image.createImage("/soundbar01.png");
                soundBarImageAlt = Image.createImage("/soundbar02.png");

                for (int i = 0; i < titleImages.length; i++) {
                    // Builds /title01.png to /title06.png.
                    titleImages[i] = Image.createImage("/title0" + (i + 1) + ".png");
                }

                for (int i = 0; i < jumpImages.length; i++) {
                    jumpImages[i] = Image.createImage("/Texture/jump0" + (i + 1) + ".png");
                }
            } else if (state == 1) {

                attackImage = Image.createImage("/att01.png");
                for (int i = 0; i < headerImages.length; i++) {
                    // Suffixes a to h for the 8 header images.
                    headerImages[i] = Image.createImage("/bar_hea01" + (char) ('a' + i) + ".png");
                }

                colImageA = Image.createImage("/col01a.png");
                colImageB = Image.createImage("/col01b.png");
                buttonImage = Image.createImage("/but01.png");
                aboutImage = Image.createImage("/about.png");
            } else {


                barPosImage = Image.createImage("/bar_pos01.png");
                barSpeedImage = Image.createImage("/bar_spe01.png");
                barTimeImage = Image.createImage("/bar_tim01.png");

                carIconImages[0] = Image.createImage("/caricon01.png");
                carIconImages[1] = Image.createImage("/caricon02.png");
                medalsImage = Image.createImage("/medals.png");
                arrowSprite = Image.createImage("/arrow.png");
            }
            GameStateManager.loadProgress = 30;
        } catch (Exception eLoadImg) {
            GameStateManager.logMessage(3, state + " load image exp: " + eLoadImg);
        }
        catch (Error eLoadImg) {
            GameStateManager.logMessage(3, state + "load image err: " + eLoadImg);
        }
    }

    /**
     * Frame picks a horizontal cell; e.g. imgIdx 0, frame 2 draws the strip 54 px left so the
     * third 27 px cell falls inside the clip.
     */
    public static final void drawCarIcon(Graphics g, int x, int y, int frame, int imgIdx) {
        int[] width = new int[]{27, 19};
        g.setClip(x, y, width[imgIdx], 320);
        g.drawImage(carIconImages[imgIdx], x - frame * width[imgIdx], y, Graphics.LEFT | Graphics.TOP);
        // Clip is restored to the full screen after every draw helper.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws text in bitmap font 0 to 4; characters missing from the font are skipped but keep
     * their slot, so spacing stays fixed.
     */
    public static final void drawText(Graphics g, String message, int x, int y, int type) {
        Image texture;
        int charBase = 33;
        int charCount = 94;

        if (type == 0) {
            texture = fontTexture0;
            // Fonts 0 and 1 hold only lowercase letters, so the text is folded to lowercase.
            message = message.toLowerCase();
            charBase = 'a';
            charCount = 36;
        } else if (type == 1) {
            texture = fontTexture1;
            message = message.toLowerCase();
            charBase = 'a';
            charCount = 36;
        } else if (type == 2) {
            texture = fontTexture2;
        } else if (type == 3) {
            texture = fontTexture3;
        } else {
            texture = fontTexture4;
        }

        int charIndex;
        for (int i = 0; i < message.length(); i++) {
            char character = message.charAt(i);
            // fonts 0 and 1 hold digits first, then lowercase letters
            if (type == 0 || type == 1) {
                if (character >= '0' && character <= '9') {
                    charIndex = character - '0';
                } else {
                    charIndex = 10 + character - 'a';
                }
            } else {
                // Fonts 2 to 4 start at ASCII 33, so a space gives -1 and is skipped.
                charIndex = character - charBase;
            }

            if (charIndex < 0 || charIndex >= charCount) {
                continue;
            }

            g.setClip(x + charSpacing[type] * i, 0, charWidths[type], 320);
            // The strip is shifted left by charIndex cells; e.g. font 2, index 3 at x=0 draws the
            // image at -30.
            g.drawImage(texture, x + charSpacing[type] * i - charIndex * charWidths[type], y, Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws the number zero-padded to exactly digits places.
     */
    public static final void drawNumber(Graphics g, int number, int digits, int x, int y, int type) {
        Image texture;
        int maxValue = 1;
        int digitOffset = 0;

        if (type == 0) {
            texture = fontTexture0;
        } else if (type == 1) {
            texture = fontTexture1;
        } else if (type == 2) {
            texture = fontTexture2;
            // In fonts 2 to 4, '0' sits at cell 15, its ASCII code minus 33.
            digitOffset = 15;
        } else if (type == 3) {
            texture = fontTexture3;
            digitOffset = 15;
        } else if (type == 4) {
            texture = fontTexture4;
            digitOffset = 15;
        } else {
            texture = digitImage;
        }

        for (int i = 0; i < digits; i++) {
            maxValue *= 10;
        }

        // Values that do not fit are capped to all nines; e.g. digits 3, number 1000 draws 999.
        if (number >= maxValue) {
            number = maxValue - 1;
        }

        int digitVal;
        for (int i = 0; i < digits; i++) {
            // Digits come out most significant first; e.g. 42 with digits 3 gives 0, 4, 2.
            maxValue /= 10;
            digitVal = number / maxValue % 10;
            g.setClip(x + i * digitSteps[type], 0, digitWidths[type], 320);
            g.drawImage(texture, x + i * digitSteps[type] - (digitOffset + digitVal) * digitWidths[type], y, Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(0, 0, 240, 320);
    }


    /**
     * Word-wraps text to width and draws only lines inside the startY..startY+height window;
     * returns the height of all lines, one font spacing per line.
     */
    public static final int drawWrappedText(Graphics g, String message, int x, int y, int startY, int width, int height, int type) {
        int charsPerLine = width / charSpacing[type];
        int lineCount = 0;
        int lineY = charSpacing[type];
        int posStart = 0;
        int posEnd = 0;
        while (posStart < message.length()) {
            while (message.charAt(posStart) == ' ') {
                posStart++;
            }
            posEnd = posStart + charsPerLine;
            if (posEnd >= message.length()) {
                posEnd = message.length();
            }

            // break the line at the last space before the limit
            if (posEnd < message.length() && message.charAt(posEnd) != ' ') {
                while (posEnd > posStart && message.charAt(posEnd) != ' ') {
                    posEnd--;
                }
                // A word longer than the line is broken at the limit.
                if (posEnd == posStart) {
                    posEnd = posStart + charsPerLine;
                }
            }

            // A newline ends the current line right after it.
            for (int i = posStart; i < posEnd; i++) {
                char character = message.charAt(i);
                if (character == '\n') {
                    posEnd = i + 1;
                }
            }
            if (y + lineY * lineCount >= startY && y + lineY * (lineCount + 1) <= startY + height) {
                drawText(g, message.substring(posStart, posEnd), x, y + lineY * lineCount, type);
            }
            posStart = posEnd;
            lineCount++;
        }
        return lineY * lineCount;
    }

    public static final void drawArrow(Graphics g, int x, int y, int direction) {
        g.setClip(x, y, 9, 9);
        if (direction == 0) {
            g.drawImage(arrowImage, x, y, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(arrowImage, x - 9, y, Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Black band 50 px high at y 135, with a heading in font 0 and the wrapped notice in font 2
     * below.
     */
    public static final void drawMutedWarning(Graphics g) {
        int[] position = {0, 135};
        g.setColor(0x00000000);
        g.fillRect(position[0], position[1], 240, 50);

        drawText(g, "sound muted", position[0] + 5, position[1] + 5, 0);
        position[1] += 5 + charSpacing[0];
        g.setColor(0x00FFFFFF);
        drawWrappedText(g, "The incoming event causes sound muted. Please reset the volume in menu.", position[0] + 5, position[1], position[1], 230, 50, 2);
    }
}
