package com.valvato.wzhouhui.modelZone.customview.sprite;

/**
 * Movement bounds are floats, unlike Sprite's integer drawing bounds.
 */
public interface Motion {

    /**
     * 设置精灵的有效运动区域。
     *
     * @param left   有效区域的左边界
     * @param top    有效区域上边界
     * @param right  有效区域右边界
     * @param bottom 有效区域下边界
     */
    void setBounds(float left, float top, float right, float bottom);

    /**
     * 判断精灵是否已经超出区域，超出区域被视为无效。
     *
     * @return 精灵有效返回true，否则为false
     */
    boolean isActive();
}
