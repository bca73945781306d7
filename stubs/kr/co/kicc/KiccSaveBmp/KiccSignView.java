// Small replacement of the outside signature-pad library: a View that draws the strokes
// touched on it, with the members the payment app calls.
package kr.co.kicc.KiccSaveBmp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class KiccSignView extends View {
	private static int resetNum;
	private static int signSize = 12;

	private final Path path = new Path();
	private final Paint paint = new Paint();

	public KiccSignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF000000);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	/** Kept as given; the replacement does not use it for drawing. */
	public static void setResetNum(int num) {
		resetNum = num;
	}

	/** Stroke width of the strokes drawn next. */
	public static void setSignSize(int size) {
		signSize = size;
	}

	/** Clears the pad. */
	public void a() {
		path.reset();
		destroyDrawingCache();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(x, y);
			path.lineTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			path.lineTo(x, y);
			break;
		default:
			return false;
		}
		destroyDrawingCache();
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStrokeWidth(signSize);
		canvas.drawPath(path, paint);
	}
}
