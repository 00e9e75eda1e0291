/*
 * Cuts a rectangle of an image into a grid of equal frames and draws one frame at a time. It clips
 * to the frame size and offsets the whole image so the chosen cell falls inside the clip. create
 * checks the region and precomputes each cell's top-left corner, numbering cells row by row.
 * currentFrame is a cursor stepped with wrap-around over frameCount. setFrameIndexes replaces the
 * plain cell order with a caller-given sequence.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet
{

    private SpriteSheet()
    {
    }

    public static SpriteSheet create(Image image, int x, int y, int width, int height, int frameWidth, int frameHeight)
    {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        // The region must lie inside the image and divide exactly into frames; a 96x32 region with
        // 32x32 frames gives 3 columns and 1 row.
        if(x < 0 || y < 0 || width <= 0 || height <= 0 || x + width > imageWidth || y + height > imageHeight || frameWidth <= 0 || frameHeight <= 0 || width % frameWidth != 0 || height % frameHeight != 0)
            throw new IllegalArgumentException();
        SpriteSheet spritesheet = new SpriteSheet();
        spritesheet.image = image;
        spritesheet.frameWidth = frameWidth;
        spritesheet.frameHeight = frameHeight;
        int cols = width / frameWidth;
        int rows = height / frameHeight;
        int count = cols * rows;
        spritesheet.offsetX = new int[count];
        spritesheet.offsetY = new int[count];
        for(int row = rows; --row >= 0;)
        {
            for(int col = cols; --col >= 0;)
            {
                // Cells are numbered row-major: with 3 columns, row 1 column 2 is index 5 at
                // (x+2*frameWidth, y+frameHeight).
                int index = row * cols + col;
                spritesheet.offsetX[index] = x + frameWidth * col;
                spritesheet.offsetY[index] = y + frameHeight * row;
            }

        }

        spritesheet.frameCount = count;
        return spritesheet;
    }

    public int getFrame()
    {
        return currentFrame;
    }

    public int getFrameCount()
    {
        return frameCount;
    }

    public int getLength()
    {
        // Always the number of grid cells, while frameCount becomes the sequence length after
        // setFrameIndexes.
        return offsetX.length;
    }

    public void nextFrame()
    {
        currentFrame++;
        if(currentFrame >= frameCount)
            currentFrame = 0;
    }

    public void prevFrame()
    {
        currentFrame--;
        if(currentFrame < 0)
            currentFrame = frameCount - 1;
    }

    public void setFrame(int frame)
    {
        currentFrame = frame;
    }

    public void setFrameIndexes(int indexes[])
    {
        // From here on, frame numbers are positions in indexes, each mapped to a grid cell when
        // painted.
        frameCount = indexes.length;
        frameIndexes = indexes;
        currentFrame = 0;
    }

    public void paintCurrent(Graphics g, int x, int y, int anchor)
    {
        paintFrame(g, currentFrame, x, y, anchor);
    }

    public void paintFrame(Graphics g, int frame, int x, int y, int anchor)
    {
        // The anchor is turned into a top-left corner, with HCENTER taking precedence over RIGHT
        // and VCENTER over BOTTOM. A 32-px frame drawn at x 100 with HCENTER starts at 84.
        int drawX = (anchor & Graphics.HCENTER) != 0 ? x - frameWidth / 2 : (anchor & Graphics.RIGHT) != 0 ? x - frameWidth : x;
        int drawY = (anchor & Graphics.VCENTER) != 0 ? y - frameHeight / 2 : (anchor & Graphics.BOTTOM) != 0 ? y - frameHeight : y;
        int index = frameIndexes == null ? frame : frameIndexes[frame];
        // The clip stays set to this frame after drawing, so later drawing on g is confined to it
        // until the caller resets the clip.
        g.setClip(drawX, drawY, frameWidth, frameHeight);
        g.drawImage(image, drawX - offsetX[index], drawY - offsetY[index], ANCHOR_TOP_LEFT);
    }

    /**
     * 20 is Graphics.TOP (16) combined with Graphics.LEFT (4).
     */
    private static final int ANCHOR_TOP_LEFT = 20;
    protected int offsetX[];
    protected int offsetY[];
    public Image image;
    public int frameWidth;
    public int frameHeight;
    public int currentFrame;
    public int frameCount;
    public int frameIndexes[];
}
