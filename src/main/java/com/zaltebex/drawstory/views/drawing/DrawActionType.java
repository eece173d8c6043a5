/*
 * The kinds of draw action, each paired with a fixed integer code: 0 for DRAW_ACTION_STROKE_TYPE
 * and 1 for DRAW_ACTION_STICKER_TYEP, returned by getType.
 */
package com.zaltebex.drawstory.views.drawing;

public enum DrawActionType
{
    DRAW_ACTION_STROKE_TYPE(0),
    DRAW_ACTION_STICKER_TYEP(1);

    private int type;

    private DrawActionType(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }
}
