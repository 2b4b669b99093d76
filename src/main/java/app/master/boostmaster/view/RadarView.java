/*
 * Custom view that draws one white, 4 px circle outline, centred in its bounds and as large as its
 * shorter side allows.
 */
package app.master.boostmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RadarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // STROKE draws only the outline, so the inside stays transparent.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
    }

    /**
     * Drawn from the current size on every frame. Example: a 200×100 view gets its centre at (100,
     * 50) and a radius of 50 − 2 = 48.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The circle outline, inset by half the stroke so it is not clipped.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - 2, paint);
    }
}
