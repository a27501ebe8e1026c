/*
 * Draws a vertical strip of index letters and turns touches on it into letter selections. onDraw
 * splits the view height evenly among the entries of arrLetters, centers each one, and paints the
 * entry at currentIndex in white. onTouchEvent maps the touch Y to an entry and reports it to the
 * OnLetterClickedListener once per change. It also mirrors the entry in an optional TextView and
 * clears the selection when the finger lifts.
 */
package com.bralevex.tcbox.flashdrawer.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引侧边栏
 */
public class SidebarView extends View {
    private final String tag = "SidebarView";
    /**
     * 分类字符
     */
    public String[] arrLetters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * 显示选中字体的文本框
     */
    private TextView letterTextView;
    /**
     * 侧边监听器
     */
    private OnLetterClickedListener letterListener = null;
    /**
     * 当前选中的索引
     */
    private int currentIndex = -1;

    public SidebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The given TextView must have a background, because a press changes that background's alpha.
     */
    public void setTextView(TextView mTextView) {
        letterTextView = mTextView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth();  // 获取对应宽度
        final int height = getHeight();  // 获取对应高度
        // Integer division: a 540 px view with 27 letters gives 20 px per slot. Letter i's
        // baseline sits at 20 * (i + 1), so "#" is at 20 and "Z" at 540.
        int singleHeight = height / arrLetters.length;// 获取每一个字母的高度
        Paint paint = new Paint(); // 创建画笔
        paint.setTypeface(Typeface.DEFAULT);// 设置字体

        for (int i = 0; i < arrLetters.length; i++) {
            paint.setColor(Color.parseColor("#666666"));// 设置颜色666
            float xPos;
            DisplayMetrics d = getResources().getDisplayMetrics();
            // Size is in raw pixels: 30 when density is above 1.5, otherwise 20.
            if (d.density > 1.5) {
                paint.setTextSize(30);// 设置字体大小
            } else {
                paint.setTextSize(20);// 设置字体大小
            }

            paint.setAntiAlias(true);// 设置抗锯齿
            // 选中的状态
            if (i == currentIndex) {
                paint.setColor(Color.WHITE);
                if (d.density > 1.5) {
                    paint.setTextSize(30);// 设置字体大小
                } else {
                    paint.setTextSize(20);// 设置字体大小
                }
                paint.setAntiAlias(true);
            }

            float xTousheng = paint.measureText(arrLetters[i]);// 测量文字的长度 这样可以居中
            // Centers the letter horizontally; for example, a width of 60 and an 18 px wide glyph
            // give x = 21.
            xPos = (width - xTousheng) / 2.0f;
            canvas.drawText(arrLetters[i], xPos, singleHeight * (i + 1), paint);
            // The reset makes each letter start from a default paint, so the white selection color
            // does not carry over to the next letter.
            paint.reset(); // 重置画笔
        }
    }

    @TargetApi(16)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Y is scaled to an index: y 100 in a 540 px view gives 100 / 540 * 27 = 5, which is "E".
        // A Y past the bottom yields 27 or more, and the range check below ignores it.
        int i = (int) (event.getY() / getHeight() * arrLetters.length);
        int oldChoose = currentIndex;
        // Any action other than ACTION_UP or ACTION_CANCEL is handled as press or move.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // 手指抬起重置背景颜色
            this.setBackgroundColor(Color.TRANSPARENT);
            if (letterTextView != null) {
                letterTextView.setVisibility(GONE);
            }
            // -1 means no letter is selected, so the next press always counts as a change.
            currentIndex = -1;
            invalidate();
        } else {
            // 手指按下或移动
            this.setBackgroundColor(Color.parseColor("#444444"));
            // An alpha of 99 out of 255 makes the grey press background partly transparent.
            this.getBackground().setAlpha(99);

            // Callbacks fire only when the finger enters a different valid slot, so sliding within
            // one letter reports it once.
            if (oldChoose != i && i >= 0 && i < arrLetters.length) {
                if (letterListener != null) {
                    letterListener.onLetterClicked(arrLetters[i]);
                }
                if (letterTextView != null) {
                    letterTextView.setVisibility(VISIBLE);
                    letterTextView.getBackground().setAlpha(99);

                    letterTextView.setText(arrLetters[i]);

                }
                currentIndex = i;
                invalidate();
            }
        }
        // Consuming every event keeps move and up events coming to this view after the first down.
        return true;
    }

    /**
     * 向外公开的方法
     */
    public void setOnLetterClickedListener(OnLetterClickedListener onLetterClickedListener) {
        letterListener = onLetterClickedListener;
    }

    /**
     * 字母点击的监听
     */
    public interface OnLetterClickedListener {

        /**
         * 字母点击监听
         */
        public void onLetterClicked(String letter);
    }
}
