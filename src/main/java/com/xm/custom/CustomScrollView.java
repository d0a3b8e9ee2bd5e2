/*
 * Stretches a header image when the user keeps dragging down at the top of the scroll, and springs
 * it back on release. Touches are watched in dispatchTouchEvent before ScrollView handles them.
 * Nothing happens until setImageView supplies the image.
 */
package com.xm.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * 下拉时头部图片拉伸的ScrollView,松手后回弹
 */
public class CustomScrollView extends ScrollView {
	private ImageView imageView;
	/**
	 * Rest height, read from the image on the first pull and kept for every later pull and bounce.
	 * While it is 0, neither the stretch nor the bounce runs.
	 */
	private int imageHeight;
	private float startY;
	private boolean pulling;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (imageView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (!pulling && getScrollY() == 0) {
					// 到顶部后开始记录下拉
					pulling = true;
					startY = ev.getY();
					if (imageHeight == 0) {
						imageHeight = imageView.getHeight();
					}
				}
				float dy = ev.getY() - startY;
				// Half the drag is added. A pull that starts at y=200 with the finger now at 320
				// gives dy=120, so a 400 px image becomes 460 px.
				if (pulling && dy > 0 && imageHeight > 0 && getScrollY() == 0) {
					// 图片高度 = 原高度 + 下拉距离的一半
					imageView.getLayoutParams().height = imageHeight + (int) (dy / 2);
					imageView.requestLayout();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pulling = false;
				if (imageHeight > 0 && imageView.getLayoutParams().height != imageHeight) {
					// 回弹到原高度
					ValueAnimator animator = ValueAnimator.ofInt(imageView.getLayoutParams().height, imageHeight);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							imageView.getLayoutParams().height = (Integer) animation.getAnimatedValue();
							imageView.requestLayout();
						}
					});
					animator.setDuration(300).start();
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
