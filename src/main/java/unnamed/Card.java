/*
 * Models one memory card at a fixed screen position that shows one of three image strips made of
 * 33-pixel cells: the locked back, the clear animation, or its pair's face. Images are loaded once
 * into static fields shared by every card, so pairImages must already be allocated with a slot for
 * each pairIndex before any card is built. The setters switch state and restart the animation, and
 * draw both paints the current frame and advances it, using BrainGameCanvas.frameTime as the
 * clock.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Card {
    public int pairIndex;
    private int x;
    private int y;
    public int state;
    private int frame;
    private int[] frameCounts;
    private long lastFrameTime;
    public boolean finished;
    public static Image backImage;
    public static Image clearImage;
    public static Image[]pairImages;

    public Card(int pairIndex, int x, int y) {
        this.pairIndex = pairIndex;
        this.x = x;
        this.y = y;
        frameCounts = new int[3];
        if(backImage == null) {
   	   backImage = BrainGameCanvas.loadImage("/lockedCard.png");
	}
     frameCounts[0] = 1;
      if(clearImage == null) {
	    clearImage = BrainGameCanvas.loadImage("/clear.png");
	}
       // The frame count is the strip width in 33-pixel cells, so a 132-pixel strip gives 4
       // frames; the back always has 1 frame and never animates.
       frameCounts[1] = clearImage.getWidth() / 33;
       if(pairImages[this.pairIndex] == null) {
	    pairImages[this.pairIndex] = BrainGameCanvas.loadImage("/pareja-" + (this.pairIndex + 1) + ".png");
	 }
       frameCounts[2] = pairImages[this.pairIndex].getWidth() / 33;
      state=CARD_BACK;
      frame=0;
      lastFrameTime=BrainGameCanvas.frameTime;
      finished=false;
   }

   public final boolean isBack() {
      return this.state == CARD_BACK;
   }

   /**
    * Each state setter restarts at frame 0 with the timer set to the current frame time, so the
    * new animation plays from its first cell.
    */
   public final void setCleared() {
      this.state = CARD_CLEARED;
      this.frame = 0;
      this.lastFrameTime = BrainGameCanvas.frameTime;
   }

    public final void setBack() {
         this.state = CARD_BACK;
        this.frame = 0;
      this.lastFrameTime = BrainGameCanvas.frameTime;
    }
      public final void setFaceUp() {
      this.state = CARD_FACE_UP;
      this.frame = 0;
      this.lastFrameTime = BrainGameCanvas.frameTime;
   }

   public final void draw(Graphics graphics) {
       switch(state) {
          case CARD_BACK:
               BrainGameCanvas.drawImageRegion(graphics, backImage, frame * 33, 0, 33, 33, x, y, 0, 0);
            break;
          case CARD_CLEARED:
              BrainGameCanvas.drawImageRegion(graphics, clearImage, frame * 33, 0, 33, 33, x, y, 0, 0);
            break;
          case CARD_FACE_UP:
              BrainGameCanvas.drawImageRegion(graphics, pairImages[pairIndex], frame * 33, 0, 33, 33, x, y, 0, 0);
            break;
         default:
            break;
      }

       // handle frame animation
       if(frameCounts[state] > 1) {
          if(BrainGameCanvas.frameTime - lastFrameTime > 200L) {
             lastFrameTime = BrainGameCanvas.frameTime;
             ++frame;
             // After the last frame the face-up strip loops to 0, while the clear strip stays on
             // its last frame and raises finished; with 4 frames, frame 4 steps back to 3.
             if(frame >= frameCounts[state]) {
                if(state==CARD_FACE_UP) {
                   frame = 0;
                }
                else if(state == CARD_CLEARED) {
                   finished = true;
                   --frame;
                }
             }
          }
       }
      
   }

   /**
    * State values double as indices into frameCounts.
    */
   static final int CARD_BACK    = 0;
   static final int CARD_CLEARED = 1;
   static final int CARD_FACE_UP = 2;
}
