package com.galsaren.DragNDrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows are reordered by touch: pressing a row and moving the finger drags it,
 * an image of the row follows the finger, and lifting the finger drops it on the row beneath.
 */
public class DragNDropListView extends ListView {

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private DragListener mDragListener;

	private int mStartPosition = INVALID_POSITION;
	private int mDownY;
	private View mDragItem;
	private Bitmap mDragBitmap;
	private int mDragY;
	private final int mTouchSlop;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	public void setDragListener(DragListener l) {
		mDragListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A press on a row's checkbox never reaches onTouchEvent, so the drag start is kept here.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mStartPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			mDownY = (int) ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (mDragItem == null && mStartPosition != INVALID_POSITION && Math.abs(y - mDownY) > mTouchSlop) {
					startDrag(ev);
				}
				if (mDragItem != null) {
					mDragY = y;
					if (mDragListener != null) {
						mDragListener.onDrag(x, y, this);
					}
					invalidate();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragItem != null) {
					stopDrag(ev.getAction() == MotionEvent.ACTION_UP ? pointToPosition(x, y) : INVALID_POSITION);
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void startDrag(MotionEvent ev) {
		mDragItem = getChildAt(mStartPosition - getFirstVisiblePosition());
		mDragBitmap = Bitmap.createBitmap(mDragItem.getWidth(), mDragItem.getHeight(), Bitmap.Config.ARGB_8888);
		mDragItem.draw(new Canvas(mDragBitmap));
		// The list's own press and scroll handling ends where the drag begins.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		if (mDragListener != null) {
			mDragListener.onStartDrag(mDragItem);
		}
	}

	private void stopDrag(int to) {
		if (mDragListener != null) {
			mDragListener.onStopDrag(mDragItem);
		}
		mDragItem = null;
		mDragBitmap = null;
		invalidate();
		if (mDropListener != null && to != INVALID_POSITION) {
			mDropListener.onDrop(mStartPosition, to);
		}
		mStartPosition = INVALID_POSITION;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragBitmap.getHeight() / 2, null);
		}
	}
}
