/*
 * Picasso Transformation that blurs a bitmap with ImageHelpers.fastblur, then scales and
 * center-crops the blurred result to a small thumbnail with ThumbnailUtils, and optionally darkens
 * it. The source bitmap is recycled inside transform, so callers must not use it after the call
 * returns.
 */
package com.garlano.ituner.utils.picasso.transformations;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.garlano.ituner.utils.ImageHelpers;
import com.squareup.picasso.Transformation;

import java.util.Locale;

public class BlurTransformation implements Transformation
{
	public final int mWidth;
	public final int mHeight;
	public final int mRadius;

	public final boolean mDimImage;

	public BlurTransformation(int width, int height, int radius)
	{
		this(width, height, radius, false);
	}

	public BlurTransformation(int width, int height, int radius, boolean dimImage)
	{
		mWidth = width;
		mHeight = height;
		mRadius = radius;

		mDimImage = dimImage;
	}

	@Override
	public String key()
	{
		// Every constructor argument is part of the key, so Picasso caches each size, radius and
		// dim combination as a separate entry.
		return String.format(Locale.US, "BlurTransformation: %d %d %d %b", mWidth, mHeight, mRadius, mDimImage);
	}

	@Override
	public Bitmap transform(Bitmap source)
	{
		Bitmap mResultImage = ImageHelpers.fastblur(source, 0.5f, mRadius, true);

		if (!source.isRecycled())
		{
			source.recycle();
		}

		// The thumbnail is a quarter of the requested size, and a zero dimension falls back to 200
		// by 355. For example, width 800 and height 0 give a 200 by 355 thumbnail.
		int mDefaultLimitWidth = 200;
		int mDefaultLimitHeight = 355;

		if (mWidth != 0)
		{
			mDefaultLimitWidth = mWidth / 4;
		}

		if (mHeight != 0)
		{
			mDefaultLimitHeight = mHeight / 4;
		}

		Bitmap scaledBitmap = ThumbnailUtils.extractThumbnail(
				mResultImage,
				mDefaultLimitWidth,
				mDefaultLimitHeight,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT
		);

		if (!mResultImage.isRecycled())
		{
			mResultImage.recycle();
		}

		if (mDimImage)
		{
			Bitmap dimmedBitmap = ImageHelpers.darkenBitmap(scaledBitmap, true);

			if (!scaledBitmap.isRecycled())
			{
				mResultImage.recycle();
			}

			return dimmedBitmap;
		}
		else
		{
			return scaledBitmap;
		}
	}
}
