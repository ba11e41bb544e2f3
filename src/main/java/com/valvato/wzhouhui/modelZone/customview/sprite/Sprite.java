package com.valvato.wzhouhui.modelZone.customview.sprite;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Drawing bounds are integers. getRadius is in pixels and getAngle is in degrees.
 */
public interface Sprite {

    /**
     * 设置精灵绘制的区域边界。
     *
     * @param left   绘制区域的左边界
     * @param top    绘制区域的上边界
     * @param right  绘制区域的右边界
     * @param bottom 绘制区域的下边界
     */
    void setBounds(int left, int top, int right, int bottom);

    /**
     * 在canvas上绘制精灵。
     *
     * @param canvas 要绘制的画板
     */
    void draw(Canvas canvas);

    /**
     * 判断精灵所占的区域和一个矩形区域rect是否相交。
     *
     * @param rect 要判断的区域
     * @return 相交返回 TRUE，否则 FALSE
     */
    boolean intersects(RectF rect);

    /**
     * 精灵的绘制半径，精度为像素。
     *
     * @return 半径
     */
    float getRadius();

    /**
     * 精灵的朝向角，精度为度。
     *
     * @return 朝向角
     */
    float getAngle();
}
