package vn.torderix.xworkerbee.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Unread count drawn as a white number on a red circle in the top right corner of its bounds.
 * Nothing is drawn while the count is empty or "0".
 */
public class BadgeDrawable extends Drawable {

    private final Paint mBadgePaint;
    private final Paint mTextPaint;
    private final Rect mTxtRect = new Rect();

    private String mCount = "";

    public BadgeDrawable(Context context) {
        float textSize = 10 * context.getResources().getDisplayMetrics().scaledDensity;

        mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBadgePaint.setColor(Color.RED);
        mBadgePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mCount.isEmpty() || "0".equals(mCount)) {
            return;
        }

        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // The circle fills the top right quarter of the icon and leans slightly outside it.
        float radius = Math.max(width, height) / 2 / 2;
        float centerX = bounds.right - radius + 2;
        float centerY = bounds.top + radius - 2;
        canvas.drawCircle(centerX, centerY, radius + 2, mBadgePaint);

        // Centre the number vertically on the circle.
        mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTxtRect);
        float textY = centerY + (mTxtRect.bottom - mTxtRect.top) / 2f;
        canvas.drawText(mCount, centerX, textY, mTextPaint);
    }

    public String getCount() {
        return mCount;
    }

    public void setCount(String count) {
        mCount = count;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
