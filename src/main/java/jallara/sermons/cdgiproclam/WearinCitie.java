/*
 * A TextView that paints a semi-transparent black box behind each laid-out line, padded 10 px on
 * each side, and then draws the text over the boxes.
 */
package jallara.sermons.cdgiproclam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class WearinCitie extends AppCompatTextView {
    public WearinCitie(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        Layout layout = getLayout();
        // The layout is null before the first measure; in that case only the text is drawn.
        if(layout != null) {
            int lineCount = layout.getLineCount();

            Rect mRect = new Rect();

            Paint mPaint = new Paint();
            mPaint.setColor(Color.BLACK);
            // An alpha of 200 out of 255 makes the boxes about 78% opaque.
            mPaint.setAlpha(200);

            for(int i = 0; i < lineCount;) {
                mRect.top = getLayout().getLineTop(i);
                mRect.left = (int) (getLayout().getLineLeft(i) - 10);
                mRect.right = (int) getLayout().getLineRight(i) + 10;
                mRect.bottom = (int) (getLayout().getLineBottom(i++)
                        - (i == lineCount ? 0 : getLayout().getSpacingAdd()));

                canvas.drawRect(mRect, mPaint);
            }
        }

        // Drawing the boxes before super.draw keeps the text on top of them.
        super.draw(canvas);
    }
}
