package com.drarorel.android.cajreader;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Draws an image and an optional text label itself inside a FrameLayout, placing both by
 * mTextGravity. CENTER_HORIZONTAL puts the image at the top centre and the text centred at the
 * bottom; LEFT puts the image at the left, centred vertically, with the text after it; the value 4
 * draws only a centred image. onMeasure sizes the view from the same padding, image size, text
 * size and gap, and onDraw picks the text colour from the pressed, selected or enabled state.
 */
public class ImageTextButton extends FrameLayout {

	// 文字
	private String mText;
	// 文字大小
	private int mTextSize;
	// 文字画笔
	private Paint mPaint;
	// 文字位置
	private int mTextGravity;
	// 文字颜色
	private ColorStateList mTextColor;

	// 图片
	private Drawable mDrawable;
	// 图片显示宽高与位置
	private int mImageWidth;
	private int mImageHeight;
	// 图片与文字的间距
	private int mGap;

	public ImageTextButton(Context context) {
		super(context);
	}

	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public ImageTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		mPaint = new Paint();
		// Unset attributes fall back to 20 px text, a 10 by 10 image, a 10 px gap and
		// CENTER_HORIZONTAL.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ImageTextButton, defStyle, 0);

		mText = a.getString(R.styleable.ImageTextButton_itbText);
		mTextSize = a.getDimensionPixelSize(
				R.styleable.ImageTextButton_itbTextSize, 20);
		mTextGravity = a.getInt(R.styleable.ImageTextButton_itbTextGravity,
				Gravity.CENTER_HORIZONTAL);
		mTextColor = a
				.getColorStateList(R.styleable.ImageTextButton_itbTextColor);
		// Without the attribute the text keeps the paint's own colour.
		if (mTextColor == null)
			mTextColor = ColorStateList.valueOf(mPaint.getColor());

		mDrawable = a.getDrawable(R.styleable.ImageTextButton_itbSrc);
		mImageWidth = a.getDimensionPixelSize(
				R.styleable.ImageTextButton_itbImageWidth, 10);
		mImageHeight = a.getDimensionPixelSize(
				R.styleable.ImageTextButton_itbImageHeight, 10);
		mGap = a.getDimensionPixelSize(R.styleable.ImageTextButton_itbGap, 10);

		mPaint.setTextSize(mTextSize);
		// A layout gives it no background of its own, yet it draws its image and text.
		setWillNotDraw(false);

		a.recycle();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// 重置颜色
		if (mDrawable != null && mDrawable.isStateful()) {
			// Only a stateful image needs a redraw here, because the text colour is chosen from
			// the view's state at each draw.
			mDrawable.setState(getDrawableState());
			invalidate();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mDrawable != null) {
			int left = 0;
			int top = 0;

			if (mTextGravity == Gravity.CENTER_HORIZONTAL) {
				left = (getWidth() - mImageWidth) / 2;
				top = getPaddingTop();
			} else if (mTextGravity == Gravity.LEFT) {
				left = getPaddingLeft();
				top = (getHeight() - mImageHeight) / 2;
			} else if (mTextGravity == 4) {
				left = (getWidth() - mImageWidth) / 2;
				top = (getHeight() - mImageHeight) / 2;
			}

			mDrawable.setBounds(left, top, left + mImageWidth, top
					+ mImageHeight);
			mDrawable.draw(canvas);
		}
		// 重置文字颜色
		mPaint.setColor(mTextColor.getDefaultColor());
		if (isPressed()) {
			// Pressed wins over selected, and selected over disabled; a state the colour list does
			// not cover makes getColorForState return 0.
			mPaint.setColor(mTextColor.getColorForState(new int[] {
					android.R.attr.state_pressed, android.R.attr.state_enabled },
					0));
		} else if (isSelected()) {
			mPaint.setColor(mTextColor.getColorForState(new int[] {
					android.R.attr.state_selected, android.R.attr.state_enabled },
					0));
		} else if (!isEnabled()) {
			mPaint.setColor(mTextColor.getColorForState(new int[] { -android.R.attr.state_enabled },
					0));
		} 
		
		if (mText != null && mTextGravity != 4) {
			int left = 0;
			int top = 0;

			if (mTextGravity == Gravity.CENTER_HORIZONTAL) {
				// 文字宽度
				int textWidth = (int) mPaint.measureText(mText);
				left = (getWidth() - textWidth) / 2;
				// The baseline sits on the bottom padding, so the text occupies the space below
				// the image.
				top = getHeight() - getPaddingBottom();
			} else if (mTextGravity == Gravity.LEFT) {
				left = getPaddingLeft() + mImageWidth + mGap;
				// Puts the baseline roughly at the vertical centre: a height of 50 and a text size
				// of 20 give a baseline at 35.
				top = (getHeight() + mTextSize) / 2;
			}

			canvas.drawText(mText, left, top, mPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = 0;
		int height = 0;

		// With CENTER_HORIZONTAL the height stacks image, text and gap: padding of 5 on each side,
		// a 10 px image, 20 px text and a 10 px gap give 5 + 10 + 20 + 10 + 5 = 50.
		if (mTextGravity == Gravity.CENTER_HORIZONTAL) {
			// 估算高度
			height = getPaddingTop() + mImageHeight + mTextSize + mGap
					+ getPaddingBottom();
			// 估算宽度
			width = getPaddingLeft()
					+ Math.max(mText == null ? 0 : (int) mPaint.measureText(mText), mImageWidth)
					+ getPaddingRight();
		} else if (mTextGravity == Gravity.LEFT) {
			// 估算高度
			height = getPaddingTop() + mImageHeight + getPaddingBottom();
			// 估算宽度
			int textWidth = mText == null ? 0 : (int) mPaint.measureText(mText);
			// The width never shrinks below what the FrameLayout measured for its children.
			width = Math.max(getPaddingLeft() + mImageWidth
					+ getPaddingRight() + mGap + textWidth,
					getMeasuredWidth());
		} else if (mTextGravity == 4) {
			// 估算高度
			height = getPaddingTop() + mImageHeight + getPaddingBottom();
			// 估算宽度
			width = getPaddingLeft() + mImageWidth + getPaddingRight();
		}

		// These sizes replace the parent's measurement; a gravity other than the three handled
		// values gives 0 by 0.
		setMeasuredDimension(width, height);
	}
}
