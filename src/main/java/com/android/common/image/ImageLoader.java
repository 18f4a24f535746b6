package com.android.common.image;

import android.content.Context;
import android.widget.ImageView;

import com.android.common.R;
import com.bumptech.glide.e_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.f;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import jp.wasabeef.glide.transformations.a_2;
import jp.wasabeef.glide.transformations.b;

public final class ImageLoader {

	public final static void loadImage(final Context context, final ImageView imageView, final String imageUrl) {
		e_2.b(context)
				.a(imageUrl)
				.a()
				.a(DiskCacheStrategy.RESULT)
				.a(R.drawable.default_place_holder)
				.a(imageView);
	}

	public final static void loadBlurredImage(
			final Context context,
			final ImageView imageView,
			final String imageUrl) {

		e_2.b(context)
				.a(imageUrl)
				.a()
				.a(DiskCacheStrategy.RESULT)
				.a(new f[]{new a_2(context, 25, 4)})
				.a(imageView);
	}

	public final static void loadRoundedImage(
			final Context context,
			final ImageView imageView,
			final String imageUrl) {

		e_2.b(context)
				.a(imageUrl)
				.a()
				.a(DiskCacheStrategy.RESULT)
				.a(R.drawable.default_place_holder)
				.a(new f[]{new RoundedCornersTransformation(context, 2, 2)})
				.a(imageView);
	}

	public final static void loadWithTransformation(
			final Context context,
			final ImageView imageView,
			final String imageUrl) {

		e_2.b(context)
				.a(imageUrl)
				.a()
				.a(DiskCacheStrategy.RESULT)
				.a(new f[]{new b(context)})
				.a(imageView);

	}
}
