// Stand-in for the outside page-indicator widget of the first-run guide (an obfuscated library no registry serves); its setters keep the short names the caller uses.
package indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = 0xFFCCCCCC;
    private int selectedColor = 0xFF2E7DF6;
    private int radius = 8;
    private float spacing = 8f;
    private int count;
    private int selected;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colours of the other dots and of the selected one. */
    public PageIndicatorView b(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        invalidate();
        return this;
    }

    /** Dot size in pixels. */
    public PageIndicatorView a(int size) {
        this.radius = size / 2;
        requestLayout();
        return this;
    }

    /** Space between dots in pixels. */
    public PageIndicatorView c(float spacing) {
        this.spacing = spacing;
        requestLayout();
        return this;
    }

    /** Number of dots. */
    public PageIndicatorView c(int count) {
        this.count = count;
        requestLayout();
        return this;
    }

    /** Selected dot. */
    public PageIndicatorView d(int position) {
        this.selected = position;
        invalidate();
        return this;
    }

    public void setupWithViewPager(ViewPager viewPager) {
        if (viewPager.getAdapter() != null) {
            count = viewPager.getAdapter().getCount();
        }
        selected = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                d(position);
            }
        });
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (count * radius * 2 + Math.max(0, count - 1) * spacing);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(radius * 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? selectedColor : normalColor);
            canvas.drawCircle(radius + i * (radius * 2 + spacing), radius, radius, paint);
        }
    }
}
