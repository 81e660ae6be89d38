package com.ga.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Draws the text twice. A hidden copy built from the same attributes is painted first with a thick
 * grey stroke, then the normal text on top, which leaves an outline.
 */
public class StrokeTextView extends AppCompatTextView{
    private TextView backGroundText = null;


    public StrokeTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        backGroundText = new TextView(context, attrs, defStyle);
    }

    public StrokeTextView(Context context){
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        backGroundText.setLayoutParams(params);
        super.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence str = backGroundText.getText();
        // Keeps the hidden copy's text in step before measuring, so both measure the same content.
        if(str == null || !str.equals(getText())){
            backGroundText.setText(getText());
            postInvalidate();
        }
        backGroundText.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // Identical bounds keep the outline aligned under the text.
        backGroundText.layout(left, top, right, bottom);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reapplied on every draw so later gravity changes carry over to the outline.
        init();
        backGroundText.draw(canvas);
        super.onDraw(canvas);
    }

    public void init() {
        TextPaint paint = backGroundText.getPaint();
        // Half of the stroke width lies on each side of the glyph edge.
        paint.setStrokeWidth(8);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        backGroundText.setTextColor(Color.parseColor("#565656"));

        int gravity = this.getGravity();
        backGroundText.setGravity(gravity);
    }
}
