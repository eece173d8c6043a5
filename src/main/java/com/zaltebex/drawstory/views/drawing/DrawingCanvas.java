/*
 * A touch-driven View that records each finger stroke as a DrawActionStroke in a DrawData, using
 * the colour and brush width chosen through the setters. Committed strokes are rendered once into
 * cachedImage, which is rebuilt on size change, pen up, undo and startNew. onDraw paints that
 * bitmap and then the stroke still in progress. Touch positions are normalized by the view width
 * on both axes, and the same width is the scale used when drawing. onSizeChanged must run before
 * any touch or draw, because it sets canvasRect and builds the first cache.
 */
package com.zaltebex.drawstory.views.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DrawingCanvas extends View {

    public void setListener(DrawingCanvasListener listener) {
        this.listener = listener;
    }
    /**
     * Optional; told when a stroke starts and stops, and skipped when null.
     */
    public DrawingCanvasListener listener;

    public interface DrawingCanvasListener {
        void drawingStarted();
        void drawingStopped();
    }

    /**
     * Brush widths are copied onto each new stroke at pen down; strokeWidth stays 0 until one of
     * the setBrush methods runs.
     */
    public static final float BRUSH_SIZE_1 = 0.01f;
    public static final float BRUSH_SIZE_2 = 0.03f;
    public static final float BRUSH_SIZE_3 = 0.05f;
    public static final float BRUSH_SIZE_4 = 0.07f;

    private static final boolean SCALE_TO_CUSTOM_RESOLUTION = true;

    private int paintColor;
    private Canvas drawCanvas;
    private Paint canvasPaint;
    private DrawActionStroke currentAction;
    /**
     * Set only while a stroke is in progress; onDraw draws it over the cached bitmap because it is
     * not yet in drawData.
     */
    private DrawAction uncachedAction;
    private float strokeWidth;
    private DrawData drawData;
    private Bitmap cachedImage;
    private Rect canvasRect;

    public DrawingCanvas(Context context) {
        super(context);
        setup();
    }

    public DrawingCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public DrawingCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup(){
        drawData = new DrawData();
        canvasPaint = new Paint(Paint.DITHER_FLAG);
    }

    /**
     * Redraws every committed action into a new bitmap the size of the view, so the cost grows
     * with the number of strokes.
     */
    private void createCache(){
        float[] r = canvasResolution();
        float sx = r[0];
        float sy = r[1];

        cachedImage = drawData.bitmapWithSize(canvasRect.width(), canvasRect.height(), sx, sy, false);
    }

    public void invalidateCache(){
        createCache();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        canvasRect = new Rect(0,0,w,h);

        if (drawCanvas == null){
            drawCanvas = new Canvas();
        }
        drawCanvas.drawColor(Color.WHITE);

        invalidateCache();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Density multiplies both the numerator and the denominator and cancels out, so each axis
        // is the view coordinate divided by the view width: on a 1080-pixel-wide view, a touch at
        // (540, 1080) becomes (0.5, 1.0).
        float pixelW = canvasRect.width();

        float density = getResources().getDisplayMetrics().density;
        pixelW = pixelW * density;
        float xpos = (event.getX() * density) / pixelW;
        float ypos = (event.getY() * density) / pixelW;

        float force = 1.0f;
        DrawPoint dp = new DrawPoint(xpos, ypos, force);

        // Move and up events use the currentAction created by an earlier ACTION_DOWN; any other
        // action code returns false, so the event is not consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                penDown(dp);
                break;
            case MotionEvent.ACTION_MOVE:
                penMoved(dp);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                penUp(dp);
                break;
            default:
                return false;
        }

        return true;
    }

    private void penDown(DrawPoint point){

        if (listener != null) {
            listener.drawingStarted();
        }

        int r = Color.red(paintColor);
        int g = Color.green(paintColor);
        int b = Color.blue(paintColor);

        currentAction = new DrawActionStroke();
        currentAction.setWidth(strokeWidth);
        currentAction.setRGB(r, g, b);
        currentAction.appendPoint(point);
        uncachedAction = currentAction;

        invalidate();
    }

    private void penMoved(DrawPoint point){
        currentAction.appendPoint(point);
        invalidate();
    }

    /**
     * Commits the stroke and clears both in-progress references before rebuilding the cache, so
     * onDraw does not draw the stroke twice.
     */
    private void penUp(DrawPoint point){
        if (listener != null) {
            listener.drawingStopped();
        }
        currentAction.appendPoint(point);
        drawData.addDrawAction(currentAction);
        currentAction = null;
        uncachedAction = null;
        invalidateCache();
        invalidate();
    }

    public void undo(){

        drawData.removeLastDrawAction();

        invalidateCache();
        invalidate();
    }

    /**
     * Round-trips the drawing through serialize() and deserialize() into a new DrawData, then
     * redraws, so the view shows only what the binary format keeps.
     */
    public void testSerialisation(){
        byte[] compressedData = drawData.serialize();
        drawData = new DrawData();
        drawData.deserialize(compressedData);
        invalidateCache();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        // white background
        canvasPaint.setColor(Color.WHITE);
        canvasPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(canvasRect, canvasPaint);

        // process cached action list
        canvas.drawBitmap(cachedImage, 0, 0, canvasPaint);

        float[] r = canvasResolution();
        float sx = r[0];
        float sy = r[1];

        // draw the pending action
        if (uncachedAction != null) {
            uncachedAction.drawActionToCanvas(canvas, sx, sy, false);
        }

        canvas.restore();

    }

    /**
     * Both scale factors equal the view width in pixels, e.g. a width of 1080 gives sx = sy =
     * 1080, matching onTouchEvent, which also divides y by the width.
     */
    private float[] canvasResolution(){

        float xmin = 0.0f;
        float xmax = 1.0f;

        float pixelW = canvasRect.width();
        float pixelH = canvasRect.height();

        // both axes are scaled by the width
        float sx = pixelW / (xmax - xmin);
        float sy = pixelW / (xmax - xmin);

        return new float[] {sx, sy};
    }

    /**
     * Color.parseColor throws IllegalArgumentException for strings it cannot parse; the new colour
     * applies from the next pen down.
     */
    public void setColor(String newColor) {
        invalidate();
        paintColor = Color.parseColor(newColor);
    }

    public void setColorInt(int color) {
        paintColor = color;
    }

    /**
     * setup() replaces drawData with an empty instance, so the rebuilt cache is blank.
     */
    public void startNew(){
        setup();
        invalidateCache();
        invalidate();
    }

    public void setEraser(){
        setColorInt(Color.WHITE);
    }

    public void setPencil (int color){
        setColorInt(color);
    }

    public void setBrushOne(){
        strokeWidth = BRUSH_SIZE_1;
    }

    public void setBrushTwo(){
        strokeWidth = BRUSH_SIZE_2;
    }

    public void setBrushThree(){
        strokeWidth = BRUSH_SIZE_3;
    }

    public void setBrushFour(){
        strokeWidth = BRUSH_SIZE_4;
    }

    public DrawData getDrawData() {
        return drawData;
    }

    /**
     * Only swaps the reference; the cached bitmap keeps showing the previous drawing until
     * invalidateCache() is called.
     */
    public void setDrawData(DrawData drawData) {
        this.drawData = drawData;
    }
}
