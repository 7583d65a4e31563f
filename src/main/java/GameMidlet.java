/*
 * Runs the game on one worker thread: startApp starts it, and it waits for the first canvas paint,
 * loads resources once, then loops through queued input, key repeats, a game step and a repaint
 * request. Other threads post input into a ring buffer locked on itself. The loop body and
 * renderFrame both lock the MIDlet, so stepping and drawing never overlap. Pausing parks the loop
 * in wait until startApp or destroyApp notifies it, and a thrown handler error goes to
 * handleError, which may allow one retry.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements Runnable {
   
   // ========== STATE ==========
   private static volatile boolean eventThreadRunning;
   /**
    * Set by startApp and cleared by the first paint with a positive size; run keeps refreshing
    * until then.
    */
   private static volatile boolean imagesLoaded;
   
   private static Thread gameThread;
   
   // Input queue
   private static RingBuffer eventQueue = new RingBuffer();
   private int[] eventBuffer = new int[4];
   
   // Screen size (cached from last paint)
   private static int screenWidth;
   private static int screenHeight;
   
   // Timing
   private long startTime = System.currentTimeMillis();
   private boolean paused;
   
   // Key repeat
   private static int[] repeatEvent = new int[] { 18, 0, 0, 0 };
   /**
    * 0 turns repeat off; otherwise it is the wall-clock time of the next repeat.
    */
   private static long repeatDeadline;

   // ========== MIDLET LIFECYCLE ==========
   
   protected synchronized void destroyApp(boolean unconditional) {
      // Clearing gameThread ends the loop at its next identity check, and notify wakes a paused
      // loop, whose wait condition then fails.
      Platform.markStarted();
      paused = false;
      gameThread = null;
      this.notify();
   }
   
   public synchronized void pauseApp() {
      // Event 2 is dispatched to onValue, and the loop then blocks at its pause wait after the
      // current step.
      paused = true;
      postInputEvent(2, 0, 0);
   }
   
   public synchronized void startApp() {
      paused = false;
      
      // A running thread is resumed by posting event 3 and waking the pause wait; otherwise the
      // canvas is shown and a new thread started.
      if(gameThread != null) {
         postInputEvent(3, 0, 0);
         this.notify();
      } else {
         Registry.service.setGame(this);
         Display display = Display.getDisplay(this);
         // Set before the canvas is shown, so the paint that clears it cannot come first.
         imagesLoaded = true;
         display.setCurrent(Registry.service.getCanvas());
         gameThread = new Thread(this);
         gameThread.start();
      }
   }
   
   public void run() {
      // The loop runs only while gameThread still equals this thread, so clearing or replacing it
      // stops this thread.
      Thread myThread = gameThread;
      
      if(!eventThreadRunning) {
         // Wait for screen to be ready
         while(imagesLoaded) {
            Registry.service.refresh();
         }
         
         synchronized(this) {
            Platform.setMidlet(this);
            // Seeds the cached size so the first paint calls onRelease only when the canvas differs
            // from the target.
            screenWidth = Gfx.getTargetWidth();
            screenHeight = Gfx.getTargetHeight();
            ResourceArchive.init();
            Gfx.loadSpriteTable();
            Globals.impl.reset();
            eventThreadRunning = true;
         }
      }
      
      long lastFrame = 0;
      long lastTime = 0;
      
      while(gameThread == myThread && !Platform.started) {
         Thread.yield();
         boolean renderPending = true;
         
         synchronized(this) {
            // Process input events
         synchronized(eventQueue) {
            while(true) {
               RingBuffer queue = eventQueue;
               int[] buffer = eventBuffer;
               RingBuffer eventQueue1 = queue;
               
               boolean popped = false;
               // Queue layout: data[0] is the head, data[1] the tail, data[2] the record size,
               // data[3] the capacity, and records start at index 4; equal head and tail means
               // empty. With size 4 and head 2, the record is copied from index 12.
               if(queue.data[0] != eventQueue1.data[1]) {
                  Platform.copyArray(eventQueue1.data, 4 + eventQueue1.data[0] * eventQueue1.data[2], buffer, 0, eventQueue1.data[2]);
                  popped = true;
               }
               
               if(!popped) {
                  break;
               }
                  
                  try {
                  // A recovered error replays the same event once; if the retry throws, it leaves
                  // run.
                  dispatchEvent(eventBuffer);
                  } catch(Error e) {
                     if(handleError(e)) {
                     dispatchEvent(eventBuffer);
                  } else {
                        throw(e);
                  }
                  } catch(RuntimeException e) {
                     if(handleError(e)) {
                     dispatchEvent(eventBuffer);
                  } else {
                        throw(e);
                  }
               }
               
               // Remove processed event
               RingBuffer attn;
               // The head advances only after dispatch, modulo capacity: head 2 with capacity 3
               // wraps to 0.
               if((attn = eventQueue).data[0] != attn.data[1]) {
                  attn.data[0] = (attn.data[0] + 1) % attn.data[3];
               }
            }
         }
         
         // Check key repeat
         if(repeatDeadline > 0L && repeatDeadline < System.currentTimeMillis()) {
            dispatchEvent(repeatEvent);
            repeatDeadline = System.currentTimeMillis() + 70L;
         }
         
         if(gameThread != myThread) {
            break;
         }
         
         // Frame timing
         long now = System.currentTimeMillis();
         long targetTime = lastFrame;
         
         // Caps the sleep at one second: a step asking for 5000 ms still sleeps only 1000 ms.
         if(targetTime > now + 1000L) {
            targetTime = now + 1000L;
         }
         
         int sleepMs = (int)(targetTime - now);
         // lastFrame starts at 0, so the first frame does not sleep.
         if(targetTime > 0L && sleepMs > 0) {
            try {
               Thread.sleep(sleepMs);
            } catch(InterruptedException ignored) {}
         }
         
         now = System.currentTimeMillis();
         // The first frame adds a time budget of 0 ms.
         if(lastTime == 0L) {
            lastTime = now;
         }
         
         // Get frame delay and update
         int frameDelay;
         try {
            frameDelay = Globals.impl.step();
         } catch(Error e) {
            if(handleError(e)) {
               frameDelay = Globals.impl.step();
         } else {
               throw(e);
         }
         } catch(RuntimeException e) {
            if(handleError(e)) {
               frameDelay = Globals.impl.step();
         } else {
               throw(e);
         }
         }
         
         // Advance game time
            ScriptRunner.addTimeBudget((int)(now - lastTime));
         lastTime = now;
            lastFrame = now + frameDelay;
         
         // Block while paused
         while(gameThread != null && paused) {
            renderPending = false;
            try {
               this.wait();
            } catch(InterruptedException ignored) {}
         }
         
         } // end synchronized
         
         // Render if needed
         if(renderPending && Gfx.isReady()) {
            Registry.service.refresh();
            Gfx.clearReady();
         }
      }
      
      // Cleanup
      if(Platform.started) {
         ScriptRunner.flushStack();
         db.notifyWaiters();
         notifyDestroyed();
      }
   }
   
   // ========== EVENT DISPATCH ==========
   
   private void dispatchEvent(int[] event) {
      int eventType = event[0];
      // The high nibble picks the handler: 0x10 is keys (16 to 31) and 0x20 pointers (32 to 47);
      // lifecycle events 2 and 3 go to onValue.
      int category = eventType & 0xF0;
      
      // event[3] is milliseconds since startTime, so the sum is absolute milliseconds, scaled by
      // 1,000,000; repeat events keep 0 and give startTime.
      Platform.setTimeOffset((event[3] + startTime) * 1000000L);
      
      if(category == 0x20) {
         // Pointer event
         Globals.impl.onHold(eventType, event[1], event[2]);
      
      } else if(category == 0x10) {
         // Key event
         Globals.impl.onPress(eventType, event[1], event[2]);
         
         // Only press (16) and release (17) arm or disarm repeat; other key codes leave the timer
         // alone.
         if(eventType == 16) {
            // Key pressed - start repeat timer
            repeatEvent[1] = event[1];
            repeatEvent[2] = event[2];
            repeatDeadline = System.currentTimeMillis() + 200L;
         } else if(eventType == 17) {
            // Key released - stop repeat
            repeatDeadline = 0L;
         }
      
      } else {
         // Other event
         Globals.impl.onValue(event[0]);
      }
   }
   
   public final void postInputEvent(int eventType, int x, int y) {
      long now = System.currentTimeMillis();
      // Holding the queue lock keeps the run loop from reading eventBuffer while it is filled.
      synchronized(eventQueue) {
         eventBuffer[0] = eventType;
         eventBuffer[1] = x;
         eventBuffer[2] = y;
         eventBuffer[3] = (int)(now - startTime);
         eventQueue.offer(eventBuffer);
      }
   }
   
   public final void postTimedEvent(int eventType, int x, int y) {
      long now = System.currentTimeMillis();
      synchronized(eventQueue) {
         eventBuffer[0] = eventType;
         eventBuffer[1] = x;
         eventBuffer[2] = y;
         eventBuffer[3] = (int)(now - startTime);
         eventQueue.offer(eventBuffer);
      }
   }
   
   // ========== RENDERING ==========
   
   public final synchronized void renderFrame(Graphics g) {
      // Once Platform.started is set, paints do nothing.
      if(Platform.started) return;
      
      int width = Registry.service.getWidth();
      int height = Registry.service.getHeight();
      
      // The graphics are handed over before the size check; a zero size returns early and leaves
      // imagesLoaded set, so startup keeps waiting.
      Gfx.setGraphics(g, width, height);
      
      if(width <= 0 || height <= 0) return;
      
      if(eventThreadRunning) {
         // Check for resize
         if(width != screenWidth || height != screenHeight) {
            screenWidth = width;
            screenHeight = height;
            Globals.impl.onRelease();
         }
         
         // Render frame
         try {
            Globals.impl.redraw();
         } catch(Error e) {
            // Drawing is not retried; an unrecovered error propagates to the caller.
            if(!handleError(e)) throw(e);
         } catch(RuntimeException e) {
            if(!handleError(e)) throw(e);
         }
      }
      
      imagesLoaded = false;
   }
   
   // ========== ERROR HANDLING ==========
   
   private static boolean handleError(Throwable t) {
      System.gc();
      int oomFlag = 0;
      
      if(t instanceof OutOfMemoryError) {
         oomFlag = 1;
         // An out-of-memory error is reported to the game with flag 1.
         System.gc(); // Double GC for OOM
      }
      
      String msg = t.getMessage();
      if(msg != null) {
         StringBuffer sb = new StringBuffer();
         // The message is "ClassName : message", or just the class name when the message is null.
         sb.append(t.getClass().getName()).append(" : ").append(msg);
         msg = sb.toString();
      } else {
         msg = t.getClass().getName();
      }
      
      boolean recovered = Globals.impl.onText(oomFlag, msg);
      System.gc();
      
      return recovered;
   }
}
