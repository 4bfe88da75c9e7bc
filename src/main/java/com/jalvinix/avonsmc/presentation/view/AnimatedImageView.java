/*
 * Plays a list of drawable resources as a frame animation on a transparent SurfaceView drawn above
 * the window. setDrawables sizes the surface and a reusable ARGB_8888 bitmap from the first frame.
 * startAnimation then runs an RxJava interval on a background thread; each tick decodes the next
 * frame and draws it onto the locked surface canvas. A start request made before surfaceCreated is
 * stored in mAnimationRequested and mLastRequestedFps and replayed when the surface appears. In
 * one-shot mode with a listener set, the listener is told and the subscription ends when playback
 * wraps back to the first frame.
 */
package com.jalvinix.avonsmc.presentation.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AnimatedImageView extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * When true and a listener is set, playback ends after the last frame instead of looping.
	 */
	boolean oneShot = true;
	IAnimationListener mAnimationListener;
	int[] mDrawablesArray;
	Paint mPaint;
	Bitmap mCurrentBitmap;
	Canvas mCanvas;
	/**
	 * Index of the frame last shown; -1 before the first tick of a run.
	 */
	int mCurrentDrawableIndex;
	Resources mResources;
	float mLastRequestedFps;
	Boolean mAnimationRequested;
	boolean mSurfaceAvailable;
	Observable mStream;
	BitmapFactory.Options mBitmapOptions;
	Subscription mSubscription;
	int mWidth;
	int mHeight;
	/**
	 * Counts consecutive draw failures; reset by each successful draw and by each startAnimation
	 * call.
	 */
	int npeCount = 0;

	public interface IAnimationListener
	{
		void onComplete();
	}

	public AnimatedImageView( Context context )
	{
		super(context);
		init();
	}

	public AnimatedImageView( Context context, AttributeSet attrs )
	{
		super(context, attrs);
		init();
	}

	public AnimatedImageView( Context context, AttributeSet attrs, int defStyle )
	{
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AnimatedImageView( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes )
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init()
	{
		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		mResources = getResources();
		npeCount = 0;

		mHeight = 0;
		mWidth = 0;

		mLastRequestedFps = 0.0f;

		mAnimationRequested = false;
		mSurfaceAvailable = false;
		// The surface sits above the window, and the transparent pixel format lets cleared areas
		// show what lies beneath.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		getHolder().addCallback(this);
		// attempt to free some mem
		System.gc();
	}

	@Override
	public void surfaceCreated( SurfaceHolder holder )
	{
		mSurfaceAvailable = true;

		// Replays a start request made before the surface existed, using the last requested rate,
		// once: a later surface does not restart a stopped or finished animation.
		synchronized ( mAnimationRequested )
		{
			if ( mAnimationRequested )
			{
				mAnimationRequested = false;
				startAnimation(mLastRequestedFps);
			}
		}
	}

	@Override
	public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
	{}

	@Override
	public void surfaceDestroyed( SurfaceHolder holder )
	{
		mSurfaceAvailable = false;
	}

	public void setOneShot( boolean oneShot )
	{
		this.oneShot = oneShot;
	}


	public void setDrawables( int[] drawableResourcesArray )
	{
		Bitmap b = null;

		// This will be used to create our main animator
		mDrawablesArray = drawableResourcesArray;

		// Nothing to prepare for an empty array
		if ( mDrawablesArray.length > 0 )
		{
			BitmapDrawable drawable;
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 )
			{
				// The first resource must resolve to a BitmapDrawable, or this cast throws
				// ClassCastException.
				drawable = (BitmapDrawable)mResources.getDrawable(mDrawablesArray[0], null);
			}
			else
			{
				drawable = (BitmapDrawable)mResources.getDrawable(mDrawablesArray[0]);
			}

			if ( drawable != null )
			{
				b = drawable.getBitmap();
			}

			if ( b != null )
			{
				mHeight = b.getHeight();
				mWidth = b.getWidth();

				// The first frame's size fixes the surface buffer size, and frames are drawn
				// unscaled at 0,0; a 200x150 first image gives a 200x150 buffer.
				getHolder().setFixedSize(mWidth, mHeight);

				// now create a bitmap in its place
				mCurrentBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
				mCurrentBitmap.prepareToDraw();

				// Now create a new options object for bitmap creation
				mBitmapOptions = new BitmapFactory.Options();

				// reuse the frame bitmap for decoding if possible
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
				{
					// decodeResource then writes each frame into this bitmap's memory instead of
					// allocating a new one, which works only when the frames fit in it.
					mBitmapOptions.inBitmap = mCurrentBitmap;
				}

				// now set options
				mBitmapOptions.inDither = true;
				mBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				mBitmapOptions.inMutable = true;
			}

			// recycle bitmap, its dereferenced already
			if ( b != null )
			{
				b.recycle();
			}
		}
	}

	public void stopAnimation()
	{
		if ( mSubscription != null )
			if ( !mSubscription.isUnsubscribed() )
				mSubscription.unsubscribe();
	}

	public boolean startAnimation( float fps )
	{
		npeCount = 0;
		mLastRequestedFps = fps;

		if ( ! mSurfaceAvailable )
		{
			// cache for later
			synchronized ( mAnimationRequested )
			{
				mAnimationRequested = true;
			}
		}
		else
		{
			// A running animation is replaced, not left drawing beside the new one.
			stopAnimation();
			// Tick period in ms: 24 fps gives 1000/24, truncated to 41 ms. An fps of 0 gives
			// Infinity, which the int cast turns into Integer.MAX_VALUE.
			int duration = (int)(1000.0f / fps);
			mCurrentDrawableIndex = -1;

			// Ticks run on a new thread. onBackpressureLatest drops stale ticks when decoding and
			// drawing fall behind, so frames are skipped rather than queued.
			mStream = Observable.interval(duration, TimeUnit.MILLISECONDS)
			                    .onBackpressureLatest()
			                    .observeOn(Schedulers.newThread())
			                    .subscribeOn(Schedulers.newThread());

			mSubscription = mStream.subscribe(
					new Action1<Long>()
					{
						@Override
						public void call( Long aLong )
						{
							int lastIndex = mCurrentDrawableIndex;
							// Advances and wraps the index: with 3 frames the ticks give 0, 1, 2,
							// 0 and so on. The array must be non-empty here, because the remainder
							// divides by its length.
							mCurrentDrawableIndex = ++mCurrentDrawableIndex % mDrawablesArray.length;
							// Completion fires on the wrap back to 0, not on the first tick
							// (lastIndex -1), and frame 0 is not drawn again. With no listener
							// set, a one-shot animation keeps looping.
							if ( lastIndex != -1 && mCurrentDrawableIndex == 0 && oneShot && mAnimationListener != null )
							{
								mAnimationListener.onComplete();

								if ( mSubscription != null )
									mSubscription.unsubscribe();

								return;
							}


							try
							{
								mCurrentBitmap = BitmapFactory.decodeResource(mResources, mDrawablesArray[mCurrentDrawableIndex], mBitmapOptions);
								mCanvas = null;
								try
								{
									// lockCanvas can return null when the surface is gone; the
									// draw below then throws the NullPointerException handled
									// here.
									mCanvas = getHolder().lockCanvas();
									synchronized ( getHolder() )
									{
										// Clear the surface and draw the current frame
										mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
										mCanvas.drawBitmap(mCurrentBitmap, 0.0f, 0.0f, mPaint);

									}
									npeCount = 0;
								} catch ( NullPointerException e )
								{
									// The post-increment stops the run on the 22nd consecutive
									// failure, when the counter reads 21 before incrementing.
									if ( npeCount++ > 20 )
									{
										stopAnimation();
										Thread.currentThread()
										      .interrupt();
									}
									return;
								} finally
								{
									// Only a canvas that was actually locked is posted back.
									if ( mCanvas != null )
									{
										getHolder().unlockCanvasAndPost(mCanvas);
									}
								}

							} catch ( IllegalArgumentException e )
							{
								e.printStackTrace();
							}
						} //public void call( Long aLong )
					}
			                                     );
		}

		// True means playback started now; false means it waits for surfaceCreated.
		return mSurfaceAvailable;
	}

	public void setOnCompleteListener( IAnimationListener listener )
	{
		mAnimationListener = listener;
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw(canvas);
	}
}
