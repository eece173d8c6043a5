/*
 * A base drawing step that records only its DrawActionType. Its drawActionToCanvas draws nothing,
 * and DrawActionStroke overrides it to render.
 */
package com.zaltebex.drawstory.views.drawing;

import android.graphics.Canvas;

public class DrawAction
{
    private DrawActionType type;

    public DrawAction(DrawActionType type)
    {
        this.type = type;
    }

    public void drawActionToCanvas(Canvas canvas, float sx, float sy, boolean applyForce)
    {

    }

    public DrawActionType getType()
    {
        return type;
    }
}
