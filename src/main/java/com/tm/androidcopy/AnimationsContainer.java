/*
 * Plays frame-by-frame animations on an ImageView by swapping drawable resources on a timer. A
 * lazily created single instance holds the frame lists and frame rate, and builds
 * FramesSequenceAnimation objects that each hold one view through a soft reference. start() posts
 * a Runnable that reposts itself every frame delay and shows the next frame while the view is
 * shown. stop() only clears a flag that the next tick reads. On API 11 and later, frames are
 * decoded into one reused bitmap, with plain resource loading as the fallback.
 */
package com.tm.androidcopy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public class AnimationsContainer
{
    /**
     * Read only when an animation is built, where it becomes a whole-millisecond delay, so a
     * change affects only later animations. At 30 the delay is 1000 / 30 = 33 ms, and 0 throws
     * ArithmeticException in that division.
     */
    public int FPS = 30;  // animation FPS
 
    // single instance procedures
    private static AnimationsContainer mInstance;
    private AnimationsContainer() {}
    
    private int[] mProgressAnimFrames = {R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3};
    private int[] mSplashAnimFrames = {R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3};
    
    /**
	 * @return singleton instance of this object
	 */
	public static AnimationsContainer getInstance(){
		if (mInstance == null) {
			mInstance = new AnimationsContainer();
		}
		return mInstance;
	}
    
    public FramesSequenceAnimation createProgressDialogAnim(ImageView imageView){
        return new FramesSequenceAnimation(imageView, mProgressAnimFrames, FPS);
    }
    
    public FramesSequenceAnimation createSplashAnim(ImageView imageView){
        return new FramesSequenceAnimation(imageView, mSplashAnimFrames, FPS);
    }
    
    public class FramesSequenceAnimation {
        private int[] mFrames; // animation frames
        private int mIndex; // current frame
        private boolean mShouldRun; // true if the _Animation should be running; false if not
        private boolean mIsRunning; // true if the _Animation is currently running; false if not
        private SoftReference<ImageView> mSoftReferenceImageView; // Used to prevent holding ImageView when it should be dead.
        private Handler mHandler;
        private int mDelayMillis;
        private FramesSequenceAnimationListener mOnAnimationStoppedListener;
        private Bitmap mBitmap = null;
        private BitmapFactory.Options mBitmapOptions;
        
        public FramesSequenceAnimation(ImageView imageView, int[] frames, int fps) {
            // Handler() binds to the looper of the constructing thread, so ticks run there and
            // construction needs a thread with a looper, normally the UI thread.
            mHandler = new Handler();
            mFrames = frames;
            // Starts one below the first index so the first getNext() returns frame 0; with three
            // frames the ticks show 0, 1, 2, 0 and so on.
            mIndex = -1;
            mSoftReferenceImageView = new SoftReference<ImageView>(imageView);
            mShouldRun = false;
            mIsRunning = false;
            mDelayMillis = 1000 / fps;            
            
            // Showing frame 0 at once supplies the drawable whose width, height and config size
            // the reusable bitmap; the cast requires bitmap frames.
            imageView.setImageResource(mFrames[0]);
            
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
	            mBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
	            mBitmapOptions = new BitmapFactory.Options();
	            // inMutable is required for inBitmap reuse, so each decode writes into mBitmap's
	            // memory instead of allocating a new bitmap.
	            mBitmapOptions.inBitmap = mBitmap;
	            mBitmapOptions.inMutable = true;
	            mBitmapOptions.inSampleSize = 1;            
            }
        }
        
        /**
         * @return the next frame of the animation
         */
        private int getNext() {
            mIndex++;
            if (mIndex >= mFrames.length) {
                mIndex = 0;
            }
            return mFrames[mIndex];
        }
        
        /**
         * Starts the animation
         */
        public synchronized void start() {
            mShouldRun = true;
            
            // A stop() then start() before the next tick lands here: mShouldRun is true again, so
            // the pending loop carries on and no stop callback fires.
            if (mIsRunning) {
                return;
            }
            
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = mSoftReferenceImageView.get();
                    // A stop request or a collected view ends the loop without reposting, clears
                    // mIsRunning so start() can launch a fresh loop, and notifies the listener if
                    // one is set.
                    if (!mShouldRun || imageView == null) {
                        mIsRunning = false;
                        
                        if (mOnAnimationStoppedListener != null) {
                            mOnAnimationStoppedListener.AnimationStopped();
                        }                        
                        
                        return;
                    }
                    mIsRunning = true;
                    // Reposting before drawing keeps the loop alive while the view is hidden;
                    // hidden ticks skip the frame advance, so playback resumes where it paused.
                    mHandler.postDelayed(this, mDelayMillis);
                    
                    if (imageView.isShown()) {
                    	int imageRes = getNext();
                        if (mBitmap != null) {                    	
                            Bitmap bitmap = null;                        
	                        try {
	                            bitmap = BitmapFactory.decodeResource(imageView.getResources(), imageRes, mBitmapOptions);
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                        }
	                        if (bitmap != null) {
	                            imageView.setImageBitmap(bitmap);
	                        } else {
	                        	 imageView.setImageResource(imageRes);
	                        	 
	                        	 // After one failed decode the reusable bitmap is released, and
	                        	 // every later tick takes the plain resource path below.
	                        	 mBitmap.recycle();
		                         mBitmap = null;
	                        }	                       
	                    }
	                     else{ // no reusable bitmap available
	                        imageView.setImageResource(imageRes);
	                    }
                    }
                }
            };

            // Set before the first tick, so a second start() before it posts no second loop.
            mIsRunning = true;
            mHandler.post(runnable);
        }
        
        /**
         * Stops the animation
         */
        public synchronized void stop(){
            // Only clears the flag; the loop ends and the listener runs on the next tick, up to
            // one frame delay later.
            mShouldRun = false;
        }
    }
    
    public interface FramesSequenceAnimationListener{
       
         // Called after the animation was stopped.
        void AnimationStopped();
 
        // Called after the animation was started.
        void AnimationStarted();
    }
}
