/*
 * Static helpers that load an image URL into an ImageView through Glide, each with a cross-fade
 * and a disk cache of the final transformed result, differing only in placeholder and bitmap
 * transformation.
 */
package com.android.common.image;

import android.content.Context;
import android.widget.ImageView;

import com.android.common.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public final class ImageLoader {

	public final static void loadImage(final Context context, final ImageView imageView, final String imageUrl) {
		Glide.with(context)
				.load(imageUrl)
				.crossFade()
				.diskCacheStrategy(DiskCacheStrategy.RESULT)
				.placeholder(R.drawable.default_place_holder)
				.into(imageView);
	}

	/**
	 * Blurs with radius 25 after scaling the bitmap down by a factor of 4 and, unlike loadImage,
	 * sets no placeholder.
	 */
	public final static void loadBlurredImage(
			final Context context,
			final ImageView imageView,
			final String imageUrl) {

		Glide.with(context)
				.load(imageUrl)
				.crossFade()
				.diskCacheStrategy(DiskCacheStrategy.RESULT)
				.bitmapTransform(new Transformation[]{new BlurTransformation(context, 25, 4)})
				.into(imageView);
	}

	/**
	 * Rounds corners with a 2-pixel radius and a 2-pixel margin, keeping the default placeholder.
	 */
	public final static void loadRoundedImage(
			final Context context,
			final ImageView imageView,
			final String imageUrl) {

		Glide.with(context)
				.load(imageUrl)
				.crossFade()
				.diskCacheStrategy(DiskCacheStrategy.RESULT)
				.placeholder(R.drawable.default_place_holder)
				.bitmapTransform(new Transformation[]{new RoundedCornersTransformation(context, 2, 2)})
				.into(imageView);
	}

	/**
	 * Crops the image to a circle and sets no placeholder.
	 */
	public final static void loadWithTransformation(
			final Context context,
			final ImageView imageView,
			final String imageUrl) {

		Glide.with(context)
				.load(imageUrl)
				.crossFade()
				.diskCacheStrategy(DiskCacheStrategy.RESULT)
				.bitmapTransform(new Transformation[]{new CropCircleTransformation(context)})
				.into(imageView);

	}
}
